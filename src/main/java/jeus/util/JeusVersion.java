package jeus.util;

/**
 * The version of the server: the implementation version of its jar.
 */
public class JeusVersion {
	private static final String VERSION;
	private static final String FULL_VERSION;

	static {
		Package p = JeusVersion.class.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		// Without an Implementation-Version in the manifest, as when the server runs from class
		// directories, the version is "7.0".
		VERSION = version != null ? version : "7.0";
		String title = p == null ? null : p.getImplementationTitle();
		// A title "X" gives "X 7.0"; no title gives just the version.
		FULL_VERSION = (title != null ? title + " " : "") + VERSION;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getFullVersion() {
		return FULL_VERSION;
	}
}
