package jeus.io;

import java.io.IOException;
import java.net.Socket;

import jeus.net.SocketProxy;

/**
 * Opens the client sockets of a network component. A subclass makes the connected socket; when a
 * virtual id is given, this class then names it to the shared listen port.
 */
public abstract class Connector {
	/**
	 * Connects and, for a virtual id, has the listen port hand the socket to that service.
	 */
	public Socket connect(String hostName, int port, String localHost, int localPort, String virtualId,
			int connectTimeout, int readTimeout) throws IOException {
		// The subclass opens and connects the socket; the virtual id step below is the same for
		// every subclass.
		Socket socket = connectInternal(hostName, port, localHost, localPort, virtualId, connectTimeout, readTimeout);
		// With no virtual id, the socket is returned as connected.
		if (virtualId != null) {
			try {
				SocketProxy.requestVirtualID(socket, virtualId);
			} catch (IOException e) {
				// The socket is closed so the caller never holds one the listen port did not take.
				// A failing close is dropped so the request's exception is the one thrown.
				try {
					socket.close();
				} catch (IOException ignore) {
				}
				throw e;
			}
		}
		return socket;
	}

	/**
	 * Makes the connected socket.
	 */
	protected abstract Socket connectInternal(String hostName, int port, String localHost, int localPort,
			String virtualId, int connectTimeout, int readTimeout) throws IOException;
}
