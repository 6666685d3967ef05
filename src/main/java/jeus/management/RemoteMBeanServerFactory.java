package jeus.management;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import jeus.annotation.Published;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.net.NetworkConstants;
import jeus.util.server.JeusEnvironment;

/**
 * A factory class to obtain an MBeanServerConnection to the specified Jeus MBeanServer.
 */
@Deprecated
@Published
public class RemoteMBeanServerFactory {

	public static final String SYSTEM_DOMAIN = "JEUS";

	/**
	 * Get MBeanServerConnection of local system. 
	 */
	public static MBeanServerConnection getMBeanServer() {
		// The cast to Hashtable picks this overload over getMBeanServer(String) when the argument
		// is null.
		return getMBeanServer((Hashtable<String, ?>) null);
	}

	/**
	 * Get MBeanServerConnection of the system MBeanServer at the provider URL
	 * given in env, or of the local system.
	 */
	public static MBeanServerConnection getMBeanServer(
			Hashtable<String, ?> env) {
		try {
			HostInfo hostInfo = getHostInfo(env);
			// getHostInfo reads the caller's env before setEnv replaces it with a copy. A null env
			// falls back to loopback at the base port.
			env = setEnv(env, null, null);

			// Connect to system MBeanServer.
			JMXServiceURL serviceURL = new JMXServiceURL(
					"jmxmp", hostInfo
							.getHostname(), hostInfo.getPort(),
					"/JeusMBeanServer");
			return JMXConnectorFactory.connect(serviceURL, env)
					.getMBeanServerConnection();
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}
	}
	
	/**
	 * Get MBeanServerConnection of a server instance.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 * @param env environment properties about MBeanServerConnection.
	 */
	public static MBeanServerConnection getDedicatedMBeanServer(String serverName, Hashtable<String, ?> env)
			throws JeusManagementException {
		// The public overloads reorder their arguments into the private (env, serverName, user,
		// password) form.
		return getDedicatedMBeanServer(env, serverName, null, null);
	}

	/**
	 * Get MBeanServerConnection of a server instance.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 */
	public static MBeanServerConnection getMBeanServer(String serverName) {
		// Wraps the checked exception as unchecked, unlike the getDedicatedMBeanServer variants,
		// which keep it checked.
		try {
			return getDedicatedMBeanServer(null, serverName, null, null);
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}
	}
	
	/**
	 * Get MBeanServerConnection of a server instance.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 */
	public static MBeanServerConnection getDedicatedMBeanServer(String serverName)
			throws JeusManagementException {
		return getDedicatedMBeanServer(serverName, null);
	}

	/**
	 * Get MBeanServerConnection of a server instance.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 * @param user authentication ID
	 * @param password authentication password
	 */
	public static MBeanServerConnection getMBeanServer(
			 String serverName, String user, String password) {
		try {
			return getDedicatedMBeanServer(null, serverName, user, password);
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
		}
	}

	/**
	 * Get MBeanServerConnection of a server instance.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 * @param user authentication ID
	 * @param password authentication password
	 */
	public static MBeanServerConnection getDedicatedMBeanServer(
			String serverName, String user, String password) throws JeusManagementException {
		return getDedicatedMBeanServer(null, serverName, user, password);
	}

	/** Get MBeanServerConnection of a server instance.
	 * @param env environment properties about MBeanServerConnection.
	 * @param serverName the name of server to which MBeanServerConnection will be connected.
	 * @param user authentication ID
	 * @param password authentication password
	 */
	private static MBeanServerConnection getDedicatedMBeanServer(
			 Hashtable<String, ?> env, String serverName,
			String user, String password) throws JeusManagementException {
		if (serverName == null)
			throw new IllegalArgumentException("serverName can't be null");

		try {
			HostInfo hostInfo = getHostInfo(serverName);
			env = setEnv(env, user, password);

			// Connect to the specified server.
			if (JeusEnvironment.isServerContext()) {
				Class<?> clazz = Class.forName("jeus.management.enterprise.agent.MBeanServerConnectionManager2");
				Method getInstanceMethod = clazz.getMethod("getInstance");
				Object instance = getInstanceMethod.invoke((Object) null);

				Method getConnectionMethod = clazz.getMethod("getMBeanServerConnection", String.class, Hashtable.class);
				return (MBeanServerConnection) getConnectionMethod.invoke(instance, serverName, env);
			}
			
			// Outside a server the target URL path is "/JEUSMP_" plus the server name; for
			// example, server "s1" gives "/JEUSMP_s1".
			JMXServiceURL serviceURL = new JMXServiceURL(
					"jmxmp",
					hostInfo.getHostname(), hostInfo.getPort(), "/JEUSMP_"
							+ serverName);
			return JMXConnectorFactory.connect(serviceURL, env)
					.getMBeanServerConnection();
		} catch (Throwable th) {
			throw new JeusManagementException(
					"Failed to get the MBean server connection", th);
		}
	}

