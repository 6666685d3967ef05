package jeus.util.security.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Base64 of bytes and of UTF-8 text.
 */
public class Base64Coder {
	/**
	 * Standard alphabet with padding only. URL-safe or unpadded text from byteArrayToAltBase64
	 * doesn't match.
	 */
	private static final Pattern BASE64 = Pattern.compile("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

	public static String encode(String s) {
		// UTF-8 both ways, so non-ASCII text survives encode then decode.
		return byteArrayToBase64(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String s) {
		return new String(base64ToByteArray(s), StandardCharsets.UTF_8);
	}

	public static String byteArrayToBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * The URL and file name safe alphabet ('-' and '_' for '+' and '/'), without padding.
	 */
	public static String byteArrayToAltBase64(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/**
	 * @throws IllegalArgumentException when the text is no base64
	 */
	public static byte[] base64ToByteArray(String s) {
		return Base64.getDecoder().decode(s);
	}

	public static boolean isBase64(String s) {
		// null and empty text count as no base64.
		return s != null && s.length() > 0 && BASE64.matcher(s).matches();
	}
}
