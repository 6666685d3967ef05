/*
 * Runs the lifecycle of the server's MBean server and the remote access points in front of it.
 * init builds the singleton, picks the platform MBean server or a new one, loads MLets and hands
 * the server to the connection manager. exportJMXManager then publishes two JEUSMP connectors, an
 * optional RMI connector, an optional HTML adaptor and the SNMP agent. Each connector is recorded
 * in connectorServerList so that unexportJMXManager and stop can undo it. The static
 * jmxConnectorState moves STARTING to STARTED and STOPPING to STOPPED, and init must run before
 * any method that dereferences singleTone.
 */
package jeus.management;

import com.sun.jdmk.comm.CommunicatorServer;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.loading.MLet;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.remote.JeusMPUtility;
import jeus.management.remote.jeusmp.JeusmpConnectorFactory;
import jeus.management.snmp.agent.SnmpAgent;
import jeus.management.snmp.agent.SnmpAgentForRMIImpl;
import jeus.management.snmp.agent.SnmpAgentImpl;
import jeus.management.snmp.agent.SnmpAgentService;
import jeus.management.snmp.util.SnmpConstant;
import jeus.security.base.SecurityCommonService;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.util.JeusRMIClientSocketFactory;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_SNMP;
import jeus.util.properties.JeusJMXProperties;
import jeus.util.properties.JeusJMXPropertyValues;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public class JMXManager {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

    /**
     * Set by startHtmlAdaptor and used by stopAdaptorAndConnector to unregister the adaptor MBean.
     */
    private ObjectName htmlAdaptorName;
    
    /**
     * Pairs a started connector with the MBean name and JNDI name it was published under, so close
     * can undo only the steps that were taken; a null name means that step was never done.
     */
    private class JMXConnectorServerWrapper {
		private final JMXConnectorServer jmxConnectorServer;
        private final ObjectName jmxConnectorName;
        private final String jndiName;
        
        JMXConnectorServerWrapper(JMXConnectorServer jmxConnectorServer, ObjectName jmxConnectorName, String jndiName) {
            assert jmxConnectorServer != null;
            this.jmxConnectorServer = jmxConnectorServer;
            this.jmxConnectorName = jmxConnectorName;
            this.jndiName = jndiName;
        }
        
        /**
         * Stops the connector first, then removes its JNDI binding, then unregisters its MBean
         * through the connector's own MBean server; each failure is ignored so the later steps
         * still run.
         */
        void close() {
            try {
                this.jmxConnectorServer.stop();
            } catch (IOException e) { /* ignore */ }
            
            if (this.jndiName != null) {
                try {
                    unbindRMIConnector(this.jndiName);
                } catch (NamingException e) {
                    // intended!
                }
            }
            if (this.jmxConnectorName != null) {
                try {
                    this.jmxConnectorServer.getMBeanServer().unregisterMBean(this.jmxConnectorName);
                } catch (InstanceNotFoundException e) {
                } catch (MBeanRegistrationException e) {
                }
            }
        }
    } // end of private class JMXConnectorServerWrapper
    
	/**
	 * Filled in exportMBeanServer in export order and emptied by stopAllExported, so a second stop
	 * finds nothing to close.
	 */
	private final List<JMXConnectorServerWrapper> connectorServerList      = new ArrayList<JMXConnectorServerWrapper>();
    
//  starting -> started ;  started -> stopping ; stopping -> stopped
    public static final String STOPPED = "STOPPED";
    public static final String STARTING = "STARTING";
    public static final String STARTED = "STARTED";
    public static final String STOPPING = "STOPPING";
    /**
     * Volatile so that isReady, called from other threads, sees the latest state. If
     * exportMBeanServer throws, exportJMXManager never reaches STARTED and the state stays
     * STARTING, so isReady stays false.
     */
    private static volatile String jmxConnectorState = STOPPED;

    private static final String   MLET_SERVICE_NAME     = "type=MLet";

    /**
     * Static and set by init; a null argument is replaced by a default descriptor, so it is
     * non-null after init.
     */
    private static JMXManagerDescriptor desc;
    
    /**
     * Created by init, and a new instance replaces any earlier one on each call; the static
     * export, stop and SNMP methods dereference it without a null check.
     */
    private static JMXManager singleTone;
    
    private CommunicatorServer htmlAdaptor;
    
    /**
     * Set together with snmpAgentService by startSNMPAdaptor and both cleared by stopSNMPAdaptor.
     */
    private SnmpAgent snmpAgent;
    private J2EEManagedObject snmpAgentService;

    public static String getName() {
        return JeusJMXPropertyValues.getJMXManagerName();
    }
    
    /**
     * Sets the descriptor and manager name before creating the instance, because innerInit reads
     * the static desc through registerMLets.
     */
    public static void init(JMXManagerDescriptor desc, String jmxManagerId) throws JeusServerException {
        if (desc == null) {
            desc = new JMXManagerDescriptor();
        }
        JMXManager.desc = desc;
        JeusJMXPropertyValues.setJMXManagerName(jmxManagerId);
        
        singleTone = new JMXManager();
        singleTone.innerInit();
    }
    
    
    private void innerInit() throws JeusServerException {
        try {
            // Boolean.valueOf returns false for a missing property, so a new MBean server is
            // created unless the property is set to true.
            String usePlatformMBeanServer = System.getProperty("jeus.jmx.usePlatformMBeanServer");
            if (Boolean.valueOf(usePlatformMBeanServer)) {
                JeusJMXPropertyValues.mBeanServer = ManagementFactory.getPlatformMBeanServer();
            } else {
                JeusJMXPropertyValues.mBeanServer = MBeanServerFactory.createMBeanServer();
            }
            // MLets are registered before the server is handed to the connection manager; any
            // Throwable in these steps becomes a JeusServerException.
            registerMLets();
            MBeanServerConnectionManager2.getInstance().putLocalMBeanServer(JeusJMXPropertyValues.mBeanServer);
            logger.log(JeusMessage_JMX.JMX_46_LEVEL, JeusMessage_JMX.JMX_46);
        } catch (Throwable t) {
            throw new JeusServerException(JeusMessage_JMX.JMX_47,t);
        }
    }
    
    /**
     * Connectors are closed while the MBean server still exists, since close unregisters their
     * MBeans through it; only then is the server released and the shared field cleared.
     */
    public static void stop() throws JeusServerException {
        try {
            singleTone.stopAllExported();
            MBeanServerFactory.releaseMBeanServer(JeusJMXPropertyValues.mBeanServer);
            JeusJMXPropertyValues.mBeanServer = null;
            MBeanServerConnectionManager2.getInstance().closeAll();
            
            MEJBUtility.clear();
        } catch (Throwable t) {
            throw new JeusServerException(JeusMessage_JMX.JMX_48, t);
        }
    }

    
    /**
     * Marks the state STOPPING for the whole close loop, and clears the list so the same wrappers
     * are never closed twice.
     */
    private void stopAllExported() {
    	jmxConnectorState = STOPPING;

        for (JMXConnectorServerWrapper wrappedJMXConnectorServer : connectorServerList) {
            wrappedJMXConnectorServer.close();
        }
        connectorServerList.clear();
        jmxConnectorState = STOPPED;
    }

    public static boolean isReady(){
    	return jmxConnectorState.equals(STARTED);
    }
    
    /**
     * Does nothing when the descriptor lists no URLs. Otherwise one MLet is registered as the
     * server's default domain plus :type=MLet, e.g. DefaultDomain:type=MLet, and each URL is then
     * loaded through it.
     */
    private void registerMLets() {
        List<String> urls = desc.getMletUrls();
        if (!urls.isEmpty()) {
            MLet mLet = new MLet(new URL[0], JMXManager.class.getClassLoader());
            try {
                MBeanServer server = JeusJMXPropertyValues.mBeanServer;
                String name = server.getDefaultDomain() + ":" + MLET_SERVICE_NAME;
                ObjectName mLetServiceName = new ObjectName(name);
                mLet.preRegister(server, mLetServiceName);
                server.registerMBean(mLet, mLetServiceName);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JMX.JMX_60_LEVEL)) {
                    logger.log(JeusMessage_JMX.JMX_60_LEVEL, JeusMessage_JMX.JMX_60,e);
                }
                return;
            }
            for (String url : urls) {
                Set results;
                try {
                    results = mLet.getMBeansFromURL(url);
                    mLet.postRegister(Boolean.TRUE);
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_JMX.JMX_49_LEVEL)) {
                        logger.log(JeusMessage_JMX.JMX_49_LEVEL, JeusMessage_JMX.JMX_49, url, t);
                    }
                    continue;
                }
                for (Object result : results) {
                    // failed MBean loads are reported as Throwable entries in the result set
                    if (result instanceof Throwable) {
                        if (logger.isLoggable(JeusMessage_JMX.JMX_49_LEVEL)) {
                            logger.log(JeusMessage_JMX.JMX_49_LEVEL, JeusMessage_JMX.JMX_49, url, (Throwable) result);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A port outside 0 to 65535 starts nothing. The adaptor is registered under name and
     * JMXManager equal to the manager name, j2eeType JeusService and jeusType HttpAdaptor, and is
     * started only after registration succeeds.
     */
    private void startHtmlAdaptor(String managerName, int port) {
        if (port < 0 || port > 65535) {
            return;
        }
        try {
            this.htmlAdaptor = new HtmlAdaptorServer(port);
            Hashtable<String, Object> objectNameTable = new Hashtable<String, Object>();
            objectNameTable.put(JMXConstants.NAME_KEY,managerName);
            objectNameTable.put(JMXConstants.J2EE_TYPE_KEY,JMXConstants.JEUS_SERVICE_J2EE_TYPE);
            objectNameTable.put(JMXConstants.JEUS_TYPE_KEY, "HttpAdaptor");
            objectNameTable.put(JMXConstants.JMX_MANAGER_KEY,managerName);
            String objectName = ClientSideJMXUtility.makeObjectNameFromMap(objectNameTable, null);
            this.htmlAdaptorName = new ObjectName(objectName);
            JeusJMXPropertyValues.mBeanServer.registerMBean(this.htmlAdaptor ,this.htmlAdaptorName);
            this.htmlAdaptor.start();
        } catch (Throwable t) {
            // Clearing the field makes stopAdaptorAndConnector skip the adaptor after a failed
            // start.
            this.htmlAdaptor = null;
            if (logger.isLoggable(JeusMessage_JMX.JMX_50_LEVEL)) {
                logger.log(JeusMessage_JMX.JMX_50_LEVEL, JeusMessage_JMX.JMX_50, t);
            }
        }
    }

    /**
     * Public entry point; it passes straight through to the singleton, which init must already
     * have created.
     */
    public static ObjectName exportSNMPAdaptor(JMXManagerDescriptor desc, String jmxManagerId, ObjectName parentMBean) {
        return singleTone.startSNMPAdaptor(desc, jmxManagerId, parentMBean);
    }
    
    /**
     * 
     * @param desc
     *          JMXManagerDescriptor. if null, use current JMXManagerDescriptor.
     */
    private ObjectName startSNMPAdaptor(JMXManagerDescriptor desc, String jmxManagerId, ObjectName parentMBean) {
        // A null descriptor falls back to the one given to init; with neither, no agent is
        // started. Every early exit and every failure returns null instead of throwing.
        if (desc == null) {
            if (JMXManager.desc == null) {
                return null;
            } 
            desc = JMXManager.desc;
        } 
        int port = desc.getSnmpAdaptorPort();
        // A port of -1 skips SNMP entirely.
        if (port == -1) {
            return null;
        }
        // The agent is started only when Runner.checkLicenseEdition(3) returns true; otherwise a
        // message is logged and null is returned.
        if (!Runner.checkLicenseEdition(3)) {
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_50_LEVEL)) {
                logger.log(JeusMessage_SNMP.SNMP_50_LEVEL, JeusMessage_SNMP.SNMP_50);
            }
            return null;
        } 
        
        try {
            // Without dynamic OIDs the RMI-capable agent is used and rebound in JNDI as SnmpAgent,
            // replacing any earlier binding; otherwise the agent gets the manager id.
            if (!SnmpConstant.IS_DYNAMIC_SNMP_OID) {
                snmpAgent = new SnmpAgentForRMIImpl(port, desc);
                InitialContext ctx = new InitialContext();
                ctx.rebind("SnmpAgent", snmpAgent);
            } else {
                snmpAgent = new SnmpAgentImpl(port, desc, jmxManagerId);  
            }
            // The service MBean is created under the parent MBean, and its name is handed to the
            // agent before start so the agent knows it when it runs.
            snmpAgentService = SnmpAgentService.createMBean(jmxManagerId, parentMBean, snmpAgent); 

            snmpAgent.setMbeanName(snmpAgentService.getObjectName());

            snmpAgent.start();
        } catch (Throwable t) { 
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_1_LEVEL)) {
                logger.log(JeusMessage_SNMP.SNMP_1_LEVEL, JeusMessage_SNMP.SNMP_1, t);
            }
            return null;
        }
        return snmpAgentService.getObjectName();
    } 

    
    /**
     * The state reaches STARTED only if every export step succeeds.
     */
    public static void exportJMXManager() throws JMXManagerException{
    	jmxConnectorState = STARTING;
        singleTone.exportMBeanServer();
        jmxConnectorState = STARTED;
    }
   
    /**
     * Exports, in order: a JEUSMP connector at /JeusMBeanServer, a JEUSMP connector at /JEUSMP_
     * plus the server name that is bound in JNDI and registered as an MBean, an optional RMI
     * connector, an optional HTML adaptor and SNMP. Any exception becomes a JMXManagerException;
     * wrappers added before the failure stay in the list for stopAllExported.
     */
    private void exportMBeanServer() throws JMXManagerException {
        String serverName = JeusEnvironment.getCurrentServerName();
        try {
            Hashtable<String, Object> jndiEnvOriginal = new Hashtable<String, Object>();
            // These JNDI settings are used for the JEUSMP binding and are also copied into the RMI
            // connector environment.
            jndiEnvOriginal.put("jeus.jndi.jns.forcedbindings", "true");
            jndiEnvOriginal.put("jeus.jndi.jns.replicatebindings", "false");

            String jndiBindName = JMXConstants.JNDI_BINDING_PREFIX + serverName;
            Hashtable<String, Object> objectNameTable = new Hashtable<String, Object>();
            objectNameTable.put(JMXConstants.NAME_KEY, serverName);
            objectNameTable.put(JMXConstants.J2EE_TYPE_KEY,JMXConstants.JEUS_SERVICE_J2EE_TYPE);
            objectNameTable.put(JMXConstants.JMX_MANAGER_KEY, serverName);
            objectNameTable.put(JMXConstants.SERVER_KEY, serverName);
    
            JMXConnectorServer jmxConnectorServer = JeusMPUtility.exportJeusMPConnector(null, "/" + JMXConstants.JEUS7_MBEAN_SERVER_VIRTUALID);
            // Tracked with no MBean name and no JNDI name, so close only stops this connector.
            connectorServerList.add(new JMXConnectorServerWrapper(jmxConnectorServer, null, null));
    
            jmxConnectorServer = JeusMPUtility.exportJeusMPConnector(null, JMXConstants.UNIFIED_VIRTUALID_PREFIX + serverName);
            // The JNDI binding is made before MBean registration; the wrapper keeps the JNDI name
            // so close also unbinds it.
            bindJmxMPConnector(jndiBindName, jmxConnectorServer, jndiEnvOriginal);
            connectorServerList.add(registerMBean(jndiBindName, "JEUSMPConnector", objectNameTable, jmxConnectorServer));
            
            if (desc.isUseRmiConnector()) {
                // For server1 the service URL path is /jndi/server1, with the host and port taken
                // from the current server context.
                String exportName = "/jndi/" + serverName;
                ServerContext serverContext = JeusEnvironment.currentServerContext();
                JMXServiceURL url = new JMXServiceURL("rmi", serverContext.getLocalAddress(),
                        serverContext.getListenPort(),exportName);
    
                Hashtable<String, Object> env = new Hashtable<String, Object>(jndiEnvOriginal);
                env.put("jmx.remote.authenticator", new JeusAuthenticatorImpl());
                env.put("jmx.remote.rmi.client.socket.factory",new JeusRMIClientSocketFactory(JeusJMXProperties.CHECK_TIMEOUT));
                env.put("jmx.remote.rmi.server.socket.factory",new EJBRMISocketFactory(JeusJMXProperties.CHECK_TIMEOUT));
    
                jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env,
                        JeusJMXPropertyValues.mBeanServer);
                // The forwarder is set before start, so every remote request passes through the
                // access controller from the first connection.
                jmxConnectorServer.setMBeanServerForwarder(new JeusMBeanServerAccessController());
                jmxConnectorServer.start();
                Hashtable<String, Object> connectorNameTable = new Hashtable<String, Object>(objectNameTable);
                connectorNameTable.put("jeusType", "RMIConnector");
                String objectName = ClientSideJMXUtility.makeObjectNameFromMap(connectorNameTable, null);
                ObjectName jmxConnectorName = new ObjectName(objectName);
                JeusJMXPropertyValues.mBeanServer.registerMBean(jmxConnectorServer, jmxConnectorName);
                // No JNDI name is recorded, so close only stops this connector and unregisters its
                // MBean.
                connectorServerList.add(new JMXConnectorServerWrapper(jmxConnectorServer, jmxConnectorName, null));
                if (logger.isLoggable(JeusMessage_JMX.JMX_132_LEVEL)) {
                    logger.log(JeusMessage_JMX.JMX_132_LEVEL, JeusMessage_JMX.JMX_132, url.toString());
                }
            }
            
            if (desc.isUseHtmlAdaptor()) {
                startHtmlAdaptor(serverName, desc.getHtmlAdaptorPort());
            }
            
            // The returned name is ignored; SNMP failures are logged inside and never abort the
            // export.
            exportSNMPAdaptor(desc, JeusJMXPropertyValues.getJMXManagerName(), Server.getObjectName());
    
            if (logger.isLoggable(JeusMessage_JMX.JMX_51_LEVEL)) {
                logger.log(JeusMessage_JMX.JMX_51_LEVEL, JeusMessage_JMX.JMX_51, jndiBindName);
            }
        } catch(Exception re) {
            throw new JMXManagerException(JeusMessage_JMX.JMX_52, serverName, re);
        }
    }
    
    
    /**
     * Copies the shared name table before adding jeusType, so the caller's table keeps its plain
     * keys for the next connector; for example, JEUSMPConnector becomes the jeusType value.
     */
    private JMXConnectorServerWrapper registerMBean(String jndiBindName, String connectorName,
                                            Hashtable<String, Object> objectNameTable,
                                            JMXConnectorServer jmxConnectorServer)
            throws MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException,
            NotCompliantMBeanException {
        Hashtable<String, Object> connectorNameTable = new Hashtable<String, Object>(objectNameTable);
        connectorNameTable.put("jeusType", connectorName);
        String objectName = ClientSideJMXUtility.makeObjectNameFromMap(connectorNameTable, null);
        ObjectName jmxConnectorName = new ObjectName(objectName);
        JeusJMXPropertyValues.mBeanServer.registerMBean(jmxConnectorServer, jmxConnectorName);
        return new JMXConnectorServerWrapper(jmxConnectorServer, jmxConnectorName, jndiBindName);
    }
    
    
    /**
     * Publishes a JNDI Reference whose factory class is JeusmpConnectorFactory, with address
     * entries at fixed positions 0 to 5. Protocol, port and path come from the connector's actual
     * address, while host and IP come from the server context; rebind replaces any existing
     * binding.
     */
    private void bindJmxMPConnector(String bindName, JMXConnectorServer cs, Hashtable env) throws NamingException {
        ServerContext serverContext = JeusEnvironment.currentServerContext();
        JMXServiceURL url = cs.getAddress();
        Reference ref = new Reference(JMXConnector.class.getName(), JeusmpConnectorFactory.class.getName(), null);
        ref.add(0, new StringRefAddr("protocol", url.getProtocol()));
        ref.add(1, new StringRefAddr("host", serverContext.getLocalHostName()));
        ref.add(2, new StringRefAddr("port", String.valueOf(url.getPort())));
        ref.add(3, new StringRefAddr("urlPath", url.getURLPath()));
        ref.add(4, new StringRefAddr("checktmout", Integer.toString(JeusJMXProperties.CHECK_TIMEOUT)));
        ref.add(5, new StringRefAddr("ipaddr", serverContext.getLocalAddress()));
        InitialContext context = new InitialContext(env);
        context.rebind(bindName, ref);
    }
    
    /**
     * A NamingException from unbind is only printed; one from creating the context propagates to
     * close, which ignores it.
     */
    private void unbindRMIConnector(String refExportName) throws NamingException {
        InitialContext ctx = new InitialContext();
        try {
            ctx.unbind(refExportName);
        } catch (javax.naming.NamingException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The HTML adaptor MBean is unregistered only while the shared MBean server still exists; the
     * field is cleared in finally, and SNMP is stopped whether or not this part fails.
     */
    private void stopAdaptorAndConnector() {
        try {
            if (this.htmlAdaptor != null) {
                this.htmlAdaptor.stop();
                if (JeusJMXPropertyValues.mBeanServer != null) {
                    JeusJMXPropertyValues.mBeanServer.unregisterMBean(this.htmlAdaptorName);
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JMX.JMX_53_LEVEL)) {
                logger.log(JeusMessage_JMX.JMX_53_LEVEL, JeusMessage_JMX.JMX_53, t);
            }
        } finally {
            this.htmlAdaptor = null;
        }
        
        stopSNMPAdaptor();
    }
  
    public static void unexportSNMPAdaptor() {
        singleTone.stopSNMPAdaptor();
    }
    
    private void stopSNMPAdaptor() {
        // tear down the SNMP agent while logged in as the code subject
        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        // The service MBean is destroyed before the agent stops; the finally block clears both
        // fields and logs out even when a step throws.
        try {
            if (snmpAgentService != null) {
                snmpAgentService.destroyMBean();
            }
            if (snmpAgent != null) {
                snmpAgent.stop();
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_2_LEVEL)) {
                logger.log(JeusMessage_SNMP.SNMP_2_LEVEL, JeusMessage_SNMP.SNMP_2, t);
            }
        } finally {
            snmpAgentService = null;
            snmpAgent = null;
            SecurityCommonService.logoutWithRuntimeException();
        }
    }
    
    /**
     * Throws only when init never ran; after stop it can return null, because stop clears the
     * shared server.
     */
    public static MBeanServer getMbeanServer() throws JMXManagerException {
        if (singleTone != null) {
            return JeusJMXPropertyValues.mBeanServer;
        }
        throw new JMXManagerException(JeusMessage_JMX.JMX_13);
    }
    
    public static void unexportJMXManager() throws JMXManagerException {
        singleTone.unexportMBeanServer();
    }
    
    /**
     * Connectors are closed before the HTML and SNMP adaptors; any Throwable becomes a
     * JMXManagerException.
     */
    private void unexportMBeanServer() throws JMXManagerException {
        try {
            singleTone.stopAllExported();
            singleTone.stopAdaptorAndConnector();
        } catch (Throwable t) {
            throw new JMXManagerException(JeusMessage_JMX.JMX_54, t);
        }
    }

	public static String getJmxConnectorState() {
		return jmxConnectorState;
	}
}
