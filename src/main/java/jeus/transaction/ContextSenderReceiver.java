package jeus.transaction;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.transaction.NotSupportedException;

import jeus.transaction.client.RemoteGTID;
import jeus.util.logging.JeusLogger;

/**
 * Writes the transaction context of the calling thread for a remote call and reads the one that
 * comes with a call or its reply. The first byte tells the kind: -1 no transaction, -2 a
 * transaction that the caller has not begun yet (a 4-byte timeout follows), -3 the same for an
 * external Xid (timeout, then the Xid), otherwise a PropagationContext.
 */
public class ContextSenderReceiver {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * One array shared by every caller and returned by getPropagationContext, so nobody may write
	 * into it.
	 */
	public static final byte[] nullTxBytes = { PropagationContext.TYPE_NULL_CTX };

	/** readTMCtx: nothing to return to the caller. */
	public static final int CTX_NONE = 0;
	/** readTMCtx: a transaction was begun here for the caller; its context goes back with the reply. */
	public static final int CTX_RETURN = 1;
	/** readTMCtx: an imported transaction whose registration is checked when the call ends. */
	public static final int CTX_CHECK_REGISTRATION = 2;

	protected ContextSenderReceiver() {
	}

	/**
	 * The context of the calling thread's transaction, or null when it has none.
	 */
	public static PropagationContext getContext() {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		// A RemoteGTID already carries bytes made elsewhere, so no PropagationContext is built for
		// it here.
		if (gtid == null || gtid.isInvalid() || gtid instanceof RemoteGTID)
			return null;
		return new PropagationContext(propagatedGTID(gtid), remainingTimeout(gtid), new HashMap<String, Object>());
	}

	private static long remainingTimeout(GTID gtid) {
		Coordinator coord = ThreadContexts.getCoordinator(gtid);
		if (coord == null)
			return TMConfig.activeTO;
		long remaining = coord.getRemainingTimeout();
		// Clamped to 0 once the deadline has passed, since getRemainingTimeout turns negative
		// then.
		return remaining > 0 ? remaining : 0;
	}

	public static byte[] getPropagationContext() {
		return getPropagationContext(new HashMap<String, Object>());
	}

