/*
 * Completes a server's JAXB ServerType element in place with defaults and derives cached values
 * from it. The constructor runs setupConfigurations, which fills listeners, logging, JMS, EJB and
 * web engine elements, the system thread pool and lifecycle invocation IDs. It also computes the
 * base listen port and address, a 0..127 server ID, the list of engines to start and a running sum
 * of reserved threads. Many steps read what earlier steps wrote, so their order inside
 * setupConfigurations matters. validate() is meant to run afterwards on the completed model,
 * checking thread-pool sizes and logger, handler and resource-reference names. Several getters
 * prefer the ClusterType once setClusterType has installed one that has a name and servers.
 */
package jeus.descriptor;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.descriptor.bind.JMXManagerDescriptorJB;
import jeus.descriptor.bind.JNDIServerDescriptorJB;
import jeus.descriptor.bind.SchedulerDescriptorJB;
import jeus.descriptor.bind.TransactionManagerDescriptorJB;
import jeus.descriptor.extresource.ExternalResourceDescriptor;
import jeus.descriptor.jeusserver.CustomResourceDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.SchedulerDescriptor;
import jeus.launcher.JeusLauncherProperties;
import jeus.server.ResourceLeakManager;
import jeus.server.identity.JeusEngineType;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.util.JeusException;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.JeusLoggerHierachy;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;
import jeus.util.properties.JeusThreadPoolProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.ActionOnResourceLeakType;
import jeus.xml.binding.jeusDD.ActionOnStuckThreadType;
import jeus.xml.binding.jeusDD.ActiveManagementType;
import jeus.xml.binding.jeusDD.AsyncServiceType;
import jeus.xml.binding.jeusDD.BlockedUrlPatternsType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.ConnectionFactoryType;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.DestinationType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.HttpListenerType;
import jeus.xml.binding.jeusDD.InvocationType;
import jeus.xml.binding.jeusDD.JmsResourceType;
import jeus.xml.binding.jeusDD.JmsServerType;
import jeus.xml.binding.jeusDD.JmsServiceConfigType;
import jeus.xml.binding.jeusDD.JmsThreadPoolType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JspEngineType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.LoggingLevelType;
import jeus.xml.binding.jeusDD.MonitoringType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.ResRefType;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SessionConfigType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolType;
import jeus.xml.binding.jeusDD.TimerServiceType;
import jeus.xml.binding.jeusDD.VirtualHostType;
import jeus.xml.binding.jeusDD.WebConnectionsType;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * Information model for jeus server, parsed from deployment descriptor.
 */
public class JEUSServerDescriptor implements JEUSConfiguration {
    private static final long serialVersionUID = 535725822898507254L;
    /**
     * InetSocketAddress(port) uses the wildcard address, so this is the wildcard's text form.
     * listenAddress falls back to it, and getSpecifiedListenAddress compares against it so that
     * "no specific address" can be reported as null.
     */
    public static final String ANY_INETADDRESS = new InetSocketAddress(1).getAddress().getHostAddress(); //NULL ADDRESS to cmp listen address
    /**
     * Shared JAXB factory used by the static helpers and the logging and thread-pool defaults;
     * fillEjbEngineTypeWithDefaultValues creates its own local factory instead.
     */
    private static final ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

    /**
     * Name of the web-engine HTTP listener that fillWebEngineDefaultConfigurations adds, bound to
     * the base server listener, when no listener with this name is configured.
     */
    private static final String ADMIN_HTTP_LISTENER_NAME = "ADMIN-HTTP";
    private static final String SERVER_HTTP_LISTENER_NAME = "SERVER-HTTP";
    /**
     * The thread-pool bounds and output buffer size for HTTP listeners come from launcher
     * properties. setHttpListenerProperties applies them, with a wait-queue limit of 0, to every
     * listener it configures.
     */
    private static final Integer HTTP_LISTENER_INITIAL_THREAD_MIN = JeusLauncherProperties.CLOUD_HTTP_THREAD_MIN;
    private static final Integer HTTP_LISTENER_INITIAL_THREAD_MAX = JeusLauncherProperties.CLOUD_HTTP_THREAD_MAX;
    private static final Integer OUTPUT_BUFFER_SIZE = JeusLauncherProperties.CLOUD_OUT_BUFFER_SIZE;
    private static final Integer HTTP_LISTENER_INITIAL_MAX_WAIT_QUEUE = 0;

    private static final String SERVER_LISTENER_NAME = "http-server";

    private final JEUSDomainDescriptor domainDescriptor;
    /**
     * This element is completed in place. The constructor dereferences it, so any constructed
     * instance holds a non-null one.
     */
    private final ServerType serverType;
    /**
     * Empty string when the server element has no name; it feeds the ID hash and error messages.
     */
    private final String serverName;
    /**
     * Cached result of makeEngineContainerHashId(serverName), always in 0..127 and returned by
     * getServerId.
     */
    private int serverNameHash;

    /**
     * This is serverType's own list, so loggers added to it during setup also become part of the
     * server element.
     */
    private List<SystemLoggingType> systemLoggingList;
    private SystemLoggingType userLoggingType;
    private JNDIServerDescriptor nsDesc;
    private SchedulerDescriptor schdulerDescrioptor;
    private JMXManagerDescriptor jmxDesc;
    private TransactionManagerDescriptor tmDesc;
    /**
     * Engines are appended in the order JMS, EJB, SERVLET, each only when its use flag allows;
     * getEngineTypeList hands out this same list.
     */
    private final ArrayList<JeusEngineType> engineTypeList = new ArrayList<JeusEngineType>();
    private SystemThreadPoolType systemThreadPoolType;
    private List<ExternalResourceDescriptor> externalResources;
    private String listenAddress;
    /**
     * Port of the base listener, or 9736 when no base listener was found or its port resolved to
     * 0.
     */
    private int listenPort;
    /**
     * Only setClusterType assigns this, so it is null for the whole of construction; isClustered
     * and the cluster-aware getters depend on it.
     */
    private ClusterType myClusterType;
    /**
     * Running total of reservedThreadNum taken from the listeners and from the naming server,
     * scheduler and transaction manager shared pools; validate compares it with the system pool
     * size.
     */
    private int sumOfReservedNum = 0;
    /**
     * True only when the DD set the system pool max itself. It is captured before the default max
     * is filled in, and it switches on the pool-size checks in validate.
     */
    private boolean hasSystemThreadPoolMaxConstraint;

    private boolean engineInitOnStartup;
    private boolean useEjbEngine;
    private boolean useWebEngine;
    private boolean useJmsEngine;
    private String cwdpGroupId;

    public JEUSServerDescriptor(JEUSDomainDescriptor domainDescriptor, ServerType serverType) throws DomainDescriptorException {
        // These assertions act only when enabled; with them off, a null serverType fails at the
        // isSetName call below.
        assert domainDescriptor != null;
        assert serverType != null;

        this.domainDescriptor = domainDescriptor;
        this.serverType = serverType;
        if (serverType.isSetName()) {
            serverName = serverType.getName();
        } else {
            serverName = "";
        }

        // Runs every default-filling and derivation step; a DomainDescriptorException from any
        // step aborts construction.
        setupConfigurations();
    }

