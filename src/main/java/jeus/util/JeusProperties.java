package jeus.util;

import jeus.util.properties.JeusBootstrapProperties;

/**
 * The general properties of the server, and the base of the property groups of the modules.
 */
public class JeusProperties extends JeusBootstrapProperties {
	/**
	 * Runs the server in the mode the compatibility test suite needs.
	 */
	public static final boolean CTS_ENABLED = getBooleanSystemProperty("jeus.cts.enabled", false);

	/**
	 * Like the others, this is read once at class load, so setting the system property later
	 * changes nothing.
	 */
	public static final boolean CTS_JACC_ENABLED = getBooleanSystemProperty("jeus.cts.jacc.enabled", false);

	/**
	 * Print all system properties at start.
	 */
	public static final boolean PRINT_SYSTEM_PROPERTIES = getBooleanSystemProperty("jeus.properties.print", false);

	/**
	 * Print all system properties and the environment at start.
	 */
	public static final boolean PRINT_SYSTEM_PROPERTIES_SINCE_7 = getBooleanSystemProperty("jeus.properties.print.all", false);

	public static final String WEBADMIN_DEFAULT_LOCALE = getSystemProperty("jeus.webadmin.locale");
}
