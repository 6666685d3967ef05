package jeus.util.security.encrypt;

import jeus.util.JeusException;

/**
 * A password could not be encrypted: unknown algorithm or no key.
 */
public class EncryptionException extends JeusException {
	private static final long serialVersionUID = 1L;

	public EncryptionException(String message) {
		super(message);
	}

	/**
	 * The cause carries the provider's reason for the failure.
	 */
	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
