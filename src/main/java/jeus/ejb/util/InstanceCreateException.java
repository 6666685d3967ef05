package jeus.ejb.util;

/**
 * Thrown when an instance pool cannot create a new instance.
 */
public class InstanceCreateException extends Exception {
	static final long serialVersionUID = -5811026317372580136L;

	public InstanceCreateException(String message) {
		super(message);
	}

	public InstanceCreateException(Throwable cause) {
		super(cause);
	}

	public InstanceCreateException(String message, Throwable cause) {
		super(message, cause);
	}
}
