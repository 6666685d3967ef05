/*
 * Class loader for application client archives, layered on a parent loader. When concurrent class
 * loading is enabled in the class loader properties, it registers itself as parallel capable while
 * the class initializes.
 */
package jeus.client.container;

import jeus.deploy.archivist.AbstractArchive;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.properties.JeusClassLoaderProperties;

public class AppClientClassLoader extends ArchiveClassLoader {
	private static final boolean concurrent_loading;

	static {
		boolean enable_parallel_loading = false;
		if (JeusClassLoaderProperties.ENABLE_CONCURRENT_CLASS_LOADING) {
			enable_parallel_loading = ClassLoader.registerAsParallelCapable();
			// A failed registration is fatal: the Error aborts initialization of this class, so no
			// instance can be created.
			if (!enable_parallel_loading) throw new Error("Failed to register " + AppClientClassLoader.class.getName() + " as concurrent class loader.");
		}

		concurrent_loading = enable_parallel_loading;
	}

	private AppClientClassLoader(ClassLoader parent) {
		super(parent);
	}

	public AppClientClassLoader(AbstractArchive[] archives, ClassLoader parent) {
		super(archives, parent, true);
	}


	public Class loadClassWithoutDelegation(String name, boolean resolve)
			throws ClassNotFoundException {
		// The inherited lookup signals "not found in the archives" with null, which is turned into
		// ClassNotFoundException here.
		Class c = super.loadClassWithoutDelegation(name);

		if (c == null) throw new ClassNotFoundException(name);
		if (resolve) resolveClass(c);
		return c;
	}

	/* (non-Javadoc)
	 * @see jeus.service.archive.ArchiveClassLoader#getNewTempClassLoader()
	 */
	@Override
	public ClassLoader getNewTempClassLoader() {
		checkIllegalState();

		// Built through the private parent-only constructor, so no archives are handed to the
		// temporary loader at this point.
		AppClientClassLoader cl = new AppClientClassLoader(getParent());
		return initNewTempClassLoader(cl);
	}


}