    /**
     * do JAXB configuration completing manually here after autogenerating classes
     * @throws DomainDescriptorException if invalid information is detected during validation
     */
    private void setupConfigurations() throws DomainDescriptorException {
        // Runs first, so an unknown security-manager data-source ID stops construction before any
        // other defaults are applied.
        fillDefaultDatabaseIdSetInSecurityManager();

        // Example: a server named abc has hashCode 96354, and 96354 % 128 = 98, so getServerId
        // returns 98.
        serverNameHash = makeEngineContainerHashId(serverName);

        // Search base listener for default listen port and address
        search:
        if (serverType.isSetListeners() && serverType.getListeners().isSetBase()) {
            // The do-while walks the listeners until one's name equals the base name. If the
            // iterator runs out first, break search leaves the labeled block with listenPort 0 and
            // listenAddress null, and the fallbacks below apply. This search runs before listeners
            // receive their defaults, so a missing port is read straight from the schema default.
            Iterator<ListenerType> listenerIterator = serverType.getListeners().getListener().iterator();
            ListenerType listenerType;
            do {
                if (!listenerIterator.hasNext()) {
                    break search;
                }
                listenerType = listenerIterator.next();
            } while (!listenerType.getName().equals(serverType.getListeners().getBase()));

            // A base listener without a port takes the schema default for listenPort rather than
            // 0.
            listenPort = ((listenerType.getListenPort() == null) ?
                    (Integer) XmlUtils.getDefaultValue(listenerType.getClass(), "listenPort", Integer.class) : listenerType.getListenPort());
            listenAddress = listenerType.getListenAddress();
        }

        // if there is no listener, set default port and any address
        if (listenPort == 0) {
            // Also reached when the base names a listener that does not exist, or when the base
            // listener's port resolved to 0.
            listenPort = 9736;
        }
        if (listenAddress == null) {
            listenAddress = ANY_INETADDRESS;
        }

        prepareSystemLoggingConfiguration();
        prepareUserLoggingConfiguration();

        nsDesc = JNDIServerDescriptorJB.getJNDIServerDescriptor(serverType);

        if (serverType.isSetScheduler()) {
            schdulerDescrioptor = SchedulerDescriptorJB.getSchedulerDescriptor(serverType.getScheduler());
        } else {
            schdulerDescrioptor = SchedulerDescriptorJB.getSchedulerDescriptor(new SchedulerType());
        }

        // These flags are written back into serverType because their getters require both isSet
        // and true; without this step the schema defaults would never be seen.
        if (!serverType.isSetClassFtp()) {
            serverType.setClassFtp(XmlUtils.getDefaultValue(serverType.getClass(), "classFtp", Boolean.class));
        }
        if (!serverType.isSetUseMEJB()) {
            serverType.setUseMEJB(XmlUtils.getDefaultValue(serverType.getClass(), "useMEJB", Boolean.class));
        }
        if (!serverType.isSetLogStdoutToRawFormat()) {
            serverType.setLogStdoutToRawFormat(XmlUtils.getDefaultValue(serverType.getClass(), "logStdoutToRawFormat", Boolean.class));
        }
        if (!serverType.isSetActionOnResourceLeak()) {
            serverType.setActionOnResourceLeak(XmlUtils.getDefaultValue(serverType.getClass(), "actionOnResourceLeak", ActionOnResourceLeakType.class));
        }
        jmxDesc = JMXManagerDescriptorJB.getJMSManagerDescriptor(serverType.getJmxManager());

        if (serverType.isSetListeners()) {
            // Listeners get their defaults before their reserved thread counts are summed. When
            // the element is absent, an empty one is installed so later code can dereference
            // getListeners.
            XmlUtils.fillDefault(serverType.getListeners());
            for (ListenerType listenerType : serverType.getListeners().getListener()) {
                if (listenerType.isSetReservedThreadNum()) {
                    sumReservedThreadNum(listenerType.getReservedThreadNum());
                }
            }
        } else {
            ListenersType listenersType = new ListenersType();
            serverType.setListeners(listenersType);
        }

        // Add automatically generated base listener at the first time.
        if (!serverType.getListeners().isSetBase()) {
            // When no base is named, a listener called BASE with default values is appended and
            // made the base. listenPort was already set to 9736 above and is not re-read from this
            // listener.
            ListenersType listenersType = serverType.getListeners();
            final String generatedListenerName = "BASE";
            ListenerType listenerType = XmlUtils.fillDefault(new ListenerType());
            listenerType.setName(generatedListenerName);
            listenersType.setBase(generatedListenerName);
            listenersType.getListener().add(listenerType);
        }

        // Every listener name and port must be unique on the server, and a listener named
        // SSL_WEBADMIN in any letter case must carry SSL settings. The first violation throws, and
        // the check includes a generated BASE listener.
        Set<String> listenerNames = new HashSet<String>();
        Set<Integer> ports = new HashSet<Integer>();
        for (ListenerType listenerType : serverType.getListeners().getListener()) {
            if (!listenerNames.add(listenerType.getName())) {
                throw new DomainDescriptorException("duplicated listener name: " + listenerType.getName());
            }
            if (!ports.add(listenerType.getListenPort())) {
                throw new DomainDescriptorException("duplicated listener port: " + listenerType.getListenPort());
            }
            if (listenerType.getName().equalsIgnoreCase("SSL_WEBADMIN") && !listenerType.isSetSsl()) {
                throw new DomainDescriptorException("listener for ssl webadmin has no ssl configuration");
            }
        }

        // The naming server, scheduler and transaction manager shared pools add their reserved
        // threads to the listeners' total. Each one counts only when its whole element chain is
        // set.
        if (serverType.isSetNamingServer() && serverType.getNamingServer().isSetPooling() && serverType.getNamingServer().getPooling().isSetShared()
                && serverType.getNamingServer().getPooling().getShared().isSetReservedThreadNum()) {
            sumReservedThreadNum(serverType.getNamingServer().getPooling().getShared().getReservedThreadNum());
        }

        if (serverType.isSetScheduler() && serverType.getScheduler().isSetPooling() && serverType.getScheduler().getPooling().isSetShared()
                && serverType.getScheduler().getPooling().getShared().isSetReservedThreadNum()) {
            sumReservedThreadNum(serverType.getScheduler().getPooling().getShared().getReservedThreadNum());
        }

        if (serverType.isSetTmConfig() && serverType.getTmConfig().isSetPooling() && serverType.getTmConfig().getPooling().isSetShared()
                && serverType.getTmConfig().getPooling().getShared().isSetReservedThreadNum()) {
            sumReservedThreadNum(serverType.getTmConfig().getPooling().getShared().getReservedThreadNum());
        }

        tmDesc = TransactionManagerDescriptorJB.getTransactionManagerDescriptor(serverType);

        // isClustered reads myClusterType, which setClusterType cannot have assigned while the
        // constructor runs. Within this class, external resources are therefore built whenever the
        // server declares any.
        if (!isClustered() && serverType.isSetExternalResource()) {
            List<ExternalResourceDescriptor> externalResourceDescriptorList = new ArrayList<ExternalResourceDescriptor>();
            Set<String> names = new HashSet<String>();
            for (ExternalResourceType externalResourceType : serverType.getExternalResource()) {
                // Names must be unique within the server; for example, two external-resource
                // elements both named r1 throw on the second one.
                if (!names.add(externalResourceType.getName())) {
                    throw new DomainDescriptorException(
                            "external-resource's name should be unique : " + externalResourceType.getName());
                }

                ExternalResourceDescriptor externalResourceDescriptor = getExternalResourceDescriptor(externalResourceType);
                externalResourceDescriptorList.add(externalResourceDescriptor);
            }

            externalResources = externalResourceDescriptorList;
        }

        //check whether engines are intended to run directly after server is initialized
        if (!serverType.isSetEngineInitOnStartup()) {
            serverType.setEngineInitOnStartup(XmlUtils.getDefaultValue(serverType.getClass(), "engineInitOnStartup", Boolean.class));
        }
        this.engineInitOnStartup = serverType.getEngineInitOnStartup();

        if (!serverType.isSetUseEjbEngine()) {
            serverType.setUseEjbEngine(XmlUtils.getDefaultValue(serverType.getClass(), "useEjbEngine", Boolean.class));
        }
        this.useEjbEngine = serverType.getUseEjbEngine();
        if (!serverType.isSetUseWebEngine()) {
            serverType.setUseWebEngine(XmlUtils.getDefaultValue(serverType.getClass(), "useWebEngine", Boolean.class));
        }
        this.useWebEngine = serverType.getUseWebEngine();
        if (!serverType.isSetUseJmsEngine()) {
            serverType.setUseJmsEngine(XmlUtils.getDefaultValue(serverType.getClass(), "useJmsEngine", Boolean.class));
        }
        this.useJmsEngine = serverType.getUseJmsEngine();

        cwdpGroupId = JeusServerProperties.CWDP_GROUP_ID;

        // set the engine lists up
        if (serverType.getUseJmsEngine() == null || serverType.getUseJmsEngine()) {
            engineTypeList.add(JeusEngineType.JMS);
        }

        // fill the EJB engine configuration with defaults
        fillEjbEngineTypeWithDefaultValues();

        if (serverType.getUseEjbEngine() == null || serverType.getUseEjbEngine()) {
            engineTypeList.add(JeusEngineType.EJB);
        }

        // create a default JMS engine unless the domain is a web profile
        if (!serverType.isSetJmsEngine() && !JeusEnvironment.currentDomain().isWebProfile()) {
            // The generated engine gets one service configuration named default, filled with
            // schema defaults.
            JmsServerType jmsServerType = new JmsServerType();
            serverType.setJmsEngine(jmsServerType);
            JmsServiceConfigType jmsServiceConfigType = XmlUtils.fillDefault(new JmsServiceConfigType());
            jmsServiceConfigType.setName("default");
            jmsServerType.getServiceConfig().add(jmsServiceConfigType);
        }
        // Runs for both a configured engine and one just created above. A missing thread pool gets
        // defaults, and each connection factory without an export name exports under its own name;
        // for example, a factory named cf1 is exported as cf1.
        if (serverType.isSetJmsEngine()) {
            XmlUtils.fillDefault(serverType.getJmsEngine());
            JmsServerType jmsServerType = serverType.getJmsEngine();
            if (!jmsServerType.isSetThreadPool()) {
                JmsThreadPoolType threadPoolType = XmlUtils.fillDefault(new JmsThreadPoolType());
                jmsServerType.setThreadPool(threadPoolType);
            }

            if (jmsServerType.isSetConnectionFactory()) {
                for (ConnectionFactoryType connectionFactoryType : jmsServerType.getConnectionFactory()) {
                    if (!connectionFactoryType.isSetExportName()) {
                        connectionFactoryType.setExportName(connectionFactoryType.getName());
                    }
                }
            }
        }

        // Destinations likewise take their own name as export name when none is set.
        if (serverType.isSetJmsResource()) {
            XmlUtils.fillDefault(serverType.getJmsResource());

            JmsResourceType jmsResourceType = serverType.getJmsResource();
            if (jmsResourceType.isSetDestination()) {
                for (DestinationType destinationType : jmsResourceType.getDestination()) {
                    if (!destinationType.isSetExportName()) {
                        destinationType.setExportName(destinationType.getName());
                    }
                }
            }

        }

        // Must run after the listener section, because it reads the base listener name and scans
        // the server listeners for http-server.
        fillWebEngineDefaultConfigurations();

        if (serverType.getUseWebEngine() == null || serverType.getUseWebEngine()) {
            engineTypeList.add(JeusEngineType.SERVLET);
        }

        // Runs after the reserved-thread sum is complete; validate later compares the two.
        prepareSystemThreadPoolConfigurations();

        if (serverType.getJmxManager() != null) {
            XmlUtils.fillDefault(serverType.getJmxManager());
        }

        if (serverType.isSetLifecycleInvocation()) {
            // Gives IDs to invocations that lack one and throws when two invocations end up with
            // the same ID.
            assignInvactionId();
        }

        // The domain's descriptor service receives serverType last, after every default above is
        // in place.
        domainDescriptor.getDescriptorService().setupConfigurations(serverType);
    }

//<editor-fold desc="Webengine Default Configuration (Web Profile)">

