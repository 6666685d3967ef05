/*
 * Finds remote MBean servers from a fixed map of names to JMXServiceURL values held in the JNDI
 * environment, not from a naming service. checkNewMBeanServer reports each mapped name that is
 * neither cached nor the local server. connectServer then opens a connector to that name's URL and
 * caches a wrapped connection under it.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.NamingException;

import jeus.security.base.Subject;
import jeus.util.message.JeusMessage_JMXRemote;

public class JmxMPMBeanServerChecker extends MBeanServerChecker {
	/**
	 * Its value must be a Map from String server names to JMXServiceURL objects, as the casts in
	 * checkNewMBeanServer and connectServer require.
	 */
	public static Object JMXServiceURL_KEY = "JMXServiceURLs";
	private Map jmxServiceUrls;
	
	public JmxMPMBeanServerChecker(String serverName, MBeanServer server, Subject subject, Hashtable jndiEnv) 
		throws NamingException {
		super(serverName, server, subject, jndiEnv);
		
		// Both factories create this class only when the key is present, so the map is set
		// whenever a factory builds the checker.
		jmxServiceUrls = (Map) jndiEnv.get(JMXServiceURL_KEY);
	}
	
	@Override
	public List<String> checkNewMBeanServer() {
		// While a connect round is pending, callers block on this monitor and then get an empty
		// list, so no name is handed out twice.
		synchronized(this) {
			if (isConnecting) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					logger.log(Level.FINEST, "This thread has been interrupted.", e);
				}
				return Collections.emptyList();
			}
		}
		// check current existing MBeanServers
		List<String> list = new ArrayList<String>();
		for (Object o : jmxServiceUrls.keySet()) {
			String name = (String) o;
			if (!cachedConnections.containsKey(name)) {
				if (!name.equals(localServerName)) {
					if (logger.isLoggable(JeusMessage_JMXRemote.JMX_05_LEVEL)) {
						logger.log(JeusMessage_JMXRemote.JMX_05_LEVEL, JeusMessage_JMXRemote.JMX_05, name);
					}
					// Set as soon as one name is returned, so concurrent callers wait instead of
					// receiving the same names.
					isConnecting = true;
					list.add(name);
				}
			}
		}
		return list;
	}
	
	@Override
	synchronized protected void connectServer(String dedicatedJMXManagerName) throws Exception {
		JMXServiceURL url = (JMXServiceURL) jmxServiceUrls.get(dedicatedJMXManagerName);
		JMXConnector connector = JMXConnectorFactory.connect(url, getConnectorEnv(url));
        
		if (logger.isLoggable(JeusMessage_JMXRemote.JMX_05_LEVEL))
			logger.log(JeusMessage_JMXRemote.JMX_05_LEVEL, JeusMessage_JMXRemote.JMX_05, dedicatedJMXManagerName);
        
		try {
			connector.connect();
			JMXConnectorWrapper connectorWrapper = new JMXConnectorWrapperImpl(connector, url, loginInfo);

			// Initialize MBeanServerConnection
			MBeanServerConnectionWrapper wrapper =
				MBeanServerConnectionManager2.getInstance().createMBeanServerConnectionWrapper(connectorWrapper, loginInfo);

			cachedConnections.put(dedicatedJMXManagerName, wrapper);
		} catch (IOException ex) {
			// On an I/O failure the connector is closed and the original exception is rethrown;
			// close errors are only logged.
			try {
				connector.close();
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_JMXRemote.JMX_09_LEVEL)) {
					logger.log(JeusMessage_JMXRemote.JMX_09_LEVEL, JeusMessage_JMXRemote.JMX_09, e);
				}
			}
			throw ex;
		}
	}
    
	/**
	 * Connector environment hook; here it is the JNDI environment itself, and
	 * JeusMPMBeanServerChecker overrides it.
	 */
	protected Hashtable getConnectorEnv(JMXServiceURL url) {
	    return jndiEnv;
    }
}
