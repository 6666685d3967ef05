package jeus.ejb.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Proxy;

/**
 * Reads what EJBObjectOutputStream wrote: classes are resolved with the given loader, and every
 * SerializableObjectFactory read is replaced by the object it creates.
 */
public class EJBObjectInputStream extends ObjectInputStream {

	private ClassLoader loader;

	public EJBObjectInputStream(InputStream in) throws IOException {
		super(in);
		// Without this, resolveObject is never called and factories would not be replaced.
		enableResolveObject(true);
	}

	/**
	 * Sets the loader that resolves the classes read; with none, the thread's context loader is used.
	 */
	public void setLoader(ClassLoader loader) {
		this.loader = loader;
	}

	private ClassLoader getLoader() {
		return loader != null ? loader : Thread.currentThread().getContextClassLoader();
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		ClassLoader cl = getLoader();
		if (cl != null) {
			try {
				// false: classes are found without running their static initializers while
				// reading.
				return Class.forName(desc.getName(), false, cl);
			} catch (ClassNotFoundException ex) {
				// primitive types and classes the loader can't see
			}
		}
		// The stream's default resolution handles primitive types such as int and classes outside
		// the loader.
		return super.resolveClass(desc);
	}

	@Override
	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
		ClassLoader cl = getLoader();
		if (cl == null) {
			return super.resolveProxyClass(interfaces);
		}
		Class<?>[] classes = new Class<?>[interfaces.length];
		for (int i = 0; i < interfaces.length; i++) {
			// An interface the loader cannot find throws ClassNotFoundException here, with no
			// fallback.
			classes[i] = Class.forName(interfaces[i], false, cl);
		}
		// The proxy class is defined in the chosen loader, so every interface must be visible from
		// it.
		return Proxy.getProxyClass(cl, classes);
	}

	@Override
	protected Object resolveObject(Object obj) throws IOException {
		if (obj instanceof SerializableObjectFactory) {
			return ((SerializableObjectFactory) obj).createObject();
		}
		return obj;
	}
}
