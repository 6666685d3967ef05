/*
 * Base class for remote EJB homes that a container exports and hands out as RMI or IIOP stubs.
 * _setContainer must run first, because export, _unexport, checkState, getServerInterceptor and
 * getRMIStub all use the container, and getIIOPStub uses it when no stub is cached yet. export
 * marks the home exported once the container has exported it. _unexport clears that mark, then
 * unexports the RMI side and, when the container exports IIOP, the IIOP home given through
 * setIIOPHomeImpl. Stubs are built on first request and cached in transient fields, so they are
 * never serialized with the home.
 */
package jeus.ejb.baseimpl;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.rmi.CORBA.Stub;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.bean.objectbase.IIOPHome;
import jeus.ejb.bean.rmi.JEUSRMIStub;
import jeus.ejb.bean.rmi.JeusRMIInterceptorProvider;
import jeus.ejb.bean.rmi.RMIInterceptorProvider;
import jeus.ejb.bean.rmi.RMIStub;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container.ContainerException;
import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.ServerInterceptor;
import jeus.rmi.spec.server.RemoteObjectInvocationHandler;
import jeus.rmi.spec.server.UnicastRemoteObject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB1;
import jeus.util.properties.JeusServerProperties;

public abstract class AbstractEJBHome
        implements EJBHome, Serializable, RMIInterceptorProvider {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.home");
    protected static final Object[] null_objects = new Object[0];
    /**
     * Guards _unexport, so a second call, or a call before export, does nothing.
     */
    protected volatile boolean exported;
    private transient AbstractContainer container;
    protected transient boolean useJeusRmi;
    protected transient EJBHome rmiStub;
    protected transient EJBHome iiopStub;
    protected transient IIOPHome iiopHome;

    protected AbstractEJBHome() {
    }

    public void _setContainer(AbstractContainer container) {
        this.container = container;
    }

    public void export()
            throws RemoteException {
        // The flag is set only after the container export returns; if that throws, the home stays
        // unexported and _unexport will skip it.
        this.container.export(this);
        this.exported = true;

        if (logger.isLoggable(JeusMessage_EJB1._1569_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1569_LEVEL, "EJBHomeImpl", "export", JeusMessage_EJB1._1569);
        }
    }


    public void _unexport()
            throws NoSuchObjectException {
        if (this.exported) {
            // The flag is cleared before the container call, so if unexport throws
            // NoSuchObjectException the home still counts as unexported and the IIOP step is
            // skipped.
            this.exported = false;
            this.container.unexport(this, true);

            if (logger.isLoggable(JeusMessage_EJB1._1577_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1577_LEVEL, "EJBHomeImpl",
                        "unexport", JeusMessage_EJB1._1577);
            }
            if (this.container.exportIIOP) {
                this.iiopHome.unexport();

                if (logger.isLoggable(JeusMessage_EJB1._1579_LEVEL)) {
                    logger.logp(JeusMessage_EJB1._1579_LEVEL, "EJBHomeImpl",
                            "unexport", JeusMessage_EJB1._1579);
                }
            }
        }
    }


    protected void checkState()
            throws NoSuchObjectException {
        // Thread.interrupted() clears the interrupt status as it tests it, so this check consumes
        // the interrupt; it runs only when the server property enables it.
        if ((JeusServerProperties.CHECK_INTERRUPTED_STATUS) &&
                (Thread.interrupted())) {
            throw new EJBException("The current thread has been interrupted.");
        }
        if (this.container.isSuspended()) {
            throw new NoSuchObjectException("Suspended object");
        }
    }


    public EJBHome getRMIStub()
            throws ContainerException {
        try {
            // There is no lock here; two threads may both build a stub, and the later assignment
            // wins.
            if (this.rmiStub == null) {
                EJBHome stub = null;
                if (this.useJeusRmi) {
                    // On the JEUS RMI path the stub is either a JEUSRMIStub, which also gets
                    // cluster support when clustered, or a dynamic Proxy, whose
                    // RemoteObjectInvocationHandler only gets the client interceptor.
                    stub = (EJBHome) UnicastRemoteObject.toStub(this);
                    if ((stub instanceof JEUSRMIStub)) {
                        ((JEUSRMIStub) stub).setClientInterceptor(getClientInterceptor());
                        if (this.container.isClustered()) {
                            StubClusterSupport support = StubClusterSupport.createStubClusterSupport(StubClusterSupport.HOME_CLUSTER, stub);
                            ((JEUSRMIStub) stub).__setClusterSupport(support);
                        }
                    } else if ((stub instanceof Proxy)) {
                        ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(stub)).
                                setClientInterceptor(getClientInterceptor());
                    }
                } else {
                    // On the standard RMI path only an RMIStub is configured; any other stub type
                    // is cached as returned.
                    stub = (EJBHome) java.rmi.server.UnicastRemoteObject.toStub(this);
                    if ((stub instanceof RMIStub)) {
                        ((RMIStub) stub).setClientInterceptor(getClientInterceptor());
                        if (this.container.isClustered()) {
                            StubClusterSupport support = StubClusterSupport.createStubClusterSupport(StubClusterSupport.HOME_CLUSTER, stub);
                            ((RMIStub) stub).__setClusterSupport(support);
                        }
                    }
                }
                this.rmiStub = stub;
            }
            // Once cached, later calls return the same stub without touching the container.
            return this.rmiStub;
        } catch (Throwable ex) {
            // Any Throwable, including runtime errors, is logged and wrapped; rmiStub stays null,
            // so the next call tries again.
            if (logger.isLoggable(JeusMessage_EJB1._1557_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1557_LEVEL, "EJBHomeImpl",
                        "getRMIStub", JeusMessage_EJB1._1557, ex);
            }
            throw new ContainerException(JeusMessage_EJB1._1557, ex);
        }
    }


    public void setIIOPHomeImpl(IIOPHome iiopHome) {
        this.iiopHome = iiopHome;
    }


    public EJBHome getIIOPStub()
            throws ContainerException {
        if (this.iiopStub == null) {
            // The context class loader is switched to the container's while the IIOP home builds
            // its stub, and the finally block restores it even if that call throws.
            Thread t = Thread.currentThread();
            ClassLoader prevLoader = t.getContextClassLoader();
            t.setContextClassLoader(this.container.getClassLoader());
            try {
                this.iiopStub = this.iiopHome.getIIOPStub();
            } finally {
                t.setContextClassLoader(prevLoader);
            }
        }
        return this.iiopStub;
    }

    protected Stub getIIOPStubInternal()
            throws ContainerException {
        // Returns null here.
        return null;
    }

    public abstract EJBMethodPermission getGetEJBMetaDataRsc();

    public abstract EJBMethodPermission getGetHomeHandleRsc();

    public ServerInterceptor getServerInterceptor() {
        return this.container.getEjbServerInterceptor();
    }

    public ClientInterceptor getClientInterceptor() {
        // Every home hands out the same shared client interceptor.
        return JeusRMIInterceptorProvider.EJB_CLIENT_INTERCEPTOR;
    }
}
