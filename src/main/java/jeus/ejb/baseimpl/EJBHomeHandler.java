/*
 * Handles home-interface calls for one SessionEntityContainer in two ways: as a remote invoker,
 * picking the target by a method signature string, and as a reflective InvocationHandler, picking
 * it by Method equality. export or exportForNewClustering creates a single RemoteInvokerServer,
 * exports it once and wraps its stub in a client handler, which is set up for clustering, graceful
 * redeployment and same-JVM lookup as the container requires; unexport undoes this. Both invoke
 * paths check the container status and count the request around the dispatch. Create and find
 * calls go to the container directly; remove by handle, getEJBMetaData and getHomeHandle become
 * InvocationRequests passed to container.invoke, and remove by primary key is always rejected.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.HomeStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.util.MethodUtils;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.server.JeusEnvironment;

/**
 * Handler for EJBHome related methods
 */
public class EJBHomeHandler implements RemoteInvokerHandler, InvocationHandler {

    public static String classname = EJBHomeHandler.class.getName();
    protected static JeusLogger logger = JeusLogger.getLogger(classname);

    /**
     * Created the first time either export method runs; both export paths and unexport share this
     * one invoker.
     */
    protected RemoteInvokerServer remoteInvoker;
    /**
     * Set only by export(); it stays null until that method has exported the invoker.
     */
    protected RemoteEJBHomeClientHandler remoteHomeCH;
    /**
     * Set only by exportForNewClustering(); it stays null until that method has exported the
     * invoker.
     */
    protected EJB2HomeClientProxyHandler homeClientProxy;
    protected Class ejbHomeIterface;

    protected SessionEntityContainer container;
    protected String ejbId;

    private Object proxyCache;

    /**
     * The string invoke compares incoming signatures against these values.
     */
    public static final String findByInstanceKeyMethodSig;
    public static final String removeWithHandleMethodSig;
    public static final String removeWithPrimaryKeyMethodSig;
    public static final String getEJBMetatDataMethodSig;
    public static final String getHomeHandleMethodSig;

    /**
     * The reflective invoke compares against these with Method.equals, which checks the declaring
     * class, name and parameter types. findByInstanceKeyMethod is declared by this class, and the
     * others by EJBHome or EJBLocalHome.
     */
    public static final Method findByInstanceKeyMethod;
    public static final Method removeWithHandleMethod;
    public static final Method removeWithPrimaryKeyMethod;
    public static final Method getEJBMetatDataMethod;
    public static final Method getHomeHandleMethod;

    public static final String removeWithPrimaryKeyMethodSig_Local;
    public static final Method removeWithPrimaryKeyMethod_Local;

