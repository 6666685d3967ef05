/*
 * Each request constructs a new JMXMP connector server, passing the service URL, environment map
 * and MBean server through unchanged. Unlike the client provider, it adds no defaults here.
 */
package jeus.management.remote.protocol.jmxmp;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerProvider;
import javax.management.remote.JMXServiceURL;

import jeus.management.remote.jmxmp.JMXMPConnectorServer;

/**
 * Provider that creates JMXMP connector servers.
 */

public class ServerProvider implements JMXConnectorServerProvider {
  public ServerProvider() {
  };

  public JMXConnectorServer newJMXConnectorServer(JMXServiceURL serviceURL, Map environment, MBeanServer mbeanServer)
      throws IOException {
    return new JMXMPConnectorServer(serviceURL, environment, mbeanServer);
  }
}
