package jeus.ejb.util;

import java.lang.reflect.Method;
import java.util.Vector;

import org.objectweb.asm.Type;

/**
 * Method signatures that identify a method across the client and the server: the name followed by
 * the method descriptor, e.g. "listAccount(Ljava/lang/String;)Ljava/util/List;". A bean method and
 * the interface method it implements differ when their return types do.
 */
public class MethodUtils {

	private MethodUtils() {
	}

	/**
	 * The name is followed by the ASM method descriptor, so overloads differ and so does the
	 * return type. For example, "int size()" gives "size()I".
	 */
	public static String getSignature(Method method) {
		return method.getName() + Type.getMethodDescriptor(method);
	}

	/**
	 * Returns the method name of a signature.
	 */
	public static String getMethodName(String signature) {
		int index = signature.indexOf('(');
		// A string without '(' is taken as a bare name.
		return index < 0 ? signature : signature.substring(0, index);
	}

	/**
	 * Returns the class names of the parameter types of a signature, e.g. "java.lang.String", "int"
	 * or "byte[]".
	 */
	public static Vector<String> getParameters(String signature) {
		Vector<String> params = new Vector<String>();
		int index = signature.indexOf('(');
		// With no '(' there are no parameters to read, and the result is empty.
		if (index < 0) {
			return params;
		}
		// Parses from '(' on. For example, "(Ljava/lang/String;[B)V" gives "java.lang.String" and
		// "byte[]".
		for (Type type : Type.getArgumentTypes(signature.substring(index))) {
			params.add(type.getClassName());
		}
		return params;
	}
}
