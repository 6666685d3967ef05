/*
 * Base class for EJB objects, holding the per-instance state a container tracks: lazily created
 * RMI and IIOP stubs, the last access time, a count of running invocations, the current
 * transaction and a commit flag. Stub creation runs under the sync lock with a second null test,
 * so concurrent callers export once. The stub's cluster type is chosen from the concrete subclass.
 * unexport tears down both stubs and clears each reference even when teardown fails, so a later
 * request exports again. A static per-thread stack records targets pushed by setInContainerMethod
 * and popped by clearInContainerMethod, and those two calls must be paired.
 */
package jeus.ejb.baseimpl;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Stack;

import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;
import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.IIOPObject;
import jeus.ejb.bean.rmi.EJBServerInterceptor;
import jeus.ejb.bean.rmi.JEUSRMIStub;
import jeus.ejb.bean.rmi.JeusRMIInterceptorProvider;
import jeus.ejb.bean.rmi.RMIInterceptorProvider;
import jeus.ejb.bean.rmi.RMIStub;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container.ActiveResourceManagable;
import jeus.ejb.container.ContainerException;
import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.ServerInterceptor;
import jeus.rmi.spec.server.RemoteObjectInvocationHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB1;

public abstract class AbstractEJBObject
        implements EJBObject, Serializable, ActiveResourceManagable, RMIInterceptorProvider {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.object");
    protected static final Object[] empty_objects = new Object[0];
    public static final int LocalOnly = 0;
    public static final int RemoteOnly = 1;
    public static final int Both = 2;
    public static final int ServiceEndpoint = 3;
    private transient AbstractContainer container;
    protected transient boolean useJeusRmi;
    protected transient long lastAccessTime;
    /**
     * Lock object for stub creation, IIOP teardown and lastAccessTime; it is public, so outside
     * code can lock on the same object.
     */
    public transient Object sync = new Object();


    /**
     * Starts true, and nothing in this class changes it.
     */
    protected transient boolean isRemoved = true;

    /**
     * A counter rather than a flag, so nested calls are tracked; it is changed without holding
     * sync.
     */
    protected transient int isInvoking;
    protected transient EJBObject rmiStub;
    public transient EJBObject iiopStub;
    protected transient IIOPObject iiopObj;
    protected transient EJBServerInterceptor rmiServerInterceptor;
    protected transient Transaction tx;
    protected transient boolean isCommitting;
    public transient EJBLocalObjectBase localObjectImpl;
    /**
     * For each thread, holds either a Stack of targets or null.
     */
    public static transient ThreadLocal isInContainerMethod = new ThreadLocal();

    protected AbstractEJBObject() {
    }


    public void _setContainer(AbstractContainer container) {
        this.container = container;
    }

    protected void checkState()
            throws NoSuchObjectException {
        if (this.container.isSuspended()) {
            throw new NoSuchObjectException("Suspended object");
        }
    }


    public EJBObject getRMIStub()
            throws ContainerException {
        try {
            if (this.rmiStub == null) {
                synchronized (this.sync) {
                    // The second null test under the lock makes a thread that waited return the
                    // stub the first thread built, instead of exporting twice.
                    if (this.rmiStub == null) {
                        // Unlike the home, the stub comes from the container's export of this
                        // object.
                        EJBObject rmiStub = (EJBObject) this.container.export(this);

                        // -1 remains only for a subclass that is none of the three handled types,
                        // which trips the assert when assertions are enabled.
                        int clusterType = -1;
                        if ((this instanceof EJBStatelessSessionObjectBase)) {
                            clusterType = StubClusterSupport.STATELESS_CLUSTER;
                        } else if ((this instanceof EJBStatefulSessionObjectBase)) {
                            clusterType = StubClusterSupport.STATEFUL_CLUSTER;
                        } else if ((this instanceof EJBEntityObjectImpl)) {
                            clusterType = StubClusterSupport.ENTITY_CLUSTER;
                        } else {
                            assert (false) : "should be never reached";
                        }

                        // The JEUS RMI path handles JEUSRMIStub and Proxy stubs as the home does;
                        // the other path casts straight to RMIStub, so a stub of another type
                        // throws ClassCastException, which the catch below wraps.
                        if (this.useJeusRmi) {
                            if ((rmiStub instanceof JEUSRMIStub)) {
                                ((JEUSRMIStub) rmiStub).setClientInterceptor(getClientInterceptor());
                                if (this.container.isClustered()) {
                                    StubClusterSupport support = StubClusterSupport.createStubClusterSupport(clusterType, rmiStub);
                                    ((JEUSRMIStub) rmiStub).__setClusterSupport(support);
                                }
                            } else if ((rmiStub instanceof Proxy)) {
                                ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(rmiStub)).
                                        setClientInterceptor(getClientInterceptor());
                            }
                        } else {
                            ((RMIStub) rmiStub).setClientInterceptor(getClientInterceptor());
                            if (this.container.isClustered()) {
                                StubClusterSupport support = StubClusterSupport.createStubClusterSupport(clusterType, rmiStub);
                                ((RMIStub) rmiStub).__setClusterSupport(support);
                            }
                        }

                        // setKey runs only in clustered mode, after the cluster support is
                        // attached, and any exception it throws is wrapped as a
                        // ContainerException.
                        if (this.container.isClustered()) {
                            setKey(rmiStub);
                            if (logger.isLoggable(JeusMessage_EJB1._1761_LEVEL)) {
                                logger.logp(JeusMessage_EJB1._1761_LEVEL, "EJBObjectImpl",
                                        "getRMIStub", JeusMessage_EJB1._1761);
                            }
                        }
                        // Assigned only after all setup succeeds; if any step throws, the field
                        // stays null and the next call exports again.
                        this.rmiStub = rmiStub;
                    }
                }
            }
            return this.rmiStub;
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB1._1763_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1763_LEVEL, "EJBObjectImpl",
                        "getRMIStub", JeusMessage_EJB1._1763, ex);
            }
            throw new ContainerException(JeusMessage_EJB1._1763, ex);
        }
    }


    /**
     * Subclasses give the clustered stub this object's key; it is called only from getRMIStub in
     * clustered mode.
     */
    protected abstract void setKey(EJBObject stub)
            throws Exception;


    public EJBObject getIIOPStub()
            throws ContainerException {
        // The loader swap covers the whole method, including the failure path, and is undone in
        // finally.
        Thread t = Thread.currentThread();
        ClassLoader prevLoader = t.getContextClassLoader();
        t.setContextClassLoader(this.container.getClassLoader());
        try {
            if (this.iiopStub == null) {
                synchronized (this.sync) {
                    if (this.iiopStub == null) {
                        // The IIOP object is exported before its stub is requested.
                        this.iiopObj.export();
                        this.iiopStub = this.iiopObj.getIIOPStub();

                        if (logger.isLoggable(JeusMessage_EJB1._1767_LEVEL)) {
                            logger.logp(JeusMessage_EJB1._1767_LEVEL, "EJBObjectImpl",
                                    "getIIOPStub", JeusMessage_EJB1._1767);
                        }
                    }
                }
            }
            return this.iiopStub;
        } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB1._1769_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1769_LEVEL, "EJBObjectImpl",
                        "getIIOPStub", JeusMessage_EJB1._1769, ex);
            }
            throw new ContainerException(JeusMessage_EJB1._1769, ex);
        } finally {
            t.setContextClassLoader(prevLoader);
        }
    }


    public void unexport() {
        // This null test runs outside the lock, unlike the IIOP teardown below.
        if (this.rmiStub != null) {
            try {
                this.container.unexport(this, true);
                if (logger.isLoggable(JeusMessage_EJB1._1772_LEVEL)) {
                    logger.logp(JeusMessage_EJB1._1772_LEVEL, "EJBObjectImpl",
                            "unexport", JeusMessage_EJB1._1772);
                }
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_EJB1._1773_LEVEL)) {
                    logger.logp(JeusMessage_EJB1._1773_LEVEL, "EJBObjectImpl",
                            "unexport", JeusMessage_EJB1._1773, t);
                }
            } finally {
                // Cleared in finally, so a failed container unexport still leaves no cached stub
                // and getRMIStub will export afresh.
                this.rmiStub = null;
            }
        }
        // Taken under sync so teardown cannot interleave with getIIOPStub's creation block.
        synchronized (this.sync) {
            if (this.iiopStub != null) {
                try {
                    this.iiopObj.unexport();
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_EJB1._1775_LEVEL)) {
                        logger.logp(JeusMessage_EJB1._1775_LEVEL, "EJBObjectImpl",
                                "unexport", JeusMessage_EJB1._1775, t);
                    }
                } finally {
                    this.iiopStub = null;
                }
            }
        }

        // The local object reference is dropped on every call, whether or not any stub existed.
        this.localObjectImpl = null;

        if (logger.isLoggable(JeusMessage_EJB1._1776_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1776_LEVEL, "EJBObjectImpl",
                    "unexport", JeusMessage_EJB1._1776);
        }
    }


    /**
     * Does nothing here.
     */
    public void remove()
            throws RemoveException, RemoteException {
    }


    public final boolean isRemoved() {
        return this.isRemoved;
    }


    public long getLastAccessTime() {
        // A non-volatile long read or write is not guaranteed to be atomic, so both getter and
        // setter hold sync.
        synchronized (this.sync) {
            if (logger.isLoggable(JeusMessage_EJB1._1834_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1834_LEVEL, "EJBObjectImpl",
                        "getLastAccessTime", JeusMessage_EJB1._1834, new Long(this.lastAccessTime));
            }
            return this.lastAccessTime;
        }
    }


    public void setLastAccessTime(long time) {
        synchronized (this.sync) {
            this.lastAccessTime = time;
            if (logger.isLoggable(JeusMessage_EJB1._1835_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1835_LEVEL, "EJBObjectImpl",
                        "setLastAccessTime", JeusMessage_EJB1._1835, new Long(this.lastAccessTime));
            }
        }
    }


    public boolean isInvoking() {
        if (logger.isLoggable(JeusMessage_EJB1._1837_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1837_LEVEL, "EJBObjectImpl",
                    "isInvoking", JeusMessage_EJB1._1837, new Integer(this.isInvoking));
        }
        // For example, two setIsInvoking(true) calls and one setIsInvoking(false) leave 1, so the
        // object still reads as invoking.
        return this.isInvoking > 0;
    }


    public void setIsInvoking(boolean invoking) {
        if (invoking) {
            if (logger.isLoggable(JeusMessage_EJB1._1838_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1838_LEVEL, "EJBObjectImpl",
                        "setIsInvoking", JeusMessage_EJB1._1838);
            }
            this.isInvoking += 1;
        } else {
            if (logger.isLoggable(JeusMessage_EJB1._1839_LEVEL)) {
                logger.logp(JeusMessage_EJB1._1839_LEVEL, "EJBObjectImpl",
                        "setIsInvoking", JeusMessage_EJB1._1839);
            }
            // No lower bound is applied; resetIsInvoking puts the count back to 0.
            this.isInvoking -= 1;
        }
    }


    public void resetIsInvoking() {
        if (logger.isLoggable(JeusMessage_EJB1._1840_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1840_LEVEL, "EJBObjectImpl",
                    "resetIsInvoking", JeusMessage_EJB1._1840);
        }
        this.isInvoking = 0;
    }


    public Transaction getTransaction() {
        return this.tx;
    }


    public void setTransaction(Transaction tx) {
        this.tx = tx;
    }


    public boolean inTx() {
        // In a transaction exactly when setTransaction has stored a non-null one.
        boolean result = this.tx != null;
        if (logger.isLoggable(JeusMessage_EJB1._1844_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1844_LEVEL, "EJBObjectImpl", "inTx",
                    JeusMessage_EJB1._1844, new Object[]{result ? "" : "not ",
                            Thread.currentThread(), this});
        }
        return result;
    }


    public void setCommitting(boolean committing) {
        if (logger.isLoggable(JeusMessage_EJB1._1845_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1845_LEVEL, "EJBObjectImpl",
                    "setCommitting", JeusMessage_EJB1._1845, committing ? "about to commit" : "completed to commit");
        }
        this.isCommitting = committing;
    }


    public boolean isCommitting() {
        if (logger.isLoggable(JeusMessage_EJB1._1846_LEVEL)) {
            logger.logp(JeusMessage_EJB1._1846_LEVEL, "EJBObjectImpl",
                    "isCommitting", JeusMessage_EJB1._1846, this.isCommitting ? "" : "not ");
        }
        return this.isCommitting;
    }


    /**
     * This class returns fixed values for identity: null here, false from isSame and 0 from
     * getHashCode.
     */
    public Object getIdentity() {
        return null;
    }


    public boolean isSame(Object identity) {
        return false;
    }


    public int getHashCode() {
        return 0;
    }


    public static void setInContainerMethod(Object target) {
        // The stack is created on the first push on a thread and reused by nested pushes.
        Object obj = isInContainerMethod.get();
        Stack stack;
        if (obj == null) {
            stack = new Stack();
            isInContainerMethod.set(stack);
        } else {
            stack = (Stack) obj;
        }
        stack.push(target);
    }


    /**
     * Pops the latest target and removes the thread's value once the stack is empty, so an idle
     * thread keeps no stack; with nothing pushed it does nothing.
     */
    public static void clearInContainerMethod() {
        Object obj = isInContainerMethod.get();
        if (obj != null) {
            Stack stack = (Stack) obj;
            stack.pop();
            if (stack.size() == 0) {
                isInContainerMethod.set(null);
            }
        }
    }


    public Stub getStubForNonInterop()
            throws NoSuchObjectException {
        // Builds the stub through PortableRemoteObject and casts it to a CORBA Stub.
        return (Stub) PortableRemoteObject.toStub(this);
    }


    public void setIIOPObjectImpl(IIOPObject iiop) {
        this.iiopObj = iiop;
    }


    public ServerInterceptor getServerInterceptor() {
        return this.container.getEjbServerInterceptor();
    }

    public ClientInterceptor getClientInterceptor() {
        // Every EJB object hands out the same shared client interceptor as the home.
        return JeusRMIInterceptorProvider.EJB_CLIENT_INTERCEPTOR;
    }
}
