/*
 * Backs one session bean instance's business interfaces: it builds, caches and hands out client
 * proxies per interface and receives the calls those proxies make. _activate binds it to a
 * container and session id, and _deactivate unexports and clears the caches, so getClientProxy and
 * invoke rely on an earlier activation having set the container. How proxies are built depends on
 * container.useDlr(): one path wraps EJB3ObjectClientProxyHandler, the other uses local or remote
 * business client handlers. Remote proxies export a RemoteInvokerServer stub on demand. Both
 * invoke methods turn a call into a BUSINESS_METHOD InvocationRequest for container.invoke2,
 * marked deactive once the handler is inactive.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.RemoteBusinessObjectClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.generator.GeneratedInterfaceProvider;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.server.JeusEnvironment;

/**
 * The reflective invoke here expects the interface Class as its first argument rather than a proxy
 * instance.
 */
public class BusinessObjectHandler implements BusinessObject, RemoteInvokerHandler, InvocationHandler {
    public static String classname = BusinessObjectHandler.class.getName();

    protected static JeusLogger logger = JeusLogger.getLogger(classname);

    /**
     * Proxies are cached per interface class, separately for local and remote interfaces, and both
     * caches are emptied on deactivation.
     */
    private ConcurrentMap<Class, Object> localProxyCache = new ConcurrentHashMap<Class, Object>(3);

    private ConcurrentMap<Class, Object> remoteProxyCache = new ConcurrentHashMap<Class, Object>(3);

    /**
     * For Remote Business Object
     */
    protected RemoteInvokerServer remoteInvoker;

    /**
     * Full session id as given to _setSessionID; stateful cluster support and the DLR remote
     * handler receive this full value.
     */
    protected String sessionID;

    /**
     * Prefix of sessionID before its first '.', used with ejbId to key client handlers and
     * same-JVM registrations.
     */
    protected String internalSessionId;

    /**
     * Volatile so invoke on any thread sees deactivation without taking the lock.
     */
    protected volatile boolean active;

    /**
     * Copied from the container on activation and used as the first key of same-JVM registrations.
     */
    protected String ejbId;

    protected SessionContainer container;

    protected EJB3ObjectClientProxyHandler proxyHandler;

    public void setProxyHandler(EJB3ObjectClientProxyHandler proxyHandler) {
        this.proxyHandler = proxyHandler;
    }

    /**
     * The assertion only runs with assertions enabled; otherwise null values are stored as given
     * and fail later. ejbId is set before the session id so both keys are ready together.
     */
    @Override
    public synchronized void _activate(SessionContainer container, String sessionID) {
        assert (container != null && sessionID != null);

        this.container = container;
        this.active = true;
        this.ejbId = container.getEJBId();

        _setSessionID(sessionID);
    }

    /**
     * Unexport runs first, while ejbId and internalSessionId still key the same-JVM entries to
     * remove. Clearing the caches makes getClientProxy build fresh proxies after a later
     * activation.
     */
    @Override
    public synchronized void _deactivate() {
        unexport();
        active = false;
        remoteProxyCache.clear();
        localProxyCache.clear();
    }

    public String getEJBIDForClientHandler() {
        return ejbId;
    }

