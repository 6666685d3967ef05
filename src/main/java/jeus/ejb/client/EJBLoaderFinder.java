package jeus.ejb.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * This class is used to keep EJB ClassLoaders by export name.
 *
 */
public class EJBLoaderFinder {
	/**
	 * The synchronized map makes each single put, get and remove atomic.
	 */
	private final static Map<String, ClassLoader> exportNameToLoader = Collections.synchronizedMap(new HashMap<String, ClassLoader>());
	private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

	/////////////////////////////////////////////////////////////////
	//// Constructor
	////////////////////////////////////////////////////////////////
	private EJBLoaderFinder() {
	}

	/**
	 * Adds an EJB ClassLoader with an export name.
	 * The ClassLoader is configured with the mapping between the given exportName and the given ejbClassLoader
	 */
	public static void addLoader(String exportName, ClassLoader ejbClassLoader) {
		// Re-adding an export name replaces the old loader, which is logged.
		ClassLoader previousLoader = exportNameToLoader.put(exportName, ejbClassLoader);
		if (previousLoader != null) {
			if(logger.isLoggable(JeusMessage_EJB12._9501_LEVEL)) {
				logger.log(JeusMessage_EJB12._9501_LEVEL, JeusMessage_EJB12._9501, exportName);
			}
		}
	}

	/**
	 * Removes an EJB ClassLoader from loader master
	 *
	 * @param exportName EJB bean home interface name
	 */
	public static void removeLoader(String exportName) {
		ClassLoader previousLoader = exportNameToLoader.remove(exportName);
		if (previousLoader != null) {
			if(logger.isLoggable(JeusMessage_EJB12._9502_LEVEL))
				logger.log(JeusMessage_EJB12._9502_LEVEL,  JeusMessage_EJB12._9502, exportName);
		}
	}

	/**
	 * gets an EJB classloader with given export name
	 *
	 * @param exportName application specific EJB ClassLoader identifier.
	 * @return application specific EJB ClassLoader, or the context class loader of the current thread if none is registered
	 */
	public static ClassLoader getLoader(String exportName) {
		// Unregistered names fall back to the caller's context class loader, which may be null.
		ClassLoader classLoader = exportNameToLoader.get(exportName);
		if (classLoader == null) {
			return Thread.currentThread().getContextClassLoader();
		}

		return classLoader;
	}
}
