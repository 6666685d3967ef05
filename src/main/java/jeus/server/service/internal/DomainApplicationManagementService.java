package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerPermissions;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

/**
 * A singleton service for the domain admin server that keeps the domain-wide map of applications,
 * keyed by id, and of libraries, keyed by library id and then by version.
 */
public class DomainApplicationManagementService extends JEUSService implements
        DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

    /**
     * When a member leaves or fails, its per-server application state is cleared. A join needs no
     * action.
     */
    private class DomainApplicationLifeCycleListener implements MembershipListener {
        @Override
        public void memberJoined(Join event) {
            // DO NOTHING
        }

        @Override
        public void memberLeft(Leave event) {
            DomainApplicationManagementService.this.clearApplicationStateInServer(event.getConcerned().getName());
        }

        @Override
        public void memberFailed(Fail event) {
            DomainApplicationManagementService.this.clearApplicationStateInServer(event.getConcerned().getName());
        }
    }

    /**
     * Created when the class loads, even on servers where getInstance refuses to return it. The
     * constructor's thread pool setup runs at that point.
     */
    private static final DomainApplicationManagementService instance = new DomainApplicationManagementService();
    private ResourcePermission appInfoPermission;
    private ResourcePermission installPermission, uninstallPermission;
    private ResourcePermission deployPermission, undeployPermission;
    private ResourcePermission distributePermission;
    private ResourcePermission startAppPermission, stopAppPermission;
    private ResourcePermission redeployPermission;
    private ResourcePermission addApplicationPermission, removeApplicationPermission;
    private ResourcePermission deployLibraryPermission;
    private ResourcePermission libraryInfoPermission;
    private ResourcePermission installLibraryPermission;
    private ResourcePermission redeployLibraryPermission, undeployLibraryPermission, unInstallLibraryPermission;

    private final ConcurrentMap<String, DeploymentInformation> applications =
            new ConcurrentHashMap<String, DeploymentInformation>();
    /**
     * A plain list, filled once in startService and only read after that.
     */
    private final List<String> applicationRepositoryList = new ArrayList<String>();
    private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
    private ApplicationsStatusInDASInfo appStatusInfo;
    private final ConcurrentMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> libraries =
            new ConcurrentHashMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>>();
    private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();

    private static ManagedThreadPool deployThreadPool;
    DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

    private DomainApplicationManagementService() {
        this.setParentType(1);
        initializeThreadPoolForApplications();
    }

    /**
     * Only the domain admin server may use this service. On any other server this throws
     * IllegalStateException.
     */
    public static DomainApplicationManagementService getInstance() {
        if (JeusEnvironment.currentServerContext().isAdminServer()) {
            return instance;
        } else {
            throw new IllegalStateException("DomainApplicationManagementService is DAS service.");
        }
    }

    @Override
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException,
            IOException {
        // This registers the shared instance, which is the same object as this one.
        instance.createMBean(srvName, "JeusService", parent, parentKeyMap, "DomainApplicationManagementService");
    }

    @Override
    protected String initPermissionName() {
        return JeusServerPermissions.getDomainPermissionName();
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        appInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "application-info");
        installPermission = PermissionMaker.makeResourcePermission(permissionName, "install-application");
        uninstallPermission = PermissionMaker.makeResourcePermission(permissionName, "uninstall-application");
        deployPermission = PermissionMaker.makeResourcePermission(permissionName, "deploy-application");
        undeployPermission = PermissionMaker.makeResourcePermission(permissionName, "undeploy-application");
        redeployPermission = PermissionMaker.makeResourcePermission(permissionName, "redeploy-application");
        distributePermission = PermissionMaker.makeResourcePermission(permissionName, "distribute-application");
        startAppPermission = PermissionMaker.makeResourcePermission(permissionName, "start-application");
        stopAppPermission = PermissionMaker.makeResourcePermission(permissionName, "stop-application");
        addApplicationPermission = PermissionMaker.makeResourcePermission(permissionName, "add-application-target");
        removeApplicationPermission = PermissionMaker.makeResourcePermission(permissionName,
                "remove-application-target");
        deployLibraryPermission = PermissionMaker.makeResourcePermission(permissionName, "deploy-library");
        libraryInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "library-info");
        installLibraryPermission = PermissionMaker.makeResourcePermission(permissionName, "install-library");
        redeployLibraryPermission = PermissionMaker.makeResourcePermission(permissionName, "redeploy-library");
        undeployLibraryPermission = PermissionMaker.makeResourcePermission(permissionName, "undeploy-library");
        unInstallLibraryPermission = PermissionMaker.makeResourcePermission(permissionName, "uninstall-library");
    }

    @Override
    public String getJeusType() {
        return "DomainApplicationManagementService";
    }

    @Override
    public boolean isStartOnBoot() {
        return true;
    }

    /**
     * Ignored: the service always starts on boot.
     */
    @Override
    public void setStartOnBoot(boolean start) {
    }

    @Override
    public String getServiceName() {
        return DomainApplicationManagementService.class.getName();
    }

    @Override
    public void startService() throws JeusException {
        // Only callers running with the code subject may start the service.
        SecurityCommonService.checkCodeSubject();

        // The listener is registered before the maps are populated, so a leave or failure can be
        // handled while startup is still reading applications.
        DomainApplicationLifeCycleListener lifecycleListener = new DomainApplicationLifeCycleListener();
        SCFContext context = JEUSGroupManagementService.getDomainSCFContext();
        context.registerListener(lifecycleListener);

        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
        // getDeploymentInformation checks parent directories against this list, so it must be
        // filled before any application is read.
        applicationRepositoryList.addAll(domainDesc.getApplicationRepositoryList());

        initializeLibraries();

        initializeApplications();
        // populate applications 
        getApplicationsInAppRepositories();

        // initialize DeployedLibraries
        readXMLDeployedLibraries();
        readXMLDeployedApplications();

        // restore the distributed-only state saved at the last shutdown
        appStatusInfo = ApplicationsStatusInDASInfo.load();
        // A null result from load skips the restore step entirely.
        if (appStatusInfo != null) {
            Map<String, DASApplicationStatus> appStatusInfoMap = appStatusInfo.getApplications();
            for (String applicationId : appStatusInfoMap.keySet()) {
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                if (deploymentInformation != null && deploymentInformation.getStatus() != null) {
                    // The cast assumes the status held for an application is always a
                    // DASApplicationStatus.
                    DASApplicationStatus tmpStatus = (DASApplicationStatus) deploymentInformation.getStatus().get();
                    DASApplicationStatus status = appStatusInfoMap.get(applicationId);
                    // Only a DEPLOYED entry whose saved state is DISTRIBUTED is changed. Every
                    // other combination, and every saved id that is not in the map, is left alone.
                    if (status == DASApplicationStatus.DISTRIBUTED && tmpStatus == DASApplicationStatus.DEPLOYED) {
                        deploymentInformation.setOnlyDistribute(true);
                        deploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
                    }
                }
            }
        }
    }

    @Override
    public void stopService() throws JeusException {
        // Only callers running with the code subject may stop the service.
        SecurityCommonService.checkCodeSubject();
        ApplicationsStatusInDASInfo info = new ApplicationsStatusInDASInfo();
        for (String applicationId : applications.keySet()) {
            DeploymentInformation deploymentInformation = applications.get(applicationId);
            DASApplicationStatus status = (DASApplicationStatus) deploymentInformation.getStatus().get();
            // A distribute-only application is saved as DISTRIBUTED whatever its current status.
            // DEPLOYED and RUNNING are both saved as DEPLOYED, and any other status is not saved,
            // so it is not restored on the next start.
            if (deploymentInformation.isOnlyDistribute()) {
                info.putApplication(applicationId, DASApplicationStatus.DISTRIBUTED);
                continue;
            }
            if (status != DASApplicationStatus.DEPLOYED && status != DASApplicationStatus.RUNNING) {
                continue;
            }
            info.putApplication(applicationId, DASApplicationStatus.DEPLOYED);
        }
        try {
            // A failure to store is logged at FINE and does not stop the service from shutting
            // down, so the saved state can be missing on the next start.
            info.store();
        } catch (IOException e) {
            logger.log(Level.FINE, "exception occurred during store application state file", e);
        }
    }

    private void initializeApplications() {
        String installRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
        File installRepository = new File(installRepositoryPath);
        // Created when absent, so the listing below sees an empty directory.
        if (!installRepository.exists()) {
            installRepository.mkdir();
        }

        // Plain files directly in the application directory are ignored. Each sub-directory name
        // is used as the application id.
        for (File installedApplication : installRepository.listFiles()) {
            boolean selected = false;
            List<File> applicationFilesForSelection = new ArrayList<File>();
            if (installedApplication.isDirectory()) {
                String applicationId = installedApplication.getName();
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                // Ids already in the map are skipped, and putIfAbsent below keeps any entry added
                // concurrently.
                if (deploymentInformation == null) {
                    deploymentInformation = new DeploymentInformation();
                    // find path...
                    File[] appFiles = installedApplication.listFiles();
                    for (File appFile : appFiles) {
                        if (appFile.isDirectory()) {
                            // version directory: look for an archive listed in the deployed applications
                            File[] appFilesVersioned = appFile.listFiles();
                            for (File appFileVersioned : appFilesVersioned) {
                                if (!appFileVersioned.isDirectory()) {
                                    String applicationName = appFileVersioned.getName();
                                    // The extension test is case-sensitive, so "app.WAR" is not a
                                    // candidate.
                                    if (applicationName.endsWith(".jar") || applicationName.endsWith(".war") || applicationName.endsWith(".rar") || applicationName.endsWith(".ear")) {
                                        applicationFilesForSelection.add(appFileVersioned);
                                        JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
                                        for (DeployedApplicationType deployedApplicationType : domainDesc.getDeployedApplicationList()) {
                                            // The path must equal the file's absolute path as an
                                            // exact string, so a path written in another form
                                            // never matches and the archive is left to the
                                            // newest-file choice below.
                                            if (deployedApplicationType.getId().equals(applicationId) && deployedApplicationType.getPath().equals(appFileVersioned.getAbsolutePath())) {
                                                // this is a deployed application, select it
                                                deploymentInformation.setApplicationID(applicationId);
                                                deploymentInformation.setApplicationPath(appFileVersioned.getAbsolutePath());
                                                deploymentInformation.setInstalled(true);
                                                deploymentInformation.setAbsolutePath(false);
                                                deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
                                                deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(appFileVersioned.getAbsolutePath()));

                                                applications.putIfAbsent(applicationId, deploymentInformation);
                                                selected = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (selected) {
                                    break;
                                }
                            } // for application file in version directory
                            if (selected) {
                                break;
                            }
                        } // application in application/name/
                        else {
                            deploymentInformation.setApplicationID(applicationId);
                            deploymentInformation.setApplicationPath(appFile.getAbsolutePath());
                            deploymentInformation.setInstalled(true);
                            deploymentInformation.setAbsolutePath(false);
                            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
                            applications.putIfAbsent(applicationId, deploymentInformation);
                            selected = true;
                        }
                        if (selected) {
                            break;
                        }
                    }
                    // If no listed archive matched a deployed entry, the most recently modified
                    // one is used.
                    if (!selected) {
                        // no deployed match: take the most recently modified archive
                        File selectedAppFile = selectNewestVersion(applicationFilesForSelection);
                        if (selectedAppFile != null) {
                            deploymentInformation.setApplicationID(applicationId);
                            deploymentInformation.setApplicationPath(selectedAppFile.getAbsolutePath());
                            deploymentInformation.setInstalled(true);
                            deploymentInformation.setAbsolutePath(false);
                            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
                            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(selectedAppFile.getAbsolutePath()));
                            applications.putIfAbsent(applicationId, deploymentInformation);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns the file with the latest lastModified, or null for an empty list. The strict
     * comparison keeps the earlier file on ties: with times 100, 300 and 300, the second file is
     * chosen.
     */
    private File selectNewestVersion(List<File> applicationFiles) {
        if (applicationFiles.size() == 0) {
            return null;
        } else {
            File selectedAppFile = applicationFiles.get(0);
            for (int i = 1; i < applicationFiles.size(); i++) {
                if (selectedAppFile.lastModified() < applicationFiles.get(i).lastModified()) {
                    selectedAppFile = applicationFiles.get(i);
                }
            }
            return selectedAppFile;
        }
    }

    /**
     * Reuses the given object or creates one when it is null. It always sets the status to
     * DEPLOYED and attaches a new description, replacing any earlier one.
     */
    public DeploymentInformation getDeploymentInformation(DeploymentInformation deploymentInformation,
            DeployedApplicationType deployedApplicationType) {
        if (deploymentInformation == null) {
            deploymentInformation = new DeploymentInformation();
        }

        String applicationId = deployedApplicationType.getId();
        deploymentInformation.setApplicationID(applicationId);
        deploymentInformation.setApplicationPath(deployedApplicationType.getPath());
        deploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);

        ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
        deploymentInformation.setDeploymentDescription(deploymentDescription);
        deploymentDescription.setApplicationId(applicationId);
        deploymentDescription.setDASApplicationPath(deployedApplicationType.getPath());

        // Separators are normalized before File objects are built, so that '/' paths from the
        // descriptor work on every platform.
        String applicationPath = deployedApplicationType.getPath().replace('/', File.separatorChar);
        String applicationHome = JeusEnvironment.currentDomain().getAppDirPath().replace('/', File.separatorChar);
        File appFile = new File(applicationPath);

        if (appFile.isDirectory()) {
            // directory application
            deploymentInformation.setInstalled(false);
            deploymentInformation.setAbsolutePath(true);
            for (String appRepo : applicationRepositoryList) {
                File appRepoFile = new File(appRepo);
                // File.equals compares path strings without resolving them, so the flag is cleared
                // only when the parent is spelled exactly like a configured repository.
                if (appRepoFile.equals(appFile.getParentFile())) {
                    deploymentInformation.setAbsolutePath(false);
                    break;
                }
            }

            // staging
            String stagingFileName =
                    JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId +
                            File.separator + "staging";
            File stagingFile = new File(stagingFileName);
            if (stagingFile.exists()) {
                // A staging error is only logged. Staging mode is switched on either way.
                String errorMessage = processStaging(deploymentInformation, deploymentDescription);
                if (errorMessage != null) {
                    logger.log(errorMessage);
                }
                deploymentDescription.setStagingMode(true);
            }
        } else {
            File appHome = new File(applicationHome);
            String appHomeCanonicalPath;
            try {
                // Canonical paths resolve links and ".." before the prefix test. If that fails,
                // the absolute path is compared instead.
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
            if (!appFileCanonicalPath.startsWith(appHomeCanonicalPath)) {
                // file outside the installed application directory
                deploymentInformation.setInstalled(false);
                deploymentInformation.setAbsolutePath(true);
                for (String appRepo : applicationRepositoryList) {
                    File appRepoFile = new File(appRepo);
                    if (appRepoFile.equals(appFile.getParentFile())) {
                        deploymentInformation.setAbsolutePath(false);
                        break;
                    }
                }
            } else {
                deploymentInformation.setInstalled(true);
                deploymentInformation.setAbsolutePath(false);
            }
        }

        // The descriptor's type name is upper-cased to match a JeusModuleType constant. A name
        // with no match throws IllegalArgumentException.
        deploymentDescription.setApplicationType(JeusModuleType.valueOf(deployedApplicationType
                .getType().name().toUpperCase()));

        // Once target-all-servers is present, even when false, the server and cluster target lists
        // are not read. The option that excludes the admin server applies only in this branch.
        if (deployedApplicationType.isSetTargetAllServers()) {
            if (deployedApplicationType.getTargetAllServers()) {
                deploymentDescription.setAllTarget(true);
                deploymentInformation.setAllTargetDeploy(true);
                String virtualHost = deployedApplicationType.getVirtualHost();
                if (virtualHost != null) {
                    deploymentDescription.setVirtualHostName(virtualHost);
                }
            }
            if (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET) {
                deploymentDescription.setExcludeDomainAdminServerFromAllTarget(true);
                deploymentInformation.setExcludeDomainAdminServerFromAllTarget(true);
            }
        } else {
            // A listed server that belongs to a cluster is dropped from the targets with a
            // warning, and the whole application is flagged for undeploy instead of being deployed
            // to it.
            List<ApplicationTargetType> targetServers = deployedApplicationType.getTargetServer();
            // The sets collapse duplicate target names.
            Set<String> serverNameList = new HashSet<String>();
            for (ApplicationTargetType targetServer : targetServers) {
                String serverName = targetServer.getName();
                String clusterName = ManagedServerManager.getClusterName(serverName);
                if (clusterName != null) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(JeusMessage_Deploy._4_LEVEL,
                                JeusMessage_Deploy._4, serverName, clusterName,
                                applicationId);
                    }
                    // server belongs to a cluster: mark the application for undeploy
                    deploymentInformation.setTodoUndeploy(true);
                } else {
                    String virtualHost = targetServer.getVirtualHost();
                    if (virtualHost != null) {
                        // Virtual hosts from servers and then clusters overwrite one another, so
                        // the last non-null value wins. A cluster's value beats any server's
                        // value.
                        deploymentDescription.setVirtualHostName(virtualHost);
                    }
                    serverNameList.add(serverName);
                }
            }
            deploymentInformation.setServerTargets(serverNameList);
            deploymentDescription.setServerNames(serverNameList);
            List<ApplicationTargetType> targetClusters = deployedApplicationType.getTargetCluster();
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

        if (deployedApplicationType.isSetClassloading()) {
            if (deployedApplicationType.getClassloading().equals(ClassloadingType.ISOLATED)) {
                deploymentDescription.setClassLoading(ClassLoading.ISOLATED);
            } else if (deployedApplicationType.getClassloading().equals(
                    ClassloadingType.SHARED)) {
                deploymentDescription.setClassLoading(ClassLoading.SHARED);
            }
        }

        if (deployedApplicationType.isSetUseFastDeploy()) {
            deploymentDescription.setFastDeploy(deployedApplicationType.getUseFastDeploy());
        }

        if (deployedApplicationType.isSetKeepGenerated()) {
            deploymentDescription.setKeepGenerated(deployedApplicationType.getKeepGenerated());
        }

        if (deployedApplicationType.isSetSecurityDomainName()) {
            deploymentDescription.setSecurityDomainName(deployedApplicationType.getSecurityDomainName());
        }

        if (deployedApplicationType.isSetAutoRedeployInterval()) {
            deploymentDescription.setAutoRedeployInterval(deployedApplicationType.getAutoRedeployInterval());
            // The redeploy task is set up with the path already recorded above, so it must run
            // after setApplicationPath.
            setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(),
                    deploymentInformation);
        }

        if (deployedApplicationType.isSetPlan()) {
            deploymentDescription.setDeploymentPlanName(deployedApplicationType.getPlan());

            informDeploymentPlanApplied(deploymentDescription);
        }

        if (deployedApplicationType.isSetContextPath()) {
            deploymentDescription.setContextPath(deployedApplicationType.getContextPath());
        }

        // This uses the path as written in the descriptor, not the separator-normalized one.
        deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(deployedApplicationType.getPath()));

        if (deployedApplicationType.isSetDependentLibraries()) {
            for (DependentLibraryType dependentLibraryType : deployedApplicationType.getDependentLibraries()
                    .getDependentLibrary()) {
                // The dependency is recorded even when the library is not registered. The
                // back-reference from the library is added only when it is found.
                LibraryVersionInfo versionInfo = new LibraryVersionInfo(dependentLibraryType.getId(), dependentLibraryType.getVersion());
                deploymentInformation.addDependentLibrary(versionInfo);

                LibraryDeploymentInformation libraryDeploymentInformation =
                        getLibraryDeploymentInformation(dependentLibraryType.getId(), dependentLibraryType.getVersion());
                if (libraryDeploymentInformation != null) {
                    libraryDeploymentInformation.addDependentApplication(deployedApplicationType.getId());
                }
            }
        }

        return deploymentInformation;
    }

    private void addApplication(DeploymentInformation deploymentInformation) {
        String applicationId = deploymentInformation.getApplicationID();

        // The observers are registered before the entry is put. If the id is already present, the
        // observers are still added and the existing entry is kept.
        ConfigurationManagerAgentService.addDomainListener(
                new ApplicationPathTypeObserver(applicationId));
        ConfigurationManagerAgentService.addDomainListener(
                new DeploymentPlanTypeObserver(applicationId));

        Observer<?> serverTargetObserver
                = ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId));
        ConfigurationManagerAgentService.addDomainListener(serverTargetObserver);
        Observer<?> clusterTargetObserver
                = ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId));
        ConfigurationManagerAgentService.addDomainListener(clusterTargetObserver);

        applications.putIfAbsent(applicationId, deploymentInformation);
    }
}
