package jeus.transport;

/**
 * No reply came to a request within its timeout.
 */
public class TransportWaitTimeoutException extends TransportException {
	private static final long serialVersionUID = 1L;

	/**
	 * A subclass, so callers can tell a timeout from a lost connection.
	 */
	public TransportWaitTimeoutException(String message) {
		super(message);
	}
}
