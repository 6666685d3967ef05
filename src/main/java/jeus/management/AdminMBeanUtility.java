/*
 * Gathers JMX connections to servers of a domain or cluster and wraps MBeans there as typed
 * proxies. Connection maps come from asking JEUSGroupManagementService for alive server names and
 * then obtaining a connection for each from MBeanServerConnectionManager2. Per-server failures are
 * logged and either skipped or recorded as an UnavailableMBeanServer. The "all" variants then add
 * null entries for configured servers with no connection. Each map is handed to JMXUtility, and
 * every proxy is created without notification broadcasting.
 */
package jeus.management;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;

import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JVMMBean;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.internal.ConfigurationManagerAgentServiceMBean;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;

/**
 * This class provides useful utility functions for JEUS Managements.
 * 
 *
 */
public class AdminMBeanUtility {

	private static final Logger logger = JeusLogger.getLogger("jeus.management");

	/**
	 * Uses the variant that keeps failed servers, so every alive server name gets an entry even
	 * when connecting to it threw.
	 */
	public static Map<String, ConfigurationManagerAgentServiceMBean> getAliveConfigurationManagerAgentServiceMBeans() {
		Map<String, MBeanServerConnection> connectionMap = getAliveMBeanServerConnectionsInDomainWithFailedServers();
		return JMXUtility.getConfigurationManagerAgentServiceProxies(connectionMap, false);
	}

	/**
	 * Single-server path: get the connection, query the unique ConfigurationManagerAgentService
	 * name on it, then proxy it; connection errors propagate as JeusManagementException rather
	 * than being logged.
	 */
	public static ConfigurationManagerAgentServiceMBean getConfigurationManagerAgentService(String serverName)
			throws JeusManagementException {
		MBeanServerConnection connection = getMBeanServerConnection(serverName);
		return ClientSideJMXUtility.getProxy(connection,
				JMXUtility.queryConfigurationManagerAgentService(connection, serverName),
				ConfigurationManagerAgentServiceMBean.class, false);
	}

	public static J2EEServerMBean getJ2EEServerMBean(String serverName) throws JeusManagementException {
		MBeanServerConnection connection = getMBeanServerConnection(serverName);
		return ClientSideJMXUtility.getProxy(connection, JMXUtility.queryJ2EEServer(connection, serverName),
				J2EEServerMBean.class, false);
	}

	public static JVMMBean getJVMMBean(String serverName) throws JeusManagementException {
		MBeanServerConnection connection = getMBeanServerConnection(serverName);
		return ClientSideJMXUtility.getProxy(connection, JMXUtility.queryJVM(connection, serverName), JVMMBean.class,
                false);
	}

	public static Collection<J2EEServerMBean> getAliveJ2EEServerMBeans(String clusterName) throws JeusManagementException {
		return JMXUtility.getJ2EEServerProxies(getAliveMBeanServerConnectionsInCluster(clusterName), false).values();
	}

	/**
	 * This method will return all related J2EEServer MBeans Object in the given
	 * cluster including stopped, failed servers.
	 * 
	 * @param clusterName
	 */
	public static Map<String, J2EEServerMBean> getAllJ2EEServerMBeans(String clusterName)
			throws JeusManagementException {
		Map<String, MBeanServerConnection> connectionMap = getAliveMBeanServerConnectionsInCluster(clusterName);
		// keySet is a live view of connectionMap, so names put below also appear in it; since each
		// put name is the one just checked, duplicates in allServerNames are not added twice.
		@SuppressWarnings("unchecked")
		Set<String> aliveServerNames = connectionMap.keySet();

		List<String> allServerNames = ManagedServerManager.allServerNamesInCluster(clusterName);
		for (String serverName : allServerNames) {
			// Configured servers that are not alive, and alive ones whose connection failed and
			// were skipped, get a null connection. Example: cluster A,B,C, alive A,B, B fails,
			// giving {A:conn, B:null, C:null}.
			if (!aliveServerNames.contains(serverName))
				connectionMap.put(serverName, null);
		}
		return JMXUtility.getJ2EEServerProxies(connectionMap, false);
	}

