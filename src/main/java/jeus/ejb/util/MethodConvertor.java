package jeus.ejb.util;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Method and type names in the form that deployment descriptors and generated sources use:
 * "findByName(java.lang.String,int)", "byte[]".
 */
public class MethodConvertor {

	private MethodConvertor() {
	}

	/**
	 * Returns the type as a descriptor's method-param names it and as Java source writes it: "int",
	 * "java.lang.String", "java.util.Map.Entry", "byte[][]".
	 */
	public static String translateToParamType(Class type) {
		if (type.isArray()) {
			// Arrays are named as in source, e.g. byte[][] gives "byte[][]" and not "[[B".
			return translateToParamType(type.getComponentType()) + "[]";
		}
		// Nested types read as in source: "java.util.Map$Entry" gives "java.util.Map.Entry".
		return type.getName().replace('$', '.');
	}

	/**
	 * Returns the method's name with its parameter types, the key under which descriptors and
	 * containers find a method.
	 */
	public static String getMethodParamToken(Method m) {
		StringBuilder sb = new StringBuilder(m.getName()).append('(');
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			// No spaces after commas, so descriptor tokens and reflected tokens match only in
			// exactly this form.
			if (i > 0) {
				sb.append(',');
			}
			sb.append(translateToParamType(params[i]));
		}
		return sb.append(')').toString();
	}

	/**
	 * The same key built from a method name and the parameter type names of a descriptor.
	 */
	public static String getMethodParamToken(String methodName, List params) {
		StringBuilder sb = new StringBuilder(methodName).append('(');
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Descriptor names are trimmed to match that form; a null entry becomes "null".
			sb.append(String.valueOf(params.get(i)).trim());
		}
		return sb.append(')').toString();
	}

	/**
	 * Returns the method declaration the containers look methods up by; the same as
	 * getMethodParamToken.
	 */
	public static String getMethodDeclaration(Method m) {
		return getMethodParamToken(m);
	}

	/**
	 * Removes the path separators from a name, so that it can be part of a class or table name.
	 */
	public static String removeSlash(String name) {
		if (name == null) {
			// A null name passes through as null.
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Both separators are dropped, so "ejb/app\\Bean" gives "ejbappBean".
			if (c != '/' && c != '\\') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
