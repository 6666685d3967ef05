package jeus.management.remote.jmxmp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

/**
 * The JMXMP connector server of the server's transport. The message connection server that it
 * accepts on is given in the environment by JeusMPUtility, inside the synchro server
 * ("com.sun.jmx.remote.generic.synchro.server"); the message connection server key is set empty so
 * that the library neither opens a socket of its own on the server's port nor wraps another one.
 */
public class JMXMPConnectorServer extends javax.management.remote.jmxmp.JMXMPConnectorServer {
	private static final String MESSAGE_CONNECTION_SERVER = "jmx.remote.message.connection.server";

	public JMXMPConnectorServer(JMXServiceURL address, Map environment, MBeanServer mbeanServer) throws IOException {
		super(address, overTheServerTransport(environment), mbeanServer);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map overTheServerTransport(Map environment) {
		Map env = environment == null ? new HashMap() : new HashMap(environment);
		if (env.get("com.sun.jmx.remote.generic.synchro.server") != null && !env.containsKey(MESSAGE_CONNECTION_SERVER)) {
			env.put(MESSAGE_CONNECTION_SERVER, null);
		}
		return env;
	}
}