	public static Collection<J2EEServerMBean> getAliveJ2EEServerMBeans() throws JeusManagementException {
		return JMXUtility.getJ2EEServerProxies(getAliveMBeanServerConnectionsInDomain(), false).values();
	}

	/**
	 * This method will return all J2EEServer MBeans Object in the given domain
	 * including stopped, failed servers, and administrative servers.
	 */
	public static Map<String, J2EEServerMBean> getAllJ2EEServerMBeans() throws JeusManagementException {
		// The helper returns a fresh HashMap on each call, so adding null entries here affects no
		// other caller.
		Map<String, MBeanServerConnection> connectionMap = getAliveMBeanServerConnectionsInDomain();

		@SuppressWarnings("unchecked")
		Set<String> aliveServerNames = connectionMap.keySet();

		List<String> allServerNames = ManagedServerManager.allServerNamesInDomain();
		for (String serverName : allServerNames) {
			if (!aliveServerNames.contains(serverName))
				connectionMap.put(serverName, null);
		}
		return JMXUtility.getJ2EEServerProxies(connectionMap, false);
	}

	private static MBeanServerConnection getMBeanServerConnection(String serverName) throws JeusManagementException {
		return MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
	}

	public static Map<String, MBeanServerConnection> getAliveMBeanServerConnectionsInCluster(String clusterName) {
		Map<String, MBeanServerConnection> connectionsInCluster = new HashMap<String, MBeanServerConnection>();

		// Only members the cluster context currently reports alive are tried; a server whose
		// connection throws is left out of the result entirely.
		for (String serverName : JEUSGroupManagementService.getClusterSCFContext(clusterName).getCurrentAliveMemberNames()) {
			try {
				MBeanServerConnection connection = getMBeanServerConnection(serverName);
				connectionsInCluster.put(serverName, connection);
			} catch (Throwable t) {
				// The level check avoids building the log record when that level is disabled.
				if (logger.isLoggable(JeusMessage_JMX.JMX_14_LEVEL)) {
					logger.log(JeusMessage_JMX.JMX_14_LEVEL, "Internal Jeus JMX Error", t);
				}
			}
		}

		return connectionsInCluster;
	}

	/**
	 * This method will return MBeanServerConnection only for the alived servers
	 * in the same domain.
	 */
	private static Map<String, MBeanServerConnection> getAliveMBeanServerConnectionsInDomain() {
		HashMap<String, MBeanServerConnection> connectionsInDomain = new HashMap<String, MBeanServerConnection>();

		// Same as the cluster version but over every alive server in the domain; failed servers
		// are omitted.
		for (String serverName : JEUSGroupManagementService.getAliveServers()) {
			try {
				MBeanServerConnection connection = getMBeanServerConnection(serverName);
				connectionsInDomain.put(serverName, connection);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JMX.JMX_14_LEVEL)) {
					logger.log(JeusMessage_JMX.JMX_14_LEVEL, "Internal Jeus JMX Error", t);
				}
			}
		}
		return connectionsInDomain;
	}

	/**
	 * This method will return alived MBeanServerConnection including failed
	 * servers. In the case of the failed servers, it will return
	 * UnavailableMBeanServer as a MBeanServerConnection.
	 */
	private static Map<String, MBeanServerConnection> getAliveMBeanServerConnectionsInDomainWithFailedServers() {
		HashMap<String, MBeanServerConnection> connectionsInDomain = new HashMap<String, MBeanServerConnection>();

		JEUSGroupManagementService.getInstance();
		for (String serverName : JEUSGroupManagementService.getAliveServers()) {
			try {
				MBeanServerConnection connection = getMBeanServerConnection(serverName);
				connectionsInDomain.put(serverName, connection);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JMX.JMX_14_LEVEL)) {
					logger.log(JeusMessage_JMX.JMX_14_LEVEL, "Internal Jeus JMX Error", t);
				}
				// A failed server is kept with an UnavailableMBeanServer carrying the cause, so
				// the result has a non-null value for every alive name.
				connectionsInDomain.put(serverName, new UnavailableMBeanServer(t));
			}
		}
		return connectionsInDomain;
	}
}
