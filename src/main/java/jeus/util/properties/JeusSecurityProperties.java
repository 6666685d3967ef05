package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * Every value is read once, when the class initialises; each flag is off unless its property reads
 * "true".
 */
public class JeusSecurityProperties extends JeusProperties {
	/**
	 * Log the stack where a client socket is made or a server socket is bound, and their ports.
	 */
	public static final boolean LOG_SOCKET_PORT = getBooleanSystemProperty("jeus.security.log.socketPort", false);
	/**
	 * A value that is empty or not exactly "true" in any case leaves the flag off.
	 */
	public static final boolean LOG_SERVER_SOCKET_PORT = getBooleanSystemProperty("jeus.security.log.serverSocketPort", false);
	public static final boolean LOG_BIND_STACK = getBooleanSystemProperty("jeus.security.log.bindStack", false);
	public static final boolean LOG_SERVER_BIND_STACK = getBooleanSystemProperty("jeus.security.log.serverBindStack", false);

	/**
	 * Milliseconds to wait for the security service to be ready.
	 */
	public static final long SECURITY_WAIT_TIME_OUT = getLongSystemProperty("jeus.security.waitTimeout", 60000L);

	/**
	 * The master password that the key of the password encryption is made from, if given.
	 */
	public static final String MASTER_PASSWORD = getSystemProperty("jeus.security.master");

	/**
	 * Authenticate connections in secure mode.
	 */
	public static final boolean AUTHENTICATION_SECURE_MODE = getBooleanSystemProperty("jeus.security.authentication.secureMode", false);
}
