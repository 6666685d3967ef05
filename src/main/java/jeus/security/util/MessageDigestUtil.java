package jeus.security.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Hashes passwords for the password factories that keep only a hash.
 */
public class MessageDigestUtil {

    private MessageDigestUtil() {
    }

    /**
     * Hashes a password.
     *
     * @param hashAlgorithm a MessageDigest algorithm, such as "SHA-256" or "MD5"
     * @param encoding      how the hash is written: "hex" for hexadecimal digits, anything else
     *                      (null included) for Base64
     * @param hashCharset   the character set of the password bytes, null for the platform's
     * @param password      the password
     * @return the encoded hash, or null if the algorithm or character set is unknown
     */
    public static String createPasswordHash(String hashAlgorithm, String encoding, String hashCharset, String password) {
        try {
            // A null charset uses the platform's default. A null password throws here, and the
            // catch below turns that into null.
            byte[] bytes = hashCharset == null ? password.getBytes() : password.getBytes(Charset.forName(hashCharset));
            byte[] hash = MessageDigest.getInstance(hashAlgorithm).digest(bytes);
            if ("hex".equalsIgnoreCase(encoding)) {
                StringBuilder builder = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                    // The mask drops the sign bits that the shift copies down from a negative
                    // byte. For example, 0xA5 gives "a5": lower case, high digit first, always two
                    // digits per byte.
                    builder.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
                }
                return builder.toString();
            }
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            // Any failure gives null, including an unknown name or a null argument.
            return null;
        }
    }
}
