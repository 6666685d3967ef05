package jeus.transaction;

import javax.transaction.RollbackException;

/**
 * RollbackException for a transaction that the transaction manager itself marked rollback-only,
 * for example on timeout.
 */
public class SystemRollbackException extends RollbackException {
	/**
	 * Both constructors pass through to RollbackException; the type alone records that the
	 * rollback came from the transaction manager.
	 */
	public SystemRollbackException() {
		super();
	}

	public SystemRollbackException(String msg) {
		super(msg);
	}
}
