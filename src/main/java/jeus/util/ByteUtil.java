package jeus.util;

/**
 * Numbers to and from bytes, most significant byte first.
 */
public class ByteUtil {
	public static void putInt(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}

	public static void putUnsingedShort(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) (value >>> 8);
		bytes[offset + 1] = (byte) value;
	}

	public static int convertToInt(byte[] bytes) {
		return convertToInt(bytes, 0);
	}

	public static int convertToInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8)
				| (bytes[offset + 3] & 0xff);
	}

	public static int convertToUnsignedShort(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
	}

	public static byte[] convertToByte(int value) {
		byte[] bytes = new byte[4];
		putInt(bytes, 0, value);
		return bytes;
	}

	public static byte[] convertToBytes(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static int getHashCode(byte[] bytes) {
		int hash = 0;
		for (byte b : bytes)
			hash = hash * 31 + (b & 0xff);
		return hash;
	}
}
