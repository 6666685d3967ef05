package jeus.transport.unification.virtual;

import java.io.IOException;
import java.net.Socket;

import jeus.transport.unification.UnifiedTransportServer;

/**
 * A connection of a shared listen port that named a service. The service separates it from the port,
 * after which the port no longer closes it, and uses its socket.
 */
public class VirtualServerTransport {
	private final Socket socket;
	private final String virtualId;
	private final UnifiedTransportServer server;
	private volatile boolean separated;

	public VirtualServerTransport(Socket socket, String virtualId, UnifiedTransportServer server) {
		this.socket = socket;
		this.virtualId = virtualId;
		this.server = server;
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Hands the connection over to the service.
	 */
	public void separate() {
		separated = true;
		server.separate(socket);
	}

	/**
	 * Closes a connection that was not separated.
	 */
	public void close() {
		if (!separated) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			server.separate(socket);
		}
	}

	@Override
	public String toString() {
		return "VirtualServerTransport(" + virtualId + ", " + socket.getRemoteSocketAddress() + ")";
	}
}
