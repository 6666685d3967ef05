/*
 * Prepares a JEUS server process before it serves requests. init forces the JEUS property classes
 * to load and check themselves, installs server-side connection pool initializers, optionally
 * wraps the security manager, logs the network address, then sets the CORBA ORB class, the RMI
 * host name and the RMI socket factory. startTransportServers binds every configured listener
 * through the unification transport factory, starting only the base listener and pre-starting the
 * rest. Most steps write JVM-wide state such as system properties, static managers and the single
 * RMI socket factory, so repeating them changes process-wide settings again.
 */
package jeus.server;

import com.tmax.jce.provider.TmaxProvider;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.server.RMISocketFactory;
import java.security.Policy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.ServerSideClusteredConnectionPoolInitializer;
import jeus.jdbc.connectionpool.ServerSideConnectionPoolInitializer;
import jeus.security.resource.JeusSecurityManager;
import jeus.server.config.TransportConfigHelper;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.util.HostInfo;
import jeus.util.JeusProperties;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusBootstrapPropertyValues;
import jeus.util.properties.JeusClientProperties;
import jeus.util.properties.JeusClusteringProperties;
import jeus.util.properties.JeusDeprecatedProperties;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.properties.JeusManagerPropertyValues;
import jeus.util.properties.JeusPersistenceProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.util.properties.JeusRMIProperties;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.properties.JeusSessionManagerProperties;
import jeus.util.properties.JeusSnmpProperties;
import jeus.util.properties.JeusSslProperties;
import jeus.util.properties.JeusTMProperties;
import jeus.util.properties.JeusWebServicesProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.ServerType;

public class CommonProcessInitializer {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.server");
    public static final TmaxProvider PROVIDER = new TmaxProvider();

    /**
     * The order matters: the property classes are initialized and checked first, the security
     * manager is in place before the RMI and CORBA settings are written, and the RMI step takes
     * its bind address from the current server context.
     */
    public static void init(JEUSServerDescriptor serverDescriptor) throws Exception {
        checkSystemProperties();
        // Plain and clustered data-source pools each get a server-side initializer through their
        // managers' static setters.
        ConnectionPoolManager.setPoolInitializer(new ServerSideConnectionPoolInitializer());
        ClusterDataSourceManager.setPoolInitializer(new ServerSideClusteredConnectionPoolInitializer());
        if (JeusServerProperties.ENABLE_JEUSSECURITY_MANAGER) {
            // set security to SecurityManager
            SecurityManager securityManager = System.getSecurityManager();
            // The JVM policy is replaced with AllPermissionPolicy only when no security manager
            // exists yet; the new JeusSecurityManager is given the previous manager, which may be
            // null.
            if (securityManager == null) {
                Policy.setPolicy(new AllPermissionPolicy());
            }
            JeusSecurityManager jsm = new JeusSecurityManager(securityManager);
            System.setSecurityManager(jsm);
        }
        printNetworkConfiguration(serverDescriptor);
        setCorbaSystemProperties();
        setRMISystemProperties();
    }

    private static void setRMISystemProperties() throws JeusServerException {
        try {
            //get InetAddress to bind...
            InetAddress bindingAddress = JeusEnvironment.currentServerContext().getLocalInetAddress();

            if (System.getProperty("java.rmi.server.hostname") == null) {
                System.setProperty("java.rmi.server.hostname", bindingAddress.getHostAddress());
            }

            RMISocketFactory factory = null;
            // A configured factory class is loaded through Server's class loader and created with
            // its public no-argument constructor; a class that is not an RMISocketFactory fails
            // the cast, and that error is wrapped below like any other.
            if (JeusEJBProperties.RMI_SOCKET_FACTORY_CLASS != null)
                factory = (RMISocketFactory) Server.class.getClassLoader().loadClass(JeusEJBProperties.RMI_SOCKET_FACTORY_CLASS).newInstance();
            else
                factory = new EJBRMISocketFactory(bindingAddress);
            // The JDK lets the global RMI socket factory be set only once, so a second call in the
            // same JVM throws and surfaces as a JeusServerException.
            RMISocketFactory.setSocketFactory(factory);
            if (logger.isLoggable(JeusMessage_Server1._561_LEVEL)) {
                logger.log(JeusMessage_Server1._561_LEVEL, JeusMessage_Server1._561, JeusManagerPropertyValues.getDefaultRMIPort(), bindingAddress);
            }
        } catch (Throwable ex) {
            // Catching Throwable means class-loading and linkage errors are also reported as a
            // JeusServerException with message 53, rather than escaping as raw errors.
            throw new JeusServerException(JeusMessage_Server._53, ex);
        }
    }

