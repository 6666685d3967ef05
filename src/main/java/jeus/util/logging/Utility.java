package jeus.util.logging;

/**
 * Hexadecimal dumps of bytes for the logs.
 */
public class Utility {
	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();
	private static final char[] LOWER = "0123456789abcdef".toCharArray();

	/**
	 * "0A 1B FF": the bytes in upper case hexadecimal, separated by spaces.
	 */
	public static String getDump(byte[] bytes) {
		if (bytes == null)
			return "null";
		return getDump(bytes, 0, bytes.length, "", " ", true);
	}

	/**
	 * Each byte of the range as two hexadecimal digits, after the prefix and between separators.
	 */
	public static String getDump(byte[] bytes, int offset, int length, String prefix, String separator, boolean upperCase) {
		if (bytes == null)
			return "null";
		char[] digits = upperCase ? UPPER : LOWER;
		// The range is clipped to the array: bytes {0x0A, 0x1B, 0xFF}, offset 1, length 5, prefix
		// "0x", separator ":" and lower case give "0x1b:ff".
		int end = Math.min(bytes.length, offset + length);
		StringBuilder sb = new StringBuilder(prefix.length() + (end - offset) * (2 + separator.length()));
		sb.append(prefix);
		for (int i = offset; i < end; i++) {
			if (i > offset)
				sb.append(separator);
			// A negative byte sign-extends when shifted, so the mask is needed: 0xFF >> 4 is -1,
			// and -1 & 0xf is 15, printed "F".
			sb.append(digits[(bytes[i] >> 4) & 0xf]).append(digits[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	public static String getDumpWoSpace(byte[] bytes) {
		if (bytes == null)
			return "null";
		return getDump(bytes, 0, bytes.length, "", "", true);
	}

	public static String getDumpWoSpace(byte[] bytes, int offset, int length) {
		return getDump(bytes, offset, length, "", "", true);
	}

	/**
	 * The bytes of a hexadecimal text such as "0A1BFF"; null when it is no such text.
	 */
	public static byte[] getBytes(String hex) {
		// Odd-length text gives null; an empty string gives an empty array.
		if (hex == null || hex.length() % 2 != 0)
			return null;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			// Character.digit accepts both cases, so "0a" and "0A" both give 10.
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
