package jeus.server.exceptions;

import jeus.util.JeusException;

/**
 * Raised when no user name is given or stored for a server start.
 */
public class UserNotDefinedException extends JeusException {

	/**
	 * The message goes to JeusException unchanged.
	 */
	public UserNotDefinedException(String message) {
		super(message);
	}
}
