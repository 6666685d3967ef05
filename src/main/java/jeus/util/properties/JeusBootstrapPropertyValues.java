package jeus.util.properties;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads the system properties that tune the server. Every "jeus." property given to the JVM is
 * noted when this class loads and taken off the list as soon as some class reads it, so that
 * getMissingProperties names the ones that nothing reads (most often a misspelt name).
 */
public class JeusBootstrapPropertyValues {
	public static final String lineSeparator = System.getProperty("line.separator", "\n");

	public static final String FILE_ENCODING = System.getProperty("file.encoding");

	/**
	 * The major.minor version of the running Java, as a number (1.8, 17.0, ...).
	 */
	public static final float JAVA_VERSION = parseJavaVersion(System.getProperty("java.specification.version", "1.0"));

	/**
	 * The "jeus." properties given to the JVM that no class has read yet. A property group may
	 * also take off the names it reads in its own way.
	 */
	protected static final Set<String> jeusProperties = Collections.synchronizedSet(new TreeSet<String>());

	static {
		// Only entries whose key and value are both strings are seen. The prefix check is
		// case-sensitive, so "Jeus.x" is never listed.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("jeus."))
				jeusProperties.add(name);
		}
	}

	/**
	 * Keeps the text up to the second dot: "1.8.0" gives 1.8, "17" gives 17.0, "17.0.2" gives
	 * 17.0; text that is no number gives 1.0.
	 */
	private static float parseJavaVersion(String version) {
		try {
			int dot = version.indexOf('.');
			if (dot > 0 && version.indexOf('.', dot + 1) > 0)
				version = version.substring(0, version.indexOf('.', dot + 1));
			return Float.parseFloat(version);
		} catch (NumberFormatException e) {
			return 1.0f;
		}
	}

	/**
	 * Removing a name that is not in the set does nothing, so reading a property twice is
	 * harmless.
	 */
	protected static void removeFromMissingPropertySet(String key) {
		jeusProperties.remove(key);
	}

	/**
	 * The "jeus." properties given to the JVM that no class has read.
	 */
	public static Set<String> getMissingProperties() {
		// Copies while holding the set's own lock, which synchronizedSet requires for iteration;
		// the caller may keep the copy.
		synchronized (jeusProperties) {
			return new TreeSet<String>(jeusProperties);
		}
	}

	public static String getSystemProperty(String key) {
		return getSystemProperty(key, null);
	}

	public static String getSystemProperty(String key, String defaultValue) {
		// The name is taken off the list whether or not the property is given.
		removeFromMissingPropertySet(key);
		return System.getProperty(key, defaultValue);
	}

	/**
	 * As getSystemProperty(key, defaultValue), but a property given with an empty value reads as
	 * emptyValue.
	 */
	public static String getSystemProperty(String key, String defaultValue, String emptyValue) {
		String value = getSystemProperty(key, defaultValue);
		// A value of only whitespace also counts as empty. A missing property still gives
		// defaultValue, not emptyValue.
		if (value != null && value.trim().length() == 0)
			return emptyValue;
		return value;
	}

	/**
	 * Reads the property and sets it to the default when it is not given, so that code reading the
	 * system property itself sees the same value.
	 */
	public static String getAndSetSystemProperty(String key, String defaultValue) {
		String value = getSystemProperty(key);
		if (value == null) {
			value = defaultValue;
			// A null default sets nothing, since System.setProperty rejects a null value. A given
			// but empty value is kept as it is.
			if (value != null)
				System.setProperty(key, value);
		}
		return value;
	}

	/**
	 * One of the choices, the first being the default. A value that is none of them gives the
	 * default.
	 */
	public static String getChoiceSystemProperty(String key, String... choices) {
		String value = getSystemProperty(key);
		if (value != null) {
			for (String choice : choices) {
				// Matches ignoring case and surrounding spaces, and returns the choice as written:
				// with choices "no", "yes", the value " YES " gives "yes".
				if (choice.equalsIgnoreCase(value.trim()))
					return choice;
			}
		}
		// With no choices at all, the raw value, possibly null, comes back.
		return choices.length > 0 ? choices[0] : value;
	}

	public static boolean getBooleanSystemProperty(String key, boolean defaultValue) {
		String value = getSystemProperty(key);
		if (value == null)
			return defaultValue;
		value = value.trim();
		if (value.length() == 0)
			return defaultValue;
		// Anything but "true", in any case, gives false rather than the default: "yes" reads as
		// false.
		return Boolean.parseBoolean(value);
	}

	public static int getIntSystemProperty(String key, int defaultValue) {
		try {
			return getIntSystemPropertyWithoutCatchException(key, defaultValue);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * As getIntSystemProperty, but a value that is no number throws NumberFormatException.
	 */
	public static int getIntSystemPropertyWithoutCatchException(String key, int defaultValue) {
		String value = getSystemProperty(key);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		// "1e3", "10L" or a value above 2147483647 throws NumberFormatException.
		return Integer.parseInt(value.trim());
	}

	public static long getLongSystemProperty(String key, long defaultValue) {
		String value = getSystemProperty(key);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		try {
			// A value out of range or not a number gives the default, as a missing one does.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Null when the property is not given or is no number.
	 */
	public static Long getWrapperLongSystemProperty(String key) {
		return getWrapperLongSystemProperty(key, null);
	}

	/**
	 * The value as a Long, or the default (which may be null) when it is not given or no number.
	 */
	public static Long getWrapperLongSystemProperty(String key, Long defaultValue) {
		String value = getSystemProperty(key);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A switch given as -Dname or -Dname=true: an empty value counts as true.
	 */
	public static boolean getBooleanParamValue(String key, boolean defaultValue) {
		String value = getSystemProperty(key);
		if (value == null)
			return defaultValue;
		value = value.trim();
		// An empty value reads as true, while "yes" still reads as false.
		return value.length() == 0 || Boolean.parseBoolean(value);
	}

	public static long getLongParamValue(String key, long defaultValue) {
		return getLongSystemProperty(key, defaultValue);
	}
}
