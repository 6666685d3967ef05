package jeus.security.util;

/**
 * Writes an MD5 digest as the 32 lower-case hexadecimal digits that HTTP digest authentication
 * compares.
 */
public class MD5Encoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @param binaryData a 16-byte MD5 digest
     * @return its hexadecimal text, or null if it is not 16 bytes long
     */
    public String encode(byte[] binaryData) {
        // Anything other than 16 bytes gives null, not an exception.
        if (binaryData == null || binaryData.length != 16) {
            return null;
        }
        char[] buffer = new char[32];
        for (int i = 0; i < 16; i++) {
            // The high nibble comes first. The mask drops the sign bits that the shift of a
            // negative byte brings in: 0xA3 (-93) gives "a3".
            buffer[2 * i] = HEX[(binaryData[i] >> 4) & 0x0f];
            buffer[2 * i + 1] = HEX[binaryData[i] & 0x0f];
        }
        return new String(buffer);
    }
}
