package jeus.transaction;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

import jeus.transaction.util.XidToString;

/**
 * Plain serializable Xid: format id, global transaction id and branch qualifier.
 */
public final class XidImpl implements Xid, Serializable {
	private static final long serialVersionUID = 2217424474652846251L;

	/**
	 * Format id of the xids this transaction manager creates for its own transactions.
	 */
	public static final int FORMAT_ID = 0x4A545831;

	/**
	 * Format id of the Xid under which a transaction of another transaction manager of the domain
	 * is imported here (GTID.toSubordinateXid).
	 */
	public static final int SUBORDINATE_FORMAT_ID = 0x4A545832;

	private final int formatId;
	private final byte[] gtrid;
	private final byte[] bqual;

	public XidImpl(byte[] gtrid, byte[] bqual, int formatId) {
		this.formatId = formatId;
		// Arrays are cloned on the way in and out, so no caller can change a stored xid. A null
		// array becomes an empty one.
		this.gtrid = gtrid == null ? new byte[0] : gtrid.clone();
		this.bqual = bqual == null ? new byte[0] : bqual.clone();
	}

	public XidImpl(Xid xid) {
		this(xid.getGlobalTransactionId(), xid.getBranchQualifier(), xid.getFormatId());
	}

	public int getFormatId() {
		return formatId;
	}

	public byte[] getGlobalTransactionId() {
		return gtrid.clone();
	}

	public byte[] getBranchQualifier() {
		return bqual.clone();
	}

	/**
	 * Compares two xids by format id, global transaction id and branch qualifier.
	 */
	public static boolean equalsXid(Xid a, Xid b) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		// Compares by content. The getters of XidImpl return copies, so every comparison
		// allocates.
		return a.getFormatId() == b.getFormatId()
				&& Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
				&& Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
	}

	public boolean equals(Object o) {
		// Equal to any Xid implementation with the same three parts, not only to an XidImpl.
		return o instanceof Xid && equalsXid(this, (Xid) o);
	}

	public int hashCode() {
		// Consistent with equals: equal format ids and equal array contents give equal hashes.
		return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
	}

	public String toString() {
		return XidToString.getXidHexString(this);
	}
}
