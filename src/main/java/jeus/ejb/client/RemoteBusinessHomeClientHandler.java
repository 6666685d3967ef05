/*
 * Client-side BusinessHome that sends ping and create either straight to a home implementation
 * registered in this JVM or through a remote invocation built from a fixed method signature and
 * passed to the inherited invoker. The local route needs setCalleeEJBId and a matching entry that
 * putEJBInfoInSameJVM placed in a static map shared by every handler. After a local create, the
 * caller's context class loader and the callee's loader are compared, and the result is reloaded
 * into the caller's loader when the two are isolated. Failures fall back in stages: a local
 * failure may retry the home now registered, or drop the entry and go remote; a remote failure
 * goes through the inherited failover. When clustered, results are stamped with cluster
 * information.
 */
package jeus.ejb.client;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.ejb.util.MethodUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;

/**
 * RemoteBusinessHomeClientHandler is the implementation class of
 * BusinessHome interface. This class do not have any business logic but
 * handle network failure ( <code>RemoteException</code> thrown from
 * client call ) using redeployment support or cluster support. It handles
 * only BusinessHome but not BusinessObject.
 */
public class RemoteBusinessHomeClientHandler extends RemoteInvokerClient implements BusinessHome, Serializable {
    private static final long serialVersionUID = 60L;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
    /**
     * Container logger, used only for the stale-entry warning in putEJBInfoInSameJVM.
     */
    private static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");

    static {
        // Signatures are derived once, by reflection on this class's own public methods, and name
        // the operation carried by each RemoteInvocationImpl; a missing method becomes a
        // RuntimeException, which makes class initialization fail.
        try {
            Method createMethod = RemoteBusinessHomeClientHandler.class.getMethod("create", String.class);
            createMethodSig = MethodUtils.getSignature(createMethod);

            Method findByInstanceKeyMethod =
                    RemoteBusinessHomeClientHandler.class.getMethod("findByInstanceKey", String.class, String.class);
            findByInstanceKeyMethodSig = MethodUtils.getSignature(findByInstanceKeyMethod);

            Method pingMethod = RemoteBusinessHomeClientHandler.class.getMethod("ping");
            pingMethodSig = MethodUtils.getSignature(pingMethod);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Assigning before the textual declaration is legal, and the declaration below has no
        // initializer, so this instance is not overwritten.
        calleeEJBInfosInSameJVM = new CopyOnWriteMapForLocalOptimization<>();
    }

    /**
     * Blank finals, assigned in the static block above.
     */
    public static final String createMethodSig;
    public static final String findByInstanceKeyMethodSig;
    public static final String pingMethodSig;

    /**
     * Information of BusinessHome and its {@link ClassLoader} deployed in the same JVM where handler which uses it
     * resides and as key id of EJB of the BusinessHome
     */
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<BusinessHome>> calleeEJBInfosInSameJVM;

    /**
     * Key into the shared map; while it is null, every call goes remote.
     */
    private String ejbId;

    /**
     * When the inherited client has redeployment support, this handler is handed to it as the home
     * stub.
     */
    public RemoteBusinessHomeClientHandler(RemoteInvoker stub) {
        super(stub);
        if (getRedeploymentSupport() != null) {
            getRedeploymentSupport().setHomeStub(this);
        }
    }

    /**
     * Sets user defined ejb id of EJB on which the business home will access.
     * If this value is not <code>null</code>, the business home can access to BusinessHome in local optimization in this same JVM.
     * @param ejbId : user defined ejb id
     */
    public void setCalleeEJBId(String ejbId) {
        this.ejbId = ejbId;
    }

    @Override
    public void ping() throws RemoteException {
        CalleeEJBInfo<BusinessHome> calleeEJBInfo = null;
        // The map is read on every call, so removing an entry switches all handlers with that id
        // to the remote route at once.
        if (ejbId != null && (calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId)) != null) {
            BusinessHome homeImpl = calleeEJBInfo.getV();
            homeImpl.ping();
        } else {
            // Remote ping carries only the signature, with no arguments.
            RemoteInvocationImpl invocation = new RemoteInvocationImpl();
            invocation.setSignature(pingMethodSig);
            invokeRemoteMethod(invocation);
        }
    }

    @Override
    public Object create(String interfaze) throws RemoteException {
        Object businessObject = null;

        CalleeEJBInfo<BusinessHome> calleeEJBInfo = null;
        // When ejbId is null, the short circuit skips the lookup and calleeEJBInfo stays null.
        if (ejbId == null || (calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId)) == null) {
            return executeRemoteCreateMethodCall(interfaze);
        }

        // The caller side is the thread's context class loader, not this class's loader.
        ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();
        ClassLoader classLoaderOfCallee = calleeEJBInfo.getClassLoader();

