package jeus.transport;

/**
 * One connection of a transport, on the connecting or the accepting side.
 */
public interface Transport {
	/**
	 * Connects, when this side connects, and starts reading.
	 */
	void start() throws TransportException;

	/**
	 * Closes the connection.
	 */
	void stop();

	/**
	 * True from start until the transport is stopped or the connection is lost.
	 */
	boolean isRunning();

	/**
	 * Stricter than isRunning: it also needs an open, connected socket.
	 */
	boolean isConnected();

	/**
	 * Takes the messages and requests that come, and the loss of the connection.
	 */
	void setTransportListener(MessageTransportListener listener);

	TransportConfig getTransportConfig();

	/**
	 * Address of the other side as "ip:port".
	 */
	String getRemoteAddress();
}
