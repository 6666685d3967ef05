package jeus.util;

import java.util.Locale;

/**
 * The operating system this JVM runs on.
 */
public class OS {
	/**
	 * The English locale keeps lower-casing independent of the default locale, for example the
	 * Turkish dotless i.
	 */
	private static final String NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isUNIX() {
		// Every system that is not Windows counts as UNIX, macOS included.
		return !isWindows();
	}

	/**
	 * File names that differ only in case name the same file (Windows, macOS).
	 */
	public static boolean hasCaseInsensitiveFileSystem() {
		return isWindows() || NAME.startsWith("mac");
	}
}
