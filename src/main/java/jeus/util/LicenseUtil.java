package jeus.util;

/**
 * The licence checks of the server's start. See Runner for the licence itself.
 */
public class LicenseUtil {
	/**
	 * The licence's type (0 demo, 1 real, 2 bundle, 3 development server, 4 trial, 5 academic,
	 * 16 cloud), or -1 without a valid licence.
	 */
	public static int getLicenseType() {
		// Only 1 or -1 are returned here, never the other types.
		return Runner.isLicenseValid() ? 1 : -1;
	}

	/**
	 * Refuses to go on without a valid licence.
	 *
	 * @param isAdminServer the starting server is the domain administration server
	 * @param isCloud       the licence must be a cloud licence
	 * @throws JeusRuntimeException when no valid licence is present
	 */
	public static void checkLicense(boolean isAdminServer, boolean isCloud) {
		if (!Runner.isLicenseValid() || (isCloud && getLicenseType() != 16)) {
			String message = "no valid license: " + Runner.getLicenseFile().getAbsolutePath();
			// Printed to the error stream as well as thrown, so the reason shows even where the
			// exception is caught and not logged.
			System.err.println(message);
			throw new JeusRuntimeException(message);
		}
	}
}
