package jeus.transaction.ots.impl;

import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.ThreadContexts;
import jeus.transaction.ots.Configuration;
import jeus.transaction.ots.GlobalTID;
import jeus.transaction.ots.SenderImpl;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.CoordinatorHelper;
import org.omg.CosTransactions.CoordinatorPOA;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.NotSubtransaction;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SubtransactionAwareResource;
import org.omg.CosTransactions.SubtransactionsUnavailable;
import org.omg.CosTransactions.Synchronization;
import org.omg.CosTransactions.SynchronizationUnavailable;
import org.omg.CosTransactions.Unavailable;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;

/**
 * The OTS Coordinator of a transaction of this transaction manager, offered to OTS participants
 * of other servers: a resource they register becomes a branch of the transaction, driven through
 * the OTS Resource operations.
 */
public class CoordinatorImpl extends CoordinatorPOA {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	/**
	 * First byte of the object id; CoordinatorResourceServantActivator matches it to incarnate a
	 * CoordinatorImpl.
	 */
	static final byte COORDINATOR_OID = 'C';

	private final GTID gtid;

	public CoordinatorImpl(GTID gtid) {
		this.gtid = gtid;
	}

	/**
	 * 'C' followed by the GTID bytes: a 20-byte GTID gives a 21-byte id.
	 */
	private static byte[] oid(GTID gtid) {
		byte[] b = gtid.toBytes();
		byte[] oid = new byte[b.length + 1];
		oid[0] = COORDINATOR_OID;
		System.arraycopy(b, 0, oid, 1, b.length);
		return oid;
	}

	/**
	 * The object reference of the coordinator of the transaction, or null when OTS is not set up.
	 */
	public static org.omg.CosTransactions.Coordinator create(RootCoordinator coord) {
		POA poa = Configuration.getPOA(Configuration.COORDINATOR_POA);
		if (poa == null)
			return null;
		// The reference is made without activating anything; the servant activator incarnates it
		// on the first call.
		org.omg.CORBA.Object obj = poa.create_reference_with_id(oid(coord.getGTID()), CoordinatorHelper.id());
		return CoordinatorHelper.narrow(obj);
	}

	/**
	 * Deactivates the coordinator object of an ended transaction.
	 */
	public static void remove(RootCoordinator coord) {
		POA poa = Configuration.getPOA(Configuration.COORDINATOR_POA);
		if (poa == null)
			return;
		try {
			// Deactivating a coordinator that was never incarnated throws, which is ignored.
			poa.deactivate_object(oid(coord.getGTID()));
		} catch (Exception e) {
			// never incarnated
		}
	}

	/**
	 * The OTS transaction id under which the transaction of the GTID is propagated.
	 */
	public static GlobalTID getGlobalTIDFromJeusGTID(GTID gtid) {
		// The tid is one byte longer than getByteLength(). A new array starts all zero, so any
		// byte toBytes leaves unwritten stays zero. A 20-byte GTID gives a 21-byte tid.
		byte[] tid = new byte[gtid.getByteLength() + 1];
		gtid.toBytes(tid, 0);
		return new GlobalTID(SenderImpl.JEUS_TX_FORMAT_ID, tid);
	}

	private RootCoordinator coordinator() {
		// Looked up on every call, so the servant can outlive its transaction; calls afterwards
		// see null.
		return ThreadContexts.getCoordinator(gtid.getLTID());
	}

