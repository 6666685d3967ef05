package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * Read once, when the class initialises; later changes to the property are ignored.
 */
public class JeusClassLoaderProperties extends JeusProperties {
	/**
	 * Class loaders load classes in parallel (locking per class name).
	 */
	public static final boolean ENABLE_CONCURRENT_CLASS_LOADING = getBooleanSystemProperty("jeus.classloader.concurrent", true);
}
