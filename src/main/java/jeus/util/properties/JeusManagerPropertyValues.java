package jeus.util.properties;

import jeus.util.server.JeusEnvironment;

/**
 * Values of the server process that depend on its configuration.
 */
public class JeusManagerPropertyValues extends JeusBootstrapPropertyValues {
	/**
	 * The port that remote objects of the server are exported on; 0 (the default) is any free
	 * port.
	 */
	public static int getDefaultRMIPort() {
		// Read on every call rather than cached, so a property set at run time is seen.
		return getIntSystemProperty("jeus.rmi.exportPort", 0);
	}

	/**
	 * The port that objects of the server's own RMI are exported on: the server's listen port.
	 */
	public static int getDefaultRMIPortForJeusRmi() {
		// Outside a server, this falls back to the export port, 0 by default.
		if (JeusEnvironment.isServerContext())
			return JeusEnvironment.currentServerContext().getListenPort();
		return getDefaultRMIPort();
	}
}