    private static void setCorbaSystemProperties() {
        String defaultORBClassName = System.getProperty("org.omg.CORBA.ORBClass");
        // Example: if org.omg.CORBA.ORBClass names some class X, it becomes
        // jeus.transaction.ots.JORB and X is kept in jeus.CORBA.ORBClass; if it already names
        // JORB, nothing changes.
        if (defaultORBClassName != null && !defaultORBClassName.equals("jeus.transaction.ots.JORB")) {
            System.setProperty("org.omg.CORBA.ORBClass", "jeus.transaction.ots.JORB");
            System.setProperty("jeus.CORBA.ORBClass", defaultORBClassName);
        } else if (defaultORBClassName == null) {
            defaultORBClassName = System.getProperty("jeus.CORBA.ORBClass");
            if (defaultORBClassName != null && !defaultORBClassName.equals("jeus.transaction.ots.JORB")) {
                System.setProperty("org.omg.CORBA.ORBClass", "jeus.transaction.ots.JORB");
            }
        }
    }

    private static void printNetworkConfiguration(JEUSServerDescriptor serverDescriptor) {
        ServerContext runtimecontext = JeusEnvironment.currentServerContext();
        // The guard keeps the address composition and the context calls off the path when message
        // 568 would not be logged.
        if (logger.isLoggable(JeusMessage_Server1._568_LEVEL)) {
            logger.log(JeusMessage_Server1._568_LEVEL, JeusMessage_Server1._568, new Object[]{HostInfo.composeServerAddress(serverDescriptor.getListenAddress(),
                    runtimecontext.getListenPort()), runtimecontext.getLocalHostName(), runtimecontext.getLocalInetAddress().getHostAddress()});
        }
    }

