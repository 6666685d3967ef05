package jeus.transaction.comm;

import java.io.IOException;

import jeus.net.ReplyListener;
import jeus.net.SocketStream;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.collector.OnePCommitResponseCollector;

/**
 * The connection to a remote transaction manager. A client asks it to complete one of its
 * transactions (by local transaction id); a root transaction manager asks a subordinate one to
 * prepare, commit or roll back its part of a transaction (by GTID), and a subordinate registers
 * with the root or asks it for the outcome. Each request is answered by one result byte.
 */
public final class TMLink {
	/**
	 * Codes below SUB_PREPARE are client requests by ltid. TMLinkManager dispatches on msg[0] >=
	 * SUB_PREPARE, so subordinate codes must stay at 11 or above and client codes below.
	 */
	static final byte XA_PREPARE = 1;
	static final byte XA_COMPLETE = 2;
	static final byte COMMIT = 3;
	static final byte ROLLBACK = 4;
	public static final byte SUB_PREPARE = 11;
	public static final byte SUB_COMMIT = 12;
	public static final byte SUB_ROLLBACK = 13;
	public static final byte SUB_COMMIT_ONE_PHASE = 14;
	public static final byte SUB_REGISTER = 15;
	public static final byte SUB_QUERY = 16;

	/** result when the transaction manager no longer knows the transaction */
	public static final byte UNKNOWN_TRANSACTION = -1;
	/** SUB_QUERY result while the root has not decided yet */
	public static final byte UNDECIDED = 2;

	private final TMInfo target;
	private final SocketStream stream;
	private final TMLinkManager manager;

	TMLink(TMInfo target, SocketStream stream, TMLinkManager manager) {
		this.target = target;
		this.stream = stream;
		this.manager = manager;
	}

	boolean isClosed() {
		return stream.isClosed();
	}

	/**
	 * Asks for the first phase of the transaction; the answer is Terminator.prepareForXA's code.
	 */
	public void remoteXAPrepare(long ltid) throws TMException {
		send(XA_PREPARE, ltid, false);
	}

	/**
	 * Asks for the second phase: commit when commit is true, rollback otherwise.
	 */
	public void remoteXACommit(long ltid, boolean commit) throws TMException {
		send(XA_COMPLETE, ltid, commit);
	}

	/**
	 * Asks for the commit of the whole transaction (one-phase from the caller's view).
	 */
	public void remoteCommit(long ltid) throws TMException {
		send(COMMIT, ltid, true);
	}

	public void remoteRollback(long ltid) throws TMException {
		send(ROLLBACK, ltid, false);
	}

	private void send(byte op, final long ltid, boolean flag) throws TMException {
		// Layout: the op byte, the ltid as SIZE_LTID big-endian bytes, then the flag byte. If
		// SIZE_LTID is 8, ltid 0x0102 gives msg[7] = 0x01 and msg[8] = 0x02. readLtid reverses
		// this.
		byte[] msg = new byte[1 + GTID.SIZE_LTID + 1];
		msg[0] = op;
		for (int i = GTID.SIZE_LTID; i >= 1; i--)
			msg[i] = (byte) (ltid >>> (8 * (GTID.SIZE_LTID - i)));
		msg[1 + GTID.SIZE_LTID] = (byte) (flag ? 1 : 0);
		// Asynchronous: the answer goes to the manager's ResponseHandler, keyed by target and
		// ltid, not back to this caller.
		write(msg, new ReplyListener() {
			public void replyReceived(Object reply) {
				byte[] b = (byte[]) reply;
				// An empty reply counts as UNKNOWN_TRANSACTION.
				manager.responseReceived(target, ltid, b.length > 0 ? b[0] : UNKNOWN_TRANSACTION);
			}

			public void replyFailed(Exception cause) {
				manager.responseReceived(target, ltid, UNKNOWN_TRANSACTION);
			}
		});
	}

	/**
	 * Sends a request about a transaction of the domain and waits for its result.
	 *
	 * @param payload the GTID bytes, followed by more data for some requests
	 * @param timeout milliseconds to wait
	 */
	public byte call(byte op, byte[] payload, long timeout) throws TMException {
		byte[] msg = new byte[1 + payload.length];
		msg[0] = op;
		System.arraycopy(payload, 0, msg, 1, payload.length);
		// A new collector for each call, so concurrent calls on one link never share an answer.
		final OnePCommitResponseCollector collector = new OnePCommitResponseCollector();
		write(msg, new ReplyListener() {
			public void replyReceived(Object reply) {
				byte[] b = (byte[]) reply;
				collector.setResponse(b.length > 0 ? b[0] : UNKNOWN_TRANSACTION);
			}

			public void replyFailed(Exception cause) {
				collector.setResponse(UNKNOWN_TRANSACTION);
			}
		});
		// Throws TMException when no answer comes within timeout. A timeout of zero or less waits
		// without limit.
		return collector.waiting(timeout);
	}

	private void write(byte[] msg, ReplyListener listener) throws TMException {
		try {
			stream.write(msg, listener);
		} catch (IOException e) {
			throw new TMException("cannot reach the transaction manager " + target, e);
		}
	}

	static long readLtid(byte[] msg) {
		long v = 0;
		// Reads bytes 1 to SIZE_LTID, big-endian. The & 0xFF stops sign extension of bytes at 0x80
		// or above.
		for (int i = 1; i <= GTID.SIZE_LTID; i++)
			v = (v << 8) | (msg[i] & 0xFF);
		return v;
	}
}
