package jeus.util;

import java.security.SecureRandom;

/**
 * Ids that can't be guessed, for sessions and keys.
 */
public class SecureSessionIdGenerator {
	private static final SecureRandom random = new SecureRandom();
	/**
	 * 16 random bytes, that is 128 bits, before hex encoding.
	 */
	private static final int ID_BYTES = 16;

	public static String generateId() {
		byte[] bytes = new byte[ID_BYTES];
		random.nextBytes(bytes);
		return ByteUtil.toHexString(bytes);
	}
}
