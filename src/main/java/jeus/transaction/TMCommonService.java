package jeus.transaction;


/**
 * Thread-level transaction queries and association used by the containers and the resource
 * pools; TMService adds the start and stop of the transaction manager.
 */
public class TMCommonService {
	protected TMCommonService() {
	}

	/**
	 * True when the calling thread is associated with a transaction that is still valid.
	 */
	public static boolean isAssociatedWithTransaction() {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		// An invalidated GTID counts as no transaction. isAssociatedWithNullTransaction then
		// returns true even though the thread still holds that id.
		return gtid != null && !gtid.isInvalid();
	}

	/**
	 * True when the calling thread works outside any transaction.
	 */
	public static boolean isAssociatedWithNullTransaction() {
		return !isAssociatedWithTransaction();
	}

	/**
	 * Runs the calling thread without a transaction from now on.
	 */
	public static void associateNullTransaction() {
		ThreadContexts.dissociateTransactionID();
	}

	/**
	 * Associates the calling thread with the given transaction; null or TMService.nullTransaction
	 * leave it without one.
	 */
	public static void associateTransactionContext(javax.transaction.Transaction tx) {
		// Any Transaction not implementing this package's Transaction, and one whose GTID is null,
		// leaves the thread without a transaction.
		GTID gtid = tx instanceof Transaction ? ((Transaction) tx).getGTID() : null;
		if (gtid == null)
			ThreadContexts.dissociateTransactionID();
		else
			ThreadContexts.associateTransactionID(gtid);
	}

	/**
	 * Detaches the calling thread from its transaction and returns the transaction's id (null when
	 * it had none), for resumeCurrentTransaction.
	 */
	public static GTID suspendCurrentTransaction() {
		// Read before detaching. An invalidated id is returned as it is, so resuming it brings the
		// invalid state back.
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		ThreadContexts.dissociateTransactionID();
		return gtid;
	}

	public static void resumeCurrentTransaction(GTID gtid) {
		// The id is reattached without checking that its transaction is still alive; null means no
		// transaction.
		if (gtid == null)
			ThreadContexts.dissociateTransactionID();
		else
			ThreadContexts.associateTransactionID(gtid);
	}

	/**
	 * True when the calling thread's transaction has outlived its timeout.
	 */
	public static boolean isTxTimeout() {
		return isTxTimeout(ThreadContexts.getAssociatedTransactionID());
	}

	public static boolean isTxTimeout(GTID gtid) {
		return gtid != null && gtid.isActiveTimedOut();
	}

	public static boolean isTxTimeout(javax.transaction.Transaction tx) {
		return tx instanceof Transaction && isTxTimeout(((Transaction) tx).getGTID());
	}

	/**
	 * Milliseconds since the transaction timed out, 0 when it has not.
	 */
	public static long getAfterTxTimeout(javax.transaction.Transaction tx) {
		if (!(tx instanceof TransactionImpl))
			return 0;
		Coordinator coord = ((TransactionImpl) tx).getCoordinator();
		if (coord == null)
			return 0;
		long remaining = coord.getRemainingTimeout();
		// A negative remaining timeout means the deadline has passed. For example, a remaining
		// time of -1500 gives 1500, and a positive or zero remaining time gives 0.
		return remaining < 0 ? -remaining : 0;
	}

	/**
	 * True while the transaction of the id is live in this transaction manager.
	 */
	public static boolean isTxAlive(GTID gtid) {
		if (gtid == null || gtid.isInvalid())
			return false;
		// The lookup compares the whole GTID, so an id of another transaction manager that shares
		// the LTID gives false.
		Coordinator coord = ThreadContexts.getCoordinator(gtid);
		if (coord == null)
			return false;
		try {
			int status = coord.getStatus();
			return status != javax.transaction.Status.STATUS_COMMITTED
					&& status != javax.transaction.Status.STATUS_ROLLEDBACK;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Registers the recovery factory of a data source under its export name.
	 */
	public static void registerDataSource(XAResourceFactory xaResourceFactory, String exportName) {
		TMServer.registerXAResourceReference(xaResourceFactory, exportName);
	}

}
