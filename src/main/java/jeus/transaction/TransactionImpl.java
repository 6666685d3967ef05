package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;

import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.root.RootCoordinator;

/**
 * The JTA Transaction object of a transaction of this transaction manager; it hands every call
 * on to its coordinator. TMService.nullTransaction is the one instance without a coordinator.
 */
public class TransactionImpl implements Transaction {
	private final GTID gtid;
	private final Coordinator coord;
	/**
	 * Owned by this object. Another TransactionImpl equal to it by GTID has its own map.
	 */
	private final Map<Object, Object> localMap = new HashMap<Object, Object>();

	public TransactionImpl(GTID gtid, Coordinator coord) {
		this.gtid = gtid;
		this.coord = coord;
	}

	public GTID getGTID() {
		return gtid;
	}

	public Coordinator getCoordinator() {
		return coord;
	}

	/**
	 * Objects kept for the life of the transaction (TransactionSynchronizationRegistry resources,
	 * TransactionLocal values).
	 */
	public Map<Object, Object> getLocalMap() {
		return localMap;
	}

	/**
	 * Without a coordinator, every operation that needs one fails with IllegalStateException.
	 */
	private Coordinator coordinator() {
		if (coord == null)
			throw new IllegalStateException("no transaction");
		return coord;
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
			SecurityException, IllegalStateException, SystemException {
		// Only a RootCoordinator can be committed here; any other coordinator fails with
		// IllegalStateException, while rollback accepts any coordinator.
		if (!(coord instanceof RootCoordinator))
			throw new IllegalStateException("no transaction");
		Terminator.commit((RootCoordinator) coord);
	}

	public void rollback() throws IllegalStateException, SystemException {
		Terminator.rollback(coordinator());
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		coordinator().setRollbackOnly();
	}

	public int getStatus() throws SystemException {
		// Without a coordinator the status is STATUS_NO_TRANSACTION rather than an exception.
		return coord == null ? Status.STATUS_NO_TRANSACTION : coord.getStatus();
	}

	public boolean enlistResource(XAResource xaRes) throws RollbackException, IllegalStateException, SystemException {
		return coordinator().enlistResource(xaRes);
	}

	public boolean delistResource(XAResource xaRes, int flag) throws IllegalStateException, SystemException {
		return coordinator().delistResource(xaRes, flag);
	}

	public void registerSynchronization(Synchronization sync) throws RollbackException, IllegalStateException,
			SystemException {
		coordinator().registerSynchronization(sync);
	}

	public void enlistLocalXAResource(LocalXAResourceWrapper lrsc) throws IllegalStateException, SystemException {
		coordinator().enlistLocalXAResource(lrsc);
	}

	public void setLocalXAResource(LocalXAResourceWrapper lrsc) throws IllegalStateException, SystemException {
		// Same as enlistLocalXAResource.
		enlistLocalXAResource(lrsc);
	}

	public LocalXAResourceWrapper getLocalXAResource() {
		return coord == null ? null : coord.getLocalXAResource();
	}

	/**
	 * True while the transaction runs its afterCompletion callbacks.
	 */
	public boolean isAfterCompleting() {
		return coord != null && coord.isAfterCompleting();
	}

	/**
	 * Lets the synchronizations of the transaction write their pending changes.
	 */
	public void flush() {
		if (coord != null)
			coord.flush();
	}

	/**
	 * Equality and hashCode use only the GTID, so two objects for the same transaction are equal.
	 * Two objects with a null GTID are also equal.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TransactionImpl))
			return false;
		GTID other = ((TransactionImpl) o).gtid;
		return gtid == null ? other == null : gtid.equals(other);
	}

	public int hashCode() {
		return gtid == null ? 0 : gtid.hashCode();
	}

	public String toString() {
		return "Transaction[" + gtid + "]";
	}
}
