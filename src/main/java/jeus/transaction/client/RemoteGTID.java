/*
 * Holds the client-side state of one transaction started from an external Xid and the bytes that
 * describe it to the server. It starts unspecified; until specifyGTID stores the server's context,
 * getPropagationContext builds a small context holding the timeout and, when an external xid is
 * present, that xid. After specifyGTID it returns the stored bytes, and once the gtid is invalid
 * it returns ContextSenderReceiver.nullTxBytes. The isActive and isRollbackOnly flags are turned
 * into a JTA status, and the collector receives the reply byte that InterposedTransactionManager
 * waits on.
 */
package jeus.transaction.client;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.GTID;
import jeus.transaction.PropagationContext;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.OnePCommitResponseCollector;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM0;

public final class RemoteGTID extends GTID {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

    /**
     * Stays true until specifyGTID runs; while it is true, toString prints Unspecified and
     * getPropagationContext builds the small context.
     */
    private boolean unspecified = true;
    private boolean isRollbackOnly;
    /**
     * Holds the timeout given to the constructor unchanged; it is written into unspecified
     * contexts as an int.
     */
    private final long deadline;
    private boolean isActive = true;
    private byte[] propagationCtx;
    /**
     * Receives the reply byte of a remote prepare, commit or rollback;
     * InterposedTransactionManager registers this gtid and then waits on this collector.
     */
    public final OnePCommitResponseCollector collector = new OnePCommitResponseCollector();

    public static final int SIZE_TX_TIMEOUT = 4;
    private static final int SIZE_LENGTH = 1;
    private static final int SIZE_FORMAT_ID = 4;
    private static final int SIZE_TX_CONTEXT_TYPE = 1;
    /**
     * One type byte plus a four-byte timeout gives 5, the full size of a context without an xid
     * and the header size of one with an xid.
     */
    public static final int SIZE_UNSPECIFIED_GTID = SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT;

    public RemoteGTID(Xid xid, long timeout) {
        super(xid);

        if (logger.isLoggable(JeusMessage_TM0._1201_LEVEL)) {
            logger.logp(JeusMessage_TM0._1201_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1201);
        }
        deadline = timeout;
        if (logger.isLoggable(JeusMessage_TM0._1202_LEVEL)) {
            logger.logp(JeusMessage_TM0._1202_LEVEL, "RemoteGTID", "<init>", JeusMessage_TM0._1202, String.valueOf(timeout));
        }
    }

    public boolean isUnspecified() {
        if (logger.isLoggable(JeusMessage_TM0._1206_LEVEL)) {
            logger.logp(JeusMessage_TM0._1206_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1206, this);
        }
        if (logger.isLoggable(JeusMessage_TM0._1207_LEVEL) && unspecified) {
            logger.logp(JeusMessage_TM0._1207_LEVEL, "RemoteGTID", "isUnspecified", JeusMessage_TM0._1207, unspecified ? "not " : "");
        }

        return unspecified;
    }

    /**
     * Keeps the server's bytes to send as-is later, parses the gtid from them through setGTID, and
     * only then marks the gtid specified.
     */
    public void specifyGTID(byte[] ctx) {
        if (logger.isLoggable(JeusMessage_TM0._1208_LEVEL)) {
            logger.logp(JeusMessage_TM0._1208_LEVEL, "RemoteGTID", "specifyGTID", JeusMessage_TM0._1208, Utility.getDump(ctx));
        }
        this.propagationCtx = ctx;
        setGTID(ctx);
        unspecified = false;
    }

