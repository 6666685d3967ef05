package jeus.util.pool;

/**
 * A scheduled work failed (its cause is what it threw), or was rejected or cancelled.
 */
public class WorkException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorkException(String message) {
		super(message);
	}

	/**
	 * The message is then the cause's toString, as with Throwable(Throwable).
	 */
	public WorkException(Throwable cause) {
		super(cause);
	}

	public WorkException(String message, Throwable cause) {
		super(message, cause);
	}
}
