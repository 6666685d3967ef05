/*
 * Chooses a checker by environment and runtime context. When JMXServiceURLs is present, it defers
 * to the default factory. Otherwise it builds the checker class named by
 * DASMBeanServerCheckerClass by reflection, or a JNDIMBeanServerChecker when no current server
 * context is available. Every failure is rethrown wrapped in a JMXManagerException.
 */
package jeus.management.enterprise.agent;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.management.MBeanServer;

import jeus.management.JMXManagerException;
import jeus.security.base.Subject;
import jeus.util.server.JeusEnvironment;

public class JeusMBeanServerCheckerFactory extends DefaultMBeanServerCheckerFactory {
	private static final String DASMBeanServerCheckerClass = "jeus.management.enterprise.agent.DASMBeanServerChecker";
	
	public MBeanServerChecker createMBeanServerChecker(String serverName, 
			   MBeanServer server, Subject subject, Hashtable jndiEnv)
			   throws JMXManagerException {
		try {
			if (jndiEnv.containsKey(JmxMPMBeanServerChecker.JMXServiceURL_KEY)) {
				return super.createMBeanServerChecker
					(serverName, server, subject, jndiEnv);	
			} else {
				try {
					// If caller is DomainAdminServer
					JeusEnvironment.currentServerContext();
					try {
	                    ClassLoader classLoader = JeusMBeanServerCheckerFactory.class.getClassLoader();
						// The class is loaded by name through this class's loader. It must offer a
						// public constructor taking exactly String, MBeanServer, Subject and
						// Hashtable, in that order.
						Class c = classLoader.loadClass(DASMBeanServerCheckerClass);
						Constructor constructor = 
							c.getConstructor(new Class[] {String.class, MBeanServer.class, Subject.class, Hashtable.class});
						return (MBeanServerChecker) constructor.newInstance
							(new Object[] {serverName, server, subject, jndiEnv});
					} catch (Exception ex) {
						// Reflection errors are wrapped here and then wrapped once more by the
						// outer catch.
						throw new JMXManagerException("Exception occurred during creating DASMBeanServerChecker", ex);
					}
				} catch (IllegalStateException e) {
					// If caller is ServerAgent
					return new JNDIMBeanServerChecker(serverName, server, subject, jndiEnv);	
				}
			}
		} catch (Exception ex) {
			throw new JMXManagerException("Exception occurred during initializing MBeanServerConnection", ex);
		}		
	}
}
