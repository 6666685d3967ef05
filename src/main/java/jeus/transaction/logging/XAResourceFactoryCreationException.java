package jeus.transaction.logging;

/**
 * Thrown when an XAResourceFactory cannot open the XAResource of its resource manager.
 */
public class XAResourceFactoryCreationException extends Exception {
	/**
	 * Carries only a message; no cause is kept.
	 */
	public XAResourceFactoryCreationException(String msg) {
		super(msg);
	}
}
