/*
 * Server-side base for a bean's remote object. It is bound to an InterfaceContainer through
 * setContainer, attaches an EJBContextImpl from that container on demand, and creates a paired
 * local object that delegates back to it. getEJBHome, getHandle and __getEJBLocalHome each check a
 * method permission supplied by a subclass, and innerRemove runs a remove between the container's
 * preInvoke and postInvoke calls. The two remote getters set a security context first and, once it
 * is set, clear it in a finally block; they return IIOP forms only when the container exports IIOP
 * and the current call is IIOP. On serialization the object is replaced by its RMI stub.
 */
package jeus.ejb.bean.objectbase;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.baseimpl.AbstractEJBObject;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.container.Container;
import jeus.ejb.container.InterfaceContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB1;
import jeus.util.message.JeusMessage_EJB13;

public abstract class EJBObjectImpl extends AbstractEJBObject {

	protected final static transient Object[] nullObjectArray = new Object[0];

	/**
	 * Set by setContainer; nearly every method dereferences it, so it must be set before use. It
	 * is transient because writeReplace sends a stub rather than this object.
	 */
	transient public InterfaceContainer container;

	/**
	 * Null while no context is attached; isPassivated reports exactly that state, and getContext
	 * fills it on demand.
	 */
	transient EJBContextImpl context;

	/**
	 * Volatile so that the double-checked creation in getEJBLocalObjectImpl publishes a fully
	 * set-up stub to other threads.
	 */
	public transient volatile EJBLocalObjectImpl localObjectImpl;

    /**
     * Creates the local stub at most once per object. The null check is repeated under the sync
     * lock so two racing threads get the same stub, and setDelegate runs before the field is
     * assigned so no thread sees a stub without its delegate.
     */
    public EJBLocalObjectImpl getEJBLocalObjectImpl(){
        if(localObjectImpl == null) {
            synchronized(sync){
                if(localObjectImpl != null)
                    return localObjectImpl;
                EJBLocalObjectImpl stub = container.getEJBLocalObjectStub();
                stub.setDelegate(this);
                localObjectImpl = stub;
            }
        }
        return localObjectImpl;
    }

	protected EJBObjectImpl() {
	}

	abstract public int __jeus_getType();

	/**
	 * Subclasses supply the handle for each protocol; getHandle picks between them.
	 */
	abstract Handle getRMIHandle() throws RemoteException;

	abstract Handle getIIOPHandle() throws RemoteException;

