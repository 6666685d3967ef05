package jeus.transport.unification;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jeus.io.helper.IOComponentCreator;
import jeus.net.SocketProxy;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportServer;
import jeus.transport.jeus.StreamMessageTransport;
import jeus.transport.jeus.MessageTransportFactory;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.logging.JeusLogger;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * A listen port shared by many services. A client names the service by its virtual id first (see
 * {@link SocketProxy}); the empty id reaches the port's own accept listener, which gets a message
 * transport. A connection that names no id is offered to the server socket of the protocol its first
 * bytes show, such as RMI. Every listener of the server's configuration is one of these, kept by name.
 */
public class UnifiedTransportServer implements TransportServer {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transport");

	/** Longest wait, in milliseconds, for a new connection to name its service. */
	private static final int DEFAULT_HANDSHAKE_TIMEOUT = 30000;

	/**
	 * Keyed by listener name in bind order, so a later port with the same name replaces the
	 * earlier entry. Guarded by the map's own lock, not by any server.
	 */
	private static final Map<String, UnifiedTransportServer> servers = new LinkedHashMap<String, UnifiedTransportServer>();
	/**
	 * Shared by all ports, so any port can hand a connection to any protocol socket. Copy-on-write
	 * lets dispatch threads iterate without a lock.
	 */
	private static final List<UnifiedTransportServerSocket> protocolSockets = new CopyOnWriteArrayList<UnifiedTransportServerSocket>();

	private final UnifiedTransportConfig config;
	private final ServerSocket serverSocket;
	private final SSLContext sslContext;
	/**
	 * The id and every alias map to the same listener, so one listener can sit under many keys.
	 */
	private final Map<String, VirtualTransportListener> listeners = new ConcurrentHashMap<String, VirtualTransportListener>();
	/**
	 * Sockets this port still owns and closes on stop. A socket leaves once a service takes it
	 * over.
	 */
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private volatile TransportAcceptListener acceptListener;
	/**
	 * Guarded by the instance lock in preStart; it is set once and never reset.
	 */
	private boolean accepting;

	UnifiedTransportServer(UnifiedTransportConfig config) throws TransportException {
		this.config = config;
		try {
			ServerSocket ss = new ServerSocket();
			// Reuse lets a restarted server bind while old connections on the port are still in
			// TIME_WAIT.
			ss.setReuseAddress(true);
			String host = config.getHost();
			// A null or empty host listens on all interfaces.
			ss.bind(host != null && host.length() > 0 ? new InetSocketAddress(host, config.getPort())
					: new InetSocketAddress(config.getPort()), config.getBackLog());
			this.serverSocket = ss;
		} catch (IOException e) {
			throw new TransportException("cannot listen at " + config.getHost() + ":" + config.getPort(), e);
		}
		this.sslContext = config.getSSLConfig() != null ? config.getSSLConfig().getSSLContext() : null;
		synchronized (servers) {
			// Registered only after the bind succeeded, so a failed bind leaves no entry.
			servers.put(config.getName(), this);
		}
	}

	// ---------------------------------------------------------------- registry

	public static UnifiedTransportServer getUnifiedTransportServer(String name) {
		synchronized (servers) {
			return servers.get(name);
		}
	}

	/**
	 * The shared listen port bound to the given port, or null.
	 */
	public static UnifiedTransportServer getUnifiedTransportServer(int port) {
		synchronized (servers) {
			for (UnifiedTransportServer server : servers.values()) {
				// Only the port number is compared, so when two ports share a number on different
				// hosts, the first registered wins.
				if (server.getAddress().getPort() == port) {
					return server;
				}
			}
		}
		return null;
	}

	static UnifiedTransportServer getFirstUnifiedTransportServer() {
		synchronized (servers) {
			// First in registration order, because the map is linked.
			return servers.isEmpty() ? null : servers.values().iterator().next();
		}
	}

	public static Collection<UnifiedTransportServer> getAllUnifiedTransportServer() {
		synchronized (servers) {
			return new ArrayList<UnifiedTransportServer>(servers.values());
		}
	}

	/**
	 * Logs every shared listen port with the services registered on it.
	 */
	public static void dumpUnifiedTransportServers() {
		if (!logger.isLoggable(Level.INFO)) {
			return;
		}
		for (UnifiedTransportServer server : getAllUnifiedTransportServer()) {
			logger.log(Level.INFO, "listener " + server.getName() + " at " + server.getAddress()
					+ (server.sslContext != null ? " (SSL)" : "") + " serves " + server.getServiceNames());
		}
	}

