/*
 * Shared constant names and values for the management code: ObjectName property keys and values, a
 * JNDI prefix, connector virtual ids, a JMXMP service URL prefix, class and package names, subject
 * property keys, and a prebuilt ObjectName for the standard MBean server delegate.
 */
package jeus.management;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JMXConstants {
	
    public static final String DOMAIN_NAME = "JEUS";
    
    public static final String J2EE_TYPE_KEY = "j2eeType";

    public static final String JEUS_TYPE_KEY  = "jeusType";
    public static final String TARGETABLE_KEY = "isTargetable";

    public static final String NAME_KEY = "name";
    
    public static final String JMX_MANAGER_KEY = "JMXManager";
    public static final String APPLICATION_PACKAGING_TIME_KEY = "pkgtime";    
    public static final String VERSION = "version";
    public static final String JEUS_MANAGER_KEY      = "JeusManager";
    public static final String SERVER_KEY            = "J2EEServer";
    public static final String DOMAIN_KEY            = "J2EEDomain";
    public static final String SSL_CONFIG_KEY        = "jeus.jmx.sslConfig";
    

    /**
     * JMXManager appends the server name to build the connector's JNDI name; for example, server1
     * gives mgmt/rmbs/server1.
     */
    public static final String JNDI_BINDING_PREFIX = "mgmt/rmbs/";
    
    
    public static final String JEUS_SERVICE_J2EE_TYPE = "JeusService";

    
    /**
     * JMXManager exports a connector at this id with a leading slash, that is /JeusMBeanServer.
     */
    public static final String JEUS7_MBEAN_SERVER_VIRTUALID = "JeusMBeanServer";
    /**
     * Prefixed to the server name to give a second connector id; for example, server1 gives
     * /JEUSMP_server1.
     */
    public static final String UNIFIED_VIRTUALID_PREFIX = "/JEUSMP_";

    public static final String JMX_CONNECTOR_SERVICE_URL_PREFIX = "service:jmx:jmxmp://";

    /**
     * Built once when the class loads; if the ObjectName constructor throws, the exception is
     * swallowed and the field stays null.
     */
    public static final ObjectName MBEAN_SERVER_DELEGATE_MBEAN;
    static {
        ObjectName name = null;
        try {
            name = new ObjectName("JMImplementation:type=MBeanServerDelegate");
        } catch (MalformedObjectNameException e) {
        }
        MBEAN_SERVER_DELEGATE_MBEAN = name;
    }
    
    public static final String SERVER_SIDE_CONNECTION_MANAGER_CLASS = "jeus.management.enterprise.agent.MBeanServerConnectionManager2";
    
    public static final String PROTOCOL_PROVIDER_PACKAGES = "jeus.management.remote.protocol";

    public static final String JEUS_SUBJECT = "jeus.subject";

    public static final String JEUS_SUBJECT_PRINCIPAL = "jeus.subject.principal";
    public static final String JEUS_SUBJECT_CREDENTIAL = "jeus.subject.credential";
    
    public static final String USE_SECURITY_FROM_ENV = "USE_SECURITY_FOR_MEJB_UTILITY";
}