	/**
	 * Replaces this EJBObjectImpl with the remote interface stub on
	 * serialization.
	 *
	 * @return remote interface stub.
	 */
	public Object writeReplace() throws ObjectStreamException {
		try {
			// Serialization never writes this object itself. Any failure getting the stub is
			// logged and surfaced as WriteAbortedException with the cause attached.
			return getRMIStub();
		} catch (Exception e) {
			if(logger.isLoggable((JeusMessage_EJB1._1779_LEVEL)))
                logger.logp(JeusMessage_EJB1._1779_LEVEL, "EJBObjectImpl", "writeReplace", JeusMessage_EJB1._1779, e);
			throw new WriteAbortedException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1779), e);
		}
	}

	/**
	 * Do not override, see also AbstractEJBObject.setContainer
	 */
	public void setContainer(InterfaceContainer con) {
		// The superclass is given the container first, then the field here is cached and the RMI
		// flag is read from the container's bean pair; that last line needs container already
		// assigned.
		super._setContainer(con); //For inheritance
		this.container = con;
		useJeusRmi = container.getBeanPair().useJeusRmi();
	}

	public Container getContainer() {
		return container;
	}

	public void setContext(EJBContextImpl ctx) {
		this.context = ctx;
	}

	/**
	 * Returns the attached context, or asks the container to connect one for this object and the
	 * current tx and keeps it. A failure from connectContext propagates and leaves context null.
	 */
	public EJBContextImpl getContext() throws Throwable {
		if (context == null) {
			context = container.connectContext(this, tx);
			if(logger.isLoggable((JeusMessage_EJB1._1784_LEVEL)))
                logger.logp(JeusMessage_EJB1._1784_LEVEL, "EJBObjectImpl", "getContext", JeusMessage_EJB1._1784, context);
			return context;
		} else
			return context;

	}

	/**
	 * Detaches and returns the current context, which may be null. Afterwards isPassivated is true
	 * and the next getContext connects a fresh one.
	 */
	public EJBContextImpl disconnectContext() {
		final EJBContextImpl ctx = context;
		context = null;
		if(logger.isLoggable(JeusMessage_EJB1._1786_LEVEL))
            logger.logp(JeusMessage_EJB1._1786_LEVEL, "EJBObjectImpl", "disconnectContext", JeusMessage_EJB1._1786, ctx);
		return ctx;
	}

	public EJBContextImpl checkContext() {
		return context;
	}

	public abstract EJBMethodPermission getGetEJBHomeRsc();

	public EJBHome getEJBHome() throws RemoteException {
		checkState();

		try {
			// The security context is set with no bean and empty arguments. If that fails, the
			// method ends here, before the try whose finally would clear it.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
		} catch (Throwable t) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), t);
		}

		try {
			// A SecurityException from this check becomes a RemoteException without the cause; a
			// ServiceException becomes a JeusRuntimeException.
			final EJBMethodPermission rsc = getGetEJBHomeRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			EJBHomeImpl home = container.getEJBHome();
			try {
				// The plain home object is returned unless the container exports IIOP and the
				// current call is itself IIOP; only then is an IIOP stub produced.
				if (!container.exportIIOP)
					return home;
				// handle IIOP issue
				if (!InterfaceContainer.isIIOP())
					return home;
				// according to the specification, if the remote implementation
				// exists on the same JVM, the returned reference is the same to
				// the remote one
				if (container.isLocalInvocationOptimized())
					home = home.getRemoteEJBHome();

				// A RuntimeException while getting the stub is wrapped in RemoteException with the
				// cause kept.
				return home.getIIOPStub();
			} catch (RuntimeException e) {
				if(logger.isLoggable((JeusMessage_EJB1._1792_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1792_LEVEL, "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1792, e);
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1792), e);
			}
		} catch (jeus.security.base.SecurityException e) {
			if(logger.isLoggable((JeusMessage_EJB1._1793_LEVEL)))
                logger.logp(JeusMessage_EJB1._1793_LEVEL, "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1793);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1793));
		} catch (ServiceException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
		} finally {
			// Reached on every path after the context was set, including the early returns above.
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	/**
	 * Security failures are thrown at once: EJBException for local callers and RemoteException for
	 * remote ones, still passing through the finally block. Any other failure is parked in
	 * req.exception and rethrown only after postInvoke, so the container finishes its
	 * post-processing first.
	 */
	public void innerRemove(RemoteRequest req, Object[] args, EJBMethodPermission perm, boolean isLocal) throws RemoteException, RemoveException {
		Throwable exception;

		// preInvoke receives only req, so the target object is placed on it first.
		req.ejbObject = this;

		boolean isSetEJBSecurityContext = false;

		try {
			container.preInvoke(req);

			EJBContextImpl ctx = req.ejbContext;
			// The bean comes from the context that preInvoke left on req; with no context the bean
			// argument is null.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), (ctx == null) ? null : ctx.ejbBean, args, null);
			// Tracks whether the context was set, so the finally block clears only a context this
			// call installed. A preInvoke failure leaves it false.
			isSetEJBSecurityContext = true;
			EJBSecurity.checkEJBMethodPermission(perm);

			container.removeEJBBean(req);
		} catch (jeus.security.base.SecurityException se) {
			if (isLocal) {
				if(logger.isLoggable((JeusMessage_EJB1._1801_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1801_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1801);
				throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1801) + " remove");
			} else {
				if(logger.isLoggable((JeusMessage_EJB1._1802_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1802_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1802);
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1802) + " remove");
			}
		} catch (Throwable t) {
			if(logger.isLoggable((JeusMessage_EJB1._1803_LEVEL)))
                logger.logp(JeusMessage_EJB1._1803_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1803, t);
			// Swallowed here and rethrown after postInvoke below.
			req.exception = t;
		} finally {
			if (isSetEJBSecurityContext)
				EJBSecurity.clearEJBSecurityContext();
			container.postInvoke(req);
		}

		// Read after postInvoke, so it reflects whatever req.exception holds then.
		// RemoteException, RemoveException and RuntimeException are rethrown unchanged; any other
		// Throwable, such as a checked exception or an Error, is wrapped in RemoteException.
		exception = req.exception;
		if (exception != null) {
			if(logger.isLoggable((JeusMessage_EJB1._1807_LEVEL)))
                logger.logp(JeusMessage_EJB1._1807_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1807);

			if (exception instanceof RemoteException) {
				if(logger.isLoggable((JeusMessage_EJB1._1808_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1808_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1808, exception.getMessage());
				throw (RemoteException) exception;
			} else if (exception instanceof RemoveException) {
				if(logger.isLoggable((JeusMessage_EJB1._1809_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1809_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1809, exception.getMessage());
				throw (RemoveException) exception;
			} else if (exception instanceof RuntimeException) {
				if(logger.isLoggable((JeusMessage_EJB1._1810_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1810_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1810, exception.getMessage());
				throw (RuntimeException) exception;
			} else {
				if(logger.isLoggable((JeusMessage_EJB1._1811_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1811_LEVEL, "EJBObjectImpl", "innerRemove", JeusMessage_EJB1._1811, exception.getMessage());
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1811, exception), exception);
			}
		}
	}

	public abstract EJBMethodPermission getGetHandleRsc();


  /**
   * Uses the same security steps as getEJBHome. The handle is the IIOP one only when the container
   * exports IIOP and the current call is IIOP, otherwise the RMI one. A RemoteException from
   * either is rethrown with its text appended to the localized message.
   */
  final public Handle getHandle() throws RemoteException {
		checkState();

		try {
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
		} catch (Throwable t) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), t);
		}

		try {
			final EJBMethodPermission rsc = getGetHandleRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			try {
				if (container.exportIIOP && InterfaceContainer.isIIOP())
					return getIIOPHandle(); // handle IIOP issue
				else
					return getRMIHandle(); // handle RMI issue
			} catch (RemoteException e) {
				if(logger.isLoggable((JeusMessage_EJB1._1820_LEVEL)))
                    logger.logp(JeusMessage_EJB1._1820_LEVEL, "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1820, e);
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1820) + e, e);
			}
		} catch (jeus.security.base.SecurityException e) {
			if(logger.isLoggable((JeusMessage_EJB1._1821_LEVEL)))
                logger.logp(JeusMessage_EJB1._1821_LEVEL, "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1821);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1821));
		} catch (ServiceException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}


	public abstract EJBMethodPermission getIsIdenticalRRsc();

	public abstract EJBMethodPermission getGetPrimaryKeyRRsc();


	public abstract EJBMethodPermission getGetEJBLocalHomeRsc();

	/**
	 * Checks the permission against whatever security context is already in place; this method
	 * sets and clears none itself. A denied check becomes EJBException, not RemoteException.
	 */
	public EJBLocalHome __getEJBLocalHome() {
		EJBMethodPermission rsc = getGetEJBLocalHomeRsc();
		try {
			EJBSecurity.checkEJBMethodPermission(rsc);
		} catch (ServiceException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
		} catch (jeus.security.base.SecurityException e) {
			if(logger.isLoggable((JeusMessage_EJB1._1824_LEVEL)))
                logger.logp(JeusMessage_EJB1._1824_LEVEL, "EJBObjectImpl", "__getEJBLocalHome", JeusMessage_EJB1._1824);
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1824));
		}

		return container.getEJBLocalHome();
	}

	public abstract EJBMethodPermission getIsIdenticalLRsc();

	public abstract boolean __isIdentical(EJBLocalObject ejbObj);

	public abstract EJBMethodPermission getGetPrimaryKeyLRsc();

	public abstract Object __getPrimaryKey();

	public void __remove() throws RemoveException, RemoteException {
	}

	public EnterpriseBean getBean() {
		// Requires an attached context; when isPassivated is true the field is null and this
		// dereference throws.
		return context.ejbBean;
	}

	/**
	 * @return true if no context is attached to this object
	 */
	public boolean isPassivated() {
		return (context == null);
	}

	/*
	 * Unexports or reexports only the local object; the remote object is
	 * left as it is.
	 */
	public final void setIsRemoved(boolean b) {
		// Acts on the local object only if getEJBLocalObjectImpl has already created it; otherwise
		// only the flag changes.
		isRemoved = b;
		if(localObjectImpl != null) {
			if(b)
				localObjectImpl.unexport();
			else
				localObjectImpl.reexport();
		}
	}
}