	static void registerProtocolSocket(UnifiedTransportServerSocket socket) {
		protocolSockets.add(socket);
	}

	static void unregisterProtocolSocket(UnifiedTransportServerSocket socket) {
		protocolSockets.remove(socket);
	}

	// ---------------------------------------------------------------- properties

	public String getName() {
		return config.getName();
	}

	/**
	 * The address the port is bound to; a wildcard address when it listens on all interfaces.
	 */
	public InetSocketAddress getAddress() {
		return (InetSocketAddress) serverSocket.getLocalSocketAddress();
	}

	public UnifiedTransportConfig getConfig() {
		return config;
	}

	/**
	 * SSL context of the port, or null when it takes plain connections.
	 */
	public SSLContext getSSLContext() {
		return sslContext;
	}

	/**
	 * I/O parts for a service of this port, of the port's I/O type.
	 */
	public IOComponentCreator createIOComponentCreator(String id) {
		return new IOComponentCreator(config.getIoType() == UnifiedTransportIoType.BLOCKING ? 2 : 1, "IO-" + id);
	}

	List<String> getServiceNames() {
		List<String> names = new ArrayList<String>();
		// The set drops the repeats made by aliases, so each service is listed once.
		for (VirtualTransportListener listener : new java.util.LinkedHashSet<VirtualTransportListener>(listeners.values())) {
			names.add(listener.getExposeName() + "[" + listener.getId() + "]");
		}
		return names;
	}

	// ---------------------------------------------------------------- services

	/**
	 * Registers a service under its id and aliases.
	 */
	public void register(VirtualTransportListener listener) throws IOException {
		// Only the id is checked for duplicates; an alias overwrites any entry under the same key.
		if (listeners.containsKey(listener.getId())) {
			throw new IOException("virtual id [" + listener.getId() + "] is already registered on " + getName());
		}
		listeners.put(listener.getId(), listener);
		String[] aliases = listener.getAliases();
		if (aliases != null) {
			for (String alias : aliases) {
				listeners.put(alias, listener);
			}
		}
	}

	public void unregister(VirtualTransportListener listener) {
		// Removes the id and all aliases, compared by identity.
		listeners.values().removeIf(registered -> registered == listener);
	}

	public void setAcceptListener(TransportAcceptListener listener) {
		this.acceptListener = listener;
	}

	/**
	 * A service took the socket over; the port no longer closes it.
	 */
	public void separate(Socket socket) {
		connections.remove(socket);
	}

	// ---------------------------------------------------------------- life cycle

	public synchronized void preStart() throws TransportException {
		// A second call does not start a second acceptor.
		if (accepting) {
			return;
		}
		accepting = true;
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "UnifiedTransportServer-" + getName());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void start() throws TransportException {
		preStart();
	}

	public synchronized void preStop() {
		try {
			// Closing makes a pending accept throw; isClosed is then true, so the accept loop
			// ends.
			serverSocket.close();
		} catch (IOException ignore) {
		}
	}

