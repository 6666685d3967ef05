/*
 * Remote-view base for session and entity bean objects: it holds the owning container, replaces
 * itself with its RMI stub when serialized, and answers getEJBHome and getHandle. Both of those
 * run the same sequence: checkState, install a security context for the container's policy, check
 * a subclass-supplied EJBMethodPermission, choose the IIOP or RMI form, then clear the context in
 * a finally block. _setContainer has to run before those methods, because they dereference
 * container.
 */
package jeus.ejb.baseimpl;

import java.io.ObjectStreamException;
import java.io.WriteAbortedException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB1;

/**
 * Base implementation of the EJBObject interface.
 */
abstract public class EJBObjectBase extends AbstractEJBObject implements EJBIfObject {
	public final static String classname = EJBObjectBase.class.getName();

	// SessionContainer / EntityContainer of this EJBObject
	public transient SessionEntityContainer container;

	// EJB Context
	transient EJBContextImpl context;

	protected EJBObjectBase() {
	}

	public transient EJBLocalObjectBase localObjectImpl;

	public EJBLocalObjectBase getEJBLocalObjectImpl() {
		return localObjectImpl;
	}

	// RMI Handle with RMI Stub
	abstract Handle getRMIHandle() throws RemoteException;

	// iiop Handle with IIOP Stub
	abstract Handle getIIOPHandle() throws RemoteException;

	// On serialization this object is replaced by its RMI stub.
	public Object writeReplace() throws ObjectStreamException {
		// Any exception from getRMIStub, checked or unchecked, is logged and rethrown as
		// WriteAbortedException, so serialization always fails with an ObjectStreamException
		// rather than something else.
		try {
			return getRMIStub();
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_EJB1._1779_LEVEL)) {
				logger.logp(JeusMessage_EJB1._1779_LEVEL, "EJBObjectImpl", "writeReplace", JeusMessage_EJB1._1779, ex);
			}

			throw new WriteAbortedException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1779), ex);
		}
	}

	public void _setContainer(SessionEntityContainer con) {
		// The superclass gets the container first; then it is cached here and the bean's
		// useJeusRmi flag is copied. A null argument fails with NullPointerException when that
		// flag is read.
		super._setContainer(con);

		container = con;
		this.useJeusRmi = container.getBeanInfo().useJeusRmi();
	}

	public SessionEntityContainer _getContainer() {
		return container;
	}

	@Override
	public EJBHome getEJBHome() throws RemoteException {
		checkState();

		try {
			// Setup sits outside the try that owns the finally, so if it throws,
			// clearEJBSecurityContext is not called, and any Throwable surfaces as
			// JeusRuntimeException.
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, empty_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException("Exception occurred while setting EJBSecurityContext.", e);
		}

		try {

			EJBMethodPermission rsc = getGetEJBHomeRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			EJBHomeBase home = (EJBHomeBase) container.getEJBHome();

			// The plain home is returned unless both conditions hold. For example, with exportIIOP
			// true but a non-IIOP call, the home itself is returned; only when both are true is
			// its IIOP stub returned.
			try {
				if (!container.exportIIOP)
					return home;

				if (!SessionEntityContainer.isIIOP())
					return home;

				return home.getIIOPStub();

			} catch (RuntimeException ex) {
				// Unchecked failures while choosing or building the stub reach the client as
				// RemoteException with the cause kept.
				if (logger.isLoggable(JeusMessage_EJB1._1792_LEVEL)) {
					logger.logp(JeusMessage_EJB1._1792_LEVEL, "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1792, ex);
				}

				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1792), ex);
			}

		} catch (jeus.security.base.SecurityException e) {
			// A permission denial becomes a RemoteException that carries only the localized
			// message, not the security exception.
			if (logger.isLoggable(JeusMessage_EJB1._1793_LEVEL)) {
				logger.logp(JeusMessage_EJB1._1793_LEVEL, "EJBObjectImpl", "getEJBHome", JeusMessage_EJB1._1793);
			}

			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1793));
		} catch (ServiceException e) {
			throw new JeusRuntimeException("Exception occurred.", e);
		} finally {
			// This runs on every path once the context is set, including normal returns, so the
			// context does not outlive the call.
			EJBSecurity.clearEJBSecurityContext();
		}
	}


	// NOTE
	// not only jeus or jdk RMI; iiop can also be used according to the container environment

	@Override
	final public Handle getHandle() throws RemoteException {
		checkState();

		try {
			EJBSecurity.setEJBSecurityContext(container.getSecurityPolicyID(), null, EJBServerUtils.null_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException("Exception occurred while setting EJBSecurityContext.", e);
		}

		try {

			EJBMethodPermission rsc = getGetHandleRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			try {
				// This is the same two-condition rule as getEJBHome: the IIOP handle only when the
				// container exports IIOP and the call is IIOP, otherwise the RMI handle.
				if (container.exportIIOP) {
					if (SessionEntityContainer.isIIOP())
						return getIIOPHandle();
				}

				return getRMIHandle();
			} catch (java.rmi.RemoteException ex) {
				if (logger.isLoggable(JeusMessage_EJB1._1820_LEVEL)) {
					logger.logp(JeusMessage_EJB1._1820_LEVEL, "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1820, ex);
				}

				// The cause's text is appended to the localized message and also attached as the
				// cause.
				throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1820) + ex, ex);
			}

		} catch (jeus.security.base.SecurityException e) {
			if (logger.isLoggable(JeusMessage_EJB1._1821_LEVEL)) {
				logger.logp(JeusMessage_EJB1._1821_LEVEL, "EJBObjectImpl", "getHandle", JeusMessage_EJB1._1821);
			}

			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1821));
		} catch (ServiceException e) {
			throw new JeusRuntimeException("Exception occurred.", e);
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	final public void setIsRemoved(boolean b) {
		isRemoved = b;
	}

	@Override
	public EJBIfObjectType _getIfObjectType() {
		return EJBIfObjectType.EJBOBJECT;
	}

	abstract public int __jeus_getType();

	/**
	 * getEJBHome and getHandle use the first two resources; nothing here calls the isIdentical or
	 * getPrimaryKey ones.
	 */
	abstract public EJBMethodPermission getGetEJBHomeRsc();

	abstract public EJBMethodPermission getGetHandleRsc();

	abstract public EJBMethodPermission getIsIdenticalRRsc();

	abstract public EJBMethodPermission getGetPrimaryKeyRRsc();

	/**
	 * This returns the inherited iiopObj field as it stands, which may be unset if no IIOP object
	 * was created.
	 */
	public Object getIIOPObjectImpl() {
		return iiopObj;
	}
}
