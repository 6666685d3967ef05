package jeus.transaction.comm;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TMXAResource;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.TransactionLog;
import jeus.transaction.root.RootCoordinator;

/**
 * The requests between the transaction managers of a domain about one transaction. A
 * transaction that a call brings from another server is imported here under the subordinate Xid
 * of its GTID (a local coordinator through TMXAResource), registers with its root, and is
 * prepared, committed or rolled back when the root asks; in doubt, it asks the root for the
 * outcome.
 */
public final class SubordinateTransactions {
	private SubordinateTransactions() {
	}

	/**
	 * Sends a request about the transaction of gtid to the transaction manager at target.
	 */
	public static byte call(TMInfo target, byte op, GTID gtid, long timeout) throws TMException {
		return TMServer.getLinkManager().getLink(target).call(op, gtid.toBytes(), timeout);
	}

	/**
	 * Registers this transaction manager with the root of the transaction as a participant.
	 */
	public static boolean registerWithRoot(GTID rootGtid) throws TMException {
		byte[] gtid = rootGtid.toBytes();
		byte[] self = TMServer.getTMInfo().toBytes();
		// The payload is the GTID bytes followed by this server's TMInfo bytes. process splits
		// them again at gtid.getByteLength().
		byte[] payload = new byte[gtid.length + self.length];
		System.arraycopy(gtid, 0, payload, 0, gtid.length);
		System.arraycopy(self, 0, payload, gtid.length, self.length);
		// Registered only when the root answers COMMIT. Any other byte, including
		// UNKNOWN_TRANSACTION on a failed reply, gives false.
		return TMServer.getLinkManager().getLink(rootGtid.getTMInfo()).call(TMLink.SUB_REGISTER, payload,
				TMConfig.commitTO) == TxStatus.COMMIT;
	}

	/**
	 * Handles a request of another transaction manager and returns its result byte.
	 */
	static byte process(byte op, byte[] msg) {
		// msg[0] is the op. The rest is the GTID, followed for SUB_REGISTER by the TMInfo bytes.
		byte[] payload = new byte[msg.length - 1];
		System.arraycopy(msg, 1, payload, 0, payload.length);
		GTID gtid = new GTID(payload);
		TMXAResource xar = TMXAResource.getTMXAResource();
		Xid xid = gtid.toSubordinateXid();
		switch (op) {
		case TMLink.SUB_PREPARE:
			// a part this transaction manager no longer holds was rolled back (e.g. on timeout)
			if (!TMXAResource.contains(xid))
				return TxStatus.ROLLBACK;
			try {
				// Only XA_RDONLY or XA_OK is sent as a vote. Any XAException counts as a vote to
				// roll back.
				return xar.prepare(xid) == XAResource.XA_RDONLY ? (byte) XAResource.XA_RDONLY : (byte) XAResource.XA_OK;
			} catch (XAException e) {
				return TxStatus.ROLLBACK;
			}
		case TMLink.SUB_COMMIT:
			try {
				xar.commit(xid, false);
				return TxStatus.COMMIT;
			} catch (XAException e) {
				// XAER_NOTA means the branch is already gone and is taken as committed. Other
				// errors report HEURISTIC.
				return e.errorCode == XAException.XAER_NOTA ? TxStatus.COMMIT : TxStatus.HEURISTIC;
			}
		case TMLink.SUB_COMMIT_ONE_PHASE:
			try {
				xar.commit(xid, true);
				return TxStatus.COMMIT;
			} catch (XAException e) {
				// For one-phase, a missing branch or a code from XA_RBBASE to XA_RBEND means
				// rolled back.
				return e.errorCode == XAException.XAER_NOTA
						|| (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) ? TxStatus.ROLLBACK
						: TxStatus.HEURISTIC;
			}
		case TMLink.SUB_ROLLBACK:
			try {
				xar.rollback(xid);
				return TxStatus.ROLLBACK;
			} catch (XAException e) {
				return e.errorCode == XAException.XAER_NOTA ? TxStatus.ROLLBACK : TxStatus.HEURISTIC;
			}
		case TMLink.SUB_REGISTER: {
			int off = gtid.getByteLength();
			byte[] info = new byte[payload.length - off];
			System.arraycopy(payload, off, info, 0, info.length);
			RootCoordinator root = TMServer.getRootCoordinator(gtid.getLTID());
			// The ltid alone is not enough: the root found must hold the very same GTID, otherwise
			// registration is refused.
			if (root == null || !root.getGTID().equals(gtid))
				return TxStatus.ROLLBACK;
			root.registerSubCoordinatorResourceDirectly(new TMInfo(info, 0));
			return TxStatus.COMMIT;
		}
		case TMLink.SUB_QUERY: {
			// While a coordinator still holds the transaction, the outcome is not decided yet.
			if (ThreadContexts.getCoordinator(gtid) != null)
				return TMLink.UNDECIDED;
			TransactionLog log = TMServer.getTransactionLog();
			IncompletedTx tx = log == null ? null : log.find(gtid);
			// Without a logged commit decision the answer is ROLLBACK, also when there is no log.
			return tx != null && tx.getDecision() == IncompletedTx.COMMIT ? TxStatus.COMMIT : TxStatus.ROLLBACK;
		}
		default:
			return TxStatus.UNKNOWN;
		}
	}
}
