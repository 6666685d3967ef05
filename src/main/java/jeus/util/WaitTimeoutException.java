package jeus.util;

/**
 * A wait for a resource or a reply ended by its timeout.
 */
public class WaitTimeoutException extends JeusException {
	/**
	 * A fixed serial version, so serialized instances keep matching this class.
	 */
	private static final long serialVersionUID = 1L;

	public WaitTimeoutException(String message) {
		super(message);
	}
}
