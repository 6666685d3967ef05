/*
 * An exception type that adds nothing to JeusException. The cause comes first in the last
 * constructor, so the varargs message arguments can come last.
 */
package jeus.server.exceptions;

import jeus.util.JeusException;

public class ResumeFailedException extends JeusException {

	public ResumeFailedException(String message) {
		super(message);
	}

	public ResumeFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResumeFailedException(Throwable cause) {
		super(cause);
	}

	public ResumeFailedException(int msgID, Object... args) {
		super(msgID, args);
	}

	public ResumeFailedException(Throwable t, int msgID, Object... args) {
		super(msgID, args, t);
	}
}
