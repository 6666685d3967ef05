package jeus.util;

public class JDKVendor {
	/**
	 * Read once at class load. Without the property the check is false.
	 */
	private static final String VENDOR = System.getProperty("java.vendor", "");

	public static boolean isIBMJDK() {
		return VENDOR.startsWith("IBM");
	}
}
