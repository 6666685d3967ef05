package jeus.net;

/**
 * Identity of one side of a connection of the network layer: the host and base (listen) port it is
 * reached at, the virtual id of the service behind that port, and the type of connection it opens.
 */
public interface SocketID {
	String getHost();

	/**
	 * Listen port; 0 for a side that does not listen.
	 */
	int getBasePort();

	/**
	 * Virtual id of the service on the shared listen port, or null when the port is the service's own.
	 */
	String getVirtualID();

	/**
	 * Type of the connections this side opens, handed to the peer's listener when it connects.
	 */
	int getConnectionType();

	/**
	 * Whether this side listens, so that others can connect to it.
	 */
	boolean isServer();

	/**
	 * Between two listening sides, tells which one opens the connection, so only one of them does.
	 */
	boolean needConnect(SocketID socketID);
}
