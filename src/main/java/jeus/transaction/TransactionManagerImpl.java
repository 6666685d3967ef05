/*
 * Implements the JTA transaction manager as one shared instance, `txManager`, that works on
 * whatever transaction is bound to the calling thread. `begin` creates a transaction through
 * TMServer using the timeout stored by `setTransactionTimeout`. `commit` and `rollback` go through
 * Terminator, while status, rollback-only and lookup calls go through the thread's Coordinator.
 * `suspend` and `resume` detach and re-attach that association. The context methods hand the
 * thread's transaction to a propagation context and take it back. An imported context can be
 * flagged under CHECK_REGISTRATION, and `clearTransactionContext` later reads that flag and always
 * ends by dissociating the thread.
 */
package jeus.transaction;

import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM2;
import jeus.util.message.JeusMessage_TM4;

public final class TransactionManagerImpl implements TransactionManager {
	private final static transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * The only instance in use; `getTransactionManager` returns it and the constructor is not
	 * public.
	 */
	public static final TransactionManagerImpl txManager = new TransactionManagerImpl();

	/**
	 * Key in the transaction's local map, written by `setTransactionContext` and read by
	 * `clearTransactionContext`, so the two calls must run inside the same transaction for the
	 * flag to be seen.
	 */
	private static final String CHECK_REGISTRATION = "CHECK_REGISTRATION";

	protected TransactionManagerImpl() {
		if (logger.isLoggable(JeusMessage_TM4._6001_LEVEL))
			logger.logp(JeusMessage_TM4._6001_LEVEL, "TransactionManagerImpl", "<init>", JeusMessage_TM4._6001);
	}

	/**
	 * Reads the timeout stored by an earlier `setTransactionTimeout` on this thread and passes it
	 * to TMServer. A TMNotAvailableException reaches the caller only as its text inside a
	 * SystemException.
	 */
	public final void begin() throws NotSupportedException, SystemException {
		if (logger.isLoggable(JeusMessage_TM4._6002_LEVEL))
			logger.logp(JeusMessage_TM4._6002_LEVEL, "TransactionManagerImpl", "begin", JeusMessage_TM4._6002);

		try {
			TMServer.create(ThreadContexts.getNextTimeout());
		} catch (TMNotAvailableException e) {
			throw new SystemException(e.toString());
		}

		if (logger.isLoggable(JeusMessage_TM4._6003_LEVEL))
			logger.logp(JeusMessage_TM4._6003_LEVEL, "TransactionManagerImpl", "begin", JeusMessage_TM4._6003);
	}

	/**
	 * Delegates to TMServer; note that TMServer takes the factory first and the name second.
	 */
	public final void registerResource(String resourceName, XAResourceFactory xaResourceFactory) throws TMException {
		TMServer.registerXAResourceReference(xaResourceFactory, resourceName);
	}

	/**
	 * Hands completion to Terminator with a null argument. RollbackException and
	 * HeuristicMixedException are logged and rethrown unchanged, so the completion message is
	 * logged only after a normal return.
	 */
	public final void commit() throws RollbackException, HeuristicMixedException, SecurityException, IllegalStateException {
		if (logger.isLoggable(JeusMessage_TM4._6004_LEVEL))
			logger.logp(JeusMessage_TM4._6004_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6004);

		try {
			Terminator.commit(null);
		} catch (RollbackException re) {
			if (logger.isLoggable(JeusMessage_TM4._6006_LEVEL))
				logger.logp(JeusMessage_TM4._6006_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6006, re);
			throw re;
		} catch (HeuristicMixedException hme) {
			if (logger.isLoggable(JeusMessage_TM4._6007_LEVEL))
				logger.logp(JeusMessage_TM4._6007_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6007, hme);
			throw hme;
		}

		if (logger.isLoggable(JeusMessage_TM4._6005_LEVEL))
			logger.logp(JeusMessage_TM4._6005_LEVEL, "TransactionManagerImpl", "commit", JeusMessage_TM4._6005);
	}

	/**
	 * Maps a missing transaction to STATUS_NO_TRANSACTION; otherwise the transaction's own status
	 * is returned.
	 */
	public final int getStatus() throws SystemException {
		Transaction tx = getTransaction();
		if (tx == null)
			return Status.STATUS_NO_TRANSACTION;

		return tx.getStatus();
	}

