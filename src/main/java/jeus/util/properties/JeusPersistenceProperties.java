package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * DEFAULT_PROVIDER is null when the property is not given.
 */
public class JeusPersistenceProperties extends JeusProperties {
	/**
	 * The persistence provider class used when a persistence unit names none.
	 */
	public static final String DEFAULT_PROVIDER = getSystemProperty("jeus.persistence.default-provider");
}
