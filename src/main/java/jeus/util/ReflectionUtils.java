package jeus.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class ReflectionUtils {
	/**
	 * Sets the accessible flag with the privileges of the server's code.
	 */
	public static void setAccessible(final AccessibleObject accessible, final boolean flag) {
		// Under a security manager, only this class's permissions are checked, not those of its
		// callers.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				accessible.setAccessible(flag);
				return null;
			}
		});
	}

	/**
	 * Calls the public method of the object (of its class or a super class) with the arguments,
	 * whose classes choose the method; null for no arguments.
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		Object[] arguments = args == null ? new Object[0] : args;
		// The order of getMethods is unspecified, so among overloads that fit the arguments, any
		// one may be called.
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(methodName) || method.getParameterTypes().length != arguments.length)
				continue;
			Class<?>[] types = method.getParameterTypes();
			boolean matches = true;
			for (int i = 0; i < types.length && matches; i++) {
				// Parameter types go through getWrapperClass because isInstance on a primitive
				// class is false for every object. A null argument fits any parameter.
				if (arguments[i] != null && !ClassUtil.getWrapperClass(types[i]).isInstance(arguments[i]))
					matches = false;
			}
			if (matches)
				return method.invoke(target, arguments);
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
	}
}
