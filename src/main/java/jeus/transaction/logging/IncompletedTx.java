package jeus.transaction.logging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.XidImpl;

/**
 * A transaction of the transaction log that has not finished: its decision (commit, or prepared
 * and waiting for the decision of an external transaction manager) and its branches, each with
 * the resource that holds it.
 */
public final class IncompletedTx implements Serializable {
	private static final long serialVersionUID = -4915519337263453316L;

	/**
	 * These values are written as the record type byte. TransactionLog uses 3 for its done
	 * records, so none of them may collide.
	 */
	public static final byte COMMIT = 1;
	public static final byte PREPARED = 2;

	private final GTID gtid;
	private final Xid externalXid;
	private final byte decision;
	/**
	 * xids and references are parallel: index i of each is the same branch, so references must be
	 * at least as long as xids.
	 */
	private final Xid[] xids;
	private final ReferenceInfo[] references;
	private final boolean[] done;

	public IncompletedTx(GTID gtid, Xid externalXid, byte decision, Xid[] xids, ReferenceInfo[] references) {
		this.gtid = gtid;
		this.externalXid = externalXid;
		this.decision = decision;
		this.xids = xids;
		this.references = references;
		// All branches start pending. TransactionLog does not write these flags, so a transaction
		// read back from the log has every branch pending.
		this.done = new boolean[xids.length];
	}

	public GTID getGTID() {
		return gtid;
	}

	public Xid getExternalXid() {
		return externalXid;
	}

	public byte getDecision() {
		return decision;
	}

	public Xid[] getXids() {
		return xids;
	}

	public ReferenceInfo[] getReferences() {
		return references;
	}

	/**
	 * branch must be within 0..xids.length-1, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public synchronized void setDone(int branch) {
		done[branch] = true;
	}

	public synchronized boolean isDone(int branch) {
		return done[branch];
	}

	/**
	 * Marks the branch of the given xid finished; returns false when it is not a branch of this
	 * transaction.
	 */
	public synchronized boolean markDone(Xid xid) {
		for (int i = 0; i < xids.length; i++) {
			// Only the first matching branch is marked when the same xid appears twice.
			if (XidImpl.equalsXid(xids[i], xid)) {
				done[i] = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * A transaction with no branches counts as all done.
	 */
	public synchronized boolean isAllDone() {
		for (boolean d : done)
			if (!d)
				return false;
		return true;
	}

	/**
	 * The resources of the branches not finished yet.
	 */
	public synchronized List<ReferenceInfo> getPendingReferences() {
		List<ReferenceInfo> list = new ArrayList<ReferenceInfo>();
		for (int i = 0; i < xids.length; i++)
			if (!done[i])
				list.add(references[i]);
		return list;
	}

	public String toString() {
		// Any decision other than COMMIT is shown as PREPARED.
		return "IncompletedTx[" + gtid + ", " + (decision == COMMIT ? "COMMIT" : "PREPARED") + ", "
				+ getPendingReferences() + "]";
	}
}
