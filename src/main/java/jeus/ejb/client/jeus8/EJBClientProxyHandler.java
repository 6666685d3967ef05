package jeus.ejb.client.jeus8;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.NoSuchEJBException;
import javax.transaction.InvalidTransactionException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.CalleeEJBInfo;
import jeus.ejb.client.ClassReloader;
import jeus.ejb.client.CopyOnWriteMapForLocalOptimization;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvocation;
import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvocationResponse;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.container.ClusterableUnicastRef;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.EJBNotRunningException;
import jeus.ejb.ejbserver.EJBServerAlreadyDownException;
import jeus.ejb.ejbserver.EJBSuspendException;
import jeus.ejb.util.InvocationHandlerUtil;
import jeus.ejb.util.MethodTable;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.jns.local.JNDIClientClusterManager;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.PropagationContext;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.client.TMContextCarrier;
import jeus.transaction.root.RootCoordinator;
import jeus.util.ByteUtil;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.trace.GID;
import jeus.util.trace.GIDException;
import jeus.workarea.WorkAreaServiceHelper;

/**
 * The class implements the class loader optimization for EJBClientProxyHandler.
 * The stub of EJBClientProxyHandler uses ClassReloader to reload the argument or return object so
 * that the ClassLoader is separated properly.
 */
public class EJBClientProxyHandler implements InvocationHandler, Serializable {
    private static final long serialVersionUID = 60L;
    /**
     * The Logger object.
     */
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

    protected static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");

    /**
     * ID for identifying bean defined in remote ejb.
     */
    protected String ejbId;

    /**
     * RMI stub.
     */
    protected RemoteInvoker stub;

    /**
     * Whether arguments is passed by reference or not.
     */
    protected boolean callByReference;

    /**
     * Remote interface Java name.
     * 홈/리모트 인터페이스의 이름
     */
    protected String interfaceName;

    protected transient Class interfaceClass;

    private transient ConcurrentMap<Method, String> signatureCache;

    /**
     * Callee infos of beans deployed in the same JVM, keyed by EJB id for stateless beans and by
     * EJB id plus session id (split over several maps) for stateful beans.
     * The callee class loader is kept beside the handler so that arguments and results can be reloaded.
     */
    protected static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVMForStateless = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
    protected static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>[] calleeEJBInfosInSameJVMForStateful = new CopyOnWriteMapForLocalOptimization[CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE];
    static {
        for (int i = 0; i < CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE; i++)
            calleeEJBInfosInSameJVMForStateful[i] = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
    }

    /**
     * If bean implementation resides in the same JVM and the same classloader as this EJB, the right info  is saved here.
     * Therefore, the stub for this EJB may be used for the bean.
     */
    protected transient RemoteInvokerHandler handler;

    protected transient volatile int hashCode = 0;

    /**
     * Determines whether it is clustered or not.
     */
    protected boolean clustered;

    /**
     * A method that guarantees idempotent.
     * It is set only in setCluster().
     */
    protected MethodTable idempotentMethods;

    /**
     * The ID of the domain.
     * It is set only in setCluster().
     */
    protected int domainId;

    /**
     * The name of the cluster of the current server.
     * It is set only in setCluster().
     */
    protected String clusterName;

    /**
     * Policy for selecting the target server.
     * It is set only in setCluster().
     */
    protected String selectionPolicy;

    protected String sessionId;

    /**
     * An indicator indicating whether the original java type is a Remote interface.
     */
    protected boolean isRemoteInterface;

    /**
     * Cache of the idempotency of each method signature.
     */
    protected ConcurrentHashMap<String, Boolean> idempotentMethodCache;

    /**
     * TM info registered directly as sub coordinator by the previous call; it is removed before the next call.
     */
    protected TMInfo previousTmInfo;

    /**
     * tm info that is sent when no tm info of a selected server is given.
     */
    private TMInfo tmInfo;

	private boolean isFirstInvoke = true;
	private boolean isFailover = false;

	/* start clustering code */
	private transient ClusterableUnicastRef clusterableUnicastRef;
	/* end clustering code  */

    protected boolean isLocalProxy;

    private StubRedeploymentSupport redeploymentSupport;

    private String version;

