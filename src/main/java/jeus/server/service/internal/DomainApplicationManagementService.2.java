package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

/**
 * Keeps the applications known to the domain, keyed by id, and serves as the filename filter for
 * repository scans.
 */
public class DomainApplicationManagementService extends JEUSService implements
        DomainApplicationManagementServiceMBean, JeusLifeCycleService,
        FilenameFilter {
    /**
     * appInfoPermission guards all reads; install and redeploy permissions are only fallbacks in
     * getApplicationInfo.
     */
    private ResourcePermission appInfoPermission;
    private ResourcePermission installPermission;
    private ResourcePermission redeployPermission;

    /**
     * Known applications, keyed by application id.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    /**
     * absolute applications repository path list.
     */
    private final List<String> applicationRepositoryList = new ArrayList<String>();

    private static final JeusLogger logger = (JeusLogger) JeusLogger
            .getLogger("jeus.deploy");

    public void addApplication(DeployedApplicationType deployedApplicationType) {
        String applicationId = deployedApplicationType.getId();
        DeploymentInformation deploymentInformation = applications.get(applicationId);
        // Only an absent entry or one still INSTALLED is rebuilt from the descriptor; a DEPLOYED,
        // DISTRIBUTED or RUNNING entry keeps its state.
        if (deploymentInformation == null
                || deploymentInformation.getStatus().get() == DASApplicationStatus.INSTALLED) {
            deploymentInformation = getDeploymentInformation(deploymentInformation, deployedApplicationType);
            addApplication(deploymentInformation);
        }
    }

    /**
     * Rebuilds an entry for every application listed in the domain descriptor; every one is marked
     * DEPLOYED, whatever its earlier status.
     */
    private void readXMLDeployedApplications() {
        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();

        List<DeployedApplicationType> deployedApplicationList = domainDesc.getDeployedApplicationList();
        for (DeployedApplicationType deployedApplicationType : deployedApplicationList) {
            String applicationId = deployedApplicationType.getId();
            // An existing entry is reused, but its status and deployment description are replaced
            // with values read from the descriptor.
            DeploymentInformation deploymentInformation = applications.get(applicationId);
            if (deploymentInformation == null) {
                deploymentInformation = new DeploymentInformation();
            }
            deploymentInformation.setApplicationID(applicationId);
            deploymentInformation.setApplicationPath(deployedApplicationType.getPath());
            deploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
            ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
            deploymentInformation.setDeploymentDescription(deploymentDescription);
            deploymentDescription.setApplicationId(applicationId);
            deploymentDescription.setDASApplicationPath(deployedApplicationType.getPath());

            // Separators are converted so file checks work on the local platform.
            String applicationPath = deployedApplicationType.getPath().replace('/', File.separatorChar);
            String applicationHome = JeusEnvironment.currentDomain().getAppDirPath().replace('/', File.separatorChar);

            File appFile = new File(applicationPath);
            // A directory is never installed; it is absolute unless its parent is one of the
            // repositories.
            if (appFile.isDirectory()) {
                // If the path is directory, this application was not installed.
                deploymentInformation.setInstalled(false);

                // Is this application relativePath or absolutePath ?
                deploymentInformation.setAbsolutePath(true);
                for (String appRepo : applicationRepositoryList) {
                    File appRepoFile = new File(appRepo);
                    // File.equals compares abstract paths, not canonical ones, so only a path
                    // whose parent is written exactly as the repository entry counts as relative.
                    if (appRepoFile.equals(appFile.getParentFile())) {
                        deploymentInformation.setAbsolutePath(false);
                        break;
                    }
                }

                // check whether the application is deployed with staging mode.
                String stagingFileName = JeusEnvironment.currentDomain()
                        .getStagingDirectoryPath() + File.separator + applicationId + File.separator + "staging";
                File stagingFile = new File(stagingFileName);
                // Marker file is <staging dir>/<application id>/staging; staging mode is set even
                // when processStaging returned an error message.
                if (stagingFile.exists()) {
                    String errorMessage = processStaging(deploymentInformation, deploymentDescription);
                    if (errorMessage != null) {
                        logger.log(errorMessage);
                    }

                    // If the application was being deployed with staging mode,
                    // it should be informed to deployer
                    deploymentDescription.setStagingMode(true);
                }
            } else {
                // An archive file: installed only if it lies under the application home.
                File appHome = new File(applicationHome);
                String appHomeCanonicalPath;
                try {
                    // Canonical form resolves ".." and links before the prefix test; on
                    // IOException the absolute path is used instead.
                    appHomeCanonicalPath = appHome.getCanonicalPath();
                } catch (IOException e) {
                    appHomeCanonicalPath = appHome.getAbsolutePath();
                }

                String appFileCanonicalPath;
                try {
                    appFileCanonicalPath = appFile.getCanonicalPath();
                } catch (IOException e) {
                    appFileCanonicalPath = appFile.getAbsolutePath();
                }
                // Plain string prefix test on the two paths.
                if(appFileCanonicalPath.startsWith(appHomeCanonicalPath)) {
                    // the application file is under the application home
                    deploymentInformation.setInstalled(true);
                    deploymentInformation.setAbsolutePath(false);
                } else {
                    deploymentInformation.setInstalled(false);

                    // Is this application relativePath or absolutePath ?
                    deploymentInformation.setAbsolutePath(true);
                    for (String appRepo : applicationRepositoryList) {
                        File appRepoFile = new File(appRepo);
                        if (appRepoFile.equals(appFile.getParentFile())) {
                            deploymentInformation.setAbsolutePath(false);
                            break;
                        }
                    }
                }
            }


            // Type name is upper-cased to match the JeusModuleType constant; valueOf throws
            // IllegalArgumentException when no constant matches.
            deploymentDescription.setApplicationType(JeusModuleType
                    .valueOf(deployedApplicationType.getType().name()
                            .toUpperCase()));

            // When target-all-servers is set at all, even to false, the server and cluster target
            // lists are not read.
            if (deployedApplicationType.isSetTargetAllServers()) {
                // If it is targeted to all server
                if (deployedApplicationType.getTargetAllServers()) {
                    // It must be distributed to all servers.
                    deploymentDescription.setAllTarget(true);
                    deploymentInformation.setAllTargetDeploy(true);
                    String virtualHost = deployedApplicationType
                            .getVirtualHost();
                    if (virtualHost != null) {
                        // If virtualHost is specified, save it to deployment description.
                        deploymentDescription.setVirtualHostName(virtualHost);
                    }
                }

                if (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET) {
                    // If DAS needn't be included in all targets,
                    // it sets deploymentInformation and descriptor.
                    deploymentDescription.setExcludeDomainAdminServerFromAllTarget(true);
                    deploymentInformation.setExcludeDomainAdminServerFromAllTarget(true);
                }
            } else {
                // If it is specified to distribute to a specific set of servers.
                List<ApplicationTargetType> targetServers = deployedApplicationType
                        .getTargetServer();
                // A Set, so a server listed twice is targeted once.
                Set<String> serverNameList = new HashSet<String>();
                for (ApplicationTargetType targetServer : targetServers) {
                    String serverName = targetServer.getName();
                    // A server that belongs to a cluster is not taken as a direct target; the
                    // application is flagged for undeploy, which getApplication later reports.
                    String clusterName = ManagedServerManager.getClusterName(serverName);
                    if (clusterName != null) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(JeusMessage_Deploy._4_LEVEL, JeusMessage_Deploy._4, serverName, clusterName, applicationId);
                        }

                        deploymentInformation.setTodoUndeploy(true);
                        continue;
                    }

                    String virtualHost = targetServer.getVirtualHost();
                    if (virtualHost != null) {
                        // One virtual host per description: the last non-null value wins, servers
                        // first, then clusters.
                        deploymentDescription.setVirtualHostName(virtualHost);
                    }
                    serverNameList.add(serverName);
                }

                deploymentInformation.setServerTargets(serverNameList);
                deploymentDescription.setServerNames(serverNameList);

                List<ApplicationTargetType> targetClusters = deployedApplicationType
                        .getTargetCluster();
                Set<String> clusterNameList = new HashSet<String>();
                for (ApplicationTargetType clusterTarget : targetClusters) {
                    clusterNameList.add(clusterTarget.getName());
                    String virtualHost = clusterTarget.getVirtualHost();
                    if (virtualHost != null) {
                        deploymentDescription.setVirtualHostName(virtualHost);
                    }
                }
                deploymentInformation.setClusterTarget(clusterNameList);
                deploymentDescription.setClusterNames(clusterNameList);
            }


            // Applied whatever the targeting mode, so explicit server and cluster targets also
            // exclude the DAS when the property is on.
            if (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET) {
                // If DAS needn't be included in application target,
                // it sets deploymentInformation and descriptor.
                deploymentInformation.setExcludeDomainAdminServerFromAllTarget(true);
                deploymentDescription.setExcludeDomainAdminServerFromAllTarget(true);
            }

            if (deployedApplicationType.isSetClassloading()) {
                if (deployedApplicationType.getClassloading().equals(
                        ClassloadingType.ISOLATED)) {
                    deploymentDescription.setClassLoading(ClassLoading.ISOLATED);
                } else if (deployedApplicationType.getClassloading().equals(
                        ClassloadingType.SHARED)) {
                    deploymentDescription.setClassLoading(ClassLoading.SHARED);
                }
            }

            if (deployedApplicationType.isSetUseFastDeploy()) {
                deploymentDescription.setFastDeploy(deployedApplicationType
                        .getUseFastDeploy());
            }

            if (deployedApplicationType.isSetKeepGenerated()) {
                deploymentDescription.setKeepGenerated(deployedApplicationType
                        .getKeepGenerated());
            }

            if (deployedApplicationType.isSetSecurityDomainName()) {
                deploymentDescription
                        .setSecurityDomainName(deployedApplicationType
                                .getSecurityDomainName());
            }

            if (deployedApplicationType.isSetAutoRedeployInterval()) {
                deploymentDescription
                        .setAutoRedeployInterval(deployedApplicationType
                                .getAutoRedeployInterval());
                // Uses the path stored at the top of this loop, the descriptor path before
                // separator conversion.
                setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);

            }

            if (deployedApplicationType.isSetPlan()) {
                // If a deployment plan is specified,
                // the name is saved as a member of descriptor and
                // the applied plan is announced.
                deploymentDescription.setDeploymentPlanName(deployedApplicationType.getPlan());
                informDeploymentPlanApplied(deploymentDescription);
            }

            if (deployedApplicationType.isSetContextPath()) {
                // the context path specified in the domain configuration
                deploymentDescription.setContextPath(deployedApplicationType.getContextPath());
            }

            // check whether this application is supported to redeploy
            // gracefully.
            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(deployedApplicationType.getPath()));

            // add ConfigChange Observers
            // application path listener
            ConfigurationManagerAgentService
                    .addDomainListener(new ApplicationPathTypeObserver(
                            applicationId));

            // deployment plan listener
            ConfigurationManagerAgentService
                    .addDomainListener(new DeploymentPlanTypeObserver(
                            applicationId));

            // server-target and cluster-target listener
            Observer serverTargetObserver = ObserverFactory
                    .getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId));
            ConfigurationManagerAgentService
                    .addDomainListener(serverTargetObserver);

            Observer clusterTargetObserver = ObserverFactory
                    .getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId));
            ConfigurationManagerAgentService
                    .addDomainListener(clusterTargetObserver);

            // add dependent library informations
            if (deployedApplicationType.isSetDependentLibraries()) {
                for (DependentLibraryType dependentLibraryType : deployedApplicationType.getDependentLibraries().getDependentLibrary()) {
                    deploymentInformation.addDependentLibrary(new LibraryVersionInfo(dependentLibraryType.getId(), dependentLibraryType.getVersion()));

                    LibraryDeploymentInformation libraryDeploymentInformation = getLibraryDeploymentInformation(dependentLibraryType.getId(), dependentLibraryType.getVersion());
                    // The library may be unknown here; the dependency is still recorded on the
                    // application side.
                    if (libraryDeploymentInformation != null) {
                        libraryDeploymentInformation.addDependentApplication(deployedApplicationType.getId());
                    }
                }
            }

            // An entry fetched above is already in the map; a new one is added only if no other
            // thread put one under this id meanwhile.
            applications.putIfAbsent(applicationId, deploymentInformation);
        }
    }


    private Map<String, DeploymentInformation> getApplicationsInAppRepositories() {
        // Holds entries from every absolute, existing repository directory; returned as a
        // read-only view.
        Map<String, DeploymentInformation> applicationsInAppRepository = new ConcurrentHashMap<String, DeploymentInformation>();
        for (String applicationRepository : applicationRepositoryList) {
            File applicationRepositoryFile = new File(applicationRepository);
            // Relative or missing repository paths are skipped.
            if (!applicationRepositoryFile.isAbsolute()
                    || !applicationRepositoryFile.isDirectory()) {
                continue;
            }

            // Uses this class as the filter, so only directories and .war, .rar, .jar and .ear
            // files are taken.
            File[] installedAppFiles = applicationRepositoryFile
                    .listFiles(this);
            for (File installAppFile : installedAppFiles) {
                // The id is the file name with any extension, so "shop.war" gives id "shop.war".
                String applicationId = installAppFile.getName();

                DeploymentInformation deploymentInformation = applications
                        .get(applicationId);

                if (deploymentInformation == null) {
                    deploymentInformation = new DeploymentInformation();
                    deploymentInformation.setApplicationID(applicationId);
                    deploymentInformation.setApplicationPath(installAppFile
                            .getAbsolutePath());

                    // Found only in a repository and not in the domain descriptor: INSTALLED, not
                    // under the application home and not absolute.
                    deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
                    deploymentInformation.setInstalled(false);
                    deploymentInformation.setAbsolutePath(false);
                    applicationsInAppRepository.put(applicationId,
                            deploymentInformation);

                    // check whether this application is supported to
                    // redeploy
                    // gracefully.
                    deploymentInformation
                            .setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(installAppFile
                                    .getAbsolutePath()));

                    applications.putIfAbsent(applicationId, deploymentInformation);
                } else if (!installAppFile.getAbsolutePath().equals(
                        deploymentInformation.getApplicationPath())) {
                    if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL)) {
                        logger.log(JeusMessage_Deploy._5_LEVEL,
                                JeusMessage_Deploy._5,
                                applicationId,
                                deploymentInformation.getApplicationPath(),
                                installAppFile.getAbsolutePath());
                    }
                } else {
                    applicationsInAppRepository.put(applicationId,
                            deploymentInformation);
                }
            }
        }

        // return unmodifiable map.
        return Collections.unmodifiableMap(applicationsInAppRepository);
    }

    /**
     * Suffix test is case-sensitive, so "APP.WAR" is rejected unless it is a directory.
     */
    public boolean accept(File dir, String name) {
        return new File(dir, name).isDirectory() || name.endsWith(".war")
                || name.endsWith(".rar") || name.endsWith(".jar")
                || name.endsWith(".ear");
    }

    /**
     * Callers without the info permission pass with install or redeploy permission instead; if
     * that check also fails, the original info-permission exception is rethrown.
     */
    public DeploymentInformation getApplicationInfo(String applicationName,boolean install) {
        try {
            SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        } catch (RuntimeException e) {
            try {
                if (install)
                    SecurityCommonService.checkPermission(installPermission);
                else
                    SecurityCommonService.checkPermission(redeployPermission);

            } catch (Exception ex) {
                throw e;
            }
        }
        return applications.get(applicationName);
    }

    public DeploymentInformation getApplication(String applicationId,
                                                boolean detailOption) {
        return getApplication(applicationId, detailOption, false);
    }

    /**
     * appRepoInitialized lets getApplications scan the repositories once instead of once per
     * application.
     */
    private DeploymentInformation getApplication(String applicationId,
                                                 boolean detailOption, boolean appRepoInitialized) {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        if (!appRepoInitialized) {
            // Called for its side effect: newly found repository entries are put into
            // applications; the returned map is not used.
            getApplicationsInAppRepositories();
        }

        DeploymentInformation deploymentInformation = applications.get(applicationId);
        if (deploymentInformation == null) {
            return null;
        }

        // Reset on every call; filled again only when detailOption is true.
        deploymentInformation.setRunningServers(new HashSet<String>());
        // Captured before any setStatus below, so every later comparison sees the stored status,
        // not one changed during this call.
        DASApplicationStatus previousStatus = deploymentInformation.getStatus().get();

        if (!deploymentInformation.isInstalled()) {
            String applicationPath = deploymentInformation.getApplicationPath();
            if (applicationPath == null || applicationPath.isEmpty()) {
                return null;
            }

            File appFile = new File(applicationPath);
            if (!appFile.exists()) {
                // A repository-only (INSTALLED) entry whose file is gone yields null, and
                // getApplications then drops it from the map; other statuses are only logged and
                // still returned.
                if (previousStatus == DASApplicationStatus.INSTALLED) {
                    return null;
                }

                if (logger.isLoggable(JeusMessage_Deploy._9_LEVEL)) {
                    logger.log(JeusMessage_Deploy._9_LEVEL, JeusMessage_Deploy._9,applicationId);
                }
            }
        }

        if (deploymentInformation.isTodoUndeploy()) {
            if (logger.isLoggable(JeusMessage_Deploy._6_LEVEL)) {
                logger.log(JeusMessage_Deploy._6_LEVEL, JeusMessage_Deploy._6, applicationId);
            }
        }

        // Status is forced to DISTRIBUTED, but previousStatus keeps the stored value for the
        // checks below.
        if (deploymentInformation.isOnlyDistribute()) {
            deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
            if (!detailOption)
                return deploymentInformation;
        }

        // If the application is running at target servers
        if (previousStatus == DASApplicationStatus.DEPLOYED ||
                previousStatus == DASApplicationStatus.DISTRIBUTED ||
                previousStatus == DASApplicationStatus.RUNNING) {

            // Only servers that are up and report a matching state end up counted below.
            List<String> targetServers = getTargetServers(deploymentInformation);
            Map<String, ApplicationState> appStateInServerMap = deploymentInformation.getAppStateInServers();

            Set<String> runningservers = new HashSet<String>();
            for (String targetServer : targetServers) {
                if (!ManagedServerManager.isServiceUp(targetServer)) {
                    // Do not get DeploymentStatus from Not running servers.
                    continue;
                }

                // For distribute-only applications any server that is up counts, whatever state it
                // reported.
                if (deploymentInformation.isOnlyDistribute()) {
                    // If this application must not be deployed,
                    // not checking the application state.
                    runningservers.add(targetServer);
                    continue;
                }

                ApplicationState appStateInServer = appStateInServerMap.get(targetServer);
                if (appStateInServer == null || appStateInServer == ApplicationState.INSTALLED) {
                    // If the application was not deployed to this server
                    continue;
                }

                // A RUNNING state counts only while the server itself is running; without detail
                // the first such server is enough.
                if (appStateInServer == ApplicationState.RUNNING) {
                    if (!ManagedServerManager.isRunning(targetServer))
                        continue;

                    deploymentInformation.setStatus(DASApplicationStatus.RUNNING);
                    runningservers.add(targetServer);
                    if (!detailOption)
                        break;

                } else if (appStateInServer == ApplicationState.DISTRIBUTED) {
                    // A server in standby also counts as holding the distributed application.
                    if (ManagedServerManager.isRunning(targetServer) || ManagedServerManager.getServerState(targetServer).isStandby()) {

                        // A DISTRIBUTED server seen before any counted server turns a RUNNING
                        // entry into DISTRIBUTED; a later server in RUNNING state sets it back to
                        // RUNNING.
                        if (runningservers.isEmpty() && previousStatus == DASApplicationStatus.RUNNING) {
                            deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
                        }

                        runningservers.add(targetServer);
                    }
                }
            }

            // No counted server at all: a previously RUNNING application drops to DEPLOYED.
            if (runningservers.isEmpty() && previousStatus == DASApplicationStatus.RUNNING) {
                deploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
            }

            if(detailOption){
                deploymentInformation.setRunningServers(runningservers);
            }
            return deploymentInformation;
        }

        return deploymentInformation;
    }

    public Collection<DeploymentInformation> getApplications() {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        getApplicationsInAppRepositories();

        // Checking DeploymentInformation whether it is deleted or not.
        List<String> removeAppList = new ArrayList<String>();

        Collection<DeploymentInformation> results = new ArrayList<DeploymentInformation>();
        // Removals are collected and applied after the loop rather than during iteration.
        for (String applicationId : applications.keySet()) {
            DeploymentInformation deploymentInformation = getApplication(applicationId, false, true);
            if (deploymentInformation != null) {
                results.add(deploymentInformation);
            } else {
                removeAppList.add(applicationId);
            }
        }

        // remove unused DeploymentInformation instance.
        for (String applicationId : removeAppList) {
            // Removes ids for which getApplication returned null: empty path, or a vanished
            // repository-only file.
            applications.remove(applicationId);
        }

        return results;
    }

    public Collection<DeployedApplicationInformation> getDetailedApplicationInformation(ApplicationDeploymentDescription options) {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);
        ServerDeploymentServiceMBean serverDeploymentServiceMBean = null;

        DeploymentInformation deploymentInformation = null;
        String applicationId = options.getApplicationId();
        if (applicationId != null && !applicationId.isEmpty()) {
            deploymentInformation = getApplication(applicationId, true);
            if (deploymentInformation == null)
                return Collections.emptyList();

            DASApplicationStatus status = deploymentInformation.getStatus().get();
            // INSTALLED or DEPLOYED means no server holds the application, so there is nothing to
            // ask a server about.
            if (status == DASApplicationStatus.INSTALLED || status == DASApplicationStatus.DEPLOYED)
                return Collections.emptyList();
        }

        Set<String> set = options.getServerNames();

        // Only the first name the iterator yields is queried; any other requested servers are
        // ignored.
        if (set != null && !set.isEmpty()) {
            Iterator<String> iterator = set.iterator();
            String serverName = iterator.next();

            if (options.getServerNames().isEmpty()) {
                if (applicationId == null)
                    return Collections.emptyList();

                List<String> targetServers = getTargetServers(deploymentInformation);
                serverName = targetServers.get(0);
            }

            // A server that is not up is not queried; the result is empty and a message is logged.
            if (!ManagedServerManager.isServiceUp(serverName)) {
                // Do not get DeploymentStatus from Not Running servers.
                if (logger.isLoggable(JeusMessage_Deploy._8_LEVEL)) {
                    logger.log(JeusMessage_Deploy._8_LEVEL, JeusMessage_Deploy._8, serverName);
                }

                return Collections.emptyList();
            }

            try {
                serverDeploymentServiceMBean = getServerDeploymentService(serverName);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Deploy._260_LEVEL)) {
                    logger.log(JeusMessage_Deploy._260_LEVEL, JeusMessage_Deploy._260, e);
                }
                return Collections.emptyList();
            }

            Collection<DeployedApplicationInformation> deployedAppInfoInServer =
                    serverDeploymentServiceMBean.getApplicationInformations(options);

            // Application status update
            for (DeployedApplicationInformation deployedAppInfo : deployedAppInfoInServer) {
                // Reuses the variable; each reported application is looked up by its own id.
                deploymentInformation = applications.get(deployedAppInfo.getDeploymentDescription().getApplicationId());
                if (deploymentInformation != null) {
                    Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();
                    ApplicationState appStateInServer = deployedAppInfo.getApplicationState();
                    // Only DISTRIBUTED and RUNNING are recorded, so any other reported state
                    // leaves the earlier entry for this server in place; getApplication reads this
                    // map to derive status.
                    if (appStateInServer == ApplicationState.DISTRIBUTED || appStateInServer == ApplicationState.RUNNING) {
                        appStateInServersMap.put(serverName, appStateInServer);
                    }
                }
            }
            return deployedAppInfoInServer;
        }

        return Collections.emptyList();
    }
}
