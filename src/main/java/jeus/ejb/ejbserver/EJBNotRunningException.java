/*
 * Signals that the EJB server is not running, and only passes each form of message or message
 * number, arguments and cause to EJBServerException.
 */
package jeus.ejb.ejbserver;

/**
 * EJBNotRunningException is a EJBServerException
 */
public class EJBNotRunningException extends EJBServerException {

	public EJBNotRunningException(String message, Throwable cause) {
		super(message, cause);
	}

	public EJBNotRunningException(int messageNumber, Throwable cause) {
		super(messageNumber, cause);
	}

	public EJBNotRunningException(int messageNumber, String arg, Throwable cause) {
		super(messageNumber, arg, cause);
	}

	public EJBNotRunningException(int messageNumber, String[] args,
			Throwable cause) {
		super(messageNumber, args, cause);
	}

	public EJBNotRunningException(String message) {
		super(message);
	}

	public EJBNotRunningException(int messageNumber) {
		super(messageNumber);
	}

	public EJBNotRunningException(int messageNumber, String arg) {
		super(messageNumber, arg);
	}

	public EJBNotRunningException(int messageNumber, String[] args) {
		super(messageNumber, args);
	}
}
