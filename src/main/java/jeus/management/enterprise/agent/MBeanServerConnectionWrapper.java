/*
 * Marks a connection that can also hand back the JMXConnector behind it.
 */
package jeus.management.enterprise.agent;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

public interface MBeanServerConnectionWrapper extends MBeanServerConnection {
	public abstract JMXConnector getJMXConnector();
}
