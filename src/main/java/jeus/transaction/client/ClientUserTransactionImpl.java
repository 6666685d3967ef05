package jeus.transaction.client;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.context.TransactionContext;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM4;

/**
 * This class implements the <code>UserTransaction</code> interface to
 * demarcate a transaction. <code>Begin</code> method creates a top level
 * transaction associated with the calling thread. <code>Commit</code> method
 * completes the associated transaction. <code>Rollback</code> method aborts
 * the associated transaction(ABORT). <code>setRollbackOnly</code> method marks 
 * the transaction to rollback only. <code>getStatus</code> method returns the 
 * status of transaction associated with the calling thread. 
 * <code>setTransactionTimeout</code> method sets ttl of transaction associated
 * with the calling thread. 
 * <code>ClientUserTransactionImpl</code> class is a singleton Control class.
 * 
 * @see javax.transaction.UserTransaction
 */
public final class ClientUserTransactionImpl implements UserTransaction,
                                                        Serializable
{
	/**
	 * Static and transient, so the logger is never part of the serialized form of the singleton.
	 */
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * Singleton Instance of ClientUserTransactionImpl
     */
    public static final ClientUserTransactionImpl userTx =
                                                 new ClientUserTransactionImpl();

    /**
     * Protected rather than private, so the class is still instantiable from this package,
     * although it is final and exposes a shared instance.
     */
    protected ClientUserTransactionImpl() {
		if (logger.isLoggable(JeusMessage_TM0._1101_LEVEL))
            logger.logp(JeusMessage_TM0._1101_LEVEL, "ClientUserTransactionImpl", "<init>", JeusMessage_TM0._1101);
	}

    /**
     * Shared guard for every instance operation. It throws IllegalStateException when the current
     * thread runs in a container managed transaction context, where user demarcation is not
     * permitted. It runs first, so a refused call does no logging and makes no TMClient call.
     */
    private void isAllowedUserTransaction(String method) {
        if(!TransactionContext.isUserTransactionAllowed()) {
	        if (logger.isLoggable(JeusMessage_TM4._6522_LEVEL)) {
				logger.log(JeusMessage_TM4._6522_LEVEL,
						"Current thread can't use UserTransaction({0}) due to be in container managed transaction context.",
						method);
	        }

	        throw new IllegalStateException("UserTransaction is not allowed.");
        }
    }

    /**
     * This is a top level transaction. If Begin invoked more than one time,
     * <b>BAD_TRANSACTION(NotSupportedException)</b> occurs.
     * @throws NotSupportedException This is thrown when Begin invoked in
     *                               transaction scope.
     * @throws SystemException Could not create transaction.
     */
    public final void begin() throws NotSupportedException, SystemException {
        isAllowedUserTransaction("begin");

		if (logger.isLoggable(JeusMessage_TM0._1102_LEVEL)) {
            logger.logp(JeusMessage_TM0._1102_LEVEL, "ClientUserTransactionImpl", "begin",
                                     JeusMessage_TM0._1102);
		}

		// The timeout comes from the value an earlier setTransactionTimeout stored for this
		// thread, so that call must come before begin to affect this transaction.
		TMClient.create(null, ThreadContexts.getNextTimeout());

		if (logger.isLoggable(JeusMessage_TM0._1103_LEVEL)) {
            logger.logp(JeusMessage_TM0._1103_LEVEL, "ClientUserTransactionImpl", "begin",
                                     JeusMessage_TM0._1103);
		}
    }

    /**
     * This method will commit the transaction associated with the current
     * thread.
     * @throws RollbackException <code>Commit</code> method is called to a
     *                           transaction marked setRollbackOnly.
     * @throws HeuristicMixedException Some part of verdict is commit and the
     *                                 others part of it is rollback.
     * @throws HeuristicRollbackException All of verdict is rollback.
     * @throws SecurityException Permissions does not allow commit a transaction.
     * @throws IllegalStateException Current thread is not associated with
     *                               the transaction.
     * @throws SystemException System error occurs.
     */
    public final void commit() throws RollbackException, HeuristicMixedException,
		HeuristicRollbackException, SecurityException, IllegalStateException,
		SystemException {

        isAllowedUserTransaction("commit");

		if (logger.isLoggable(JeusMessage_TM0._1104_LEVEL)) {
			logger.logp(JeusMessage_TM0._1104_LEVEL,"ClientUserTransactionImpl","commit",
					                JeusMessage_TM0._1104);
		}

		// Acts on the transaction bound to the calling thread. Failures from TMClient propagate
		// unchanged to the caller.
		TMClient.commit();

		if (logger.isLoggable(JeusMessage_TM0._1105_LEVEL)) {
			logger.logp(JeusMessage_TM0._1105_LEVEL,"ClientUserTransactionImpl","commit",
				                    JeusMessage_TM0._1105);
		}
	}

	/**
	 * This method will rollback the transaction associated with the current
	 * thread.
     * @throws IllegalStateException Current thread is not associated with
     *                               the transaction.
     * @throws SecurityException Permissions does not allow rollback a transaction.
	 * @throws SystemException System error occurs.
	 */
	public final void rollback() throws IllegalStateException,
                                        SecurityException, SystemException {

        isAllowedUserTransaction("rollback");

		if (logger.isLoggable(JeusMessage_TM0._1106_LEVEL)) {
            logger.logp(JeusMessage_TM0._1106_LEVEL,"ClientUserTransactionImpl","rollback",
                                    JeusMessage_TM0._1106);
		}

		// Passing null asks TMClient to roll back the transaction associated with the calling
		// thread.
		TMClient.rollback(null);

		if (logger.isLoggable(JeusMessage_TM0._1107_LEVEL)) {
            logger.logp(JeusMessage_TM0._1107_LEVEL,"ClientUserTransactionImpl","rollback",
                                    JeusMessage_TM0._1107);
		}
    }

    /**
     * Marks the transaction to rollback only.
     * @throws IllegalStateException Current thread is not associated with
     * the transaction. 
     * @throws SystemException The transaction manager has encountered an
     * unexpected error condition.
     */
    public final void setRollbackOnly() throws IllegalStateException,
                                               SystemException {
        isAllowedUserTransaction("setRollbackOnly");

        if (logger.isLoggable(JeusMessage_TM0._1108_LEVEL)) {
            logger.logp(JeusMessage_TM0._1108_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly",
                                     JeusMessage_TM0._1108);
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();

        // The flag can only be set on a live global transaction, so a missing or invalid id fails
        // with IllegalStateException before any change is made.
        if ( rgtid == null || rgtid.isInvalid() ) {
            if (logger.isLoggable(JeusMessage_TM0._1109_LEVEL)) {
                logger.logp(JeusMessage_TM0._1109_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly",
                                         JeusMessage_TM0._1109);
            }
            
            String message = ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1109);
            throw new IllegalStateException(message);
        }

        // This only marks the transaction. The outcome is decided when the transaction completes,
        // where a later commit is expected to end in RollbackException.
        rgtid.setRollbackOnly();

        if (logger.isLoggable(JeusMessage_TM0._1110_LEVEL)) {
            logger.logp(JeusMessage_TM0._1110_LEVEL, "ClientUserTransactionImpl", "setRollbackOnly",
                                     JeusMessage_TM0._1110);
        }
    }


    /**
     * Determines the rollback boolean.
     * @return true if the current global transaction is marked rollback only.
     * false if it is not.
     * @throws IllegalStateException Current thread is not associated with
     * the transaction.
     */
    public static boolean getRollbackOnly() throws IllegalStateException {

		if (logger.isLoggable(JeusMessage_TM0._1111_LEVEL)) {
            logger.logp(JeusMessage_TM0._1111_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly",
                                     JeusMessage_TM0._1111);
		}

        RemoteGTID rgtid = TMClient.getRemoteGTID();

        if ( rgtid == null || rgtid.isInvalid() ) {
			if (logger.isLoggable(JeusMessage_TM0._1112_LEVEL)) {
		        logger.logp(JeusMessage_TM0._1112_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly",
		                                 JeusMessage_TM0._1112);
			}

			String message = ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1112);
            throw new IllegalStateException(message);
        }

        boolean isRollback = rgtid.isRollbackOnly();

        // Logs only when the transaction is rollback only, so the "not " branch of the argument is
        // never reached here.
        if (logger.isLoggable(JeusMessage_TM0._1113_LEVEL) && isRollback) {
            logger.logp(JeusMessage_TM0._1113_LEVEL, "ClientUserTransactionImpl", "getRollbackOnly",
                                     JeusMessage_TM0._1113, isRollback ? "" : "not ");
        }

        return isRollback;
    }

    /**
     * Determines the status of a transaction.
     * @return the status code. The taid is not active when the return value is
     * Status.STATUS_NO_TRANSACTION.
     * @throws SystemException The transaction manager has encountered an
     * unexpected error condition. 
     */
    public final int getStatus() throws SystemException {

        isAllowedUserTransaction("getStatus");

		if (logger.isLoggable(JeusMessage_TM0._1114_LEVEL)) {
            logger.logp(JeusMessage_TM0._1114_LEVEL, "ClientUserTransactionImpl", "getStatus",
                                     JeusMessage_TM0._1114);
		}

        RemoteGTID rgtid = TMClient.getRemoteGTID();

        // A missing or invalid global id counts as no transaction here, and is reported as
        // STATUS_NO_TRANSACTION instead of an exception. setRollbackOnly and getRollbackOnly throw
        // in the same case.
        if ( rgtid == null || rgtid.isInvalid() ) {
            if (logger.isLoggable(JeusMessage_TM0._1115_LEVEL)) {
                logger.logp(JeusMessage_TM0._1115_LEVEL, "ClientUserTransactionImpl", "getStatus",
                                         JeusMessage_TM0._1115);
            }

            return Status.STATUS_NO_TRANSACTION;
        }

		// The returned code is passed through as is, and TxStatus is used only to render it for
		// the log.
		int state = rgtid.getStatus();

        if (logger.isLoggable(JeusMessage_TM0._1116_LEVEL)) {
            logger.logp(JeusMessage_TM0._1116_LEVEL, "ClientUserTransactionImpl", "getStatus",
                                     JeusMessage_TM0._1116, TxStatus.getState(state));
        }

        return state;
    }

    /**
     * Modifies the timeout value that is associated with transactions started
     * by the current thread with <code>begin</code>.
     * @exception SystemException The given timeout is negative.
     */
    public final void setTransactionTimeout(int seconds) throws SystemException {

        isAllowedUserTransaction("setTransactionTimeout");

        // A negative value is rejected with SystemException, as UserTransaction requires, and the
        // stored timeout is left unchanged.
        if (seconds < 0) {
            if (logger.isLoggable(JeusMessage_TM0._1117_LEVEL)) {
                logger.logp(JeusMessage_TM0._1117_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout",
                                         JeusMessage_TM0._1117, String.valueOf(seconds));
            }

            String message = ErrorMsgManager.getLocalizedString(JeusMessage_TM0._1117, String.valueOf(seconds));
            throw new SystemException(message);
        }
        // Stored in milliseconds, so 30 seconds becomes 30000. The int multiply overflows for
        // values above Integer.MAX_VALUE / 1000 (about 2147483 seconds) and wraps to a wrong,
        // possibly negative, value. Zero passes the check and is stored as 0.
        ThreadContexts.setNextTimeout(seconds*1000);

        if (logger.isLoggable(JeusMessage_TM0._1118_LEVEL)) {
            logger.logp(JeusMessage_TM0._1118_LEVEL, "ClientUserTransactionImpl", "setTransactionTimeout",
                                     JeusMessage_TM0._1118, String.valueOf(seconds));
        }
    }
}
