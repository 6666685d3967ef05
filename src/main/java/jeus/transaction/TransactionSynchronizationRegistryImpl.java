/*
 * Implements TransactionSynchronizationRegistry over the Coordinator bound to the calling thread
 * by TMServer. Each method looks up that coordinator again on every call. The key and status
 * lookups answer null or STATUS_NO_TRANSACTION when there is no transaction. The other operations
 * throw IllegalStateException in that case. Resources are stored in the transaction's local map,
 * so values are scoped to one transaction and visible to every caller running in it.
 */
package jeus.transaction;

import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

public class TransactionSynchronizationRegistryImpl implements TransactionSynchronizationRegistry {
	public static final TransactionSynchronizationRegistryImpl instance = new TransactionSynchronizationRegistryImpl();

	/**
	 * Uses the TransactionImpl itself as the key, so two calls inside one transaction return the
	 * same object.
	 */
	public Object getTransactionKey() {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord == null)
				return null;
			return coord.getTransaction();
		} catch (InvalidTransactionException e) {
			return null;
		}
	}

	/**
	 * The empty catch lets an invalid transaction fall through to the same IllegalStateException
	 * as a missing coordinator.
	 */
	public void putResource(Object key, Object value) throws IllegalStateException {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord != null) {
				TransactionImpl tx = coord.getTransaction();
				tx.getLocalMap().put(key, value);
				return;
			}
		} catch (InvalidTransactionException e) {
		}
		throw new IllegalStateException("There is no active transaction.");
	}

	/**
	 * Returns null for a key never stored, which differs from the exception thrown when no
	 * transaction exists.
	 */
	public Object getResource(Object key) throws IllegalStateException {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord != null) {
				TransactionImpl tx = coord.getTransaction();
				return tx.getLocalMap().get(key);
			}
		} catch (InvalidTransactionException e) {
		}
		throw new IllegalStateException("There is no active transaction.");
	}

	public void registerInterposedSynchronization(Synchronization sync) throws IllegalStateException {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord != null) {
				coord.registerInterposedSynchronization(sync);
				return;
			}
		} catch (InvalidTransactionException e) {
		}
		throw new IllegalStateException("There is no active transaction.");
	}

	/**
	 * Never throws; an invalid transaction and a missing coordinator both report
	 * STATUS_NO_TRANSACTION.
	 */
	public int getTransactionStatus() {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord == null)
				return Status.STATUS_NO_TRANSACTION;
			return coord.getStatus();
		} catch (InvalidTransactionException e) {
			return Status.STATUS_NO_TRANSACTION;
		}
	}

	public void setRollbackOnly() throws IllegalStateException {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord != null) {
				coord.setRollbackOnly();
				return;
			}
		} catch (InvalidTransactionException e) {
		}
		throw new IllegalStateException("There is no active transaction.");
	}

	@Override
	public boolean getRollbackOnly() throws IllegalStateException {
		try {
			Coordinator coord = TMServer.getCoordinator();
			if(coord != null) {
				return coord.isRollbackOnly();
			}
		} catch (InvalidTransactionException e) {
		}
		throw new IllegalStateException("There is no active transaction.");
	}

}
