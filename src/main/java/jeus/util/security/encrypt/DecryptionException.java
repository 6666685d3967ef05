package jeus.util.security.encrypt;

import jeus.util.JeusException;

/**
 * A password could not be decrypted: unknown algorithm, wrong key or damaged text.
 */
public class DecryptionException extends JeusException {
	/**
	 * Serialized instances read back only with the same value.
	 */
	private static final long serialVersionUID = 1L;

	public DecryptionException(String message) {
		super(message);
	}

	public DecryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