    static {
        // If any lookup fails, the NoSuchMethodException is wrapped in a RuntimeException, so
        // initializing the class fails.
        try {
            findByInstanceKeyMethod = EJBHomeHandler.class.getMethod("findByInstanceKey",
                    new Class[] {String.class});
            findByInstanceKeyMethodSig = MethodUtils.getSignature(findByInstanceKeyMethod);

            removeWithHandleMethod = EJBHome.class.getMethod("remove", new Class[] {Handle.class});
            removeWithHandleMethodSig = MethodUtils.getSignature(removeWithHandleMethod);

            removeWithPrimaryKeyMethod = EJBHome.class.getMethod("remove", new Class[] {
                    Object.class});
            removeWithPrimaryKeyMethodSig = MethodUtils.getSignature(removeWithPrimaryKeyMethod);

            getEJBMetatDataMethod = EJBHome.class.getMethod("getEJBMetaData");
            getEJBMetatDataMethodSig = MethodUtils.getSignature(getEJBMetatDataMethod);
            getHomeHandleMethod = EJBHome.class.getMethod("getHomeHandle");
            getHomeHandleMethodSig = MethodUtils.getSignature(getHomeHandleMethod);

            removeWithPrimaryKeyMethod_Local = EJBLocalHome.class.getMethod("remove",
                    new Class[] {Object.class});
            removeWithPrimaryKeyMethodSig_Local = MethodUtils.getSignature(removeWithPrimaryKeyMethod_Local);

        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
    }

    public EJBHomeHandler(SessionEntityContainer container, Class ejbHomeIterface) {
        this.container = container;
        this.ejbHomeIterface = ejbHomeIterface;
        // The container's home id is the base for the id given to client handlers and same-JVM
        // registrations.
        ejbId = container.getHomeId();
    }

    public Class getEjbHomeIterface() {
        return ejbHomeIterface;
    }


    /**
     * Inside a non-embedded server, the domain id, the server name and ejbId are joined with no
     * separator. For example, domain 7, server "srv" and ejbId "H" give "7srvH". Elsewhere the
     * result is ejbId alone.
     */
    private String getEJBIDForClientHandler() {
        int dId = 0;
        String serverName = "";
        // The overhead for the DomainID and the ServerName is needed only if client handler is created in the server.
        if (JeusEnvironment.isRunningInServer() && !JeusEnvironment.isEmbeddedContainer()) {
            dId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
            serverName = JeusEnvironment.getCurrentServerName();

            return dId + serverName + ejbId;
        }

        return ejbId;
    }


    /**
     * Synchronized, so concurrent callers share one invoker and one handler. Once the invoker is
     * exported, later calls skip the setup and return remoteHomeCH as it already is.
     */
    public synchronized
    RemoteEJBHomeClientHandler export() throws RemoteException {
        if (remoteInvoker == null) {
            remoteInvoker = new RemoteInvokerServer(this, container);
        }

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, toString());
            }

            // The client handler gets the composite id, the home interface, the exported stub and
            // the bean's call-by-reference setting.
            remoteHomeCH = new RemoteEJBHomeClientHandler(getEJBIDForClientHandler(),
                    ejbHomeIterface, remoteInvoker.getStub(), container.getBeanInfo()
                    .isCallByReference());
            // In a clustered container, cluster support is attached together with the home methods
            // marked idempotent.
            if (container.isClustered()) {
                remoteHomeCH.setStubClusterSupport(StubClusterSupport
                        .createStubClusterSupport(StubClusterSupport.HOME_CLUSTER, remoteHomeCH), container.getBeanInfo()
                        .getHomeIdempotentMethods());
            }
            // When graceful redeployment is supported, the handler gets redeployment support built
            // from the export name, the local server address and the application index. That same
            // index becomes its version.
            if (container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation()
                    .isGracefulRedeploymentSupported()) {
                String appName = container.getExportName();

                remoteHomeCH.setStubRedeploymentSupport(new HomeStubRedeploymentSupport(remoteHomeCH,
                        appName, JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
                        container.getModuleDeployer().getApplicationIndex()));
                remoteHomeCH.setVersion(container.getModuleDeployer()
                        .getApplicationIndex());
            }

