package jeus.management;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.EntityBeanMBean;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.JVMMBean;
import jeus.management.j2ee.MessageDrivenBeanMBean;
import jeus.management.j2ee.SingletonSessionBeanMBean;
import jeus.management.j2ee.StatefulSessionBeanMBean;
import jeus.management.j2ee.StatelessSessionBeanMBean;
import jeus.management.j2ee.WebModuleMBean;
import jeus.server.service.internal.ConfigurationManagerAgentServiceMBean;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * The server side utility functions of the management: looks up the MBeans of the server by the
 * key properties of their object names (j2eeType, J2EEServer, name, ...) and makes
 * proxies of them. The functions of ClientSideJMXUtility are available through this class too.
 */
public class JMXUtility extends ClientSideJMXUtility {

	/**
	 * Every EJB kind that queryEJBs searches. A new bean kind must be added here to be found.
	 */
	private static final String[] EJB_TYPES = { StatelessSessionBeanMBean.J2EE_TYPE,
			StatefulSessionBeanMBean.J2EE_TYPE, SingletonSessionBeanMBean.J2EE_TYPE, EntityBeanMBean.J2EE_TYPE,
			MessageDrivenBeanMBean.J2EE_TYPE };

	/**
	 * The keys that can carry a module name; isInModule accepts a match under any one of them.
	 */
	private static final String[] MODULE_KEYS = { "EJBModule", "WebModule", "ResourceAdapterModule",
			"AppClientModule" };