    public EJBClientProxyHandler(String ejbId, Class interfaceClass, RemoteInvoker stub,
                                 boolean callByReference, boolean isLocalProxy) {
        this.ejbId = ejbId;
        this.interfaceName = interfaceClass.getName();
        this.stub = stub;
        this.callByReference = callByReference;
        this.isRemoteInterface = Remote.class.isAssignableFrom(interfaceClass);
        this.isLocalProxy = isLocalProxy;
        this.tmInfo = TMServer.getTMInfo();
    }

    public void setLocalCallHandler(Class interfaze, RemoteInvokerHandler localCallHandler) {
        assert (interfaze != null && localCallHandler != null);
        this.interfaceClass = interfaze;
        this.handler = localCallHandler;
    }

    /**
     * Selects the server that will receive the request.
     *
     * @return the selected server
     */
    private ServerTuple loadBalancing() {
        return getClusterableUnicastRef().selectServer();
    }

    private ClusterableUnicastRef getClusterableUnicastRef() {
        if (clusterableUnicastRef == null)
            clusterableUnicastRef = ClusterableUnicastRef.getClusterableUnicastRef(domainId + "#" + clusterName, ejbId);

        return clusterableUnicastRef;
    }

    /**
     * Dispatches a proxy call to a local handler when the bean is reachable in this JVM, otherwise to the
     * remote stub, failing over to another server when clustered.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods declared on Object, such as equals, hashCode and toString, are answered by the
        // handler itself. They never reach a bean, a cluster or a transaction.
        if (method.getDeclaringClass() == Object.class) {
            return invokeJavaObjectMethod(proxy, method, args);
        }

        // When the interrupted-status check is on, Thread.interrupted() also clears the flag. An
        // interrupted caller therefore gets one EJBException and does not get the flag back.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS) {
            if (Thread.interrupted()) {
                throw new EJBException("The current thread has been interrupted.");
            }
        }

        // A null result means the spec method was not handled here, and the call continues as an
        // ordinary business call. The base implementation always returns null.
        if (method.getDeclaringClass() == EJBObject.class || method.getDeclaringClass() == EJBLocalObject.class) {
            Object result = invokeEJBObjectSpecMethod(proxy, method, args);
            if (result != null)
                return result;
        }

        // The caller's class loader is captured before any call is made. Arguments, results and
        // exceptions from a local call are reloaded into it.
        ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();
        CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = getCalleeEJBInfo(ejbId, sessionId);

		try  {
            // A local proxy skips clustering, class reloading and exception translation. It hands
            // the call straight to the handler.
            if(isLocalProxy) {
				return ((InvocationHandler) handler).invoke(interfaceClass, method, args);
			}

			// This starts as true, so an unclustered call is local whenever a handler is found.
			// Clustering can only turn it off.
			boolean isLocalCall = true;
	        String selectedServer = null;
	        // tm info of the selected server, so that the transaction branch is looked up on that server
	        TMInfo selectedServerTmInfo = null;
	        String currentServerName = null;

	        // The server is selected once per invocation. After that, only a failover in the catch
	        // block below changes the target.
	        if (clustered) {
				// selection the server to make a request
	            ServerTuple selectedServerTuple = loadBalancing();
	    		selectedServer = selectedServerTuple.getServerName();
	    		selectedServerTmInfo = selectedServerTuple.getTmInfo();
				if(JeusEnvironment.isRunningInServer())
                    currentServerName = JeusEnvironment.getCurrentServerName();
			}

	        // First try to see if the bean is located in this Java memory and classloader.
			while(true) {
				try {
					if (clustered) {
						// Under the default "locallinkPreference" policy, a local handler is used
						// even when load balancing picked another server. The name is compared
						// without regard to case. Outside a server no call is local.
						if (!selectionPolicy.equalsIgnoreCase("locallinkPreference")) {
							if (currentServerName == null || !currentServerName.equals(selectedServer))
								isLocalCall = false;
						}
					}

					// The local call handler was set on this proxy directly.
					if (handler != null && isLocalCall) {
						// A handler set through setLocalCallHandler takes precedence over the
						// static map.
						return invokeLocalCallHandlerInTransientField(classLoaderOfCaller, method, args);
					} else {
						// Handler is null when unmarshalling the other party bean's stub, so in this case the local call needs to be judged by the static map above
						if (ejbId != null && calleeEJBInfo != null && isLocalCall) {
							return invokeLocalCallHandlerInStaticMap(classLoaderOfCaller,
									calleeEJBInfo, method, args);
						} else {
							// remote call through the stub
							if (clustered)
								return invokeRemoteCallHandler(method, args, selectedServerTmInfo);
							else
								return invokeRemoteCallHandler(method, args, null);
						}
					}
				} catch(Throwable t) {
					// Unclustered calls are never retried. Each clustered retry first marks the
					// failed server, so that failover selects a different one.
					if(clustered) {
						String failedServer = selectedServer;
						clusterableUnicastRef.addFailedServer(failedServer);

						String sig = getSignature(method);
						boolean idempotent = IsIdempotentMethod(sig);
						if (logger.isLoggable(JeusMessage_EJB13._10117_LEVEL))
							logger.log(JeusMessage_EJB13._10117_LEVEL, JeusMessage_EJB13._10117, sig, idempotent);
						// Only failures that isFailoverException accepts loop back for another
						// attempt. Any other failure is rethrown at once.
						if(isFailoverException(idempotent, t)) {
							ServerTuple selectedServerTuple = failover(failedServer);
							selectedServer = selectedServerTuple.getServerName();
							selectedServerTmInfo = selectedServerTuple.getTmInfo();
							// Once this server itself has failed, later attempts within this
							// invocation go through the remote stub.
							if(currentServerName != null && currentServerName.equals(failedServer)) {
								// the failed server is this server, so the next call goes remote
								isLocalCall = false;
							}
							isFailover = true;
							if (logger.isLoggable(JeusMessage_EJB13._10111_LEVEL))
								logger.log(JeusMessage_EJB13._10111_LEVEL, JeusMessage_EJB13._10111, ejbId, failedServer, selectedServer);

						} else {
							throw t;
						}
					} else {
						throw t;
					}
				}
			}
		} catch (Exception e) {
			// Only Exceptions are reloaded and translated here. Errors and other Throwables
			// propagate unchanged.
			Exception ex = e;

            // the exception may come from a local call, so reload it into the caller's class loader
            if (ejbId != null && calleeEJBInfo != null) {
                ex = (Exception)ClassReloader.reloadObject(classLoaderOfCaller, ex);
            }

            // unwrap a RemoteException wrapped in a ServerException
            if (ex instanceof ServerException) {
                ServerException e1 = (ServerException)ex;
                if (e1.detail != null && e1.detail instanceof RemoteException)
                    ex = (RemoteException)e1.detail;
            }

            // For a caller holding a non-Remote business interface, RemoteException types are not
            // allowed. NoSuchObjectException becomes NoSuchEJBException, and any other
            // RemoteException becomes EJBException.
            if (ex instanceof NoSuchObjectException) {
                if (!isRemoteInterface) {
                    // if callee threw NoSuchObjectException even though this is not remote call, overwrite exception type.
                    throw new NoSuchEJBException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            } else if (ex instanceof java.rmi.RemoteException) {
                if (!isRemoteInterface) {
                    // interfaces that are not Remote get an EJBException
                    throw new EJBException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
		} finally {
			// This runs after every outcome, including retries. It clears the failover flag so the
			// next invocation is sent as a normal call.
			if (clustered) {
				getClusterableUnicastRef().postInvoke();
				isFailover = false;
			}
        }
    }

    /**
     * Invokes the local call handler which is saved in the transient field of this proxy.
     * In call by value mode the arguments are reloaded with ClassReloader in the caller's class loader.
     */
    protected Object invokeLocalCallHandlerInTransientField(ClassLoader classLoaderOfCaller,
                                                            Method method, Object[] args) throws Throwable {
        // In call by reference mode, the caller's objects are passed to the bean unchanged.
        if (callByReference) {
            if (logger.isLoggable(JeusMessage_EJB12._9315_LEVEL))
                logger.log(JeusMessage_EJB12._9315_LEVEL, JeusMessage_EJB12._9315,
                        new Object[]{interfaceName, method.getName(), "call by reference", getClass().getName()});
            return executeLocalCall(handler, method, args);
        }

        if (logger.isLoggable(JeusMessage_EJB12._9315_LEVEL))
            logger.log(JeusMessage_EJB12._9315_LEVEL, JeusMessage_EJB12._9315,
                    new Object[]{interfaceName, method.getName(), "call by value", getClass().getName()});

        // Only arguments that pass checkObjectSerialization are reloaded; the others keep their
        // place as they are.
        Object[] newargs = null;
        if (args != null) {
            newargs = new Object[args.length];
            int i = 0;
            for (Object arg : args) {
                if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                    newargs[i++] = ClassReloader.reloadObject(classLoaderOfCaller, arg);
                } else {
                    newargs[i++] = arg;
                }
            }
        }
        return executeLocalCall(handler, method, newargs);
    }

    /**
     * Invokes the local call handler which is registered in the static map.
     * The arguments are reloaded in the callee's class loader, and the result is reloaded in the caller's
     * class loader when the class loaders are isolated.
     */
    protected Object invokeLocalCallHandlerInStaticMap(ClassLoader classLoaderOfCaller, CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo,
                                                              Method method, Object[] args) throws Throwable {
        RemoteInvokerHandler handler = calleeEJBInfo.getV();
        ClassLoader classLoaderOfCallee = calleeEJBInfo.getClassLoader();

        if (logger.isLoggable(JeusMessage_EJB12._9316_LEVEL))
            logger.log(JeusMessage_EJB12._9316_LEVEL, JeusMessage_EJB12._9316,
                    new Object[]{interfaceName, method.getName(), classLoaderOfCallee, classLoaderOfCaller,
                    handler.getClass().getClassLoader(), getClass().getName()});

        Object[] newargs = null;

        if (args != null) {
            newargs = new Object[args.length];
            int i = 0;
            for (Object arg : args) {
                if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                    newargs[i++] = ClassReloader.reloadObject(classLoaderOfCallee, arg);
                } else {
                    newargs[i++] = arg;
                }
            }
          }

        Object result = executeLocalCall(handler, method, newargs);

        // reload result
        boolean isolatedMode = false;

        // ClassNotFoundException is taken to mean the registered entry is out of date. The callee
        // loader is looked up again from the static map, and the check is retried once.
        try {
            isolatedMode = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee,
                                                                    interfaceName);
        }
        catch (ClassNotFoundException ex) {
            classLoaderOfCallee = getCalleeEJBInfo(ejbId, sessionId).getClassLoader();
            isolatedMode = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee,
                                                                    interfaceName);
        }
          // The result is reloaded only when the loaders are isolated. Otherwise the callee's
          // object is returned as is.
          if (isolatedMode) {
              if (result != null && ClassReloader.checkObjectSerialization(interfaceName, result)) {
                result = ClassReloader.reloadObject(classLoaderOfCaller, result);
            }
          }

          return result;
       }

    /**
     * Invokes the bean through the remote stub.
     */
    protected Object invokeRemoteCallHandler(Method method, Object[] args,  TMInfo tmInfo) throws Throwable {
        return executeRemoteCall(method, args, tmInfo);
    }

    private ServerTuple failover(String failedServer) {
		return getClusterableUnicastRef().failover(failedServer);
    }

    // Decides whether a failed call may be retried on another server.
    // Calls to a removed, suspended or stopped bean or server always fail over.
    // For idempotent methods, unmarshalling errors (except a missing class), socket errors and
    // interrupted I/O also fail over; for other methods only NoRouteToHostException and ConnectException.
    public boolean isFailoverException(boolean idempotent, Throwable ex) {
        Throwable detail;

        // The cause is taken from RemoteException.detail, or from getCause() for other throwables.
        // One ContainerException layer is then unwrapped.
        if (ex instanceof RemoteException) detail = ((RemoteException) ex).detail;
        else detail = ex.getCause();

        if (detail instanceof ContainerException) {
            detail = detail.getCause();
        }

        boolean failoverException = false;

        // A missing bean, or a server that is down, suspended or not running, means the call was
        // not executed. Retrying is therefore always allowed.
        if (ex instanceof NoSuchObjectException || ex instanceof NoSuchEJBException) {
            failoverException = true;
        } else if (detail instanceof NoSuchObjectException ||
                   detail instanceof NoSuchEJBException ||
                   detail instanceof EJBServerAlreadyDownException ||
                   detail instanceof EJBSuspendException ||
				   detail instanceof EJBNotRunningException) {
            failoverException = true;
        } else if (idempotent) {
            // An idempotent method may be re-executed even if the server partly ran it. A missing
            // class is excluded, because it would fail the same way elsewhere.
            if (ex instanceof java.rmi.UnmarshalException && !(detail instanceof ClassNotFoundException)) {
                failoverException = true;
            } else if (detail instanceof SocketException || detail instanceof InterruptedIOException) {
                failoverException = true;
            }
        } else {
            // For a non-idempotent method, only errors that occur before a connection exists
            // qualify.
            if (detail instanceof NoRouteToHostException || detail instanceof ConnectException) {
                // the request did not reach the server
                failoverException = true;
            }
        }

        if (logger.isLoggable(JeusMessage_EJB12._9005_LEVEL))
            logger.log(JeusMessage_EJB12._9005_LEVEL,JeusMessage_EJB12._9005, new Object[]{(failoverException ? "" : " NOT "), ex, detail});

        return failoverException;
    }

    /**
     * Invokes the business method on the local handler, trying a local failover when it fails.
     *
     * @throws Throwable Throwable
     */
    private Object executeLocalCall(RemoteInvokerHandler handler, Method method, Object[] args) throws Throwable {
        // If a local failover returns null, the original exception is rethrown. That includes a
        // retry whose result was legitimately null.
        try {
            return handler.invoke(interfaceName, getSignature(method), args);
        } catch (Throwable ex) {
            Object result = doLocalFailOver(ex, method, args);
            if (result != null) {
                return result;
            }
            throw ex;
        }
    }

    private Object executeRemoteCall(Method method, Object[] args, TMInfo tmInfo) throws Throwable {
        String signature = getSignature(method);
        // prepare invocation info.
        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setInterface(interfaceName);
        invocation.setSignature(signature);
        invocation.setArgs(args);
        invocation.setSessionId(sessionId);
        // The first-invoke and failover flags travel with the request, so the server can tell a
        // first call or a retry apart.
        invocation.setIsFirstInvoke(isFirstInvoke);
        invocation.setIsFailover(isFailover);
        // do remote call by proxy
        Object result = invokeRemoteMethod(invocation, tmInfo);
        if (logger.isLoggable(JeusMessage_EJB12._9321_LEVEL))
            logger.log(JeusMessage_EJB12._9321_LEVEL, JeusMessage_EJB12._9321,
                new Object[] {interfaceName, method.getName(), this.getClass().getName(), "REMOTE CALL"});
        return result;
    }


    /**
     * Sends the invocation through the stub, unwrapping transaction and GID carriers from a failure
     * and retrying after a redeployment when possible.
     */
    protected Object invokeRemoteMethod(RemoteInvocationImpl invocation, TMInfo tmInfo) throws Throwable {
        try {
            preInvoke(invocation, tmInfo);
            RemoteInvocationResponse response = stub.invoke(invocation);
            postInvoke(invocation, response);

            return response.getResult();
        }
        catch (Throwable e) {
            Throwable ex = e;
            // Carrier exceptions bring the server's transaction context and GID back. They are
            // applied to this thread before the real exception is unwrapped and handled.
            if (ex instanceof TMContextCarrier) {
                TMContextCarrier car = (TMContextCarrier)ex;
                ContextSenderReceiver.contextPropagated(car.ctx, null);
                ex = car.ex;
            }

            if (ex instanceof GIDException) {
                GIDException gex = (GIDException)ex;
                GID.setCurrentGID(gex.gidBytes);
                ex = gex.ex;
            }

            Object result = doRemoteFailover(ex, invocation);
            if (result != null) {
                return result;
            }

            throw ex;
        }
        finally {
            // This is cleared after the first remote attempt whether or not it succeeded. Only the
            // very first request carries the first-invoke flag.
            isFirstInvoke = false;
        }
    }

    /**
     * FailOver to a local call based on a locally deployed EJB
     *
     */
    protected Object doLocalFailOver(Throwable ex, Method method, Object[] args) {
        // This applies only to stateless beans, those with a null or empty session id. The handler
        // is fetched again from the static map, where a redeployed bean would be registered.
        if (StubRedeploymentSupport.isFailoverException(ex) && (sessionId == null || sessionId.length() == 0)) {
            try {
                // find the new object.
                CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = getCalleeEJBInfo(ejbId, sessionId);
                RemoteInvokerHandler localHandler = calleeEJBInfo.getV();
                // re-try invoke with the-new object.
                return localHandler.invoke(interfaceName, getSignature(method), args);
            } catch (Exception failoverException) {
                // redeployment exception occurred again. just ignore.
                if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL))
                    logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202,
                               failoverException);
            }
        }
        return null;
    }

    /**
     * Retries the remote call with a changed stub after a redeployment.
     *
     */
    protected Object doRemoteFailover(Throwable ex, RemoteInvocation invocation) {
        Object result = null;

        if (redeploymentSupport != null) {
            Object changedProxy = null;
            String currentHostName = null;
            String currentServerName = null;

			// For a clustered proxy, the host of the current target server is passed to
			// changeStub. When a stub is found, the server is reset in the cluster reference
			// instead of replacing this proxy's stub.
			if (clustered) {
				currentServerName = clusterableUnicastRef.getServerTuple().getServerName();
				currentHostName = (String) ((Map) JNDIClientClusterManager.getInstance().getClusterMemberHostMap()
						.get(domainId + "#" + clusterName)).get(currentServerName);
			}

            if ((changedProxy = redeploymentSupport.changeStub(ex, currentHostName)) != null) {
                if ((changedProxy instanceof EJBClientProxyHandler)) {
                	if (clustered)
						clusterableUnicastRef.resetServerForRedeploy(currentServerName);
					else
                    	stub = ((EJBClientProxyHandler)changedProxy).stub;

                    try {
                        RemoteInvocationResponse newResponse = stub.invoke(invocation);
                        postInvoke(invocation, newResponse);
                        result = newResponse.getResult();
                    } catch (Exception failoverException) {
                        // redeployment exception occurred again. just ignore.
                        if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL))
                            logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202,
                                       failoverException);
                    }
                }
            }
        }
        return result;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public RemoteInvoker getRMIStub() {
        return stub;
    }

    public void setStubRedeploymentSupport(StubRedeploymentSupport redeploymentSupport) {
        assert (redeploymentSupport != null);

        this.redeploymentSupport = redeploymentSupport;
    }

    public StubRedeploymentSupport getRedeploymentSupport() {
        return redeploymentSupport;
    }

    // Fills the invocation with the security, transaction, GID, work area and application contexts.
    public void preInvoke(RemoteInvocationImpl invocation, TMInfo tmInfo) {
        JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
        if (logger.isLoggable(JeusMessage_EJB11._8201_LEVEL)) {
            logger.log(JeusMessage_EJB11._8201_LEVEL, JeusMessage_EJB11._8201,
               new Object[]{Thread.currentThread(), Thread.currentThread().isInterrupted()});
        }

        //WAS checks, if checkInterruptedStatus flag is true, whether thread is interrupted.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS) {
            if (Thread.interrupted()) {
                throw new EJBException("the current thread is interrrupted");
            }
        }

        try {
            invocation.setSecuritySubject(SecurityCommonService.getCurrentSubjectSerialized());
        } catch (jeus.security.base.SecurityException e) {
            throw new EJBException(e);
        } catch (ServiceException e) {
            throw new EJBException(e);
        }

		// With no TM info from a selected server, the one captured at construction is used.
		if (tmInfo == null)
			tmInfo = this.tmInfo;
		TMInfo tmInfoOfRealEJBCallee = tmInfo;

        HashMap<String, Object> contextMap = new HashMap<String, Object>();
        contextMap.put("tminfo", tmInfoOfRealEJBCallee);

        byte[] txContext = ContextSenderReceiver.getPropagationContext(contextMap);	// tm context of the current thread
        invocation.setTxContext(txContext);

        // The sub coordinator registered directly by the previous call is removed first. The
        // previous call's postInvoke sets previousTmInfo to null when it completes, so only a call
        // that did not complete leaves one behind, and it is not registered twice.
        if (previousTmInfo != null) {
            try {
				RootCoordinator root = (RootCoordinator)TMServer.getCoordinator();
				root.removeSubCoordinatorResource(previousTmInfo);	// keeps the sub coordinator from being registered twice
            } catch (InvalidTransactionException ex) {
                throw new EJBException(JeusMessageBundles.getMessage(
                                    JeusMessage_EJB12._9104));
            }
        }

        // The timeout is checked after cleanup and before any new registration, so an expired
        // transaction registers nothing.
        if (TMCommonService.isTxTimeout()) {
			throw new EJBException(JeusMessageBundles.getMessage(
									JeusMessage_EJB12._9104));
        }

        // Direct registration: call RootCoordinator's registerSubCoordinatorResourceDirectly.
        if(isDirectRegistration(txContext)) {
			try {
				RootCoordinator root = (RootCoordinator)TMServer.getCoordinator();
				root.registerSubCoordinatorResourceDirectly(tmInfoOfRealEJBCallee);
				// This is remembered so that the next preInvoke can undo the registration if this
				// call does not reach postInvoke.
				previousTmInfo = tmInfoOfRealEJBCallee;
			} catch (InvalidTransactionException ex) {
				throw new EJBException(JeusMessageBundles.getMessage(
										JeusMessage_EJB12._9104));
        	}
        }

        // GID
        if (GID.useGID) {
            byte[] gidBytes = GID.getCurrentGIDBytes();
            // A GID is created only when the thread has none. Every outgoing call increases the
            // sequence number, so each request has its own.
            if (gidBytes == null) {
                GID.createCurrentGID();
                GID.increaseSeqNumber();
                gidBytes = GID.getCurrentGIDBytes();
            } else {
                GID.increaseSeqNumber();
            }
            invocation.setGID(gidBytes);
        }

        // workarea context, jndi context
        Object wacontext = WorkAreaServiceHelper.getPropagationContext();
        if (wacontext != null)
            invocation.setContext("jeus.workarea.context", wacontext);

        // AppName
        invocation.setContext("jeus.jndi.app.name",
                              ExecutionContext.getExecutionContext().getApplicationName());
    }

    public void postInvoke(RemoteInvocation invocation, RemoteInvocationResponse response) {
        byte[] ctx = invocation.getTxContext();
        // The response's transaction context is read only when the first byte of the sent context
        // is -2 or -3.
        if (ctx != null && ( ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX || ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID ) ) {
            ContextSenderReceiver.readTMCtx(response.getTxContext());
        }

        if (response.getGID() != null) GID.setCurrentGID(response.getGID());

        // A completed call needs no cleanup of its direct registration.
        previousTmInfo = null;
    }


    /**
     * Returns whether the method is idempotent, caching the answer per signature.
     *
     * @param methodSig method signature string.
     */
    protected boolean IsIdempotentMethod(String methodSig) {
        // Return the cached information first.
        Object bool;

        // Both caches are created lazily because the proxy may be deserialized. Each signature is
        // looked up in idempotentMethods at most once, and a signature with no entry is cached as
        // false.
        if (idempotentMethodCache == null) {
            idempotentMethodCache = new ConcurrentHashMap<String, Boolean>();
        } else {
            bool = idempotentMethodCache.get(methodSig);
            if (bool != null) return (Boolean) bool;
        }

        bool = (Boolean)idempotentMethods.getValue(methodSig);

        if (bool == null) {
            idempotentMethodCache.put(methodSig, Boolean.FALSE);
            return false;
        }

        idempotentMethodCache.put(methodSig, (Boolean)bool);
        return (Boolean)bool;
    }

    /**
     * Returns whether the transaction context asks for direct registration of the sub coordinator.
     *
     * @param txContext - The propagated transaction context.
     */
    private boolean isDirectRegistration(byte[] txContext) {
        // When the first byte is 0 or more, the first two bytes hold an unsigned length. Any byte
        // after length + 2 bytes carries the flag. For example, with {0, 3} the length is 3, and a
        // 6-byte context has its flag at index 5. Direct registration is requested when bit 0 of
        // that byte is 0. A negative first byte, or a context of exactly length + 2 bytes, never
        // requests it.
        byte len1, len2;
        int offset = 0;
        
        boolean isDirectRegistration = false;

        len1 = txContext[offset++];
        if (len1 > -1) {
            len2 = txContext[offset];
            int length = ByteUtil.convertToUnsignedShort(new byte[]{len1, len2}, 0);
            if(txContext.length != length + 2) {
				isDirectRegistration = ((txContext[length + 2] & 1) == 0);
			}
        }
        return isDirectRegistration;
    }


    /**
     * @return method sign for method.
     */
    protected String getSignature(Method method) {
        // Signatures are cached per Method and not serialized. Two threads may both compute the
        // same signature, which is harmless.
        if (signatureCache == null) {
            signatureCache = new ConcurrentHashMap<Method, String>();
        }

        String sig = signatureCache.get(method);

        if (sig == null) {
            sig = MethodUtils.getSignature(method);
            signatureCache.put(method, sig);
        }

        return sig;
    }

    protected static CalleeEJBInfo<RemoteInvokerHandler> getCalleeEJBInfo(String ejbId, String sessionId) {
        // A null or empty session id selects the stateless map. Otherwise the key is the EJB id
        // followed by the session id.
        if (sessionId == null || sessionId.length() == 0) {
            return calleeEJBInfosInSameJVMForStateless.get(ejbId);
        } else {
            String ejbIdPlusInternalSessionId = ejbId+sessionId;
            // The remainder can be negative for a negative hashCode. For example, with a split
            // size of 16 a hash of -7 gives -7, which becomes 9. put and remove must compute the
            // same index, or entries are never found.
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            if (index < 0)
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            return calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
        }
    }

    public Object invokeJavaObjectMethod(Object proxy, Method method, Object[] args) {
        return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
    }


    public Object invokeEJBObjectSpecMethod(Object proxy, Method method, Object[] args) {
        return null;
    }

    public void setCluster(MethodTable idempotentMethods) {
        this.clustered = true;

        this.idempotentMethods = idempotentMethods;
        this.clustered = true;
        // The domain id and cluster name form the key "domainId#clusterName" used to find the
        // ClusterableUnicastRef and the cluster host map.
        this.domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();

        this.clusterName = JeusEnvironment.currentServerContext().getClusterName();

        selectionPolicy = JeusEJBProperties.CLUSTER_LINKREF_SELECTION_POLICY;
        // Without a configured policy, local handlers are preferred.
        if (selectionPolicy == null)
            selectionPolicy = "locallinkPreference";
    }

    /**
     * Registers the callee handler and class loader for local calls in the same JVM.
     * Logs a possible leak when a different handler and class loader were already registered.
     *
     * @param ejbid - ID of the EJB
     * @param sessionId - In the case of the EJB, ID of callee Session
     * @param invocationHandler - callee invocationHandler to be regisetered
     * @param loader - Classloader of the callee
     * @param applicationID - application ID
     * @param applicationIndex - ApplicationIndex identifying the application
     */
    public void putEJBInfoInSameJVM(String ejbid,  String sessionId,
                                    RemoteInvokerHandler invocationHandler,
                                    ClassLoader loader,
                                    String applicationID,
                                    String applicationIndex) {
        if (sessionId == null || sessionId.length() == 0) {
            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo;

            ejbInfo = calleeEJBInfosInSameJVMForStateless.get(ejbid);
            if (ejbInfo != null) {
                // an entry left from an earlier deployment indicates a leak
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();

                // A leak is logged only when both the handler and the loader differ from the
                // existing entry. The new entry replaces the old one either way.
                if (oldHandler != null && oldHandler != invocationHandler &&
                    oldClassLoader != null && oldClassLoader != loader) {
                    if (conLogger.isLoggable( JeusMessage_EJB12._9351_LEVEL))
                        conLogger.log(JeusMessage_EJB12._9351_LEVEL, JeusMessage_EJB12._9351,
                            new Object[]{this.getClass().getName(), "business object handlers and class loaders", ejbid});
                }
            }

            calleeEJBInfosInSameJVMForStateless.put(ejbid,
                new CalleeEJBInfo<RemoteInvokerHandler>(invocationHandler, loader),
                applicationID, applicationIndex);
        } else {
            String ejbIdPlusInternalSessionId = ejbid+sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            if (index < 0)
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
            if (ejbInfo != null) {
                // an entry left from an earlier deployment indicates a leak
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();

                if (oldHandler != null && oldHandler != invocationHandler &&
                    oldClassLoader != null && oldClassLoader != loader) {
                    if (conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL))
                        conLogger.log(JeusMessage_EJB12._9351_LEVEL, "[{0}] A leak was detected for the static map of {1} that was used for a local call option. ( ejbId = {2} )",
                            new Object[]{this.getClass().getName(), "handlers and class loaders", ejbIdPlusInternalSessionId});
                }
            }

            calleeEJBInfosInSameJVMForStateful[index].put(ejbIdPlusInternalSessionId,
                new CalleeEJBInfo<RemoteInvokerHandler>(invocationHandler, loader),
                applicationID, applicationIndex);
        }
    }

    /**
     * @param ejbId  - ID of the EJB to be unregistered
     * @param sessionId - In the case of the EJB, ID of callee Session
     */
    public static void removeEJBInfoInSameJVM(String ejbId, String sessionId) {
        // A null or empty session id removes from the stateless map. Otherwise the key and index
        // are computed exactly as in getCalleeEJBInfo.
        if (sessionId == null || sessionId.length() == 0) {
            calleeEJBInfosInSameJVMForStateless.remove(ejbId);
        } else {
            String ejbIdPlusInternalSessionId = ejbId+sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            if (index < 0)
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            calleeEJBInfosInSameJVMForStateful[index].remove(ejbIdPlusInternalSessionId);
        }
    }
}
