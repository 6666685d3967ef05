/*
 * Variant of the JMX service URL checker that differs only in its connector environment.
 * ClientSideJeusMPUtility builds that environment from the JNDI environment and the target URL.
 * The default factory picks this variant whenever UseJeusMP is present.
 */
package jeus.management.enterprise.agent;

import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;
import javax.naming.NamingException;

import jeus.management.remote.ClientSideJeusMPUtility;
import jeus.security.base.Subject;

public class JeusMPMBeanServerChecker extends JmxMPMBeanServerChecker {
    public static final String USE_JEUSMP_KEY = "UseJeusMP";
    
    public JeusMPMBeanServerChecker(String serverName, MBeanServer server, Subject subject, Hashtable jndiEnv)
            throws NamingException {
        super(serverName, server, subject, jndiEnv);
    }
        
    protected Hashtable getConnectorEnv(JMXServiceURL url) {
        return ClientSideJeusMPUtility.createJeusMPEnv(jndiEnv, url, 0);
    }
}
