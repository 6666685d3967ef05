package jeus.server.exceptions;

import jeus.util.JeusException;

/**
 * Raised when the domain descriptor holds no server of the given name.
 */
public class ServerNotExistException extends JeusException {

	/**
	 * The message goes to JeusException unchanged.
	 */
	public ServerNotExistException(String message) {
		super(message);
	}
}
