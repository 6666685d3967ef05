package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.security.jacc.EJBMethodPermission;
import javax.transaction.Transaction;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.rmi.EntityStubClusterSupport;
import jeus.ejb.bean.rmi.JEUSRMIStub;
import jeus.ejb.bean.rmi.RMIStub;
import jeus.ejb.container.ActiveResourceManagable;
import jeus.ejb.container.ContainerException;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.ErrorMsgManager;
import jeus.util.FIFOLock4;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB0;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.properties.JeusEJBProperties;

/**
 * This class is the base class of all instances of Entity EJBObjects
 * and EJBLocalObjects. This class is a subclass of EJBObjectImpl,
 * therefore it inherits the facilities of EJBObjectImpl.
 * @see jeus.ejb.bean.objectbase.EJBObjectImpl
 */
public abstract class EJBEntityObjectImpl extends EJBObjectImpl
	implements ActiveResourceManagable, Remote {
	/** The Primary key which uniquely identifies this EJBObject. */
	public transient Object primaryKey;

	/** The synchronization lock. */
	transient private FIFOLock4 delegatedLock;
	/**
	 * Holds thread name, transaction text and acquisition time of the current lock owner, only for
	 * the timeout log message.
	 */
	transient private String[] lockHolder;

	/** This field is set true when this object is unexported. */
	transient boolean isUnexported;

	/** This field is set true when ejbCreate has thrown an exception. */
	transient private boolean isCreateException;
	
	/** transaction that ejbCreated is called in */
	transient private Transaction transactionEjbCreated = null;

	protected EJBEntityObjectImpl() throws RemoteException {
		super();
		// The lock is built around this object and lives for the object's lifetime; initialize
		// does not replace it.
		delegatedLock = new FIFOLock4(this);
	}

	public boolean isDiamondCase(Transaction tx) {
		// Throws NullPointerException when tx is null; the multi-context subclass overrides this
		// with a table lookup.
		boolean diamond = tx.equals(getTransaction());

		if (logger.isLoggable(JeusMessage_EJB0._1452_LEVEL)) {
			logger.logp(JeusMessage_EJB0._1452_LEVEL, "EJBEntityObjectImpl", "isDiamondCase",
					JeusMessage_EJB0._1452, (diamond ? "" : "not "));
		}

		return diamond;
	}
	
	public boolean isCreatedInTx() {
		// Only the presence of a transaction is checked, not whether it is still active.
		boolean isCreatedInTx = (transactionEjbCreated != null);
		
		if (logger.isLoggable(JeusMessage_EJB0._1454_LEVEL)) {
			logger.logp(JeusMessage_EJB0._1454_LEVEL, "EJBEntityObjectImpl", "isCreatedInTx",
					JeusMessage_EJB0._1454, (isCreatedInTx ? "" : "not "));
		}
		
		return isCreatedInTx;
	}
	
	public void setTransactionEjbCreated(Transaction transaction) {
		transactionEjbCreated = transaction;
		
		if (logger.isLoggable(JeusMessage_EJB0._1455_LEVEL)) {
			logger.logp(JeusMessage_EJB0._1455_LEVEL, "EJBEntityObjectImpl", "setCreatedInTx",
					JeusMessage_EJB0._1455, (transaction != null ? "" : "not "));
		}
	}
	
	public Transaction getTransactionEjbCreated() {
		return transactionEjbCreated;
	}

	/**
	 * Set the primary key into the stub's cluster support
	 */
	@Override
	protected void setKey(EJBObject stub) throws Exception {
		if (logger.isLoggable(JeusMessage_EJB0._1456_LEVEL))
			logger.logp(JeusMessage_EJB0._1456_LEVEL, "EJBEntityObjectImpl", "setKey", JeusMessage_EJB0._1456,
					new Object[] { primaryKey, stub });

		EntityStubClusterSupport clusterSpport;

		// The stub class depends on the configured RMI flavour; a stub of the other kind fails the
		// cast with ClassCastException.
		if (container.getBeanPair().useJeusRmi()) {
			clusterSpport = (EntityStubClusterSupport) ((JEUSRMIStub) stub).getClusterSupport();
		} else {
			clusterSpport = (EntityStubClusterSupport) ((RMIStub) stub).getClusterSupport();
		}

		clusterSpport.setKey(primaryKey);
	}

	/* Returns whether this ejb is identified, that is, has a primary key. */
	public boolean isIdentified() {
		boolean identified = primaryKey != null;
		if (logger.isLoggable(JeusMessage_EJB0._1458_LEVEL))
			logger.logp(JeusMessage_EJB0._1458_LEVEL, "EJBEntityObjectImpl", "isIdentified", JeusMessage_EJB0._1458,
					(identified ? "" : "not "));
		return identified;
	}

	/* Make this ejb unidentified. Bring this ejb to the initial state for later use. */
	public void initialize() {
		if (logger.isLoggable(JeusMessage_EJB0._1459_LEVEL))
			logger.logp(JeusMessage_EJB0._1459_LEVEL, "EJBEntityObjectImpl", "initialize", JeusMessage_EJB0._1459);
		primaryKey = null;
		// Resets state in order so the object can be reused for another key; setTransaction(null)
		// comes last and, in the multi-context subclass, clears every linked context.
		setIsRemoved(false);
		localObjectImpl = null;
		resetIsInvoking();

		setTransaction(null);
	}

	/** Set the primaryKey directly */
	public void setPrimaryKey(Object key) {
		if (logger.isLoggable(JeusMessage_EJB0._1460_LEVEL))
			logger.logp(JeusMessage_EJB0._1460_LEVEL, "EJBEntityObjectImpl", "setPrimaryKey", JeusMessage_EJB0._1460, key);

		// A null key is rejected because equality, hashing and identity all dereference
		// primaryKey.
		if (key == null)
			throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1500));

		primaryKey = key;
	}

	@Override
	public Object getPrimaryKey() throws RemoteException {
		try {
			EJBSecurity.setEJBSecurityContext(
				container.getSecurityPolicyID(), (context == null ? null : context.ejbBean), EJBServerUtils.null_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), e);
		}

		try {
			// Calls marked as coming from inside the container, such as isIdentical below, skip
			// the method permission check.
			if (EJBObjectImpl.isInContainerMethod.get() == null) {
				EJBMethodPermission rsc = getGetPrimaryKeyRRsc();
				EJBSecurity.checkEJBMethodPermission(rsc);

				if (logger.isLoggable(JeusMessage_EJB0._1463_LEVEL))
					logger.logp(JeusMessage_EJB0._1463_LEVEL, "EJBEntityObjectImpl", "getPrimaryKey",
							JeusMessage_EJB0._1463);
			} else {
				if (logger.isLoggable(JeusMessage_EJB0._1464_LEVEL))
					logger.logp(JeusMessage_EJB0._1464_LEVEL, "EJBEntityObjectImpl", "getPrimaryKey",
							JeusMessage_EJB0._1464);
			}

			return primaryKey;
		} catch (jeus.security.base.SecurityException ex) {
			if (logger.isLoggable(JeusMessage_EJB0._1466_LEVEL))
				logger.logp(JeusMessage_EJB0._1466_LEVEL, "EJBEntityObjectImpl",
						"getPrimaryKey", JeusMessage_EJB0._1466);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1466));
		} catch (Throwable ex) {
			throw new RemoteException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10003), ex);
		} finally {
			// The security context is cleared on every exit, including permission failures and
			// other errors, so it never leaks to the next call on this thread.
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public Object __getPrimaryKey() {
		try {
			EJBSecurity.setEJBSecurityContext(
				container.getSecurityPolicyID(), (context == null ? null : context.ejbBean), EJBServerUtils.null_objects, null);
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), e);
		}

		try {
			// Unlike getPrimaryKey, the local variant always checks permission, with no
			// in-container bypass.
			EJBMethodPermission rsc = getGetPrimaryKeyLRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);
			return primaryKey;
		} catch (jeus.security.base.SecurityException ex) {
			if (logger.isLoggable(JeusMessage_EJB0._1471_LEVEL))
				logger.logp(JeusMessage_EJB0._1471_LEVEL, "EJBEntityObjectImpl",
						"__getPrimaryKey", JeusMessage_EJB0._1471);
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1471));
		} catch (Throwable ex) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10003), ex);
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public boolean isIdentical(EJBObject ejbObj) throws RemoteException {
		try {
			EJBSecurity.setEJBSecurityContext(
				container.getSecurityPolicyID(), (context == null ? null : context.ejbBean), new Object[] { ejbObj },
				null);
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), e);
		}

		try {
			EJBMethodPermission rsc = getIsIdenticalRRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			// Null and same-instance cases are answered only after the permission check, so an
			// unauthorised caller is refused even for these.
			if (ejbObj == null)
				return false;

			if (ejbObj == this)
				return true;

			try {
				// Mark the call as made from inside the container
				setInContainerMethod(this);
				// Throws NullPointerException if this object has no primary key yet; that is
				// wrapped in a RemoteException below.
				return primaryKey.equals(ejbObj.getPrimaryKey());
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB0._1478_LEVEL))
					logger.logp(JeusMessage_EJB0._1478_LEVEL, "EJBEntityObjectImpl", "isIdentical", JeusMessage_EJB0._1478,
							ejbObj, ex);

				throw new RemoteException(
					ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1478, ejbObj) + ex, ex);
			} finally {
				clearInContainerMethod();
			}
		} catch (jeus.security.base.SecurityException ex) {
			if (logger.isLoggable(JeusMessage_EJB0._1479_LEVEL))
				logger.logp(JeusMessage_EJB0._1479_LEVEL, "EJBEntityObjectImpl",
						"isIdentical", JeusMessage_EJB0._1479);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1479));
		} catch (ServiceException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public boolean __isIdentical(EJBLocalObject ejbObj) {
		try {
			EJBSecurity.setEJBSecurityContext(
				container.getSecurityPolicyID(), (context == null ? null : context.ejbBean), new Object[] { ejbObj },
				null);
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10002), e);
		}

		try {
			EJBMethodPermission rsc = getIsIdenticalLRsc();
			EJBSecurity.checkEJBMethodPermission(rsc);

			// The argument must be an EJBLocalObjectImpl, otherwise this cast throws
			// ClassCastException, which is not caught here.
			if (((EJBLocalObjectImpl) ejbObj).getDelegate() == this)
				return true;

			try {
				return primaryKey.equals(ejbObj.getPrimaryKey());
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_EJB0._1486_LEVEL))
					logger.logp(JeusMessage_EJB0._1486_LEVEL, "EJBEntityObjectImpl", "__isIdentical",
							JeusMessage_EJB0._1486, ejbObj, ex);
				throw new EJBException(
					ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1486, ejbObj) + ex, ex);
			}
		} catch (jeus.security.base.SecurityException e) {
			if (logger.isLoggable(JeusMessage_EJB0._1487_LEVEL))
				logger.logp(JeusMessage_EJB0._1487_LEVEL, "EJBEntityObjectImpl",
						"__isIdentical", JeusMessage_EJB0._1487);
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1487));
		} catch (ServiceException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10001), e);
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	@Override
	public Handle getRMIHandle() throws RemoteException {
		return new RMIHandleImpl(this, (Serializable) primaryKey, container.getHomeHandle());
	}

	@Override
	public Handle getIIOPHandle() throws RemoteException {
		return new IIOPHandleImpl(getIIOPStub(), container.getEJBObjectName(), (Serializable) primaryKey);
	}

	/**
	 * Acquires the lock of this instance, waiting at most
	 * EJB_ENTITY_LOCK_WAIT_TIMEOUT. Throws ContainerException when the lock
	 * cannot be acquired in time or the wait is interrupted.
	 */
	public void acquireLock(RemoteRequest rr) throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB0._1491_LEVEL)) {
			logger.logp(JeusMessage_EJB0._1491_LEVEL, "EJBEntityObjectImpl", "waitLock", JeusMessage_EJB0._1491,
					new Object[] { container.getBeanName(), primaryKey, Thread.currentThread(), rr.tx });
		}

		try {
			// Waits at most EJB_ENTITY_LOCK_WAIT_TIMEOUT; on a timeout the caller gets a
			// ContainerException instead of blocking forever.
			boolean gotLock = delegatedLock.tryLock(JeusEJBProperties.EJB_ENTITY_LOCK_WAIT_TIMEOUT);

			if (!gotLock) {
				if (logger.isLoggable(JeusMessage_EJB0._1496_LEVEL)) {
					// lockHolder may be null if the owner is between acquiring the lock and
					// recording itself, so each field is read defensively.
					String owner = (lockHolder == null) ? null : lockHolder[0];
					String tx = (lockHolder == null) ? null : lockHolder[1];
					String time = (lockHolder == null) ? null : lockHolder[2];
					logger.logp(JeusMessage_EJB0._1496_LEVEL, "EJBEntityObjectImpl", "waitLock",
							JeusMessage_EJB0._1496,
							new Object[] { container.getBeanName(), primaryKey, owner, tx, time });
				}
				throw new ContainerException(JeusMessage_EJB0._1497, new String[0]);
			} else {
				// rr.tx must be non-null here, or recording the owner throws NullPointerException
				// while the lock is already held.
				lockHolder = new String[] { Thread.currentThread().getName(), rr.tx.toString(),
						new Date().toString() };
			}
		} catch (InterruptedException ex) {
			if (logger.isLoggable(JeusMessage_EJB4._3285_LEVEL))
				logger.logp(JeusMessage_EJB4._3285_LEVEL, "EntityContainer",
						"preInvoke", JeusMessage_EJB4._3285, ex);

			throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1504), ex);
		}

		if (logger.isLoggable(JeusMessage_EJB0._1492_LEVEL))
			logger.logp(JeusMessage_EJB0._1492_LEVEL, "EJBEntityObjectImpl", "waitLock", JeusMessage_EJB0._1492,
					new Object[] { Thread.currentThread(), this });
	}

	/**
	 * Releases the lock acquired by acquireLock.
	 */
	public void releaseLock() {
		if (logger.isLoggable(JeusMessage_EJB0._1493_LEVEL))
			logger.logp(JeusMessage_EJB0._1493_LEVEL, "EJBEntityObjectImpl", "notifyLock", JeusMessage_EJB0._1493,
					new Object[] { container.getBeanName(), primaryKey, Thread.currentThread() });

		// Called by whoever ends the holder's work, on any thread; with no holder (a home's create
		// takes no lock) nothing changes. The holder record is cleared after unlocking.
		delegatedLock.unlock();
		lockHolder = null;
	}

	@Override
	public Object getIdentity() {
		return primaryKey;
	}

	@Override
	public boolean isSame(Object key) {
		return primaryKey.equals(key);
	}

	public static int getHashCode(Object key) {
		// Masking the sign bit keeps the result non-negative, e.g. -5 becomes 2147483643, so it
		// can be used directly as a bucket index.
		return key.hashCode() & 0x7FFFFFFF;
	}

	@Override
	public int getHashCode() {
		// Same masking as the static variant, applied to this object's key; primaryKey must be
		// set.
		return primaryKey.hashCode() & 0x7FFFFFFF;
	}

	/**
	 * This method returns the flag is Unexported or not.
	 * @return true means the BeanInstance is Unexported,
	 *         false means the BeanInstance is not Unexported.
	 */
	public boolean isUnexported() {
		return isUnexported;
	}

	/**
	 * This method sets the flag true that the BeanInstance is Unexported.
	 */
	public void setUnexported() {
		isUnexported = true;
	}

	/**
	 * This method returns the flag is isCreateException or not.
	 * @return true means the ejbCreate throws an exception,
	 *         false means the ejbCreate doesn't throw any exception.
	 */
	public boolean isCreateException() {
		return isCreateException;
	}

	/**
	 * This method sets the flag true that the ejbCreate throws an exception.
	 */
	public void setCreateException() {
		isCreateException = true;
	}

	/**
	 * Returns whether this ejb is being used in the Transaction specified.
	 */
	public boolean isAssociatedWithTx(Transaction transaction) {
		// Compares against the single inherited transaction; tx must be non-null or this throws
		// NullPointerException.
		return tx.equals(transaction);
	}
	
	/**
	 * Returns whether this EJBObject is removed or unexported.
	 **/
	public boolean toBeRemove() {
		return isRemoved() || isUnexported();
	}
}
