package jeus.transport;

/**
 * Takes what comes over a message transport.
 */
public interface MessageTransportListener {
	/**
	 * A one-way message came.
	 */
	void onMessage(Transport transport, Object message) throws Exception;

	/**
	 * A request came; what is returned is sent back as its reply.
	 */
	Object onRequest(Transport transport, Request request) throws Exception;

	/**
	 * The connection was lost; the exception says why, or is null when the peer closed it.
	 */
	void onException(Transport transport, Exception exception);
}
