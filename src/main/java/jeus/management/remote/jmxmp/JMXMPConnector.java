package jeus.management.remote.jmxmp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

import jeus.util.properties.JeusJMXProperties;

/**
 * The JMXMP connector of the server's transport. The message connection that it runs over is
 * handed in by the protocol's ClientProvider (the synchro client,
 * "com.sun.jmx.remote.generic.synchro.client"); the message connection key is set empty so that the
 * library opens no plain socket of its own. This class adds the request timeout that applies when
 * the environment sets none.
 */
public class JMXMPConnector extends javax.management.remote.jmxmp.JMXMPConnector {
	private static final long serialVersionUID = 1L;
	/**
	 * The environment key under which the connector takes an already made message connection.
	 */
	private static final String MESSAGE_CONNECTION = "jmx.remote.message.connection";

	public JMXMPConnector(JMXServiceURL address, Map env) throws IOException {
		super(address, overTheServerTransport(env));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map overTheServerTransport(Map environment) {
		// Copies the map, so the caller's environment is never changed; null becomes an empty map.
		Map env = environment == null ? new HashMap() : new HashMap(environment);
		// Only when the synchro client is given and the caller set no message connection; a key
		// already present, even with null, is left alone.
		if (env.get("com.sun.jmx.remote.generic.synchro.client") != null && !env.containsKey(MESSAGE_CONNECTION)) {
			env.put(MESSAGE_CONNECTION, null);
		}
		return env;
	}

	/**
	 * Returns the request timeout in milliseconds from the "jeus.jmx.remote.request.timeout"
	 * property; zero or less means the connection's own timeout applies.
	 */
	public static long getRequestTimeout() {
		return JeusJMXProperties.JMXMP_REQUEST_TIMEOUT;
	}
}
