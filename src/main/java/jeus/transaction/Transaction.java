package jeus.transaction;

/**
 * The server's transaction type as returned by its TransactionManager.
 */
public interface Transaction extends javax.transaction.Transaction {
	/**
	 * The id used for thread association and for finding the coordinator.
	 */
	GTID getGTID();
}
