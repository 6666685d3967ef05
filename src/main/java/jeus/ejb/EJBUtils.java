package jeus.ejb;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Small helpers shared by the EJB metadata, code generators and naming: class name parts, method
 * identities and the JNDI names under which business views are bound.
 */
public class EJBUtils {

	/**
	 * Separates a base JNDI name from the business interface bound under it, as in
	 * "ejb1#com.example.Foo".
	 */
	public static final char INTERFACE_SEPARATOR = '#';

	private EJBUtils() {
	}

	/**
	 * Returns the package of a fully qualified class name, or "" for the default package.
	 */
	public static String getClassPackageName(String className) {
		int index = className.lastIndexOf('.');
		// E.g. "a.b.Foo" gives "a.b".
		return index < 0 ? "" : className.substring(0, index);
	}

	/**
	 * Returns the class name without its package.
	 */
	public static String getClassSimpleName(String className) {
		// With no '.', lastIndexOf gives -1, so the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * Names a method with its parameter types, e.g. "ejbTimeout(javax.ejb.Timer)", so that overloaded
	 * methods get different names. Persistent timers store this name.
	 */
	public static String makeUniqueMethodName(Method method) {
		StringBuilder sb = new StringBuilder(method.getName()).append('(');
		Class<?>[] params = method.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Uses Class.getName, so primitives appear as "int" and arrays as e.g.
			// "[Ljava.lang.String;".
			sb.append(params[i].getName());
		}
		return sb.append(')').toString();
	}

	/**
	 * Whether two methods, possibly of different classes, have the same name and parameter types.
	 */
	public static boolean isSameSignature(Method m1, Method m2) {
		// Return and declaring types are not compared. Parameter classes are compared as Class
		// objects, so same-named classes from different loaders do not match.
		return m1.getName().equals(m2.getName())
				&& Arrays.equals(m1.getParameterTypes(), m2.getParameterTypes());
	}

	/**
	 * Returns the name under which a view is bound. A business view is bound per interface, under
	 * the base name and the interface name joined by '#'; a home is bound under the base name
	 * itself. A base name that already names its interface is returned as it is.
	 *
	 * @return null when the base name is null
	 */
	public static String getActualEjbJndiName(String baseJndiName, boolean isBusiness, String interfaceName) {
		if (baseJndiName == null) {
			return null;
		}
		// A '#' anywhere in the base name counts, not only one that comes before an interface
		// name.
		if (!isBusiness || interfaceName == null || baseJndiName.indexOf(INTERFACE_SEPARATOR) >= 0) {
			return baseJndiName;
		}
		return baseJndiName + INTERFACE_SEPARATOR + interfaceName;
	}
}