    /**
     * The invoker is created once and reused; exporting only happens when it reports itself not
     * exported, so repeated calls are harmless.
     */
    private synchronized void export() throws RemoteException {
        if (remoteInvoker == null) {
            remoteInvoker = new RemoteInvokerServer(this, container);
        }

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL))
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
        }
    }

    /**
     * Same-JVM entries are removed by ejbId and internal session id even when no invoker was ever
     * created.
     */
    private synchronized void unexport() {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);
            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL))
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
        }

        RemoteBusinessObjectClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId);
        EJBClientProxyHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), "");
    }

    @Override
    public String _getSessionID() {
        return sessionID;
    }

    public String _getInternalSessionID() {
        return internalSessionId;
    }

    /**
     * Example: "abc.n1" gives internal id "abc", while "abc" stays "abc"; an empty or null id is
     * copied unchanged because the prefix cut is skipped.
     */
    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;
        this.internalSessionId = sessionID;

        // The internal session id is the part before the first '.'
        if (sessionID != null && sessionID.length() > 0 && sessionID.indexOf('.') >= 0)
            this.internalSessionId = sessionID.substring(0, sessionID.indexOf('.'));
    }

    public SessionContainer _getContainer() {
        return container;
    }

    public void _setContainer(SessionContainer container) {
        this.container = container;
    }

    @Override
    public EJBIfObjectType _getIfObjectType() {
        return EJBIfObjectType.BUSINESSOBJECT;
    }

    /**
     * The interface is loaded through the container class loader, so a ClassNotFoundException for
     * an unknown name propagates to the caller.
     */
    public Object getClientProxy(String interfaceName) throws Exception {
        Class interfaceCls = container.getClassLoader().loadClass(interfaceName);
        return getClientProxy(interfaceCls);
    }

    /**
     * A null class or one the container does not know as a business interface fails with
     * IllegalArgumentException. The rest splits four ways by local or remote interface and by
     * container.useDlr().
     */
    public Object getClientProxy(Class interfaceClass) throws Exception {
        if (interfaceClass == null) {
            throw new IllegalArgumentException("Null parameter");
        }

        InterfaceInfo bizIntf = container.getInterfaceInfo(interfaceClass);
        if (bizIntf == null) {
            throw new IllegalArgumentException(interfaceClass.getName() + " is not a valid business interface.");
        }

        Object clientProxy;
        if (!bizIntf.isRemote()) {
            clientProxy = localProxyCache.get(interfaceClass);
            // Without DLR, a local proxy is built once through getClientProxyInternal and then
            // served from the cache.
            if (!container.useDlr()) {
                if (clientProxy == null) {
                    clientProxy = getClientProxyInternal(clientProxy, interfaceClass, bizIntf, true);
                    localProxyCache.putIfAbsent(interfaceClass, clientProxy);
                }
            } else {
                // With DLR, a local proxy is backed by a LocalBusinessObjectClientHandler pointing
                // back at this object.
                if (clientProxy == null) {
                    LocalBusinessObjectClientHandler localHandler =
                            new LocalBusinessObjectClientHandler(ejbId, internalSessionId, interfaceClass, this);

                    clientProxy = bizIntf.newProxyInstance(localHandler);

                    // Without a business interface, the proxy is wrapped in the generated no-interface client object.
                    if (bizIntf.isGenIntf()) {
                        Class subClass = container.getNoInterfaceClientObject();
                        GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider)subClass.newInstance();
                        provider.setGeneratedIntfProxy((Proxy)clientProxy);
                        clientProxy = provider;
                    }

                    localProxyCache.putIfAbsent(interfaceClass, clientProxy);
                }
            }
        } else {
            clientProxy = remoteProxyCache.get(interfaceClass);
            // Without DLR, a cached remote proxy is passed through its handler's reloadProxy on
            // every request, and the reloaded result is returned while the cache keeps the stored
            // proxy.
            if (!container.useDlr()) {
                if (clientProxy == null) {
                    clientProxy = getClientProxyInternal(clientProxy, interfaceClass, bizIntf, false);
                    remoteProxyCache.putIfAbsent(interfaceClass, clientProxy);
                } else {
                    EJB3ObjectClientProxyHandler clientStub =
                            (EJB3ObjectClientProxyHandler)Proxy.getInvocationHandler(clientProxy);
                    clientProxy = clientStub.reloadProxy(clientProxy);
                }
            } else {
                if (clientProxy == null) {
                    // Exporting first guarantees remoteInvoker exists, so getStub() below has an
                    // invoker to read from.
                    export();

                    RemoteBusinessObjectClientHandler handler =
                            new RemoteBusinessObjectClientHandler(getEJBIDForClientHandler(), internalSessionId,
                                    interfaceClass, remoteInvoker.getStub(), container.getBeanInfo().isCallByReference());

                    clientProxy = bizIntf.newProxyInstance(handler);

                    if (container.isClustered()) {
                        StubClusterSupport clusterSupport = null;
                        // Stateful cluster support also carries the full session id; stateless
                        // support only needs the interface name.
                        if (container.isStateful()) {
                            clusterSupport =
                                    new StatefulSessionStubClusterSupport(handler, interfaceClass.getName(), sessionID);
                        } else {
                            clusterSupport = new StatelessSessionStubClusterSupport(handler, interfaceClass.getName());
                        }

                        handler.setStubClusterSupport(clusterSupport, container.getBeanInfo()
                                .getRemoteIdempotentMethods());
                    }

                    if (container.getBeanInfo()
                            .getModuleInfo()
                            .getEjbModuleDeployer()
                            .getGracefulRedeploymentInformation()
                            .isGracefulRedeploymentSupported()) {
                        String exportName = container.getExportName();
                        if (exportName == null) {
                            exportName = container.getRemoteHomeJndiName();
                        }
                        // Only stateless beans get redeployment support and a version; stateful
                        // remote proxies skip this step even when graceful redeployment is on.
                        if (!container.isStateful()) {
                            handler.setStubRedeploymentSupport(
                                    new StatelessSessionStubRedeploymentSupport(
                                            handler,
                                            exportName,
                                            interfaceClass.getName(),
                                            JeusEnvironment.currentServerContext()
                                                    .getLocalServerHostInfo()
                                                    .composeServerAddress(),
                                            container.getModuleDeployer().getApplicationIndex()));
                            handler.setVersion(container.getModuleDeployer().getApplicationIndex());
                        }
                    }

                    // Registers this object under ejbId and internalSessionId with the class
                    // loader, application id and index; unexport removes the entry by the same two
                    // keys.
                    if (container.isLocalInvocationOptimized()) {
                        handler.setLocalCallHandler(interfaceClass, this);

                        RemoteBusinessObjectClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(),
                                internalSessionId, this, container.getClassLoader(),
                                container.getBeanInfo()
                                        .getModuleInfo()
                                        .getEjbModuleDeployer()
                                        .getApplicationID(),
                                container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationIndex());
                    }

                    remoteProxyCache.putIfAbsent(interfaceClass, clientProxy);
                } else {
                    RemoteBusinessObjectClientHandler handler =
                            (RemoteBusinessObjectClientHandler)Proxy.getInvocationHandler(clientProxy);

                    // For clustered stateful beans the cached handler's session id is refreshed,
                    // so it follows the current sessionID even if _setSessionID changed it after
                    // caching.
                    if (container.isClustered() && container.isStateful()) {
                        handler.setSessionID(sessionID);
                    }
                }
            }
        }

        if (logger.isLoggable(JeusMessage_EJB12._9031_LEVEL))
            logger.log(JeusMessage_EJB12._9031_LEVEL, JeusMessage_EJB12._9031, clientProxy.getClass().getName());

        return clientProxy;
    }

    /**
     * The incoming proxy argument is always replaced. Local handlers get no stub and always get
     * this object as local call handler; remote handlers export first, get the invoker stub, and
     * get a local call handler plus same-JVM registration only when local invocation is optimized.
     */
    private Object getClientProxyInternal(Object proxy, Class interfaceClass, InterfaceInfo bizIntf, boolean isLocal)
            throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        EJB3ObjectClientProxyHandler innerProxy;
        if (isLocal) {
            innerProxy =
                    new EJB3ObjectClientProxyHandler(ejbId, internalSessionId, interfaceClass, null, container,
                            isLocal);

            proxy = bizIntf.newProxyInstance(innerProxy);

            // Without a business interface, the proxy is wrapped in the generated no-interface client object.
            if (bizIntf.isGenIntf()) {
                Class subClass = container.getNoInterfaceClientObject();

                GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider)subClass.newInstance();
                provider.setGeneratedIntfProxy((Proxy)proxy);
                proxy = provider;
            }

            innerProxy.setLocalCallHandler(interfaceClass, this);
        } else {
            export();

            innerProxy =
                    new EJB3ObjectClientProxyHandler(ejbId, internalSessionId, interfaceClass,
                            remoteInvoker.getStub(), container, isLocal);

            proxy = bizIntf.newProxyInstance(innerProxy);

            if (container.isLocalInvocationOptimized()) {
                innerProxy.setLocalCallHandler(interfaceClass, this);

                innerProxy.putEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId, this,
                        container.getClassLoader(),
                        container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationID(),
                        container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getApplicationIndex());
            }
        }

        return proxy;
    }

    /**
     * Handles business method invocations coming through remote invoker
     */
    @Override
    public Object invoke(String interfaze, String signature, Object[] args) throws Exception {
        // Remote path: the interface arrives by name and the bean method is resolved from the
        // signature string; Remote or Local is chosen from the interface's remote flag, not from
        // how the call arrived.
        InterfaceInfo bizIntf = container.getInterfaceInfo(interfaze);
        if (bizIntf == null) // whoa! this should not happen, but ...
            throw new EJBException(interfaze + " is not a valid business interface.");

        MethodInterfaceType methodIntfType;
        if (bizIntf.remote) {
            methodIntfType = MethodInterfaceType.Remote;
        } else {
            methodIntfType = MethodInterfaceType.Local;
        }

        // From signature, find out the method to invoke from the bean impl class.
        Method beanMethod = container.getBeanMethodWithSignature(signature);

        InvocationRequest request = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null, beanMethod, args);

        request.setCaller(this);
        request.setMethodInterfaceType(methodIntfType);
        request.setInvokedInterface(bizIntf.getInterfaze());

        // A call on an inactive handler is still forwarded after logging, with setDeactive marked
        // on the request, leaving container.invoke2 to decide the outcome.
        if (!active) {
            if (logger.isLoggable(JeusMessage_EJB7._4537_LEVEL)) {
                logger.log(JeusMessage_EJB7._4537_LEVEL, JeusMessage_EJB7._4537, container.getModuleId(),
                        container.getBeanName(), sessionID);
            }

            request.setDeactive();
        }

        return container.invoke2(request);
    }

    /**
     * Handles business method invocations coming from local / remote invoker
     */
    @Override
    public Object invoke(Object interfaceObj, Method method, Object[] args) throws Exception {
        // The assertion only runs with assertions enabled; without it a non-Class argument fails
        // with a ClassCastException on the cast.
        assert (interfaceObj instanceof Class);
        Class interfaze = (Class)interfaceObj;

        InterfaceInfo bizIntf = container.getInterfaceInfo(interfaze);
        if (bizIntf == null) // whoa! this should not happen, but ...
            throw new EJBException(interfaze.getName() + " is not a valid business interface.");

        MethodInterfaceType methodIntfType;
        if (bizIntf.remote) {
            methodIntfType = MethodInterfaceType.Remote;
        } else {
            methodIntfType = MethodInterfaceType.Local;
        }

        // From the interface method, find out the method to invoke from the bean impl class.
        Method beanMethod = container.getBeanMethodWithInterfaceMethod(method);
        InvocationRequest request = InvocationRequest.create(InvocationType.BUSINESS_METHOD, null, beanMethod, args);

        request.setCaller(this);
        request.setMethodInterfaceType(methodIntfType);
        request.setInvokedInterface(bizIntf.getInterfaze());

        // Same inactive handling as the remote path, with its own log message, before the request
        // goes to container.invoke2.
        if (!active) {
            if (logger.isLoggable(JeusMessage_EJB7._4538_LEVEL)) {
                logger.log(JeusMessage_EJB7._4538_LEVEL, JeusMessage_EJB7._4538, container.getModuleId(),
                        container.getBeanName(), sessionID);
            }

            request.setDeactive();
        }

        return container.invoke2(request);
    }

    public boolean isActive() {
        return active;
    }
}
