/*
 * Thrown by `clearTransactionContext` when the registration check on an imported context fails.
 */
package jeus.transaction;

public class TransactionRegistrationException extends TMException {
	public TransactionRegistrationException() {
		super();
	}

	public TransactionRegistrationException(String msg) {
		super(msg);
	}
}
