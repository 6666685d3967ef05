package jeus.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utility {
	/**
	 * The MD5 digest of the bytes in hexadecimal.
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			return ByteUtil.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
