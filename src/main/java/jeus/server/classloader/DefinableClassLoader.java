package jeus.server.classloader;

/**
 * A class loader that defines classes from bytes generated at run time, and gives the class path
 * that sources for it are compiled against.
 */
public interface DefinableClassLoader {
	Class defineClass(String name, byte[] bytes);

	String getClassPath();
}
