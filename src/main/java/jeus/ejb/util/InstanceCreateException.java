package jeus.ejb.util;

/**
 * Thrown when an instance pool cannot create a new instance. Unchecked, as pools are asked for
 * instances on call paths that declare no exception.
 */
public class InstanceCreateException extends RuntimeException {
	static final long serialVersionUID = -5811026317372580136L;

	public InstanceCreateException(String message) {
		super(message);
	}

	/**
	 * With no message given, the message is the cause's toString, or null for a null cause.
	 */
	public InstanceCreateException(Throwable cause) {
		super(cause);
	}

	public InstanceCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
