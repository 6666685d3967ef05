/*
 * Entity-bean context that hands a bean its remote or local EJB object and primary key only once
 * the EJB object carries a key, and rejects context operations the current lifecycle state does
 * not list. getPrimaryKey asks the EJB object for its key inside a
 * setInContainerMethod/clearInContainerMethod bracket, and getCallerPrincipal and isCallerInRole
 * pass checkOperationsAllowed before delegating to the base class. It also keeps container
 * bookkeeping: a modified flag, a nesting count of invocations, a lock-guarded last access time, a
 * commit flag and a separate identity key used for matching and hashing.
 */
package jeus.ejb.bean.context;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityContext;
import javax.transaction.UserTransaction;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.container.ActiveResourceManagable;
import jeus.ejb.container.BMEntityContainer;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.Container;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB0;

public class EntityContextImpl extends EJBContextImpl implements
		EntityContext, ActiveResourceManagable {

	// operation number
	protected static final int OP_getPrimaryKey = 3001;

	private boolean modified;
	/**
	 * Counter, not a flag: each setIsInvoking(true) adds one and each false subtracts one, so
	 * nested calls stack; unlike lastAccessTime it changes without the sync lock.
	 */
	private int isInvoking;
	private long lastAccessTime;
	private Object sync = new Object();

	/**
	 * Identity set by setPrimaryKey and read by getIdentity, isSame and getHashCode; it is kept
	 * apart from the key on the EJB object that getPrimaryKey returns, and the last two throw
	 * NullPointerException while it is null.
	 */
	private Object key;

	public boolean syncRequired;
	private boolean isCommitting;

	public EntityContextImpl() {
	}

	public EntityContextImpl(Container con, EnterpriseBean ejb) throws RemoteException {
		super(con, ejb);
	}

	/**
	 * Returns the EJB object itself as the remote view, but only once it exists and its primaryKey
	 * is set; a local-only object, or a missing object or key, throws IllegalStateException with
	 * its own message. The cast assumes an EJBEntityObjectImpl.
	 */
	public EJBObject getEJBObject() throws IllegalStateException {
		if (ejbObjectImpl != null && ((EJBEntityObjectImpl)ejbObjectImpl).primaryKey != null) {
			if (ejbObjectImpl.__jeus_getType() != EJBObjectImpl.LocalOnly) {
				return ejbObjectImpl;
			} else {
				if(logger.isLoggable(JeusMessage_EJB0._1104_LEVEL))
					logger.logp(JeusMessage_EJB0._1104_LEVEL, "EntityContextImpl", "getEJBObject", JeusMessage_EJB0._1104);
				throw new IllegalStateException(ErrorMsgManager
						.getLocalizedString(JeusMessage_EJB0._1104));
			}
		} else {
			if(logger.isLoggable(JeusMessage_EJB0._1105_LEVEL))
				logger.logp(JeusMessage_EJB0._1105_LEVEL, "EntityContextImpl", "getEJBObject", JeusMessage_EJB0._1105);
			throw new IllegalStateException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB0._1105));
		}
	}

	// receipt of local object for management is not allowed 
	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		if (ejbObjectImpl != null && ((EJBEntityObjectImpl)ejbObjectImpl).primaryKey != null) {
			// The local view needs an object that is not remote-only and either a bean-managed
			// container or a container-managed one not set to use the local interface for
			// management; any container that is not a BMEntityContainer is cast to
			// CMEntityContainer here.
			if (ejbObjectImpl.__jeus_getType() != EJBObjectImpl.RemoteOnly
					&& 
					(container instanceof BMEntityContainer || !((CMEntityContainer) container)
							.isLocalIntfForManagement())) {
				return ejbObjectImpl.getEJBLocalObjectImpl();
			} else {
				if(logger.isLoggable(JeusMessage_EJB0._1108_LEVEL))
					logger.logp(JeusMessage_EJB0._1108_LEVEL, "EntityContextImpl", "getEJBLocalObject", JeusMessage_EJB0._1108);
				throw new IllegalStateException(ErrorMsgManager
						.getLocalizedString(JeusMessage_EJB0._1108));
			}
		} else {
			if(logger.isLoggable(JeusMessage_EJB0._1109_LEVEL))
				logger.logp(JeusMessage_EJB0._1109_LEVEL, "EntityContextImpl", "getEJBLocalObject", JeusMessage_EJB0._1109);
			throw new IllegalStateException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB0._1109));
		}
	}


	public Object getPrimaryKey() throws IllegalStateException {
		Object	pKey = null;

		if (ejbObjectImpl == null) {
			if(logger.isLoggable(JeusMessage_EJB0._1111_LEVEL))
				logger.logp(JeusMessage_EJB0._1111_LEVEL, "EntityContextImpl", "getPrimaryKey", JeusMessage_EJB0._1111);
			throw new IllegalStateException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB0._1111));
		}

		try {
			// Marks the call as in-container for this context; the finally clears the mark on
			// every path, including when getPrimaryKey throws.
			EJBObjectImpl.setInContainerMethod(this);

			pKey = ejbObjectImpl.getPrimaryKey();
		} catch (Throwable ex) {
			// Any Throwable, Errors included, becomes a JeusRuntimeException carrying the
			// localized message, the cause text and the cause itself.
			if(logger.isLoggable(JeusMessage_EJB0._1112_LEVEL))
				logger.logp(JeusMessage_EJB0._1112_LEVEL, "EntityContextImpl", "getPrimaryKey", JeusMessage_EJB0._1112, ex);
			throw new JeusRuntimeException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB0._1112) + ex, ex);
		} finally {
			EJBObjectImpl.clearInContainerMethod();
		}

		if (pKey != null) {
			return pKey;			
		} else {
			// no primary key yet: throws IllegalStateException.
			if(logger.isLoggable(JeusMessage_EJB0._1114_LEVEL))
				logger.logp(JeusMessage_EJB0._1114_LEVEL, "EntityContextImpl", "getPrimaryKey", JeusMessage_EJB0._1114);
			throw new IllegalStateException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB0._1114));
		}
	}

	public Principal getCallerPrincipal() {
		// Throws IllegalStateException in states whose list lacks this operation, such as
		// POST_ACTIVATE, PRE_PASSIVATE or DEP_INJECTION, before the base class is consulted;
		// isCallerInRole is gated by exactly the same state lists.
		checkOperationsAllowed(OP_getCallerPrincipal);

		Principal principal = super.getCallerPrincipal();

		return principal;
	}

	public boolean isCallerInRole(String role) {
		checkOperationsAllowed(OP_isCallerInRole);

		boolean has = super.isCallerInRole(role);

		return has;
	}

	public boolean isModified() {
		return modified;
	}

	public void setIsModified(boolean value) {
		modified = value;
	}

	public long getLastAccessTime() {
		// The lock makes the long read whole, since Java does not guarantee atomic reads and
		// writes of a non-volatile long; setLastAccessTime writes under the same lock.
		synchronized (sync) {
			if(logger.isLoggable(JeusMessage_EJB0._1123_LEVEL))
				logger.logp(JeusMessage_EJB0._1123_LEVEL, "EntityContextImpl", "getLastAccessTime", JeusMessage_EJB0._1123, new Object[] {
						this, new Long(lastAccessTime) });
			return lastAccessTime;
		}
	}

	public void setLastAccessTime(long time) {
		synchronized (sync) {
			lastAccessTime = time;
			if(logger.isLoggable(JeusMessage_EJB0._1124_LEVEL))
				logger
						.logp(JeusMessage_EJB0._1124_LEVEL, "EntityContextImpl", "setLastAccessTime", JeusMessage_EJB0._1124,
								new String[] {
										String.valueOf(this),
										String
												.valueOf(new Long(
														lastAccessTime)) });
		}
	}

	public boolean isInvoking() {
		if(logger.isLoggable(JeusMessage_EJB0._1125_LEVEL))
			logger.logp(JeusMessage_EJB0._1125_LEVEL, "EntityContextImpl", "isInvoking", JeusMessage_EJB0._1125, new Integer(isInvoking));
		// True only above zero: after true, true, false the count is 1 and this still answers
		// true; an unmatched false drives it negative, and it stays false until enough trues lift
		// it past zero.
		return isInvoking > 0;
	}

	public void setIsInvoking(boolean value) {
		if (value) {
			if(logger.isLoggable(JeusMessage_EJB0._1126_LEVEL))
				logger.logp(JeusMessage_EJB0._1126_LEVEL, "EntityContextImpl", "setIsInvoking", JeusMessage_EJB0._1126);
			isInvoking++;
		} else {
			if(logger.isLoggable(JeusMessage_EJB0._1127_LEVEL))
				logger.logp(JeusMessage_EJB0._1127_LEVEL, "EntityContextImpl", "setIsInvoking", JeusMessage_EJB0._1127);
			isInvoking--;
		}
	}

	public void resetIsInvoking() {
		if(logger.isLoggable(JeusMessage_EJB0._1128_LEVEL))
			logger.logp(JeusMessage_EJB0._1128_LEVEL, "EntityContextImpl", "resetIsInvoking", JeusMessage_EJB0._1128, this);
		// Drops the count to zero whatever its value, discarding any unmatched increments or
		// decrements.
		isInvoking = 0;
	}

	public UserTransaction getUserTransaction() throws IllegalStateException {
		if(logger.isLoggable(JeusMessage_EJB0._1130_LEVEL))
			logger.logp(JeusMessage_EJB0._1130_LEVEL, "EntityContextImpl", "getUserTransaction", JeusMessage_EJB0._1130);
		throw new IllegalStateException(ErrorMsgManager
				.getLocalizedString(JeusMessage_EJB0._1130));
	}

	public void setCommitting(boolean value) {
		if(logger.isLoggable(JeusMessage_EJB0._1131_LEVEL))
			logger.logp(JeusMessage_EJB0._1131_LEVEL, "EntityContextImpl", "setCommitting", JeusMessage_EJB0._1131, 
					value ? "about to commit" : "completed to commit");
		isCommitting = value;
	}

	public boolean isCommitting() {
		if(logger.isLoggable(JeusMessage_EJB0._1132_LEVEL))
			logger.logp(JeusMessage_EJB0._1132_LEVEL, "EntityContextImpl", "isCommitting", JeusMessage_EJB0._1132, isCommitting ? "" : "not ");
		return isCommitting;
	}

	public void setPrimaryKey(Object key) {
		if(logger.isLoggable(JeusMessage_EJB0._1133_LEVEL))
			logger.logp(JeusMessage_EJB0._1133_LEVEL, "EntityContextImpl", "setPrimaryKey", JeusMessage_EJB0._1133, new Object[] {this.key, key});
		// Replaces the identity without validation, so null is accepted here even though isSame
		// and getHashCode then fail; old and new keys are logged together.
		this.key = key;
	}

	public Object getIdentity() {
		if(logger.isLoggable(JeusMessage_EJB0._1134_LEVEL))
			logger.logp(JeusMessage_EJB0._1134_LEVEL, "EntityContextImpl", "getIdentity", JeusMessage_EJB0._1134, key);
		return key;
	}

	// key can not be null.
	public boolean isSame(Object identity) {
		// Matching uses key.equals, so the result depends on the key class's equals; a null
		// identity argument gives false under the equals contract.
		boolean same = key.equals(identity);
		if(logger.isLoggable(JeusMessage_EJB0._1135_LEVEL))
			logger.logp(JeusMessage_EJB0._1135_LEVEL, "EntityContextImpl", "isSame", JeusMessage_EJB0._1135, new Object[] {identity, same ? "" : "not ", key});
		return same;
	}

	// key can not be null.
	public int getHashCode() {
		// clears the sign bit so the hash is never negative
		return key.hashCode() & 0x7fffffff;
	}

	/**
	 * Same masking as the instance method, so a raw key and a context holding it hash alike; e.g.
	 * a hashCode of -1 gives 2147483647 and Integer.MIN_VALUE gives 0.
	 */
	public static int getHashCode(Object key) {
		return key.hashCode() & 0x7fffffff;
	}

	// allowed operation numbers per lifecycle state
	public void checkOperationsAllowed(int opnum) throws IllegalStateException {
		// The inner switches only return for listed operations; every unlisted operation, and any
		// state without a case, falls through to the final throw. For example OP_getPrimaryKey is
		// accepted in READY but rejected in EJB_HOME.
		switch (state) {
		// During injection only getEJBHome, getEJBLocalHome and lookup are allowed.
		case DEP_INJECTION:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_lookup:
				return;
			default:
				break;
			}
			break;
		// After construction the bean may use homes, caller security, rollback, lookup and the
		// timer service, but not its EJB objects, primary key or OP_Timer_ALL.
		case POST_CONSTRUCT:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getCallerPrincipal:
			case OP_isCallerInRole:
			case OP_setRollbackOnly:
			case OP_getRollbackOnly:
			case OP_getTimerService:
			case OP_lookup:
				return;
			default:
				break;
			}
			break;
		// Post-create and pre-destroy share one list, including the timer operations and getPrimaryKey, since an
		// identity exists by then.
		case ENTITY_POST_CREATE:
		case PRE_DESTROY:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getCallerPrincipal:
			case OP_isCallerInRole:
			case OP_setRollbackOnly:
			case OP_getRollbackOnly:
			case OP_getTimerService:
			case OP_lookup:
			case OP_getEJBLocalObject:
			case OP_getEJBObject:
			case OP_Timer_ALL:
			case OP_getPrimaryKey:
				return;
			default:
				break;
			}
			break;
		// Home methods get the same list as POST_CONSTRUCT: no EJB object, primary key or
		// OP_Timer_ALL.
		case EJB_HOME:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getCallerPrincipal:
			case OP_isCallerInRole:
			case OP_setRollbackOnly:
			case OP_getRollbackOnly:
			case OP_getTimerService:
			case OP_lookup:
				return;
			default:
				break;
			}
			break;
		// Activation and passivation allow EJB objects, the primary key and the timer service, but
		// no caller-security or rollback operations.
		case POST_ACTIVATE:
		case PRE_PASSIVATE:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getTimerService:
			case OP_lookup:
			case OP_getEJBLocalObject:
			case OP_getEJBObject:
			case OP_getPrimaryKey:
				return;
			default:
				break;
			}
			break;
		// A bean-managed finder gets caller and rollback operations but neither the timer service
		// nor any EJB object or primary key.
		case BMP_FIND:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getCallerPrincipal:
			case OP_isCallerInRole:
			case OP_setRollbackOnly:
			case OP_getRollbackOnly:
			case OP_lookup:
				return;
			default:
				break;
			}
			break;
		// Business and timeout calls get the widest list, identical to post-create and
		// pre-destroy.
		case READY:
		case TIMEOUT:
			switch (opnum) {
			case OP_getEJBHome:
			case OP_getEJBLocalHome:
			case OP_getCallerPrincipal:
			case OP_isCallerInRole:
			case OP_setRollbackOnly:
			case OP_getRollbackOnly:
			case OP_getTimerService:
			case OP_lookup:
			case OP_getEJBLocalObject:
			case OP_getEJBObject:
			case OP_Timer_ALL:
			case OP_getPrimaryKey:
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}

		throw new IllegalStateException(getCheckOperationsAllowedErrorMessage());
	}
}
