package jeus.management.remote.jmxmp;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.GenericConnectorServer;

/**
 * The JMXMP connector server of the server's transport. The message connection server that it
 * accepts on is given in the environment by JeusMPUtility, so no socket of its own is opened at
 * the address.
 */
public class JMXMPConnectorServer extends GenericConnectorServer {
	/**
	 * The address is not passed on; the generic server accepts on the message connection server
	 * found in the environment.
	 */
	public JMXMPConnectorServer(JMXServiceURL address, Map environment, MBeanServer mbeanServer) throws IOException {
		super(environment, mbeanServer);
	}
}
