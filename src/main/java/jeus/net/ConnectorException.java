package jeus.net;

import java.io.IOException;

/**
 * Raised when a connection to another node cannot be made.
 */
public class ConnectorException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, a refused handshake is caught by the retry loop of getSocketStream
	 * like any other connect failure.
	 */
	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
