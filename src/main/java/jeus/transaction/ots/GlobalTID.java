package jeus.transaction.ots;

import java.util.Arrays;

import org.omg.CosTransactions.otid_t;

/**
 * An OTS transaction identifier, equal to another (or to an otid_t) of the same format id and tid
 * bytes.
 */
public final class GlobalTID {
	private final int formatID;
	private final byte[] tid;

	public GlobalTID(otid_t otid) {
		this(otid.formatID, otid.tid);
	}

	public GlobalTID(int formatID, byte[] tid) {
		this.formatID = formatID;
		// The tid array is kept, not copied; changing it later changes equals and hashCode.
		this.tid = tid;
	}

	public boolean equals(Object o) {
		// Only formatID and tid are compared; bqual_length of the otid_t is ignored.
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