    public boolean isRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1209_LEVEL)) {
            logger.logp(JeusMessage_TM0._1209_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1209, this);
        }
        if (logger.isLoggable(JeusMessage_TM0._1210_LEVEL) && isRollbackOnly) {
            logger.logp(JeusMessage_TM0._1210_LEVEL, "RemoteGTID", "isRollbackOnly", JeusMessage_TM0._1210, isRollbackOnly ? "" : "not ");
        }

        return isRollbackOnly;
    }

    public void setRollbackOnly() {
        if (logger.isLoggable(JeusMessage_TM0._1211_LEVEL)) {
            logger.logp(JeusMessage_TM0._1211_LEVEL, "RemoteGTID", "setRollbackOnly", JeusMessage_TM0._1211);
        }
        isRollbackOnly = true;
    }

    /**
     * An active gtid gives ACTIVE, or MARKED_ROLLBACK once setRollbackOnly has run; an inactive
     * one gives COMMITTING, or ROLLING_BACK when marked rollback-only.
     */
    public int getStatus() {
        int status;

        if (isActive) {
            if (isRollbackOnly) {
                status = Status.STATUS_MARKED_ROLLBACK;
            } else {
                status = Status.STATUS_ACTIVE;
            }
        } else {
            if (isRollbackOnly) {
                status = Status.STATUS_ROLLING_BACK;
            } else {
                status = Status.STATUS_COMMITTING;
            }
        }

        if (logger.isLoggable(JeusMessage_TM0._1217_LEVEL)) {
            logger.logp(JeusMessage_TM0._1217_LEVEL, "RemoteGTID", "getStatus", JeusMessage_TM0._1217,
                    new Object[]{this, TxStatus.getState(status)});
        }

        return status;
    }

    public byte[] getPropagationContext() {
        if (logger.isLoggable(JeusMessage_TM0._1218_LEVEL)) {
            logger.logp(JeusMessage_TM0._1218_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1218, this);
        }
        if (invalid) {
            return ContextSenderReceiver.nullTxBytes;
        }

        // Before the server has assigned a gtid, a small context is built instead: the type byte,
        // then the timeout at offset 1. When there is an external xid, the type byte is
        // TYPE_UNSPECIFIED_CTX_WITH_XID and it is followed by length-prefixed gtid and branch bytes
        // and then the format id; otherwise the type byte is TYPE_UNSPECIFIED_CTX and only the 5
        // header bytes are sent. For example, a 3-byte gtid
        // with a 2-byte branch gives 5+1+3+1+2+4 = 16 bytes.
        if (unspecified) {
            byte[] temp;
            if (externalXid != null) {
                temp = new byte[SIZE_UNSPECIFIED_GTID + SIZE_LENGTH + externalXid.
                        getGlobalTransactionId().length + SIZE_LENGTH + externalXid.getBranchQualifier().length + SIZE_FORMAT_ID];
                temp[0] = PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID;
                int offset = SIZE_TX_CONTEXT_TYPE + SIZE_TX_TIMEOUT;
                offset = writeByteArray(externalXid.getGlobalTransactionId(), temp, offset);

                offset = writeByteArray(externalXid.getBranchQualifier(), temp, offset);
                ByteUtil.putInt(temp, offset, externalXid.getFormatId());
            } else {
                temp = new byte[SIZE_UNSPECIFIED_GTID];
                temp[0] = PropagationContext.TYPE_UNSPECIFIED_CTX;
            }
            // Written at offset 1 in both shapes and capped to the int range; for example 30000
            // stays 30000, while any long above Integer.MAX_VALUE becomes 2147483647.
            ByteUtil.putInt(temp, SIZE_TX_CONTEXT_TYPE, deadline > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) deadline);

            if (logger.isLoggable(JeusMessage_TM0._1220_LEVEL)) {
                logger.logp(JeusMessage_TM0._1220_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1220, Utility.getDump(temp));
            }
            return temp;
        }

        if (logger.isLoggable(JeusMessage_TM0._1221_LEVEL)) {
            logger.logp(JeusMessage_TM0._1221_LEVEL, "RemoteGTID", "getPropagationContext", JeusMessage_TM0._1221, Utility.getDump(propagationCtx));
        }

        return propagationCtx;
    }

    /**
     * Writes a one-byte length and then the bytes, returning the offset just past them; for
     * example, a 3-byte array written at offset 5 fills offsets 5 to 8 and returns 9.
     */
    private int writeByteArray(byte[] globalTransactionId, byte[] temp, int offset) {
        temp[offset] = (byte) globalTransactionId.length;
        offset += SIZE_LENGTH;
        System.arraycopy(globalTransactionId, 0, temp, offset, globalTransactionId.length);
        offset += globalTransactionId.length;
        return offset;
    }

    @Override
    public void setGTID(byte[] id) {
        // Every caller, including specifyGTID, parses with the fixed argument 2 passed to
        // GTID.setGTID.
        setGTID(id, 2);
    }

    @Override
    public String toString() {
        // Until the server's context is stored there is no gtid to print, so the fixed text is
        // returned instead.
        if (unspecified) {
            return "Unspecified";
        } else {
            return super.toString();
        }
    }

    /**
     * Invalidates this gtid and then dissociates the transaction id from the current thread.
     *
     * @see GTID#invalidate()
     * @see ThreadContexts#dissociateTransactionID()
     */
    @Override
    public void invalidate() {
        super.invalidate();
        ThreadContexts.dissociateTransactionID();
    }
}
