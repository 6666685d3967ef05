package jeus.container.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of convenience methods to perform JavaBean property
 * style introspection on methods and classes.
 *
 * @see java.beans.PropertyDescriptor
 */
public class IntrospectionUtil {

	private static final String GET_PREFIX = "get";
	private static final String SET_PREFIX = "set";
	private static final String IS_PREFIX = "is";

	static enum PropertyKind {
		GETTER, SETTER
	}

	//Collection of information about a property in a Java class
	private static class Property {

		Property(PropertyKind kind, String name, Class type, Method method) {
			this.kind = kind;
			this.name = name;
			this.type = type;
			this.method = method;
		}

		PropertyKind kind;
		String name;
		Class type;
		Method method;
	}

	/**
	 * Returns the property name based on the method name and signature.
	 *
	 * @throws java.beans.IntrospectionException if the method does not represent a JavaBeans
	 *                              property accessor.
	 */
	public static String getPropertyName(Method method)
			throws IntrospectionException {

		Property property = extractProperty(method);
		if (property == null) {
			throw new IntrospectionException("Not JavaBean property");
		}
		return property.name;
	}

	/**
	 * Returns the property type based on the method name and signature.
	 *
	 * @throws java.beans.IntrospectionException if the method does not represent a JavaBeans
	 *                              property accessor.
	 */
	public static Class getPropertyType(Method method)
			throws IntrospectionException {

		Property property = extractProperty(method);
		if (property == null) {
			throw new IntrospectionException("Not JavaBean property");
		}
		return property.type;
	}

	public static PropertyDescriptor getPropertyDesriptor(Method method) throws IntrospectionException {

		return null;
	}

	/**
	 * Returns whether the method represents a JavaBeans property accessor.
	 */
	public static boolean isPropertyMethod(Method method) {

		Property property = extractProperty(method);
		if (property == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns whether the method implements a JavaBeans getter method.
	 *
	 * @return true if method implements a getter
	 */
	public static boolean isGetter(Method method) {

		Property property = extractProperty(method);
		if (property != null && property.kind == PropertyKind.GETTER) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the method implements a JavaBeans setter method.
	 *
	 * @return true if method implements a setter
	 */
	public static boolean isSetter(Method method) {

		Property property = extractProperty(method);
		if (property != null && property.kind == PropertyKind.SETTER) {
			return true;
		}
		return false;
	}

	public static Method[] getSetterMethods(Class cls, String propertyName) {

		Method[] methods = cls.getDeclaredMethods();
		List<Method> list = new ArrayList<Method>();
		for (Method method : methods) {
			Class returnType = method.getReturnType();
			String name = method.getName();
			// Matches only void set... methods declared on cls itself, with any number of
			// parameters. Inherited setters are not found.
			if (returnType == void.class && name.startsWith(SET_PREFIX)
					&& propertyName.equals(decapitalize(name.substring(3)))) {
				list.add(method);
			}
		}
		return list.toArray(new Method[list.size()]);
	}

	/**
	 * @param type the type of the setter method. If null, then returns the method that matches 
	 * the propertyName.
	 */
	public static Method getSetterMethod(Class cls, String propertyName, Class type) {

		assert(cls != null && propertyName != null);

		// propertyName foo looks for setFoo. URL looks for setURL.
		String name = SET_PREFIX + capitalize(propertyName);
		try {
			if(type != null) {
				// The parameter type must match exactly. A subtype or the boxed type throws
				// NoSuchMethodException, and the method returns null.
				return cls.getDeclaredMethod(name, type);
			}
			// Without a type, returns the first declared method with that name, whatever its
			// parameters. The order of getDeclaredMethods is unspecified.
			for(Method m : cls.getDeclaredMethods()) {
				if(m.getName().equals(name)) {
					return m;
				}
			}
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Returns a Property object containing details of a property based on the
	 * method name and signature. Returns null if the method does not
	 * represent an accessor that conforms to the JavaBeans design pattern.
	 */
	private static Property extractProperty(Method method) {

		// A null method counts as not a property, so isGetter, isSetter and isPropertyMethod
		// return false rather than throw.
		if (method == null) {
			return null;
		}

		method.getModifiers();
		String name = method.getName();
		Class returnType = method.getReturnType();
		Class[] argTypes = method.getParameterTypes();
		int argCount = argTypes.length;

		Property property = null;
		if (argCount == 0) {
			// A no-argument method counts as a getter only if it is named get... with a non-void
			// result, or is... returning primitive boolean. An is... method returning Boolean does
			// not count.
			if (returnType != void.class && name.startsWith(GET_PREFIX)) {
				// normal property getter
				String propertyName = decapitalize(name.substring(3));
				// getFoo gives foo, and getURL gives URL. A method named just get gives an empty
				// name.
				property = new Property(PropertyKind.GETTER, propertyName, returnType, method);

			} else if (returnType == boolean.class && name.startsWith(IS_PREFIX)) {
				// boolean property getter
				String propertyName = decapitalize(name.substring(2));
				// isActive gives active, with type boolean.
				property = new Property(PropertyKind.GETTER, propertyName, boolean.class, method);
			}
			
		} else if (argCount == 1 && returnType == void.class
				&& name.startsWith(SET_PREFIX)) {
			// normal property setter
			String propertyName = decapitalize(name.substring(3));
			// Only void one-argument set... methods count. The argument type becomes the property
			// type, so setFoo(int) gives foo of type int.
			property = new Property(PropertyKind.SETTER,
					propertyName, argTypes[0], method);
		}
		return property;
	}

	/**
	 * JavaBeans method for decapitalizing a property name.
	 */
	private static String decapitalize(String name) {

		if (name == null || name.length() == 0) {
			return name;
		}
		// Names whose first two letters are uppercase are kept as they are: URL stays URL, but
		// Name becomes name.
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1))
				&& Character.isUpperCase(name.charAt(0))) {
			return name;
		}
		char chars[] = name.toCharArray();
		chars[0] = Character.toLowerCase(chars[0]);
		return new String(chars);
	}

	/**
	 * JavaBeans method for capitalizing a property name.
	 */
	private static String capitalize(String name) {

		if (name == null || name.length() == 0) {
			return name;
		}
		// This is not always the inverse of decapitalize. URL stays URL, and uRL also becomes URL.
		if(Character.isUpperCase(name.charAt(0))) { // already upper case
			return name;
		}
		char chars[] = name.toCharArray();
		chars[0] = Character.toUpperCase(chars[0]);
		return new String(chars);
	}

}