	/**
	 * JTA status to OTS status. STATUS_UNKNOWN and any unmapped value become StatusUnknown.
	 */
	static Status toOTSStatus(int status) {
		switch (status) {
		case javax.transaction.Status.STATUS_ACTIVE:
			return Status.StatusActive;
		case javax.transaction.Status.STATUS_MARKED_ROLLBACK:
			return Status.StatusMarkedRollback;
		case javax.transaction.Status.STATUS_PREPARED:
			return Status.StatusPrepared;
		case javax.transaction.Status.STATUS_COMMITTED:
			return Status.StatusCommitted;
		case javax.transaction.Status.STATUS_ROLLEDBACK:
			return Status.StatusRolledBack;
		case javax.transaction.Status.STATUS_NO_TRANSACTION:
			return Status.StatusNoTransaction;
		case javax.transaction.Status.STATUS_PREPARING:
			return Status.StatusPreparing;
		case javax.transaction.Status.STATUS_COMMITTING:
			return Status.StatusCommitting;
		case javax.transaction.Status.STATUS_ROLLING_BACK:
			return Status.StatusRollingBack;
		default:
			return Status.StatusUnknown;
		}
	}

	public Status get_status() {
		Coordinator coord = coordinator();
		// A transaction no longer known here reports StatusNoTransaction.
		return coord == null ? Status.StatusNoTransaction : toOTSStatus(coord.getStatus());
	}

	/**
	 * No subtransactions exist, so every transaction is top level and its parent and top-level
	 * status are its own.
	 */
	public Status get_parent_status() {
		return get_status();
	}

	public Status get_top_level_status() {
		return get_status();
	}

	public boolean is_same_transaction(org.omg.CosTransactions.Coordinator tc) {
		// Compared by transaction name (the GTID string); a null coordinator is never the same.
		return tc != null && get_transaction_name().equals(tc.get_transaction_name());
	}

	public boolean is_related_transaction(org.omg.CosTransactions.Coordinator tc) {
		// Without nesting, related, ancestor and descendant all reduce to sameness.
		return is_same_transaction(tc);
	}

	public boolean is_ancestor_transaction(org.omg.CosTransactions.Coordinator tc) {
		return is_same_transaction(tc);
	}

	public boolean is_descendant_transaction(org.omg.CosTransactions.Coordinator tc) {
		return is_same_transaction(tc);
	}

	public boolean is_top_level_transaction() {
		return true;
	}

	public int hash_transaction() {
		return gtid.hashCode();
	}

	public int hash_top_level_tran() {
		return gtid.hashCode();
	}