    /**
     * A failure in any initialization below is logged and skips every later step in the try block,
     * but the missing-property report and the optional property dump still run.
     */
    public static void checkSystemProperties() {
        //Initialize jeus system property's static members and execute jeus system property check method.
        try {
            JeusProperties.class.newInstance();
            JeusClientProperties.class.newInstance();
            JeusEJBProperties.class.newInstance();
            JeusJDBCProperties.class.newInstance();
            // JMS property classes are loaded only outside the web profile, and their absence from
            // the class path is tolerated; any other failure falls to the outer catch.
            if (!JeusEnvironment.currentDomain().isWebProfile()) {
                try {
                    Class.forName("jeus.jms.common.JeusJMSProperties").newInstance();
                    Class.forName("jeus.jms.server.cluster.JMSClusterProperties").newInstance();
                } catch (ClassNotFoundException ex) {
                    // do nothing (JMS classes are not available)
                }
            }
            JeusJNDIProperties.class.newInstance();
            JeusServerProperties.class.newInstance();
            JeusClusteringProperties.class.newInstance();
            JeusPropertyValues.class.newInstance();
            JeusRMIProperties.class.newInstance();
            JeusSecurityProperties.class.newInstance();
            JeusSessionManagerProperties.class.newInstance();
            JeusSnmpProperties.class.newInstance();
            JeusSslProperties.class.newInstance();
            JeusTMProperties.class.newInstance();
            JeusPersistenceProperties.class.newInstance();

            // Web and WebSocket properties are reached by reflection through a static
            // initSystemProperty method, which is why invoke gets a null target; if either class
            // is absent, the outer catch logs it and the rest of the block is skipped.
            Method initSystemProperties = Class.forName("jeus.servlet.property.WebProperties").getMethod("initSystemProperty");
            Method initWebSocketProperties = Class.forName("jeus.websocket.property.WebSocketProperties").getMethod("initSystemProperty");
            initSystemProperties.invoke(null);
            initWebSocketProperties.invoke(null);
            JeusWebServicesProperties.class.newInstance();

            JeusAppProperties.class.newInstance();
            JeusDeprecatedProperties.class.newInstance();
            Class.forName("jeus.webservices.jaxrs.servlet.init.JaxRsServletContainerInitializer").newInstance();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Internal Exception", ex);
        }
        // An empty set logs message 571 once; otherwise message 570 is logged once for each
        // missing property name.
        Set<String> missingProperties = JeusBootstrapPropertyValues.getMissingProperties();
        if (missingProperties.isEmpty()) {
            logger.log(JeusMessage_Server1._571_LEVEL, JeusMessage_Server1._571);
        } else {
            for (String missingProperty : missingProperties) {
                logger.log(JeusMessage_Server1._570_LEVEL, JeusMessage_Server1._570, missingProperty);
            }
        }
        // The dump runs only when SEVERE is loggable; either flag prints every system property,
        // and PRINT_SYSTEM_PROPERTIES_SINCE_7 also prints every environment variable, each line
        // going through directLog with a [sysprop] or [env] prefix.
        if (logger.isLoggable(Level.SEVERE)) {
            if (JeusProperties.PRINT_SYSTEM_PROPERTIES ||
                    JeusProperties.PRINT_SYSTEM_PROPERTIES_SINCE_7) {

                for (Map.Entry property : System.getProperties().entrySet()) {
                    logger.directLog("[sysprop] " + property.getKey() + " = " + property.getValue());
                }
                if (JeusProperties.PRINT_SYSTEM_PROPERTIES_SINCE_7) {
                    java.util.Map<java.lang.String, java.lang.String> envMap = System.getenv();
                    for (String key : envMap.keySet()) {
                        logger.directLog("[env] " + key + " = " + envMap.get(key));
                    }
                }
            }
        }
    }

    /**
     * Returns the started or pre-started servers keyed by listener name; a missing listeners
     * element is replaced by an empty one before defaults are filled in.
     */
    public static Map<String, TransportServer> startTransportServers(ServerType serverType) throws IOException {
        // fill listeners with default values
        ListenersType listenersType = XmlUtils.fillDefault(serverType.getListeners() != null ? serverType.getListeners() : new ListenersType());

        // bind all listeners
        Map<String, TransportServer> transportServers = new HashMap<String, TransportServer>();
        TransportFactory transportFactory = TransportFactory.getTransportFactory("unification");
        for (final ListenerType listenerType : listenersType.getListener()) {
            TransportConfig config = TransportConfigHelper.createTransportConfig(listenerType);
            // Binding sits outside the try, so a binding failure propagates directly, and the
            // method exits without returning the servers handled for earlier listeners.
            TransportServer server = transportFactory.bind(config);
            try {
                // start base server
                if (listenerType.getName().equals(listenersType.getBase()))
                    server.start();
                else
                    server.preStart();

                // A server is recorded only after it started or pre-started without error; a later
                // listener with the same name replaces the earlier entry.
                transportServers.put(listenerType.getName(), server);
            } catch (Throwable throwable) {
                // Checked IOExceptions pass through unchanged; any other throwable, including
                // runtime errors, is wrapped so callers see only IOException.
                if (throwable instanceof IOException) {
                    throw (IOException) throwable;
                } else {
                    throw new IOException(throwable);
                }
            }
        }
        return transportServers;
    }
}
