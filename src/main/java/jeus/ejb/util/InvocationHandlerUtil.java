package jeus.ejb.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Helps invocation handlers of client proxies answer the methods of java.lang.Object themselves.
 */
public class InvocationHandlerUtil {

	private InvocationHandlerUtil() {
	}

	/**
	 * Calls a method declared by java.lang.Object (toString, hashCode, equals...) on the handler in
	 * place of the proxy. These methods throw no checked exception, so what they throw is rethrown
	 * as it is.
	 */
	public static Object invokeJavaObjectMethod(Object handler, Method method, Object[] args) {
		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException ex) {
			Throwable target = ex.getTargetException();
			// Rethrown unwrapped, so the proxy's caller sees the method's own exception and not
			// InvocationTargetException.
			if (target instanceof RuntimeException)
				throw (RuntimeException) target;
			if (target instanceof Error)
				throw (Error) target;
			// A checked exception can't pass through here unwrapped, as the method declares none.
			throw new UndeclaredThrowableException(target);
		} catch (IllegalAccessException ex) {
			// Access failures become unchecked for the same reason.
			throw new IllegalStateException(ex);
		}
	}
}
