package jeus.persistence.container;

import javax.persistence.spi.ClassTransformer;

/**
 * A class loader of an application that lets the persistence provider transform entity classes as
 * they are loaded, and gives it a throwaway loader for looking at classes before that.
 */
public interface TransformableClassLoader {

	/**
	 * Adds a transformer that is applied to every class this loader defines from now on.
	 */
	public void addTransformer(ClassTransformer transformer);

	/**
	 * Returns a new loader that sees the same classes but never transforms them and is dropped
	 * after use.
	 */
	public ClassLoader getNewTempClassLoader();
}
