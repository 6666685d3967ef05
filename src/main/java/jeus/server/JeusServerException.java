package jeus.server;

import jeus.util.JeusException;

/**
 * Raised when the server or one of its engines and services cannot be started, stopped or
 * configured; the message comes from a message id with its arguments or from plain text.
 */
public class JeusServerException extends JeusException {

	public JeusServerException(String message) {
		super(message);
	}

	public JeusServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public JeusServerException(int msgID, Object... args) {
		super(msgID, args);
	}

	public JeusServerException(int msgID, Throwable cause) {
		super(msgID, cause);
	}

	/**
	 * The single argument is wrapped in a one-element array, so it stays apart from the cause.
	 */
	public JeusServerException(int msgID, Object arg, Throwable cause) {
		super(msgID, new Object[] { arg }, cause);
	}
}
