package jeus.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import jeus.io.Connector;
import jeus.io.handler.StreamContentWriter;
import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.impl.NodeInfo;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.logging.JeusLogger;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * One side of the connections of a service. An endpoint whose identity is a {@link NodeInfo} listens
 * once exported: on the shared listen port under the node's virtual id, or on its own port when the
 * node has none. Any endpoint connects to others with {@link #getSocketStream}; a connection to the
 * same node is shared while it is open.
 */
public class Endpoint {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.network");

	/** Longest wait for the answer to a connect request when the caller gives no timeout. */
	private static final int DEFAULT_HANDSHAKE_TIMEOUT = 30000;

	private final String name;
	private final IOComponentCreator ioComponentCreator;
	private final SocketID localId;
	private final ContentHandlerCreator contentHandlerCreator;
	private final ConnectionListenerFactory listenerFactory;
	private final SSLConfig sslConfig;

	/**
	 * Copy-on-write lets unexport, broadcast and the lookup iterate while connections are added or
	 * removed, without holding a lock.
	 */
	private final List<SocketStream> streams = new CopyOnWriteArrayList<SocketStream>();

	/**
	 * Volatile because the virtual listener's isActive reads it on the transport's thread, outside
	 * this endpoint's lock.
	 */
	private volatile boolean exported;
	private ServerSocket serverSocket;
	private UnifiedTransportServer unifiedServer;
	private VirtualTransportListener virtualListener;

	public Endpoint(String name, IOComponentCreator ioComponentCreator, SocketID localId,
			ConnectionListenerFactory listenerFactory) throws IOException {
		this(name, ioComponentCreator, localId, new ContentHandlerCreator(), listenerFactory, null);
	}

	public Endpoint(String name, SocketID localId, ContentHandlerCreator contentHandlerCreator,
			ConnectionListenerFactory listenerFactory) throws IOException {
		this(name, null, localId, contentHandlerCreator, listenerFactory, null);
	}

	public Endpoint(String name, IOComponentCreator ioComponentCreator, SocketID localId,
			ContentHandlerCreator contentHandlerCreator, ConnectionListenerFactory listenerFactory, SSLConfig sslConfig)
			throws IOException {
		this.name = name;
		this.ioComponentCreator = ioComponentCreator != null ? ioComponentCreator : new IOComponentCreator(1, "IO-" + name);
		this.localId = localId;
		this.contentHandlerCreator = contentHandlerCreator != null ? contentHandlerCreator : new ContentHandlerCreator();
		this.listenerFactory = listenerFactory;
		this.sslConfig = sslConfig;
	}

	String getName() {
		return name;
	}

	SocketID getLocalID() {
		return localId;
	}

	ConnectionListener createListener(Socket socket, SocketID socketID) {
		return listenerFactory.createConnectionListener(socket, socketID);
	}

	private StreamContentWriter createContentWriter() {
		return contentHandlerCreator.createContentWriter(null, ioComponentCreator.getSelectorType());
	}

	/**
	 * Starts listening when this endpoint's identity is a listening node.
	 */
	public synchronized void export() throws IOException {
		if (exported) {
			return;
		}
		if (localId instanceof NodeInfo) {
			NodeInfo node = (NodeInfo) localId;
			if (node.getVirtualID() != null) {
				exportVirtual(node);
			} else {
				exportServerSocket(node);
			}
		}
		// Also set for an identity that is not a node, where nothing listens; a later export then
		// returns at once.
		exported = true;
	}

	private void exportVirtual(final NodeInfo node) throws IOException {
		// The unified server on the base port must already run; this endpoint only registers under
		// its virtual id.
		unifiedServer = UnifiedTransportServer.getUnifiedTransportServer(node.getBasePort());
		if (unifiedServer == null) {
			throw new IOException("no listener on port " + node.getBasePort() + " to register " + node.getVirtualID());
		}
		virtualListener = new VirtualTransportListener() {
			public boolean isActive() {
				return exported;
			}

			public String getId() {
				return node.getVirtualID();
			}

			public String[] getAliases() {
				return new String[0];
			}

			public String getExposeName() {
				return name;
			}

			public void onTransport(VirtualServerTransport transport) throws TransportException {
				transport.separate();
				try {
					accept(transport.getSocket());
				} catch (IOException e) {
					// onTransport may only throw TransportException, so the IOException is
					// wrapped.
					throw new TransportException(e);
				}
			}

			public void processException() {
			}
		};
		unifiedServer.register(virtualListener);
	}

	private void exportServerSocket(NodeInfo node) throws IOException {
		SSLContext sslContext = sslConfig != null ? sslConfig.getSSLContext() : null;
		ServerSocket ss = sslContext != null ? sslContext.getServerSocketFactory().createServerSocket()
				: new ServerSocket();
		// Must precede bind, because setting reuse-address after binding has no defined effect.
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(node.getBasePort()));
		serverSocket = ss;
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, name + "-acceptor");
		// A daemon thread, so the acceptor never keeps the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptLoop() {
		ServerSocket ss = serverSocket;
		while (!ss.isClosed()) {
			Socket socket;
			try {
				socket = ss.accept();
			} catch (IOException e) {
				// unexport closes the socket, which makes accept throw. A closed socket ends the
				// loop; any other failure is logged and accepting goes on.
				if (ss.isClosed()) {
					return;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": accept failed", e);
				}
				continue;
			}
			try {
				accept(socket);
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": failed to start an accepted connection", e);
				}
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Takes an accepted socket; the listener is made when the connect request comes.
	 */
	private void accept(Socket socket) throws IOException {
		// Turns off Nagle's algorithm so small control packets go out at once.
		socket.setTcpNoDelay(true);
		// The listener is not set here; it comes with the peer's connect request.
		SocketStream stream = new SocketStream(socket, this, createContentWriter());
		stream.startReading();
	}

	/**
	 * Port this endpoint listens on, or -1 when it listens on none of its own.
	 */
	public int getServerSocketPort() {
		ServerSocket ss = serverSocket;
		if (ss != null) {
			return ss.getLocalPort();
		}
		// An endpoint on the shared listen port reports its id's base port; -1 only without an id.
		return localId != null ? localId.getBasePort() : -1;
	}

	/**
	 * Stops listening and closes every connection.
	 */
	public synchronized void unexport() {
		// Cleared first, so the virtual listener already reports inactive while it is being
		// unregistered.
		exported = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
			serverSocket = null;
		}
		if (unifiedServer != null) {
			unifiedServer.unregister(virtualListener);
			unifiedServer = null;
		}
		// Iterates a snapshot, so a stream that removes itself while closing does not disturb the
		// loop.
		for (SocketStream stream : streams) {
			stream.destroy();
		}
		streams.clear();
	}

	void addStream(SocketStream stream) {
		streams.add(stream);
	}

	void removeStream(SocketStream stream) {
		streams.remove(stream);
	}

	/**
	 * The open connections of this endpoint.
	 */
	public SocketStream[] getSocketStreams() {
		List<SocketStream> open = new ArrayList<SocketStream>();
		for (SocketStream stream : streams) {
			if (!stream.isClosed()) {
				open.add(stream);
			}
		}
		return open.toArray(new SocketStream[open.size()]);
	}

	/**
	 * Sends a message to every open connection whose peer opened it with the given connection type,
	 * except one.
	 *
	 * @return whether the message went out on at least one connection
	 */
	public boolean broadcast(int connectionType, SocketStream except, Object message) {
		boolean sent = false;
		for (SocketStream stream : getSocketStreams()) {
			SocketID peer = stream.getSocketID();
			// A connection whose peer has not sent its identity yet has no socket id and is
			// skipped.
			if (stream == except || peer == null || peer.getConnectionType() != connectionType) {
				continue;
			}
			try {
				stream.write(message);
				sent = true;
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": broadcast to " + stream + " failed", e);
				}
			}
		}
		return sent;
	}

	/**
	 * Gives an open connection to the node, connecting and making the handshake when there is none.
	 *
	 * @param retryCount      how many times to try to connect
	 * @param piggybackedData data sent with the connect request, as the listener's getPiggybackData
	 *                        gives it
	 * @param connectTimeout  milliseconds to connect, 0 for no limit
	 * @param readTimeout     milliseconds within which a message must be read whole, 0 for no limit
	 */
	public SocketStream getSocketStream(NodeInfo target, int retryCount, Object piggybackedData, int connectTimeout,
			int readTimeout) throws ConnectorException {
		// The lock covers only the lookup; connecting runs outside it.
		synchronized (this) {
			for (SocketStream stream : streams) {
				// The match relies on NodeInfo equality with the stream's socket id.
				if (!stream.isClosed() && target.equals(stream.getSocketID())) {
					return stream;
				}
			}
		}
		// Zero or negative still makes one attempt: 0 gives 1, 3 gives 3.
		int attempts = Math.max(1, retryCount);
		IOException last = null;
		for (int i = 0; i < attempts; i++) {
			try {
				return connect(target, piggybackedData, connectTimeout, readTimeout);
			} catch (IOException e) {
				last = e;
			}
		}
		// Only the cause of the last attempt is kept.
		throw new ConnectorException("cannot connect to " + target + " from " + name, last);
	}

	private SocketStream connect(NodeInfo target, Object piggybackedData, int connectTimeout, int readTimeout)
			throws IOException {
		SSLContext sslContext = sslConfig != null ? sslConfig.getSSLContext() : null;
		Connector connector = ioComponentCreator.createUnifiedTransportConnector(sslContext, sslConfig);
		Socket socket = connector.connect(target.getHost(), target.getBasePort(), null, 0, target.getVirtualID(),
				connectTimeout, readTimeout);
		SocketStream stream = null;
		try {
			stream = new SocketStream(socket, this, createContentWriter());
			stream.setSocketID(target);
			ConnectionListener listener = listenerFactory.createConnectionListener(socket, target);
			// The listener is attached before reading starts, so the first packet read already has
			// one.
			stream.setListener(listener);
			listener.connectionConnected(stream);
			stream.startReading();
			// For example, connect 5000 with read 2000 waits 5000; connect 0 with read 2000 waits
			// 2000; both 0 wait 30000.
			int handshakeTimeout = connectTimeout > 0 ? connectTimeout
					: (readTimeout > 0 ? readTimeout : DEFAULT_HANDSHAKE_TIMEOUT);
			NetworkControlPacket answer = stream.connect(localId, piggybackedData, handshakeTimeout);
			// Listed only after the peer answered, so the lookup never hands out a connection
			// still in its handshake.
			streams.add(stream);
			listener.connectionAccepted(stream, answer.getConnectionType(), answer.getData());
			return stream;
		} catch (IOException e) {
			closeQuietly(stream, socket);
			throw e;
		} catch (Exception e) {
			closeQuietly(stream, socket);
			throw new ConnectorException("connection to " + target + " was not accepted", e);
		}
	}

	private static void closeQuietly(SocketStream stream, Socket socket) {
		// Once a stream wraps the socket, teardown goes through the stream.
		if (stream != null) {
			stream.destroy();
		} else {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	@Override
	public String toString() {
		return "Endpoint(" + name + ", " + localId + ")";
	}
}
