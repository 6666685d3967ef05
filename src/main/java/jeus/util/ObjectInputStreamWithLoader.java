package jeus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;

/**
 * Reads objects resolving their classes and proxy interfaces with a given class loader (the thread's context class
 * loader when none is given), arrays and primitive types included.
 */
public class ObjectInputStreamWithLoader extends ObjectInputStream {
	private final ClassLoader loader;

	public ObjectInputStreamWithLoader(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass classDesc) throws IOException, ClassNotFoundException {
		// Looked up on each call, so the reading thread's context loader at that moment is the one
		// used.
		ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
		if (cl == null)
			return super.resolveClass(classDesc);
		String name = classDesc.getName();
		// For "[[Ljava.lang.String;", dims counts the leading '[' characters (2) and the component
		// is java.lang.String.
		if (name.startsWith("[")) {
			int dims = 1;
			while (name.charAt(dims) == '[')
				dims++;
			// An object component is written as 'L' + name + ';', so the first and last characters
			// are cut. A component that is not found throws here, without the fallback below.
			Class<?> component = name.charAt(dims) == 'L' ? Class.forName(name.substring(dims + 1, name.length() - 1), false, cl)
					: primitiveType(name.charAt(dims));
			// Lengths of all zeros give an empty array; only its class is kept, String[][] in the
			// example.
			return Array.newInstance(component, new int[dims]).getClass();
		}
		try {
			return Class.forName(name, false, cl);
		} catch (ClassNotFoundException e) {
			// A class this loader can't find is tried with ObjectInputStream's default resolution.
			return super.resolveClass(classDesc);
		}
	}

	@Override
	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
		if (cl == null)
			return super.resolveProxyClass(interfaces);
		Class<?>[] classes = new Class<?>[interfaces.length];
		for (int i = 0; i < interfaces.length; i++)
			classes[i] = Class.forName(interfaces[i], false, cl);
		// Every interface must be visible from cl, or getProxyClass throws
		// IllegalArgumentException.
		return java.lang.reflect.Proxy.getProxyClass(cl, classes);
	}

	/**
	 * The primitive type of a type code of the class file format ('I' is int).
	 */
	public static Class<?> primitiveType(char type) {
		switch (type) {
		case 'B': return byte.class;
		case 'C': return char.class;
		case 'D': return double.class;
		case 'F': return float.class;
		case 'I': return int.class;
		case 'J': return long.class;
		case 'S': return short.class;
		case 'Z': return boolean.class;
		// 'V' and any other code give null.
		default: return null;
		}
	}
}
