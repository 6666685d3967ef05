package jeus.server.exceptions;

import jeus.util.JeusException;

/**
 * Raised when more than one domain matches where only one was expected.
 */
public class MultipleDomainsException extends JeusException {

	/**
	 * The message goes to JeusException unchanged.
	 */
	public MultipleDomainsException(String message) {
		super(message);
	}
}
