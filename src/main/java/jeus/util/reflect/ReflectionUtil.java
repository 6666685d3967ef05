package jeus.util.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
	/**
	 * Calls the public method of the parameter types on the object.
	 */
	public static Object invokeMethod(Object instance, String methodName, Class<?>[] types, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match exactly.
		Method method = instance.getClass().getMethod(methodName, types);
		// A null instance throws NullPointerException before any lookup.
		return method.invoke(instance, args);
	}
}
