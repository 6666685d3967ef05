/*
 * Serves as the home for a session bean's business interfaces. It creates new business objects, or
 * finds stateful ones by session key, through the SessionContainer and returns a client proxy for
 * a named interface. Remote calls arrive through invoke, which dispatches on the method signature
 * to create, findByInstanceKey or ping. export builds and exports a RemoteInvokerServer on demand
 * and wraps its stub in a RemoteBusinessHomeClientHandler set up for same-JVM calls, clustering
 * and graceful redeployment. unexport reverses that, and the two Reference builders describe this
 * home or a business object to JNDI through client-side object factories.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.ejb.EJBLoggers;
import jeus.ejb.bean.rmi.HomeStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.BusinessObjectFactory;
import jeus.ejb.client.EJB3ObjectFactory;
import jeus.ejb.client.RemoteBusinessHomeClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.util.IsolatedStubWrapper;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.server.JeusEnvironment;

/**
 * Implements both the client-facing BusinessHome contract and RemoteInvokerHandler, so the
 * RemoteInvokerServer built in export can route incoming remote calls back to this same instance.
 */
public class BusinessHomeImpl implements BusinessHome, RemoteInvokerHandler {
    protected static JeusLogger logger = EJBLoggers.logger;

    /**
     * Stored parameters
     */
    protected boolean remote;

    /**
     * Every operation delegates to this container; create and findByInstanceKey bracket their work
     * with its request counter.
     */
    protected SessionContainer container;

    /**
     * Only read by getReference, which stores it under the "home.jndiname" address.
     */
    protected String jndiName;

    /**
     * For Remote Business Home Object
     */
    protected RemoteInvokerServer remoteInvoker;

    /**
     * Built only when export actually exports the invoker; later export calls return this same
     * handler while the invoker stays exported.
     */
    protected RemoteBusinessHomeClientHandler handler;

    protected boolean isExported;

    /**
     * Fixed at construction and used as the key for the same-JVM registrations made in export and
     * removed in unexport.
     */
    private String ejbId;

    public BusinessHomeImpl(SessionContainer container, boolean remote, String jndiName) {
        this.container = container;
        this.remote = remote;
        this.jndiName = jndiName;

        // Example: when useDlr() is false the home id is used, so the entry registered by export
        // and the one removed by unexport are both keyed by the home id rather than the EJB id.
        this.ejbId = container.useDlr() ? container.getEJBId() : container.getHomeId();
    }

    public String getJndiName() {
        return jndiName;
    }

    /**
     * Signatures are matched against the constants in RemoteBusinessHomeClientHandler, so both
     * sides must agree on them. Arguments are cast by position: create expects args[0] as the
     * interface name, and findByInstanceKey expects args[0] as the interface and args[1] as the
     * session id. Any other signature ends in a RuntimeException that carries it.
     */
    @Override
    public Object invoke(String interfaze, String signature, Object[] args) throws Exception {
        if (signature.equals(RemoteBusinessHomeClientHandler.createMethodSig)) {
            return create((String)args[0]);
        } else if (signature.equals(RemoteBusinessHomeClientHandler.findByInstanceKeyMethodSig)) {
            return findByInstanceKey((String)args[0], (String)args[1]);
        } else if (signature.equals(RemoteBusinessHomeClientHandler.pingMethodSig)) {
            ping();
            return null;
        } else {
            throw new RuntimeException("Invalid call: there is no such method." + signature);
        }
    }

