/*
 * An exception type built only on JeusException. The last constructor takes the cause first, so
 * the message arguments can follow as varargs.
 */
package jeus.server.exceptions;

import jeus.util.JeusException;

public class DownFailedException extends JeusException {

	public DownFailedException(String message) {
		super(message);
	}

	public DownFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DownFailedException(Throwable cause) {
		super(cause);
	}

	public DownFailedException(int msgID, Object... args) {
		super(msgID, args);
	}

	public DownFailedException(Throwable t, int msgID, Object... args) {
		super(msgID, args, t);
	}
}
