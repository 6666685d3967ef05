package jeus.transaction.ots;

import java.util.Arrays;

import org.omg.CosTransactions.otid_t;

/**
 * An OTS transaction identifier (format id, branch qualifier length and tid bytes) with value
 * equality.
 */
public final class GlobalTID {
	private final int formatID;
	private final int bqualLength;
	private final byte[] tid;

	public GlobalTID(otid_t otid) {
		this(otid.formatID, otid.bqual_length, otid.tid);
	}

	public GlobalTID(int formatID, int bqualLength, byte[] tid) {
		this.formatID = formatID;
		this.bqualLength = bqualLength;
		this.tid = tid;
	}

	public otid_t toOtid() {
		return new otid_t(formatID, bqualLength, tid);
	}

	public boolean equals(Object o) {
		if (o instanceof otid_t)
			o = new GlobalTID((otid_t) o);
		if (!(o instanceof GlobalTID))
			return false;
		GlobalTID other = (GlobalTID) o;
		return formatID == other.formatID && Arrays.equals(tid, other.tid);
	}

	public int hashCode() {
		return formatID ^ Arrays.hashCode(tid);
	}
}
