package jeus.server.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the server's own classes, made by the bootstrapper from the server's
 * libraries. The engine container class loader, which holds the applications, is registered
 * with it; resources the root loader does not have are looked up there as well.
 */
public class RootClassLoader extends URLClassLoader {
	/**
	 * The class path that loaders which do not load from URLs of their own report.
	 */
	public static final URL[] DUMMY_URL = new URL[0];

	static {
		// Lets loading lock per class name rather than on the whole loader. It takes effect only
		// from the static initializer.
		ClassLoader.registerAsParallelCapable();
	}

	/**
	 * Volatile, because getResource reads it without the lock.
	 */
	private volatile ClassLoader engineContainerClassLoader;

	public RootClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * This class itself is the one the bootstrapper made the loader with, so that the server's
	 * code can cast its loader to it.
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Returns the class as loaded by this class's own loader. Otherwise this loader would
		// define a second copy from its own URLs, and casts to the bootstrapper's loader would
		// fail.
		if (name.equals(RootClassLoader.class.getName())) {
			return RootClassLoader.class;
		}
		return super.loadClass(name, resolve);
	}

	/**
	 * Adds a jar or directory to the class path.
	 */
	public void addFile(File file) throws MalformedURLException {
		addURL(file.toURI().toURL());
	}

	public ClassLoader getEngineContainerClassLoader() {
		return engineContainerClassLoader;
	}

	public void setEngineContainerClassLoader(ClassLoader loader) {
		this.engineContainerClassLoader = loader;
	}

	/**
	 * Removes the engine container class loader and returns it.
	 */
	public synchronized ClassLoader unsetEngineContainerClassLoader() {
		ClassLoader old = engineContainerClassLoader;
		engineContainerClassLoader = null;
		return old;
	}

	/**
	 * The resource from this loader and its parents only, for the engine container class loader
	 * to ask without coming back to itself.
	 */
	public URL getResourceFromSuper(String name) {
		return super.getResource(name);
	}

	@Override
	public URL getResource(String name) {
		// This loader and its parents win; the engine loader is asked only for a missing resource.
		URL url = super.getResource(name);
		ClassLoader engine = engineContainerClassLoader;
		if (url == null && engine != null) {
			url = engine.getResource(name);
		}
		return url;
	}
}
