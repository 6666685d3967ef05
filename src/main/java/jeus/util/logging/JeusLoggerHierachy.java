package jeus.util.logging;

/**
 * The names of the loggers at the top of the server's logger tree.
 */
public class JeusLoggerHierachy {
	/**
	 * The root of the server's loggers.
	 */
	public static final String ROOT = "jeus";

	/**
	 * The logger of the applications' events (user logging).
	 */
	public static final String SYSTEMUSER = "jeus.systemuser";
}
