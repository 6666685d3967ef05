/*
 * Creates an MBeanServerChecker from the local server name, server, login subject and JNDI
 * environment, reporting failure as JMXManagerException.
 */
package jeus.management.enterprise.agent;

import java.util.Hashtable;

import javax.management.MBeanServer;

import jeus.management.JMXManagerException;
import jeus.security.base.Subject;

public interface MBeanServerCheckerFactory {
    MBeanServerChecker createMBeanServerChecker(String localServerName, MBeanServer localServer, Subject loginInfo, Hashtable jndiEnv) throws JMXManagerException;
}
