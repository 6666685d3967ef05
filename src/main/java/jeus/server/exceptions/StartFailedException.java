package jeus.server.exceptions;

import jeus.util.JeusException;

/**
 * Raised when starting a server fails; the Throwable-first constructor lets a cause go with
 * varargs message arguments.
 */
public class StartFailedException extends JeusException {

	/**
	 * No cause; msgID and its arguments go to JeusException as given.
	 */
	public StartFailedException(int msgID, Object... args) {
		super(msgID, args);
	}

	/**
	 * The cause is passed last to the superclass, after the message id and its arguments.
	 */
	public StartFailedException(Throwable t, int msgID, Object... args) {
		super(msgID, args, t);
	}
}