	/**
	 * A J2EEServer MBean carries its server name in the name key, while other MBeans carry it in
	 * the J2EEServer key, as queryJVM does.
	 */
	public static ObjectName queryJ2EEServer(MBeanServerConnection connection, String serverName)
			throws JeusManagementException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(JMXConstants.J2EE_TYPE_KEY, J2EEServerMBean.J2EE_TYPE);
		table.put(JMXConstants.NAME_KEY, serverName);
		return queryObjectNameWithTable(connection, table);
	}

	public static ObjectName queryJVM(MBeanServerConnection connection, String serverName)
			throws JeusManagementException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(JMXConstants.J2EE_TYPE_KEY, JVMMBean.J2EE_TYPE);
		table.put(JMXConstants.SERVER_KEY, serverName);
		return queryObjectNameWithTable(connection, table);
	}

	public static ObjectName queryConfigurationManagerAgentService(MBeanServerConnection connection,
			String serverName) throws JeusManagementException {
		return queryObjectNameWithTable(connection, serviceTable(ConfigurationManagerAgentServiceMBean.JEUS_TYPE,
				serverName));
	}

	/**
	 * Looks up the domain's application management service, which the domain administration
	 * server registers.
	 */
	public static ObjectName queryDomainDeploymentService(MBeanServerConnection connection)
			throws JeusManagementException {
		// With a null server name the table has no server or JMX manager keys, so only the type
		// keys are matched.
		return queryObjectNameWithTable(connection, serviceTable(DomainApplicationManagementServiceMBean.JEUS_TYPE,
				null));
	}

	public static ObjectName queryJDBCResourceInternal(MBeanServerConnection connection, String serverName)
			throws JeusManagementException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(JMXConstants.J2EE_TYPE_KEY, JDBCResourceMBean.J2EE_TYPE);
		table.put(JMXConstants.SERVER_KEY, serverName);
		return queryObjectNameWithTable(connection, table);
	}

	/**
	 * Returns the web modules of the server that the connection belongs to.
	 */
	public static ObjectName[] queryWebModules(MBeanServerConnection connection) throws JeusManagementException {
		try {
			// Passes no server name, so the result holds the web modules of every server this
			// connection can see.
			return queryMBean(connection, null, WebModuleMBean.J2EE_TYPE, null, null, null, null);
		} catch (IOException e) {
			throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_JMX._265,
					WebModuleMBean.J2EE_TYPE), e);
		}
	}

	/**
	 * Returns the EJBs of every kind on the server, optionally only those of one application and
	 * module.
	 */
	public static ObjectName[] queryEJBs(MBeanServerConnection connection, String serverName,
			String applicationName, String moduleName) throws JeusManagementException {
		List<ObjectName> result = new ArrayList<ObjectName>();
		// Queries each type in turn. An IOException on any type ends the whole call, and the
		// results gathered so far are dropped.
		for (String type : EJB_TYPES) {
			try {
				for (ObjectName name : queryMBean(connection, serverName, type, null, null, applicationName, moduleName))
					result.add(name);
			} catch (IOException e) {
				throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_JMX._265, type), e);
			}
		}
		return result.toArray(new ObjectName[result.size()]);
	}

	/**
	 * Returns every MBean that has the given key properties; a null argument matches any value.
	 * The module name matches the value of any module key (EJBModule, WebModule, ...).
	 *
	 * @return the matching names, or an empty array
	 */
	public static ObjectName[] queryMBean(MBeanServerConnection connection, String serverName, String j2eeType,
			String jeusType, String name, String applicationName, String moduleName) throws IOException {
		// Only non-null arguments become keys, so a null argument matches any value.
		Hashtable<String, String> table = new Hashtable<String, String>();
		putIfNotNull(table, JMXConstants.SERVER_KEY, serverName);
		putIfNotNull(table, JMXConstants.J2EE_TYPE_KEY, j2eeType);
		putIfNotNull(table, JMXConstants.JEUS_TYPE_KEY, jeusType);
		putIfNotNull(table, JMXConstants.NAME_KEY, name);
		putIfNotNull(table, "J2EEApplication", applicationName);

		ObjectName pattern;
		try {
			// With no keys at all, the pattern covers every MBean in the domain. Otherwise it
			// matches MBeans carrying the given keys, whatever other keys they have.
			pattern = table.isEmpty() ? new ObjectName(JMXConstants.DOMAIN_NAME + ":*")
					: getPatternedObjectName(JMXConstants.DOMAIN_NAME, table);
		} catch (MalformedObjectNameException e) {
			// A value that ObjectName rejects, for example one containing a comma or a colon,
			// surfaces as IllegalArgumentException rather than IOException.
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMX._264), e);
		}

		Set<ObjectName> names = connection.queryNames(pattern, null);
		List<ObjectName> result = new ArrayList<ObjectName>(names.size());
		// The module filter runs here, not in the pattern, because the module name may sit under
		// any of several keys, and one pattern cannot express that.
		for (ObjectName objectName : names) {
			if (moduleName == null || isInModule(objectName, moduleName))
				result.add(objectName);
		}
		return result.toArray(new ObjectName[result.size()]);
	}

	private static boolean isInModule(ObjectName objectName, String moduleName) {
		for (String key : MODULE_KEYS) {
			if (moduleName.equals(objectName.getKeyProperty(key)))
				return true;
		}
		return false;
	}

	/**
	 * Returns the name of the server that the MBean belongs to: the J2EEServer key, or the name of
	 * a J2EEServer MBean.
	 *
	 * @throws IllegalArgumentException when the object name names no server
	 */
	public static String getServerNameFromObjectName(ObjectName objectName) {
		// A null name and a name without a server both throw IllegalArgumentException; the method
		// never returns null.
		if (objectName == null)
			throw new IllegalArgumentException("no object name");
		String serverName = objectName.getKeyProperty(JMXConstants.SERVER_KEY);
		// Falls back to the name key only for a J2EEServer MBean. For example,
		// j2eeType=J2EEServer,name=server1 gives server1.
		if (serverName == null && J2EEServerMBean.J2EE_TYPE.equals(objectName.getKeyProperty(JMXConstants.J2EE_TYPE_KEY)))
			serverName = objectName.getKeyProperty(JMXConstants.NAME_KEY);
		if (serverName == null)
			throw new IllegalArgumentException("no server name in " + objectName);
		return serverName;
	}

	/**
	 * Reads an attribute of the MBean of a deployed module; the module id of the target module is
	 * the object name of that MBean.
	 */
	public static Object getAttributeWithTargetModuleID(MBeanServerConnection connection, TargetModuleID moduleID,
			String attribute) throws JMException, IOException {
		// A module id that is not a valid object name throws MalformedObjectNameException, which
		// is a JMException.
		return connection.getAttribute(new ObjectName(moduleID.getModuleID()), attribute);
	}

	/**
	 * Makes a J2EEServer proxy for each server; a server without a connection (a stopped one) is
	 * kept with a null proxy.
	 */
	public static Map<String, J2EEServerMBean> getJ2EEServerProxies(Map<String, MBeanServerConnection> connections,
			boolean notificationBroadcaster) throws JeusManagementException {
		Map<String, J2EEServerMBean> proxies = new HashMap<String, J2EEServerMBean>();
		for (Map.Entry<String, MBeanServerConnection> entry : connections.entrySet()) {
			MBeanServerConnection connection = entry.getValue();
			J2EEServerMBean proxy = null;
			// A null connection still gets an entry, mapped to null, so every server given appears
			// in the result.
			if (connection != null)
				proxy = getProxy(connection, queryJ2EEServer(connection, entry.getKey()), J2EEServerMBean.class,
						notificationBroadcaster);
			proxies.put(entry.getKey(), proxy);
		}
		return proxies;
	}

	/**
	 * Makes a ConfigurationManagerAgentService proxy for each server. A server whose MBean cannot be
	 * looked up (an unavailable connection) still gets a proxy on its connection, so each call on it
	 * fails as the connection does.
	 */
	public static Map<String, ConfigurationManagerAgentServiceMBean> getConfigurationManagerAgentServiceProxies(
			Map<String, MBeanServerConnection> connections, boolean notificationBroadcaster) {
		Map<String, ConfigurationManagerAgentServiceMBean> proxies =
				new HashMap<String, ConfigurationManagerAgentServiceMBean>();
		for (Map.Entry<String, MBeanServerConnection> entry : connections.entrySet()) {
			String serverName = entry.getKey();
			ObjectName name;
			try {
				name = queryConfigurationManagerAgentService(entry.getValue(), serverName);
			} catch (JeusManagementException e) {
				try {
					name = getPatternedObjectName(JMXConstants.DOMAIN_NAME,
							serviceTable(ConfigurationManagerAgentServiceMBean.JEUS_TYPE, serverName));
				} catch (MalformedObjectNameException me) {
					// Only the server name can make this name malformed, since the other keys are
					// constants.
					throw new IllegalArgumentException(me);
				}
			}
			proxies.put(serverName, getProxy(entry.getValue(), name, ConfigurationManagerAgentServiceMBean.class,
					notificationBroadcaster));
		}
		return proxies;
	}

	private static Hashtable<String, String> serviceTable(String jeusType, String serverName) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// All service MBeans share one j2eeType and are told apart by their JEUS type. The server
		// name goes under both the server key and the JMX manager key.
		table.put(JMXConstants.J2EE_TYPE_KEY, JMXConstants.JEUS_SERVICE_J2EE_TYPE);
		table.put(JMXConstants.JEUS_TYPE_KEY, jeusType);
		if (serverName != null) {
			table.put(JMXConstants.SERVER_KEY, serverName);
			table.put(JMXConstants.JMX_MANAGER_KEY, serverName);
		}
		return table;
	}

	private static void putIfNotNull(Hashtable<String, String> table, String key, String value) {
		if (value != null)
			table.put(key, value);
	}
}
