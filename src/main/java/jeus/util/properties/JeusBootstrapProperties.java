package jeus.util.properties;

/**
 * The properties read before the server's configuration: where the installation is.
 */
public class JeusBootstrapProperties extends JeusBootstrapPropertyValues {
	/**
	 * The superclass initialises first, so the list of given properties is filled before these
	 * reads take names off it. Null when not given.
	 */
	public static final String JEUS_HOME = getSystemProperty("jeus.home");

	public static final boolean PRINT_CLASSPATH = getBooleanSystemProperty("jeus.classpath.print", false);

	/**
	 * The prefix that makes a URL of a local path.
	 */
	public static final String JEUS_URL_PREFIX = "file:";
}
