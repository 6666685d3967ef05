package jeus.ejb.container3;

/**
 * Carries a throwable that is not an Exception (an Error, say) through an invoke that declares
 * only Exception.
 */
public class WrappedException extends Exception {
	static final long serialVersionUID = 1952409326173018817L;

	/**
	 * The wrapped throwable is the cause, so getCause returns it.
	 */
	public WrappedException(Throwable cause) {
		super(cause);
	}
}
