/*
 * Builds objects and calls methods by reflection, mostly from string arguments that
 * StringSerializer converts to each parameter's type. The string-based entry points pick public
 * constructors or methods by parameter count and name, convert the strings, and pass the values to
 * invokeConstructor or invokeMethod. When a candidate fails, they catch the failure and move on to
 * the next one. invokeMethodForString turns a call's result back into a string.
 * getAttributeMethods pairs public getters and setters over String, wrapper and array-of-those
 * types.
 */
package jeus.security.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * This class implements some reflection utility methods.
 */

public class ReflectionUtil {
	/**
	 * Loads the class with Class.forName before delegating, so a missing class raises
	 * ClassNotFoundException.
	 */
	public static Object invokeConstructorWithStrings(String classname, Object[] stringArguments) throws Exception {
		return invokeConstructorWithStrings(Class.forName(classname), stringArguments);
	}

	/**
	 * Null arguments count as none. For each public constructor with as many parameters as there
	 * are arguments, the strings are converted to its types and passed to invokeConstructor.
	 * invokeConstructor then tries every public constructor with those values. The last failure
	 * becomes the cause of the final exception.
	 */
	public static Object invokeConstructorWithStrings(Class type, Object[] stringArguments) throws Exception {
		Constructor cons[] = type.getConstructors();
		Object arguments[] = (stringArguments == null ? new Object[0] : stringArguments);
		Exception ex = null;

		for (int i = 0; i < cons.length; i++) {
			// only try constructors whose parameter count matches the arguments
			Class types[] = cons[i].getParameterTypes();
			if (types.length == arguments.length) {
				try {
					return invokeConstructor(type, getObjectsForStrings(arguments, types));
				} catch (Exception e) {
					ex = e;
				}
			}
		}

		throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._128, type.getName()), ex);
	}

	public static Object invokeConstructor(String classname) throws Exception {
		return invokeConstructor(Class.forName(classname), new Object[0]);
	}

	public static Object invokeConstructor(Class type) throws Exception {
		return invokeConstructor(type, new Object[0]);
	}

	public static Object invokeConstructor(String classname, Object[] arguments) throws Exception {
		return invokeConstructor(Class.forName(classname), arguments);
	}

	/**
	 * Tries public constructors in the order getConstructors returns them and returns the first
	 * instance built. Each failure, wrong arguments included, is caught before the next
	 * constructor is tried.
	 */
	public static Object invokeConstructor(Class type, Object[] arguments) throws Exception {
		Constructor cons[] = type.getConstructors();

		for (int i = 0; i < cons.length; i++) {
			try {
				return cons[i].newInstance(arguments);
			} catch (Exception e) {
				/* try the next constructor */
			}
		}

		throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._129, type.getName()));
	}

	/**
	 * Null arguments count as none. The converted values go to invokeMethod, which looks the
	 * method up again by the exact runtime classes of those values. If that lookup or the call
	 * fails, the next method with the same name and count is tried. If all fail, a generic
	 * exception without a cause is thrown.
	 */
	public static Object invokeMethodWithStrings(Object instance, String methodName, Object[] stringArguments) throws Exception {
		Method methods[] = instance.getClass().getMethods();
		Object arguments[] = (stringArguments == null ? new Object[0] : stringArguments);

		for (int i = 0; i < methods.length; i++) {
			// only try methods with the given name and a matching parameter count
			Class types[] = methods[i].getParameterTypes();
			String name = methods[i].getName();

			if (name.equals(methodName) && (types.length == arguments.length)) {
				try {
					return invokeMethod(instance, methodName, getObjectsForStrings(arguments, types));
				} catch (Exception e) {
					/* ignore */
				}
			}
		}

		throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._130, methodName));
	}

	public static Object invokeMethodForString(Object instance, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethodForString(instance, methodName, new Object[0]);
	}

	public static Object invokeMethodForString(Object instance, String methodName, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethodForString(instance, methodName, args, getTypes(args));
	}

	/**
	 * A non-null result is serialized with StringSerializer, arrays through toStringFromArray; a
	 * null result stays null.
	 */
	public static Object invokeMethodForString(Object instance, String methodName, Object[] args, Class[] types) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Object o = invokeMethod(instance, methodName, args, types);

		if (o != null) {
			if (o.getClass().isArray())
				return StringSerializer.toStringFromArray((Object[]) o);
			else
				return StringSerializer.toString(o);
		} else {
			return null;
		}
	}

	public static Object invokeMethod(Object instance, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethod(instance, methodName, new Object[0]);
	}

	public static Object invokeMethod(Object instance, String methodName, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethod(instance, methodName, args, getTypes(args));
	}

	/**
	 * A Class passed as instance means a static call: the method is looked up on that class and
	 * invoked with a null target. Lookup goes through getMethod, so only public methods, inherited
	 * ones included, are found.
	 */
	public static Object invokeMethod(Object instance, String methodName, Object[] args, Class[] types) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		if (instance instanceof Class) {
			Method m = ((Class) instance).getMethod(methodName, types);
			return m.invoke(null, args);
		} else {
			Method m = instance.getClass().getMethod(methodName, types);
			return m.invoke(instance, args);
		}
	}

	/**
	 * A null argument yields a null entry, since no class can be read from it.
	 */
	private static Class[] getTypes(Object[] arguments) {
		if ((arguments == null) || (arguments.length == 0)) return new Class[0];

		Class[] classes = new Class[arguments.length];

		for (int i = 0; i < arguments.length; i++) {

			if (arguments[i] == null) {
				classes[i] = null;
			} else {
				classes[i] = arguments[i].getClass();
			}
		}
		return classes;
	}

	/**
	 * Returns null rather than an empty array when there are no values, and reflection accepts
	 * that as no arguments. Each String or String[] is converted with the type at the same index,
	 * and any other object leaves its slot null.
	 */
	private static Object[] getObjectsForStrings(Object[] stringValues, Class[] types) {
		if (stringValues == null || stringValues.length == 0)
			return null;

		Object[] result = new Object[stringValues.length];

		for (int i = 0; i < stringValues.length; i++) {
			Object o = stringValues[i];
			if (o == null) {
				result[i] = null;
			} else if (o instanceof String) {
				Object value = StringSerializer.fromString((String) o, types[i]);
				result[i] = value;
			} else if (o instanceof String[]) {
				Object[] values = StringSerializer.fromString((String[]) o, types[i]);
				result[i] = values;
			}
		}

		return result;
	}

	/**
	 * Keys are the names after the three-letter prefix. Example: public Integer getPort() and
	 * setPort(Integer) give the entries "getPort" and "setPort", while a getter with no matching
	 * setter, or an int-typed pair, is left out. When several setters share a name, the later one
	 * in getMethods order replaces the earlier one.
	 */
	public static Map getAttributeMethods(Class c) {
		Method[] methods = c.getMethods();
		Hashtable getters = new Hashtable();
		Hashtable setters = new Hashtable();
		Hashtable result = new Hashtable();

		for (int i = 0; i < methods.length; i++) {
			if (isGetter(methods[i]))
				getters.put(methods[i].getName().substring(3), methods[i]);
			else if (isSetter(methods[i])) {
				setters.put(methods[i].getName().substring(3), methods[i]);
			}
		}

		Iterator getterNames = getters.keySet().iterator();
		while (getterNames.hasNext()) {

			String name = (String) getterNames.next();
			Object o = setters.get(name);
			if (o != null) {
				Method getter = (Method) getters.get(name);
				Method setter = (Method) o;
				result.put("get" + name, getter);
				result.put("set" + name, setter);
			}
		}

		return result;
	}

	public static boolean isGetter(Method m) {
		return m.getName().startsWith("get") && (m.getParameterTypes().length == 0) && isWrapperType(m.getReturnType());
	}

	public static boolean isSetter(Method m) {
		return m.getName().startsWith("set") && (m.getParameterTypes().length == 1) && isWrapperType(m.getParameterTypes()[0]);
	}

	/**
	 * Arrays are unwrapped one level, so String[] counts; primitive types such as int do not
	 * match.
	 */
	public static boolean isWrapperType(Class c) {
		if (c.isArray())
			c = c.getComponentType();

		return c == String.class || c == Integer.class || c == Long.class || c == Boolean.class || c == Short.class || c == Byte.class || c == Character.class || c == Double.class || c == Float.class;
	}
}