	public RecoveryCoordinator register_resource(Resource r) throws Inactive {
		RootCoordinator coord = coordinator();
		if (coord == null)
			throw new Inactive();
		try {
			// Each registered Resource becomes its own branch. Any enlist failure is reported as
			// Inactive.
			coord.enlistResource(new OTSResourceAdapter(r));
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "register_resource failed for " + gtid, e);
			throw new Inactive();
		}
		// The participant uses this to ask for the outcome if the decision does not reach it.
		return RecoveryCoordinatorImpl.create(gtid);
	}

	public void register_synchronization(final Synchronization sync) throws Inactive, SynchronizationUnavailable {
		RootCoordinator coord = coordinator();
		if (coord == null)
			throw new Inactive();
		try {
			// The JTA status passed to afterCompletion is converted with toOTSStatus.
			coord.registerSynchronization(new javax.transaction.Synchronization() {
				public void beforeCompletion() {
					sync.before_completion();
				}

				public void afterCompletion(int status) {
					sync.after_completion(toOTSStatus(status));
				}
			});
		} catch (Exception e) {
			// Every registration failure is reported as Inactive; SynchronizationUnavailable is
			// never thrown.
			throw new Inactive();
		}
	}

	public void register_subtran_aware(SubtransactionAwareResource r) throws Inactive, NotSubtransaction {
		// Subtransactions are not supported, so this always throws.
		throw new NotSubtransaction();
	}

	public void rollback_only() throws Inactive {
		RootCoordinator coord = coordinator();
		if (coord == null)
			throw new Inactive();
		try {
			coord.setRollbackOnly();
		} catch (IllegalStateException e) {
			// A transaction that can no longer be marked is reported as Inactive. Other runtime
			// exceptions pass through.
			throw new Inactive();
		}
	}

	public String get_transaction_name() {
		return gtid.toString();
	}

	public Control create_subtransaction() throws SubtransactionsUnavailable, Inactive {
		throw new SubtransactionsUnavailable();
	}

	public PropagationContext get_txcontext() throws Unavailable {
		if (coordinator() == null)
			throw new Unavailable();
		// A context is built only while the transaction is live on this server.
		return SenderImpl.get_txcontext(gtid);
	}

	/**
	 * An OTS Resource registered with a transaction of this transaction manager, enlisted as one
	 * branch of it.
	 */
	static final class OTSResourceAdapter implements XAResource {
		private final Resource resource;

		OTSResourceAdapter(Resource resource) {
			this.resource = resource;
		}

		/**
		 * An OTS Resource has no thread association, so start and end do nothing.
		 */
		public void start(Xid xid, int flags) {
		}

		public void end(Xid xid, int flags) {
		}

		public int prepare(Xid xid) throws XAException {
			Vote vote;
			try {
				vote = resource.prepare();
			} catch (HeuristicMixed e) {
				throw new XAException(XAException.XA_HEURMIX);
			} catch (HeuristicHazard e) {
				throw new XAException(XAException.XA_HEURHAZ);
			} catch (RuntimeException e) {
				// CORBA system exceptions are runtime exceptions; they become XAER_RMFAIL.
				throw new XAException(XAException.XAER_RMFAIL);
			}
			// VoteReadOnly maps to XA_RDONLY and VoteCommit to XA_OK.
			if (vote == Vote.VoteReadOnly)
				return XA_RDONLY;
			// VoteRollback means the participant has rolled back its part.
			if (vote == Vote.VoteRollback)
				throw new XAException(XAException.XA_RBROLLBACK);
			return XA_OK;
		}

		public void commit(Xid xid, boolean onePhase) throws XAException {
			try {
				if (onePhase)
					resource.commit_one_phase();
				else
					resource.commit();
			} catch (NotPrepared e) {
				// The participant was asked to commit without being prepared.
				throw new XAException(XAException.XAER_PROTO);
			} catch (HeuristicRollback e) {
				throw new XAException(XAException.XA_HEURRB);
			} catch (HeuristicMixed e) {
				throw new XAException(XAException.XA_HEURMIX);
			} catch (HeuristicHazard e) {
				throw new XAException(XAException.XA_HEURHAZ);
			} catch (org.omg.CORBA.TRANSACTION_ROLLEDBACK e) {
				// Caught before RuntimeException, its superclass, so a rolled-back participant
				// reports XA_RBROLLBACK rather than XAER_RMFAIL.
				throw new XAException(XAException.XA_RBROLLBACK);
			} catch (RuntimeException e) {
				throw new XAException(XAException.XAER_RMFAIL);
			}
		}

		public void rollback(Xid xid) throws XAException {
			try {
				resource.rollback();
			} catch (HeuristicCommit e) {
				throw new XAException(XAException.XA_HEURCOM);
			} catch (HeuristicMixed e) {
				throw new XAException(XAException.XA_HEURMIX);
			} catch (HeuristicHazard e) {
				throw new XAException(XAException.XA_HEURHAZ);
			} catch (RuntimeException e) {
				throw new XAException(XAException.XAER_RMFAIL);
			}
		}

		public void forget(Xid xid) {
			try {
				resource.forget();
			} catch (RuntimeException e) {
				// the participant forgets on its own
			}
		}

		public Xid[] recover(int flag) {
			// Reports no branches, so an XA recovery scan never finds an OTS participant.
			return new Xid[0];
		}

		public boolean isSameRM(XAResource other) {
			// Only identity counts, so two adapters are never treated as one resource manager.
			return other == this;
		}

		public int getTransactionTimeout() {
			// No timeout is supported; setTransactionTimeout returns false to say so.
			return 0;
		}

		public boolean setTransactionTimeout(int seconds) {
			return false;
		}

		public String toString() {
			return "OTSResource[" + resource + "]";
		}
	}
}
