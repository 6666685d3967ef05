package jeus.ejb.interceptor;

/**
 * Thrown when a lifecycle callback of a bean or of its interceptors fails.
 */
public class CallbackException extends Exception {
	static final long serialVersionUID = 8092417125367704021L;

	/**
	 * Both a message and a cause are required; there is no form without a cause.
	 */
	public CallbackException(String message, Throwable cause) {
		super(message, cause);
	}
}
