package jeus.util;

import java.io.File;

import jeus.util.properties.JeusBootstrapProperties;

/**
 * The licence of the installation: its edition and its due date. The licence file is
 * license/license below the installation's home. A licence counts only once its signature is
 * verified with the maker's public key, which this build does not hold: so no licence is
 * accepted, and every check here refuses.
 */
public class Runner {
	/**
	 * Editions: 1 Base, 2 BasePlus, 3 Standard, 5 Enterprise.
	 */
	private static final int edition = -1;

	/**
	 * The due time in milliseconds; -1 when it is unknown (no valid licence).
	 */
	private static final long due = -1L;

	static File getLicenseFile() {
		String home = JeusBootstrapProperties.JEUS_HOME;
		// Without jeus.home, license/license is looked for relative to the working directory.
		return new File(home != null ? home : ".", "license" + File.separator + "license");
	}

	/**
	 * Whether a verified licence is present.
	 */
	static boolean isLicenseValid() {
		return edition > 0;
	}

	/**
	 * Whether the licence's edition is at least the given one; false without a valid licence.
	 */
	public static boolean checkLicenseEdition(int requiredEdition) {
		// Editions compare by number, so edition 5 passes a check for 3.
		return isLicenseValid() && edition >= requiredEdition;
	}

	/**
	 * The licence's edition, or -1 without a valid licence.
	 */
	public static int getLicenseEdition() {
		return edition;
	}

	/**
	 * The licence's due time in milliseconds, or -1 when unknown.
	 */
	public static long getLicenseDue() {
		return due;
	}
}