	/**
	 * Returns null both when TMServer reports an invalid transaction and when no coordinator is
	 * bound, so callers cannot tell these cases apart.
	 */
	public final Transaction getTransaction() {
		if (logger.isLoggable(JeusMessage_TM4._6012_LEVEL))
			logger.logp(JeusMessage_TM4._6012_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6012);

		Coordinator coord;
		try {
			coord = TMServer.getCoordinator();
		} catch (InvalidTransactionException e) {
			// At FINE the exception is logged together with the thread; at the coarser message
			// level only the thread is logged.
			if (logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6013, Thread.currentThread(), e);
			else if (logger.isLoggable(JeusMessage_TM4._6013_LEVEL))
				logger.logp(JeusMessage_TM4._6013_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6013, Thread.currentThread());

			return null;
		}

		if (coord == null) {
			if (logger.isLoggable(JeusMessage_TM4._6014_LEVEL))
				logger.logp(JeusMessage_TM4._6014_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6014, Thread.currentThread());

			return null;
		}

		if (logger.isLoggable(JeusMessage_TM4._6015_LEVEL))
			logger.logp(JeusMessage_TM4._6015_LEVEL, "TransactionManagerImpl", "getTransaction", JeusMessage_TM4._6015);

		return coord.getTransaction();
	}

