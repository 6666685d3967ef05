/*
 * Formats a transaction Xid as text and parses that text back. It also trims leading zeros, copies
 * Xid arrays into XidImpl instances and describes XA error codes. getXidHexString writes the
 * format id in uppercase hex with an even digit count, then the global transaction id and, for the
 * full form, the branch qualifier. The ids are rendered by Utility.getDump and all parts are
 * joined with '.'. getXidFromXidHexString reads the same three dot-separated parts and rebuilds an
 * XidImpl, returning null instead of throwing when a part is missing or cannot be parsed.
 */
package jeus.transaction.util;

import java.util.StringTokenizer;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.XidImpl;
import jeus.util.logging.Utility;

public class XidToString {
    /**
     * Number of global transaction id bytes taken for each of the two dash-separated fields in
     * getTmaxXidString.
     */
    private static final int TMAX_SINGLE_GTID_LENGTH = 4;
    private static final String ZERO = "0";

    /**
     * Short form with only the format id and global transaction id, so branches of the same global
     * transaction give the same string.
     */
    public static String getGtidStringFromXid(Xid xid) {
        return getXidHexString(xid, false);
    }

    public static String getXidString(Xid xid) {
        return getXidHexString(xid);
    }

    public static String getXidHexString(Xid xid) {
        return getXidHexString(xid, true);
    }

    /**
     * A null Xid gives an empty string. A null id, or one whose dump is empty, is written as "00"
     * so each part stays non-empty.
     */
    public static String getXidHexString(Xid xid, boolean isFullString) {
        if (xid == null)
            return "";

        String temp = null;
        int formatId = xid.getFormatId();
        String formatIdString = Integer.toHexString(formatId).toUpperCase();
        // Pads an odd digit count with a leading zero so the id reads as whole bytes; 0x123 gives
        // "0123" while 255 gives "FF".
        if (formatIdString.length() % 2 != 0)
            formatIdString = ZERO + formatIdString;

        byte[] gtid = xid.getGlobalTransactionId();

        String gtidString = "00";
        if (gtid != null) {
            temp = Utility.getDump(gtid, 0, gtid.length, "", "", true);
            if (temp.length() > 0)
                gtidString = temp;
        }

        StringBuilder xidBuf = new StringBuilder(128);
        if (isFullString) {
            String bqString = "00";

            byte[] bq = xid.getBranchQualifier();
            if (bq != null) {
                temp = Utility.getDump(bq, 0, bq.length, "", "", true);
                if (temp.length() > 0)
                    bqString = temp;
            }
            xidBuf.append(formatIdString).append('.').append(gtidString).append('.').append(bqString);
        } else {
            xidBuf.append(formatIdString).append('.').append(gtidString);
        }
        return xidBuf.toString();
    }
    /**
     * StringTokenizer skips empty tokens, so "1..A.B" parses like "1.A.B", and tokens past the
     * third are ignored. Null is returned for fewer than three tokens, for a format id that is not
     * hex within int range, or for a part that Utility.getBytes turns into null.
     */
    public static Xid getXidFromXidHexString(String xidHex)
    {
        if (xidHex == null)
            return null;
        StringTokenizer st = new StringTokenizer(xidHex, ".");
        if (!st.hasMoreTokens())
            return null;

        int formatId;
        try {
            formatId = Integer.parseInt(st.nextToken(), 16);
        } catch (NumberFormatException e) {
            return null;
        }

        if (st.hasMoreTokens()) {
            byte[] gtid = Utility.getBytes(st.nextToken());
            if (gtid == null)
                return null;
            if (st.hasMoreTokens()) {
                byte[] bq = Utility.getBytes(st.nextToken());
                if (bq == null)
                    return null;
                else
                    return new XidImpl(gtid, bq, formatId);
            } else
                return null;
        } else
            return null;
    }
    /**
     * Builds "first-second-branch:formatId" from the first four and next four bytes of the global
     * transaction id and the whole branch qualifier. Each is dumped without spaces and stripped of
     * leading zeros, and the format id is written in decimal, unlike in getXidHexString.
     */
    private static String getTmaxXidString(Xid xid) {
        String gtidString = removeFrontPaddingFromHex(Utility.getDumpWoSpace(xid.getGlobalTransactionId(), 0, TMAX_SINGLE_GTID_LENGTH));
        String gtid2String = removeFrontPaddingFromHex(Utility.getDumpWoSpace(xid.getGlobalTransactionId(), TMAX_SINGLE_GTID_LENGTH, TMAX_SINGLE_GTID_LENGTH));
        String bqString = removeFrontPaddingFromHex(Utility.getDumpWoSpace(xid.getBranchQualifier()));

        int formatId = xid.getFormatId();
        StringBuilder xidBuf = new StringBuilder();
        xidBuf.append(gtidString).append('-').append(gtid2String).append('-').append(bqString).append(':').append(formatId);
        return xidBuf.toString();
    }
    /**
     * Skips leading '0' characters and returns "0" if nothing else remains, including for an empty
     * string. "000A" gives "A", "0000" gives "0" and "1A" is returned as is. A null argument
     * throws NullPointerException at length().
     */
    public static String removeFrontPaddingFromHex(String string)
    {
        int fIndex;
        for (fIndex = 0; fIndex < string.length() && string.charAt(fIndex) == ZERO.charAt(0); fIndex++)
            ;
            
        if (fIndex == string.length())
        	return ZERO;
        
        if (fIndex > 0)
            return string.substring(fIndex);
        else
            return string;
    }

