package jeus.util;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * String helpers of the code generators, the deployers and the configuration.
 */
public class StringUtil {
	public static final String lineSeparator = System.getProperty("line.separator", "\n");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The type as it is written in Java source: "int[]", "java.util.Map.Entry".
	 */
	public static String getTypeDeclaration(Class<?> type) {
		if (type.isArray())
			return getTypeDeclaration(type.getComponentType()) + "[]";
		String name = type.getCanonicalName();
		// getCanonicalName is null for local and anonymous classes, so their binary name is used:
		// "Outer$1" becomes "Outer.1".
		return name != null ? name : type.getName().replace('$', '.');
	}

	/**
	 * The class name without its package.
	 */
	public static String cutPackagePart(String className) {
		if (className == null)
			return null;
		int index = className.lastIndexOf('.');
		return index < 0 ? className : className.substring(index + 1);
	}

	public static String getClassName(String fullName) {
		return cutPackagePart(fullName);
	}

	/**
	 * Replaces every character that can't be in a Java identifier by '_'.
	 */
	public static String replaceToValidClassName(String name) {
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// A first character that is only an identifier part, such as a digit, is kept behind a
			// '_': "9lives" gives "_9lives", and "my-app" gives "my_app".
			if (i == 0 && !Character.isJavaIdentifierStart(c)) {
				sb.append('_');
				if (Character.isJavaIdentifierPart(c))
					sb.append(c);
			} else {
				sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
			}
		}
		return sb.toString();
	}

	/**
	 * The entries of a manifest attribute such as Class-Path, which are separated by spaces.
	 */
	public static List<String> parseAttributeInManifest(String value) {
		List<String> list = new ArrayList<String>();
		if (value == null)
			return list;
		StringTokenizer st = new StringTokenizer(value, " \t\r\n");
		while (st.hasMoreTokens())
			list.add(st.nextToken());
		return list;
	}

	/**
	 * The string with its first letter in upper case: "name" gives "Name".
	 */
	public static String getUpperLeadString(String s) {
		if (s == null || s.length() == 0)
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Compares two versions such as "1.2.10" and "1.10" part by part, numbers as numbers.
	 */
	public static int compareVersionString(String v1, String v2) {
		if (v1 == null || v2 == null)
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		String[] p1 = v1.trim().split("[.\\-_]");
		String[] p2 = v2.trim().split("[.\\-_]");
		int n = Math.max(p1.length, p2.length);
		for (int i = 0; i < n; i++) {
			// A missing part counts as 0, so "1.2" equals "1.2.0".
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int c;
			try {
				// Numeric parts compare as numbers, so "1.10" comes after "1.9".
				c = Long.compare(Long.parseLong(a), Long.parseLong(b));
			} catch (NumberFormatException e) {
				// A part that isn't a number, or doesn't fit in a long, compares as text: "beta"
				// comes before "rc".
				c = a.compareTo(b);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * Puts the "name=value" pairs of the text, separated by ';', into the map.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setPropertiesToMap(String text, Map map) {
		if (text == null)
			return;
		StringTokenizer st = new StringTokenizer(text, ";");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken().trim();
			int index = pair.indexOf('=');
			// A pair without '=' or with an empty name is skipped. "a=1;b=x=y" maps a to "1" and b
			// to "x=y"; a later equal name replaces an earlier one.
			if (index <= 0)
				continue;
			map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
		}
	}

	/**
	 * Whether s is one of the first count entries of the array.
	 */
	public static boolean isMemberOf(String s, String[] array, int count) {
		// The entries up to count must not be null; s may be.
		for (int i = 0; i < count && i < array.length; i++) {
			if (array[i].equals(s))
				return true;
		}
		return false;
	}

	public static String toString(Collection<?> collection, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = collection.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(separator);
		}
		return sb.toString();
	}

	public static String normalizeFileSeparator(String path) {
		if (path == null)
			return null;
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	public static String[] getTokenizedStringArray(String s, String delimiters) {
		StringTokenizer st = new StringTokenizer(s, delimiters);
		// Adjacent delimiters produce no empty tokens.
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();
		return tokens;
	}

	/**
	 * "app.ear" gives "app".
	 */
	public static String getNameWithoutExtension(String name) {
		int index = name.lastIndexOf('.');
		// A dot only at the start is kept, so ".profile" stays whole.
		return index <= 0 ? name : name.substring(0, index);
	}

	/**
	 * The class of a type name as written in source: primitives and arrays ("int", "String[]")
	 * included.
	 */
	public static Class<?> getClassFromString(String name, ClassLoader loader) throws ClassNotFoundException {
		name = name.trim();
		if (name.endsWith("[]")) {
			Class<?> component = getClassFromString(name.substring(0, name.length() - 2), loader);
			// "String[][]" recurses twice and gives String[][].class.
			return Array.newInstance(component, 0).getClass();
		}
		switch (name) {
		case "boolean": return boolean.class;
		case "byte": return byte.class;
		case "char": return char.class;
		case "short": return short.class;
		case "int": return int.class;
		case "long": return long.class;
		case "float": return float.class;
		case "double": return double.class;
		case "void": return void.class;
		default:
			break;
		}
		try {
			return Class.forName(name, false, loader);
		} catch (ClassNotFoundException e) {
			if (name.indexOf('.') < 0)
				return Class.forName("java.lang." + name, false, loader);
			throw e;
		}
	}
}