        // Check whether the classloading mode is isolated or not
        boolean isIsolatedClassloadingMode;
        try {
            // The decision uses both loaders and the requested interface name.
            isIsolatedClassloadingMode = ClassReloader.isIsolatedClassloadingMode(classLoaderOfCaller, classLoaderOfCallee, interfaze);
        } catch (ClassNotFoundException ex) {
            // If the class cannot be loaded, a clustered handler drops the shared entry for this
            // id and goes remote, while a non-clustered one fails with an unchecked exception.
            if (clustered) {
                removeEJBInfoInSameJVM(ejbId);
                return executeRemoteCreateMethodCall(interfaze);
            } else {
                throw new RuntimeException("Failed to check classloading mode", ex);
            }
        }

        BusinessHome homeImpl = calleeEJBInfo.getV();
        businessObject = executeLocalCreateMethodCall(homeImpl, interfaze);

        // If the classloading mode is isolated, perform reloading
        if (isIsolatedClassloadingMode) {
            try {
                // Any reload failure surfaces as a RuntimeException, not a RemoteException.
                businessObject = ClassReloader.reloadObject(classLoaderOfCaller, businessObject);
            } catch (Exception e) {
                throw new RuntimeException("failed to reload BusinessHome with caller class loader.", e);
            }

            if (logger.isLoggable(JeusMessage_EJB12._9304_LEVEL)) {
                logger.log(JeusMessage_EJB12._9304_LEVEL, JeusMessage_EJB12._9304, new Object[]{businessObject, businessObject.getClass().getClassLoader()});
            }

            if (logger.isLoggable(JeusMessage_EJB12._9320_LEVEL)) {
                // Only proxy results get this log entry, which reports the first interface the
                // proxy class implements.
                if (Proxy.isProxyClass(businessObject.getClass())) {
                    logger.log(JeusMessage_EJB12._9320_LEVEL,
                               JeusMessage_EJB12._9320,
                               new Object[]{businessObject.getClass(),
                                            businessObject.getClass().getInterfaces()[0],
                                            businessObject.getClass().getInterfaces()[0].getClassLoader()});
                }
            }
        } else {
            if (logger.isLoggable(JeusMessage_EJB12._9302_LEVEL)) {
                logger.log(JeusMessage_EJB12._9302_LEVEL, JeusMessage_EJB12._9302, new Object[]{businessObject, businessObject.getClass().getClassLoader()});
            }

            if (logger.isLoggable(JeusMessage_EJB12._9319_LEVEL)) {
                logger.log(JeusMessage_EJB12._9319_LEVEL, JeusMessage_EJB12._9319, new Object[]{classLoaderOfCallee, classLoaderOfCaller});
            }
        }

