package jeus.management.remote.jmxmp;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

/**
 * The JMXMP connector server of the server's transport. The message connection server that it
 * accepts on is given in the environment by JeusMPUtility.
 */
public class JMXMPConnectorServer extends javax.management.remote.jmxmp.JMXMPConnectorServer {
	public JMXMPConnectorServer(JMXServiceURL address, Map environment, MBeanServer mbeanServer) throws IOException {
		super(address, environment, mbeanServer);
	}
}
