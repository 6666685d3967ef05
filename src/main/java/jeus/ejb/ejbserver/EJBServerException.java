package jeus.ejb.ejbserver;

import jeus.util.JeusException;

/**
 * Checked exception for failures of the EJB engine: starting, configuring or stopping it and its modules.
 */
public class EJBServerException extends JeusException {
	static final long serialVersionUID = 3104557204416523312L;

	public EJBServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The number forms pass the message number and its arguments to JeusException, while the
	 * String forms give the text directly.
	 */
	public EJBServerException(int messageNumber, Throwable cause) {
		super(messageNumber, cause);
	}

	/**
	 * A single argument is wrapped in a one-element array, the same as the String[] form.
	 */
	public EJBServerException(int messageNumber, String arg, Throwable cause) {
		super(messageNumber, new String[]{arg}, cause);
	}

	public EJBServerException(int messageNumber, String[] args, Throwable cause) {
		super(messageNumber, args, cause);
	}

	public EJBServerException(String message) {
		super(message);
	}

	public EJBServerException(int messageNumber) {
		super(messageNumber);
	}

	public EJBServerException(int messageNumber, String arg) {
		super(messageNumber, arg);
	}

	public EJBServerException(int messageNumber, String[] args) {
		super(messageNumber, args);
	}
}
