package jeus.transport;

/**
 * A transport that carries serialized messages, one-way or as requests with replies.
 */
public interface MessageTransport extends Transport {
	/**
	 * Sends without waiting. An error in the other side's handler never comes back here.
	 */
	void oneway(Object message) throws TransportException;

	/**
	 * Sends a request and waits for its reply.
	 *
	 * @param timeout milliseconds to wait; 0 or less without limit
	 * @throws TransportWaitTimeoutException when no reply came in time
	 */
	Object request(Object message, int timeout) throws TransportException;
}
