/*
 * Thrown by `getTransactionContext` when TMCommonService reports that the transaction has timed
 * out.
 */
package jeus.transaction;

public class TransactionTimeoutException extends TMException {
	public TransactionTimeoutException() {
		super();
	}

	public TransactionTimeoutException(String msg) {
		super(msg);
	}
}