	public void stop() {
		preStop();
		synchronized (servers) {
			// Removes the entry only while it still is this port, not a later port with the same
			// name.
			if (servers.get(getName()) == this) {
				servers.remove(getName());
			}
		}
		// Closes only the sockets that were not yet handed to a service.
		for (Socket socket : connections) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
		connections.clear();
		listeners.clear();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				// Failures after close are expected on stop and are not logged.
				if (!serverSocket.isClosed() && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, getName() + ": accept failed", e);
				}
				continue;
			}
			// Tracked before dispatch, so stop can close a connection that is still in its
			// handshake.
			connections.add(socket);
			// One thread per connection, so a slow client blocks only its own handshake.
			Thread handler = new Thread(new Runnable() {
				public void run() {
					dispatch(socket);
				}
			}, "UnifiedTransportServer-" + getName() + "-" + socket.getRemoteSocketAddress());
			handler.setDaemon(true);
			handler.start();
		}
	}

	/**
	 * Reads what the connection names and hands it to that service.
	 */
	private void dispatch(Socket accepted) {
		Socket socket = accepted;
		try {
			socket.setTcpNoDelay(true);
			// The read timeout is in seconds, so 5 gives 5000 ms; zero or less uses 30 seconds.
			// This bounds the TLS handshake and the read of the first bytes.
			socket.setSoTimeout(config.getReadTimeout() > 0 ? config.getReadTimeout() * 1000 : DEFAULT_HANDSHAKE_TIMEOUT);
			if (sslContext != null) {
				// Layers TLS over the accepted socket; with autoClose true, closing it also closes
				// the accepted socket.
				SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				ssl.setUseClientMode(false);
				SSLConfig sslConfig = config.getSSLConfig();
				if (sslConfig.getCipherSuites() != null)
					ssl.setEnabledCipherSuites(sslConfig.getCipherSuites());
				if (sslConfig.getClientAuth() == SSLConfig.ClientAuth.NEED)
					ssl.setNeedClientAuth(true);
				else if (sslConfig.getClientAuth() == SSLConfig.ClientAuth.WANT)
					ssl.setWantClientAuth(true);
				// The handshake runs first, so the head below is read decrypted.
				ssl.startHandshake();
				// The port now tracks the TLS socket, whose close also closes the socket it wraps.
				connections.remove(accepted);
				connections.add(ssl);
				socket = ssl;
			}
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[4];
			// Exactly four bytes, either the virtual id magic or a protocol header. End of stream
			// throws EOFException, and a timeout also ends in close.
			in.readFully(head);
			if (ByteBuffer.wrap(head).getInt() == SocketProxy.VIRTUAL_ID_MAGIC) {
				// A string follows the magic: two length bytes, then modified UTF-8.
				dispatchVirtual(socket, in.readUTF());
				return;
			}
			for (UnifiedTransportServerSocket protocolSocket : protocolSockets) {
				if (protocolSocket.getProtocol().matches(head)) {
					// Cleared before the hand-over, so the protocol's own reads are not bounded by
					// the handshake timeout.
					socket.setSoTimeout(0);
					separate(socket);
					// The four bytes already read are given back ahead of the stream.
					protocolSocket.offer(new PrereadSocket(socket, head));
					return;
				}
			}
			// With neither the magic nor a known protocol, the connection is closed.
			throw new IOException("unknown protocol from " + socket.getRemoteSocketAddress());
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, getName() + ": connection dropped", e);
			}
			// Any failure during dispatch untracks and closes the socket.
			close(socket);
		}
	}

	private void dispatchVirtual(Socket socket, String virtualId) throws IOException {
		OutputStream out = socket.getOutputStream();
		// The empty id goes to the port's accept listener as a message transport.
		if (virtualId.length() == 0) {
			TransportAcceptListener listener = acceptListener;
			if (listener == null) {
				refuse(socket, out);
				return;
			}
			// The reply is written before the hand-over, so the client reads it ahead of any
			// message.
			out.write(SocketProxy.VIRTUAL_ID_ACCEPTED);
			out.flush();
			// The handshake is done; later reads wait without limit.
			socket.setSoTimeout(0);
			// Separated, so stop does not close a connection that the listener now owns.
			separate(socket);
			listener.onAccept(this, new StreamMessageTransport(MessageTransportFactory.toJEUSConfig(config), socket, null));
			return;
		}
		VirtualTransportListener listener = listeners.get(virtualId);
		// Unknown or inactive ids are refused rather than left waiting.
		if (listener == null || !listener.isActive()) {
			refuse(socket, out);
			return;
		}
		out.write(SocketProxy.VIRTUAL_ID_ACCEPTED);
		out.flush();
		socket.setSoTimeout(0);
		VirtualServerTransport transport = new VirtualServerTransport(socket, virtualId, this);
		try {
			listener.onTransport(transport);
		} catch (TransportException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, getName() + ": service [" + virtualId + "] failed to take a connection", e);
			}
			// On failure the service is told and the transport is closed, so the client is not
			// left hanging.
			listener.processException();
			transport.close();
		}
	}

	/**
	 * Tells the client its id was refused before the socket closes.
	 */
	private void refuse(Socket socket, OutputStream out) throws IOException {
		out.write(SocketProxy.VIRTUAL_ID_REFUSED);
		out.flush();
		close(socket);
	}

	private void close(Socket socket) {
		// Untracked first, so stop does not close it again.
		connections.remove(socket);
		try {
			socket.close();
		} catch (IOException ignore) {
		}
	}

	@Override
	public String toString() {
		return "UnifiedTransportServer(" + getName() + ", " + getAddress() + ")";
	}
}
