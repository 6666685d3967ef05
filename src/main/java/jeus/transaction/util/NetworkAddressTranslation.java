package jeus.transaction.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusTMProperties;

/**
 * Maps the address of a transaction manager, as written in a transaction id, to the address
 * under which it is reached from here (for transaction managers behind address translation). The
 * mapping is the properties file named by JeusTMProperties.NAT_PROPERTIES_PATH: one
 * "original-address=reachable-address" line per transaction manager.
 */
public final class NetworkAddressTranslation {
	/**
	 * Keep this above mapping: load() logs through it during class initialization, and a later
	 * declaration would still be null then.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * The file is read once, when the class is initialized. Later edits to it are not seen.
	 */
	private static final Properties mapping = load();

	private NetworkAddressTranslation() {
	}

	private static Properties load() {
		Properties props = new Properties();
		// With no path, or a file that cannot be read, the mapping stays empty and every lookup
		// returns null. A read failure is only logged.
		String path = JeusTMProperties.NAT_PROPERTIES_PATH;
		if (path == null)
			return props;
		try {
			InputStream in = new FileInputStream(path);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "cannot read the address mapping " + path, e);
		}
		return props;
	}

	/**
	 * The address to use for the given one, or null when it is not mapped.
	 */
	public static String getTranslation(String host) {
		if (host == null)
			return null;
		String translated = mapping.getProperty(host);
		// Trimmed because Properties.load keeps trailing spaces of a value.
		return translated == null ? null : translated.trim();
	}
}