    /**
     * Wraps each element in a new XidImpl built from it, keeping the order. The returned array's
     * runtime type is XidImpl[], so only XidImpl elements can later be stored in it, and a null
     * array throws NullPointerException.
     */
    public static Xid[] convertXids(Xid[] xids) {
        Xid[] xidImpls = new XidImpl[xids.length];
        for (int i = 0; i < xids.length; i++) {
            Xid xid = xids[i];
            xidImpls[i] = new XidImpl(xid);
        }
        return xidImpls;
    }

	/**
	 * Maps an XA error or return code from XAException to one line of text holding the number, the
	 * constant name and a short meaning; codes not listed fall to the default text.
	 */
	public static String getXAErrorCode(int i)
	{
		switch (i)
		{
			case XAException.XA_RBROLLBACK:
				return "error code : " + i + ", XA_RBROLLBACK, Indicates that the rollback was caused by an unspecified reason.";
			case XAException.XA_RBCOMMFAIL:
				return "error code : " + i + ", XA_RBCOMMFAIL, Indicates that the rollback was caused by a communication failure.";
			case XAException.XA_RBDEADLOCK:
				return "error code : " + i + ", XA_RBDEADLOCK, A deadlock was detected.";
			case XAException.XA_RBINTEGRITY:
				return "error code : " + i + ", XA_RBINTEGRITY, A condition that violates the integrity of the resource was detected.";
			case XAException.XA_RBOTHER:
				return "error code : " + i + ", XA_RBOTHER, The resource manager rolled back the transaction branch for a reason not on this list.";
			case XAException.XA_RBPROTO:
				return "error code : " + i + ", XA_RBPROTO, A protocol error occurred in the resource manager.";
			case XAException.XA_RBTIMEOUT:
				return "error code : " + i + ", XA_RBTIMEOUT, A transaction branch took too long.";
			// XA_RBEND has the same value as XA_RBTRANSIENT, so it cannot have its own case label
			// and is named in this message instead.
			case XAException.XA_RBTRANSIENT:
				return "error code : " + i + ", XA_RBTRANSIENT, May retry the transaction branch. or XA_RBEND, The inclusive upper bound of the rollback error code.";
			case XAException.XA_NOMIGRATE:
				return "error code : " + i + ", XA_NOMIGRATE, Resumption must occur where the suspension occurred.";
			case XAException.XA_HEURHAZ:
				return "error code : " + i + ", XA_HEURHAZ, The transaction branch may have been heuristically completed.";
			case XAException.XA_HEURCOM:
				return "error code : " + i + ", XA_HEURCOM, The transaction branch has been heuristically committed.";
			case XAException.XA_HEURRB:
				return "error code : " + i + ", XA_HEURRB, The transaction branch has been heuristically rolled back.";
			case XAException.XA_HEURMIX:
				return "error code : " + i + ", XA_HEURMIX, The transaction branch has been heuristically committed and rolled back.";
			case XAException.XA_RETRY:
				return "error code : " + i + ", XA_RETRY, Routine returned with no effect and may be reissued.";
			case XAException.XA_RDONLY:
				return "error code : " + i + ", XA_RDONLY, The transaction branch was read-only and has been committed.";
			case XAException.XAER_ASYNC:
				return "error code : " + i + ", XAER_ASYNC, There is an asynchronous operation already outstanding.";
			case XAException.XAER_RMERR:
				return "error code : " + i + ", XAER_RMERR, A resource manager error has occurred in the transaction branch.";
			case XAException.XAER_NOTA:
				return "error code : " + i + ", XAER_NOTA, The XID is not valid.";
			case XAException.XAER_INVAL:
				return "error code : " + i + ", XAER_INVAL, Invalid arguments were given.";
			case XAException.XAER_PROTO:
				return "error code : " + i + ", XAER_PROTO, Routine was invoked in an improper context.";
			case XAException.XAER_RMFAIL:
				return "error code : " + i + ", XAER_RMFAIL, Resource manager is unavailable.";
			case XAException.XAER_DUPID:
				return "error code : " + i + ", XAER_DUPID, The XID already exists.";
			case XAException.XAER_OUTSIDE:
				return "error code : " + i + ", XAER_OUTSIDE, The resource manager is doing work outside a global transaction.";
			default:
				return "error code : " + i + ", Unknown XAException error code";
		}
	}
}