	/**
	 * Fails with IllegalStateException if the thread already holds a valid GTID. A null argument
	 * passes that check and then does nothing. A non-null argument must be a TransactionImpl, or
	 * the cast throws ClassCastException.
	 */
	public final void resume(javax.transaction.Transaction tx)
			throws InvalidTransactionException, IllegalStateException {
		if (logger.isLoggable(JeusMessage_TM4._6016_LEVEL))
			logger.logp(JeusMessage_TM4._6016_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6016, tx);

		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid != null && !gtid.isInvalid()) {
			if (logger.isLoggable(JeusMessage_TM4._6017_LEVEL))
				logger.logp(JeusMessage_TM4._6017_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6017, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6017, Thread.currentThread()));
		}

		if (tx != null) {
			gtid = ((TransactionImpl) tx).getGTID();
			// A transaction whose GTID is null or invalid is rejected before any thread
			// association is made.
			if (gtid == null || gtid.isInvalid()) {
				if (logger.isLoggable(JeusMessage_TM4._6018_LEVEL))
					logger.logp(JeusMessage_TM4._6018_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6018, Thread.currentThread());

				throw new InvalidTransactionException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6018, Thread.currentThread()));
			}

			TMServer.associateThread(gtid);

			if (logger.isLoggable(JeusMessage_TM4._6019_LEVEL))
				logger.logp(JeusMessage_TM4._6019_LEVEL, "TransactionManagerImpl", "resume", JeusMessage_TM4._6019);
		}
	}

	/**
	 * Delegates to Terminator with a null argument; the completion message is logged only if no
	 * exception escapes.
	 */
	public final void rollback() throws IllegalStateException, SecurityException {
		if (logger.isLoggable(JeusMessage_TM4._6020_LEVEL))
			logger.logp(JeusMessage_TM4._6020_LEVEL, "TransactionManagerImpl", "rollback", JeusMessage_TM4._6020);

		Terminator.rollback(null);

		if (logger.isLoggable(JeusMessage_TM4._6021_LEVEL))
			logger.logp(JeusMessage_TM4._6021_LEVEL, "TransactionManagerImpl", "rollback", JeusMessage_TM4._6021);
	}

	/**
	 * Unlike `getTransaction`, both an invalid transaction and a missing coordinator end in
	 * IllegalStateException here instead of null.
	 */
	public final void setRollbackOnly() throws IllegalStateException {
		if (logger.isLoggable(JeusMessage_TM4._6022_LEVEL))
			logger.logp(JeusMessage_TM4._6022_LEVEL, "TransactionManagerImpl", "setRollbackOnly", JeusMessage_TM4._6022);
		Coordinator coord;
		try {
			coord = TMServer.getCoordinator();
		} catch (InvalidTransactionException e) {
			if (logger.isLoggable(JeusMessage_TM4._6023_LEVEL))
				logger.logp(JeusMessage_TM4._6023_LEVEL, "TransactionManagerImpl", "setRollbackOnly", JeusMessage_TM4._6023, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6023, Thread.currentThread()));
		}

		if (coord == null) {
			if (logger.isLoggable(JeusMessage_TM4._6024_LEVEL))
				logger.logp(JeusMessage_TM4._6024_LEVEL, "TransactionManagerImpl", "setRollbackOnly", JeusMessage_TM4._6024, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6024, Thread.currentThread()));
		}

		coord.setRollbackOnly();
	}

	/**
	 * Follows the same checks as `setRollbackOnly`, then reports the coordinator's flag.
	 */
	public boolean getRollbackOnly() throws IllegalStateException {
		if (logger.isLoggable(JeusMessage_TM4._6114_LEVEL))
			logger.logp(JeusMessage_TM4._6114_LEVEL, "UserTransactionImpl", "getRollbackOnly", JeusMessage_TM4._6114);
		Coordinator coord;
		try {
			coord = TMServer.getCoordinator();
		} catch (InvalidTransactionException e) {
			if (logger.isLoggable(JeusMessage_TM4._6115_LEVEL))
				logger.logp(JeusMessage_TM4._6115_LEVEL, "UserTransactionImpl", "getRollbackOnly", JeusMessage_TM4._6115, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6115, Thread.currentThread()));
		}

		if (coord == null) {
			if (logger.isLoggable(JeusMessage_TM4._6116_LEVEL))
				logger.logp(JeusMessage_TM4._6116_LEVEL, "UserTransactionImpl", "getRollbackOnly", JeusMessage_TM4._6116, Thread.currentThread());

			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_TM4._6116, Thread.currentThread()));
		}

		boolean rollback = coord.isRollbackOnly();

		if (logger.isLoggable(JeusMessage_TM4._6117_LEVEL))
			logger.logp(JeusMessage_TM4._6117_LEVEL, "UserTransactionImpl", "getRollbackOnly", JeusMessage_TM4._6117);

		return rollback;
	}

	/**
	 * Negative values are rejected and zero is accepted. The value is scaled by 1000 before it is
	 * stored, so 30 becomes 30000. It only affects later `begin` calls on this thread.
	 */
	public final void setTransactionTimeout(int expiry) throws SystemException {
		if (logger.isLoggable(JeusMessage_TM4._6025_LEVEL))
			logger.logp(JeusMessage_TM4._6025_LEVEL, "TransactionManagerImpl", "setTransactionTimeout", JeusMessage_TM4._6025, String.valueOf(expiry));

		if (expiry < 0) {
			throw new JeusSystemException(JeusMessage_TM4._6026, String.valueOf(expiry));
		}

		ThreadContexts.setNextTimeout(expiry * 1000);
	}

	/**
	 * Removes the thread's association and returns its transaction so it can be passed to
	 * `resume`. It returns null when nothing was bound.
	 */
	public final Transaction suspend() {
		if (logger.isLoggable(JeusMessage_TM4._6028_LEVEL))
			logger.logp(JeusMessage_TM4._6028_LEVEL, "TransactionManagerImpl", "suspend", JeusMessage_TM4._6028);

		Coordinator coord = TMServer.dissociateThread();
		if (coord == null) {
			if (logger.isLoggable(JeusMessage_TM4._6029_LEVEL))
				logger.log(JeusMessage_TM4._6029_LEVEL, JeusMessage_TM4._6029, Thread.currentThread());

			return null;
		}

		if (logger.isLoggable(JeusMessage_TM4._6030_LEVEL))
			logger.logp(JeusMessage_TM4._6030_LEVEL, "TransactionManagerImpl", "suspend", JeusMessage_TM4._6030);

		return coord.getTransaction();
	}

	@Override
	public byte[] getTransactionContext() throws TransactionTimeoutException {
		// A timed-out transaction is never serialized; the caller gets TransactionTimeoutException
		// instead of a context.
		if (TMCommonService.isTxTimeout())
			throw new TransactionTimeoutException();

		return ContextSenderReceiver.getPropagationContext();
	}

	@Override
	public void setTransactionContext(byte[] txContext) {
		// A return of CTX_CHECK_REGISTRATION marks the imported context for a registration check
		// when clearTransactionContext runs.
		int returnTxCtx = ContextSenderReceiver.readTMCtx(txContext);
		if (returnTxCtx == ContextSenderReceiver.CTX_CHECK_REGISTRATION)
			TransactionSynchronizationRegistryImpl.instance.putResource(CHECK_REGISTRATION, true);
	}

	@Override
	public void clearTransactionContext() throws TransactionRegistrationException {
		try {
			Transaction transaction = getTransaction();
			if (transaction != null) {
				Object obj = TransactionSynchronizationRegistryImpl.instance.getResource(CHECK_REGISTRATION);
				// An absent entry counts as false, so contexts that were never flagged skip the
				// check.
				boolean needToCheckRegistration = obj == null ? false : (Boolean) obj;
				if (needToCheckRegistration) {
					try {
						ServerContextSenderReceiver.checkTransaction();
					} catch (TMException ex) {
						// The TMException cause is dropped; only a localized message carrying
						// TMServer's info is kept.
						throw new TransactionRegistrationException(JeusMessageBundles
								.getMessage(JeusMessage_TM2._4329, TMServer.getTMInfo()));
					}
				}
			}
		} finally {
			// Runs even when the check throws, so the thread is always left without a transaction
			// association.
			TMServer.dissociateThread();
		}
	}

	public static TransactionManagerImpl getTransactionManager() {
		return txManager;
	}
}