    public ExternalResourceDescriptor getExternalResourceDescriptor(ExternalResourceType externalResourceType) {
        // Copies the name, class name and properties into a new descriptor, skipping null fields.
        // Properties become a Hashtable keyed by property key, so a repeated key keeps its last
        // value.
        ExternalResourceDescriptor externalResourceDescriptor = new ExternalResourceDescriptor();

        if (externalResourceType.getName() != null) {
            externalResourceDescriptor.setName(externalResourceType.getName());
        }

        if (externalResourceType.getClassName() != null) {
            externalResourceDescriptor.setClassName(externalResourceType.getClassName());
        }

        if (externalResourceType.getProperty() != null) {
            List<PropertyType> list = externalResourceType.getProperty();

            Hashtable<String, String> env = new Hashtable<String, String>();
            for (PropertyType type : list) {
                env.put(type.getKey(), type.getValue());
            }
            externalResourceDescriptor.setProperties(env);
        }

        return externalResourceDescriptor;
    }

    private void fillWebEngineDefaultConfigurations() {
        // add default webContainerType for default web configurations.
        WebContainerType webEngineType;

        if (serverType.isSetWebEngine()) {
            webEngineType = serverType.getWebEngine();
        } else {
            webEngineType = objectFactory.createWebContainerType();
            serverType.setWebEngine(webEngineType);
        }

        boolean needAdminHttpListener, needServerHttpListener;
        // Both flags start true and are cleared when a listener with the matching name is already
        // configured.
        needAdminHttpListener = needServerHttpListener = true;

        WebConnectionsType webConnectionsType = webEngineType.getWebConnections();
        if (webConnectionsType == null) {
            webConnectionsType = objectFactory.createWebConnectionsType();
            webEngineType.setWebConnections(webConnectionsType);
        }
        List<HttpListenerType> listeners = webConnectionsType.getHttpListener();
        if (!listeners.isEmpty()) {
            Iterator<HttpListenerType> iterator = listeners.iterator();
            HttpListenerType listenerType;
            while (iterator.hasNext()) {
                listenerType = iterator.next();
                if (ADMIN_HTTP_LISTENER_NAME.equals(listenerType.getName())) {
                    needAdminHttpListener = false;
                } else if (SERVER_HTTP_LISTENER_NAME.equals(listenerType.getName())) {
                    needServerHttpListener = false;
                }
            }
        }

        if (needAdminHttpListener) {
            // getBase is non-null here, because setupConfigurations installs a BASE listener
            // beforehand when none is named.
            ListenersType listenersType = serverType.getListeners();
            String baseListenerName = listenersType.getBase();
            listeners.add(makeHttpListener(webEngineType, ADMIN_HTTP_LISTENER_NAME, baseListenerName));
        }
        if ((serverType.isSetAutoGenerated() && serverType.getAutoGenerated())) {
            for (ListenerType type : serverType.getListeners().getListener()) {
                switch (type.getName()) {
                    case SERVER_LISTENER_NAME: //http-server
                        if (needServerHttpListener) {
                            listeners.add(
                                    makeHttpListener(webEngineType, SERVER_HTTP_LISTENER_NAME, SERVER_LISTENER_NAME));
                        }
                        break;
                }
            }
        }

        // Monitoring, AccessLog
        if (webEngineType.isSetMonitoring()) {
            XmlUtils.fillDefault(webEngineType.getMonitoring());
        } else {
            MonitoringType monitoringType = objectFactory.createMonitoringType();
            XmlUtils.fillDefault(monitoringType);
            webEngineType.setMonitoring(monitoringType);
        }

        AccessLogType accessLogType = webEngineType.getAccessLog();
        if (accessLogType == null) {
            accessLogType = objectFactory.createAccessLogType();
            XmlUtils.fillDefault(accessLogType);
            webEngineType.setAccessLog(accessLogType);
        }
        // Only the server-wide access log has parent handlers turned off; the per-virtual-host
        // logs below keep whatever they were given.
        accessLogType.setUseParentHandlers(false);
        // Gives the access log a file handler named accessLogFileHandler unless it already has
        // some handler.
        checkAndGetHandlerType(accessLogType, "accessLogFileHandler");

        // checking per virtual host
        if (webEngineType.isSetVirtualHost()) {
            // Each virtual host without its own access log gets a defaulted one, and every virtual
            // host log then receives the same file-handler default.
            for (VirtualHostType virtualHostType : webEngineType.getVirtualHost()) {
                accessLogType = virtualHostType.getAccessLog();
                if (accessLogType == null) {
                    accessLogType = objectFactory.createAccessLogType();
                    XmlUtils.fillDefault(accessLogType);
                    virtualHostType.setAccessLog(accessLogType);
                }

                checkAndGetHandlerType(accessLogType, "accessLogFileHandler");
            }
        }

        // add default if it needs
        if (!webEngineType.isSetSessionConfig()) {
            webEngineType.setSessionConfig(objectFactory.createSessionConfigType());
        }
        SessionConfigType sessionConfigType = webEngineType.getSessionConfig();
        // Empty tracking-mode and session-cookie elements are installed so that they exist before
        // the container is filled at the end.
        if (!sessionConfigType.isSetTrackingMode()) {
            sessionConfigType.setTrackingMode(objectFactory.createSessionTrackingModeType());
        }
        if (!sessionConfigType.isSetSessionCookie()) {
            sessionConfigType.setSessionCookie(objectFactory.createSessionCookieConfigType());
        }

        // add default if it needs
        if (!webEngineType.isSetJspEngine()) {
            JspEngineType jspEngineType = objectFactory.createJspEngineType();
            XmlUtils.fillDefault(jspEngineType);
            webEngineType.setJspEngine(jspEngineType);
        }

        // add default if it needs
        if (!webEngineType.isSetBlockedUrlPatterns()) {
            BlockedUrlPatternsType blockedUrlPatternsType = objectFactory.createBlockedUrlPatternsType();
            XmlUtils.fillDefault(blockedUrlPatternsType);

            // The default blocked patterns are copied only when the element is absent; a
            // configured element, even one with no patterns, is left as it is.
            for (String pattern : WebEngineDescriptorConstants.DEFAULT_BLOCKED_ENCODED_PATTERNS) {
                blockedUrlPatternsType.getEncodedPattern().add(pattern);
            }

            for (String pattern : WebEngineDescriptorConstants.DEFAULT_BLOCKED_DECODED_PATTERNS) {
                blockedUrlPatternsType.getDecodedPattern().add(pattern);
            }
            webEngineType.setBlockedUrlPatterns(blockedUrlPatternsType);
        }

        // Runs last so that it covers every element created above.
        XmlUtils.fillDefault(webEngineType);
    }

