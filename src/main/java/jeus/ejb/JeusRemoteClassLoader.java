package jeus.ejb;

/**
 * A class loader of deployed modules that can tell remote clients where to download a class from.
 */
public interface JeusRemoteClassLoader {

	/**
	 * Returns the path, relative to the class download service, of the archive that holds the
	 * class, or null when this loader doesn't hold it.
	 */
	public String getCodeBasePath(String className);
}
