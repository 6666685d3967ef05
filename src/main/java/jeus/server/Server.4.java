package jeus.server;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import jeus.corba.ServerORBManager;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEDomainMBean;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.net.SocketID;
import jeus.scf.event.Event;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.config.HandlerTypeListModifyHandler;
import jeus.server.config.ObserverFactory;
import jeus.server.config.SystemLoggingTypeAddAndRemoveHandler;
import jeus.server.config.SystemLoggingTypeModifyHandler;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.CUtility;
import jeus.util.FileMonitor;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.JeusVersion;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Domain;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public class Server implements FileMonitor {
    private static final FileLockManager lockManager;
    protected static JeusLogger domainLogger;
    protected static JeusLogger logger;
    protected static Server server;
    private static J2EEServer serverMBean;
    private final ServerContext serverContext;
    private volatile JeusServerState serverState = JeusServerState.SHUTDOWN;
    private final String serverName;
    private final int listenPort;
    private String dasName;
    private String loginUserName;
    private String loginPassword;
    private boolean isJMXManagerStarted = false;
    private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
    private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<>();
    private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<>();
    private File lockFile;

    /**
     * Initialize the ORB manager. The initial states of the container ORB and
     * native ORB are set as needed.
     */
    private void initORBManager(JEUSServerDescriptor serverDesc) throws JeusException {
        EnableInteropType enableInteropType = serverDesc.getEnableInterop();
        boolean enableInterop = enableInteropType != null;
        ServerORBManager.initContainerORB(enableInterop, (enableInterop ? enableInteropType.getInteropSslConfig() : null));
    }

    /**
     * Prints server information.
     */
    private void printServerInfo() {
        logger.log(JeusMessage_Server._0_LEVEL, JeusMessage_Server._0, JeusVersion.getVersion(), JeusVersion.getFullVersion());

        if (logger.isLoggable(JeusMessage_Server._1_LEVEL)) {
            String specVersion = System.getProperty("java.specification.version");
            String runtimeVersion = System.getProperty("java.runtime.version");
            String vendor = System.getProperty("java.vm.vendor");
            logger.log(JeusMessage_Server._1_LEVEL, JeusMessage_Server._1, new Object[]{specVersion, runtimeVersion, vendor});
        }

        if (logger.isLoggable(JeusMessage_Server._2_LEVEL)) {
            logger.log(JeusMessage_Server._2_LEVEL, JeusMessage_Server._2, new Object[]{getDomainName(), getServerName(), listenPort, CUtility.thisProcessPID});
        }

        logger.log(JeusMessage_Server._4_LEVEL, JeusMessage_Server._4, Calendar.getInstance().getTimeZone().getDisplayName());
    }

    /**
     * Handle exceptions throws while JEUS server boot process is running.
     */
    private void handleException(int processedStep, Throwable ex) throws JeusServerException {
        // Application shutdown is bracketed by the BEFORE_UNDEPLOY and AFTER_UNDEPLOY hooks. A
        // false result from a hook is only logged, so shutdown continues regardless.
        if (!invokeMethod("BEFORE_UNDEPLOY")) {
            if (logger.isLoggable(JeusMessage_Server._72_LEVEL)) {
                logger.log(JeusMessage_Server._72_LEVEL, JeusMessage_Server._72);
            }
        }

        shutdownApplications(-1L);

        if (!invokeMethod("AFTER_UNDEPLOY")) {
            if (logger.isLoggable(JeusMessage_Server._72_LEVEL)) {
                logger.log(JeusMessage_Server._72_LEVEL, JeusMessage_Server._72);
            }
        }

        // processedStep is the last boot step reached. Steps 4 to 8 stop the transaction manager
        // and then fall through to the step 3 cleanup. Step 3 alone skips the transaction manager.
        // Any other value, including -1 or 0 to 2, stops nothing here.
        switch (processedStep) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    stopTransactionManagerService();
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Server._75_LEVEL)) {
                        logger.log(JeusMessage_Server._75_LEVEL, JeusMessage_Server._75, t);
                    }
                }
                // fall through to stop the life cycle services as well

            case 3:
                try {
                    stopJeusLifeCycleServices();
                    if (serverMBean != null) {
                        serverMBean.destroyMBean();
                    }
                    if (isJMXManagerStarted) {
                        JMXManager.stop();
                    }
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Server._76_LEVEL)) {
                        logger.log(JeusMessage_Server._76_LEVEL, JeusMessage_Server._76, t);
                    }
                } finally {
                    // Cleared even when stopping fails, so a later failure path never calls
                    // JMXManager.stop() a second time.
                    isJMXManagerStarted = false;
                }
                break;

            default:
                break;
        }

        // The logger is flushed and the state set to SHUTDOWN before rethrowing, so the failure is
        // recorded even if the caller exits right away.
        logger.flush();
        changedServerState(JeusServerState.SHUTDOWN);

        // An existing JeusServerException is rethrown unchanged. Any other throwable is wrapped
        // together with the server name.
        if (ex instanceof JeusServerException) {
            throw (JeusServerException) ex;
        } else {
            throw new JeusServerException(JeusMessage_Server._79, serverName, ex);
        }
    }

    /**
     * Initialize and apply logger configuration of the JEUS server.
     *
     * @throws JeusServerException if any exception occurs
     */
    private void initJeusServerLogger() throws JeusServerException {
        // acquire lock
        acquireServerLock();

        // initialize the logger
        JEUSServerDescriptor serverDescriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();
        try {
            if (serverDescriptor == null) {
                throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
            }

            List<SystemLoggingType> systemLogging = serverDescriptor.getSystemLoggingList();

            for (SystemLoggingType logging : systemLogging) {
                String loggerName = logging.getName();
                ServerContext serverCtx = JeusEnvironment.currentServerContext();
                String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
                // config the logger named same with jeus or manually created system logger
                if (loggerName.startsWith("jeus")) {
                    Logger logger = JeusLogger.getLogger(loggerName);
                    // 최상위 로거에 작업시에는 상태로거를 init시켜준다.
                    if (loggerName.equals("jeus")) {
                        Logger statusLogger =
                                JeusLogger.getLogger("jeus.logger.status");
                        JeusLoggerConfiguration.configLogger(statusLogger,
                                logging, RootClassLoaderHelper.loader,
                                baseDir);
                    }

                    JeusLoggerConfiguration.configLogger(logger, logging, RootClassLoaderHelper.loader, baseDir);
                } else
                    // config other loggers
                {
                    Logger logger = Logger.getLogger(loggerName);
                    JeusLoggerConfiguration.configLogger(logger, logging, RootClassLoaderHelper.loader, baseDir);
                }
                // Each configured logger gets its own modify listeners. A single add/remove
                // listener below covers the whole list, so it is registered once, after the loop.
                ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                        new SystemLoggingTypeModifyHandler(loggerName)));

                ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                        new HandlerTypeListModifyHandler(loggerName)));
            }

            ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                    new SystemLoggingTypeAddAndRemoveHandler()));

            // Defaults to true unless the descriptor explicitly sets the option.
            boolean logStdoutToRawFormat = true;
            if (serverDescriptor.getServerType().isSetLogStdoutToRawFormat()) {
                logStdoutToRawFormat = serverDescriptor.isLogStdoutToRawFormat();
            }
            SimpleFormatter.setLogStdoutToRawFormat(logStdoutToRawFormat);
        } catch (Throwable e) {
            throw new JeusServerException("failed to initialize jeus logger", e);
        }
    }

    // Check if only one JEUS server is using its specific server name.
    private void acquireServerLock() {
        // With this property set, no lock is taken, and several processes may run under the same
        // server name.
        if (JeusServerProperties.DISABLE_SERVER_DOT_LCK) {
            // if disable lock file creation, then just return
            return;
        }
        String tmpDirPath = serverContext.getTmpDirPath();
        File tmpdir = new File(tmpDirPath);
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }

        lockFile = new File(tmpdir, serverName + ".lck");
        // A false result means another holder already has this server's lock file. Startup stops
        // by throwing.
        if (!lockManager.acquireLock(lockFile)) {
            throw new JeusRuntimeException(JeusMessage_Server._81, lockFile.getAbsolutePath());
        }
        if (logger.isLoggable(JeusMessage_Server._82_LEVEL)) {
            logger.log(JeusMessage_Server._82_LEVEL, JeusMessage_Server._82, lockFile);
        }
    }

    /**
     * <codE>ServerLifeCycleListener</code> is the listener class for receiving
     * JOIN and FAIL event from Administration Server.
     */
    private class AdminServerLifeCycleListener extends ServerLifeCycleListener {

        @Override
        public void doFailure(Fail event) {
            // Events for members other than the DAS are ignored. A DAS failure moves a dependent
            // server into independent mode. If it is already independent, only message _110 is
            // logged.
            if (isDasEvent(event)) {
                if (domainLogger.isLoggable(JeusMessage_Domain._110_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._110_LEVEL, JeusMessage_Domain._110);
                }
                if (!serverContext.isIndependentMode()) {
                    serverContext.setServerMode(ServerModeType.INDEPENDENT);
                    if (domainLogger.isLoggable(JeusMessage_Domain._104_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._104_LEVEL, JeusMessage_Domain._104, serverName);
                    }
                }
            }
        }

        @Override
        public void doJoin(Join event) {
            if (isDasEvent(event)) {
                try {
                    Object[] serverInfo = J2EEServer.getInstance().getServerInfo();
                    ObjectName objectName = getDomainMBeanObjectName();
                    MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
                    J2EEDomainMBean j2EEDomain = MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn, objectName, J2EEDomainMBean.class, false);
                    j2EEDomain.setServerInfo(serverName,serverInfo);
                } catch (Exception e) {
                    //ignores
                }

                // Resynchronizes only when coming back from independent mode or on a rejoin. A
                // join while already dependent only pushes the server info.
                if (serverContext.isIndependentMode() || event.isRejoin()) {
                    communicateWithDas(event.getConcerned().getAddress());
                }
            }
        }

        @Override
        public void doLeave(Leave event) {
            if (isDasEvent(event)) {
                if (domainLogger.isLoggable(JeusMessage_Domain._110_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._110_LEVEL, JeusMessage_Domain._110);
                }
                if (!serverContext.isIndependentMode()) {
                    serverContext.setServerMode(ServerModeType.INDEPENDENT);
                    if (domainLogger.isLoggable(JeusMessage_Domain._102_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._102_LEVEL, JeusMessage_Domain._102, serverName);
                    }
                }
            }
        }

        private void communicateWithDas(SocketID socketID) {
            // Switches to dependent mode before syncing. If the sync fails, the catch below
            // switches back to independent.
            serverContext.setServerMode(ServerModeType.DEPENDENT);
            if (domainLogger.isLoggable(JeusMessage_Domain._101_LEVEL)) {
                domainLogger.log(JeusMessage_Domain._101_LEVEL, JeusMessage_Domain._101, serverName);
            }

            // (1) send current server stage to DAS
            sendMsgToDas((byte) 0, new byte[]{server.getServerState().getOpcode()});

            // login
            SecurityCommonService.loginWithRuntimeException(
                    Subject.makeSubject(
                            "SYSTEM_DOMAIN",
                            loginUserName,
                            loginPassword));

            try {
                // (2) synchronize configuration with DAS
                resyncConfiguration(socketID);

                JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
                JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

                // With application resync disabled, the DAS only gets the current application
                // states and nothing is deployed or undeployed.
                if (domainDesc.isEnableToResynchronizeApplications()) {
                    // (3) synchronize application with DAS by using deployment
                    // services.
                    if (domainLogger.isLoggable(JeusMessage_Domain._106_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._106_LEVEL, JeusMessage_Domain._106, serverName);
                    }
                    resyncApplication();
                } else {
                    updateApplicationStateToDASOnBootTime();
                }
            } catch (Exception e) {
                // synchronization application has failed abnormally
                if (domainLogger.isLoggable(JeusMessage_Domain._105_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._105_LEVEL, JeusMessage_Domain._105, serverName, e);
                }

                // change server mode to independent
                serverContext.setServerMode(ServerModeType.INDEPENDENT);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }

        private boolean isDasEvent(Event event) {
            String serverName = event.getConcerned().getName();
            // Matches by member name only, against the configured DAS name.
            return serverName.equals(Server.this.dasName);
        }

        /**
         * Synchronize application
         */
        private void resyncApplication() {
            // Application resync only happens while the server is running. In any other state, the
            // undeploy, stop and redeploy work below is skipped entirely.
            if (!isRunning()) {
                return;
            }

            List<ApplicationDeploymentDescription> undeployedAppList = new ArrayList<>();
            // Refreshes the per-application state from the DAS first; the isUndeployed and
            // isOnlyDistribute checks below read that state.
            updateApplicationStateToDASOnReSynchTime();

            // If DAS has undeployed the application, application should be
            // undeployed.
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    if (deploymentDescription.isUndeployed()) {
                        Server.this.deploymentAdministrator.undeploy(deploymentDescription, false);

                        // Cannot remove application from distributeApplication
                        // array at the time,
                        // because this loop will do other works.
                        undeployedAppList.add(deploymentDescription);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_Server._302_LEVEL)) {
                        logger.log(JeusMessage_Server._302_LEVEL, JeusMessage_Server._302, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._302, deploymentDescription
                                .getApplicationId());
                    }
                }

                // If the application was "only distributed" application,
                // application should be stopped.
                try {
                    // Runs even when the undeploy above failed or was skipped, because both checks
                    // are independent per application.
                    if (deploymentDescription.isOnlyDistribute()) {
                        if (logger.isLoggable(JeusMessage_Server._303_LEVEL)) {
                            logger.log(JeusMessage_Server._303_LEVEL, JeusMessage_Server._303, deploymentDescription
                                    .getApplicationId());
                        }
                        Server.this.deploymentAdministrator.stop(deploymentDescription);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_Server._304_LEVEL)) {
                        logger.log(JeusMessage_Server._304_LEVEL, JeusMessage_Server._304, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._304, deploymentDescription
                                .getApplicationId());
                    }
                }
            }

            // Removal is deferred to this loop until the scan above has finished, so the undeploy
            // and stop checks for each entry are not affected by the list shrinking.
            for (ApplicationDeploymentDescription deploymentDescription : undeployedAppList) {
                removeApplication(deploymentDescription);
            }

            // If failed to distribute applications are exist,
            // server will try to distribute these applications,
            // which have not been removed
            if (!failedToDistributeApplicationList.isEmpty()) {
                if (logger.isLoggable(JeusMessage_Server._305_LEVEL)) {
                    logger.log(JeusMessage_Server._305_LEVEL, JeusMessage_Server._305, failedToDistributeApplicationList);
                }
                // Collects only the applications whose retry succeeded. A failed retry leaves the
                // application in failedToDistributeApplicationList for the next resync.
                List<ApplicationDeploymentDescription> distributedFailedAppList = new CopyOnWriteArrayList<>();

                // distribute all applications in failedToDistributeApplications
                for (ApplicationDeploymentDescription deploymentDescription : failedToDistributeApplicationList) {
                    try {
                        // If the application is is already removed,
                        // don't perform distribute operation
                        if (deploymentDescription.isUndeployed()) {
                            continue;
                        }
                        Server.this.deploymentAdministrator.distribute(deploymentDescription);

                        // undeployed된 후 distribute가 실패한 application인 경우
                        if (!distributedApplicationList.contains(deploymentDescription)) {
                            distributedApplicationList.add(deploymentDescription);
                        }

                        distributedFailedAppList.add(deploymentDescription);
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Server._306_LEVEL)) {
                            logger.log(JeusMessage_Server._306_LEVEL, JeusMessage_Server._306, deploymentDescription.getApplicationId(), e);
                        } else {
                            logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._306,
                                    deploymentDescription.getApplicationId());
                        }
                    }
                }

                // Additional job performs for succeeded application distributes.
                for (ApplicationDeploymentDescription deploymentDescription : distributedFailedAppList) {
                    // Removal runs in a second pass over distributedFailedAppList rather than
                    // inside the distribute loop, so failedToDistributeApplicationList is never
                    // edited while the retry loop is walking it.
                    try {
                        // Remove succeeded application
                        failedToDistributeApplicationList.remove(deploymentDescription);

                        // Only-distributed applications are started again once their distribute
                        // succeeds, and only while the server is RUNNING. This undoes the stop
                        // applied to them earlier in this method.
                        if (deploymentDescription.isOnlyDistribute()
                                && serverState == JeusServerState.RUNNING) {
                            Server.this.deploymentAdministrator.start(deploymentDescription);
                        }
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Server._307_LEVEL)) {
                            logger.log(JeusMessage_Server._307_LEVEL, JeusMessage_Server._307, deploymentDescription.getApplicationId(),
                                    e);
                        } else {
                            logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._307, deploymentDescription
                                    .getApplicationId());
                        }
                    }
                }
            }

            // If the application was failed to distribute and it is removed
            // in DAS site,
            // It should be removed from failed-to-distribute application list.
            for (ApplicationDeploymentDescription deploymentDescription : failedToDistributeApplicationList) {
                if (deploymentDescription.isUndeployed()) {
                    removeApplication(deploymentDescription);
                }
            }

            // If deployment-plan or application bination are changed,
            // application should be redeployed with new deployable file or
            // new deployment-plan.
            Set<String> changedDeploymentPlanSet = new HashSet<>();
            // Plans are downloaded in a separate pass before any redeploy. This way
            // changedDeploymentPlanSet is complete when the next loop checks it, so every
            // application sharing a changed plan name is redeployed, even one listed before the
            // application whose download found the change.
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    if (deploymentAdministrator.downloadDeploymentPlan(deploymentDescription)) {
                        changedDeploymentPlanSet.add(deploymentDescription.getDeploymentPlanName());
                    }
                } catch (Exception exception) {
                    if (logger.isLoggable(JeusMessage_Server._821_LEVEL)) {
                        logger.log(JeusMessage_Server._821_LEVEL, JeusMessage_Server._821, deploymentDescription.getDeploymentPlanName(), exception);
                    }
                }
            }

            // changedAppList collects every application that needed a redeploy, whether or not the
            // redeploy then succeeded.
            List<ApplicationDeploymentDescription> changedAppList = new CopyOnWriteArrayList<>();
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    boolean needToRedeploy = deploymentAdministrator.downloadAppFile(deploymentDescription)
                            || changedDeploymentPlanSet.contains(deploymentDescription.getDeploymentPlanName());
                    if (needToRedeploy) {
                        if (logger.isLoggable(JeusMessage_Server._815_LEVEL)) {
                            logger.log(JeusMessage_Server._815_LEVEL, JeusMessage_Server._815, deploymentDescription.getApplicationId());
                        }
                        changedAppList.add(deploymentDescription);
                        deploymentAdministrator.redeploy(deploymentDescription);
                    }
                } catch (Exception e) {
                    // Only deployment exceptions mark the application for a later distribute
                    // retry. Any other exception is just logged, and the application stays in
                    // distributedApplicationList.
                    if (e instanceof JeusDeploymentException) {
                        failedToDistributeApplicationList.add(deploymentDescription);
                    }
                    if (logger.isLoggable(JeusMessage_Server._816_LEVEL)) {
                        logger.log(JeusMessage_Server._816_LEVEL, JeusMessage_Server._816, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._816, deploymentDescription.getApplicationId());
                    }
                }
            }

            // Runs only after the redeploy loop, so it sees every application that loop added to
            // failedToDistributeApplicationList. An application that needed a redeploy and then
            // failed with a JeusDeploymentException is taken out of distributedApplicationList. It
            // is left only in the failed list, where the next resync picks it up through the
            // distribute retry above.
            changedAppList.stream()
                    .filter(failedToDistributeApplicationList::contains)
                    .forEach(distributedApplicationList::remove);
        }

        /**
         * Synchronize configuration
         *
         * @throws Exception in case of failure
         */
        private void resyncConfiguration(SocketID socketID) throws Exception {
            // The DAS is contacted at its host and base port taken from the event's socket ID.
            HostInfo dasHostInfo = new HostInfo(socketID.getHost(), socketID.getBasePort());

            ConfigurationUtility.resynchronizeWithDas(dasHostInfo);
            if (logger.isLoggable(JeusMessage_Server._308_LEVEL)) {
                logger.log(JeusMessage_Server._308_LEVEL, JeusMessage_Server._308);
            }
        }
    }
}
