package jeus.transport;

import java.io.IOException;

/**
 * Failure of a transport: binding, connecting, or sending.
 */
public class TransportException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it is caught by any catch of IOException, which
	 * StreamMessageTransport.start relies on.
	 */
	public TransportException(String message) {
		super(message);
	}

	public TransportException(Throwable cause) {
		super(cause);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
