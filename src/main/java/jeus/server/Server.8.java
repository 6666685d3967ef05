package jeus.server;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.Utils;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.JeusServerState;
import jeus.security.base.SecurityCommonService;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.admin.WebContainerServiceMBean;
import jeus.util.FileMonitor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.constants.SystemAppID;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

public class Server implements FileMonitor {
    protected static JeusLogger logger;

    protected static Server server;

    private final String serverName;

    private static AtomicBoolean webEngineOn;
    private static AtomicBoolean ejbEngineOn;

    private static boolean engineInitOnStartup;
    private static boolean useWebEngine;
    private static boolean useEjbEngine;

    private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
    private final List<ApplicationDeploymentDescription> distributedApplicationList =
            new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

    private enum SystemAppType {
        MEJB(SystemAppID.MEJB.id, JeusModuleType.EJB) {
            @Override
            void start() throws Exception {
                if (serverDes.useMEJB() && deploymentAdministrator.isDeployable(getAppID())) {
                    if (useEjbEngine) {
                        if (!ejbEngineOn.get()) {
                            // If engines are meant to be created at startup, a missing engine here
                            // is an error; otherwise the engine is created on demand just before
                            // the deploy.
                            if (engineInitOnStartup) {
                                // the ejb engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.EJB));
                            }
                            server.createEngine(JeusEngineType.EJB);
                        }
                        // Only reached when the EJB engine is enabled; otherwise a message is
                        // logged and MEJB is not deployed.
                        startupSystemApp(this);
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.EJB);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                // Checks the same configuration conditions as start(), so only an application that
                // could have been started is shut down.
                if (useEjbEngine && serverDes.useMEJB() && deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        },
        WEBADMIN(SystemAppID.WEBADMIN.id, JeusModuleType.WAR) {
            @Override
            void start() throws Exception {
                if (domainDes.isEnableWebAdmin() && isAdminServer &&
                        deploymentAdministrator.isDeployable(getAppID())) {
                    if (useWebEngine) {
                        if (!webEngineOn.get()) {
                            if (engineInitOnStartup) {
                                // the web engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.SERVLET));
                            }
                            server.createEngine(JeusEngineType.SERVLET);
                        }


                        if (!JeusServerProperties.BACKGROUND_WEBADMIN) {
                            startupSystemApp(this);
                        } else {
                            // deploy fake webadmin
                            startupSystemApp("fakeWebadmin.war", this, false);
                            final SystemAppType type = this;
                            // The thread logs in with the code subject before redeploying and
                            // always logs out in finally, so the deploy runs with credentials and
                            // none are left on the thread, even if the redeploy throws.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        SecurityCommonService.loginCodeSubjectWithRuntimeException();
                                        redeploySystemApp(type);
                                    } finally {
                                        SecurityCommonService.logoutWithRuntimeException();
                                    }
                                }
                            }, "Background Webadmin Deploy").start();
                        }
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.SERVLET);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                if (useWebEngine && domainDes.isEnableWebAdmin() && isAdminServer &&
                        deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        },
        JSONCOMMAND(SystemAppID.JSONCOMMAND.id, JeusModuleType.WAR) {
            @Override
            void start() throws Exception {
                if (domainDes.isEnableJsonCommand() && isAdminServer &&
                        deploymentAdministrator.isDeployable(getAppID())) {
                    if (useWebEngine) {
                        if (!webEngineOn.get()) {
                            if (engineInitOnStartup) {
                                // the web engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.SERVLET));
                            }
                            server.createEngine(JeusEngineType.SERVLET);
                        }
                        startupSystemApp(this);
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.SERVLET);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                if (useWebEngine && domainDes.isEnableJsonCommand() && isAdminServer &&
                        deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        };

        /**
         * Computed once when the enum class initializes; the enum is first touched from Server
         * methods, so getInstance() must already return a live server by then or this initializer
         * fails.
         */
        private static final boolean isAdminServer = getInstance().isAdminServer();
        private static final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
        /**
         * Filled in when the enum initializes and replaced by setRuntimeDD before shutdown, so
         * start() checks whatever descriptors were current when the enum was loaded.
         */
        private static JEUSServerDescriptor serverDes =
                JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
        private static JEUSDomainDescriptor domainDes =
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();

        private final String appID;
        private final String appFileName;
        private final JeusModuleType moduleType;

        SystemAppType(String appID, JeusModuleType moduleType) {
            this.moduleType = moduleType;
            this.appID = appID;
            // File name is the id plus the module extension, e.g. id "x" of type WAR becomes "x"
            // followed by the WAR extension.
            this.appFileName = appID + JeusModuleType.getModuleType(moduleType).getModuleExtension();
        }

        abstract void start() throws Exception;

        abstract void shutdown();

        String getAppID() {
            return appID;
        }

        String getAppFileName() {
            return appFileName;
        }

        JeusModuleType getModuleType() {
            return moduleType;
        }

        static void setRuntimeDD(JEUSServerDescriptor sDes, JEUSDomainDescriptor dDes) {
            serverDes = sDes;
            domainDes = dDes;
        }

        /**
         * Matches the web container service by its j2eeType and jeusType keys on the given
         * connection.
         */
        private static ObjectName queryWebContainerService(MBeanServerConnection connection) throws JeusManagementException {
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("j2eeType", "JeusService");
            table.put("jeusType", "WebContainerService");

            return JMXUtility.queryObjectNameWithTable(connection, table);
        }

        private static void startupSystemApp(SystemAppType type) throws Exception {
            startupSystemApp(type.getAppFileName(), type, true);
        }

        private static void startupSystemApp(String systemAppFileName, SystemAppType type, boolean isSystemApp) throws Exception {
            // The admin context path is enabled on the web container before the deploy call, so
            // the application's context is accepted when it is registered.
            enableAdminContextPath(type);
            ApplicationDeploymentDescription dd = createSystemAppDD(systemAppFileName, type, isSystemApp);
            deploymentAdministrator.deploy(dd);
        }

        private static void enableAdminContextPath(SystemAppType type) {
            String systemAppContextPath = getContextPath(type);
            if (systemAppContextPath != null) {
                MBeanServerConnection localMBeanServer =
                        MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                ObjectName objectName = null;
                try {
                    // A failed lookup is swallowed and objectName stays null, and the proxy is
                    // still built with it, so the problem only shows at the
                    // enableAdminPurposeWebContext call.
                    objectName = queryWebContainerService(localMBeanServer);
                } catch (JeusManagementException ignored) {
                }
                WebContainerServiceMBean webContainerServiceMBean =
                        (WebContainerServiceMBean) MBeanServerInvocationHandler.newProxyInstance(
                                localMBeanServer, objectName, WebContainerServiceMBean.class, false);
                webContainerServiceMBean.enableAdminPurposeWebContext(systemAppContextPath);
            }
        }

        private static void redeploySystemApp(SystemAppType type) {
            Exception exception = null;
            try {
                // Logging is switched off on this thread for the redeploy and turned back on in
                // finally, before the result is logged.
                JeusLogger.setLogOffInThread();
                ApplicationDeploymentDescription dd = createSystemAppDD(type.getAppFileName(), type, true);
                deploymentAdministrator.redeploy(dd);
            } catch (Exception ex) {
                exception = ex;
            } finally {
                JeusLogger.unsetLogOffInThread();
                JeusServerState state = Server.getInstance().getServerState();
                if (exception == null) {
                    logger.log(JeusMessage_Server._822_LEVEL, JeusMessage_Server._822, type.getAppID());
                } else if (!state.isShuttingDown() && !state.isShutdown()) {
                    logger.log(JeusMessage_Server._820_LEVEL, JeusMessage_Server._820, type.getAppID());
                    exception.printStackTrace();
                }
            }
        }

        private static void shutdownSystemApp(String appID) {
            ApplicationDeploymentDescription dd = new ApplicationDeploymentDescription();
            dd.setApplicationId(appID);
            deploymentAdministrator.shutdownSystemApp(dd);
        }

        /**
         * Only WEBADMIN has a fixed context path; every other type gets null, and callers then
         * skip the context-path steps.
         */
        private static String getContextPath(SystemAppType type) {
            String contextPath = null;
            if (type == SystemAppType.WEBADMIN) {
                contextPath = JeusServerProperties.WEBADMIN_CONTEXT_PATH;
            }

            return contextPath;
        }

        /**
         * Builds a descriptor that deploys the system archive to this server only, using the
         * type's id as both application id and name.
         */
        private static ApplicationDeploymentDescription createSystemAppDD(String systemAppFileName,
                                                                          SystemAppType type,
                                                                          boolean isSystemApp) throws Exception {
            final ApplicationDeploymentDescription dd;
            final FileArchive systemAppArchive =
                    (FileArchive) FileArchiveFactory.openArchiveStatic(
                            JeusEnvironment.currentServerContext().getSystemAppsDirPath());
            final AbstractArchive archive = systemAppArchive.getEmbeddedArchive(systemAppFileName);

            try {
                dd = new ApplicationDeploymentDescription();
                dd.setApplicationId(type.getAppID());
                dd.setDASApplicationPath(archive.getArchiveUri());
                dd.setApplicationType(type.getModuleType());

                Set<String> targetServer = new HashSet<String>();
                targetServer.add(Server.getInstance().serverName);
                dd.setServerNames(targetServer);
                dd.setSystemApp(isSystemApp);
                dd.setApplicationName(type.getAppID());

                String contextPath = getContextPath(type);
                if (contextPath != null) {
                    dd.setContextPath(contextPath);
                }
            } finally {
                // Both archives are closed in finally whether or not building the descriptor
                // throws; the returned descriptor keeps only the archive URI.
                systemAppArchive.close();
                if (archive != null) {
                    try {
                        archive.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return dd;
        }
    }

    private void deploySystemApp() throws Exception {
        // Goes through the types in declaration order: MEJB, then WEBADMIN, then JSONCOMMAND. An
        // exception from one stops the rest.
        for (SystemAppType type : SystemAppType.values()) {
            type.start();
        }
    }

    private void shutdownSystemApps() {
        // refresh the runtime descriptors before shutting the system applications down
        SystemAppType.setRuntimeDD(
                JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor(),
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor());

        // Each shutdown() checks its own conditions, so types that were never deployed are
        // skipped.
        for (SystemAppType type: SystemAppType.values()) {
            type.shutdown();
        }
    }

    /**
     * Unlike SystemAppType.MEJB.shutdown(), this ignores the engine and MEJB configuration flags
     * and checks only whether the application can be undeployed.
     */
    public void shutdownMEJB() {
        String appId = SystemAppType.MEJB.getAppID();
        if (deploymentAdministrator.isUndeployable(appId)) {
            SystemAppType.shutdownSystemApp(appId);
        }
    }

    /**
     * Method startupMEJB is to deploy MEJB.
     *
     * @throws Exception
     */
    public void startupMEJB() throws Exception {
        // Skips the configuration and engine checks that SystemAppType.MEJB.start() makes; deploys
        // only if the application is deployable.
        String appId = SystemAppType.MEJB.getAppID();
        if (deploymentAdministrator.isDeployable(appId)) {
            SystemAppType.startupSystemApp(SystemAppType.MEJB);
        }
    }

    public void startupWebAdmin() throws Exception {
        String appId = SystemAppType.WEBADMIN.getAppID();
        // Deploys only on the admin server; this does not check the domain web-admin setting or
        // the web engine state.
        if (isAdminServer()) {
            if (deploymentAdministrator.isDeployable(appId)) {
                SystemAppType.startupSystemApp(SystemAppType.WEBADMIN);
            }
        }
    }

    public void startupJsonCommand() throws Exception {
        String appId = SystemAppType.JSONCOMMAND.getAppID();
        if (isAdminServer()) {
            if (deploymentAdministrator.isDeployable(appId)) {
                SystemAppType.startupSystemApp(SystemAppType.JSONCOMMAND);
            }
        }
    }

    /**
     * Converts one deployed-application entry from the domain configuration into a deployment
     * descriptor; the source entry is not changed.
     */
    public ApplicationDeploymentDescription getDeploymentDescription(DeployedApplicationType deployedApplicationType) {
        // Step1. mapping main field
        final ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
        applicationDeploymentDescription.setApplicationId(deployedApplicationType.getId());
        applicationDeploymentDescription.setDASApplicationPath(deployedApplicationType.getPath());
        // A type other than the five listed leaves the application type unset.
        if (deployedApplicationType.getType().equals(ApplicationTypeType.EAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.EAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.EJB)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.EJB);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.WAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.WAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.RAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.RAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.CAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.CAR);
        }

        // Step2. mapping target field
        if (deployedApplicationType.isSetTargetAllServers()) {
            if (deployedApplicationType.getTargetAllServers()) {
                applicationDeploymentDescription.setAllTarget(true);
                // Get virtual-host
                String virtualHost = deployedApplicationType.getVirtualHost();
                if (virtualHost != null) {
                    applicationDeploymentDescription.setVirtualHostName(virtualHost);
                }
            }
        } else {
            Set<String> serverNames = new HashSet<String>();
            List<ApplicationTargetType> serverTargetList = deployedApplicationType.getTargetServer();
            for (ApplicationTargetType targetServer : serverTargetList) {
                serverNames.add(targetServer.getName());
                // Get virtual-host
                if (targetServer.isSetVirtualHost()) {
                    String virtualHostName = targetServer.getVirtualHost();
                    applicationDeploymentDescription.setVirtualHostName(virtualHostName);
                }
            }
            applicationDeploymentDescription.setServerNames(serverNames);

            Set<String> clusterNames = new HashSet<String>();
            List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
            for (ApplicationTargetType targetCluster : clusterTargetList) {
                clusterNames.add(targetCluster.getName());
                // Get virtual-host
                if (targetCluster.isSetVirtualHost()) {
                    String virtualHostName = targetCluster.getVirtualHost();
                    applicationDeploymentDescription.setVirtualHostName(virtualHostName);
                }
            }
            applicationDeploymentDescription.setClusterNames(clusterNames);
        }

        // Step3. mapping optional field1
        if (deployedApplicationType.isSetClassloading()) {
            // Any classloading value other than ISOLATED or SHARED leaves the descriptor's default
            // in place.
            if (deployedApplicationType.getClassloading().equals(ClassloadingType.ISOLATED)) {
                applicationDeploymentDescription.setClassLoading(ClassLoading.ISOLATED);
            } else if (deployedApplicationType.getClassloading().equals(ClassloadingType.SHARED)) {
                applicationDeploymentDescription.setClassLoading(ClassLoading.SHARED);
            }
        }
        if (deployedApplicationType.isSetUseFastDeploy()) {
            applicationDeploymentDescription.setFastDeploy(deployedApplicationType.getUseFastDeploy());
        }
        if (deployedApplicationType.isSetKeepGenerated()) {
            applicationDeploymentDescription.setKeepGenerated(deployedApplicationType.getKeepGenerated());
        }
        if (deployedApplicationType.isSetShared()) {
            applicationDeploymentDescription.setShared(deployedApplicationType.getShared());
        }
        if (deployedApplicationType.isSetSecurityDomainName()) {
            applicationDeploymentDescription.setSecurityDomainName(deployedApplicationType.getSecurityDomainName());
        }
        if (deployedApplicationType.isSetAutoRedeployInterval()) {
            applicationDeploymentDescription.setAutoRedeployInterval(deployedApplicationType.getAutoRedeployInterval());
        }
        if (deployedApplicationType.isSetPlan()) {
            applicationDeploymentDescription.setDeploymentPlanName(deployedApplicationType.getPlan());
        }
        if (deployedApplicationType.isSetContextPath()) {
            applicationDeploymentDescription.setContextPath(deployedApplicationType.getContextPath());
        }
        if (deployedApplicationType.isSetNodeJavaContext()) {
            applicationDeploymentDescription.setNodeJavaContext(deployedApplicationType.getNodeJavaContext());
        }
        // Step4. mapping optional field2
        if (deployedApplicationType.isSetDependentLibraries()) {
            final List<LibraryVersionInfo> libraryVersionInfos = new ArrayList<LibraryVersionInfo>();
            for (DependentLibraryType dependentLibraryType : deployedApplicationType.getDependentLibraries()
                    .getDependentLibrary()) {
                libraryVersionInfos.add(new LibraryVersionInfo(dependentLibraryType.getId(), dependentLibraryType.getVersion()));
            }
            applicationDeploymentDescription.setDependentLibraries(libraryVersionInfos);
        }
        // The property can only turn the DAS exclusion on; it never clears a value set elsewhere.
        if (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET) {
            applicationDeploymentDescription.setExcludeDomainAdminServerFromAllTarget(true);
        }
        // Step5. set staging mode
        applicationDeploymentDescription.setStagingMode(Utils.isStagingApplication(deployedApplicationType.getId()));

        return applicationDeploymentDescription;
    }

    private void startupApplications() {
        // The list is copy-on-write, so changes made while this loop runs are not seen by it and
        // cause no concurrent-modification failure.
        for (ApplicationDeploymentDescription applicationDeploymentDescription : this.distributedApplicationList) {
            try {
                // Applications marked only-distribute stay distributed and are never started here.
                if(applicationDeploymentDescription.isOnlyDistribute()) {
                    continue;
                }
                if (applicationDeploymentDescription.getApplicationState() != ApplicationState.RUNNING) {
                    this.deploymentAdministrator.start(applicationDeploymentDescription);
                    // The state is set to RUNNING only after start returns normally; a failure
                    // leaves the old state, so a later pass tries again.
                    applicationDeploymentDescription.setApplicationState(ApplicationState.RUNNING);
                }
            } catch (Throwable tr) {
                if (logger.isLoggable(JeusMessage_Server1._406_LEVEL)) {
                    logger.log(JeusMessage_Server1._406_LEVEL, JeusMessage_Server1._406,
                            applicationDeploymentDescription.getApplicationId(), tr);
                }
            }
        }

        // Runs after every application has been tried, including any that failed.
        updateApplicationStateToDASOnBootTime();
    }
}
