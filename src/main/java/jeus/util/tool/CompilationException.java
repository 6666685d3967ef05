package jeus.util.tool;

import jeus.util.JeusException;

/**
 * A tool failed to compile (generated) sources.
 */
public class CompilationException extends JeusException {
	private static final long serialVersionUID = 1L;

	public CompilationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * JeusException builds the message from the message id and this one argument.
	 */
	public CompilationException(int msgId, Object arg) {
		super(msgId, arg);
	}
}
