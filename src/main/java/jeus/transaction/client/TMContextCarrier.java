package jeus.transaction.client;

/**
 * Carries an exception of a remote call back to the caller together with the transaction
 * context that the callee created for the caller's unspecified transaction.
 */
public class TMContextCarrier extends Exception {
	private static final long serialVersionUID = -2398624213436651040L;

	/**
	 * ex is also the exception's cause. ctx holds the callee's context bytes for the caller to
	 * adopt.
	 */
	public final Throwable ex;
	public final byte[] ctx;

	public TMContextCarrier(Throwable ex, byte[] ctx) {
		super(ex);
		this.ex = ex;
		this.ctx = ctx;
	}
}