	/**
	 * The context bytes of the calling thread's transaction; contextMap may name the callee's
	 * TMInfo (PropagationContext.TMINFO).
	 */
	public static byte[] getPropagationContext(Map<String, Object> contextMap) {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid == null || gtid.isInvalid())
			return nullTxBytes;
		if (gtid instanceof RemoteGTID)
			return ((RemoteGTID) gtid).getPropagationContext();
		// The map is copied, so later changes to the caller's map do not reach the context.
		return new PropagationContext(propagatedGTID(gtid), remainingTimeout(gtid),
				new HashMap<String, Object>(contextMap)).getBytes();
	}

	/**
	 * Reads a context from the stream of a call and applies it to the calling thread.
	 */
	public static int readTMCtx(DataInput din) throws IOException {
		byte first = din.readByte();
		byte[] ctx;
		if (first == PropagationContext.TYPE_NULL_CTX) {
			ctx = nullTxBytes;
		} else if (first == PropagationContext.TYPE_UNSPECIFIED_CTX) {
			// The type byte counts in SIZE_UNSPECIFIED_GTID; it was already read, so only the rest
			// is read from offset 1.
			ctx = new byte[RemoteGTID.SIZE_UNSPECIFIED_GTID];
			ctx[0] = first;
			din.readFully(ctx, 1, ctx.length - 1);
		} else if (first == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {
			byte[] head = new byte[RemoteGTID.SIZE_UNSPECIFIED_GTID];
			head[0] = first;
			din.readFully(head, 1, head.length - 1);
			// Each length is one unsigned byte (0 to 255), and the format id after them is a fixed
			// 4 bytes.
			byte[] gtrid = new byte[din.readUnsignedByte()];
			din.readFully(gtrid);
			byte[] bqual = new byte[din.readUnsignedByte()];
			din.readFully(bqual);
			byte[] format = new byte[4];
			din.readFully(format);
			// The fields are laid out again as they were read, so beginForCaller parses them from
			// the array. With a 3-byte gtrid and a 2-byte bqual this is head + 1 + 3 + 1 + 2 + 4
			// bytes.
			ctx = new byte[head.length + 1 + gtrid.length + 1 + bqual.length + 4];
			int off = 0;
			System.arraycopy(head, 0, ctx, off, head.length);
			off += head.length;
			ctx[off++] = (byte) gtrid.length;
			System.arraycopy(gtrid, 0, ctx, off, gtrid.length);
			off += gtrid.length;
			ctx[off++] = (byte) bqual.length;
			System.arraycopy(bqual, 0, ctx, off, bqual.length);
			off += bqual.length;
			System.arraycopy(format, 0, ctx, off, 4);
		} else {
			// Any other first byte is the high byte of a 2-byte length. First 0x01 and next 0x20
			// give 288, and both bytes are put back as the length field.
			int length = ((first & 0xFF) << 8) | din.readUnsignedByte();
			ctx = new byte[PropagationContext.SIZE_GTID_LENGTH_FIELD + length];
			ctx[0] = first;
			ctx[1] = (byte) length;
			din.readFully(ctx, PropagationContext.SIZE_GTID_LENGTH_FIELD, length);
		}
		return readTMCtx(ctx);
	}

	/**
	 * Applies a received context to the calling thread and returns what the reply must do:
	 * CTX_NONE, CTX_RETURN or CTX_CHECK_REGISTRATION.
	 */
	public static int readTMCtx(byte[] ctx) {
		// Null or empty input counts as no transaction; the thread is dissociated either way.
		if (ctx == null || ctx.length == 0 || ctx[0] == PropagationContext.TYPE_NULL_CTX) {
			ThreadContexts.dissociateTransactionID();
			return CTX_NONE;
		}
		if (ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX || ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {
			beginForCaller(ctx);
			return CTX_RETURN;
		}
		// a context sent back to a caller whose transaction was unspecified
		GTID current = ThreadContexts.getAssociatedTransactionID();
		// Checked before parsing: a reply to an unspecified caller fills in its RemoteGTID instead
		// of associating a new GTID.
		if (current instanceof RemoteGTID && ((RemoteGTID) current).isUnspecified()) {
			((RemoteGTID) current).specifyGTID(ctx);
			return CTX_NONE;
		}
		PropagationContext pctx = new PropagationContext(ctx);
		return associate(pctx) ? CTX_CHECK_REGISTRATION : CTX_NONE;
	}

	/**
	 * Begins the transaction that a caller without a transaction manager asked for.
	 */
	private static void beginForCaller(byte[] ctx) {
		// The 4-byte timeout sits right after the type byte.
		long timeout = jeus.util.ByteUtil.convertToInt(ctx, 1);
		javax.transaction.xa.Xid xid = null;
		if (ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {
			int off = RemoteGTID.SIZE_UNSPECIFIED_GTID;
			byte[] gtrid = new byte[ctx[off++] & 0xFF];
			System.arraycopy(ctx, off, gtrid, 0, gtrid.length);
			off += gtrid.length;
			byte[] bqual = new byte[ctx[off++] & 0xFF];
			System.arraycopy(ctx, off, bqual, 0, bqual.length);
			off += bqual.length;
			xid = new XidImpl(gtrid, bqual, jeus.util.ByteUtil.convertToInt(ctx, off));
		}
		// The thread's old association is dropped before the new transaction is created.
		ThreadContexts.dissociateTransactionID();
		try {
			TMServer.create(xid, timeout);
		} catch (NotSupportedException e) {
			// Checked failures become unchecked, so readTMCtx declares only IOException.
			throw new IllegalStateException(e.getMessage(), e);
		} catch (TMNotAvailableException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Associates the calling thread with the transaction of the context. A transaction of another
	 * transaction manager of the domain is imported under its subordinate Xid: a local part that
	 * registers with the root when the call ends (ServerContextSenderReceiver.checkTransaction).
	 *
	 * @return true when the transaction was imported, so the end of the call must be checked
	 */
	static boolean associate(PropagationContext pctx) {
		GTID gtid = pctx.getGTID();
		Coordinator coord = ThreadContexts.getCoordinator(gtid);
		if (coord != null) {
			// The coordinator's own GTID instance is used, so the thread sees the invalidation
			// that destroy sets on it.
			ThreadContexts.associateTransactionID(coord.getGTID());
			return false;
		}
		TMInfo local = TMServer.getTMInfo();
		// Only a transaction begun by another transaction manager is imported, and only when this
		// one is running.
		if (local != null && !local.isGeneratedAtThisTM(gtid)) {
			try {
				ThreadContexts.dissociateTransactionID();
				TMXAResource.getTMXAResource().begin(gtid.toSubordinateXid(), pctx.getTimeout());
				ServerContextSenderReceiver.imported(gtid, pctx.needToRootRegister());
				return true;
			} catch (Exception e) {
				// A failed import falls through to associating the bare GTID, and false is
				// returned.
				logger.log(Level.WARNING, "cannot import the transaction " + gtid, e);
			}
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "transaction " + gtid + " has no coordinator in this transaction manager");
		ThreadContexts.associateTransactionID(gtid);
		return false;
	}

	/**
	 * The GTID to send for the thread's transaction: the root's for an imported one.
	 */
	private static GTID propagatedGTID(GTID gtid) {
		// An imported transaction carries the root's subordinate Xid, so callees get the root's
		// GTID, not the local part's.
		GTID root = GTID.fromSubordinateXid(gtid.getExternalXid());
		return root != null ? root : gtid;
	}

	/**
	 * Applies the context that came back with a remote exception or reply.
	 */
	public static void contextPropagated(byte[] ctx, TMInfo sender) {
		// A null context leaves the thread's association as it is; readTMCtx(null) would
		// dissociate it.
		if (ctx != null)
			readTMCtx(ctx);
	}
}
