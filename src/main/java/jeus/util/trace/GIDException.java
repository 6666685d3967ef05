package jeus.util.trace;

/**
 * Carries an exception of a remote call back to the client with the global id (GID) of the call,
 * so that the client goes on with the same GID.
 */
public class GIDException extends Exception {
	private static final long serialVersionUID = 1L;

	public final Throwable ex;
	public final byte[] gidBytes;

	public GIDException(Throwable ex, byte[] gidBytes) {
		super(ex);
		// ex is the same object as getCause(). gidBytes is kept as given, not copied.
		this.ex = ex;
		this.gidBytes = gidBytes;
	}
}
