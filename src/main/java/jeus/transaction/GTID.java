package jeus.transaction;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * Global transaction id: the TMInfo of the transaction manager that began the transaction
 * followed by its 8-byte local transaction id (LTID). A GTID may also carry the external Xid of
 * a transaction imported from another transaction manager.
 */
public class GTID implements Serializable {
	private static final long serialVersionUID = -4121660931442802393L;

	public static final int SIZE_LTID = 8;

	protected TMInfo tmInfo;
	protected long ltid;
	/**
	 * Cache of toBytes, cleared whenever tmInfo or ltid change.
	 */
	protected byte[] id;
	protected volatile boolean invalid;
	protected Xid externalXid;
	private volatile boolean activeTimedOut;
	private transient String str;

	public GTID(TMInfo tmInfo, long ltid) {
		this.tmInfo = tmInfo;
		this.ltid = ltid;
	}

	public GTID(byte[] bytes) {
		setGTID(bytes, 0);
	}

	/**
	 * A GTID for a transaction begun for an external xid; its id is filled in later by setGTID.
	 */
	protected GTID(Xid xid) {
		this.externalXid = xid;
	}

	/**
	 * Reads the GTID from a byte array, where the TMInfo bytes start at offset.
	 */
	public void setGTID(byte[] bytes, int offset) {
		// The TMInfo type byte picks its length; the 8-byte LTID follows it.
		int tmInfoLength = bytes[offset] == TMInfo.TYPE_IPv4 ? TMInfo.SIZE_TMINFO_IPv4 : TMInfo.SIZE_TMINFO_IPv6;
		byte[] info = new byte[tmInfoLength];
		System.arraycopy(bytes, offset, info, 0, tmInfoLength);
		this.tmInfo = new TMInfo(info, 0);
		this.ltid = readLong(bytes, offset + tmInfoLength);
		this.id = null;
		this.str = null;
	}

	public void setGTID(byte[] bytes) {
		setGTID(bytes, 0);
	}

	/**
	 * The cached array itself is returned, so callers must not write into it.
	 */
	public byte[] toBytes() {
		if (id == null) {
			byte[] info = tmInfo.toBytes();
			byte[] result = new byte[info.length + SIZE_LTID];
			System.arraycopy(info, 0, result, 0, info.length);
			writeLong(result, info.length, ltid);
			id = result;
		}
		return id;
	}

	/**
	 * Writes the GTID bytes into the array at offset and returns the offset after them.
	 */
	public int toBytes(byte[] dest, int offset) {
		byte[] b = toBytes();
		System.arraycopy(b, 0, dest, offset, b.length);
		return offset + b.length;
	}

	public int getByteLength() {
		return tmInfo.getByteLength() + SIZE_LTID;
	}

	/**
	 * Marks a GTID read from a propagated context as one of this transaction manager's own: it
	 * takes this transaction manager's TMInfo.
	 */
	public void setLocal() {
		TMInfo local = TMServer.getTMInfo();
		// Only a GTID at this transaction manager's location takes over its TMInfo; the byte and
		// string caches are then rebuilt.
		if (local != null && local.isSameLocation(tmInfo)) {
			tmInfo = local;
			id = null;
			str = null;
		}
	}

	public long getLTID() {
		return ltid;
	}

	public TMInfo getTMInfo() {
		return tmInfo;
	}

	public int getPort() {
		return tmInfo.getPort();
	}

	public byte[] getIPAddress() {
		return tmInfo.getIPAddress();
	}

	public int getVPort() {
		return tmInfo.getVirtualPort();
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void invalidate() {
		invalid = true;
	}

	public boolean isActiveTimedOut() {
		return activeTimedOut;
	}

	public void setActiveTimedOut() {
		activeTimedOut = true;
	}

	public Xid getExternalXid() {
		return externalXid;
	}

	public void setExternalXid(Xid xid) {
		this.externalXid = xid;
	}

	/**
	 * The Xid of one branch of this transaction: the GTID bytes as global id, the branch number
	 * as qualifier.
	 */
	public Xid getBranchXid(int branch) {
		// writeLong fills 8 bytes from offset 0, so BQBASE_LENGTH must be at least 8; branch 3
		// ends with byte 3.
		byte[] bqual = new byte[TMConstants.BQBASE_LENGTH];
		writeLong(bqual, 0, branch);
		return new XidImpl(toBytes(), bqual, XidImpl.FORMAT_ID);
	}

	/**
	 * The Xid under which another transaction manager takes part in this transaction: the GTID
	 * bytes with the subordinate format id and no branch qualifier.
	 */
	public Xid toSubordinateXid() {
		return new XidImpl(toBytes(), new byte[0], XidImpl.SUBORDINATE_FORMAT_ID);
	}

	/**
	 * The GTID of the root transaction of a subordinate Xid (see toSubordinateXid), or null for any
	 * other Xid.
	 */
	public static GTID fromSubordinateXid(Xid xid) {
		// Another format id gives null, and so do global id bytes that cannot be parsed as a GTID.
		if (xid == null || xid.getFormatId() != XidImpl.SUBORDINATE_FORMAT_ID)
			return null;
		try {
			return new GTID(xid.getGlobalTransactionId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Returns the GTID of an Xid made by getBranchXid, or null for a foreign Xid.
	 */
	public static GTID fromBranchXid(Xid xid) {
		if (xid == null || xid.getFormatId() != XidImpl.FORMAT_ID)
			return null;
		try {
			return new GTID(xid.getGlobalTransactionId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GTID))
			return false;
		GTID other = (GTID) o;
		// A GTID without a TMInfo equals only itself.
		if (tmInfo == null || other.tmInfo == null)
			return false;
		return ltid == other.ltid && Arrays.equals(toBytes(), other.toBytes());
	}

	public int hashCode() {
		// A GTID made from an Xid hashes by identity until setGTID gives it a TMInfo. Its hash
		// then changes, so it must not sit in a hash map across that call.
		return tmInfo == null ? super.hashCode() : (int) (ltid ^ (ltid >>> 32)) ^ tmInfo.hashCode();
	}

	public String toString() {
		if (tmInfo == null)
			return "GTID(" + externalXid + ")";
		if (str == null)
			str = tmInfo.getGTID(ltid);
		return str;
	}

	static long readLong(byte[] b, int off) {
		long v = 0;
		// Big-endian: the bytes 00 00 00 00 00 00 01 02 read as 258.
		for (int i = 0; i < SIZE_LTID; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	static void writeLong(byte[] b, int off, long v) {
		// Big-endian, filling from the last byte: 258 ends in 01 02.
		for (int i = SIZE_LTID - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>>= 8;
		}
	}
}
