package jeus.server.exceptions;

import jeus.util.JeusException;

/**
 * Raised when no domain of the given name is found under the domains directory.
 */
public class DomainNotExistException extends JeusException {

	/**
	 * The message goes to JeusException unchanged.
	 */
	public DomainNotExistException(String message) {
		super(message);
	}
}