    @Override
    public Object create(String interfaceName) {
        try {
            // The counter is raised before any work and lowered in the finally block, so it stays
            // balanced even when creation throws.
            container.increaseRequestCount();

            // create a new business object and client proxy
            BusinessObjectHandler handler;
            try {
                // With the BUSINESSOBJECT type the container returns a fresh
                // BusinessObjectHandler, and getClientProxy loads the interface through the
                // container class loader before returning a cached or new proxy.
                handler = (BusinessObjectHandler)container.createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
                return handler.getClientProxy(interfaceName);
            } catch (Exception ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5210_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5210_LEVEL, JeusMessage_EJB8._5210, ex);
                }

                // EJBExceptions pass through unchanged and anything else is wrapped, so a creation
                // failure reaches the caller only as an EJBException.
                if (ex instanceof EJBException) {
                    throw (EJBException)ex;
                } else {
                    throw new EJBException("Creating a new business object failed.", ex);
                }
            }
        } finally {
            container.decreaseRequestCount();
        }
    }

    @Override
    public Object findByInstanceKey(String interfaze, String sessionID) throws NoSuchObjectException {
        // This first check sits outside the try, so its NoSuchObjectException reaches the caller
        // directly and the counter is never touched; the second check runs after the request is
        // counted and, being inside the inner try, is wrapped into an EJBException.
        container.checkContainerStatus();
        try {
            container.increaseRequestCount();

            container.checkContainerStatus();
            // The container is cast to StatefulSessionContainer; on any other container the
            // ClassCastException is caught below and rethrown as an EJBException.
            try {
                // get the handler
                BusinessObjectHandler handler =
                        (BusinessObjectHandler)((StatefulSessionContainer)container).findByInstanceKey(
                                EJBIfObjectType.BUSINESSOBJECT, sessionID);
                return handler.getClientProxy(interfaze);
            } catch (Exception ex) {
                if (logger.isLoggable(JeusMessage_EJB8._5211_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5211_LEVEL, JeusMessage_EJB8._5211, ex);
                }

                if (ex instanceof EJBException) {
                    throw (EJBException)ex;
                } else {
                    throw new EJBException("Finding the business object failed.", ex);
                }
            }
        } finally {
            container.decreaseRequestCount();
        }
    }

    /**
     * Only verifies container status, letting its NoSuchObjectException reach the remote caller.
     */
    @Override
    public void ping() throws NoSuchObjectException {
        container.checkContainerStatus();
    }

    private String getEJBIDForClientHandler() {
        return ejbId;
    }

    /**
     * Synchronized, so concurrent calls share one invoker and one handler. When the invoker
     * already reports itself exported, the existing handler is returned untouched; otherwise the
     * invoker is exported again and a new handler replaces the old one.
     */
    public synchronized Object export() throws RemoteException {
        if (remoteInvoker == null) {
            remoteInvoker = new RemoteInvokerServer(this, container);
        }

        if (!remoteInvoker.isExported()) {
            remoteInvoker.export();
            if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL))
                logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());

            // create client handler
            handler = new RemoteBusinessHomeClientHandler(remoteInvoker.getStub());

            // Tags the handler with the callee id and registers this home with the container class
            // loader under ejbId; unexport removes the entry under the same key.
            if (container.isLocalInvocationOptimized()) {
                handler.setCalleeEJBId(getEJBIDForClientHandler());

                RemoteBusinessHomeClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), this,
                        container.getClassLoader());
            }

            // Home-level cluster support uses the HOME_CLUSTER type and the bean's home idempotent
            // methods.
            if (container.isClustered()) {
                handler.setStubClusterSupport(
                        StubClusterSupport.createStubClusterSupport(StubClusterSupport.HOME_CLUSTER, handler),
                        container.getBeanInfo().getHomeIdempotentMethods());
            }

            if (container.getBeanInfo()
                         .getModuleInfo()
                         .getEjbModuleDeployer()
                         .getGracefulRedeploymentInformation()
                         .isGracefulRedeploymentSupported()) {
                // The export name falls back to the remote home JNDI name when the container has
                // none; the application index serves both as the redeployment index and as the
                // handler version.
                String exportName = container.getExportName();
                if (exportName == null) {
                    exportName = container.getRemoteHomeJndiName();
                }
                handler.setStubRedeploymentSupport(
                        new HomeStubRedeploymentSupport(
                                handler,
                                exportName,
                                JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
                                container.getModuleDeployer().getApplicationIndex()));
                handler.setVersion(container.getModuleDeployer().getApplicationIndex());
            }
        }

        return handler;
    }

    /**
     * The same-JVM entries are removed even when nothing was exported; the EJBClientProxyHandler
     * entry is keyed by ejbId with an empty second key.
     */
    public synchronized void unexport() {
        if (remoteInvoker != null) {
            remoteInvoker.unexport(true);
            if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL))
                logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
        }

        RemoteBusinessHomeClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler());
        EJBClientProxyHandler.removeEJBInfoInSameJVM(ejbId, "");
    }

    /**
     * Produces a Reference of class BusinessHome with BusinessObjectFactory and no factory
     * location, carrying two string addresses: the home JNDI name under "home.jndiname" and the
     * requested interface under "interface".
     */
    public Reference getReference(String interfaceName) throws NamingException, ClassNotFoundException {
        String className = BusinessHome.class.getName();
        String factory = BusinessObjectFactory.class.getName();
        String factoryLocation = null;
        Reference ref = new Reference(className, factory, factoryLocation);

        // Store home jndi name.
        ref.add(new StringRefAddr("home.jndiname", jndiName));

        ref.add(new StringRefAddr("interface", interfaceName));
        return ref;
    }

    /**
     * Unlike getReference, this names BusinessObject with EJB3ObjectFactory and stores the given
     * object itself, wrapped in IsolatedStubWrapper, as a serializable address under
     * "biz.obj.byte.arr".
     */
    public Reference getReferenceForNewClustering(Object businessObj) throws Exception {
        String className = BusinessObject.class.getName();
        String factory = EJB3ObjectFactory.class.getName();
        String factoryLocation = null;
        Reference ref = new Reference(className, factory, factoryLocation);

        ref.add(new SerializableRefAddr("biz.obj.byte.arr", new IsolatedStubWrapper(businessObj)));

        return ref;
    }

}