        return businessObject;
    }

    /**
     * Calls the local home and, on failure, tries in order: a retry through redeployment support,
     * cluster failover to the remote route, and finally rethrowing the original exception.
     */
    private Object executeLocalCreateMethodCall(BusinessHome homeImpl, String interfaze) throws RemoteException {
        try {
            Object obj = homeImpl.create(interfaze);
            // Local results are stamped with cluster information in the same way as remote ones.
            if (clustered) {
                propagateClusterInfo(obj);
            }
            return obj;
        } catch (Exception ex) {
            // redeployment support
            if (getRedeploymentSupport() != null && StubRedeploymentSupport.isFailoverException(ex)) {
                try {
                    // retry with the business home currently registered for the ejb id
                    CalleeEJBInfo<BusinessHome> calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);
                    BusinessHome businessHome = calleeEJBInfo.getV();
                    if (businessHome != null) {
                        Object obj = businessHome.create(interfaze);
                        if (clustered) {
                            propagateClusterInfo(obj);
                        }
                        return obj;
                    }
                } catch (Exception failoverException) {
                    // A failed retry is only logged; the cluster check below still judges the
                    // original exception.
                    if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL)) {
                        logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
                    }
                }
            }

            // The inherited cluster support decides, from whether create is idempotent and from
            // the exception, whether failover is allowed; if so, the local entry is removed for
            // all handlers before going remote.
            if (clustered && clusterSupport.isFailoverException(IsIdempotentMethod(createMethodSig), ex)) {
                removeEJBInfoInSameJVM(ejbId);
                return executeRemoteCreateMethodCall(interfaze);
            }

            // Remote and unchecked exceptions pass through unchanged; any other checked exception
            // is wrapped in a RemoteException with an empty message.
            if (ex instanceof RemoteException) {
                throw (RemoteException) ex;
            } else if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RemoteException("", ex);
            }
        }
    }

    /**
     * Builds a one-argument invocation: the create signature plus the interface name.
     */
    private Object executeRemoteCreateMethodCall(String interfaze) throws RemoteException {
        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setSignature(createMethodSig);

        Object[] args = new Object[1];
        args[0] = interfaze;
        invocation.setArgs(args);

        Object businessObject = invokeRemoteMethod(invocation);

        if (logger.isLoggable(JeusMessage_EJB12._9303_LEVEL)) {
            logger.log(JeusMessage_EJB12._9303_LEVEL, JeusMessage_EJB12._9303, new Object[]{businessObject, businessObject.getClass().getClassLoader()});
        }

        return businessObject;
    }

    @Override
    public Object findByInstanceKey(String interfaze, String sessionID) throws RemoteException {
        // Always remote: the local map is not consulted for lookups by instance key.
        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setSignature(findByInstanceKeyMethodSig);

        Object[] args = new Object[2];
        args[0] = interfaze;
        args[1] = sessionID;
        invocation.setArgs(args);

        return invokeRemoteMethod(invocation);
    }

    /**
     * Two layers: the inner catch gives the inherited failover a chance to produce a result, and
     * the outer catch converts whatever is finally thrown into a RemoteException or an unchecked
     * exception.
     */
    private Object invokeRemoteMethod(RemoteInvocationImpl invocation) throws RemoteException {
        try {
            Object obj;

            try {
                obj = super.invoke(invocation);
            } catch (Throwable remoteEx) {
                if (logger.isLoggable(JeusMessage_EJB13._10126_LEVEL)) {
                    logger.log(JeusMessage_EJB13._10126_LEVEL, JeusMessage_EJB13._10126, getClass(), invocation.getSignature());
                }

                Object remoteFailoverResult = doRemoteFailover(remoteEx, invocation);

                if (remoteFailoverResult != null) {
                    // A failover result is returned as is, without the cluster stamping applied
                    // further down.
                    return remoteFailoverResult;
                } else {
                    // A null failover result means nothing recovered the call, so the original
                    // throwable goes to the outer catch.
                    throw remoteEx;
                }
            }

            if (clustered) {
                propagateClusterInfo(obj);
            }

            return obj;
        } catch (Throwable e) {
            Throwable ex = e;
            // A ServerException wrapping a RemoteException is unwrapped; for example, a
            // ServerException whose detail is a ConnectException results in the ConnectException
            // being thrown.
            if (ex instanceof ServerException) {
                ServerException e1 = (ServerException) ex;
                if (e1.detail != null && e1.detail instanceof RemoteException)
                    ex = e1.detail;
            }

            if (ex instanceof RemoteException) {
                throw (RemoteException) ex;
            } else if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                // Errors land here too, since the catch takes any Throwable, and are wrapped like
                // checked exceptions.
                throw new RemoteException("", ex);
            }
        }
    }

    /**
     * The stub is either a JEUSClusterStub itself or a dynamic proxy whose invocation handler is
     * one; anything else, including null, is left untouched.
     */
    private void propagateClusterInfo(Object obj) {
        if (obj instanceof JEUSClusterStub) {
            ((JEUSClusterStub) obj).__jeus_setCluster(clusterSupport.getExportName(), clusterSupport.getCluster());
        } else if ((obj != null) && Proxy.isProxyClass(obj.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(obj);
            if (h instanceof JEUSClusterStub) {
                ((JEUSClusterStub) h).__jeus_setCluster(clusterSupport.getExportName(), clusterSupport.getCluster());
            }
        }
    }

    /**
     * Puts business home of the callee EJB and {@link ClassLoader} of EJB in the map (key is ejb id) that is used for local call
     *
     * @param ejbId    : key by which can find business home and {@link ClassLoader} stored in the map
     * @param home     : business home of the callee EJB
     * @param loader   : {@link ClassLoader} of the callee EJB
     */
    public static void putEJBInfoInSameJVM(String ejbId, BusinessHome home, ClassLoader loader) {
        // Looks up the previous entry only to warn about replacing it; the put below happens in
        // every case.
        CalleeEJBInfo<BusinessHome> ejbInfo = calleeEJBInfosInSameJVM.get(ejbId);

        if (ejbInfo != null) {
            BusinessHome oldHome = ejbInfo.getV();
            ClassLoader oldClassLoader = ejbInfo.getClassLoader();

            // The warning fires only when both the home and the loader differ from stored non-null
            // values, as when an id is registered again with a new home and loader.
            if (oldHome != null && oldHome != home && oldClassLoader != null && oldClassLoader != loader) {
                if (conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)) {
                    conLogger.log(JeusMessage_EJB12._9351_LEVEL, "[{0}] A leak was detected for the static map of {1} that was used for a local call option. ( ejbId = {2} )",
                                  new Object[]{RemoteBusinessHomeClientHandler.class.getName(), "business home implementations and classloaders", ejbId});
                }
            }
        }

        calleeEJBInfosInSameJVM.put(ejbId, new CalleeEJBInfo<>(home, loader));
    }

    /**
     * Remove information of the callee EJB from the map that is used for local call
     */
    public static void removeEJBInfoInSameJVM(String ejbId) {
        // Removal affects every handler in this JVM that uses this id, since the map is static.
        calleeEJBInfosInSameJVM.remove(ejbId);
    }

    /**
     * Returns business home of the callee EJB from the map that is used for local call
     */
    public static BusinessHome getHomeHandle(String ejbId) {
        // Returns null when no entry is registered for the id.
        CalleeEJBInfo<BusinessHome> calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId);

        if (calleeEJBInfo == null) {
            return null;
        } else {
            return calleeEJBInfo.getV();
        }
    }
}
