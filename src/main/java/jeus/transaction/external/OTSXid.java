package jeus.transaction.external;

import javax.transaction.xa.Xid;

import jeus.transaction.util.XidToString;

import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.otid_t;

/**
 * The Xid of a transaction propagated through OTS: its otid split into global id and branch
 * qualifier, with the propagation context it came in (or was sent out) with.
 */
public final class OTSXid implements Xid {
	private final PropagationContext context;
	private final int formatId;
	private final byte[] gtrid;
	private final byte[] bqual;

	public OTSXid(PropagationContext context) {
		this.context = context;
		otid_t otid = context.current.otid;
		this.formatId = otid.formatID;
		// bqual_length is clamped to 0..tid.length, and the bqual is taken from the end of the
		// tid. For a 10-byte tid: bqual_length 4 gives a 6-byte gtrid and a 4-byte bqual; 12 gives
		// an empty gtrid; -1 gives an empty bqual.
		int bqualLength = Math.max(0, Math.min(otid.bqual_length, otid.tid.length));
		this.gtrid = new byte[otid.tid.length - bqualLength];
		this.bqual = new byte[bqualLength];
		System.arraycopy(otid.tid, 0, gtrid, 0, gtrid.length);
		System.arraycopy(otid.tid, gtrid.length, bqual, 0, bqualLength);
	}

	public PropagationContext getPropagationContext() {
		return context;
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		// Callers get a copy, so changing it cannot alter this Xid.
		return gtrid.clone();
	}

	public byte[] getBranchQualifier() {
		return bqual.clone();
	}

	public String toString() {
		return XidToString.getXidHexString(this);
	}
}
