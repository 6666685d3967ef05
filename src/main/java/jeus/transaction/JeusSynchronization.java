package jeus.transaction;

import javax.transaction.Synchronization;

/**
 * Synchronization with the callbacks the transaction manager adds: flush before queries, timeout
 * notification and release of the transaction binding.
 */
public interface JeusSynchronization extends Synchronization {
	/**
	 * status is what the transaction becomes; Coordinator passes STATUS_MARKED_ROLLBACK.
	 */
	void timeOut(int status);

	void flush();

	void resetTransaction();
}