    /**
     * Returns the existing http listener with the given name, or a new one, with its properties set.
     *
     * @param webEngineType   the web engine configuration
     * @param name            the http listener name
     * @param listenerRefName the name of the server listener to refer to
     * @return the configured http listener
     */
    private static HttpListenerType makeHttpListener(WebContainerType webEngineType, String name,
                                                     String listenerRefName) {
        // The caller guarantees that web connections exist, because this loop dereferences them. A
        // listener found by name is reconfigured and returned as is.
        for (HttpListenerType http : webEngineType.getWebConnections().getHttpListener()) {
            if (http.getName().equals(name)) {
                setHttpListenerProperties(http, name, listenerRefName);
                return http;
            }
        }
        WebConnectionsType webConnectionsType = webEngineType.getWebConnections();
        if (webConnectionsType == null) {
            webConnectionsType = objectFactory.createWebConnectionsType();
            webEngineType.setWebConnections(webConnectionsType);
        }
        HttpListenerType httpType = objectFactory.createHttpListenerType();
        setHttpListenerProperties(httpType, name, listenerRefName);
        // A new listener is not added to the list here; callers add it themselves.
        return httpType;
    }

    /**
     * Overwrites the name, server listener reference and output buffer size. It always replaces
     * the thread pool with a new one, so an existing listener's own pool settings are discarded.
     */
    private static void setHttpListenerProperties(HttpListenerType httpListener, String name, String listenerRefName) {
        httpListener.setName(name);
        httpListener.setServerListenerRef(listenerRefName);
        httpListener.setOutputBufferSize(OUTPUT_BUFFER_SIZE);
        ThreadPoolType threadPoolType = objectFactory.createThreadPoolType();
        threadPoolType.setMin(HTTP_LISTENER_INITIAL_THREAD_MIN);
        threadPoolType.setMax(HTTP_LISTENER_INITIAL_THREAD_MAX);
        threadPoolType.setMaxWaitQueue(HTTP_LISTENER_INITIAL_MAX_WAIT_QUEUE);
        httpListener.setThreadPool(threadPoolType);
    }

    /**
     * Ensures the access log has a handler element. If its handler list is empty, it adds one
     * appending file handler with the given name and the remaining defaults; a non-empty list is
     * returned untouched.
     */
    private static HandlerType checkAndGetHandlerType(AccessLogType accessLogType, String fileHandlerName) {
        HandlerType handlerType = accessLogType.getHandler();
        if (handlerType == null) {
            handlerType = objectFactory.createHandlerType();
            accessLogType.setHandler(handlerType);
        }

        List<CommonHandlerType> handlers = handlerType.getFileHandlerOrSmtpHandlerOrSocketHandler();
        if (!handlers.isEmpty()) {
            return handlerType;
        }

        FileHandlerType fileHandler = objectFactory.createFileHandlerType();
        fileHandler.setName(fileHandlerName);
        fileHandler.setAppend(new Boolean(true));
        XmlUtils.fillDefault(fileHandler);
        handlers.add(fileHandler);

        return handlerType;
    }
//</editor-fold>

    private void assignInvactionId() throws DomainDescriptorException {
        // When ID of a lifecycle invocation is not set, user wants that
        // the order of lifecycle listeners are ordered by DD order.
        for (LifecycleInvocationType lifeCycleInvocation : serverType.getLifecycleInvocation()) {
            // Worked example: IDs [2, unset, 0, unset] give candidates [0,1,2,3]. Removing 2 and 0
            // leaves [1,3], so the unset invocations receive 1 and 3 in document order. The result
            // set {0,1,2,3} then matches the 4 invocations.
            List<InvocationType> invocations = lifeCycleInvocation.getInvocation();

            // step 1: excluding <invocation> with no ID
            List<Integer> candidateIdList = new ArrayList<Integer>(invocations.size());
            Set<Integer> resultIdList = new HashSet<Integer>(invocations.size());

            // candidateIdList contains {0..N-1} to choose IDs to assign
            for (int i = 0; i < invocations.size(); i++) {
                candidateIdList.add(i);
            }

            for (InvocationType invocation : invocations) {
                if (invocation.isSetId()) {
                    Integer id = invocation.getId();
                    // remove is given an Integer, so it removes that value rather than the element
                    // at that index. An ID outside 0..N-1 is simply absent from the list and
                    // removes nothing.
                    candidateIdList.remove(id);
                    resultIdList.add(id);
                }
            }

            // step 2: assigning IDs to <invocation>s with no ID.
            // The IDs must be set in the order of "candidateIDList".
            int index = 0;
            for (InvocationType invocation : invocations) {
                Integer id;

                if (!invocation.isSetId()) {
                    // index cannot run past the list. The list holds N minus the distinct in-range
                    // set IDs, which is at least the number of invocations without an ID.
                    id = candidateIdList.get(index++);
                    invocation.setId(id);
                    resultIdList.add(id);
                }
            }

            // step 3: if two or more <invocation> has the same ID.
            if (resultIdList.size() != invocations.size()) {
                // A set ID used twice shrinks the set. For example, [1, 1, unset] removes 1 once
                // and gives the unset invocation 0, ending with {0,1}: size 2 against 3
                // invocations, so this throws.
                throw new DomainDescriptorException(
                        JeusMessageBundles.getMessage(JeusMessage_Server1._1029, serverName, lifeCycleInvocation.getClassName()));
            }
        }
    }

