package jeus.transaction;

import javax.transaction.InvalidTransactionException;

/**
 * A value held per transaction, like ThreadLocal per thread: it lives in the local map of the
 * thread's current transaction and is dropped with it. Without a transaction get returns null and
 * set does nothing.
 */
public class TransactionLocal<T> {
	protected T initialValue() {
		return null;
	}

	/**
	 * A thread whose transaction association is invalid counts as having no transaction, like one
	 * without a coordinator.
	 */
	private TransactionImpl currentTransaction() {
		try {
			Coordinator coord = TMServer.getCoordinator();
			return coord == null ? null : coord.getTransaction();
		} catch (InvalidTransactionException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public T get() {
		TransactionImpl tx = currentTransaction();
		if (tx == null)
			return null;
		// Locking the transaction keeps the check and the put together when several threads share
		// it.
		synchronized (tx) {
			// containsKey rather than a null check, so a stored null counts as set and
			// initialValue runs at most once per transaction.
			if (!tx.getLocalMap().containsKey(this)) {
				T value = initialValue();
				tx.getLocalMap().put(this, value);
				return value;
			}
			return (T) tx.getLocalMap().get(this);
		}
	}

	public void set(T value) {
		TransactionImpl tx = currentTransaction();
		if (tx == null)
			return;
		synchronized (tx) {
			tx.getLocalMap().put(this, value);
		}
	}
}
