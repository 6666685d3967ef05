package jeus.transaction.comm;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;

import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.transaction.SystemRollbackException;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.Terminator;
import jeus.transaction.TxStatus;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;

/**
 * The links between transaction managers. On a server it listens under the virtual id of its
 * TMInfo and completes the transactions that clients ask for; on a client it keeps one link per
 * remote transaction manager and routes their answers to the waiting threads.
 */
public final class TMLinkManager implements ConnectionListenerFactory {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/** Routes an answer of a remote transaction manager to the thread that waits for it. */
	public interface ResponseHandler {
		void responseReceived(TMInfo from, long ltid, byte result);
	}

	private final Endpoint endpoint;
	private final ResponseHandler handler;
	private final Map<TMInfo, TMLink> links = new ConcurrentHashMap<TMInfo, TMLink>();
	/**
	 * Daemon threads, so link work never keeps the JVM alive.
	 */
	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TM-Link-Worker");
			t.setDaemon(true);
			return t;
		}
	});

	private TMLinkManager(NodeInfo localId, ResponseHandler handler) throws IOException {
		this.endpoint = new Endpoint("TM", localId, null, this);
		this.handler = handler;
	}

	/**
	 * The link manager of a client process, which only connects.
	 */
	public static TMLinkManager createClient(ResponseHandler handler) throws IOException {
		// The endpoint is never exported, so a client accepts no requests.
		return new TMLinkManager(new NodeInfo("localhost", 0, null, true), handler);
	}

	/**
	 * The link manager of a server's transaction manager, listening under its virtual id.
	 */
	public static TMLinkManager createServer(TMInfo tmInfo) throws IOException {
		TMLinkManager manager = new TMLinkManager(new NodeInfo(tmInfo.getHost(), tmInfo.getBasePort(),
				tmInfo.getVirtualID()), null);
		// Exporting lets other transaction managers and clients connect to this one.
		manager.endpoint.export();
		return manager;
	}

	public TMLink getLink(TMInfo target) throws TMException {
		// Fast path without the lock. A missing or closed link is replaced under the lock, and the
		// second check keeps two threads from both connecting.
		TMLink link = links.get(target);
		if (link != null && !link.isClosed())
			return link;
		synchronized (this) {
			link = links.get(target);
			if (link != null && !link.isClosed())
				return link;
			try {
				SocketStream stream = endpoint.getSocketStream(new NodeInfo(target.getHost(), target.getBasePort(),
						target.getVirtualID()), 2, null, 0, 0);
				link = new TMLink(target, stream, this);
			} catch (IOException e) {
				throw new TMException("cannot connect to the transaction manager " + target, e);
			}
			links.put(target, link);
			return link;
		}
	}

	void responseReceived(TMInfo from, long ltid, byte result) {
		// A server manager has no handler, so answers to its own send requests are dropped. Its
		// own requests go through call with a collector.
		if (handler != null)
			handler.responseReceived(from, ltid, result);
	}

	public void shutdown() {
		links.clear();
		endpoint.unexport();
		workers.shutdown();
	}

	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		return new Listener();
	}

	/**
	 * Completes a transaction of this transaction manager as a request asks, and returns the
	 * result byte.
	 */
	static byte process(byte op, long ltid, boolean flag) {
		RootCoordinator coord = TMServer.getRootCoordinator(ltid);
		// For an unknown ltid, an XA prepare gets the XA code XAER_RMERR and every other request
		// gets ROLLBACK.
		if (coord == null)
			return op == TMLink.XA_PREPARE ? (byte) XAException.XAER_RMERR : TxStatus.ROLLBACK;
		switch (op) {
		case TMLink.XA_PREPARE:
			return Terminator.prepareForXA(coord);
		case TMLink.XA_COMPLETE:
			if (flag)
				return Terminator.commitForXA(coord);
			// Only HEURISTIC is passed through; any other result of the rollback is reported as
			// ROLLBACK.
			return Terminator.rollback(coord) == TxStatus.HEURISTIC ? TxStatus.HEURISTIC : TxStatus.ROLLBACK;
		case TMLink.COMMIT:
			try {
				Terminator.commit(coord);
				return TxStatus.COMMIT;
			} catch (SystemRollbackException e) {
				return TxStatus.ROLLBACK_IN_BEFORE_COMPLETION;
			} catch (RollbackException e) {
				return TxStatus.ROLLBACK;
			} catch (HeuristicMixedException e) {
				return TxStatus.HEURISTIC;
			} catch (IllegalStateException e) {
				return TxStatus.UNKNOWN;
			}
		case TMLink.ROLLBACK:
			return Terminator.rollback(coord);
		default:
			return TxStatus.UNKNOWN;
		}
	}

	private final class Listener implements ConnectionListener {
		public void connectionConnected(SocketStream sockStream) {
		}

		public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) {
		}

		public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
			// Messages run on the worker pool, not on the thread that delivers them.
			workers.execute(messageProcessor);
		}

		public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
			return piggybackedData;
		}

		public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception {
			byte[] msg = (byte[]) message;
			byte result;
			try {
				// Subordinate requests carry a GTID; the others carry an ltid and end with the
				// flag byte.
				if (msg[0] >= TMLink.SUB_PREPARE)
					result = SubordinateTransactions.process(msg[0], msg);
				else
					result = process(msg[0], TMLink.readLtid(msg), msg[msg.length - 1] != 0);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "failed to complete a transaction for " + sockStream, e);
				result = TxStatus.UNKNOWN;
			}
			sockStream.writeReply(new byte[] { result });
		}

		public void connectionClosed(Exception exception, SocketStream sockStream) {
			// Drops every closed link, not only the one of sockStream. remove(key, value) leaves
			// alone a link that another thread has just replaced.
			for (Map.Entry<TMInfo, TMLink> e : links.entrySet())
				if (e.getValue().isClosed())
					links.remove(e.getKey(), e.getValue());
		}
	}
}
