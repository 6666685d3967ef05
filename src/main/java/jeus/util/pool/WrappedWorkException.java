package jeus.util.pool;

/**
 * Carries an exception out of Work.run: the pool reports the carried exception as the cause of
 * the work's WorkException.
 */
public class WrappedWorkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only Exceptions can be carried, not Errors; the message becomes the cause's toString.
	 */
	public WrappedWorkException(Exception exception) {
		super(exception);
	}
}
