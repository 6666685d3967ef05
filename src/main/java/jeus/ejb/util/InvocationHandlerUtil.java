package jeus.ejb.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helps invocation handlers of client proxies answer the methods of java.lang.Object themselves.
 */
public class InvocationHandlerUtil {

	private InvocationHandlerUtil() {
	}

	/**
	 * Calls a method declared by java.lang.Object (toString, hashCode, equals...) on the handler in
	 * place of the proxy.
	 */
	public static Object invokeJavaObjectMethod(Object handler, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(handler, args);
		} catch (InvocationTargetException ex) {
			throw ex.getTargetException();
		}
	}
}
