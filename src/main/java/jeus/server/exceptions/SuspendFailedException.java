/*
 * An exception type that delegates to JeusException. The last constructor puts the cause first,
 * leaving the varargs message arguments in the final position.
 */
package jeus.server.exceptions;

import jeus.util.JeusException;

public class SuspendFailedException extends JeusException {

	public SuspendFailedException(String message) {
		super(message);
	}

	public SuspendFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public SuspendFailedException(Throwable cause) {
		super(cause);
	}

	public SuspendFailedException(int msgID, Object... args) {
		super(msgID, args);
	}

	public SuspendFailedException(Throwable t, int msgID, Object... args) {
		super(msgID, args, t);
	}
}