	/**
	 * Returns a new table, so the caller's env is never modified.
	 */
	private static Hashtable<String, Object> setEnv(Hashtable<String, ?> environment,
			String user, String password) {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		if (environment != null)
			env.putAll(environment);
		// A protocol provider package set by the caller is kept. The JEUS package is only a
		// default.
		if (env.get(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES) == null)
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"jeus.management.remote.protocol");

		// Set Jeus authentication info.
		Subject subject = (Subject) env.get("jeus.subject");

		Subject jeusSubject = null;

		// An existing "jeus.subject" wins over everything else. Otherwise the order is explicit
		// user, then env principal, then system-property principal, then the current subject.
		if (subject == null) {
			if (user != null)
				jeusSubject = Subject.makeSubject(user, password);
			else if (env.get(Context.SECURITY_PRINCIPAL) != null)
				jeusSubject = Subject.makeSubject((String) env
						.get(Context.SECURITY_PRINCIPAL),
						(String) env.get(Context.SECURITY_CREDENTIALS));
			else if (System.getProperty(Context.SECURITY_PRINCIPAL) != null)
				jeusSubject = Subject.makeSubject(System
						.getProperty(Context.SECURITY_PRINCIPAL), System
						.getProperty(Context.SECURITY_CREDENTIALS));

			if (jeusSubject == null)
				jeusSubject = SecurityCommonService.getCurrentSubject();

			// When no subject is found, the key is left absent rather than set to null, which
			// Hashtable would reject.
			if (jeusSubject != null)
				env.put("jeus.subject", jeusSubject);
		}

		return env;
	}
	
	private static HostInfo getHostInfo(Hashtable<String, ?> env) {
		if (env == null)
			return HostInfo.fromServerAddressToHostInfo(
					NetworkConstants.LOCAL_LOOPBACK_ADDRESS,
					EnvironmentCall.getJeusBasePort());

		String address = (String) env.get(Context.PROVIDER_URL);
		// The env entry has priority over the system property. Loopback is the last fallback,
		// always paired with the base port.
		if (address == null)
			address = System.getProperty(Context.PROVIDER_URL);
		if (address == null)
			address = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
		return HostInfo.fromServerAddressToHostInfo(address, EnvironmentCall.getJeusBasePort());
	}

	private static boolean isServerEnvironment() {
		try {
			JeusEnvironment.currentServerContext();
		} catch (IllegalStateException e) {
			return false;
		}
		return true;
	}
	
	private static HostInfo getHostInfo(String serverName) throws JeusManagementException {
		// Inside a server only servers listed as alive in the domain are accepted. Outside,
		// serverName does not affect the host and loopback is used.
		if (isServerEnvironment()) {
			List<String> aliveServerNames =
				JeusEnvironment.currentDomain().aliveServerNamesInDomain();
			if (!aliveServerNames.contains(serverName))
				throw new JeusManagementException(JeusMessageBundles
					.getMessage(JeusMessage_JMX._284, serverName));

			return JeusEnvironment.currentServerContext().getServerHostInfo(serverName);
		}
		
		return HostInfo.fromServerAddressToHostInfo(
				NetworkConstants.LOCAL_LOOPBACK_ADDRESS,
				EnvironmentCall.getJeusBasePort());
	}
}
