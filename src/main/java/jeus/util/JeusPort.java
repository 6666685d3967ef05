package jeus.util;

/**
 * The ports of a server: its base (listen) port and the ports derived from it.
 */
public class JeusPort {
	/**
	 * The base port; the server sets it to its listen port at start.
	 */
	public static int JeusBase = EnvironmentCall.DEFAULT_BASE_PORT;

	/**
	 * The port of the COS naming service: the base port plus 30.
	 */
	public static int cosNameServer = JeusBase + 30;

	/**
	 * Sets the base port and the ports derived from it.
	 */
	public static synchronized void setBasePort(int basePort) {
		// Change the base only here. Assigning JeusBase alone leaves cosNameServer at the old base
		// plus 30; for example, base 9736 gives 9766.
		JeusBase = basePort;
		cosNameServer = basePort + 30;
	}
}