    /**
     * Installs an EJB engine element when none exists, along with active management, timer service
     * and async service elements. The timer pool default applies only when the timer service has
     * no thread pool of its own.
     */
    private void fillEjbEngineTypeWithDefaultValues() {
        if (serverType != null) {
            // create EjbEngineType not by server.xml. Set defaults.
            ObjectFactory objectFactory = new ObjectFactory();

            if (!serverType.isSetEjbEngine()) {
                EjbEngineType ejbEngineType = objectFactory.createEjbEngineType();
                serverType.setEjbEngine(ejbEngineType);
            }

            EjbEngineType ejbEngineType = serverType.getEjbEngine();

            if (!ejbEngineType.isSetActiveManagement()) {
                ActiveManagementType activeManagementType = objectFactory.createActiveManagementType();
                ejbEngineType.setActiveManagement(activeManagementType);
            }

            if (!ejbEngineType.isSetTimerService()) {
                TimerServiceType timerServiceType = objectFactory.createTimerServiceType();
                ejbEngineType.setTimerService(timerServiceType);
            }

            TimerServiceType timerServiceType = ejbEngineType.getTimerService();
            if (!timerServiceType.isSetThreadPool()) {
                // the timer pool of the embeddable container: 2 to 30 threads, one hour period
                PoolingType poolingType = objectFactory.createPoolingType();
                poolingType.setMin(2);
                poolingType.setMax(30);
                poolingType.setPeriod(3600000L);
                timerServiceType.setThreadPool(poolingType);
            }
            if (!ejbEngineType.isSetAsyncService()) {
                AsyncServiceType asyncServiceType = objectFactory.createAsyncServiceType();
                ejbEngineType.setAsyncService(asyncServiceType);
            }

            // Runs after the explicit sub-elements are created, so the fill also covers them.
            XmlUtils.fillDefault(ejbEngineType);
        }
    }

    /**
     * Called only during setup, so the total reflects the DD as first read.
     */
    private void sumReservedThreadNum(int reservedNum) {
        sumOfReservedNum += reservedNum;
    }

    /**
     * Returns the sum of reserved thread pool sizes of each listeners.
     *
     * @return the sum of reserved thread pool sizes of each listeners.
     */
    public int getSumOfReservedThreadNum() {
        return sumOfReservedNum;
    }

    /**
     * Prepares the system logging configurations, adding the default jeus logger if it is missing.
     */
    public void prepareSystemLoggingConfiguration() {
        // A logger named null, empty or jeus counts as the jeus logger. If none is found, or the
        // server has no loggers at all, a blank entry is added, and
        // fillSystemLoggingTypeWithDefaultValues then names it jeus.
        boolean jeusLogger = false;

        systemLoggingList = serverType.getSystemLogging();

        //handle all the logger defined by user
        if (serverType.isSetSystemLogging()) {
            for (SystemLoggingType systemLoggingType : systemLoggingList) {
                String loggerName = systemLoggingType.getName();
                if (loggerName == null || loggerName.equals("") || loggerName.equals("jeus")) {
                    jeusLogger = true;
                    break;
                }
            }

            if (!jeusLogger) {
                SystemLoggingType systemLoggingType = objectFactory.createSystemLoggingType(); // help to fill the default
                systemLoggingList.add(systemLoggingType);
            }
        } else {
            SystemLoggingType systemLoggingType = objectFactory.createSystemLoggingType(); // help to fill the default
            systemLoggingList.add(systemLoggingType);
        }

        fillSystemLoggingTypeWithDefaultValues();
    }

