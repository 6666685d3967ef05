package jeus.server.classloader;

/**
 * A class loader that defines classes from bytes generated at run time.
 */
public interface DefinableClassLoader {
	Class defineClass(String name, byte[] bytes);
}
