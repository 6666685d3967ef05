package jeus.transaction.client;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.SystemRollbackException;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.transaction.TxStatus;
import jeus.transaction.comm.TMLink;
import jeus.transaction.comm.TMLinkManager;

/**
 * The transaction manager of a client process without its own: a transaction begun here is a
 * RemoteGTID that the first server called begins for real (see ContextSenderReceiver); its
 * completion is asked of that server's transaction manager over a TMLink.
 */
public final class TMClient {
	/** The RemoteGTID of each thread (the thread's transaction association). */
	public static final ThreadLocal<GTID> contexts = new ThreadLocal<GTID>() {
		// get and set go through ThreadContexts, so this ThreadLocal stores nothing itself and
		// shares the thread's association with the rest of the transaction manager.
		public GTID get() {
			return ThreadContexts.getAssociatedTransactionID();
		}

		public void set(GTID gtid) {
			ThreadContexts.associateTransactionID(gtid);
		}
	};

	/** The transactions whose remote answer a thread waits for. */
	public static final Map<RemoteGTID, RemoteGTID> responseCollector = new ConcurrentHashMap<RemoteGTID, RemoteGTID>();

	public static volatile TMLinkManager linkManager;

	private TMClient() {
	}

	public static synchronized void init(TransactionManagerDescriptor descriptor, int localPort, int vPort)
			throws TMException {
		// Runs on every call; only the link manager is created once.
		TMConfig.configure(descriptor);
		TMConfig.isClientTM = true;
		if (linkManager == null) {
			try {
				linkManager = TMLinkManager.createClient(new TMLinkManager.ResponseHandler() {
					public void responseReceived(TMInfo from, long ltid, byte result) {
						// An ltid alone is not enough to match: the answering TMInfo must equal
						// the transaction's too.
						for (RemoteGTID rgtid : responseCollector.keySet()) {
							if (rgtid.getLTID() == ltid && from.equals(rgtid.getTMInfo()))
								rgtid.collector.setResponse(result);
						}
					}
				});
			} catch (IOException e) {
				throw new TMException("cannot start the client transaction manager", e);
			}
		}
	}

	public static synchronized void shutdown() {
		if (linkManager != null)
			linkManager.shutdown();
		linkManager = null;
		TMConfig.isClientTM = false;
	}

	/**
	 * Begins a transaction on the calling thread; it gets its real id from the first server it
	 * reaches.
	 *
	 * @param xid the external Xid it is begun for, or null
	 * @param timeout timeout in milliseconds
	 */
	public static void create(Xid xid, long timeout) throws NotSupportedException {
		GTID current = ThreadContexts.getAssociatedTransactionID();
		// An invalidated id left on the thread after commit or rollback does not block a new
		// begin.
		if (current != null && !current.isInvalid())
			throw new NotSupportedException("the thread is already associated with the transaction " + current);
		// A timeout of zero or less falls back to TMConfig.activeTO.
		ThreadContexts.associateTransactionID(new RemoteGTID(xid, timeout > 0 ? timeout : TMConfig.activeTO));
	}

	public static RemoteGTID getRemoteGTID() {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		return gtid instanceof RemoteGTID ? (RemoteGTID) gtid : null;
	}

	public static void commit() throws RollbackException, HeuristicMixedException, SystemException {
		commit(getRemoteGTID());
	}

	/**
	 * Commits the transaction; it is no longer associated with the thread afterwards.
	 */
	public static void commit(RemoteGTID rgtid) throws RollbackException, HeuristicMixedException, SystemException {
		if (rgtid == null || rgtid.isInvalid())
			throw new IllegalStateException("no transaction to commit");
		try {
			// A rollback-only transaction is rolled back on the server when one has begun it, and
			// RollbackException is thrown either way.
			if (rgtid.isRollbackOnly()) {
				if (!rgtid.isUnspecified())
					ask(rgtid, false);
				throw new RollbackException("the transaction was marked for rollback");
			}
			// Still unspecified means no server has begun it, so there is nothing remote to
			// commit.
			if (rgtid.isUnspecified())
				return;
			byte result = ask(rgtid, true);
			switch (result) {
			case TxStatus.COMMIT:
				return;
			case TxStatus.ROLLBACK:
				throw new RollbackException();
			case TxStatus.ROLLBACK_IN_BEFORE_COMPLETION:
				throw new SystemRollbackException();
			case TxStatus.HEURISTIC:
				throw new HeuristicMixedException();
			default:
				throw new SystemException("the outcome of " + rgtid + " is unknown : " + result);
			}
		} finally {
			// Invalidated on every path, exceptions included, so the thread can create a new
			// transaction.
			rgtid.invalidate();
		}
	}

	/**
	 * Rolls back the given transaction, or the thread's one when null.
	 */
	public static void rollback(RemoteGTID rgtid) throws SystemException {
		// Null means the thread's own transaction.
		if (rgtid == null)
			rgtid = getRemoteGTID();
		if (rgtid == null || rgtid.isInvalid())
			throw new IllegalStateException("no transaction to roll back");
		try {
			if (!rgtid.isUnspecified())
				ask(rgtid, false);
		} finally {
			rgtid.invalidate();
		}
	}

	private static byte ask(RemoteGTID rgtid, boolean commit) throws SystemException {
		TMLinkManager manager = linkManager;
		if (manager == null)
			throw new SystemException("the client transaction manager is not started");
		// Registered before the request is sent, so an answer that arrives before waiting starts
		// still reaches the collector. It is removed in finally, even on timeout.
		responseCollector.put(rgtid, rgtid);
		try {
			TMLink link = manager.getLink(rgtid.getTMInfo());
			if (commit)
				link.remoteCommit(rgtid.getLTID());
			else
				link.remoteRollback(rgtid.getLTID());
			// Waits up to TMConfig.commitTO. A failed reply is delivered as
			// TMLink.UNKNOWN_TRANSACTION.
			return rgtid.collector.waiting(TMConfig.commitTO);
		} catch (TMException e) {
			// A timeout, an interrupt or a connection failure is rethrown as SystemException, with
			// the TMException as its cause.
			SystemException se = new SystemException(e.getMessage());
			se.initCause(e);
			throw se;
		} finally {
			responseCollector.remove(rgtid);
		}
	}
}