    private void fillSystemLoggingTypeWithDefaultValues() {
        // Each logger gets name, level, parent-handler and formatter defaults. Only the jeus
        // logger gets a handler created when it has none; another logger without a handler hits
        // the continue below and keeps no handler.
        for (SystemLoggingType systemLoggingType : systemLoggingList) {
            if (!systemLoggingType.isSetName()) {
                systemLoggingType.setName("jeus");
            }

            if (!systemLoggingType.isSetLevel()) {
                systemLoggingType.setLevel(XmlUtils.getDefaultValue(systemLoggingType.getClass(), "level", LoggingLevelType.class));
            }

            if (!systemLoggingType.isSetUseParentHandlers()) {
                systemLoggingType.setUseParentHandlers(XmlUtils.getDefaultValue(systemLoggingType.getClass(), "useParentHandlers", Boolean.class));
            }

            // the jeus logger does not use parent handlers
            if (systemLoggingType.getName().equals("jeus")) {
                systemLoggingType.setUseParentHandlers(false);
            } else if (!systemLoggingType.isSetUseParentHandlers() && !systemLoggingType.isSetHandler()) {
                systemLoggingType.setUseParentHandlers(XmlUtils.getDefaultValue(systemLoggingType.getClass(), "useParentHandlers", Boolean.class));
            }

            if (!systemLoggingType.isSetFormatterClass()) {
                systemLoggingType.setFormatterClass(XmlUtils.getDefaultValue(systemLoggingType.getClass(), "formatterClass", String.class));
            }

            HandlerType handlerType;
            if (systemLoggingType.isSetHandler()) {
                handlerType = systemLoggingType.getHandler();
            } else { // handler must be set as default for jeus logger
                if (!systemLoggingType.getName().equals("jeus")) {
                    continue;
                }
                handlerType = objectFactory.createHandlerType();
            }

            List<CommonHandlerType> handlerTypeList = handlerType.getFileHandlerOrSmtpHandlerOrSocketHandler();

            if (handlerTypeList.isEmpty()) { // no handlers defined; add the default file handler
                FileHandlerType fileHandlerType = objectFactory.createFileHandlerType();
                fileHandlerType.setName("FileHandler");
                // Without a default setting for the logger name, the logger name is used. It is reached only
                // when a handler element exists with an empty list, or for the jeus logger.
                JeusLoggerConfiguration.LoggerSetting loggerSetting =
                        JeusLoggerConfiguration.defaultLoggerSetting.get(systemLoggingType.getName());
                // The file name comes from the default logger setting when one exists, otherwise
                // from the logger name; for example, a logger named jeus without a setting writes
                // jeus.log.
                fileHandlerType.setFileName(
                        (loggerSetting != null ? loggerSetting.fileName : systemLoggingType.getName())
                                + ".log");
                fileHandlerType.setRotationDir("${SERVER_HOME}/logs");
                handlerTypeList.add(fileHandlerType);
                XmlUtils.fillDefault(fileHandlerType); // fill the rest
            } else { //handlers are defined
                for (CommonHandlerType commonHandlerType : handlerTypeList) {
                    // Handlers without a level take the CommonHandlerType default. Handler kinds
                    // other than file and SMTP get nothing beyond this.
                    if (!commonHandlerType.isSetLevel()) {
                        commonHandlerType.setLevel(XmlUtils.getDefaultValue(CommonHandlerType.class, "level", LoggingLevelType.class));
                    }

                    if (commonHandlerType instanceof FileHandlerType) {
                        FileHandlerType fileHandlerType = (FileHandlerType) commonHandlerType;
                        if (!fileHandlerType.isSetFileName()) {
                            JeusLoggerConfiguration.LoggerSetting loggerSetting =
                                    JeusLoggerConfiguration.defaultLoggerSetting.get(
                                            systemLoggingType.getName());
                            // Unlike the empty-list branch above, a null or empty file name in the
                            // default setting falls back to the logger name here.
                            if (loggerSetting != null &&
                                    loggerSetting.fileName != null && !loggerSetting.fileName.equals("")) {
                                fileHandlerType.setFileName(loggerSetting.fileName + ".log");
                            } else {
                                fileHandlerType.setFileName(systemLoggingType.getName() + ".log");
                            }
                        }
                        if (!fileHandlerType.isSetEnableRotation()) {
                            fileHandlerType.setEnableRotation(
                                    XmlUtils.getDefaultValue(fileHandlerType.getClass(), "enableRotation", Boolean.class));
                        }
                        if (!fileHandlerType.isSetRotationDir()) {
                            String logFileName = fileHandlerType.getFileName();
                            File logFile = new File(logFileName);
                            // An absolute file such as /logs/app.log rotates into its parent,
                            // /logs; a relative name rotates into ${SERVER_HOME}/logs.
                            if (logFile.isAbsolute()) {
                                fileHandlerType.setRotationDir(logFile.getParent());
                            } else {
                                fileHandlerType.setRotationDir("${SERVER_HOME}/logs");
                            }
                        }
                        // validDay is defaulted only when none of the day, hour or size limits is
                        // set, so any one explicit limit suppresses it.
                        if (!fileHandlerType.isSetValidDay() && !fileHandlerType.isSetValidHour() && !fileHandlerType.isSetValidSize()) {
                            fileHandlerType.setValidDay(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "validDay", Integer.class));
                        }
                        if (!fileHandlerType.isSetBufferSize()) {
                            fileHandlerType.setBufferSize(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "bufferSize", Integer.class));
                        }
                        if (!fileHandlerType.isSetAppend()) {
                            fileHandlerType.setAppend(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "append", Boolean.class));
                        }
                    } else if (commonHandlerType instanceof SmtpHandlerType) {
                        SmtpHandlerType smtpHandlerType = (SmtpHandlerType) commonHandlerType;
                        XmlUtils.fillDefault(smtpHandlerType); // fill the rest
                    }
                }
            }

            // Stores the handler back on the logger; for a jeus logger that had none, this
            // attaches the newly created handler.
            systemLoggingType.setHandler(handlerType);
        }
    }

    /**
     * After construction this returns serverType's own list; the empty-list fallback only covers a
     * null field.
     */
    public List<SystemLoggingType> getSystemLoggingList() {
        if (systemLoggingList == null) {
            systemLoggingList = new ArrayList<SystemLoggingType>();
        }
        return systemLoggingList;
    }

    /**
     * An empty descriptor replaces a null result from the JNDI helper, and the same instance is
     * returned on later calls.
     */
    public JNDIServerDescriptor getJNDIServerDescriptor() {
        if (nsDesc == null) {
            nsDesc = new JNDIServerDescriptor();
        }
        return nsDesc;
    }

    public SchedulerDescriptor getSchedulerDescriptor() {
        return schdulerDescrioptor;
    }

    /**
     * False when the flag is unset or false; because setup writes the schema default in, the
     * default decides when the DD is silent.
     */
    public boolean isLogStdoutToRawFormat() {
        return (serverType != null &&
                serverType.isSetLogStdoutToRawFormat() &&
                serverType.getLogStdoutToRawFormat());
    }

    public boolean useMEJB() {
        // A clustered server reads the flag from the cluster element only, ignoring the server's
        // own value.
        if (isClustered()) {
            return myClusterType.isSetUseMEJB() && myClusterType.getUseMEJB();
        } else {
            return (serverType != null && serverType.isSetUseMEJB() && serverType.getUseMEJB());
        }
    }

    /**
     * Returns whether this server supports class file transfer or not.
     *
     * @return true if classFtp is enabled
     */
    public boolean isClassFTPEnabled() {
        if (isClustered()) {
            return myClusterType.isSetClassFtp() && myClusterType.getClassFtp();
        } else {
            return (serverType != null && serverType.isSetClassFtp() && serverType.getClassFtp());
        }
    }

    /**
     * Returns null when the applicable element, cluster or server, has no interop setting.
     */
    public EnableInteropType getEnableInterop() {
        if (isClustered()) {
            if (myClusterType.isSetEnableInterop()) {
                return myClusterType.getEnableInterop();
            }
        } else {
            if (serverType != null && serverType.isSetEnableInterop()) {
                return serverType.getEnableInterop();
            }
        }
        return null;
    }

    /**
     * When no references are configured, the caller gets a new empty list, so adding to it does
     * not change the configuration.
     */
    public List<JndiInfoType> getResourceRefs() {
        ResRefType resRefType = null;
        if (isClustered()) {
            if (myClusterType.isSetResRef()) {
                resRefType = myClusterType.getResRef();
            }
        } else {
            if (serverType != null && serverType.isSetResRef()) {
                resRefType = serverType.getResRef();
            }
        }
        if (resRefType != null && resRefType.isSetJndiInfo()) {
            return resRefType.getJndiInfo();
        }
        return new ArrayList<JndiInfoType>();
    }

    public JMXManagerDescriptor getJMXManagerDescriptor() {
        return jmxDesc;
    }

    public ClusterType getClusterType() {
        return myClusterType;
    }

    /**
     * Makes the server clustered only if the given cluster also has a name and servers, as
     * isClustered requires.
     */
    public void setClusterType(ClusterType clusterType) {
        this.myClusterType = clusterType;
    }

    public boolean isClustered() {
        return (myClusterType != null && myClusterType.isSetName() && myClusterType.isSetServers());
    }

    /**
     * Get the JAXB-generated ServerType from the instance.
     *
     * @return ServerType
     */
    public ServerType getServerType() {
        return this.serverType;
    }

    public String getServerName() {
        return this.serverName;
    }

    public int getListenPort() {
        return this.listenPort;
    }

    public String getListenAddress() {
        return this.listenAddress;
    }

    /**
     * Returns null for the wildcard address, so callers can tell binding to all addresses apart
     * from a chosen address.
     */
    public String getSpecifiedListenAddress() {
        if (listenAddress.equals(ANY_INETADDRESS)) {
            return null;
        }
        return listenAddress;
    }

    /**
     * Validate consistencies between inner information.
     *
     * @throws DomainDescriptorException if invalid information is detected during validation
     */
    @Override
    public void validate() throws DomainDescriptorException {
        // validate expects setupConfigurations to have run, which leaves at least one logger in
        // the list.
        assert systemLoggingList != null && !systemLoggingList.isEmpty();

        // validate system-logging
        validateSystemLogging(serverName);

        // validate JndiDescriptor
        if (nsDesc != null) {
            nsDesc.validate();
        }

        // validate SchedulerDescriptor
        if (schdulerDescrioptor != null) {
            schdulerDescrioptor.validate(serverName);
        }
        // validate jmx
        if (jmxDesc != null) {
            jmxDesc.validate();
        }

        // check system thread pool
        assert systemThreadPoolType != null;

        // Pool-size checks apply only when the DD set max itself. Example: max 100, min 10 and 95
        // reserved threads give 100 - 95 = 5, which is below 10, so _1043 is thrown. With no min
        // set and 100 reserved, 100 >= 100 throws _1031.
        if (hasSystemThreadPoolMaxConstraint) {
            int maxSize;

            if (systemThreadPoolType.isSetMax()) {
                maxSize = systemThreadPoolType.getMax();
            } else {
                maxSize = XmlUtils.getDefaultValue(systemThreadPoolType.getClass(), "max", Integer.class).intValue();
            }

            if (systemThreadPoolType.isSetMin()) {
                int minSize = systemThreadPoolType.getMin();

                if (maxSize < minSize) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1030, minSize, maxSize));
                }

                if ((maxSize - sumOfReservedNum) < minSize) {
                    throw new DomainDescriptorException(
                            JeusMessageBundles.getMessage(JeusMessage_Server1._1043, minSize, maxSize, sumOfReservedNum));
                }
            }

            if (sumOfReservedNum >= maxSize) {
                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1031, maxSize));
            }
        }

        // if engine is not exist
        if (!domainDescriptor.getAdminServerName().equals(serverName) && getEjbEngineDescriptor() == null && getJmsEngineDescriptor() == null) {
            // Reached by a server other than the admin server that has neither an EJB nor a JMS
            // engine element.
            throw new DomainDescriptorException(JeusMessage_Server._324, serverName);
        }
        if (tmDesc != null) {
            try {
                tmDesc.validate();
            } catch (JeusException e) {
                // The transaction manager's JeusException is rewrapped, keeping only its message.
                throw new DomainDescriptorException(e.getMessage());
            }
        }

        validateResourceRefs();

        // The descriptor service validates last, after the server's own checks pass.
        domainDescriptor.getDescriptorService().validateServerType(serverType);
    }

    /**
     * Each external-resource reference must match a domain external resource's name, and each
     * custom-resource reference must match a domain custom resource's export name. Matching is
     * exact, and the first unmatched name throws.
     */
    private void validateResourceRefs() throws DomainDescriptorException {
        ResourceRefsType externalResRefsType;
        ResourceRefsType customResRefsType;

        if (isClustered()) {
            externalResRefsType = serverType.getExternalResourceRefs();
            customResRefsType = serverType.getCustomResourceRefs();
        } else {
            externalResRefsType = serverType.getExternalResourceRefs();
            customResRefsType = serverType.getCustomResourceRefs();
        }

        if (externalResRefsType != null) {
            List<String> resRefNames = externalResRefsType.getName();
            List<ExternalResourceDescriptor> externalResourceDescriptorList = domainDescriptor.getExternalResources();
            for (String resRefName : resRefNames) {
                boolean findResource = false;
                for (ExternalResourceDescriptor desc : externalResourceDescriptorList) {
                    // Linear scan per reference; for example, a reference ds1 passes only if some
                    // domain external resource is named exactly ds1.
                    if (resRefName.equals(desc.getName())) {
                        findResource = true;
                        break;
                    }
                }
                if (!findResource) {
                    throw new DomainDescriptorException(JeusMessage_Server1._1032, resRefName);
                }
            }
        }
        if (customResRefsType != null) {
            List<String> resRefNames = customResRefsType.getName();
            List<CustomResourceDescriptor> customResourceDescriptors = domainDescriptor.getCustomResources();
            for (String resRefName : resRefNames) {
                boolean findResource = false;
                for (CustomResourceDescriptor desc : customResourceDescriptors) {
                    if (resRefName.equals(desc.getExportName())) {
                        findResource = true;
                        break;
                    }
                }
                if (!findResource) {
                    throw new DomainDescriptorException(JeusMessage_Server1._1033, resRefName);
                }
            }
        }
    }

    /**
     * Checks that each logger name is unique on the server, that handler names are unique within
     * each logger, and that the jeus logger has a handler element. A null name and a jeus name
     * together are also rejected.
     */
    private void validateSystemLogging(String serverName) throws DomainDescriptorException {
        HandlerType handlerType;
        List<CommonHandlerType> commonHandlerTypeList;

        Set<String> names = new HashSet<String>();

        for (SystemLoggingType systemLoggingType : systemLoggingList) {
            String name = systemLoggingType.getName();

            // HashSet.add returns false for a repeat, so the second logger with the same name
            // throws.
            if (!names.add(name)) {
                throw new DomainDescriptorException(
                        JeusMessageBundles.getMessage(JeusMessage_Server1._1034, name, serverName));
            }

            // Handler names only need to be unique within one logger, so two loggers may reuse a
            // handler name.
            Set<String> handlerNames = new HashSet<String>();

            handlerType = systemLoggingType.getHandler();
            if (handlerType != null) {
                commonHandlerTypeList = handlerType.getFileHandlerOrSmtpHandlerOrSocketHandler();

                for (CommonHandlerType commonHandlerType : commonHandlerTypeList) {
                    String handlerName = commonHandlerType.getName();

                    if (!handlerNames.add(handlerName)) {
                        throw new DomainDescriptorException(JeusMessage_Server1._1035,
                                new String[]{name, handlerName, serverName});
                    }
                }
            } else {
                // jeus logger must have at least one handler
                if (name.equals("jeus")) {
                    throw new DomainDescriptorException(JeusMessage_Server1._1036);
                }
            }
        }

        if (names.contains(null) && names.contains("jeus")) {
            throw new DomainDescriptorException(JeusMessage_Server1._1037, serverName);
        }
    }

    /**
     * Reads the DD's own max flag before defaults fill in max, then stores the completed pool back
     * into serverType, whether it came from the DD or was created here.
     */
    private void prepareSystemThreadPoolConfigurations() throws DomainDescriptorException {
        if (serverType.isSetSystemThreadPool()) {
            systemThreadPoolType = serverType.getSystemThreadPool();
            hasSystemThreadPoolMaxConstraint = systemThreadPoolType.isSetMax();
        } else {
            systemThreadPoolType = objectFactory.createSystemThreadPoolType();
        }
        fillSystemPoolTypeWithDefaultValues();

        serverType.setSystemThreadPool(systemThreadPoolType);
    }

    private void fillSystemPoolTypeWithDefaultValues() {
        if (!systemThreadPoolType.isSetMax()) {
            // 100 is the pool max when the DD gives none. hasSystemThreadPoolMaxConstraint is
            // already false in that case, so validate then skips the size checks.
            systemThreadPoolType.setMax(100);
        }

        if (!systemThreadPoolType.isSetKeepAliveTime()) {
            systemThreadPoolType.setKeepAliveTime(300000L);
        }

        if (!systemThreadPoolType.isSetQueueSize()) {
            systemThreadPoolType.setQueueSize(JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE);
        }

        StuckThreadHandlingType stuckThreadHandlingType;
        if (systemThreadPoolType.isSetStuckThreadHandling()) {
            stuckThreadHandlingType = systemThreadPoolType.getStuckThreadHandling();
        } else {
            stuckThreadHandlingType = objectFactory.createStuckThreadHandlingType();
            systemThreadPoolType.setStuckThreadHandling(stuckThreadHandlingType);
        }
        if (!stuckThreadHandlingType.isSetActionOnStuckThread()) {
            // Stuck threads default to IGNORE_AND_REPLACE when no action is configured.
            stuckThreadHandlingType.setActionOnStuckThread(ActionOnStuckThreadType.IGNORE_AND_REPLACE);
        }

        XmlUtils.fillDefault(systemThreadPoolType);
    }

    public boolean hasSystemThreadPoolMaxConstraint() {
        return hasSystemThreadPoolMaxConstraint;
    }

    public SystemThreadPoolType getSystemThreadPoolType() {
        return systemThreadPoolType;
    }

    /**
     * Returns a server ID derived from the server name.
     *
     * @return the server ID
     */
    public int getServerId() {
        return serverNameHash;
    }

    /**
     * Maps the container id to a hash value in the range 0..127.
     *
     * @param containerId the container id
     * @return the hash value
     */
    private int makeEngineContainerHashId(String containerId) {
        // Negating a negative hash keeps the result in 0..127: a hash of -300 becomes 300, and 300
        // % 128 = 44. Integer.MIN_VALUE negates to itself, but it is a multiple of 128, so the
        // result is 0.
        int value = containerId.hashCode();
        if (value < 0) {
            value = -value;
        }
        return value % 128;
    }

    /**
     * Returns the field's list itself, so callers see any later changes and can make their own.
     */
    public List<JeusEngineType> getEngineTypeList() {
        return this.engineTypeList;
    }

    /**
     * Null when no EJB engine element is set; setup installs one when it is missing.
     */
    public EjbEngineType getEjbEngineDescriptor() {
        if (serverType != null && serverType.isSetEjbEngine()) {
            return serverType.getEjbEngine();
        }

        return null;
    }

    /**
     * Null in a web-profile domain whose DD has no JMS engine, since setup creates a default
     * engine only outside the web profile.
     */
    public JmsServerType getJmsEngineDescriptor() {
        if (serverType != null && serverType.isSetJmsEngine()) {
            return serverType.getJmsEngine();
        }

        return null;
    }

    public TransactionManagerDescriptor getTransactionManagerDescriptor() {
        return tmDesc;
    }

    /**
     * Unlike system logging, nothing is added when the server has no user logging; the field then
     * holds the unset element as serverType reports it, and it is not filled.
     */
    public void prepareUserLoggingConfiguration() {
        userLoggingType = serverType.getUserLogging();

        if (serverType.isSetUserLogging()) {
            fillUserLoggingTypeWithDefaultValues();
        }
    }

    private void fillUserLoggingTypeWithDefaultValues() {
        if (!userLoggingType.isSetName()) {
            // jeus.systemuser is the default name. File handlers without a file name use
            // JeusLoggerHierachy.SYSTEMUSER plus .log, and no default handler is created when none
            // is configured.
            userLoggingType.setName("jeus.systemuser");
        }

        if (!userLoggingType.isSetLevel()) {
            userLoggingType.setLevel(XmlUtils.getDefaultValue(userLoggingType.getClass(), "level", LoggingLevelType.class));
        }

        if (!userLoggingType.isSetUseParentHandlers()) {
            userLoggingType.setUseParentHandlers(XmlUtils.getDefaultValue(userLoggingType.getClass(), "useParentHandlers", Boolean.class));
        }

        if (!userLoggingType.isSetFormatterClass()) {
            userLoggingType.setFormatterClass(XmlUtils.getDefaultValue(userLoggingType.getClass(), "formatterClass", String.class));
        }

        if (userLoggingType.isSetHandler()) {
            HandlerType handlerType = userLoggingType.getHandler();

            List<CommonHandlerType> handlerTypeList = handlerType.getFileHandlerOrSmtpHandlerOrSocketHandler();

            for (CommonHandlerType commonHandlerType : handlerTypeList) {
                if (!commonHandlerType.isSetLevel()) {
                    commonHandlerType.setLevel(XmlUtils.getDefaultValue(CommonHandlerType.class, "level", LoggingLevelType.class));
                }

                if (commonHandlerType instanceof FileHandlerType) {
                    FileHandlerType fileHandlerType = (FileHandlerType) commonHandlerType;
                    if (!fileHandlerType.isSetFileName()) {
                        fileHandlerType.setFileName(JeusLoggerHierachy.SYSTEMUSER + ".log");
                    }
                    if (!fileHandlerType.isSetEnableRotation()) {
                        fileHandlerType.setEnableRotation(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "enableRotation", Boolean.class));
                    }
                    if (!fileHandlerType.isSetRotationDir()) {
                        String logFileName = fileHandlerType.getFileName();
                        File logFile = new File(logFileName);
                        // Same rotation-directory rule as for the system loggers: an absolute file
                        // rotates into its parent, and a relative one into ${SERVER_HOME}/logs.
                        if (logFile.isAbsolute()) {
                            fileHandlerType.setRotationDir(logFile.getParent());
                        } else {
                            fileHandlerType.setRotationDir("${SERVER_HOME}/logs");
                        }
                    }
                    if (!fileHandlerType.isSetValidDay() && !fileHandlerType.isSetValidHour() && !fileHandlerType.isSetValidSize()) {
                        fileHandlerType.setValidDay(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "validDay", Integer.class));
                    }
                    if (!fileHandlerType.isSetBufferSize()) {
                        fileHandlerType.setBufferSize(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "bufferSize", Integer.class));
                    }
                    if (!fileHandlerType.isSetAppend()) {
                        fileHandlerType.setAppend(XmlUtils.getDefaultValue(fileHandlerType.getClass(), "append", Boolean.class));
                    }
                } else if (commonHandlerType instanceof SmtpHandlerType) {
                    SmtpHandlerType smtpHandlerType = (SmtpHandlerType) commonHandlerType;
                    XmlUtils.fillDefault(smtpHandlerType); // fill the rest
                }
            }

            userLoggingType.setHandler(handlerType);
        }
    }

    /**
     * Retrieved the logger descriptor for user
     *
     * @return the user logging configuration, or null if it is not set
     */
    public SystemLoggingType getUserLogging() {
        return userLoggingType;
    }

    /**
     * Returns the invocation handling action type.
     *
     * @return action type.
     */
    public int getInvocationManagerAction() {
        // Converts the configured leak action to an int through the database helper. WARNING
        // applies only when the action is unset, which setup prevents by writing the schema
        // default during construction.
        if (serverType != null && serverType.isSetActionOnResourceLeak()) {
            return DatabaseResourceJaxbHelper.convertToStaticInteger(serverType.getActionOnResourceLeak());
        }
        return ResourceLeakManager.WARNING;
    }

    public List<LifecycleInvocationType> getLifecycleInvocationList() {
        // A clustered server takes its lifecycle invocations from the cluster element. During
        // construction, IDs were assigned only to the invocations in the server element.
        if (isClustered()) {
            if (myClusterType.isSetLifecycleInvocation()) {
                return myClusterType.getLifecycleInvocation();
            } else {
                return new ArrayList<LifecycleInvocationType>();
            }
        } else {
            if (serverType != null && serverType.isSetLifecycleInvocation()) {
                return serverType.getLifecycleInvocation();
            } else {
                return new ArrayList<LifecycleInvocationType>();
            }
        }
    }

    /**
     * The field stays null when the server had no external resources at construction, and this
     * then returns an immutable empty list.
     */
    public List<ExternalResourceDescriptor> getExternalResources() {
        if (externalResources == null) {
            return Collections.emptyList();
        }
        return externalResources;
    }

    public boolean isEngineInitOnStartup() {
        return engineInitOnStartup;
    }

    public boolean isUseEjbEngine() {
        return useEjbEngine;
    }

    public boolean isUseWebEngine() {
        return useWebEngine;
    }

    public boolean isUseJmsEngine() {
        return useJmsEngine;
    }

    public String getCwdpGroupId() {
        return cwdpGroupId;
    }

    /**
     * Runs only when the domain declares data-source IDs for the security manager. Each ID must
     * name a database known to the domain, otherwise _1012 is thrown; each valid ID is appended to
     * the server's data-source list unless already present, creating that list when needed. An
     * unknown ID throws after earlier IDs have already been added.
     */
    private void fillDefaultDatabaseIdSetInSecurityManager() throws DomainDescriptorException {
        if (domainDescriptor.isSetDataSourceIdInSecurityManager()) {
            if (!serverType.isSetDataSources()) {
                DataSourcesType dataSourcesType = ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourcesType();
                serverType.setDataSources(dataSourcesType);
            }
            for (String dataSourceID : domainDescriptor.getDataSourceIdsInSecurityManager()) {
                if (domainDescriptor.getDatabaseType(dataSourceID) != null) {
                    if (!serverType.getDataSources().getDataSource().contains(dataSourceID)) {
                        serverType.getDataSources().getDataSource().add(dataSourceID);
                    }
                } else {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1012, dataSourceID));
                }
            }
        }
    }
}
