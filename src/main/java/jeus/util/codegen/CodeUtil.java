package jeus.util.codegen;

/**
 * Names as the generated Java source writes them.
 */
public class CodeUtil {
	/**
	 * The type as written in source: "int", "java.lang.String[]", "java.util.Map.Entry".
	 */
	public static String getClassName(Class<?> type) {
		if (type.isArray())
			return getClassName(type.getComponentType()) + "[]";
		String name = type.getCanonicalName();
		// Local and anonymous classes have no canonical name. Their binary name is used with '$'
		// made '.', e.g. "a.Outer$1" gives "a.Outer.1".
		return name != null ? name : type.getName().replace('$', '.');
	}

	public static String getSimpleClassName(String className) {
		int index = className.lastIndexOf('.');
		// A name without a dot is returned unchanged.
		return index < 0 ? className : className.substring(index + 1);
	}

	/**
	 * The package of a class name, or null for a class in no package.
	 */
	public static String getPackageName(String className) {
		int index = className.lastIndexOf('.');
		return index < 0 ? null : className.substring(0, index);
	}

	public static String getFullClassName(String packageName, String className) {
		if (packageName == null || packageName.length() == 0)
			return className;
		return packageName + "." + className;
	}

	/**
	 * The names of the parameters of a generated method: "arg0", "arg1", ...
	 */
	public static String[] nameParameters(Class<?>[] paramTypes) {
		String[] names = new String[paramTypes.length];
		for (int i = 0; i < names.length; i++)
			names[i] = "arg" + i;
		return names;
	}

	/**
	 * The wrapper class of a primitive type ("java.lang.Integer" for int); null for any other
	 * type.
	 */
	public static String getWrapperClassName(Class<?> type) {
		// void counts as primitive for isPrimitive, but it gets null here.
		if (!type.isPrimitive() || type == void.class)
			return null;
		if (type == int.class)
			return "java.lang.Integer";
		if (type == char.class)
			return "java.lang.Character";
		String name = type.getName();
		// The other primitives only capitalize: long gives java.lang.Long, boolean gives
		// java.lang.Boolean.
		return "java.lang." + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * The call that unwraps a wrapper class to its primitive: "intValue()" for
	 * "java.lang.Integer".
	 */
	public static String getPrimativeMethodName(String wrapperClassName) {
		String simple = getSimpleClassName(wrapperClassName);
		String primitive;
		// Integer and Character are the two wrappers whose primitive is not the lowercased simple
		// name; for example, "Double" gives "doubleValue()".
		if (simple.equals("Integer"))
			primitive = "int";
		else if (simple.equals("Character"))
			primitive = "char";
		else
			primitive = simple.toLowerCase();
		return primitive + "Value()";
	}
}
