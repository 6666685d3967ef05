/*
 * Picks the default JPA provider class name, creates one shared instance of that provider on first
 * use, caches default properties read from a classpath resource with system-property overrides,
 * and builds providers for applications. createPersistenceProvider reuses the shared default
 * instance when the requested class matches the default name.
 */
package jeus.persistence.container;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.persistence.spi.PersistenceProvider;

import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JPA;
import jeus.util.properties.JeusPersistenceProperties;

public class PersistenceProviders {

	//hibernate
	public final static String PROVIDER_HIBERNATE = "org.hibernate.ejb.HibernatePersistence";

	//toplink
	public final static String PROVIDER_TOPLINK_ESSENTIALS = "oracle.toplink.essentials.ejb.cmp3.EntityManagerFactoryProvider";

	public final static String PROVIDER_ECLIPSELINK = "org.eclipse.persistence.jpa.PersistenceProvider";


	//default persistence provider
	private static String defaultProvider = null;
	public static String DEFAULT_PERSISTENCE_PROPERTIES = "jeus/persistence/container/" + "persistence.properties";

	//lazily initialized data
	protected static PersistenceProvider defaultPersistenceProvider;
	protected static Properties defaultPersistenceProperties;

	public static String getDefaultPersistenceProviderClassName() {
		// The condition groups as (null && assigned null) || blank, so trim() is reached only when
		// the value is non-null; a null or blank configured value falls back to the EclipseLink
		// provider.
		if (defaultProvider == null && (defaultProvider = JeusPersistenceProperties.DEFAULT_PROVIDER) == null || defaultProvider.trim().equals("")) {
			defaultProvider = PROVIDER_ECLIPSELINK;
		}

		return defaultProvider;
	}

	//default Persistence Provider
	public static synchronized PersistenceProvider getDefaultPersistenceProvider() throws
															JeusRuntimeException {
		if (defaultPersistenceProvider == null) {
			try {
				String className = getDefaultPersistenceProviderClassName();

				// Class.forName uses this class's loader, so the default provider must be visible
				// to the container, not just to the application.
				Class cls = Class.forName(className);
				if (PersistenceProvider.class.isAssignableFrom(cls)) {
					defaultPersistenceProvider = (PersistenceProvider)cls.newInstance();
				} else {
					throw new Exception(JeusMessageBundles.getMessage(JeusMessage_JPA._29, className));
				}
			} catch (Exception ex) {
				// Any failure, including a class that does not implement PersistenceProvider, is
				// wrapped; the field stays null, so the next call tries again.
				throw new JeusRuntimeException(ex);
			}
		}

		return defaultPersistenceProvider;
	} //end of getDefaultPersistenceProvider()

	public static synchronized Properties getDefaultPersistenceProperties() {
		if (defaultPersistenceProperties == null) {
			Properties properties = new Properties();

			ClassLoader classLoader = PersistenceProviders.class.getClassLoader();
			// A missing resource leaves the property set empty, and a read failure is only
			// printed, keeping whatever was read before it.
			URL resourceUrl = classLoader.getResource(DEFAULT_PERSISTENCE_PROPERTIES);
			if (resourceUrl != null) {
				try {
					properties.load(resourceUrl.openStream());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			String key;
			String value;
		
			// Only keys already present in the resource can be overridden; other system properties
			// are not added.
			for (Object k : properties.keySet()) {
				key = (String)k;
				
				//prefer user-defined values to default values defined in persistence.properties file.
				if ((value = System.getProperty(key)) != null)
					properties.setProperty(key, value);
			} //end of for-loop

			defaultPersistenceProperties = properties;
		} //end of if

		// Callers get a copy, so changing it does not alter the cached defaults.
		return (Properties)defaultPersistenceProperties.clone();
	} //end of getDefaultPersistenceProperties()


	public static PersistenceProvider createPersistenceProvider(ClassLoader applicationClassLoader,
																								 String className) throws Exception {
		// A matching name returns the shared singleton; any other name loads through the
		// application loader and yields a new instance on every call.
		if (className.equals(getDefaultPersistenceProviderClassName())) {
			return getDefaultPersistenceProvider();
		} else {
			Class c = applicationClassLoader.loadClass(className);
			if (PersistenceProvider.class.isAssignableFrom(c)) {
				return (PersistenceProvider)c.newInstance();
			} else {
				throw new Exception(JeusMessageBundles.getMessage(JeusMessage_JPA._29, className));
			}
		} //end of if-else
	} //end of createPersistenceProvider(java.lang.ClassLoader, java.lang.String)

} //end of PersistenceProviders
