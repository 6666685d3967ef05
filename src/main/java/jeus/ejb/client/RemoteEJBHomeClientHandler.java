package jeus.ejb.client;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;
import javax.ejb.RemoveException;

import jeus.ejb.baseimpl.EJBHomeHandler;
import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.ejb.util.InvocationHandlerUtil;
import jeus.ejb.util.MethodUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;

/**
 * This class is a client handler class and responsible for invoking remote(or intra-jvm-based) methods
 * of an EJB home. <br>
 * Client proxies of the home interface are cached in {@link #clientProxyCache} per class loader.
 * <br><br>
 * If the client is running on the same JVM as the EJB deployment, executes a local invocation.
 * With shared class loaders the home handler's invoke is called directly (by reference or by value),
 * otherwise arguments and results are reloaded between the isolated class loaders. <br>
 * When failover is needed on a clustered local call, a remote call is executed.
 */
public class RemoteEJBHomeClientHandler extends RemoteInvokerClient implements InvocationHandler, Serializable {
	private static final long serialVersionUID = 60L;
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
	private static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");
	
	/**
	 * Method signature of {@link #findByInstanceKey(String)}.
	 */
	public static final String findByInstanceKeyMethodSig;
	static {
		try {
			// The signature is fixed when the class loads. Renaming or changing the parameters of
			// findByInstanceKey makes class initialization fail with a RuntimeException.
			Method findByInstanceKeyMethod = RemoteEJBHomeClientHandler.class.getMethod("findByInstanceKey", String.class);
			findByInstanceKeyMethodSig = MethodUtils.getSignature(findByInstanceKeyMethod);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<InvocationHandler>> calleeEJBInfosInSameJVM;
	static {
		calleeEJBInfosInSameJVM = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<InvocationHandler>>();
	}
	
	/**
	 * EJB ID
	 */
	private final String ejbId;
	
	/**
	 * EJB Home or RemoteHome interface name
	 */
	private final String remoteHomeInterfaceName;
	
	/**
	 * {@link #remoteHomeInterfaceName}가 RemoteHome인지를 저장하는 변수
	 */
	private final boolean isRemoteHomeInterface;
	
	/**
	 * is pass-by-reference or not?
	 */
	private final boolean callByReference;	

	private transient ConcurrentHashMap<Method, String> signatureCache;

	/**
	 * per class loader, the client proxy of the home interface is saved, for local optimizing.
	 */
	private transient volatile WeakHashMap<ClassLoader, Object> clientProxyCache;

	/**
	 * constructor
	 *
	 * @param ejbId
	 * 		EJB ID
	 * @param interfaceClass
	 * 		EJB Home or RemoteHome interface
	 * @param invoker
	 * 		remote invoker, for invoking a remote call
	 * @param callByReference
	 * 		true if this is pass-by-reference
	 */
	public RemoteEJBHomeClientHandler(String ejbId, Class interfaceClass, RemoteInvoker invoker, boolean callByReference) {
		super(invoker);
		this.ejbId = ejbId;
		this.remoteHomeInterfaceName = interfaceClass.getName();
		// This is true only for interfaces extending java.rmi.Remote. It decides whether
		// RemoteExceptions reach the caller as they are or are converted to EJB runtime
		// exceptions.
		this.isRemoteHomeInterface = Remote.class.isAssignableFrom(interfaceClass);
		this.callByReference = callByReference;

		// The handler registers itself as the home stub, so the redeployment support can reach it.
		if (getRedeploymentSupport() != null)
			getRedeploymentSupport().setHomeStub(this);
	}

	/**
	 * for local optimizing, cache the generated client proxy per context class loader.
	 * @return client proxy instance
	 */
	public Object getClientProxy() {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			
			// Double-checked creation is used because the field is transient: it is null after
			// construction and after deserialization. Being volatile lets other threads see the
			// finished map.
			if(clientProxyCache == null) 
				synchronized (this) {
					if (clientProxyCache == null)
						clientProxyCache = new WeakHashMap<ClassLoader, Object>();
				}

			// WeakHashMap is not thread-safe, so every access holds the map's monitor. Weak keys
			// and weakly held proxies let an undeployed application's class loader be collected
			// along with its proxy.
			synchronized (clientProxyCache) {
				Object ref = clientProxyCache.get(cl);
				Object proxy = ref == null ? null : ((WeakReference) ref).get();
				if (proxy != null)
					return proxy;
			}

			// The interface is loaded and the proxy class is built outside the lock. Two threads
			// that miss at the same time may each build a proxy; the later put replaces the entry,
			// and both proxies share this handler.
			Class interfaceCls = cl.loadClass(remoteHomeInterfaceName);
			Class proxyClass = Proxy.getProxyClass(cl, new Class[] { interfaceCls });
			Constructor constructor = proxyClass.getConstructor(new Class[] { InvocationHandler.class });

			synchronized (clientProxyCache) {
				Object proxy = constructor.newInstance(new Object[] { this });
				clientProxyCache.put(cl, new WeakReference<Object>(proxy));
				return proxy;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Depending on whether a callee is in the same JVM or not,
	 * this method executes a local call or remote call.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// equals, hashCode, toString and the other Object methods are answered by this handler
		// itself and never reach the EJB.
		if(method.getDeclaringClass() == Object.class)
			return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);

		ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();

		try {
			CalleeEJBInfo<InvocationHandler> calleeEJBInfo = null;
			InvocationHandler homeHandler;
			ClassLoader classLoaderOfCallee;
			
			// The local path is taken only when ejbId is non-null and the EJB is registered in
			// this JVM's table; otherwise every call goes through executeRemoteCall.
			if (ejbId != null && (calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId)) != null) {
				homeHandler = calleeEJBInfo.getV();
				classLoaderOfCallee = calleeEJBInfo.getClassLoader();
				
				boolean isolatedMode;
				try {
					// A ClassNotFoundException here means the interface could not be loaded
					// through one of the two class loaders. The registry is read again once,
					// because putEJBInfoInSameJVM may have stored a new handler and loader since
					// the first lookup.
					isolatedMode = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee, remoteHomeInterfaceName);					
				} catch (ClassNotFoundException e) {
					
					/*
					 * The callee may have been redeployed in the meantime;
					 * retry once with the current callee info.
					 */
					try {
						calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);
						homeHandler = calleeEJBInfo.getV();
						classLoaderOfCallee = calleeEJBInfo.getClassLoader();
						isolatedMode = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee, remoteHomeInterfaceName);
					} catch (ClassNotFoundException e2) {
						// Only a clustered handler can fall back. The local entry is dropped
						// first, so later calls from this JVM also go remote.
						if(clustered) {
							/*
							 * The interface class of the callee cannot be loaded,
							 * so execute a remote call instead.
							 */
							removeEJBInfoInSameJVM(ejbId);
							return executeRemoteCall(method, args);
						} else {
							throw e2;
						}
					}
				}
				
				// When the loaders are shared, the caller's interface class can be handed straight
				// to the callee's handler.
				if (isolatedMode == false) {
					Class remoteHomeInterfaceClass = classLoaderOfCaller.loadClass(remoteHomeInterfaceName);
					
					if (callByReference) {
						if (logger.isLoggable(JeusMessage_EJB12._9312_LEVEL)) {
							logger.log(JeusMessage_EJB12._9312_LEVEL,
									JeusMessage_EJB12._9312, 
									new Object[] { remoteHomeInterfaceName, method.getName(), "call by reference" });
						}
						
						return executeLocalCall_Shared(homeHandler, remoteHomeInterfaceClass, method, args);
					} else {						
						if (logger.isLoggable(JeusMessage_EJB12._9312_LEVEL)) {
							logger.log(JeusMessage_EJB12._9312_LEVEL,
									JeusMessage_EJB12._9312, 
									new Object[] { remoteHomeInterfaceName, method.getName(), "call by value" });
						}
					
						Object[] newargs = null;
						if (args != null) {						
							newargs = new Object[args.length];
							int i = 0;
							for (Object arg: args) {
								if(ClassReloader.checkObjectSerialization(remoteHomeInterfaceName, arg))
									newargs[i++] = ClassReloader.reloadObject(classLoaderOfCaller, arg);
								else
									newargs[i++] = arg;
							}
						}	
						return executeLocalCall_Shared(homeHandler, remoteHomeInterfaceClass, method, newargs);
					}
				} else {
					// Isolated ClassLoader mode, callByReference is ignored.
					
					if (logger.isLoggable(JeusMessage_EJB12._9313_LEVEL)) {
						logger.log(JeusMessage_EJB12._9313_LEVEL,
								JeusMessage_EJB12._9313,
								new Object[] { remoteHomeInterfaceName, method.getName(), classLoaderOfCallee, classLoaderOfCaller, homeHandler.getClass().getClassLoader() } );
					}
					
					Object[] newargs = null;
					if (args != null) {						
						newargs = new Object[args.length];
						int i = 0;
						for (Object arg: args) {
							if(ClassReloader.checkObjectSerialization(remoteHomeInterfaceName, arg)) {
								/*
								 * Reload the argument into the callee's class loader.
								 * The classes may no longer be loadable if the callee has been redeployed.
								 */
								try {
									// Arguments are reloaded into the callee's class loader, so
									// the callee's handler sees its own types.
									newargs[i++] = ClassReloader.reloadObject(classLoaderOfCallee, arg);
								} catch (ClassNotFoundException e) {
									if(clustered) {
										/*
										 * The classes of the callee cannot be loaded,
										 * so execute a remote call instead.
										 */
										removeEJBInfoInSameJVM(ejbId);
										return executeRemoteCall(method, args);
									} else {
										throw e;
									}
								}
							} else {
								newargs[i++] = arg;
							}
						}
					}
					
					// the result is reloaded into the caller's class loader
					Object result = executeLocalCall_Isolated((RemoteInvokerHandler)homeHandler, method, newargs);

					// A result created in the callee's class loader must be reloaded before the
					// caller can cast it to its own types.
					if (result != null && ClassReloader.checkObjectSerialization(remoteHomeInterfaceName, result)) {
						result = ClassReloader.reloadObject(classLoaderOfCaller, result);
					}
					
					return result;
				}
			} else {
				// the callee is not in the same JVM
				return executeRemoteCall(method, args);
			}
		} catch (Exception e) {
			Exception ex = e;

			// The exception is reloaded into the caller's class loader only while the EJB is still
			// registered locally. An exception from the remote path after removeEJBInfoInSameJVM
			// is therefore passed on as it is.
			if(ejbId != null && calleeEJBInfosInSameJVM.get(ejbId) != null) {
				// reload exception class in same jvm.
				ex = (Exception) ClassReloader.reloadObject(classLoaderOfCaller, ex);
			}
			
			/*
			 * a remote exception can be wrapped in a ServerException; unwrap it.
			 */
			if (ex instanceof ServerException) {
				ServerException e1 = (ServerException) ex;
				if (e1.detail != null && e1.detail instanceof RemoteException)
					ex = (RemoteException) e1.detail;
			}			
			
			/*
			 * for a home interface that is not a remote interface, convert
			 * NoSuchObjectException to NoSuchEJBException and RemoteException to EJBException.
			 */
			if (ex instanceof NoSuchObjectException) {
				if (!isRemoteHomeInterface) {
					throw new NoSuchEJBException(ex.getMessage(), ex);
				} else {
					throw ex;
				}
			} else if (ex instanceof RemoteException) {
				if (!isRemoteHomeInterface) {
					throw new EJBException(ex.getMessage(), ex);
				} else {
					throw ex;
				}
			}
			
			throw ex;
		}
	}	

	/**
	 * Executing methods in local interfaces
	 * 
	 * @param handler the home handler to invoke the target method
	 * @param remoteHomeInterfaceClass the home interface class loaded by the caller
	 * @param method the target method 
	 * @param args the arguments
	 */
	private Object executeLocalCall_Shared(InvocationHandler handler, Class remoteHomeInterfaceClass, Method method, Object[] args)
		throws Throwable 
	{		
		try {
			// The caller-loaded home interface class is passed in the proxy position.
			Object obj = handler.invoke(remoteHomeInterfaceClass, method, args);

			// A returned stub or proxy is given this handler's cluster export name and cluster, so
			// calls through it can also fail over.
			if (clustered) {
				propagateClusterInfo(obj);
			}
			
			return obj;
		} catch (Throwable ex) {
			/* the home handler may have been replaced by a redeployment;
			 * retry once with the current home handler.
			 */
			if(getRedeploymentSupport() != null && StubRedeploymentSupport.isFailoverException(ex)) {
				// The single retry uses whatever handler is registered now. If it fails, that
				// failure is only logged, and the original exception goes on to the cluster check
				// below.
				try {
					CalleeEJBInfo<InvocationHandler> calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);
					InvocationHandler newHandler = calleeEJBInfo.getV();
					
					if (newHandler != null) {
						Object obj = newHandler.invoke(remoteHomeInterfaceClass, method, args);
								
						if (clustered) {
							propagateClusterInfo(obj);
						}
						
						return obj;
					}
				} catch (Exception failoverException) {
					// ignore failoverException, the original exception is handled below
					if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL))
						logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
				}
			}
			
			// on a cluster failover, fall back to a remote call
			if(clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex)) {
				removeEJBInfoInSameJVM(ejbId);
				return executeRemoteCall(method, args);
			}
			throw ex;
		}
	}
	
	/**
	 * method that execute local call for isolated class loader client
	 * 
	 *
	 * @param handler the home handler to invoke the target method
	 * @param method the target method 
	 * @param args the arguments reloaded into the callee's class loader
	 */
	private Object executeLocalCall_Isolated(RemoteInvokerHandler handler, Method method, Object[] args)
		throws Throwable 
	{		
		try {
			// This is called by interface name and signature string rather than by Method, because
			// the Method belongs to the caller's class loader and the callee's loader is separate
			// here.
			Object obj = handler.invoke(remoteHomeInterfaceName, getSignature(method), args);

			if (clustered) {
				propagateClusterInfo(obj);
			}		

			return obj;
		} catch (Exception ex) {
			/* the home handler may have been replaced by a redeployment;
			 * retry once with the current home handler.
			 */
			if(getRedeploymentSupport() != null && StubRedeploymentSupport.isFailoverException(ex)) {
				try {
					CalleeEJBInfo<InvocationHandler> calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);
					EJBHomeHandler newHandler = (EJBHomeHandler) calleeEJBInfo.getV();
					
					if (newHandler != null) {
						Object obj = newHandler.invoke(remoteHomeInterfaceName, getSignature(method), args);
								
						if (clustered) {
							propagateClusterInfo(obj);
						}
						
						return obj;
					}
				} catch (Exception failoverException) {
					// ignore failoverException, the original exception is handled below
					if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL))
						logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
				}
			}
			
			// on a cluster failover, fall back to a remote call
			if(clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex)) {
				removeEJBInfoInSameJVM(ejbId);
				return executeRemoteCall(method, args);
			}
			throw ex;
		}
	}
	
	/**
	 * process a method when the call to an EJB happens remotely.
	 *
	 * @param method
	 * 		method info
	 * @param args
	 * 		the arguments
	 * @return return value of the method
	 * @throws Throwable
	 * 		exception thrown on the remote method
	 */
	private Object executeRemoteCall(Method method, Object[] args)
	    throws Throwable {
		if (logger.isLoggable(JeusMessage_EJB12._9314_LEVEL)) {
			logger.log(JeusMessage_EJB12._9314_LEVEL,
					JeusMessage_EJB12._9314, 
					new Object[] { remoteHomeInterfaceName, method.getName() });
		}
		
		/*
		 * create the invocation info of target method
		 */
		String signature = getSignature(method);
		
		RemoteInvocationImpl invocation = new RemoteInvocationImpl();
		invocation.setInterface(remoteHomeInterfaceName);
		invocation.setSignature(signature);
		invocation.setArgs(args);

		/*
		 * invoke method using spcified information
		 */
		return invokeRemoteMethod(invocation);
	}
	
	/**
	 * invoke a remote call of related EJB home.
	 * If the remote call fails, a remote failover is tried.
	 *
	 * @param invocation
	 * 		the invocation info
	 * @return return value of the method
	 * @exception RemoveException, CreateException if fired from remote method
	 */
	private Object invokeRemoteMethod(RemoteInvocationImpl invocation) throws Exception {
		Object obj;	
		
		try {			
			try {
				obj = super.invoke(invocation);
			} catch (Throwable remoteEx) {
				if (logger.isLoggable(JeusMessage_EJB13._10126_LEVEL)) {
					logger.log(JeusMessage_EJB13._10126_LEVEL,
							JeusMessage_EJB13._10126, 
							getClass(), invocation.getSignature());
				}
				// A null failover result counts as "no failover", so the original exception is
				// rethrown.
				Object remoteFailoverResult = doRemoteFailover(remoteEx, invocation);						
				
				if(remoteFailoverResult != null) {
					return remoteFailoverResult;
				} 
				
				throw remoteEx;
			}
				
			if (clustered){ 
				propagateClusterInfo(obj);
			}			
		
			return obj;
		} catch (Throwable e) {
			// unwrap a RemoteException wrapped in a ServerException
			Throwable ex = e;
			// A RemoteException nested in a ServerException is unwrapped, so callers see the inner
			// type.
			if (ex instanceof ServerException) {
				ServerException e1 = (ServerException) ex;
				if (e1.detail != null && e1.detail instanceof RemoteException)
					ex = e1.detail;
			}
			
			// throws to the user invocation. the below exception types appear to the user code.
			if (ex instanceof RemoveException)
				throw (RemoveException) ex;
			else if (ex instanceof CreateException)
				throw (CreateException) ex;
			else if (ex instanceof RemoteException)
				throw (RemoteException) ex;
			else if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;

			// Any other checked exception or Error is wrapped in a RemoteException with an empty
			// message.
			throw new RemoteException("", ex);
		}
	}
	
	private void propagateClusterInfo(Object obj){
		if (obj instanceof JEUSClusterStub) {
			((JEUSClusterStub)obj).__jeus_setCluster(clusterSupport.getExportName(), clusterSupport.getCluster());
		} else if (obj != null && Proxy.isProxyClass(obj.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(obj);
			if (handler instanceof JEUSClusterStub) {
				((JEUSClusterStub)handler).__jeus_setCluster(clusterSupport.getExportName(), clusterSupport.getCluster());
			}
		}
	}
	
	/**
	 * generate mehtod signature for Method.
	 * If there is already a generated method signature in the cache, return that one. Otherwise, generate a new and put into cache and then return
	 * the created signature.
	 * @param method mehtod info
	 * @return method signature
	 */
	private String getSignature(Method method) {
		// peak out the signature of the method if not in the cahce
		if (signatureCache == null)
			signatureCache = new ConcurrentHashMap<Method, String>();
		
		String sig = signatureCache.get(method);
		if (sig == null) {
			sig = MethodUtils.getSignature(method);
			signatureCache.put(method, sig);
		}
		
		return sig;
	}

	/**
	 * get Home or RemoteHome interface's class
	 *
	 * @return Home or RemoteHome interface's class
	 */
	public Class getEJBHomeClass() {
		try {
			ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
			// This uses the thread's context class loader. It returns null, after printing the
			// trace, when that loader cannot see the interface.
			return currentLoader.loadClass(remoteHomeInterfaceName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Remote invokable find method by session id.
	 * @param sessionID session id
	 * @return found remote stub
	 * @throws Exception exception thrown by the remote call
	 */
	public Object findByInstanceKey(String sessionID) throws Exception {
		// creating invocation info
		RemoteInvocationImpl invocation = new RemoteInvocationImpl();
		// Only the signature and arguments are set here; no interface name is set on this
		// invocation.
		invocation.setSignature(findByInstanceKeyMethodSig);
		invocation.setArgs(new Object[] { sessionID });
		
		return invokeRemoteMethod(invocation);
	}

	public static void putEJBInfoInSameJVM(String ejbId, InvocationHandler ejbHomeHandler, ClassLoader loader) {
		CalleeEJBInfo<InvocationHandler> ejbInfo = calleeEJBInfosInSameJVM.get(ejbId);
		if (ejbInfo != null) {
			InvocationHandler oldIH = ejbInfo.getV();
			ClassLoader oldClassLoader = ejbInfo.getClassLoader();

			// The warning is logged only when both the handler and the class loader differ from
			// the stored ones. The entry is replaced in every case.
			if (oldIH != null && oldIH != ejbHomeHandler && oldClassLoader !=  null && oldClassLoader != loader) {
				if (conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)) {
					conLogger.log(JeusMessage_EJB12._9351_LEVEL, JeusMessage_EJB12._9351,
							RemoteEJBHomeClientHandler.class.getName(),
							"EJB home handlers and class loaders", ejbId);
				}
			}
		}
		calleeEJBInfosInSameJVM.put(ejbId,
				new CalleeEJBInfo<InvocationHandler>(ejbHomeHandler, loader));
	}
	
	/**
	 * After removal, calls for this ejbId go remote until putEJBInfoInSameJVM registers it again.
	 */
	public static void removeEJBInfoInSameJVM(String ejbId) {
		calleeEJBInfosInSameJVM.remove(ejbId);
	}
	
	public static InvocationHandler getRemoteEJBHomeClientHandler(String ejbId) {
		CalleeEJBInfo<InvocationHandler> calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);
		// Returns null when the EJB is not registered in this JVM.
		if (calleeEJBInfo == null)
			return null;
		return calleeEJBInfo.getV();
	}
}
