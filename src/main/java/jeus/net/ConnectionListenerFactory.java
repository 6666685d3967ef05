package jeus.net;

import java.net.Socket;

/**
 * Makes the listener of each connection of an endpoint.
 */
public interface ConnectionListenerFactory {
	/**
	 * @param socket   the connected socket
	 * @param socketID identity of the other side
	 */
	ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
