/*
 * JeusException subtype carrying only a message, passed unchanged upward.
 */
package jeus.nodemanager.exception;

import jeus.util.JeusException;

public class InvalidMessageException extends JeusException {

	public InvalidMessageException(String message) {
		super(message);
	}
}
