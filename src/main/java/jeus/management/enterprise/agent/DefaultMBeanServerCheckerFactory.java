/*
 * Chooses the checker from the JNDI environment. The JMXServiceURLs key is required, and the mere
 * presence of the UseJeusMP key selects the JeusMP variant over the plain JMX one. Every failure,
 * including the missing-key error thrown inside the try, reaches the caller wrapped in a
 * JMXManagerException.
 */
package jeus.management.enterprise.agent;

import java.util.Hashtable;

import javax.management.MBeanServer;

import jeus.management.JMXManagerException;
import jeus.security.base.Subject;

public class DefaultMBeanServerCheckerFactory implements MBeanServerCheckerFactory {
	public MBeanServerChecker createMBeanServerChecker(String serverName,
			   MBeanServer server, Subject subject, Hashtable jndiEnv)
			   throws JMXManagerException {
		try {
			if (!jndiEnv.containsKey(JmxMPMBeanServerChecker.JMXServiceURL_KEY))
				throw new JMXManagerException("No JMXServiceURL key : " + jndiEnv);
			
			if (jndiEnv.containsKey(JeusMPMBeanServerChecker.USE_JEUSMP_KEY)) {
			    return new JeusMPMBeanServerChecker(serverName, server, subject, jndiEnv);
            } else {
                return new JmxMPMBeanServerChecker(serverName, server, subject, jndiEnv);
            }
		} catch (Exception ex) {
			throw new JMXManagerException("Exception occurred during initializing MBeanServerConnection", ex);
		}
	}
}
