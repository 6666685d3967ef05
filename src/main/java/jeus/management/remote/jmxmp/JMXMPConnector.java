package jeus.management.remote.jmxmp;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXServiceURL;

import jeus.util.properties.JeusJMXProperties;

/**
 * The JMXMP connector of the server's transport. The message connection that it runs over is
 * handed in by the protocol's ClientProvider; this class adds the request timeout that applies when
 * the environment sets none.
 */
public class JMXMPConnector extends javax.management.remote.jmxmp.JMXMPConnector {
	private static final long serialVersionUID = 1L;

	public JMXMPConnector(JMXServiceURL address, Map env) throws IOException {
		super(address, env);
	}

	/**
	 * Returns the request timeout in milliseconds from the "jeus.jmx.remote.request.timeout"
	 * property; zero or less means the connection's own timeout applies.
	 */
	public static long getRequestTimeout() {
		return JeusJMXProperties.JMXMP_REQUEST_TIMEOUT;
	}
}
