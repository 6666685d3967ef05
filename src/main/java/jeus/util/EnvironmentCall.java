package jeus.util;

import java.util.List;

import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

/**
 * What client code asks of the environment it runs in: in a server, the answers come from the
 * server's context; elsewhere from the defaults.
 */
public class EnvironmentCall {
	/**
	 * The listen port of a server when an address gives none.
	 */
	public static final int DEFAULT_BASE_PORT = 9736;

	private static final EnvironmentCall call = new EnvironmentCall();

	public static EnvironmentCall getCall() {
		return call;
	}

	/**
	 * This server's listen port in a server, else the default port.
	 */
	public static int getJeusBasePort() {
		if (JeusEnvironment.isServerContext())
			return JeusEnvironment.currentServerContext().getListenPort();
		return DEFAULT_BASE_PORT;
	}

	/**
	 * Names the environment in error records: this server's name, or null outside a server.
	 */
	public static String getEnvName() {
		return JeusEnvironment.getCurrentServerName();
	}

	/**
	 * The addresses of the servers of the cluster. Outside a server, or for a name that is no
	 * cluster, the name itself is taken as the address.
	 */
	public String[] getClusterAddress(String clusterName) {
		if (JeusEnvironment.isServerContext()) {
			ServerContext context = JeusEnvironment.currentServerContext();
			List<String> serverNames = context.getServerNamesFromClusterName(clusterName);
			if (serverNames != null && !serverNames.isEmpty()) {
				String[] addresses = new String[serverNames.size()];
				for (int i = 0; i < addresses.length; i++)
					addresses[i] = context.getServerHostInfo(serverNames.get(i)).composeServerAddress();
				return addresses;
			}
		}
		return new String[] { clusterName };
	}

	/**
	 * The security directory of the domain in a server; null elsewhere.
	 */
	public String getConfigSecurityDirPath() {
		if (JeusEnvironment.isServerContext() && JeusEnvironment.currentServerContext().currentDomain() != null)
			return JeusEnvironment.currentDomain().getSecurityDirPath();
		return null;
	}
}
