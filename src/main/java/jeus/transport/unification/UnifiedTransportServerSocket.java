package jeus.transport.unification;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.transport.unification.protocol.NetworkProtocol;

/**
 * A server socket for one protocol on the shared listen ports: it accepts the connections whose first
 * bytes are its protocol's, as the listen ports hand them over.
 */
public abstract class UnifiedTransportServerSocket extends ServerSocket {
	/**
	 * Connections handed over by any listen port, waiting for accept.
	 */
	private final BlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
	private volatile boolean closed;

	protected UnifiedTransportServerSocket() throws IOException {
		super();
		// Registered at construction, so listen ports start handing over matching connections at
		// once, even before accept.
		UnifiedTransportServer.registerProtocolSocket(this);
	}

	/**
	 * The protocol of the connections this socket accepts.
	 */
	public abstract NetworkProtocol getProtocol();

	/**
	 * Protocol name offered in TLS application-layer protocol negotiation, or null for none.
	 */
	public abstract String getNameForALPN();

	void offer(Socket socket) {
		accepted.add(socket);
	}

	@Override
	public Socket accept() throws IOException {
		while (!closed) {
			try {
				int timeout = getSoTimeout();
				// With no timeout it polls once a second, so a close from another thread ends the
				// wait within about a second.
				Socket socket = timeout > 0 ? accepted.poll(timeout, TimeUnit.MILLISECONDS)
						: accepted.poll(1, TimeUnit.SECONDS);
				if (socket != null) {
					return socket;
				}
				if (timeout > 0) {
					// As with ServerSocket, a timeout throws rather than returning null.
					throw new SocketTimeoutException("accept timed out");
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// The interrupt flag is restored before throwing.
				throw new SocketException("interrupted in accept");
			}
		}
		throw new SocketException("socket closed");
	}

	@Override
	public int getLocalPort() {
		UnifiedTransportServer server = UnifiedTransportServer.getFirstUnifiedTransportServer();
		// The port of the first registered listen port, or -1 when there is none; this socket
		// binds nothing itself.
		return server != null ? server.getAddress().getPort() : -1;
	}

	@Override
	public boolean isBound() {
		// Always bound, since the listen ports do the binding.
		return true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() throws IOException {
		closed = true;
		UnifiedTransportServer.unregisterProtocolSocket(this);
		Socket socket;
		// Connections that were handed over but not accepted are closed here.
		while ((socket = accepted.poll()) != null) {
			socket.close();
		}
		super.close();
	}
}