            // Registers this handler and the container class loader under the same composite id
            // the client handler carries.
            if (container.isLocalInvocationOptimized()) {
                RemoteEJBHomeClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), this, container.getClassLoader());
            }
        }
        return remoteHomeCH;
    }

    /* export() for new RMI client-side protocol. */
    public synchronized EJB2HomeClientProxyHandler exportForNewClustering()
            throws RemoteException {

        if (remoteInvoker == null) {
            remoteInvoker = new RemoteInvokerServer(this, container);
        }

        if (!remoteInvoker.isExported()) {
            // Unlike export(), this path passes ejbId to the invoker's export.
            remoteInvoker.export(ejbId);
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, toString());
            }

            homeClientProxy = new EJB2HomeClientProxyHandler(getEJBIDForClientHandler(),
                    ejbHomeIterface, remoteInvoker.getStub(),
                    container.getBeanInfo().isCallByReference(), false);
            if (container.isClustered()) {
                homeClientProxy.setCluster(container.getBeanInfo()
                        .getHomeIdempotentMethods());
            }

            if (container.isLocalInvocationOptimized()) {
                // Besides the composite id, this handler and the class loader, the registration
                // also records the application ID and application index.
                homeClientProxy.putEJBInfoInSameJVM(getEJBIDForClientHandler(),
                        null, this, container.getClassLoader(),
                        container.getBeanInfo().getModuleInfo()
                                .getEjbModuleDeployer().getApplicationID(),
                        container.getBeanInfo().getModuleInfo()
                                .getEjbModuleDeployer().getApplicationIndex());

            }

            if (container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation()
                    .isGracefulRedeploymentSupported()) {
                String appName = container.getExportName();

                homeClientProxy.setStubRedeploymentSupport(new HomeStubRedeploymentSupport(
                        homeClientProxy, appName, JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
                        container.getModuleDeployer().getApplicationIndex()));

                homeClientProxy.setVersion(container.getModuleDeployer()
                        .getApplicationIndex());
            }

        }

        return homeClientProxy;
    }

    /**
     * The same-JVM entries are removed from both registries whichever export path was used;
     * remoteInvoker itself is kept.
     */
    public synchronized void unexport() {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);
            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL)) {
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, toString());
            }
        }

        // only one can performed effectively
        RemoteEJBHomeClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler());
        EJBClientProxyHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), "");
    }


    /**
     * The status is checked once before the request count is raised and again inside the try. If
     * the first check throws, nothing was counted; after the increment, the finally block balances
     * every increase.
     */
    public Object invoke(String interfaceName, String signature, Object[] args) throws Exception{
        Method method;

        container.checkContainerStatus();
        container.increaseRequestCount();
        try {
            container.checkContainerStatus();

            // check if signature is a create method
            if (signature.startsWith("create")) {
                // Any signature starting with "create" is looked up in the container. The caller's
                // interface info decides whether a remote or a local client proxy is returned.
                Method createMethod = container.getCreateMethodWithSignature(signature);

                boolean isRemote = container.getInterfaceInfo(interfaceName).isRemote();
                if (isRemote) {
                    return create(createMethod, args, true);
                } else {
                    return create(createMethod, args, false);
                }
            }

            if (signature.equals(findByInstanceKeyMethodSig)) {
                return findByInstanceKey((String) args[0]);
            }

            if (signature.equals(removeWithHandleMethodSig)) {
                // The Method passed on is looked up on the container's home interface, not taken
                // from the EJBHome constant.
                method = container.getEjbHomeInterface().getMethod("remove",
                        new Class[]{Handle.class});
                return remove(method, (Handle) args[0]);
            }

            if (signature.equals(removeWithPrimaryKeyMethodSig)) {
                throw new RemoveException(
                        "Session beans cannot call the 'void remove(Object primaryKey)' method.");
            }

            if (signature.equals(getEJBMetatDataMethodSig)) {
                method = container.getEjbHomeInterface().getMethod(
                        "getEJBMetaData");
                return getEJBMetaData(method);
            }

            if (signature.equals(getHomeHandleMethodSig)) {
                method = container.getEjbHomeInterface().getMethod(
                        "getHomeHandle");
                return getHomeHandle(method);
            }

            // An unknown signature ends here, with the localized message followed by the interface
            // name.
            throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_EJB._8156, signature) + interfaceName);
        } finally {
            container.decreaseRequestCount();
        }
    }

    /**
     * The home argument is cast to Class, so it must be the invoked interface type. The call
     * counts as remote when that type extends EJBHome.
     */
    public Object invoke(Object home, Method method, Object[] args) throws Exception {
        container.checkContainerStatus();
        container.increaseRequestCount();
        try {
            container.checkContainerStatus();

            // check if signature is a create method
            if (method.getName().startsWith("create")) {
                boolean isRemote = EJBHome.class.isAssignableFrom((Class) home);
                return create(method, args, isRemote);
            }

            if (method.equals(findByInstanceKeyMethod)) {
                return findByInstanceKey((String) args[0]);
            }

            if (method.equals(removeWithHandleMethod)) {
                return remove(method, (Handle) args[0]);
            }

            if (method.equals(removeWithPrimaryKeyMethod) ||
                    method.equals(removeWithPrimaryKeyMethod_Local)) {
                throw new RemoveException(
                        "Session beans cannot call the 'void remove(Object primaryKey)' method.");
            }

            if (method.equals(getEJBMetatDataMethod)) {
                return getEJBMetaData(method);
            }

            if (method.equals(getHomeHandleMethod)) {
                return getHomeHandle(method);
            }
            // Any Method not matched above, including one declared by another interface, ends
            // here.
            throw new RuntimeException("Invalid call: there is no such method " + method);
        } finally {
            container.decreaseRequestCount();
        }
    }

    /**
     * Asks the container for a remote or local object handler and returns its client proxy. On
     * failure the exception is logged; CreateException and EJBException are rethrown unchanged,
     * and any other exception becomes an EJBException carrying only its message.
     */
    public Object create(Method createMethod, Object[] args, boolean isRemote)
            throws CreateException {

        Exception cause = null;

        try {
            EJBObjectHandler ejbIfObject = (EJBObjectHandler) container
                    .createObject(isRemote ?
                        EJBIfObjectType.EJBOBJECTHANDLER :
                        EJBIfObjectType.EJBLOCALOBJECTHANDLER,
                        createMethod,
                        args);

            return ejbIfObject.getClientProxy(isRemote);
        } catch (Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB8._5210_LEVEL)) {
                logger.log(JeusMessage_EJB8._5210_LEVEL, JeusMessage_EJB8._5210, ex);
            }
            cause = ex;
        }

        if (cause instanceof CreateException) {
            throw (CreateException) cause;
        } else if (cause instanceof EJBException){
            throw (EJBException) cause;
        } else {
            throw new EJBException(cause.getMessage());
        }
    }

    /**
     * The container is cast to StatefulSessionContainer. If the cast fails, it is caught like any
     * other error and rethrown as an EJBException. On success the proxy is always the remote one.
     */
    public Object findByInstanceKey(String sessionID) {
        Exception cause = null;
        try{
            EJBObjectHandler ejbIfObject = (EJBObjectHandler) ((StatefulSessionContainer) container)
                    .findByInstanceKey(EJBIfObjectType.EJBOBJECTHANDLER, sessionID);

            return ejbIfObject.getClientProxy(true);
        } catch (Exception ex) {
            if(logger.isLoggable(JeusMessage_EJB8._5211_LEVEL)) {
                logger.log(JeusMessage_EJB8._5211_LEVEL, JeusMessage_EJB8._5211, ex);
            }
            cause = ex;
        }

        if (cause instanceof EJBException)
            throw (EJBException) cause;
        else
            throw new EJBException(cause.getMessage());
    }

    /**
     * The request has no target object and carries the handle as its only argument. It is tagged
     * as a Home call on the container's home interface, with the container as instance, and marked
     * as a remove before the container handles it.
     */
    public Object remove(Method method, Handle handle) throws Exception {
        InvocationRequest inv = InvocationRequest.create(InvocationType.EJBOBJECT_METHOD, (Object) null, method,
                new Object[] {handle});
        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        inv.setInstance(container);
        inv.setRemoveMethod(true);
        return container.invoke(inv);
    }

    /**
     * Built like the remove request but with no arguments and without the remove mark.
     */
    public Object getEJBMetaData(Method method) throws Exception{
        InvocationRequest inv = InvocationRequest.create(InvocationType.EJBOBJECT_METHOD, (Object) null, method,
                null);
        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        inv.setInstance(container);
        return container.invoke(inv);
    }

    /**
     * Same request shape as getEJBMetaData; only the Method differs.
     */
    public Object getHomeHandle(Method method) throws Exception{
        InvocationRequest inv = InvocationRequest.create(InvocationType.EJBOBJECT_METHOD, (Object) null, method,
                null);
        inv.setMethodInterfaceType(MethodInterfaceType.Home);
        inv.setInvokedInterface(container.getEjbHomeInterface());
        inv.setInstance(container);
        return container.invoke(inv);
    }

    /**
     * Null until export() has run.
     */
    public RemoteEJBHomeClientHandler getRemoteHomeClientHandler() {
        return remoteHomeCH;
    }

    /**
     * Null until exportForNewClustering() has run.
     */
    public EJB2HomeClientProxyHandler getHomeClientProxy() {
        return homeClientProxy;
    }
}
