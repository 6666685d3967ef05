package jeus.util;

/**
 * A part of the server that the licence does not cover was asked for.
 */
public class LicenseException extends JeusRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. It carries only text.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
