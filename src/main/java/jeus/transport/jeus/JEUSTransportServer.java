package jeus.transport.jeus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import jeus.net.SocketProxy;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.logging.JeusLogger;

/**
 * The listening side of the message transport. With a virtual id and a shared listen port on the
 * configured port, it registers there under that id; otherwise it listens on a port of its own, where
 * a connection still names the virtual id first.
 */
public class JEUSTransportServer implements TransportServer {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transport");

	private final JEUSTransportConfig config;
	private final String virtualId;
	private final List<StreamMessageTransport> transports = new CopyOnWriteArrayList<StreamMessageTransport>();
	private volatile TransportAcceptListener acceptListener;
	private ServerSocket serverSocket;
	private UnifiedTransportServer unifiedServer;
	private VirtualTransportListener virtualListener;
	private volatile boolean started;

	/**
	 * The port is bound here, not in start, so a port in use fails at bind.
	 */
	JEUSTransportServer(JEUSTransportConfig config) throws TransportException {
		this.config = config;
		// Only a non-empty id looks for a shared listen port. Without an id, or when none is
		// running on this port, a socket of its own is bound.
		this.virtualId = config.getVirtualID() != null ? config.getVirtualID() : "";
		if (virtualId.length() > 0) {
			unifiedServer = UnifiedTransportServer.getUnifiedTransportServer(config.getPort());
		}
		if (unifiedServer == null) {
			try {
				ServerSocket ss = new ServerSocket();
				// Lets the port be bound again while closed connections on it linger in TIME_WAIT.
				ss.setReuseAddress(true);
				String host = config.getHost();
				ss.bind(host != null && host.length() > 0 ? new InetSocketAddress(host, config.getPort())
						: new InetSocketAddress(config.getPort()));
				serverSocket = ss;
			} catch (IOException e) {
				throw new TransportException("cannot listen at " + config, e);
			}
		}
	}

	public void setAcceptListener(TransportAcceptListener listener) {
		this.acceptListener = listener;
	}

	/**
	 * Here preStart takes all connections, the same as start.
	 */
	public void preStart() throws TransportException {
		start();
	}

	public synchronized void start() throws TransportException {
		// A second start does nothing while started.
		if (started) {
			return;
		}
		started = true;
		if (unifiedServer != null) {
			virtualListener = new VirtualTransportListener() {
				public boolean isActive() {
					// Follows started, so it turns false once preStop runs.
					return started;
				}

				public String getId() {
					return virtualId;
				}

				public String[] getAliases() {
					return new String[0];
				}

				public String getExposeName() {
					return config.getName();
				}

				public void onTransport(VirtualServerTransport transport) throws TransportException {
					transport.separate();
					accepted(transport.getSocket());
				}

				public void processException() {
				}
			};
			try {
				unifiedServer.register(virtualListener);
			} catch (IOException e) {
				// Reset so that a later start can try to register again.
				started = false;
				throw new TransportException("cannot register " + config, e);
			}
			return;
		}
		// One daemon thread accepts. It ends when preStop closes the socket.
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop(serverSocket);
			}
		}, config.getName() + "-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			final Socket socket;
			try {
				socket = ss.accept();
			} catch (IOException e) {
				if (!ss.isClosed() && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, config + ": accept failed", e);
				}
				// The loop condition ends the loop once the socket is closed. Failures on an open
				// socket are retried.
				continue;
			}
			// Each handshake gets its own thread, so a slow peer does not hold up accepting
			// others.
			Thread handshake = new Thread(new Runnable() {
				public void run() {
					readVirtualID(socket);
				}
			}, config.getName() + "-handshake");
			handshake.setDaemon(true);
			handshake.start();
		}
	}

	/**
	 * On a port of its own, a connection still names the virtual id; it must be this server's.
	 */
	private void readVirtualID(Socket socket) {
		try {
			// A peer gets 30 s to name its virtual id before it is closed.
			socket.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			// The id is read only after the magic number matches.
			boolean accepted = in.readInt() == SocketProxy.VIRTUAL_ID_MAGIC && virtualId.equals(in.readUTF());
			// The answer is written either way, so the connecting side learns of a refusal before
			// the close.
			out.write(accepted ? SocketProxy.VIRTUAL_ID_ACCEPTED : SocketProxy.VIRTUAL_ID_REFUSED);
			out.flush();
			if (!accepted) {
				socket.close();
				return;
			}
			// The configured read timeout replaces the handshake's 30 s. A negative value becomes
			// 0, meaning no timeout.
			socket.setSoTimeout(Math.max(config.getReadTimeout(), 0));
			accepted(socket);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	private void accepted(Socket socket) {
		StreamMessageTransport transport = new StreamMessageTransport(config, socket, this);
		// Tracked before onAccept, so stop closes it even if the listener has not started it yet.
		// Its close removes it again.
		transports.add(transport);
		TransportAcceptListener listener = acceptListener;
		if (listener != null) {
			listener.onAccept(this, transport);
		} else {
			transport.stop();
		}
	}

	/**
	 * Called from the transport's close.
	 */
	void removeTransport(StreamMessageTransport transport) {
		transports.remove(transport);
	}

	/**
	 * The number of open connections accepted.
	 */
	public int getConnectionCount() {
		return transports.size();
	}

	/**
	 * Stops new connections: it unregisters the id, or closes the socket, which ends the accept
	 * loop. Accepted connections stay open.
	 */
	public synchronized void preStop() {
		started = false;
		if (unifiedServer != null && virtualListener != null) {
			unifiedServer.unregister(virtualListener);
			virtualListener = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
		}
	}

	public void stop() {
		preStop();
		// The list iterates a snapshot, so each transport removing itself during stop does not
		// disturb the loop.
		for (StreamMessageTransport transport : transports) {
			transport.stop();
		}
		transports.clear();
	}

	@Override
	public String toString() {
		return "JEUSTransportServer(" + config + ")";
	}
}
