package jeus.server.service.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;
import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.DeployLibAction;
import jeus.deploy.DeployLibToServerTask;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.JeusRedeploymentException;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.DeployedLibraryInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.util.AutoRedeployTask;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerPermissions;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.LibraryClusterTargetTypeModifyHandler;
import jeus.server.config.LibraryServerTargetTypeModifyHandler;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.config.util.QueryFactory;
import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.util.ServerUtil;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.file.FileUtils;
import jeus.util.file.ZipUtility;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.pool.WorkItem;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.util.xmlrule.InvalidRuleException;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DependentLibrariesType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LibraryTargetType;
import jeus.xml.binding.jeusDD.LibraryVersionType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.util.JeusDDVersionEndurer;
import static jeus.util.message.JeusMessage_Deploy.*;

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

    private static final JeusLogger logger = JeusLogger
            .getLogger("jeus.deploy");

    private DomainApplicationManagementService() {
        this.setParentType(DOMAIN);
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
                    DASApplicationStatus currentStatus = deploymentInformation.getStatus().get();
                    DASApplicationStatus status = appStatusInfoMap.get(applicationId);
                    // Only a DEPLOYED entry whose saved state is DISTRIBUTED is changed. Every
                    // other combination, and every saved id that is not in the map, is left alone.
                    if (status == DASApplicationStatus.DISTRIBUTED && currentStatus == DASApplicationStatus.DEPLOYED) {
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
            DASApplicationStatus status = deploymentInformation.getStatus().get();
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

	/**
	 * Rewrites the JEUS deployment descriptors of the uploaded application at applicationPath.
	 * Returns null on success and a localized message on a handled failure. Other I/O errors
	 * propagate.
	 */
	private String upgradeApplicationDD(String applicationId, String applicationPath) throws IOException
	{
		AbstractArchive abstractArchive = null;

		try
		{
			abstractArchive = ArchiveHelper.openArchive(applicationPath);
			File applicationFile = new File(applicationPath);
			String applicationDir = applicationFile.getParent();
			FileArchive parentDirectoryArchive = FileArchiveFactory.createArchiveStatic(applicationDir);

			if (abstractArchive instanceof InputJarArchive)
			{
				InputJarArchive applicationArchive = (InputJarArchive) abstractArchive;
				// For a packed archive the rest of this method works on an extracted copy:
				// applicationPath now names a "src" directory beside the upload, so
				// "/tmp/up/app.ear" is edited in "/tmp/up/src".
				applicationPath = applicationDir + File.separator + "src";

				// Any "src" directory left from an earlier run is deleted so that its files do not
				// mix with the fresh extraction.
				if (parentDirectoryArchive.contains("src"))
					parentDirectoryArchive.deleteEntry("src");

				applicationArchive.extractArchive(parentDirectoryArchive, applicationPath);
			}
			else
			{
				// A directory application is not extracted. A copy named "<name>.original" is kept
				// beside it.
				FileUtils.copy(applicationPath, applicationDir + File.separator + applicationFile.getName() + ".original");
			}

			ModuleType moduleType = null;

			try
			{
				moduleType = ModuleTypeResolver.getModuleType(abstractArchive);
			}
			catch (IOException e)
			{
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._178);
			}

			if (moduleType == null)
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._179);

			if (moduleType == ModuleType.EAR)
			{
				if (abstractArchive.contains("META-INF/jeus-application-dd.xml"))
				{
					try
					{
						// The descriptor is rewritten in place, since the input and output paths
						// are the same. Only top-level descriptors get a deploy.properties path.
						// Module descriptors pass "".
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "META-INF/jeus-application-dd.xml", applicationPath + File.separator
								+ "META-INF/jeus-application-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment description", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-application-dd.xml", applicationId);
					}
				}

				File rootFile = new File(applicationPath);
				// This object is its own filename filter for the listing.
				File[] files = rootFile.listFiles(this);

				for (File file : files)
				{
					String fileName = file.getName();

					// META-INF and lib are never treated as modules.
					if (!fileName.equals("META-INF") && !fileName.equals("lib"))
					{
						AbstractArchive moduleArchive = ArchiveHelper.openArchive(file.getAbsolutePath());
						ModuleType moduleTypeInEar = ModuleTypeResolver.getModuleType(moduleArchive);

						if (moduleTypeInEar != null)
						{
							String modulePath = applicationPath + File.separator + fileName;
							if (moduleArchive instanceof InputJarArchive)
							{
								FileArchive appRootArchive = (FileArchive) ArchiveHelper.openArchive(applicationPath);
								// A packed module is extracted into a directory named by its file
								// name up to the first dot, so "web.war" becomes "web" inside the
								// application root.
								modulePath = applicationPath + File.separator + fileName.substring(0, fileName.indexOf("."));
								((InputJarArchive) moduleArchive).extractArchive(appRootArchive, fileName.substring(0, fileName.indexOf(".")));
								moduleArchive.close();
								// The module is reopened on the extracted directory so that the
								// contains() checks and descriptor rewrites below act on real
								// files.
								moduleArchive = ArchiveHelper.openArchive(modulePath);
							}

							if (moduleTypeInEar == ModuleType.WAR)
							{
								if (moduleArchive.contains("WEB-INF/jeus-web-dd.xml"))
								{
									try
									{
										JeusDDVersionEndurer.updateJeusDD(modulePath + File.separator + "WEB-INF/jeus-web-dd.xml", modulePath + File.separator
												+ "WEB-INF/jeus-web-dd.xml", "");
									}
									catch (InvalidRuleException e)
									{
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
										
										return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-web-dd.xml", applicationId);
									}
								}
							}
							else if (moduleTypeInEar == ModuleType.EJB)
							{
								if (moduleArchive.contains("META-INF/jeus-ejb-dd.xml"))
								{
									try
									{
										JeusDDVersionEndurer.updateJeusDD(modulePath + File.separator + "META-INF/jeus-ejb-dd.xml", modulePath + File.separator
												+ "META-INF/jeus-ejb-dd.xml", "");
									}
									catch (InvalidRuleException e)
									{
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
										
										return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-ejb-dd.xml", applicationId);
									}
								}
							}

							moduleArchive.close();
							// A module that was a packed file is jarred back under its old name in
							// the application root, and its extracted directory is deleted, so the
							// root again holds only the packed module.
							if (!file.isDirectory())
							{
								FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(modulePath);
								fileArchive.jarArchive(ArchiveHelper.openArchive(file.getParent()), file.getName());
								moduleArchive.delete();
								fileArchive.close();
							}
						}
						else
						{
							moduleArchive.close();
						}
					}
				}
			}
			else if (moduleType == ModuleType.WAR)
			{
				if (abstractArchive.contains("WEB-INF/jeus-web-dd.xml"))
				{
					try
					{
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "WEB-INF/jeus-web-dd.xml", applicationPath + File.separator
								+ "WEB-INF/jeus-web-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-web-dd.xml", applicationId);
					}
				}
			}
			else if (moduleType == ModuleType.EJB)
			{
				if (abstractArchive.contains("META-INF/jeus-ejb-dd.xml"))
				{
					try
					{
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "META-INF/jeus-ejb-dd.xml", applicationPath + File.separator
								+ "META-INF/jeus-ejb-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-ejb-dd.xml", applicationId);
					}
				}
			}

			abstractArchive.close();

			// A ".bak" left by an earlier run is deleted first so that the rename below does not
			// collide with it.
			File bakFile = new File(applicationFile.getAbsolutePath() + ".bak");
			if (bakFile.exists())
			{
				bakFile.delete();
			}
			try
			{
				// Only a packed application is rebuilt. A directory application was edited in
				// place.
				if (!applicationFile.isDirectory())
				{
					// The original is moved aside to ".bak" before the edited "src" tree is jarred
					// under the original file name in the same directory.
					applicationFile.renameTo(bakFile);

					FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(applicationPath);
					fileArchive.jarArchive(ArchiveHelper.openArchive(applicationDir), applicationFile.getName());
					fileArchive.close();
				}
			}
			catch (IOException e)
			{
				// If re-jarring fails, the partly written file is removed and the ".bak" copy is
				// put back by rename or, failing that, by copy.
				logger.log(Level.FINE, "exception occurred", e);
				
				if (applicationFile.exists())
				{
					applicationFile.delete();
				}
				if (! bakFile.renameTo(applicationFile))
				{
					FileUtils.copy(bakFile, applicationFile);
				}
				bakFile.delete();
			}
		}
		finally
		{
			// This covers every early return above. On the normal path the archive was already
			// closed before the re-jar step.
			if (abstractArchive != null)
				abstractArchive.close();
		}

		return null;
	}

	@Override
	public boolean prepareInstall(String applicationId, boolean force)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

		DeploymentInformation deploymentInformation = applications.get(applicationId);

		if (deploymentInformation == null)
			return true;

		if (deploymentInformation.getDeploymentDescription() != null && deploymentInformation.getDeploymentDescription().isStagingMode())
		{
			if (logger.isLoggable(JeusMessage_Deploy._428_LEVEL))
				logger.log(JeusMessage_Deploy._428_LEVEL, JeusMessage_Deploy._428, applicationId);

			return false;
		}

		if (force)
		{
			deploymentInformation.setInstallingForcibly(true);

			if (logger.isLoggable(JeusMessage_Deploy._12_LEVEL))
				logger.log(JeusMessage_Deploy._12_LEVEL, JeusMessage_Deploy._12, applicationId, deploymentInformation.getStatus().get());

			return true;
		}

		if (logger.isLoggable(JeusMessage_Deploy._13_LEVEL))
			logger.log(JeusMessage_Deploy._13_LEVEL, JeusMessage_Deploy._13, applicationId, deploymentInformation.getStatus().get());

		return false;
	}

	@Override
	public DeploymentResult install(String applicationId, String uploadedApplicationPath, boolean upgrade, boolean installOnly)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		DeploymentInformation deploymentInformation = applications.get(applicationId);

		if (deploymentInformation == null)
		{
			DeploymentInformation value = new DeploymentInformation();
			value.setApplicationID(applicationId);
			// Another thread may have registered the same id in the meantime. In that case its
			// entry wins and is used.
			deploymentInformation = applications.putIfAbsent(applicationId, value);
			if (deploymentInformation == null)
				deploymentInformation = value;
		}

		DASApplicationStatus previousState = deploymentInformation.getStatus().get();

		// The compare-and-set fails if the status changed since it was read, so two operations on
		// one application cannot both enter INSTALLING. Later failures set the status back to
		// previousState.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.INSTALLING))
		{
			return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId, previousState,
					DASApplicationStatus.INSTALLING, "install"), deploymentInformation, 0);
		}

		if (!installOnly)
		{
			String errorMessage = checkRedeployPossible(deploymentInformation);

			if (errorMessage != null)
			{
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, 0);
			}
		}

		// 1: plain install only, 2: forcible install only of an installed application,
		// 3-5: forcible install with redeploy (installed, not installed archive, not installed directory)
		int installCase = 0;

		if (installOnly)
		{	
			if (!deploymentInformation.isInstallingForcibly())
			{	
				installCase = 1;
			}
			else
			{	
				// An application found in an application repository is refused for forcible
				// install.
				if (getApplicationsInAppRepositories().containsKey(applicationId))
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationId), deploymentInformation,
							installCase);
				}

				// A forcible install-only of an application not yet installed fails with the same
				// message whether or not its path is a directory.
				if (!deploymentInformation.isInstalled())
				{
					if (!(new File(deploymentInformation.getApplicationPath()).isDirectory()))
					{	
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

						return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationId), deploymentInformation,
								installCase);
					}

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationId), deploymentInformation,
							installCase);
				}
				else
					installCase = 2;
			}
		}
		else
		{
			if (deploymentInformation.isInstallingForcibly())
			{
				if (getApplicationsInAppRepositories().containsKey(applicationId))
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationId), deploymentInformation,
							installCase);
				}
				else
				{
					if (deploymentInformation.isInstalled())
						installCase = 3;
					else
					{
						if (!(new File(deploymentInformation.getApplicationPath()).isDirectory()))
							installCase = 4;	
						else
							installCase = 5;
					}
					
				}
			}
		}

		assert installCase >= 1 && installCase <= 5;

		// Cases 3 to 5 snapshot rollback information before any file is touched, and installFailed
		// depends on that snapshot to undo the redeploy.
		if (installCase != 1 && installCase != 2)
		{
			if (installCase == 3 || installCase == 4 || installCase == 5)
			{
				deploymentInformation.prepareRollbackInformation();
			}
		}

		// The upload path is resolved relative to the domain administration server before any file
		// access.
		uploadedApplicationPath = ServerUtil.getDasDependentPath(uploadedApplicationPath);

		File uploadedApplicationFile = new File(uploadedApplicationPath);

		// A web-profile domain accepts only WAR modules.
		if (JeusEnvironment.currentDomain().isWebProfile()) 
		{
			try 
			{
				AbstractArchive archive = ArchiveHelper.openArchive(uploadedApplicationPath);
				ModuleType moduleType = ModuleTypeResolver.getModuleType(archive);
		
				if (moduleType != ModuleType.WAR) 
				{
					return installFailed(applicationId, deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._802, moduleType.toString()),
							deploymentInformation, installCase);
				}
			}
			catch(IOException e)
			{
				return installFailed(applicationId, deploymentResult, 
						JeusMessageBundles.getMessage(JeusMessage_Deploy._801, e), deploymentInformation, installCase);
			}
		}

		if (installCase != 1)
		{
			// Only cases 2 and 3 have an installed file to compare with. An upload identical to it
			// is rejected.
			if (installCase == 2 || installCase == 3)
			{	
				String existingApplicationPath = deploymentInformation.getApplicationPath();
				assert existingApplicationPath != null;

				try
				{					
					String errorMessage = checkApplicationModification(applicationId, existingApplicationPath, uploadedApplicationPath);

					if (errorMessage != null)
					{
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
						
						return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, installCase);
					}
				}
				catch (Throwable t)
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, t.getMessage(), deploymentInformation, installCase);
				}
			}
		}

		// The descriptors are upgraded inside the uploaded file before it is moved into the
		// application directory.
		if (upgrade)
		{
			try
			{
				String errorMessage = upgradeApplicationDD(applicationId, uploadedApplicationPath);

				if (errorMessage != null)
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
					return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, installCase);
				}
			}
			catch (Throwable e)
			{
				logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
				return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._418, applicationId), deploymentInformation,
						installCase);
			}
		}

		String applicationFileName = null;
		if (installCase == 1)
			applicationFileName = uploadedApplicationFile.getName();
		else if (installCase == 2 || installCase == 3 || installCase == 4 || installCase == 5)
			applicationFileName = new File(deploymentInformation.getApplicationPath()).getName();

		boolean isGracefulRedeployUsed = checkGracefulRedeploymentSupport(uploadedApplicationPath);

		String applicationPath = JeusEnvironment.currentDomain().getAppDirPath() + File.separator + applicationId;

		if (!isGracefulRedeployUsed)
		{
			applicationPath = applicationPath + File.separator + applicationFileName;
		}
		else
		{
			// With graceful redeploy each version gets its own directory keyed by the upload's
			// last-modified time, for example "<appDir>/app1/12345/app1.war", so the old version's
			// files stay in place.
			applicationPath = applicationPath + File.separator + uploadedApplicationFile.lastModified() + File.separator + applicationFileName;
		}

		// A backup is needed only when neither the old nor the new install uses graceful redeploy,
		// because only then does the new file replace the old one at the same path.
		if (installCase == 3 && !deploymentInformation.isSupportGracefulRedeploy() && !isGracefulRedeployUsed)
		{
			String existingApplicationPath = deploymentInformation.getApplicationPath();
			String backupApplicationPath = JeusEnvironment.currentDomain().getBackupDirPath() + File.separator + applicationId + File.separator + applicationFileName;

			try
			{	
				backupExistingApplication(existingApplicationPath, backupApplicationPath, deploymentInformation);
			}
			catch (IOException iOException)
			{	
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._416, applicationId, existingApplicationPath,
						backupApplicationPath), deploymentInformation, installCase);
			}
		}

		File applicationFile = new File(applicationPath);

		// If the rename fails, the file is copied with its timestamp kept, since that timestamp
		// later drives the unchanged-file check and graceful redeploy paths.
		if (!uploadedApplicationFile.renameTo(applicationFile))
		{
			try
			{
				FileUtils.copyWithLastModified(uploadedApplicationFile, applicationFile);
			}
			catch (IOException e)
			{	
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, "Copying the application file from the temp directory failed.", deploymentInformation, installCase);
			}
		}

		deploymentInformation.setApplicationPath(applicationPath);
		deploymentInformation.setSupportGracefulRedeploy(isGracefulRedeployUsed);
		deploymentInformation.setInstalled(true);
		deploymentInformation.setAbsolutePath(false);

		// A plain install ends in INSTALLED. Forcible installs clear the flag and return to the
		// status held before.
		if (installCase == 1)
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
		else
		{
			deploymentInformation.setInstallingForcibly(false);
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
		}

		return installSucceeded(deploymentResult, deploymentInformation, installOnly);
	}

	/**
	 * Moves the installed file to the backup path, copying when rename fails, and records that
	 * path for rollback. prepareRollbackInformation must have been called first.
	 */
	private void backupExistingApplication(String existingApplicationPath, String backUpApplicationPath, DeploymentInformation deploymentInformation) throws IOException
	{
		File existingApplicationFile = new File(existingApplicationPath);
		File backupApplicationFile = new File(backUpApplicationPath);

		if (!existingApplicationFile.renameTo(backupApplicationFile))
		{	
			FileUtils.copyWithLastModified(existingApplicationFile, backupApplicationFile);
		}

		assert deploymentInformation != null;
		assert deploymentInformation.getRollbackInformation() != null;
		deploymentInformation.getRollbackInformation().setBackupApplicationPath(backUpApplicationPath);
	}

	/**
	 * Cases 3 to 5 restore the backed-up file before rolling back the snapshot. A failed plain
	 * install removes the entry so that no trace of it stays registered.
	 */
	private DeploymentResult installFailed(String applicationID, DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation, int installCase)
	{
		assert deploymentResult != null;
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		// it should be called after the "deploymentInformation.prepareRollbackInformation()" has been called in forcible.
		if (installCase == 3 || installCase == 4 || installCase == 5)
		{
			if (deploymentInformation.getRollbackInformation() != null)
			{
				if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null)
				{
					restoreBackedUpApplicationFile(deploymentInformation);
				}

				deploymentInformation.rollback();
				deploymentInformation.setRollbackInformation(null);
			}
		}

		if (installCase == 1)
			applications.remove(applicationID);

		return deploymentResult;
	}

	private DeploymentResult installSucceeded(DeploymentResult deploymentResult, DeploymentInformation deploymentInformation, boolean installOnly)
	{
		assert deploymentResult != null;
		deploymentResult.setSuccessful(true);

		assert deploymentInformation != null;
		// Records whether this install was the first step of a redeploy rather than an install
		// only.
		deploymentInformation.setInstalledBeforeRedeploying(!installOnly);

		return deploymentResult;
	}
	
	/**
	 * Returns null when the upload differs from the installed file. An equal last-modified time
	 * counts as unchanged without a checksum. Otherwise checksums decide. A read error yields a
	 * message rather than an exception.
	 */
	private String checkApplicationModification(String applicationId, String existingApplicationPath, String uploadedApplicationPath)
	{
		File existingApplicationFile = new File(existingApplicationPath);
		File uploadedApplicationFile = new File(uploadedApplicationPath);

		assert existingApplicationFile.exists();
		assert uploadedApplicationFile.exists();

		assert !existingApplicationFile.isDirectory();
		assert !uploadedApplicationFile.isDirectory();
					
		try
		{
			if (isLMTSame(existingApplicationFile, uploadedApplicationFile))
			{
				if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL))
					logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationId);

				return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationId);
			}
			
			if (!isCheckSumSame(existingApplicationFile, uploadedApplicationFile))
			{
				return null;
			}
			else
			{
				if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL))
					logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationId);

				return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationId);
			}
		}
		catch (IOException iOException)
		{
			if (logger.isLoggable(JeusMessage_Deploy._366_LEVEL))
				logger.log(JeusMessage_Deploy._366_LEVEL, JeusMessage_Deploy._366, applicationId, iOException);

			return JeusMessageBundles.getMessage(JeusMessage_Deploy._366, applicationId);
		}
	}

    /**
     * check if graceful redeployment is supported or not
     */
    private boolean checkGracefulRedeploymentSupport(String uploadedApplicationPath) {
        // A directory is opened as an exploded archive, anything else as a jar. The result is true
        // only when the manifest attribute "Jeus-Use-Graceful-Redeploy" reads "true" in any letter
        // case. A missing manifest, a missing attribute or a read error gives false.
        AbstractArchive abstractArchive = null;
        try {
            File appFile = new File(uploadedApplicationPath);
            if (appFile.isDirectory()) {
                abstractArchive = FileArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            } else {
                abstractArchive = JarArchiveFactory.openArchiveStatic(uploadedApplicationPath);
            }

            Manifest manifest = abstractArchive.getManifest();
            if (manifest != null) {
                Attributes attributes = manifest.getMainAttributes();
                return Boolean.parseBoolean(attributes.getValue("Jeus-Use-Graceful-Redeploy"));
            }
        } catch (IOException e) {
            logger.log(Level.FINE, "exception occurred during read the MANEFEST.MF", e);
            // ignore exception
        } finally {
            try {
                if (abstractArchive != null) abstractArchive.close();
            } catch (IOException ignore) {
            }
        }

        return false;
    }

    /**
     * lastModified() returns 0 for a file that does not exist, so two missing files compare as
     * equal.
     */
    private boolean isLMTSame(File existingApplication, File newApplication) {
        return existingApplication.lastModified() == newApplication.lastModified();
    }

    /**
     * Both files are read to the end only so the CRC32 of each is computed. The checksum object
     * stays readable after its stream is closed, which is why the comparison is made after the
     * finally block. An open failure is thrown to the caller, and a stream opened before the
     * failure is still closed.
     */
    private boolean isCheckSumSame(File existingApplication, File newApplication) throws IOException {
        CheckedInputStream existingApplicationCheckSumInputStream = null;
        CheckedInputStream newApplicationCheckSumInputStream = null;
        try {
            existingApplicationCheckSumInputStream =
                    new CheckedInputStream(new FileInputStream(existingApplication), new CRC32());
            newApplicationCheckSumInputStream = new CheckedInputStream(new FileInputStream(newApplication), new CRC32());
            // One 32 KiB buffer serves both streams because the bytes read are discarded.
            final byte[] buffer = new byte[32 * 1024];
            while (existingApplicationCheckSumInputStream.read(buffer) > 0) {
            }
            while (newApplicationCheckSumInputStream.read(buffer) > 0) {
            }
        } finally {
            if (existingApplicationCheckSumInputStream != null) {
                try {
                    existingApplicationCheckSumInputStream.close();
                } catch (IOException ignored) {
                }
            }

            if (newApplicationCheckSumInputStream != null) {
                try {
                    newApplicationCheckSumInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return existingApplicationCheckSumInputStream.getChecksum().getValue() == newApplicationCheckSumInputStream.getChecksum().getValue();
    }

    /**
     * <p>
     * Distributes the application to the servers specified in the <i>ApplicationDeploymentDescription</i> object.
     * </p>
     * <p>
     * If the given <i>ApplicationDeploymentDescription</i> object contains an application path,
     * the application at that path is registered and distributed. This fails if the application id
     * is already registered in the applications map.
     * </p>
     * <p>
     * Otherwise, the application corresponding to the application id is distributed,
     * either from the application repository or from the applications registered earlier.
     * If the application is currently distributed, deployed or running, the deployment description
     * saved on the DAS is used instead of the given one.
     * </p>
     *
     * @param deploymentDescription the complete deployment description data of an application to be
     *                              distributed.
     * @return the <i>DeploymentResult</i> object pertaining the whole distribution process
     */
    @Override
    public DeploymentResult distribute(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // This form never upgrades the deployment descriptor.
        return distribute(applicationId, deploymentDescription, false);
    }

    /**
     * <p>
     * Distributes the application; if <code>upgrade</code> is set, the deployment descriptor
     * of the application is upgraded first.
     * </p>
     *
     * @param applicationId
     * @param deploymentDescription
     * @param upgrade
     * @return the <i>DeploymentResult</i> object of the distribution
     */
    @Override
    public DeploymentResult distribute(String applicationId, ApplicationDeploymentDescription deploymentDescription, boolean upgrade) {
        // preDistribute may substitute the description stored on the DAS; that one takes
        // precedence over the caller's.
        DeploymentResult deploymentResult = preDistribute(applicationId, deploymentDescription, upgrade);
        // A refusal is the answer, as distributeListInternal would leave it; the id it keys the
        // result by may be unknown (null) here.
        if (!deploymentResult.isSuccessful() && deploymentResult.getMessage() != null && !deploymentResult.getMessage().isEmpty())
            return deploymentResult;
        deploymentDescription = deploymentResult.getDeploymentDescription() != null ?
                deploymentResult.getDeploymentDescription() : deploymentDescription;

        Map<String, DeploymentResult> deploymentResultMap = distributeInternal(deploymentDescription, deploymentResult);

        // The result is looked up by the description's id, which may have been derived from the
        // file name when applicationId was null.
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    /**
     * Distribute multiple applications using preset deployment options.
     * Returns the multiple deploymentResultMap for multiple distribution operations in the single call.
     *
     * @param deploymentOptions : deployment options for each application
     * @param upgrade:          upgrade the application deployment descriptors before distribution.
     * @param concurrently:     concurrent distribution option
     * @return deploymentResultMap
     */
    @Override
    public Map<String, DeploymentResult> distribute(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently) {
        // All pre-checks run one after another before any distribution starts, and failed results
        // are kept in the map as well. A duplicate id in the list overwrites the earlier entry in
        // both maps.
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentOptions) {
            DeploymentResult deploymentResult = preDistribute(deploymentDescription.getApplicationId(), deploymentDescription, upgrade);

            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(),
                    deploymentResult.getDeploymentDescription() != null ?
                            deploymentResult.getDeploymentDescription() : deploymentDescription);
        }

        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }

    private DeploymentResult preDistribute(String applicationID, ApplicationDeploymentDescription deploymentDescription, boolean upgrade) {
        // The permission check comes before any state is read or changed and throws a runtime
        // exception when it is denied.
        SecurityCommonService.checkPermissionWithRuntimeException(distributePermission);

        DeploymentResult deploymentResult = new DeploymentResult();

        String errorMessage = null;

        // The case is decided in this order: 1 means an application path was given (it wins even
        // when an id is also given), 2 means the id is in an application repository, and 3 means
        // the id was registered earlier in the applications map. The repository is checked before
        // the map, so an id found in both is handled as case 2.
        int distributeCase = 0;

        // An empty path is treated the same as no path.
        if (deploymentDescription.getApplicationPath() != null && !deploymentDescription.getApplicationPath().isEmpty()) {
            distributeCase = 1;
        } else if (applicationID == null) {
            if (logger.isLoggable(JeusMessage_Deploy._127_LEVEL)) {
                logger.log(JeusMessage_Deploy._127_LEVEL, JeusMessage_Deploy._127);
            }
            return distributeFailed(null, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._337), true, true);
        } else if (getApplicationsInAppRepositories().containsKey(applicationID)) {
            distributeCase = 2;
        } else if (applications.get(applicationID) == null) {
            if (logger.isLoggable(JeusMessage_Deploy._417_LEVEL)) {
                logger.log(JeusMessage_Deploy._417_LEVEL, JeusMessage_Deploy._417, applicationID);
            }
            return distributeFailed(applicationID, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._417, applicationID), true, true);
        } else {
            distributeCase = 3;
        }

        // case 1 for canonical file path.
        if (distributeCase == 1) {
            String applicationPath = deploymentDescription.getApplicationPath();
            assert applicationPath != null;
            File appFile = new File(applicationPath);

            try {
                // If canonicalization fails, the path is kept as given. The absolute and exists
                // checks below use appFile, built from the original string, so a relative path
                // fails even when canonicalization succeeded.
                applicationPath = appFile.getCanonicalPath();
            } catch (IOException e) {
                //ignore...
            }

            if (!appFile.isAbsolute() || !appFile.exists()) {
                if (logger.isLoggable(JeusMessage_Deploy._14_LEVEL)) {
                    logger.log(JeusMessage_Deploy._14_LEVEL, JeusMessage_Deploy._14, applicationPath);
                }
                return distributeFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._300, applicationPath), true, true);
            }

            // set default applicationID with appFile name (i.e. war or ear name including extension).
            if (applicationID == null || applicationID.isEmpty()) {
                applicationID = appFile.getName();
            }
            // The id is written back so callers that key results by getApplicationId() see the id
            // derived from the file name.
            deploymentDescription.setApplicationId(applicationID);

            DeploymentInformation deploymentInformation = new DeploymentInformation();
            // The new entry passes through INSTALLING to INSTALLED, the same transitions an
            // install makes, before it is published.
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLED, DASApplicationStatus.INSTALLING);
            deploymentInformation.setApplicationID(applicationID);
            deploymentInformation.setApplicationPath(applicationPath);
            deploymentInformation.setInstalled(false);
            deploymentInformation.setAbsolutePath(true);
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);

            // putIfAbsent makes registration atomic: of two concurrent distributes with the same
            // id, only one registers its path and the other fails, logging both paths. The entry
            // is already in INSTALLED status when it becomes visible in the map.
            DeploymentInformation prev = applications.putIfAbsent(applicationID, deploymentInformation);

            if (prev != null) {
                if (logger.isLoggable(JeusMessage_Deploy._5_LEVEL)) {
                    logger.log(JeusMessage_Deploy._5_LEVEL, JeusMessage_Deploy._5, applicationID, prev.getApplicationPath(), applicationPath);
                }
                return distributeFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._338, applicationID), true, true);
            }
        }

        // get stored DeploymentInformation for canonical file path, id in application repository, and id
        // distributed earlier.
        DeploymentInformation deploymentInformation = getApplication(applicationID, false);
        // The status is read once here and every later failure path sets it back from DISTRIBUTING
        // to this value, so a rejected distribute leaves the application where it was. If another
        // caller changes the status after this read, the compare-and-set below fails and this call
        // is refused instead of overwriting that change.
        DASApplicationStatus previousState = deploymentInformation.getStatus().get();

        // Now distribute operations are started below.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
            return distributeFailed(applicationID, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._363,
                            applicationID,
                            previousState,
                            DASApplicationStatus.DISTRIBUTING,
                            "distribute"), false, true);
        }

        // upgrade case 1 & 2 with canonical path.
        if (distributeCase == 1 || distributeCase == 2) {
            // Only cases 1 and 2 have a path on the DAS to inspect, so only they refresh the
            // graceful flag and may upgrade. Case 3 keeps the flag stored earlier.
            String applicationPath = deploymentInformation.getApplicationPath();

            // check and set graceful redeployment supported or not
            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(applicationPath));

            if (upgrade) {
                try {
                    errorMessage = upgradeApplicationDD(applicationID, applicationPath);

                    if (errorMessage != null) {
                        return distributeFailed(applicationID, deploymentResult, errorMessage,
                                deploymentInformation.isAbsolutePath(), false);
                    }
                } catch (Throwable e) {
                    logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
                    distributeFailed(applicationID, deploymentResult,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._418, applicationID),
                            deploymentInformation.isAbsolutePath(), false);
                    return deploymentResult;
                }
            }
        }

        // For case 3 an upgrade request is only logged; no upgrade is performed.
        if (distributeCase == 3 && upgrade) {
            logger.log(JeusMessage_Deploy._376_LEVEL, JeusMessage_Deploy._379, applicationID);
        }

        try {

            // Each validation failure restores previousState. The last argument to
            // distributeFailed is true only when the application was DEPLOYED before.
            if ((errorMessage = checkDistributeOptions(deploymentDescription, deploymentInformation)) != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationID, deploymentResult, errorMessage,
                        deploymentInformation.isAbsolutePath(), (previousState == DASApplicationStatus.DEPLOYED));
            }
        } catch (Throwable t) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return distributeFailed(applicationID, deploymentResult, t.getMessage(), deploymentInformation.isAbsolutePath(),
                    (previousState == DASApplicationStatus.DEPLOYED));
        }

        try {
            if ((errorMessage = validateApplication(deploymentDescription, deploymentInformation)) != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationID, deploymentResult, errorMessage,
                        deploymentInformation.isAbsolutePath(), (previousState == DASApplicationStatus.DEPLOYED));
            }
        } catch (Throwable t) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return distributeFailed(applicationID, deploymentResult, t.getMessage(), deploymentInformation.isAbsolutePath(),
                    (previousState == DASApplicationStatus.DEPLOYED));
        }

        // Graceful redeployment is rejected together with SHARED class loading.
        if (deploymentInformation.isSupportGracefulRedeploy() && deploymentDescription.getClassLoading() == ClassLoading.SHARED) {
            if (logger.isLoggable(JeusMessage_Deploy._372_LEVEL)) {
                logger.log(JeusMessage_Deploy._372_LEVEL, JeusMessage_Deploy._372, applicationID);
            }
            errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._372, applicationID);
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return distributeFailed(applicationID, deploymentResult, errorMessage,
                    deploymentInformation.isAbsolutePath(), (previousState == DASApplicationStatus.DEPLOYED));
        }

        // if an application is distributed/deployed/running state currently, use the deployment-description saved in DASs.
        switch (previousState) {
            case DISTRIBUTED:
            case DEPLOYED:
            case RUNNING:
                deploymentDescription = deploymentInformation.getDeploymentDescription();
                deploymentResult.setDeploymentDescription(deploymentDescription);
                break;
            case INSTALLED:
                // no change...
                break;
            default:
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationID, deploymentResult,
                        JeusMessageBundles.getMessage(JeusMessage_Deploy._313, applicationID, previousState),
                        deploymentInformation.isAbsolutePath(), false);
        }

        // In case 1 this is the canonical path stored at registration.
        String applicationPathOnDAS = deploymentInformation.getApplicationPath();

        deploymentDescription.setDASApplicationPath(applicationPathOnDAS);

        if (deploymentDescription.isStagingMode()) {
            String finalErrorMessage = processStaging(deploymentInformation, deploymentDescription);

            if (finalErrorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationID, deploymentResult, finalErrorMessage,
                        deploymentInformation.isAbsolutePath(), (previousState == DASApplicationStatus.DEPLOYED));
            }
        }

        List<String> targetServers = new ArrayList<>();

        // With no all-target flag, no servers and no clusters there is nothing to distribute to.
        if (!deploymentDescription.isAllTarget() &&
                deploymentDescription.getServerNames().isEmpty() &&
                deploymentDescription.getClusterNames().isEmpty()) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            if (logger.isLoggable(JeusMessage_Deploy._312_LEVEL)) {
                logger.log(JeusMessage_Deploy._312_LEVEL, JeusMessage_Deploy._312, applicationID);
            }
            return distributeFailed(applicationID, deploymentResult,
                    JeusMessageBundles.getMessage(JeusMessage_Deploy._312, applicationID),
                    deploymentInformation.isAbsolutePath(), (previousState == DASApplicationStatus.DEPLOYED));
        }

        errorMessage = determineTargets(deploymentDescription.isAllTarget(),
                deploymentDescription.getServerNames(),
                deploymentDescription.getClusterNames(),
                targetServers, deploymentResult, deploymentDescription.isExcludeDomainAdminServerFromAllTarget());
        // When redistributing a DEPLOYED application, a target error is tolerated as long as at
        // least one target was resolved. It fails only when targetServers is empty, and the
        // message lists the servers recorded for the existing deployment.
        if (errorMessage != null) {
            // is distribution operation executed for redeploy ...
            if (previousState == DASApplicationStatus.DEPLOYED) {
                List<String> serverList = getTargetServers(deploymentInformation);

                if (targetServers.isEmpty()) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    return distributeFailed(applicationID, deploymentResult,
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._436, serverList),
                            deploymentInformation.isAbsolutePath(), true);
                }
            } else {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return distributeFailed(applicationID, deploymentResult, errorMessage,
                        deploymentInformation.isAbsolutePath(), false);
            }
        }

        // On success the status is left at DISTRIBUTING; the transfer itself is carried out by
        // distributeListInternal using these targets and the previous state.
        deploymentResult.setupTargetTable(targetServers);
        deploymentResult.setPreviousState(previousState);
        deploymentResult.setTargetServers(targetServers);

        return deploymentResult;
    }

    /**
     * Wraps a single application in the same maps the list form uses and always distributes it
     * non-concurrently.
     */
    private Map<String, DeploymentResult> distributeInternal(ApplicationDeploymentDescription deploymentDescription,
                                                             DeploymentResult deploymentResult) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);

        return distributeListInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

	private Map<String, DeploymentResult> distributeListInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap, Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {
		List<String> targetServers = new ArrayList<String>();

		// Walks the results in map order. Every entry met before the first one that is successful
		// or carries no message is dropped from the descriptions, and that first entry supplies
		// the target server list used for the whole batch.
		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
			if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null || deploymentResult.getMessage().isEmpty()) {
				targetServers = deploymentResult.getTargetServers();
				break;
			}

			deploymentDescriptionMap.remove(entry.getKey());
		}

		// Nothing left to send, or no server to send it to: each remaining application is failed
		// and its status set back from DISTRIBUTING to the state it had before.
		if (deploymentDescriptionMap.isEmpty() || targetServers.isEmpty()) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
				String applicationId = entry.getKey();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				DASApplicationStatus previousState = deploymentResult.getPreviousState();
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);

				distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, applicationId),
						deploymentInformation.isAbsolutePath(), false);
			}

			return deploymentResultMap;
		}

		// One count per target server, and each DeployToServerTask is handed this latch. The wait
		// below therefore covers the tasks for all servers before any result is read.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
		for (String targetServer : targetServers) {
			deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentDescriptionMap, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
		}

		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();

		// Persisting to the domain XML, registering config listeners and deployment plan
		// bookkeeping happen only when persistent deploy is on and the configuration lock was
		// acquired.
		boolean tryLock = false;
		if (JeusAppProperties.PERSISTENT_DEPLOY && acquireConfigurationLock()) {
			tryLock = true;
		}
		for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
			String applicationId = entry.getKey();
			DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
			DeploymentInformation deploymentInformation = applications.get(applicationId);
			ApplicationDeploymentDescription deploymentDescription = deploymentDescriptionMap.get(applicationId);
			DASApplicationStatus previousState = deploymentResult.getPreviousState();

			if (deploymentResult.allTargetSuccessful()) {
				// update dependent libraries
				for (LibraryVersionInfo libraryVersionInfo : deploymentDescription.getDependentLibraries()) {
					deploymentInformation.addDependentLibrary(libraryVersionInfo);
					LibraryDeploymentInformation libraryDeploymentInformation =
							getLibraryDeploymentInformation(libraryVersionInfo.getLibraryId(), libraryVersionInfo.getVersion());
					libraryDeploymentInformation.addDependentApplication(deploymentInformation.getApplicationID());
				}

				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServers) {
					applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
				}

				if (deploymentDescription.isAllTarget()) {
					deploymentInformation.setAllTargetDeploy(true);
				} else {
					if (!deploymentDescription.getServerNames().isEmpty()) {
						deploymentInformation.setServerTargets(deploymentDescription.getServerNames());
					}

					if (!deploymentDescription.getClusterNames().isEmpty()) {
						deploymentInformation.setClusterTarget(deploymentDescription.getClusterNames());
					}
				}

				if (deploymentDescription.isExcludeDomainAdminServerFromAllTarget()) {
					deploymentInformation.setExcludeDomainAdminServerFromAllTarget(true);
				}

				deploymentInformation.setTargetModuleIDs(deploymentResult.getTargetModuleIDList());

				// Only a first-time distribution (previously INSTALLED) stores the description and
				// is written to the configuration. Redistributing an application that already
				// exists leaves its stored description as it is.
				if (previousState == DASApplicationStatus.INSTALLED) {
					deploymentInformation.setDeploymentDescription(deploymentDescription);

					if (tryLock) {
						try {
							writeApplicationToXML(deploymentInformation, changeList);
							succeededApplicationList.add(deploymentInformation.getApplicationID());
						} catch (Exception ex) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, ex);
							}
						}

						ConfigurationManagerAgentService.addDomainListener(new ApplicationPathTypeObserver(applicationId));
						ConfigurationManagerAgentService.addDomainListener(new DeploymentPlanTypeObserver(applicationId));
						ConfigurationManagerAgentService.addDomainListener(
								ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId)));
						ConfigurationManagerAgentService.addDomainListener(
								ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId)));

						informDeploymentPlanApplied(deploymentDescription);
						setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);
						deploymentInformation.setOnlyDistribute(true);
					}
				}

				if (deploymentDescription.isStagingMode()) {
					markStaging(applicationId);
				}

				// A RUNNING or DEPLOYED application returns to that state after redistribution.
				// Anything else ends as DISTRIBUTED.
				if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
				} else {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);
				}

				distributeSucceeded(deploymentResult);
			} else {
				// A newly installed application that failed on some target is rolled back: its
				// per-server states are dropped and it is undistributed again.
				if (previousState == DASApplicationStatus.INSTALLED) {
					Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
					for (String targetServer : targetServers) {
						applicationStateMap.remove(targetServer);
					}

					// undistribute only from servers where distribution did not fail
					for (Map.Entry<String, Throwable> entry2 : deploymentResult.getTargetExceptionTable().entrySet()) {
						// A NullThrowable entry marks a server where distribution worked, so only
						// those servers stay in the undistribute list.
						if (!(entry2.getValue() instanceof DeploymentResult.NullThrowable)) {
							targetServers.remove(entry2.getKey());
						}
					}

					// The latch is sized to the servers left. With zero servers the await returns
					// at once.
					deploymentLatch = new CountDownLatch(targetServers.size());
					for (String target : targetServers) {
						deployThreadPool.schedule(new DeployToServerTask(target, "undistribute", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, new DeploymentResult()));
					}

					try {
						deploymentLatch.await();
					} catch (InterruptedException e) {
						logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
					}

					distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, applicationId),
							deploymentInformation.isAbsolutePath(), false);
				}

				// A failed application always returns to its previous status, whether or not a
				// rollback ran.
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
			}
		}

		// A single XML update covers the whole batch. Its description lists only the applications
		// whose write succeeded.
		if (tryLock) {
			boolean result = updateToXML("distribute application " + succeededApplicationList);
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._60_LEVEL)) {
					logger.log(JeusMessage_Deploy._60_LEVEL, JeusMessage_Deploy._60, deploymentResultMap);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}

		return deploymentResultMap;
	}

	/**
	 * Creates an empty "staging" marker file at <staging dir>/<applicationId>/staging. An existing
	 * marker is left untouched, and a failure to create it is ignored.
	 */
	private void markStaging(String applicationId) {
		String stagingFileName = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + "staging";
		File stagingFile = new File(stagingFileName);

		if (!stagingFile.exists()) {
			stagingFile.getParentFile().mkdirs();

			try {
				stagingFile.createNewFile();
			} catch (IOException ex) {
			}
		}
	}

	private void informDeploymentPlanApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null) {
				deploymentPlanManagementService.addApplicationDeploymentPlanApplied
						(applicationDeploymentDescription.getDeploymentPlanName(),
								applicationDeploymentDescription.getApplicationId());
			}
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(JeusMessage_Deploy._364_LEVEL)) {
				logger.log(JeusMessage_Deploy._364_LEVEL, JeusMessage_Deploy._364, deploymentPlanManagementException);
			}
		}
	}

	private void informDeploymentPlanNotApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null) {
				deploymentPlanManagementService.removeApplicationDeploymentPlanApplied
						(applicationDeploymentDescription.getDeploymentPlanName(),
								applicationDeploymentDescription.getApplicationId());
			}
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(JeusMessage_Deploy._364_LEVEL)) {
				logger.log(JeusMessage_Deploy._364_LEVEL, JeusMessage_Deploy._364, deploymentPlanManagementException);
			}
		}
	}

	/**
	 * Same as the full form with excludesDAS set to false.
	 */
	private String determineTargets(boolean allTarget, Set<String> tobeDistributedServerList, Set<String> tobeDistributedClusterList, List<String> targetServers, DeploymentResult deploymentResult) {
		return determineTargets(allTarget, tobeDistributedServerList, tobeDistributedClusterList, targetServers, deploymentResult, false);
	}

	/**
	 * Appends resolved server names to targetServers, skipping duplicates. Returns null when every
	 * target resolved. Otherwise it returns the message for the last problem found, because later
	 * problems overwrite earlier ones; per-target details go to deploymentResult.
	 */
	private String determineTargets(boolean allTarget, Set<String> tobeDistributedServerList,
									Set<String> tobeDistributedClusterList, List<String> targetServers, DeploymentResult deploymentResult, boolean excludesDAS) {
		if (allTarget) {
			tobeDistributedServerList.addAll(ManagedServerManager.allServerNamesInDomain());
			tobeDistributedClusterList.addAll(ManagedServerManager.allClusterNamesInDomain());

			// When excluding the admin server leaves no server and no cluster at all, this returns
			// at once without looking at anything else.
			if (excludesDAS) {
				boolean excluded = tobeDistributedServerList.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
				if (tobeDistributedServerList.isEmpty() && tobeDistributedClusterList.isEmpty() && excluded) {
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._378);
				}
			}
		}

		String errorMessage = null;

		if (!tobeDistributedClusterList.isEmpty()) {
			for (String clusterName : tobeDistributedClusterList) {
				 Set<String> aliveClusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
                // A null member set means the cluster is unknown, so it is skipped. An empty set
                // is only recorded as an error, and every member is then listed as not alive
                // below.
                if (aliveClusterMembers == null) {
                    deploymentResult.setTargetMessage(clusterName, "The cluster does not exist in this domain.");
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._308, clusterName);
                    continue;
                } else if (aliveClusterMembers.isEmpty()) {
                    deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._310, clusterName);
                }

				List<String> allClusterMembers = Collections.unmodifiableList(ManagedServerManager.allServerNamesInCluster(clusterName));
				List<String> notAliveClusterMembers = new ArrayList<String>();

				for (String clusterMember : allClusterMembers) {
					if (!aliveClusterMembers.contains(clusterMember)) {
						notAliveClusterMembers.add(clusterMember);
					}
				}
				
				if (!notAliveClusterMembers.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, JeusMessageBundles.getMessage(JeusMessage_Deploy._340, notAliveClusterMembers));
				}

				// Starts from the alive members and keeps only those added to targetServers in
				// this pass. Members already targeted or whose service is down are removed from
				// it.
				List<String> allTargetServersInCluster = new ArrayList<String>();
				allTargetServersInCluster.addAll(aliveClusterMembers);

				for (String clusterMember : aliveClusterMembers) {
					if (!targetServers.contains(clusterMember) && ManagedServerManager.isServiceUp(clusterMember)) {
						targetServers.add(clusterMember);
					} else {
						allTargetServersInCluster.remove(clusterMember);
					}
				}

				// No member of this cluster was newly added, so the cluster is reported as having
				// no live members.
				if (allTargetServersInCluster.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._310, clusterName);
				}
			}
		}

		if (!tobeDistributedServerList.isEmpty()) {
			for (String serverName : tobeDistributedServerList) {
				// A server already picked up, for example through its cluster, is skipped without
				// a message.
				if (targetServers.contains(serverName)) {
					continue;
				}

				if (ManagedServerManager.getServerState(serverName).isUnkown()) {
					if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL)) {
						logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, serverName);
					}

					deploymentResult.setTargetMessage(serverName, "The server does not exist in this domain.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._302, serverName);

					continue;
				}

				if (!ManagedServerManager.isServiceUp(serverName)) {
					if (logger.isLoggable(JeusMessage_Deploy._17_LEVEL)) {
						logger.log(JeusMessage_Deploy._17_LEVEL, JeusMessage_Deploy._17, serverName);
					}

					deploymentResult.setTargetMessage(serverName, JeusMessageBundles.getMessage(JeusMessage_Deploy._305, ManagedServerManager.getServerState(serverName)));
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._304, tobeDistributedServerList);

					continue;
				}

				// A server that belongs to a cluster is refused as a standalone target and must be
				// reached through its cluster.
				if (ManagedServerManager.getClusterName(serverName) != null) {
					deploymentResult.setTargetMessage(serverName,
							"The server is part of the cluster, so this server should be deployed to the cluster target only.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._306, serverName,
							ManagedServerManager.getClusterName(serverName));

					continue;
				}

				if (!targetServers.contains(serverName)) {
					targetServers.add(serverName);
				}
			}
		}

		return errorMessage;
	}

	/**
	 * Packs an exploded application directory into one archive under the staging directory and
	 * points the description's DAS path at that archive. Returns null on success, or an error
	 * message. Example: directory /apps/shop of type WAR becomes <staging
	 * dir>/<applicationId>/shop.war.
	 */
	private String processStaging(DeploymentInformation deploymentInformation, ApplicationDeploymentDescription deploymentDescription) {
		String applicationId = deploymentInformation.getApplicationID();
		String applicationPath = deploymentInformation.getApplicationPath();

		File applicationFile = new File(applicationPath);
		// Only exploded directories are staged. A packed file is refused.
		if (!applicationFile.isDirectory()) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, applicationId);
		}

		String archivedFilePath = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + applicationFile.getName();
		JeusModuleType appType = deploymentDescription.getApplicationType();
		// Only EAR, EJB, WAR, RAR and CAR get an extension. A missing or other type is reported as
		// an error.
		if (appType == null) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);
		} else {
			if (appType == JeusModuleType.EAR) {
				archivedFilePath = archivedFilePath + ModuleType.EAR.getModuleExtension();
			} else if (appType == JeusModuleType.EJB) {
				archivedFilePath = archivedFilePath + ModuleType.EJB.getModuleExtension();
			} else if (appType == JeusModuleType.WAR) {
				archivedFilePath = archivedFilePath + ModuleType.WAR.getModuleExtension();
			} else if (appType == JeusModuleType.RAR) {
				archivedFilePath = archivedFilePath + ModuleType.RAR.getModuleExtension();
			} else if (appType == JeusModuleType.CAR) {
				archivedFilePath = archivedFilePath + ModuleType.CAR.getModuleExtension();
			} else {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);
			}
		}

		File archivedFile = new File(archivedFilePath);
		// An archive left from an earlier staging is deleted first, so it is rebuilt from the
		// current directory contents.
		if (archivedFile.exists()) {
			archivedFile.delete();
		} else {
			archivedFile.getParentFile().mkdirs();
		}

		try {
			ZipUtility.compressFiles(applicationFile, archivedFile, null);
			// The archive gets the current time as its modification time rather than keeping the
			// time set while it was written.
			archivedFile.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._426, applicationId, e.getMessage());
		}

		// The description is changed only after compression succeeded. On failure it keeps the
		// original path.
		deploymentDescription.setDASApplicationPath(archivedFile.getAbsolutePath());

		return null;
	}

	/**
	 * Marks the result as failed with the given message. The application is dropped from the
	 * registry only when it was given by absolute path, has an id, and returnUnconditionally is
	 * false.
	 */
	private DeploymentResult distributeFailed(String applicationID, DeploymentResult deploymentResult, String message,
	                                          boolean isAbsolutePath, boolean returnUnconditionally) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		if (!returnUnconditionally && isAbsolutePath && applicationID != null) {
			applications.remove(applicationID);
		}

		return deploymentResult;
	}

	private DeploymentResult distributeSucceeded(DeploymentResult deploymentResult) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);

		return deploymentResult;
	}

	/**
	 * Checks whether the application may be distributed with the given options.
	 * 
	 * @param description description
	 * @param deployedInformation deployedInformation
	 * @return error message, or null if the options are acceptable
	 */
	private String checkDistributeOptions(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		DASApplicationStatus deployedState = deployedInformation.getStatus().get();
		// Execution passes this test when the application is not yet DISTRIBUTED, DEPLOYED or
		// RUNNING. It also passes when the request names no new targets and every option matches
		// the deployed description. A null application type or security domain in the request
		// counts as a match. Because && binds tighter than ||, the option comparisons apply only
		// to an already distributed application. Any other combination falls to the else branch
		// and is rejected.
		ApplicationDeploymentDescription deployedDescription = deployedInformation.getDeploymentDescription();
		// not yet distributed, or distributed again with the same options
		if (deployedState != DASApplicationStatus.DISTRIBUTED && deployedState != DASApplicationStatus.DEPLOYED
				&& deployedState != DASApplicationStatus.RUNNING
				|| !description.isAllTarget() && description.getServerNames().isEmpty()
					&& description.getClusterNames().isEmpty()
					&& (description.getApplicationType() == null
							|| description.getApplicationType().equals(deployedDescription.getApplicationType()))
					&& description.getClassLoading().equals(deployedDescription.getClassLoading())
					&& description.getAutoRedeployInterval() == deployedDescription.getAutoRedeployInterval()
					&& (description.getSecurityDomainName() == null || description.getSecurityDomainName()
							.equals(deployedDescription.getSecurityDomainName()))
					&& description.isFastDeploy() == deployedDescription.isFastDeploy()
					&& description.isKeepGenerated() == deployedDescription.isKeepGenerated()
					&& description.isShared() == deployedDescription.isShared()) {
			// deployment plan check
			String deploymentPlanName = description.getDeploymentPlanName();
			// A null plan name skips this check. A named plan must already be installed.
			if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance()
					.isDeploymentPlanInstalled(deploymentPlanName)) {
				if (logger.isLoggable(JeusMessage_Deploy._202_LEVEL)) {
					logger.log(JeusMessage_Deploy._202_LEVEL, JeusMessage_Deploy._202, deploymentPlanName);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._202, deploymentPlanName);
			}
			// resolve the application type from the archive if the description has none
			JeusModuleType applicationTypeFromDescription = description.getApplicationType();
			ModuleType applicationTypeFromArchive = null;
			JeusModuleType applicationType = null;
			// The type is read from the archive only when the request gives none. The archive is
			// closed in every case. A failure on close is ignored because the type has already
			// been read.
			if (applicationTypeFromDescription == null) {
				File applicationFile = new File(deployedInformation.getApplicationPath());
				// This assertion is checked only when assertions are enabled. It does not stop a
				// missing path in normal runs.
				assert applicationFile.exists();
				AbstractArchive archive = null;
				try {
					archive = ArchiveHelper.openArchive(deployedInformation.getApplicationPath());
					applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_Deploy._357_LEVEL))
						logger.log(JeusMessage_Deploy._357_LEVEL, JeusMessage_Deploy._357, e);
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._357);
				} finally {
					try {
						if (archive != null) {
							archive.close();
						}
					} catch (IOException e) {
						// ignore
					}
				}
				// Only the five Java EE module types are accepted. Anything else, including a null
				// from the resolver, fails with _359 before the description is changed.
				if (ModuleType.EAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.EAR;
				} else if (ModuleType.EJB.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.EJB;
				} else if (ModuleType.CAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.CAR;
				} else if (ModuleType.RAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.RAR;
				} else if (ModuleType.WAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.WAR;
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._359_LEVEL)) {
						logger.log(JeusMessage_Deploy._359_LEVEL, JeusMessage_Deploy._359);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._359);
				}
			} else {
				applicationType = applicationTypeFromDescription;
			}
			// store the resolved application type in the description
			description.setApplicationType(applicationType);
			// From here on the description always carries a non-null type. validateApplication
			// asserts this and switches on it, so it must run after one of these checks.
			if (logger.isLoggable(JeusMessage_Deploy._360_LEVEL)) {
				logger.log(JeusMessage_Deploy._360_LEVEL, JeusMessage_Deploy._360,
						deployedInformation.getApplicationID(), applicationType);
			}
			// A context path and a node Java context apply only to WAR modules. For any other
			// resolved type, the request is rejected.
			if (description.getContextPath() != null && !applicationType.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(JeusMessage_Deploy._361_LEVEL)) {
					logger.log(JeusMessage_Deploy._361_LEVEL, JeusMessage_Deploy._361, applicationType);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._361, applicationType);
			}
			if (description.isNodeJavaContext() && !applicationType.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
					logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationType);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._373, applicationType);
			}
			// Staging mode needs an exploded directory. A packed archive file is rejected with
			// _428.
			if (description.isStagingMode()) {
				File applicationFile = new File(deployedInformation.getApplicationPath());
				assert applicationFile.exists();
				if (!applicationFile.isDirectory()) {
					if (logger.isLoggable(JeusMessage_Deploy._428_LEVEL)) {
						logger.log(JeusMessage_Deploy._428_LEVEL,
								JeusMessageBundles.getMessage(JeusMessage_Deploy._428, deployedInformation.getApplicationID()));
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, deployedInformation.getApplicationID());
				}
			}
			return null;
		} else {
			// The application is already distributed and the request either adds targets or
			// changes an option. The message reports the current state.
			if (logger.isLoggable(JeusMessage_Deploy._198_LEVEL))
				logger.log(JeusMessage_Deploy._198_LEVEL, JeusMessage_Deploy._198,
						deployedInformation.getApplicationID(), deployedState);
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._198, deployedInformation.getApplicationID(), deployedState);
		}
	}

	/**
	 * Redeploy does not compare options against the deployed state or check staging mode. It adds
	 * a path existence check and a dependent library check.
	 */
	private String checkRedeployOptions(ApplicationDeploymentDescription description,
                                        DeploymentInformation deployedInformation) {

        // deployment plan check
        String deploymentPlanName = description.getDeploymentPlanName();
        if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance()
                .isDeploymentPlanInstalled(deploymentPlanName)) {
            if (logger.isLoggable(JeusMessage_Deploy._202_LEVEL)) {
                logger.log(JeusMessage_Deploy._202_LEVEL, JeusMessage_Deploy._202, deploymentPlanName);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._202, deploymentPlanName);
        }

        // resolve the application type from the archive if the description has none
        JeusModuleType applicationTypeFromDescription = description.getApplicationType();
        ModuleType applicationTypeFromArchive = null;
        JeusModuleType applicationType = null;

        final String applicationPath = deployedInformation.getApplicationPath();
        File applicationFile = new File(applicationPath);
        // Here a missing application path is reported as _14 instead of being only asserted.
        if (!applicationFile.exists()) {
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._14, applicationPath);
        }

        if (applicationTypeFromDescription == null) {
            applicationFile = new File(deployedInformation.getApplicationPath());
            AbstractArchive archive = null;
            try {
                archive = ArchiveHelper.openArchive(deployedInformation.getApplicationPath());
                applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Deploy._357_LEVEL))
                    logger.log(JeusMessage_Deploy._357_LEVEL, JeusMessage_Deploy._357, e);
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._357);
            } finally {
                try {
                    if (archive != null) {
                        archive.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            if (ModuleType.EAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.EAR;
            } else if (ModuleType.EJB.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.EJB;
            } else if (ModuleType.CAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.CAR;
            } else if (ModuleType.RAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.RAR;
            } else if (ModuleType.WAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.WAR;
            } else {
                if (logger.isLoggable(JeusMessage_Deploy._359_LEVEL)) {
                    logger.log(JeusMessage_Deploy._359_LEVEL, JeusMessage_Deploy._359);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._359);
            }
        } else {
            applicationType = applicationTypeFromDescription;
        }

        // store the resolved application type in the description
        description.setApplicationType(applicationType);
        if (logger.isLoggable(JeusMessage_Deploy._360_LEVEL)) {
            logger.log(JeusMessage_Deploy._360_LEVEL, JeusMessage_Deploy._360, deployedInformation.getApplicationID(),
                    applicationType);
        }

        if (description.getContextPath() != null && !applicationType.equals(JeusModuleType.WAR)) {
            if (logger.isLoggable(JeusMessage_Deploy._361_LEVEL)) {
                logger.log(JeusMessage_Deploy._361_LEVEL, JeusMessage_Deploy._361, applicationType);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._361, applicationType);
        }
        if (description.isNodeJavaContext() && !applicationType.equals(JeusModuleType.WAR)) {
            if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
                logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationType);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._373, applicationType);
        }

        // Every dependent library must resolve by id and version. The first one that does not
        // resolve stops the check with _724. An empty list passes.
        for (LibraryVersionInfo libraryReference : description.getDependentLibraries()) {
            String id = libraryReference.getLibraryId();
            String version = libraryReference.getVersion();

            LibraryDeploymentInformation libraryDeploymentInformation = getLibraryDeploymentInformation(id,
                    version);
            if (libraryDeploymentInformation == null) {
                if (logger.isLoggable(JeusMessage_Deploy._724_LEVEL)) {
                    logger.log(JeusMessage_Deploy._724_LEVEL, JeusMessage_Deploy._724, id,
                            version);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._724, id, version);
            }
        }
        return null;
    }

	/**
	 * This method runs on the DAS side.
	 *
	 * @param description description
	 * @return Result message
	 */
	private String checkUndeployOptions(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		// swapping will never be undeployed
		if (description.isFindingOldApplication() || description.isFindingNewApplication()
				|| description.isUndeployOldAndNewApplication()) {

		} else {
			// This collects only the target servers that are up. Stopped targets are skipped, so
			// undeploy is allowed when no target is running.
			Set<String> runningServers = new HashSet<String>();
			// NOTE: check whether any of old servers remains. if exists, undeploy not permitted
			if (deployedInformation.isAllTargetDeploy()) {
				// The alive server names are copied into a new list so that removing the DAS does
				// not change the collection ManagedServerManager returned.
				List<String> targetServerNames = new ArrayList<String>(
						ManagedServerManager.aliveServerNamesInDomain());
				// An all-target deployment that excludes the DAS does not check the DAS.
				if (deployedInformation.isExcludeDomainAdminServerFromAllTarget()) {
					targetServerNames.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
				}
				// target servers may be stopped. we consider to undeploy this application in the case
				// where all
				// target servers are not running.
				for (String each : targetServerNames) {
					if (ManagedServerManager.isServiceUp(each)) {
						runningServers.add(each);
					}
				}
			} else {
				// server-name and cluster-name options
				if(!deployedInformation.getServerTargets().isEmpty()) {
					for (String eachServer : deployedInformation.getServerTargets()) {
						if(ManagedServerManager.isServiceUp(eachServer)) {
							runningServers.add(eachServer);
						}
					}
				}
				if(!deployedInformation.getClusterTargets().isEmpty()) {
					for (String eachCluster : deployedInformation.getClusterTargets()) {
						// Cluster targets expand to their alive member servers. The set removes
						// duplicates when a server is also named directly.
						Set<String> clustreNames = ManagedServerManager.aliveServerNamesInCluster(eachCluster);
						for (String eachServer : clustreNames) {
							if(ManagedServerManager.isServiceUp(eachServer)) {
								runningServers.add(eachServer);
							}
						}
					}
				}
			}

			// Undeploy is refused with _40 in two cases: a running server reports more than one
			// deployed information for the request, or any entry still lists other application
			// informations.
			for (String server : runningServers) {
				// When a server's deployment service fails with JeusManagementException, that
				// server is skipped and does not block the undeploy.
				try {
					// find remained applications
					ServerDeploymentServiceMBean deploymentServiceMBean = getServerDeploymentService(server);
					Collection<DeployedApplicationInformation> deployedInformations = deploymentServiceMBean
							.getApplicationInformations(description);
					if (deployedInformations.size() > 1) {
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, deployedInformation.getApplicationID());
					}
					for (DeployedApplicationInformation eachInformation : deployedInformations) {
						if (!eachInformation.getOtherApplicationInformations().isEmpty()) {
							return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, deployedInformation.getApplicationID());
						}
					}
				} catch (JeusManagementException e) {
					// ignore
				}
			}
		}
		return null;
	}

	private String validateApplication(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		// The web profile accepts only WAR applications. Every other type returns its own message
		// before the archive is opened.
		if (JeusEnvironment.currentDomain().isWebProfile()) {
			switch (description.getApplicationType()) {
				case EAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._601, description.getApplicationId());
				case EJB:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._602, description.getApplicationId());
				case RAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._603, description.getApplicationId());
				case CAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._604, description.getApplicationId());
			}
		}
		String applicationPathOnDAS = deployedInformation.getApplicationPath();
		File applicationFile = new File(applicationPathOnDAS);
		// listFiles returns null when the directory cannot be read. That is reported as _374
		// instead of failing later in openArchive.
		if (applicationFile.isDirectory()) {
			File[] files = applicationFile.listFiles();
			if (files == null) {
				// directory cannot be listed
				if (logger.isLoggable(JeusMessage_Deploy._374_LEVEL)) {
					logger.log(JeusMessage_Deploy._374_LEVEL, JeusMessage_Deploy._374, applicationFile);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._374, applicationFile);
			}
		}
		assert applicationFile.exists();
		AbstractArchive archive = null;
		// The outer try makes sure the archive is closed on every return path below, including
		// early error returns.
		try {
			try {
				archive = ArchiveHelper.openArchive(applicationPathOnDAS);
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
					logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), e);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
			}
			JeusModuleType applicationType = description.getApplicationType();
			assert applicationType != null;
			// parse application deployment descriptors
			if (applicationType == JeusModuleType.EAR) {
				// A missing top-level descriptor is tolerated for an EAR. Any other failure,
				// including an Error, is reported as _370.
				try {
					// if descriptor type-based validation, EAR application doesn't have any ddfiles.
					// just ignore FNFException and continue to validation.
					validateDDOfApplication(archive, JeusModuleType.getModuleType(applicationType));
				} catch (FileNotFoundException e) {
					// ignore
				} catch (Throwable e) {
					if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
						logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), e);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
				}
				// application.xml is parsed only as a best effort. It stays null when the entry is
				// absent or fails to parse, and module validation receives it as it is.
				ApplicationType applicationTypeJAXB = null;
				InputStream inputStream = null;
				try {
					inputStream = archive.getEntry("META-INF/application.xml");
					if (inputStream != null) {
						applicationTypeJAXB = (ApplicationType) BindingHelper.getDescriptor(inputStream,
								new ApplicationDeploymentDescriptorFile(), null);
					}
				} catch (Exception e) {
					// ignore
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ioe) {
							// ignore
						}
					}
				}
				// Every archive entry is offered to module validation. A missing descriptor for
				// one entry is skipped, and the first other failure aborts with _371.
				for (Enumeration<String> entries = archive.entries(); entries.hasMoreElements();) {
					String entry = entries.nextElement();
					try {
						validateDDOfModuleInEAR(archive, entry, applicationTypeJAXB);
					} catch (FileNotFoundException e) {
						// every module in the ear file will not have dd files.
						// ignore
					} catch (Throwable e) {
						if (logger.isLoggable(JeusMessage_Deploy._371_LEVEL)) {
							logger.log(JeusMessage_Deploy._371_LEVEL, JeusMessage_Deploy._371, description.getApplicationId(), e);
						}
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._371, description.getApplicationId());
					}
				}
			} else {
				// Non-EAR modules have a single set of descriptors. As with an EAR, a missing
				// descriptor is accepted, and any other Throwable becomes _370.
				try {
					validateDDOfApplication(archive, JeusModuleType.getModuleType(applicationType));
				} catch (FileNotFoundException fnf) {
					// a missing descriptor is not an error here
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
						logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), t);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
				}
			}
		} finally {
			if(archive!=null) {
				try {
					archive.close();					
				} catch (IOException e) {
				}
			}
		}
        return null;
	}

	/**
	 * This method parses deployment descriptors against application to be deployed. Because invalid dds must be alerted
	 * in deployment phase.
	 * 
	 * @param archive application archive
	 * @param moduleType module type, or null to resolve it from the archive
	 * @throws IOException
	 * @throws JAXBException
	 */
	private void validateDDOfApplication(AbstractArchive archive, ModuleType moduleType)
			throws IOException, JAXBException {
		// A null module type is resolved from the archive. If that also gives null, nothing is
		// parsed and the method returns normally.
		if (moduleType == null) {
			// cannot find applicable dd file. so find module type from archive.
			moduleType = ModuleTypeResolver.getModuleType(archive);
		}
		if (moduleType != null) {
			if (moduleType == ModuleType.EAR) {
				// check application.xml,
				// jeus-application.xml if exist
				ApplicationDeploymentDescriptorFile ddfile = new ApplicationDeploymentDescriptorFile();
				// For each type, the standard descriptor is parsed first and then the runtime
				// descriptor. An IOException or JAXBException from either propagates to the
				// caller, which maps it to a message.
				ddfile.getDeploymentDescriptor(archive);
				ApplicationRuntimeDDFile runtimeDDFile = new ApplicationRuntimeDDFile();
				// Modules inside an EAR are not parsed here. validateApplication handles them
				// entry by entry.
				runtimeDDFile.getDeploymentDescriptor(archive);
				// do not check dd's of modules within EAR file here
			} else if (moduleType == ModuleType.EJB) {
				// check ejb-jar.xml, jeus-ejb-jar.xml if exist
				EjbDeploymentDescriptorFile ddfile = new EjbDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				EjbRuntimeDDFile runtimeDDFile = new EjbRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
			} else if (moduleType == ModuleType.CAR) {
				// check application-client.xml, jeus-application-client.xml if
				// exist
				AppClientDeploymentDescriptorFile ddfile = new AppClientDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				AppClientRuntimeDDFile runtimeDDFile = new AppClientRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
            } else if (moduleType == ModuleType.RAR) {
                // check ra.xml, jeus-ra.xml if exist
                ConnectorDeploymentDescriptorFile ddfile = new ConnectorDeploymentDescriptorFile();
                ddfile.getDeploymentDescriptor(archive);
				ConnectorRuntimeDDFile runtimeDDFile = new ConnectorRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
			} else if (moduleType == ModuleType.WAR) {
				// check web.xml, jeus-web-dd.xml if exist
				WebDeploymentDescriptorFile ddfile = new WebDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				WebRuntimeDDFile runtimeDDFile = new WebRuntimeDDFile(null);
				runtimeDDFile.getDeploymentDescriptor(archive);
			}
		}
	}


    /**
     * validate the application deployment descriptor in a module
     *
     * @param earArchive
     * @param moduleEntry
     * @param earDD
     *
     * @throws IOException
     * @throws JAXBException
     */
    private void validateDDOfModuleInEAR(AbstractArchive earArchive,
                                         String moduleEntry,
                                         ApplicationType earDD) throws IOException, JAXBException {
        if (FileUtils.isArchive(moduleEntry)) {
            AbstractArchive moduleArchive = earArchive.getEmbeddedArchive(moduleEntry);
            // The assert runs only with assertions enabled. The close in finally still guards
            // against a null archive.
            assert moduleArchive != null;

            ModuleType moduleType = getModuleTypeFromApplicationDD(moduleEntry, earDD);
            // The type is read from the archive only when there is no EAR descriptor at all. If a
            // descriptor exists but does not list this entry, the type stays null and nothing is
            // validated.
            if (moduleType == null && earDD == null) {
                moduleType = ModuleTypeResolver.getModuleType(moduleArchive);
            }

            // Descriptors are parsed only to validate them, and the parsed results are discarded.
            // A malformed descriptor surfaces as IOException or JAXBException to the caller.
            try {
                if (moduleType != null) {
                    if (moduleType == ModuleType.EAR) {
                        new ApplicationDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new ApplicationRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.EJB) {
                        new EjbDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new EjbRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.CAR) {
                        new AppClientDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new AppClientRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.RAR) {
                        new ConnectorDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new ConnectorRuntimeDDFile().getDeploymentDescriptor(moduleArchive);
                    } else if (moduleType == ModuleType.WAR) {
                        new WebDeploymentDescriptorFile().getDeploymentDescriptor(moduleArchive);
                        new WebRuntimeDDFile(null).getDeploymentDescriptor(moduleArchive);
                    }
                }
            } finally {
                if (moduleArchive != null)
                    try {
                        // A close failure is swallowed so it cannot replace an exception thrown
                        // while parsing.
                        moduleArchive.close();
                    } catch (IOException e) {
                        // ignore
                    }
            }
        } else { // not an archive: validate the descriptor file entry itself
            // For a plain entry, the file name picks the descriptor binding. Names not listed
            // below are read and checked by nothing.
            InputStream in = null;
            try {
                String fileName = FileUtils.getFileNameFromPath(moduleEntry);

                if (fileName.equals("ejb-jar.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new EjbDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-ejb-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new EjbRuntimeDDFile(), null);
                } else if (fileName.equals("web.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new WebDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-web-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new WebRuntimeDDFile(null), null);
                } else if (fileName.equals("application-client.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new AppClientDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-client-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new AppClientRuntimeDDFile(), null);
                } else if (fileName.equals("ra.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new ConnectorDeploymentDescriptorFile(), null);
                } else if (fileName.equals("jeus-connector-dd.xml")) {
                    in = earArchive.getEntry(moduleEntry);
                    BindingHelper.getDescriptor(in, new ConnectorRuntimeDDFile(), null);
                }
            } finally {
                if (in != null)
                    in.close();
            }
        }
    }

    /**
     * Get ModuleType of module from application deployment descriptor
     *
     * @param moduleEntry The specific module entry corresponding to a module
     * @param earDD The ApplicationDeploymentDescriptor instance for the application
     * @return ModuleType corresponding to the module
     */
    private ModuleType getModuleTypeFromApplicationDD(String moduleEntry, ApplicationType earDD) {
        if (moduleEntry == null || earDD == null) {
            return null;
        }

        // The first module whose URI equals the entry decides the type. EAR is never returned from
        // here, so a nested EAR is validated only through the archive-based resolver.
        for (jeus.xml.binding.j2ee.ModuleType moduleType : earDD.getModule()) {
            if (moduleType.getEjb() != null) {
                if (moduleType.getEjb().getValue().equals(moduleEntry)) {
                    return ModuleType.EJB;
                }
            } else if (moduleType.getWeb() != null) {
                // A web module may lack a web URI, so the null check keeps it from being compared.
                if (moduleType.getWeb().getWebUri() != null &&
                        moduleType.getWeb().getWebUri().getValue().equals(moduleEntry)) {
                    return ModuleType.WAR;
                }
            } else if (moduleType.getConnector() != null) {
                if (moduleType.getConnector().getValue().equals(moduleEntry)) {
                    return ModuleType.RAR;
                }
            } else if (moduleType.getJava() != null) {
                if (moduleType.getJava().getValue().equals(moduleEntry)) {
                    return ModuleType.CAR;
                }
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult startApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // A failed pre-start result is still passed on. It is filtered out in
        // startListApplicationInternal and returned unchanged.
        DeploymentResult startResult = preStartApplication(applicationId);
        Map<String, DeploymentResult> startResultMap = startApplicationInternal(deploymentDescription, startResult);
        // The result map is keyed by the description's id, not by applicationId, so the lookup
        // must use the same key.
        return startResultMap.get(deploymentDescription.getApplicationId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> deploymentOptions, boolean concurrently) {
        // Both tables are keyed by application id. A repeated id replaces the earlier description
        // and result.
        Map<String, ApplicationDeploymentDescription> tobeStartedDDtable = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> startResultTable = new ConcurrentHashMap<String, DeploymentResult>();

        for (ApplicationDeploymentDescription deploymentDescription : deploymentOptions) {
            String appId = deploymentDescription.getApplicationId();

            DeploymentResult startResult = preStartApplication(appId);
            tobeStartedDDtable.put(appId, deploymentDescription);
            startResultTable.put(appId, startResult);
        }

        startListApplicationInternal(tobeStartedDDtable, startResultTable, concurrently);
        return startResultTable;
    }

    /**
     * Checks the start permission, then moves the application to STARTING and resolves its target
     * servers. Every failure after the status change puts the previous status back before
     * returning a failed result. A failure for an unknown id returns without touching any status.
     */
    private DeploymentResult preStartApplication(String applicationId) {
        SecurityCommonService.checkPermissionWithRuntimeException(startAppPermission);
        DeploymentResult startResult = new DeploymentResult();

        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        if (deploymentInformation == null) {
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._314, applicationId));
        }

        DASApplicationStatus previousState = deploymentInformation.getStatus().get();
        // This is a compare-and-set from the state just read to STARTING. If another caller
        // changes the status between the read and the set, this start fails with _363 and the
        // status is left as that caller set it.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState,
                DASApplicationStatus.STARTING)) {
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._363, applicationId, previousState,
                    DASApplicationStatus.STARTING, "start"));
        }

        // Only DISTRIBUTED, DEPLOYED and RUNNING applications may start. Any other previous state
        // is restored and reported with _316.
        switch (previousState) {
        case DISTRIBUTED:
        case DEPLOYED:
        case RUNNING:
            // resolve target servers
            List<String> targetServers = getTargetServers(deploymentInformation);

            // initialize targetTable.
            startResult.setupTargetTable(targetServers);

            // if any of application-targeted-servers isn't running, set their
            // message and skip them.
            List<String> tobeStartedServers = new ArrayList<String>();
            for (String targetName : targetServers) {
                try {
                    ManagedServerState targetServerState = ManagedServerManager.getServerState(targetName);
                    // A stopped server is skipped only when its state is not a failed one. Servers
                    // in a failed state stay in the list to be started.
                    if (!ManagedServerManager.isRunning(targetName) && !targetServerState.isFailed()) {
                        startResult.setTargetMessage(targetName, JeusMessageBundles.getMessage(
                                JeusMessage_Deploy._305, targetServerState));
                        startResult.setTargetException(targetName, new Throwable(
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._305, targetServerState)));
                    } else {
                        tobeStartedServers.add(targetName);
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }

            // if there are no servers to be started, return failed result.
            if (tobeStartedServers.isEmpty()) {
                // reset dasApplicationStatus
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);
                return startFailed(startResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315,
                        DASApplicationStatus.RUNNING));
            }

            startResult.setPreviousState(previousState);
            // This stores the full target list, not only tobeStartedServers, so the start step
            // receives the servers skipped above as well.
            startResult.setTargetServers(targetServers);
            return startResult;
        default:
            // reset dasApplicationStatus
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);
            return startFailed(startResult, JeusMessageBundles.getMessage(
                    JeusMessage_Deploy._316, applicationId, previousState, "start"));
        }
    }

    private Map<String, DeploymentResult> startApplicationInternal(ApplicationDeploymentDescription tobeStartedDD, DeploymentResult startResult) {
        Map<String, ApplicationDeploymentDescription> tobeStartedDDtable = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> startResultTable = new ConcurrentHashMap<String, DeploymentResult>();

        tobeStartedDDtable.put(tobeStartedDD.getApplicationId(), tobeStartedDD);
        startResultTable.put(tobeStartedDD.getApplicationId(), startResult);

        return startListApplicationInternal(tobeStartedDDtable, startResultTable, false);
    }

    /**
     * Starts the applications whose pre-start succeeded and waits for all target tasks. Each
     * application ends as RUNNING if any target succeeded, or back in its previous state with a
     * failed result. The returned map is the same startResultTable passed in, updated in place.
     */
    private Map<String, DeploymentResult> startListApplicationInternal(Map<String, ApplicationDeploymentDescription> tobeStartedDDtable, Map<String, DeploymentResult> startResultTable, boolean concurrently) {
        // Drop applications that already failed and collect target servers
        List<String> tobeStartedServers = new ArrayList<String>();
        for (Map.Entry<String, DeploymentResult> entry : startResultTable.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            // An application is dropped only when it failed with a non-empty message. startFailed
            // always sets a bundle message, so every preStartApplication failure is dropped here.
            if (!startResult.isSuccessful() && startResult.getMessage() != null && !startResult.getMessage().isEmpty()) {
                tobeStartedDDtable.remove(entry.getKey());
                continue;
            }
            // Each surviving result overwrites this list, so it ends up holding the target list of
            // the last entry visited. The combined start below schedules every application on that
            // one list.
            tobeStartedServers = startResult.getTargetServers();
        }

        // No application should be started
        if (tobeStartedDDtable.isEmpty()) {
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
                // get data
                String appId = entry.getKey();
                DeploymentResult startResult = startResultTable.get(appId);
                DeploymentInformation deploymentInformation = applications.get(appId);

                // reset dasApplicationStatus
                DASApplicationStatus previousState = startResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);

                // Prepare failed result
                startFailed(startResult, JeusMessageBundles.getMessage(
                        JeusMessage_Deploy._341, appId));
            }
            return startResultTable;
        }

        // If every application passed the checks, start them together on the collected target servers.
        if (tobeStartedDDtable.size() == startResultTable.size()) {
            // The latch is sized to the server count, and await returns only when the count
            // reaches zero. With an empty server list it returns at once and no work is scheduled.
            CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
            List<WorkItem> workList = new ArrayList<WorkItem>();
            for (String targetServer : tobeStartedServers) {
                WorkItem work = deployThreadPool.schedule(new DeployToServerTask(targetServer,
                        "start", tobeStartedDDtable, SecurityCommonService.getCurrentSubject(),
                        deploymentLatch, startResultTable, concurrently));
                workList.add(work);
            }
            try {
                deploymentLatch.await();
            } catch (InterruptedException e) {
                logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);

                for (WorkItem workItem : workList) {
                    workItem.cancel();
                }
            }
        } else { // Otherwise start each application on its own target servers
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
                // get data
                String appId = entry.getKey();
                ApplicationDeploymentDescription tobeStartedDD = entry.getValue();
                DeploymentResult startResult = startResultTable.get(appId);
                tobeStartedServers = startResult.getTargetServers();

                // concurrent deployment.
                CountDownLatch deploymentLatch = new CountDownLatch(tobeStartedServers.size());
                List<WorkItem> workList = new ArrayList<WorkItem>();
                for (String targetServer : tobeStartedServers) {
                    WorkItem work = deployThreadPool.schedule(new DeployToServerTask(targetServer, "start",
                            tobeStartedDD, SecurityCommonService.getCurrentSubject(), deploymentLatch, startResult));
                    workList.add(work);
                }
                try {
                    deploymentLatch.await();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);

                    for (WorkItem workItem : workList) {
                        workItem.cancel();
                    }
                }
            }
        }

        // After deploying, arrange DeploymentInormation and DeploymentResult.
        for (Map.Entry<String, ApplicationDeploymentDescription> entry : tobeStartedDDtable.entrySet()) {
            // get data
            String appId = entry.getKey();
            DeploymentResult startResult = startResultTable.get(appId);
            DeploymentInformation deploymentInformation = applications.get(appId);

            if (startResult.anyTargetSuccessful()) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
                for (Map.Entry<String, Throwable> errorEntry : startResult.getTargetExceptionTable().entrySet()) {
                    String targetServer = errorEntry.getKey();
                    // An entry holding NullThrowable is read as a target that started without
                    // error. Only those targets are recorded as RUNNING.
                    if (errorEntry.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.RUNNING);
                    }
                }

                deploymentInformation.setOnlyDistribute(false);

                // STARTING moves to RUNNING once at least one target succeeded, even if other
                // targets failed.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING,
                        DASApplicationStatus.RUNNING);

                startSucceeded(startResult);
            } else {
                // reset dasApplicationStatus
                DASApplicationStatus previousState = startResult.getPreviousState();
                // If no target succeeded, the status goes back to the state saved before the
                // start, so the application does not stay in STARTING.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STARTING, previousState);

                startFailed(startResult, JeusMessageBundles.getMessage(
                        JeusMessage_Deploy._341, appId));
            }
        }

        return startResultTable;
    }

    /**
     * Set DeploymentResult as failed status
     *
     * @param deploymentResult
     * @param message
     * @return set and returned deploymentResult
     */
    private DeploymentResult startFailed(DeploymentResult deploymentResult, String message) {
        // Both helpers change the passed result in place and return the same object.
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);
        return deploymentResult;
    }

    /**
     * Set DeploymentResult as success status
     *
     * @param deploymentResult
     * @return set and returned deploymentResult
     */
    private DeploymentResult startSucceeded(DeploymentResult deploymentResult) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        return deploymentResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD) {
        return deploy(applicationId, tobeDeployedDD, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD, boolean upgrade) {
        // The deploy permission is checked before distribute, so a denied caller changes nothing.
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);
        DeploymentResult result = distribute(applicationId, tobeDeployedDD, upgrade);

        if (!result.isSuccessful()) {
            return result;
        }

        // A null id falls back to the description's id, the key startApplication uses for its
        // result.
        if (applicationId == null) {
            applicationId = tobeDeployedDD.getApplicationId();
        }

        DeploymentResult startResult = startApplication(applicationId, tobeDeployedDD);
        // Distribute messages are copied onto the start result and replace any start message for
        // the same target.
        for (String target : result.getTargetMessageTable().keySet()) {
            startResult.setTargetMessage(target, result.getTargetMessageTable().get(target));
        }

        return startResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently) {
        SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);
        Map<String, DeploymentResult> deploymentResultTable = distribute(deploymentOptions, upgrade, concurrently);

        List<ApplicationDeploymentDescription> tobeStartedDD = new ArrayList<ApplicationDeploymentDescription>();

        for (Map.Entry<String, DeploymentResult> entry : deploymentResultTable.entrySet()) {
            String appName = entry.getKey();
            DeploymentResult deploymentResult = entry.getValue();
            if (deploymentResult.isSuccessful()) {
                // Only the id is carried into the start request. Applications that failed to
                // distribute are not started and keep their distribute result.
                ApplicationDeploymentDescription appDD = new ApplicationDeploymentDescription();
                appDD.setApplicationId(appName);
                tobeStartedDD.add(appDD);
            }
        }

        // no application was distributed successfully
        if (tobeStartedDD.isEmpty()) {
            // When nothing was distributed, each non-empty target message is wrapped with _437.
            // Replacing the value of an existing key is not a structural change, so iterating the
            // same map stays valid.
            for (Map.Entry<String, DeploymentResult> entry : deploymentResultTable.entrySet()) {
                DeploymentResult distResult = entry.getValue();
                Map<String, String> distMsgTable = distResult.getTargetMessageTable();
                for (Map.Entry<String, String> msgEntry : distMsgTable.entrySet()) {
                    String distMsg = msgEntry.getValue();
                    if (distMsg != null && !distMsg.isEmpty()) {
                        distMsgTable.put(msgEntry.getKey(),
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._437, distMsg));
                    }
                }
            }
            return deploymentResultTable;
        }

        // start the successfully distributed applications
        Map<String, DeploymentResult> startResultTable = startApplication(tobeStartedDD, concurrently);

        // merge distribute & start deployment result.
        for (Map.Entry<String, DeploymentResult> entry : startResultTable.entrySet()) {
            // get data
            String appId = entry.getKey();
            DeploymentResult startResult = entry.getValue();
            DeploymentResult distributeResult = deploymentResultTable.get(appId);

            Map<String, Throwable> distributeTargetExTable = distributeResult.getTargetExceptionTable();
            Map<String, String> distributeTargetMsgTable = distributeResult.getTargetMessageTable();
            Map<String, Throwable> startTargetExTable = startResult.getTargetExceptionTable();
            Map<String, String> startTargetMsgTable = startResult.getTargetMessageTable();

            DeploymentInformation deploymentInformation = applications.get(appId);
            deploymentInformation.setOnlyDistribute(false);

            // updateDuplicatedErrorTable
            for (Map.Entry<String, Throwable> exEntry : startTargetExTable.entrySet()) {
                String target = exEntry.getKey();
                Throwable startEx = exEntry.getValue();
                Throwable distributeEx = distributeTargetExTable.get(target);
                // A start exception replaces a distribute entry only when that entry is a
                // NullThrowable. A real distribute error for the target is kept.
                if (distributeEx instanceof DeploymentResult.NullThrowable) {
                    distributeTargetExTable.put(target, startEx);
                }
            }

            // updateDuplicatedErrorMessageTable
            for (Map.Entry<String, String> msgEntry : startTargetMsgTable.entrySet()) {
                String target = msgEntry.getKey();
                String startMsg = msgEntry.getValue();
                String distMsg = distributeTargetMsgTable.get(target);
                // An empty start message leaves the distribute message as is. When both exist, the
                // target gets the _437-wrapped distribute message and the _438-wrapped start
                // message on two lines.
                if (startMsg != null && !startMsg.isEmpty()) {
                    if (distMsg != null && !distMsg.isEmpty()) {
                        distributeTargetMsgTable.put(target,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._437, distMsg) + "\n"
                                        + JeusMessageBundles.getMessage(JeusMessage_Deploy._438, startMsg));
                    } else {
                        distributeTargetMsgTable.put(target,
                                JeusMessageBundles.getMessage(JeusMessage_Deploy._438, startMsg));
                    }
                }
            }
        }

        // The distribute table is returned with start exceptions and messages merged in. Each
        // entry's success flag is still the one from distribute.
        return deploymentResultTable;
    }

    /**
     * Redeploys an existing application to all of its targets. The steps run in a fixed order:
     * claim the status, validate, pick the path case, build the new description, deploy on every
     * running target in parallel, then either update domain.xml or roll back.
     */
    @Override
    public DeploymentResult redeploy(String applicationId, ApplicationDeploymentDescription newDeploymentDescription) {
        SecurityCommonService.checkPermissionWithRuntimeException(redeployPermission);
        // create the result of this redeployment
        DeploymentResult deploymentResult = new DeploymentResult();
        String errorMessage;
        DeploymentInformation deploymentInformation = getApplication(applicationId, false);

        // An unknown id fails before the status is claimed, so no status is restored and no
        // DeploymentInformation goes to redeployFailed.
        if (deploymentInformation == null) {
            if (logger.isLoggable(_16_LEVEL)) {
                logger.log(_16_LEVEL, _16, applicationId);
            }
            errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId);
            return redeployFailed(deploymentResult, errorMessage, null, false);
        }

        // redeploy is refused while the application is installed or deployed
        DASApplicationStatus previousState = deploymentInformation.getStatus().get();
        // Claims the application by moving its status from the value just read to DISTRIBUTING. If
        // another operation changed the status in between, the claim fails and there is nothing to
        // restore. Every failure return after a successful claim must move DISTRIBUTING back to
        // previousState, or to DEPLOYED in case 4. Otherwise the application stays in
        // DISTRIBUTING.
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.DISTRIBUTING)) {
            errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId, previousState, DASApplicationStatus.DISTRIBUTING, "redeploy");
            return redeployFailed(deploymentResult, errorMessage, null, false);
        } else {
            // Even after a successful claim, INSTALLED and DEPLOYED applications are refused, and
            // the claim is undone first.
            if (previousState == DASApplicationStatus.INSTALLED || previousState == DASApplicationStatus.DEPLOYED) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationId, previousState, "redeploy");
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
            }
        }

        // the application must be redeployable except when it was installed before redeploying
        if (!deploymentInformation.isInstalledBeforeRedeploying()) {
            errorMessage = checkRedeployPossible(deploymentInformation);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, true);
            }
        }

        // found deployment case for redeploy
        // case 1. installed before redeploying and the application path is not an absolute path
        // case 2. installed before redeploying and the application path is an absolute path
        // case 3. not installed before redeploying, the existing path is absolute and a new application path is given
        // case 4. not installed before redeploying and no new application path is given
        int redeployCase = 0;
        // After this block redeployCase is always 1 to 4. The three checks under a new application
        // path cover every installed and absolute combination, and each other branch assigns a
        // case.
        if (deploymentInformation.isInstalledBeforeRedeploying()) {
            if (!deploymentInformation.isAbsolutePath()) {
                redeployCase = 1;
            } else {
                redeployCase = 2;
            }
        } else {
            // these combinations with a new application path are not supported:
            // 1. the existing application is installed
            // 2. the existing application is not installed and has a relative path
            if (newDeploymentDescription.getApplicationPath() != null) {
                // the existing application is installed
                if (deploymentInformation.isInstalled()) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._434, applicationId);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }

                // the existing application is not installed and has a relative path
                if (!deploymentInformation.isInstalled() && !deploymentInformation.isAbsolutePath()) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._435, applicationId);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }

                // redeploy not installed application with deployment option
                if (!deploymentInformation.isInstalled() && deploymentInformation.isAbsolutePath()) {
                    redeployCase = 3;
                }
            } else {
                redeployCase = 4;
            }
        }

        // prepare rollback information in case new application needs to be backed up.
        if (redeployCase == 3) {

            deploymentInformation.prepareRollbackInformation();
        } else if (redeployCase == 4) {
            // discard stale rollback information
            if (deploymentInformation.getRollbackInformation() != null) {
                deploymentInformation.setRollbackInformation(null);
            }
        }

        // check errors in deployment options
        try {
            errorMessage = checkRedeployOptions(newDeploymentDescription, deploymentInformation);
            if (errorMessage != null) {
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
            }
        } catch (Throwable t) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return redeployFailed(deploymentResult, t.getMessage(), deploymentInformation, false);
        }

        // in case of upgrade deployment descriptor while redeploying
        boolean upgrade = newDeploymentDescription.isUpgradeDeploymentDescriptorWhileRedeploying();
        // Upgrading the descriptor is refused for case 4, which has no new path and no rollback
        // information.
        if (upgrade && redeployCase == 4) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);

            if (logger.isLoggable(_234_LEVEL)) {
                logger.log(_234_LEVEL, _234);
            }
            errorMessage = JeusMessageBundles.getMessage(_234);
            return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
        }

        if (upgrade) {
            try {
                // Case 3 upgrades the descriptor at the newly given path; the other cases upgrade
                // it at the current path.
                String applicationPathToUpgrade = deploymentInformation.getApplicationPath();
                if (redeployCase == 3) {
                    applicationPathToUpgrade = newDeploymentDescription.getApplicationPath();
                }

                if (logger.isLoggable(_233_LEVEL)) {
                    logger.log(_233_LEVEL, _233, applicationId);
                }
                upgradeApplicationDD(applicationId, applicationPathToUpgrade);
            } catch (Throwable e) {
                if (logger.isLoggable(_236_LEVEL)) {
                    logger.log(_236_LEVEL, _236, e);
                }
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                errorMessage = JeusMessageBundles.getMessage(_235);
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
            }
        }

        // validate application
        errorMessage = validateApplication(newDeploymentDescription, deploymentInformation);
        if (errorMessage != null) {
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
        }

        // split case by application path
        if (redeployCase == 1 | redeployCase == 2) {
            // keep the current application path

            // current path of application's deployment information (old)
            String newApplicationPath = deploymentInformation.getApplicationPath();
            assert newApplicationPath != null;
            // Cases 1 and 2 always keep the current path, even when the new description carries
            // one.
            newDeploymentDescription.setDASApplicationPath(newApplicationPath);
        } else if (redeployCase == 3) {
            // case where previous application is not installed and a new application path is given
            // new application path ( new )
            String newApplicationPath = newDeploymentDescription.getApplicationPath();
            assert newApplicationPath != null;
            deploymentInformation.setApplicationPath(newApplicationPath);

            // gracefulredeploy support
            deploymentInformation.setSupportGracefulRedeploy(checkGracefulRedeploymentSupport(newApplicationPath));

            // Case 3 marks the application as not installed with an absolute path, the same
            // combination case 3 required when it was chosen.
            deploymentInformation.setInstalled(false);
            // redeploying the new application is an absolute path
            deploymentInformation.setAbsolutePath(true);

            ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation
                    .getDeploymentDescription();
            assert existingDeploymentDescription != null;

            // Staging mode follows the existing description, not the new one.
            if (existingDeploymentDescription.isStagingMode()) {
                errorMessage = processStaging(deploymentInformation, newDeploymentDescription);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }
                newDeploymentDescription.setStagingMode(true);
            } else {
                newDeploymentDescription.setDASApplicationPath(newApplicationPath);
                newDeploymentDescription.setStagingMode(false);
            }
        } else if (redeployCase == 4) {
            ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation
                    .getDeploymentDescription();
            assert existingDeploymentDescription != null;
            if (existingDeploymentDescription.isStagingMode()) {
                errorMessage = processStaging(deploymentInformation, newDeploymentDescription);
                if (errorMessage != null) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }
                newDeploymentDescription.setStagingMode(true);
            } else {
                // reuse the existing application path
                String existingApplicationPath = deploymentInformation.getApplicationPath();
                assert existingApplicationPath != null;
                newDeploymentDescription.setDASApplicationPath(existingApplicationPath);
                newDeploymentDescription.setStagingMode(false);
            }

            // With forced normal redeployment the graceful checks below are skipped. This also
            // keeps them from reading the rollback information that case 4 cleared.
            newDeploymentDescription.setForceNormalRedeployment(true);
        }

        // graceful redeployment is not allowed with shared class loading
        if (deploymentInformation.isSupportGracefulRedeploy() && deploymentInformation.getDeploymentDescription().getClassLoading() == ClassLoading.SHARED) {
            if (logger.isLoggable(_372_LEVEL)) {
                logger.log(_372_LEVEL, _372, applicationId);
            }

            errorMessage = JeusMessageBundles.getMessage(_372, applicationId);
            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
        }

        // if the old application supported graceful redeployment, the new one must support it too
        if (newDeploymentDescription.isForceNormalRedeployment() == false) {
            assert deploymentInformation.getRollbackInformation() != null;

            if (deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy()) {
                if (deploymentInformation.isSupportGracefulRedeploy() == false) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    errorMessage = JeusMessageBundles.getMessage(_34, applicationId);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }
            }
        }

        boolean editPathInXml = false;
        boolean editPlanInXml = false;
        if (redeployCase == 1 || redeployCase == 2 || redeployCase == 3) {
            assert deploymentInformation.getRollbackInformation() != null;
            // need to edit application path in XML
            String oldApplicationPath = deploymentInformation.getRollbackInformation().getOldApplicationPath();
            String newApplicationPath = deploymentInformation.getApplicationPath();
            assert oldApplicationPath != null && newApplicationPath != null;
            // For case 3 the current path is the newly given one, so a new path that differs from
            // the old one is written to domain.xml.
            if (!newApplicationPath.equals(oldApplicationPath))
                editPathInXml = true;

            // need to edit deployment plan in XML
            ApplicationDeploymentDescription oldApplicationDeploymentDescription = deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription();
            assert oldApplicationDeploymentDescription != null;
            String oldDeploymentPlanName = oldApplicationDeploymentDescription.getDeploymentPlanName();
            String newDeploymentPlanName = newDeploymentDescription.getDeploymentPlanName();
            // The plan is rewritten only when a new plan name is given and differs from the old
            // one.
            if (newDeploymentPlanName != null && !newDeploymentPlanName.equals(oldDeploymentPlanName))
                editPlanInXml = true;
        }

        boolean dependentLibrariesChanged = false;
        List<LibraryVersionInfo> currentDependentLibraries = deploymentInformation.getDependentLibraries();
        // List.equals compares in order, so the same libraries listed in a different order count
        // as a change. The dependency entries are then rewritten.
        if (!currentDependentLibraries.equals(newDeploymentDescription.getDependentLibraries()))
            dependentLibrariesChanged = true;

        // filling in the contents configured from the current deployment description
        ApplicationDeploymentDescription existingDeploymentDescription = deploymentInformation.getDeploymentDescription();
        // Targets, class loading, context path, virtual host and the other settings below always
        // come from the existing description, so a redeploy cannot change them.
        newDeploymentDescription.setApplicationName(existingDeploymentDescription.getApplicationName());
        newDeploymentDescription.setApplicationType(existingDeploymentDescription.getApplicationType());
        newDeploymentDescription.setAllTarget(existingDeploymentDescription.isAllTarget());
        newDeploymentDescription.setServerNames(existingDeploymentDescription.getServerNames());
        newDeploymentDescription.setClusterNames(existingDeploymentDescription.getClusterNames());
        newDeploymentDescription.setSecurityDomainName(existingDeploymentDescription.getSecurityDomainName());
        newDeploymentDescription.setClassLoading(existingDeploymentDescription.getClassLoading());
        newDeploymentDescription.setFastDeploy(existingDeploymentDescription.isFastDeploy());
        newDeploymentDescription.setKeepGenerated(existingDeploymentDescription.isKeepGenerated());
        newDeploymentDescription.setAutoRedeployInterval(existingDeploymentDescription.getAutoRedeployInterval());
        newDeploymentDescription.setShared(existingDeploymentDescription.isShared());

        newDeploymentDescription.setContextPath(existingDeploymentDescription.getContextPath());
        newDeploymentDescription.setNodeJavaContext(existingDeploymentDescription.isNodeJavaContext());
        newDeploymentDescription.setVirtualHostName(existingDeploymentDescription.getVirtualHostName());
        newDeploymentDescription.setExcludeDomainAdminServerFromAllTarget(existingDeploymentDescription.isExcludeDomainAdminServerFromAllTarget());

        // keep the existing deployment plan when no new one is given
        if (newDeploymentDescription.getDeploymentPlanName() == null) {
            if (existingDeploymentDescription.getDeploymentPlanName() != null)
                newDeploymentDescription.setDeploymentPlanName(existingDeploymentDescription.getDeploymentPlanName());
        }

        // in case of a distribute only option during redeploying
        if (newDeploymentDescription.isDistributeOnlyOnRedeploy()) {
            newDeploymentDescription.setOnlyDistribute(true);
            deploymentInformation.setOnlyDistribute(true);
        }

        // From here deploymentInformation returns the new description.
        // existingDeploymentDescription keeps the old one so informDeploymentPlanNotApplied can
        // still be told about the old plan.
        deploymentInformation.setDeploymentDescription(newDeploymentDescription);

        // Only RUNNING and DISTRIBUTED applications continue to distribution.
        switch (previousState) {
            case RUNNING:
                break;
            case DISTRIBUTED:
                // a distributed application is only distributed again
                newDeploymentDescription.setDistributeOnlyOnRedeploy(true);
                break;
            default:
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);

                errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationId, previousState, "redeploy");
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
        }

        // distribute and deploy
        String message = null;
        List<String> targetServers = getTargetServers(deploymentInformation);

        deploymentResult.setupTargetTable(targetServers);
        // One count per target. Skipped servers count down here, and running servers get the latch
        // through their DeployToServerTask, so await returns only when the count reaches zero. An
        // empty target list gives a zero count and no wait.
        CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            if (!ManagedServerManager.isServiceUp(target)) {
                // skip servers that are not running
                deploymentLatch.countDown();
                // The count can reach zero here only if every earlier target was also skipped or
                // its task has already counted down. So _343 is set only when the last target in
                // the list is down and nothing else is pending.
                if (deploymentLatch.getCount() == 0)
                    message = JeusMessageBundles.getMessage(_343);
                continue;
            }
            deployThreadPool.schedule(new DeployToServerTask(target,
                    "redeploy", newDeploymentDescription, SecurityCommonService.getCurrentSubject(),
                    deploymentLatch, deploymentResult));
        }

        try {
            // An interrupt ends the wait early. The results are then read as they stand, while
            // scheduled tasks may still be running.
            deploymentLatch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }

        if (deploymentResult.allTargetSuccessful()) {
            // Case 4 reaches the domain.xml update only when its dependent libraries changed.
            // Single | evaluates every operand; with booleans the result equals ||.
            if (redeployCase == 1 | redeployCase == 2 | redeployCase == 3 | dependentLibrariesChanged) {
                // we need to change domain.xml
                synchronized (this) {
                    // domain.xml is touched only with persistent deploy enabled, an actual change,
                    // and the application still registered. If the configuration lock is not
                    // acquired, the update is skipped without setting a message.
                    if ((editPathInXml || editPlanInXml || dependentLibrariesChanged) && JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationId)) {
                        if (acquireConfigurationLock()) {
                            try {
                                DomainType domainType = (DomainType) configurationManagerMBean
                                        .getEditingDomainType();

                                // search deployed application by applicationId
                                DeployedApplicationsType deployedApplicationsType = domainType
                                        .getDeployedApplications();

                                // The label lets the loop leave the whole if block as soon as the
                                // matching entry has been updated. The save below runs whether or
                                // not a match was found.
                                searches:
                                if (deployedApplicationsType != null) {
                                    List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType
                                            .getDeployedApplication();

                                    for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                                        if (deployedApplicationType.getId().equals(applicationId)) {
                                            // update application path in domain.xml
                                            if (editPathInXml)
                                                deployedApplicationType.setPath(deploymentInformation
                                                        .getApplicationPath());

                                            // update deployment plan in domain.xml
                                            if (editPlanInXml)
                                                deployedApplicationType.setPlan(newDeploymentDescription
                                                        .getDeploymentPlanName());

                                            // update dependent library information in domain.xml and
                                            // DeploymentInformation
                                            if (dependentLibrariesChanged) {
                                                // remove application id from wantedby list of libraries which this
                                                // application had wanted
                                                List<LibraryVersionInfo> removed = new ArrayList<LibraryVersionInfo>();
                                                // Entries to drop are collected first and removed in
                                                // a second loop. This way the list being iterated is
                                                // never modified during iteration, even if it is the
                                                // same list deploymentInformation returns.
                                                for (LibraryVersionInfo info : currentDependentLibraries) {
                                                    String libraryId = info.getLibraryId();
                                                    String version = info.getVersion();

                                                    getLibraryDeploymentInformation(libraryId, version)
                                                            .removeDependentApplication(applicationId);
                                                    removed.add(info);

                                                }

                                                for (LibraryVersionInfo info : removed) {
                                                    deploymentInformation.getDependentLibraries().remove(info);
                                                }

                                                // setup dependent library information of this application
                                                deployedApplicationType
                                                        .setDependentLibraries(new DependentLibrariesType());
                                                for (LibraryVersionInfo info : newDeploymentDescription
                                                        .getDependentLibraries()) {
                                                    // The old entries were replaced by a fresh
                                                    // DependentLibrariesType, so the new library list is
                                                    // written whole, not merged.
                                                    DependentLibraryType dependentLibrary = new DependentLibraryType();
                                                    String libraryId = info.getLibraryId();
                                                    String version = info.getVersion();
                                                    dependentLibrary.setId(libraryId);
                                                    dependentLibrary.setVersion(version);
                                                    deployedApplicationType.getDependentLibraries()
                                                            .getDependentLibrary().add(dependentLibrary);

                                                    // add application id to wantedby list of libraries of this
                                                    // application
                                                    getLibraryDeploymentInformation(libraryId, version)
                                                            .addDependentApplication(applicationId);

                                                    deploymentInformation.getDependentLibraries().add(info);
                                                }
                                            }

                                            break searches;
                                        }
                                    }
                                }
                                // Only path and plan changes are listed. A dependent library
                                // change is saved with the domain type but adds no entry.
                                List<String> changeList = new ArrayList<String>();
                                if (editPathInXml)
                                    changeList.add(QueryFactory.getApplicationPath(applicationId));
                                if (editPlanInXml)
                                    changeList.add(QueryFactory.getDeploymentPlan(applicationId));
                                configurationManagerMBean.saveDomainType(domainType, changeList);

                                boolean result = updateToXML("redeploy application[" + applicationId + "]");
                                if (result) {
                                    if (logger.isLoggable(_10_LEVEL)) {
                                        logger.log(_10_LEVEL, _10, deploymentInformation.getApplicationPath());
                                    }
                                } else {
                                    if (logger.isLoggable(_21_LEVEL)) {
                                        logger.log(_21_LEVEL, _21);
                                    }
                                }
                            } catch (ConfigurationException e) {
                                if (logger.isLoggable(_55_LEVEL)) {
                                    logger.log(_55_LEVEL, _55, e);
                                }
                                // This overwrites the _343 message, if any; the redeploy still
                                // counts as successful.
                                message = "An exception occurred while writing XML. This application will be not deployed when the target servers restart.";
                            }
                        }
                    }
                }
            }

            // Update autoRedeployInfo & autoRedeployTask
            unsetAutoRedeployTask(deploymentInformation);
            // The auto-redeploy task is rebuilt from the new description and the path
            // deploymentInformation now holds.
            setAutoRedeployTask(newDeploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);

            assert deploymentInformation.getRollbackInformation() != null;
            if ((newDeploymentDescription.isForceNormalRedeployment() == false)
                    && deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() == true
                    && deploymentInformation.isSupportGracefulRedeploy() == true) {
                // This replaces any earlier message, including the notice about failing to write
                // XML.
                message = "Successfully completed graceful redeployment.";
            }

            // Inform deployment plan
            informDeploymentPlanNotApplied(existingDeploymentDescription);
            informDeploymentPlanApplied(newDeploymentDescription);

            // The final status is DISTRIBUTED when only distribution was requested or the
            // application was DISTRIBUTED before; otherwise it is RUNNING.
            if ( newDeploymentDescription.isDistributeOnlyOnRedeploy() )
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);
            else
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.RUNNING);

            return redeploySucceeded(deploymentResult, message, deploymentInformation);
        } else {
            // Only cases 1 to 3 keep rollback information to restore the old application from.
            if (redeployCase == 1 | redeployCase == 2 | redeployCase == 3) {
                assert deploymentInformation.getRollbackInformation() != null;
                // When both the old and the new application support graceful redeployment, nothing
                // is undeployed or restored; only the status is put back.
                if ((deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() == true)
                        && (deploymentInformation.isSupportGracefulRedeploy() == true)) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    errorMessage = JeusMessageBundles.getMessage(_420, applicationId);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }

                // The backed-up file is restored before the new application is undeployed and the
                // old one is brought back.
                if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                    restoreBackedUpApplicationFile(deploymentInformation);
                }

                // undeploy the application from all targets succeeded at above procedures
                List<String> targetServersSucceeded = getTargetsSucceeded(deploymentResult);
                // The new application is removed from every target where it succeeded.
                undeployNewForRollbackSuccess(targetServersSucceeded, deploymentInformation.getDeploymentDescription());

                List<String> targetServersFailedBeforeUndeploying = getTargetsFailedBeforeUndeploying(deploymentResult);
                // Targets that failed before undeploying are removed from targetServers, and only
                // the rest get the old application back. When every target failed before
                // undeploying, no restore runs and the method falls through to the same _422
                // failure below.
                if (targetServersFailedBeforeUndeploying.size() != targetServers.size()) {
                    // restore the old application on the targets except those that failed before undeploying
                    for (String targetServerFailedBeforeUndeploying : targetServersFailedBeforeUndeploying) {
                        targetServers.remove(targetServerFailedBeforeUndeploying);
                    }

                    // A previously DISTRIBUTED application is only distributed again, so its
                    // targets end in the state they had before this call.
                    if (previousState == DASApplicationStatus.DISTRIBUTED) {
                        distributeOldForRollbackSuccess(targetServers,
                                deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription());
                    } else {
                        deployOldForRollbackSuccess(targetServers,
                                deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription());
                    }

                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
                    errorMessage = JeusMessageBundles.getMessage(_422, applicationId);
                    return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
                }
            } else {
                // Case 4 cleared its rollback information before validation, so the old
                // application cannot be brought back. The application is undeployed from every
                // target and left as DEPLOYED rather than previousState.
                undeployForRollbackFailure(targetServers, deploymentInformation);
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DEPLOYED);
                errorMessage = JeusMessageBundles.getMessage(_423, applicationId);
                return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
            }

            deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
            errorMessage = JeusMessageBundles.getMessage(_422, applicationId);
            return redeployFailed(deploymentResult, errorMessage, deploymentInformation, false);
        }
    }

    /**
     * Checks whether redeploy of an application can be made or not.
     */
    private String checkRedeployPossible(DeploymentInformation deploymentInformation) {
        Set<String> runningServers = new HashSet<String>();
        if (deploymentInformation.isAllTargetDeploy()) {
            // Copied into a new list so the domain admin server can be removed without altering
            // the set that ManagedServerManager returned.
            List<String> allServerTargets = new ArrayList<String>(ManagedServerManager.aliveServerNamesInDomain());
            if (deploymentInformation.isExcludeDomainAdminServerFromAllTarget()) {
                // The domain admin server is left out of an all-target deploy when the deployment
                // asks for it.
                allServerTargets.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
            }

            for (String serverName : allServerTargets) {
                if (ManagedServerManager.isServiceUp(serverName)) {
                    runningServers.add(serverName);
                }
            }
        } else								// selective target deploy
        {
            if (!deploymentInformation.getServerTargets().isEmpty()) {
                for (String serverName : deploymentInformation.getServerTargets()) {
                    if (ManagedServerManager.isServiceUp(serverName)) {
                        runningServers.add(serverName);
                    }
                }
            }

            if (!deploymentInformation.getClusterTargets().isEmpty()) {
                for (String clusterName : deploymentInformation.getClusterTargets()) {
                    Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
                    for (String clusterMember : clusterMembers) {
                        if (ManagedServerManager.isServiceUp(clusterMember)) {
                            runningServers.add(clusterMember);
                        }
                    }
                }
            }
        }

		/*
         * Checks whether redeploy of an application can be made or not.
		 * 1. Each "application" must have only one active version on running servers. In other words, an "application" cannot be distributed with
		 * two "ApplicationIDs" to a server.
		 * 2. If another "application" is deployed on a running server together with the application, redeployment is canceled.
		 */
        for (String server : runningServers) {
            try {
                // A server whose deployment service cannot be reached or answered with a
                // JeusManagementException is skipped, so it never blocks the redeploy.
                ServerDeploymentServiceMBean serverDeploymentService = getServerDeploymentService(server);

                // get application informations
                Collection<DeployedApplicationInformation> applicationInformations = serverDeploymentService.getApplicationInformations(deploymentInformation.getDeploymentDescription());

                // check rule 1
                if (applicationInformations.size() > 1) {
                    return JeusMessageBundles.getMessage(JeusMessage_Deploy._505, deploymentInformation.getApplicationID());
                }

                // check rule 2
                for (DeployedApplicationInformation applicationInformation : applicationInformations) {
                    if (!applicationInformation.getOtherApplicationInformations().isEmpty()) {
                        return JeusMessageBundles.getMessage(JeusMessage_Deploy._505, deploymentInformation.getApplicationID());
                    }
                }
            } catch (JeusManagementException jme) {
                //nop.
            }
        }

        // rule check is ok to redeploy
        deploymentInformation.setRollbackInformation(null);
        // null means redeploy may proceed; any other value is the message explaining why not.
        // Rollback information is cleared only on this path.
        return null;	// all ok
    }

    private void restoreBackedUpApplicationFile(DeploymentInformation deploymentInformation) {
        assert deploymentInformation != null;
        assert deploymentInformation.getRollbackInformation() != null;
        assert deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null;
        assert deploymentInformation.getApplicationPath() != null;

        File backupApplicationFile = new File(deploymentInformation.getRollbackInformation().getBackupApplicationPath());
        File failedApplicationFile = new File(deploymentInformation.getApplicationPath());

        // cp with last modified time
        try {
            // renameTo can fail, for instance across file systems. The copy fallback keeps the
            // backup's last-modified time.
            if (!backupApplicationFile.renameTo(failedApplicationFile)) {
                FileUtils.copyWithLastModified(backupApplicationFile, failedApplicationFile);
            }
        } catch (IOException ioe) {
            if (logger.isLoggable(JeusMessage_Deploy._431_LEVEL)) {
                logger.log(JeusMessage_Deploy._431_LEVEL, JeusMessageBundles.getMessage(JeusMessage_Deploy._431, deploymentInformation.getApplicationID()));
            }
        }

        // delete tempdir, ignore error
        try {
            // The backup's whole parent directory is deleted, so the backup must sit in a
            // directory of its own.
            FileUtils.deleteDirectoryRecursively(backupApplicationFile.getParent());
        } catch (IOException whatever) {
            //nop
        }

        // Clearing the path keeps redeployFailed from trying to restore the same backup a second
        // time.
        deploymentInformation.getRollbackInformation().setBackupApplicationPath(null);
    }

    private List<String> getTargetsSucceeded(DeploymentResult deploymentResult) {
        List<String> targetsSucceeded = new ArrayList<String>();
        for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            // A NullThrowable entry in the exception table marks a target that succeeded.
            if (entry.getValue() instanceof DeploymentResult.NullThrowable) {
                targetsSucceeded.add(entry.getKey());
            }
        }
        return targetsSucceeded;
    }

    private List<String> getTargetsFailedBeforeUndeploying(DeploymentResult deploymentResult) {
        List<String> targetsFiledBeforeUndeploying = new ArrayList<String>();
        for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
            // Collects targets whose entry is a JeusRedeploymentException.
            if (entry.getValue() instanceof JeusRedeploymentException) {
                targetsFiledBeforeUndeploying.add(entry.getKey());
            }
        }
        return targetsFiledBeforeUndeploying;
    }

    private void undeployForRollbackFailure(List<String> targetServers, DeploymentInformation deploymentInformation) {
        // One task per target, each expected to count down once; an empty list makes await return
        // at once. An interruption is logged and the method carries on.
        CountDownLatch latch = new CountDownLatch(targetServers.size());

        for (String target : targetServers) {
            deployThreadPool.schedule(
                    new DeployToServerTask(target,
                            "undistribute",
                            deploymentInformation.getDeploymentDescription(),
                            SecurityCommonService.getCurrentSubject(),
                            latch,
                            new DeploymentResult())
            );
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
        // Per-server state and the DAS status entry are dropped whatever the per-target results
        // were, since each task gets a throwaway DeploymentResult.
        deploymentInformation.getAppStateInServers().clear();
        String applicationId = deploymentInformation.getApplicationID();
        // appStatusInfo may be unset; the status entry is removed only when it exists.
        if (appStatusInfo != null) {
            appStatusInfo.removeApplication(applicationId);
        }
    }

    private void undeployNewForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());

        for (String target : targetServers) {
            deployThreadPool.schedule(
                    new DeployToServerTask(target,
                            "undeploy",
                            applicationDeploymentDescription,
                            SecurityCommonService.getCurrentSubject(),
                            latch,
                            new DeploymentResult())
            );
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    private void distributeOldForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());

        for (String target : targetServers) {
            deployThreadPool.schedule(
                    new DeployToServerTask(target,
                            "distribute",
                            applicationDeploymentDescription,
                            SecurityCommonService.getCurrentSubject(),
                            latch,
                            new DeploymentResult())
            );
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    /**
     * Distribution on every target is awaited before any start is scheduled, so no server starts
     * the old version before all have it.
     */
    private void deployOldForRollbackSuccess(List<String> targetServers, ApplicationDeploymentDescription applicationDeploymentDescription) {
        CountDownLatch latch = new CountDownLatch(targetServers.size());

        for (String target : targetServers) {
            deployThreadPool.schedule(
                    new DeployToServerTask(target,
                            "distribute",
                            applicationDeploymentDescription,
                            SecurityCommonService.getCurrentSubject(),
                            latch,
                            new DeploymentResult())
            );
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }

        // a fresh latch so that the start phase is waited for as well
        latch = new CountDownLatch(targetServers.size());
        for (String target : targetServers) {
            deployThreadPool.schedule(
                    new DeployToServerTask(target,
                            "start",
                            applicationDeploymentDescription,
                            SecurityCommonService.getCurrentSubject(),
                            latch,
                            new DeploymentResult())
            );
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
        }
    }

    /**
     * Marks the result failed and, unless two versions coexist, restores the backed-up file if one
     * exists and rolls the deployment information back.
     */
    private DeploymentResult redeployFailed(DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation, boolean existTwoVersion) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        // When two versions exist side by side, neither the file nor the deployment information is
        // rolled back. Only the installed-before flag is reset.
        if (!existTwoVersion) {
            if (deploymentInformation.getRollbackInformation() != null) {
                // not necessary. because it might does not exist.
                if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
                    restoreBackedUpApplicationFile(deploymentInformation);
                }

                deploymentInformation.rollback();
                // discard rollbackInformation
                deploymentInformation.setRollbackInformation(null);
            }
        }

        deploymentInformation.setInstalledBeforeRedeploying(false);

        return deploymentResult;
    }

    /**
     * Marks the result successful and resets the installed-before-redeploying flag.
     */
    private DeploymentResult redeploySucceeded(DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);

        if (deploymentInformation.getRollbackInformation() != null) {
            // Rollback information is kept only when both the old and the new version support
            // graceful redeploy.
            if (!(deploymentInformation.getRollbackInformation().isOldSupportGracefulRedeploy() && deploymentInformation.isSupportGracefulRedeploy())) {
                // if both versions support graceful redeploy, old version's application information [rollbackInformation] is still needed.
                deploymentInformation.setRollbackInformation(null);
            }
        }

        deploymentInformation.setInstalledBeforeRedeploying(false);

        return deploymentResult;
    }

    @Override
    public DeploymentResult stopApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        DeploymentResult deploymentResult = preStopApplication(applicationId);
        Map<String, DeploymentResult> deploymentResultMap = stopApplicationInternal(deploymentDescription, deploymentResult);
        // The result is keyed by the description's application ID, so applicationId and the
        // description are expected to name the same application.
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> stopApplication(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        // Concurrent maps because the stop tasks may read and write them from pool threads.
        // preStopApplication never returns null, so the puts cannot be rejected.
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            String applicationId = deploymentDescription.getApplicationId();
            DeploymentResult deploymentResult = preStopApplication(applicationId);
            deploymentDescriptionMap.put(applicationId, deploymentDescription);
            deploymentResultMap.put(applicationId, deploymentResult);
        }
        stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
        return deploymentResultMap;
    }

    private DeploymentResult preStopApplication(String applicationId) {
        // Throws before any status change when the caller lacks stop permission.
        SecurityCommonService.checkPermissionWithRuntimeException(stopAppPermission);
        DeploymentResult deploymentResult = new DeploymentResult();

        DeploymentInformation deploymentInformation = getApplication(applicationId, false);
        if (deploymentInformation == null) {
            if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
                logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
            }
            return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
        }

        // The status is read and then compare-and-set to STOPPING. If another operation changed it
        // in between, the set fails and this stop is refused without touching anything.
        DASApplicationStatus previousState = deploymentInformation.getStatus().get();
        if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.STOPPING)) {
            return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363,
                    applicationId,
                    previousState,
                    DASApplicationStatus.STOPPING,
                    "stop"));
        }

        switch (previousState) {
            case DEPLOYED:
            case RUNNING:
                // find target alive
                List<String> targetServers = getTargetServers(deploymentInformation);
                deploymentResult.setupTargetTable(targetServers);
                List<String> tobeStoppedServers = new ArrayList<String>();
                for (String serverName : targetServers) {
                    ManagedServerState serverState = ManagedServerManager.getServerState(serverName);
                    // A server is skipped only when its service is down and it is not in a failed
                    // state. Failed servers are still sent the stop.
                    if (!ManagedServerManager.isServiceUp(serverName) && !serverState.isFailed()) {
                        continue;
                    }

                    tobeStoppedServers.add(serverName);
                }

                // With no reachable server, a DEPLOYED application is moved back to DISTRIBUTED
                // without contacting anyone, so it will not start on the next restart.
                if (tobeStoppedServers.isEmpty() && previousState == DASApplicationStatus.DEPLOYED) {
                    // means app has not yet started
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING,
                            DASApplicationStatus.DISTRIBUTED);

                    return stopSucceeded(deploymentResult,
                            "The target servers are not alive or have not yet had this application deployed, so the application won't start at the next restart.");
                }

                // Same transition for a RUNNING application, reported as stopped.
                if (tobeStoppedServers.isEmpty()) {
                    deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);
                    return stopSucceeded(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._315, "STOPPED"));
                }

                // Returned with no success flag and no message, which marks it as still pending.
                // The recorded previous state is what the status is restored to if every target
                // fails.
                deploymentResult.setPreviousState(previousState);
                deploymentResult.setTargetServers(targetServers);

                return deploymentResult;
            default:
                // Any other state cannot be stopped. The STOPPING mark set above is undone back to
                // the state read before.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, previousState);
                return stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationId, previousState,
                        "stop"));
        }

    }

    /**
     * A single stop is run through the list path with concurrency turned off.
     */
    private Map<String, DeploymentResult> stopApplicationInternal(ApplicationDeploymentDescription deploymentDescription, DeploymentResult deploymentResult) {
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
        deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
        return stopListApplicationInternal(deploymentDescriptionMap, deploymentResultMap, false);
    }

    private Map<String, DeploymentResult> stopListApplicationInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
                                                                      Map<String, DeploymentResult> deploymentResultMap,
                                                                      boolean concurrently) {
        List<String> tobeStoppedServers = new ArrayList<String>();
        for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
            DeploymentResult startResult = entry.getValue();
            // A result counts as already settled only when it is unsuccessful and has a non-empty
            // message. Pending results from preStopApplication have neither, so they stay in the
            // map.
            if (!startResult.isSuccessful() && startResult.getMessage() != null && !startResult.getMessage().isEmpty()) {
                deploymentDescriptionMap.remove(entry.getKey());
                continue;
            }
            // The server list is taken from each pending result in turn, so the stop tasks go to
            // the servers recorded for the last application iterated. One task per server then
            // carries the whole description map.
            tobeStoppedServers = startResult.getTargetServers();
        }

        if (deploymentDescriptionMap.isEmpty()) {
            for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
                String applicationId = entry.getKey();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
                DeploymentInformation deploymentInformation = applications.get(applicationId);
                DASApplicationStatus previousState = deploymentResult.getPreviousState();
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, previousState);
                stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._425, applicationId));
            }
            return deploymentResultMap;
        }

        // The latch counts servers, not applications. Each server task is expected to count down
        // once after handling every application in the shared maps.
        CountDownLatch deploymentLatch = new CountDownLatch(tobeStoppedServers.size());

        List<WorkItem> workList = new ArrayList<WorkItem>();
        for (String targetServer : tobeStoppedServers) {
            WorkItem work = deployThreadPool.schedule(
                    new DeployToServerTask(targetServer, "stop",
                            deploymentDescriptionMap,
                            SecurityCommonService.getCurrentSubject(),
                            deploymentLatch,
                            deploymentResultMap,
                            concurrently)
            );
            workList.add(work);
        }

        // On interruption the scheduled items are cancelled, and the results below are judged on
        // whatever targets had reported by then.
        try {
            // We have to wait the completion of stopping operation.
            // There is no timeout.
            deploymentLatch.await();
        } catch (InterruptedException e) {
            logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
            for (WorkItem work : workList) {
                work.cancel();
            }
        }

        for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
            String applicationId = entry.getKey();
            DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
            DeploymentInformation deploymentInformation = applications.get(applicationId);

            // One successful target is enough to mark the application DISTRIBUTED. Only targets
            // whose entry is a NullThrowable have their per-server state updated; the others keep
            // theirs.
            if (deploymentResult.anyTargetSuccessful()) {
                Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();

                for (Map.Entry<String, Throwable> entry1 : deploymentResult.getTargetExceptionTable().entrySet()) {
                    String targetServer = entry1.getKey();
                    if (entry1.getValue() instanceof DeploymentResult.NullThrowable) {
                        applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
                    }
                }

                deploymentInformation.setOnlyDistribute(true);
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, DASApplicationStatus.DISTRIBUTED);

                stopSucceeded(deploymentResult, null);
            } else {
                // When no target succeeded, the state read in preStopApplication is restored.
                deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.STOPPING, deploymentResult.getPreviousState());
                stopFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._425, applicationId));
            }
        }
        return deploymentResultMap;
    }

    private DeploymentResult stopFailed(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(false);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }

    private DeploymentResult stopSucceeded(DeploymentResult deploymentResult, String message) {
        assert deploymentResult != null;

        deploymentResult.setSuccessful(true);
        deploymentResult.setMessage(message);

        return deploymentResult;
    }


    @Override
    public DeploymentResult undistribute(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        // The undeploy permission is checked here before delegating to undeploy.
        SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);
        return undeploy(applicationId, deploymentDescription);
    }

    @Override
    public DeploymentResult undeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
        DeploymentResult deploymentResult = preUndeploy(applicationId, deploymentDescription);
        Map<String, DeploymentResult> deploymentResultMap = undeployInternal(deploymentDescription, deploymentResult);
        return deploymentResultMap.get(deploymentDescription.getApplicationId());
    }

    @Override
    public Map<String, DeploymentResult> undeploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently) {
        Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
        Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptions) {
            DeploymentResult deploymentResult = preUndeploy(deploymentDescription.getApplicationId(), deploymentDescription);
            deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);
            deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
        }
        return undeployListInternal(deploymentDescriptionMap, deploymentResultMap, concurrently);
    }

	/**
	 * Moves the application from its current state to UNDISTRIBUTING. Every failure after that
	 * move puts the previous state back, so a rejected request leaves the status unchanged.
	 */
	public DeploymentResult preUndeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		String errorMessage = null;
		DeploymentInformation deploymentInformation = getApplication(applicationId, false);

		if (deploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
				logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
			}
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
		}
		DASApplicationStatus previousState = deploymentInformation.getStatus().get();

		// Status change is compare-and-set against the state read just above. A concurrent change
		// between the read and the set makes this request fail instead of overwriting.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState,
				DASApplicationStatus.UNDISTRIBUTING)) {
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId, previousState,
							DASApplicationStatus.UNDISTRIBUTING, "undeploy"));
		}

		// 1: old application only, 2: new application only, 3: old and new applications, 4: current application
		int undeployCase = 0;
		// Flags are tested in this order, so if several are set, "old only" wins over "new only",
		// which wins over "old and new".
		if (deploymentDescription.isFindingOldApplication()) {
			undeployCase = 1;
		} else if (deploymentDescription.isFindingNewApplication()) {
			undeployCase = 2;
		} else if (deploymentDescription.isUndeployOldAndNewApplication()) {
			undeployCase = 3;
		} else {
			undeployCase = 4;
		}

		errorMessage = checkUndeployOptions(deploymentDescription, deploymentInformation);

		if (errorMessage != null) {
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			return undeployFailed(deploymentResult, errorMessage);
		}

		// Only DISTRIBUTED, DEPLOYED and RUNNING applications can be undeployed. The previous
		// state is stored in the result so the list step can restore it if any target fails.
		switch (previousState) {
		case DISTRIBUTED:
		case DEPLOYED:
		case RUNNING:
			List<String> targetServers = getTargetServers(deploymentInformation);

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setPreviousState(previousState);
			deploymentResult.setTargetServers(targetServers);
			deploymentResult.setUndeployCase(undeployCase);
			break;
		default:
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			return undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316,
					applicationId, previousState, "undeploy"));
		}

		return deploymentResult;
	}

	private Map<String, DeploymentResult> undeployInternal(ApplicationDeploymentDescription deploymentDescription,
			DeploymentResult deploymentResult) {

		Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
		deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
		deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);

		return this.undeployListInternal(deploymentDescriptionMap, deploymentResultMap, false);
	}

	private Map<String, DeploymentResult> undeployListInternal(
			Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
			Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

		Set<String> targetServers = new HashSet<String>();
		// An entry proceeds when it succeeded or carries no message. A result with a message but
		// no success flag failed in preUndeploy, so its description is dropped and its servers are
		// not contacted.
		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
			if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null
					|| deploymentResult.getMessage().isEmpty()) {
				targetServers.addAll(deploymentResult.getTargetServers());
			} else {
				deploymentDescriptionMap.remove(entry.getKey());
			}
		}

		// With every application filtered out, no task is scheduled and the results are returned
		// as they are.
		if (deploymentDescriptionMap.isEmpty()) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
				String applicationId = entry.getKey();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				DeploymentInformation deploymentInformation = applications.get(applicationId);

				DASApplicationStatus previousState = deploymentResult.getPreviousState();
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, applicationId));
			}
			return deploymentResultMap;
		}

		// One count per distinct server, so an application set sharing servers sends one task per
		// server with the whole description map.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

		for (String targetName : targetServers) {
			// A server that is down gets no task to release its count, so it is counted down here.
			// Otherwise await would never return.
			if (!ManagedServerManager.isServiceUp(targetName)) {
				deploymentLatch.countDown();
				continue;
			}
			deployThreadPool.schedule(new DeployToServerTask(targetName, "undeploy", deploymentDescriptionMap,
					SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
		}

		// On interruption the wait ends early. Processing continues with whatever per-target
		// results exist at that point.
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		// Update XML

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		boolean tryLock = false;

		// XML is written only with persistent deploy and a held configuration lock. Without the
		// lock the in-memory undeploy still completes, but nothing is persisted.
		if (JeusAppProperties.PERSISTENT_DEPLOY) {
			if (acquireConfigurationLock()) {
				tryLock = true;
			}
		}
		boolean removeApp = false;

		for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
			String applicationId = entry.getKey();
			DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
			DeploymentInformation deploymentInformation = applications.get(applicationId);

			DASApplicationStatus previousState = deploymentResult.getPreviousState();

			int undeployCase = deploymentResult.getUndeployCase();

			if (deploymentResult.allTargetSuccessful()) {

				// Libraries are collected first and removed in a second loop, so the
				// dependent-library collection is not changed while it is being iterated.
				List<LibraryVersionInfo> removed = new ArrayList<LibraryVersionInfo>();
				for (LibraryVersionInfo libraryVersionInfo : deploymentInformation.getDependentLibraries()) {
					LibraryDeploymentInformation libraryDeploymentInformation = getLibraryDeploymentInformation(
							libraryVersionInfo.getLibraryId(), libraryVersionInfo.getVersion());
					libraryDeploymentInformation.removeDependentApplication(deploymentInformation.getApplicationID());
					removed.add(libraryVersionInfo);
				}
				// instead of ConcurrentModificationException
				for (LibraryVersionInfo libraryVersionInfo : removed) {
					deploymentInformation.getDependentLibraries().remove(libraryVersionInfo);
				}

				// Undeploying only the old application leaves the new one running.
				// undeploySucceeded then drops the rollback information.
				if (undeployCase == 1) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);

				} else if (undeployCase == 2) {

					// Case 2 relies on rollback information from a prior redeploy; the asserts
					// only check this when assertions are enabled.
					assert (deploymentInformation.getRollbackInformation() != null);
					assert (deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription() != null);

					String oldApplicationPath = deploymentInformation.getRollbackInformation()
							.getOldApplicationPath();
					String oldDeploymentPlan = deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription().getDeploymentPlanName();
					String newDeploymentPlan = deploymentInformation.getDeploymentDescription().getDeploymentPlanName();
					// Set when the plan names differ, treating null as a name. For example, old
					// null and new "p" gives true; "p" and "p" gives false.
					boolean shouldRollbackDeploymentPlan = false;

					if (oldDeploymentPlan == null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = false;
					} else if (oldDeploymentPlan == null && newDeploymentPlan != null) {
						shouldRollbackDeploymentPlan = true;
					} else if (oldDeploymentPlan != null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = true;
					} else if (!oldDeploymentPlan.equals(newDeploymentPlan)) {
						shouldRollbackDeploymentPlan = true;
					} else {
						shouldRollbackDeploymentPlan = false;
					}

					if (tryLock) {
						try {
							updateApplicationToXML(deploymentInformation, changeList, oldApplicationPath,
									oldDeploymentPlan, shouldRollbackDeploymentPlan);
							succeededApplicationList.add(applicationId);
						} catch (ConfigurationException e) {
							if (logger.isLoggable(JeusMessage_Deploy._55_LEVEL)) {
								logger.log(JeusMessage_Deploy._55_LEVEL, JeusMessage_Deploy._55, e);
							}
							// The undeploy on the servers already succeeded, so only the message
							// is set and the result stays successful.
							deploymentResult.setMessage(
									"An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
						}
					}

					// Plan notifications and the auto-redeploy task are switched from the new
					// description back to the old one before the rollback in undeploySucceeded.
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					informDeploymentPlanApplied(deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription());
					unsetAutoRedeployTask(deploymentInformation);
					setAutoRedeployTask(
							deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription(),
							deploymentInformation.getRollbackInformation().getOldApplicationPath(),
							deploymentInformation);

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				} else if (undeployCase == 3
						|| undeployCase == 4) {
					// Full removal: targets, status tracking and all four configuration listeners
					// for this id are cleared before the XML entry is removed.
					deploymentInformation.getServerTargets().clear();
					deploymentInformation.getClusterTargets().clear();

					deploymentInformation.setAllTargetDeploy(false);
					deploymentInformation.setOnlyDistribute(false);

					if (appStatusInfo != null) {
						appStatusInfo.removeApplication(applicationId);
					}

					ConfigurationManagerAgentService
							.removeDomainListener(new ApplicationPathTypeObserver(applicationId));

					ConfigurationManagerAgentService
							.removeDomainListener(new DeploymentPlanTypeObserver(applicationId));

					Observer observer = ObserverFactory
							.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(observer);
					observer = ObserverFactory
							.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(observer);

					if (tryLock) {
						try {
							removeApplicationFromXml(applicationId, changeList);
							succeededApplicationList.add(applicationId);
							removeApp = true;
						} catch (Exception e) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
							}
						}
					}

					// A failure to delete the staging copy is ignored, so it does not turn a
					// completed undeploy into a failure.
					if (deploymentInformation.getDeploymentDescription().isStagingMode()) {
						String stagingAppDirPath = JeusEnvironment.currentDomain().getStagingDirectoryPath()
								+ File.separator + applicationId;
						File stagingApplication = new File(stagingAppDirPath);
						try {
							FileUtils.deleteDirectoryRecursively(stagingAppDirPath);
						} catch (IOException ioe) {
						}

					}
					unsetAutoRedeployTask(deploymentInformation);
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					deploymentInformation.getDeploymentDescription().setDeploymentPlanName(null);
					// Cases 3 and 4 end at INSTALLED, not RUNNING. The entry stays in applications
					// unless undeploySucceeded removes it.
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.INSTALLED);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				}
			} else {
				// Any failed target restores the state saved in preUndeploy for this application,
				// even if other targets succeeded.
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, applicationId));
			}
		}

		// One save covers all applications in this call. removeApp is true if at least one
		// application was removed from XML, and it selects which log messages are written.
		if (tryLock) {
			boolean result = updateToXML("undeploy application " + succeededApplicationList);
			if (removeApp) {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._61_LEVEL)) {
						logger.log(JeusMessage_Deploy._61_LEVEL, JeusMessage_Deploy._61, succeededApplicationList);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
						logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
					}
				}
			} else {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._10_LEVEL)) {
						logger.log(JeusMessage_Deploy._10_LEVEL, JeusMessage_Deploy._10, "old applicatin path");
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL)) {
						logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
					}
				}
			}
		}
		return deploymentResultMap;
	}

	/**
	 * Writes the old path and plan back into the editing domain for a rollback. This does nothing
	 * when the application is not in the domain.
	 */
	private void updateApplicationToXML(DeploymentInformation deploymentInformation, List<String> changeList,
			String oldApplicationPath, String oldDeploymentPlan, boolean shouldRollbackDeploymentPlan) {
		String applicationId = deploymentInformation.getApplicationID();
		if (doesApplicationExist(applicationId)) {
			DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
			DeployedApplicationType deployedApplicationType;
			DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
			if (deployedApplicationsType != null) {
				List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType
						.getDeployedApplication();
				for (Iterator i = deployedApplicationTypeList.iterator(); i.hasNext();) {
					deployedApplicationType = (DeployedApplicationType) i.next();
					if (deployedApplicationType.getId().equals(applicationId)) {
						deployedApplicationType.setPath(oldApplicationPath);
						assert (deployedApplicationType.isSetPlan());
						deployedApplicationType.setPlan(oldDeploymentPlan);
						break;
					}
				}
			}
			// changeList is shared across all applications in the loop, so each save also carries
			// keys added for earlier applications.
			changeList.add(QueryFactory.getApplicationPath(applicationId));
			// The plan key is recorded only when the plan actually changed, although setPlan above
			// always runs.
			if (shouldRollbackDeploymentPlan) {
				changeList.add(QueryFactory.getDeploymentPlan(applicationId));
			}
			configurationManagerMBean.saveDomainType(domainType, changeList);
		}
	}

	private DeploymentResult undeployFailed(DeploymentResult deploymentResult, String message) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		return deploymentResult;
	}

	/**
	 * Case 1 discards rollback data. Case 2 restores any backed-up file, then rolls back. Cases 3
	 * and 4 drop the in-memory entry, but only for absolute-path applications with a non-null id.
	 */
	private DeploymentResult undeploySucceeded(String applicationID, DeploymentResult deploymentResult,
			DeploymentInformation deploymentInformation, int undeployCase) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(true);
		assert (deploymentInformation != null);
		if (undeployCase == 1) {
			deploymentInformation.setRollbackInformation(null);
		}

		if (undeployCase == 2) {
			if (deploymentInformation.getRollbackInformation() != null) {
				if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
					restoreBackedUpApplicationFile(deploymentInformation);
				}
				deploymentInformation.rollback();
				deploymentInformation.setRollbackInformation(null);
			}
		}

		if (undeployCase == 3
				|| undeployCase == 4) {
			if (deploymentInformation.isAbsolutePath() && applicationID != null) {
				applications.remove(applicationID);
			}
		}
		return deploymentResult;
	}

	@Override
	public DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(addApplicationPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		DeploymentInformation deploymentInformation = getApplication(applicationId, false);
		if (deploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL))
				logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);

			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
		}

		Set<String> originalTargetServers = deploymentInformation.getServerTargets();
		Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();
		Set<String> tobeDeployedTargetServers = deploymentDescription.getServerNames();
		Set<String> tobeDeployedTargetClusters = deploymentDescription.getClusterNames();
		String virtualHostName = deploymentDescription.getVirtualHostName();

		// Check targets
		List<String> tempServerList = new ArrayList<String>();
		List<String> targetServerList = new ArrayList<String>();
		for (String targetServer : tobeDeployedTargetServers) {
			ManagedServerState serverState = ManagedServerManager.getServerState(targetServer);
			// Any unknown, down or clustered server rejects the whole call before anything is
			// scheduled.
			if (serverState.isUnkown()) {
				if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL))
					logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, targetServer);

				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._302, targetServer));
			}

			if (!serverState.isServiceUp()) {
				if (logger.isLoggable(JeusMessage_Deploy._17_LEVEL))
					logger.log(JeusMessage_Deploy._17_LEVEL, JeusMessage_Deploy._17, targetServer);

				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._304, tobeDeployedTargetServers));
			}

			if (ManagedServerManager.getClusterName(targetServer) != null) {
				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._306, targetServer, ManagedServerManager.getClusterName(targetServer)));
			}

			// A server that is already a target is not deployed again. It is also removed from the
			// requested set before the targets are stored.
			if (originalTargetServers.contains(targetServer)) {
				tempServerList.add(targetServer);
			} else {
				if (!targetServerList.contains(targetServer)) {
					targetServerList.add(targetServer);
				}
			}
		}

		List<String> tempClusterList = new ArrayList<String>();
		for (String targetCluster : tobeDeployedTargetClusters) {
			Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(targetCluster);
			// A cluster with no alive member fails the call. The message tells apart a cluster
			// with no members at all from one whose members are all down.
			if (clusterMembers == null || clusterMembers.isEmpty()) {
				if (ManagedServerManager.allServerNamesInCluster(targetCluster).isEmpty()) {
					return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._308, targetCluster));
				} else {
					return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._310, targetCluster));
				}
			}
			if (originalTargetClusters.contains(targetCluster)) {
				tempClusterList.add(targetCluster);
			} else {
				// Members already collected are skipped. Only members whose service is up are
				// added, so a new cluster contributes its live members.
				for (String clusterMember : clusterMembers) {
					// skip cluster member in target
					if (!(targetServerList.contains(clusterMember))) {
						if (ManagedServerManager.isServiceUp(clusterMember)) {
							targetServerList.add(clusterMember);
						}
					}
				}
			}
		}

		// If every requested target was already present, there is nothing to deploy and the call
		// fails.
		if (targetServerList.isEmpty()) {
			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._429));
		}

		// Example: original servers {s1}, requested servers {s1, s2}, new cluster c1 with up
		// members {s2, s3}. Then targetServerList is [s2, s3] and the requested servers shrink to
		// {s2}. Only new names are stored and persisted.
		for (String targetServer : tempServerList) {
			tobeDeployedTargetServers.remove(targetServer);
		}
		for (String targetCluster : tempClusterList) {
			tobeDeployedTargetClusters.remove(targetCluster);
		}

		/************************** Deploy into TargetServers **************************/
		// set up targets in deploy result
		deploymentResult.setupTargetTable(targetServerList);
		// One count per target server, so await waits until each scheduled task has counted down.
		// An interrupt ends the wait early, and the method goes on with whatever results have been
		// recorded.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());
		AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();

		switch (status.get()) {
		// A distributed-only application gets distribution on the new servers and no start.
		case DISTRIBUTED:
			for (String targetServer : targetServerList) {
				deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}
			try {
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
			}
			break;
		// Here the application is also started after distribution. Distribution uses the stored
		// description, while the start tasks use the caller's description.
		case DEPLOYED:
		case RUNNING:
		case STARTING:

			for (String targetServer : targetServerList) {
				deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}
			try {
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
			}

			// Start is attempted only if every distribution succeeded. Otherwise control reaches
			// the failure path below.
			if (deploymentResult.allTargetSuccessful()) {
				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServerList) {
					applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
				}

				// the distribute latch is spent, so the start phase needs a fresh one
				deploymentLatch = new CountDownLatch(targetServerList.size());
				for (String targetServer : targetServerList) {
					if (ManagedServerManager.isRunning(targetServer)) {
						deployThreadPool.schedule(new DeployToServerTask(targetServer, "start", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._18_LEVEL))
							logger.log(JeusMessage_Deploy._18_LEVEL, JeusMessage_Deploy._18, applicationId, targetServer);
						// A server that is not running gets no start task, so its count is
						// released here. Otherwise the await below would block on it.
						deploymentLatch.countDown();
					}
				}
				try {
					deploymentLatch.await();
				} catch (InterruptedException e) {
					logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
				}
			}
			break;
		// Any other status rejects the request without contacting a server.
		default:
			if (logger.isLoggable(JeusMessage_Deploy._19_LEVEL))
				logger.log(JeusMessage_Deploy._19_LEVEL, JeusMessage_Deploy._19, applicationId, deploymentInformation.getApplicationPath(), status.get());

			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationId, status.get(), "add application target"));
		}

		/************************** If deployment is successful, update state **************************/
		if (deploymentResult.allTargetSuccessful()) {
			// Holds the instance lock so concurrent target additions do not interleave state,
			// target and configuration updates.
			synchronized (this) {
				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServerList) {
					applicationStateMap.put(targetServer, ApplicationState.RUNNING);
				}

				deploymentInformation.setServerTargets(tobeDeployedTargetServers);
				deploymentInformation.setClusterTarget(tobeDeployedTargetClusters);

				// Persistence happens only when persistent deploy is on, the application exists
				// and the configuration lock is acquired. Otherwise the change lives in memory
				// only.
				if (JeusAppProperties.PERSISTENT_DEPLOY) {
					if (doesApplicationExist(applicationId) && acquireConfigurationLock()) {
						try {
							DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

							List<String> changeList = new ArrayList<String>();
							DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
							List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
							for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
								if (deployedApplicationType.getId().equals(applicationId)) {
									// A change query is added for a target kind only when that
									// kind actually gained entries.
									if (!tobeDeployedTargetServers.isEmpty()) {
										changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, false));
									}
									if (!tobeDeployedTargetClusters.isEmpty()) {
										changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, true));
									}

									List<ApplicationTargetType> serverTargetList = deployedApplicationType.getTargetServer();
									for (String targetServer : tobeDeployedTargetServers) {
										ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
										ApplicationTargetType serverTarget = objectFactory.createApplicationTargetType();
										serverTarget.setName(targetServer);
										// The virtual host is set on each new target only when the
										// caller supplied one.
										if (virtualHostName != null) {
											serverTarget.setVirtualHost(virtualHostName);
										}
										serverTargetList.add(serverTarget);
									}

									List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
									for (String targetCluster : tobeDeployedTargetClusters) {
										ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
										ApplicationTargetType clusterTarget = objectFactory.createApplicationTargetType();
										clusterTarget.setName(targetCluster);
										if (virtualHostName != null) {
											clusterTarget.setVirtualHost(virtualHostName);
										}
										clusterTargetList.add(clusterTarget);
									}
									break;
								}
							}

							configurationManagerMBean.saveDomainType(domainType, changeList);
							boolean result = updateToXML("add [" + applicationId + "] to server " + tobeDeployedTargetServers + ", " + tobeDeployedTargetClusters);
							if (result) {
								if (!tobeDeployedTargetServers.isEmpty()) {
									if (logger.isLoggable(JeusMessage_Deploy._20_LEVEL))
										logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "servers", tobeDeployedTargetServers, applicationId);
								}

								if (!tobeDeployedTargetClusters.isEmpty()) {
									if (logger.isLoggable(JeusMessage_Deploy._20_LEVEL))
										logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "clusters", tobeDeployedTargetClusters, applicationId);
								}
							} else {
								// A failed XML update is only logged, and the call still reports
								// success.
								if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL))
									logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
							}
						} catch (Exception e) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL))
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);

							// The result stays successful. The message warns that the targets were
							// not written to the configuration.
							deploymentResult.setMessage("An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
						}
					}
				}
			}

			return addApplicationTargetSucceeded(deploymentResult);
		}

		// failed case, undeploy
		Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
		for (String targetServer : targetServerList) {
			applicationStateMap.remove(targetServer);
		}

		// Only servers whose entry is a NullThrowable, or that have no entry, stay in the list for
		// undeploy. Servers that recorded a real exception are dropped from it.
		for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
			if (!(entry.getValue() instanceof DeploymentResult.NullThrowable)) {
				targetServerList.remove(entry.getKey());
			}
		}

		// Undeploy outcomes go into a separate result so they never overwrite the deployment
		// result returned to the caller.
		DeploymentResult undeployResult = new DeploymentResult();

		// If the list is empty, the count is zero and await returns at once.
		deploymentLatch = new CountDownLatch(targetServerList.size());
		for (String target : targetServerList) {
			deployThreadPool.schedule(new DeployToServerTask(target, "undeploy", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, undeployResult));
		}
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
		}

		return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._430));
	}

	/**
	 * Marks the shared result as failed with the given message and returns it, so callers can
	 * return in one step.
	 */
	private DeploymentResult addApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		return deploymentResult;
	}

	/**
	 * Marks the shared result as successful and keeps any message already set on it.
	 */
	private DeploymentResult addApplicationTargetSucceeded(DeploymentResult deploymentResult) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(true);
		return deploymentResult;
	}

	@Override
	public DeploymentResult removeApplicationTarget(String applicationName, ApplicationDeploymentDescription applicationDeploymentDescription) {
		
		SecurityCommonService.checkPermissionWithRuntimeException(removeApplicationPermission);
		
		DeploymentResult deploymentResult = new DeploymentResult();

		DeploymentInformation deploymentInformation = getApplication(applicationName, false);
		if (deploymentInformation == null) {
			if (logger.isLoggable(_16_LEVEL)) {
				logger.log(_16_LEVEL, _16, applicationName);
			}
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationName);
			return removeApplicationTargetFailed(deploymentResult, message);
		}

		Set<String> originalTargetServers  = deploymentInformation.getServerTargets();
		Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();
		Set<String> tobeUndeployedTargetServers  = applicationDeploymentDescription.getServerNames();
		Set<String> tobeUndeployedTargetClusters = applicationDeploymentDescription.getClusterNames();
		
		List<String> targetServerList = new ArrayList<>();
		for (String targetServer : tobeUndeployedTargetServers) {
			// Servers with an unknown state and servers that belong to a cluster are both
			// rejected. Clustered servers can only be removed through their cluster.
			if (ManagedServerManager.getServerState(targetServer).isUnkown()) {
				if (logger.isLoggable(_7_LEVEL)) {
					logger.log(_7_LEVEL, _7, targetServer);
				}
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._302, targetServer);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			String clusterName = ManagedServerManager.getClusterName(targetServer);
			if (clusterName != null) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._321, targetServer, clusterName);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			if (! originalTargetServers.contains(targetServer)) {
				// The message lists the whole requested server set, not just the server that is
				// not a current target.
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._323, tobeUndeployedTargetServers);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			
			// Each server is kept once, so the latch count matches the number of servers handled.
			if (! targetServerList.contains(targetServer)) {
				targetServerList.add(targetServer);
			}
		}
		for (String targetCluster : tobeUndeployedTargetClusters) {
			List<String> clusterMembers = ManagedServerManager.allServerNamesInCluster(targetCluster);
			// A cluster with no members, or a null member list, is rejected before any undeploy
			// starts.
			if ((clusterMembers == null) || clusterMembers.isEmpty()) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._308, targetCluster);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			if (! originalTargetClusters.contains(targetCluster)) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._323, tobeUndeployedTargetClusters);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			// The cluster is expanded into its member servers, and only those servers receive
			// undeploy tasks.
			for (String clusterMember : clusterMembers) {
				if (! targetServerList.contains(clusterMember)) {
					targetServerList.add(clusterMember);
				}
			}
		}
		if (targetServerList.isEmpty()) {
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._429);
			return addApplicationTargetFailed(deploymentResult, message);
		}

		deploymentResult.setupTargetTable(targetServerList);

		// The count is the full server list. Offline servers count down themselves in the loop
		// below, and every scheduled task is handed this latch.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());

		AtomicReference<DASApplicationStatus> status  = deploymentInformation.getStatus();
		// Only these states allow target removal. Any other state skips straight to the failure
		// message after the switch.
		switch (status.get()) {
			case DISTRIBUTED:
			case DEPLOYED:
			case RUNNING:
			case STARTING:
			case DISTRIBUTING:
				for (String targetServer : targetServerList) {
					if (! ManagedServerManager.isServiceUp(targetServer)) {
						deploymentLatch.countDown();
						// When every target is offline the latch reaches zero with no tasks
						// scheduled, and the result is marked successful here.
						if (deploymentLatch.getCount() == 0) {
							deploymentResult.setSuccessful(true);
						}
						continue;
					}

					deployThreadPool.schedule(new DeployToServerTask(targetServer, "undeploy",
							deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(),
							deploymentLatch, deploymentResult));
				}
				try {
					// On interruption the wait ends early and the code goes straight on to check
					// the per-target results.
					deploymentLatch.await();
				} catch (InterruptedException exception) {
					logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", exception);
				}
				
				// Targets are trimmed only when every server succeeded. Otherwise control falls to
				// the break and the status-failure message below is returned.
				if (deploymentResult.allTargetSuccessful()) {
					Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
					for (String targetServer : targetServerList) {
						applicationStateMap.remove(targetServer);
					}
					// The requested names are removed, not the expanded server list, so cluster
					// members are dropped only by removing their cluster.
					deploymentInformation.getServerTargets().removeAll(tobeUndeployedTargetServers);
					deploymentInformation.getClusterTargets().removeAll(tobeUndeployedTargetClusters);

					// Serializes edits to the editing domain. It persists only when persistent
					// deploy is on, the application still exists and the configuration lock is
					// obtained; otherwise only the in-memory state changes.
					synchronized (this) {
						if (JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationName)
								&& acquireConfigurationLock()) {
							try {
								DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

								List<String> changeList = new ArrayList<>();

								DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
								List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

								for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
									if (deployedApplicationType.getId().equals(applicationName)) {
										// The in-memory targets were already trimmed above, so
										// this sees what remains after the removal. With nothing
										// left the whole deployed-application list is recorded as
										// changed; otherwise only the server or cluster target
										// lists that were touched.
										if (deploymentInformation.getServerTargets().isEmpty() &&
												deploymentInformation.getClusterTargets().isEmpty()) {
											changeList.add(QueryFactory.getDeployedApplicationList());
										} else {
											if (! tobeUndeployedTargetServers.isEmpty()) {
												changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationName, false));
											}
											if (! tobeUndeployedTargetClusters.isEmpty()) {
												changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationName, true));
											}
										}

										List<ApplicationTargetType> serverTargetList  = deployedApplicationType.getTargetServer();
										for (String targetServer : tobeUndeployedTargetServers) {
											Iterator<ApplicationTargetType> iterator = serverTargetList.iterator();
											while (iterator.hasNext()) {
												ApplicationTargetType applicationTargetType = iterator.next();
												if (applicationTargetType.getName().equals(targetServer)) {
													iterator.remove();
													break;
												}
											}
										}
										List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
										for (String targetCluster : tobeUndeployedTargetClusters) {
											Iterator<ApplicationTargetType> iterator = clusterTargetList.iterator();
											while (iterator.hasNext()) {
												ApplicationTargetType applicationTargetType = iterator.next();
												if (applicationTargetType.getName().equals(targetCluster)) {
													iterator.remove();
													break;
												}
											}
										}
										// The outer loop over the deployed-application list is
										// safe to modify here only because the break below ends
										// that loop right after the removal.
										if (serverTargetList.isEmpty() && clusterTargetList.isEmpty()) {
											deployedApplicationTypeList.remove(deployedApplicationType);
										}

										break;
									}
								}
								// Once the last application entry is gone, the
								// deployed-applications element is set to null rather than left as
								// an empty list.
								if (deployedApplicationTypeList.isEmpty()) {
									deployedApplicationsType = null;
									domainType.setDeployedApplications(deployedApplicationsType);
								}

								configurationManagerMBean.saveDomainType(domainType, changeList);

								boolean result = updateToXML("remove [" + applicationName + "] to server "
										+ tobeUndeployedTargetServers + ", " + tobeUndeployedTargetClusters);

								if (result) {
									if (logger.isLoggable(_56_LEVEL)) {
										logger.log(_56_LEVEL, _56, applicationName);
									}
								} else {
									if (logger.isLoggable(_57_LEVEL)) {
										logger.log(_57_LEVEL, _57, applicationName);
									}
								}
							} catch (Exception exception) {
								if (logger.isLoggable(_57_LEVEL)) {
									logger.log(_57_LEVEL, _57, exception);
								}
								// A failure while saving the XML does not undo the undeploy, and
								// the overall result stays successful; only this message is added
								// to it.
								deploymentResult.setMessage("An exception occurred while delete application information from  XML. " +
										"This application will be deployed after the target servers restart.");
							}
						}
					}

					// no targets remain: drop the listeners and return the application to installed
					if (! deploymentInformation.isAllTargetDeploy() &&
							deploymentInformation.getServerTargets().isEmpty() &&
							deploymentInformation.getClusterTargets().isEmpty()) {
						ConfigurationManagerAgentService.removeDomainListener(new ApplicationPathTypeObserver(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(new DeploymentPlanTypeObserver(applicationName));
						Observer serverTargetObserver = ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(serverTargetObserver);
						Observer clusterTargetObserver = ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(clusterTargetObserver);

						deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);

						deploymentInformation.setOnlyDistribute(false);
						// Only entries with an absolute path are dropped from the map. Others stay
						// registered with status INSTALLED.
						if (deploymentInformation.isAbsolutePath()) {
							applications.remove(applicationName);
						}
						if (appStatusInfo != null) {
							appStatusInfo.removeApplication(applicationName);
						}
					}
					return removeApplicationTargetSucceeded(deploymentResult);
				}
				break;
			default:
				//do nothing
		}

		if (logger.isLoggable(_19_LEVEL)) {
			logger.log(_19_LEVEL, _19, applicationName, deploymentInformation.getApplicationPath(), status.get());
		}
		String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationName, status.get(),
				"remove application target");
		return removeApplicationTargetFailed(deploymentResult, message);
	}

	private DeploymentResult removeApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		return deploymentResult;
	}

	private DeploymentResult removeApplicationTargetSucceeded(DeploymentResult deploymentResult) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);

		return deploymentResult;
	}

	@Override
	public void prepareUninstall(String applicationId) {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		// Only the permission check and the existence lookup happen here. A missing application is
		// logged, and nothing is returned or thrown.
		DeploymentInformation deploymentInformation = applications.get(applicationId);
		if (deploymentInformation == null) {
			if (logger.isLoggable(_16_LEVEL)) {
				logger.log(_16_LEVEL, _16, applicationId);
			}
			deploymentResult.setSuccessful(false);
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId);
			deploymentResult.setMessage(message);
			return;
		}
	}

	@Override
	public DeploymentResult uninstall(String applicationId) {
		List<String> applicationIdList = new ArrayList<>();
		applicationIdList.add(applicationId);

		// Every path in the list form stores an entry for each id, so this lookup finds a result
		// for the given id.
		Map<String, DeploymentResult> deploymentResultMap = uninstall(applicationIdList);

		return deploymentResultMap.get(applicationId);
	}

	public Map<String, DeploymentResult> uninstall(List<String> applicationIdList) {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		if (logger.isLoggable(_339_LEVEL)) {
			logger.log(_339_LEVEL, _339, applicationIdList);
		}
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

		for (String applicationId : applicationIdList) {
			DeploymentResult deploymentResult = new DeploymentResult();
			DeploymentInformation deploymentInformation = getApplication(applicationId, false);
			if (deploymentInformation == null) {
				if (logger.isLoggable(_16_LEVEL)) {
					logger.log(_16_LEVEL, _16, applicationId);
				}
				deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId)));
				continue;
			}
			DASApplicationStatus previousState = deploymentInformation.getStatus().get();
			// The compare-and-set to UNINSTALLING fails if another operation changed the status
			// after it was read. In that case the status is left as it was.
			if (! deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
				deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId,
								previousState, DASApplicationStatus.UNINSTALLING, "uninstall")));
				continue;
			}
			// The result is stored before any work starts, so the not-installed branch below can
			// update this same object in place.
			deploymentResultMap.put(applicationId, deploymentResult);

			if (deploymentInformation.isInstalled()) {
				String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
				// Both the application repository copy and the uploaded copy are deleted, each
				// only if it exists.
				String filePath = appRepositoryPath + File.separator + applicationId;
				String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
				try {
					File appFile = new File(filePath);
					File uploadedFile = new File(uploadedPath);
					if (appFile.exists()) {
						FileUtils.deleteDirectoryRecursively(filePath);
					}
					if (uploadedFile.exists()) {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}

					if (logger.isLoggable(_328_LEVEL)) {
						logger.log(_328_LEVEL, _328, applicationId);
					}
					// UNINSTALLED is set only after both deletions succeed. On IOException the
					// status goes back to the state read before the uninstall.
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING,
								DASApplicationStatus.UNINSTALLED);
					// Passing true removes the entry from the applications map.
					deploymentResultMap.put(applicationId, uninstallSucceeded(deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._328, applicationId), applicationId, true));
				} catch (IOException exception) {
					logger.log(_329_LEVEL, _329, exception.getMessage(), exception);
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING, previousState);
					deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage())));
				}
			} else {
				// check and set previous state
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING, previousState);
				uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._331, applicationId));
			}
		}

		return deploymentResultMap;
	}

	private DeploymentResult uninstallFailed(DeploymentResult deploymentResult, String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		return deploymentResult;
	}

	/**
	 * The map entry is removed only when an id is given and clearApplicationInfo is true.
	 */
	private DeploymentResult uninstallSucceeded(DeploymentResult deploymentResult, String message, String applicationID, boolean clearApplicationInfo) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);
		deploymentResult.setMessage(message);

		if (applicationID != null) {
			if (clearApplicationInfo)
				applications.remove(applicationID);
		}
		return deploymentResult;
	}

	@Override
	public DeploymentResult uninstallAllApplications() {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		// The overall result stays successful. Per-application problems appear only as target
		// messages and exceptions.
		deploymentResult.setSuccessful(true);

		if (logger.isLoggable(_339_LEVEL)) {
			logger.log(_339_LEVEL, _339, "all applications");
		}

		// This local name hides the field; the removal below uses this.applications.
		Collection<DeploymentInformation> applications = getApplications();
		for (DeploymentInformation deploymentInformation : applications) {
			String applicationId = deploymentInformation.getApplicationID();
			DASApplicationStatus status = deploymentInformation.getStatus().get();
			// Only INSTALLED applications are removed. Unlike the list form, no UNINSTALLING
			// status is set while the files are deleted.
			if (status != DASApplicationStatus.INSTALLED) {
				deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._327, status));
				deploymentResult.setTargetException(applicationId, new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._327, status)));
				continue;
			}
			if (deploymentInformation.isInstalled()) {
				String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
				String filePath = appRepositoryPath + File.separator + applicationId;
				String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
				try {
					File appFile = new File(filePath);
					File uploadedFile = new File(uploadedPath);
					if (appFile.exists()) {
						FileUtils.deleteDirectoryRecursively(filePath);
					}
					if (uploadedFile.exists()) {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}
					this.applications.remove(applicationId);
					deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._328, applicationId));
				} catch (IOException exception) {
					logger.log(Level.FINE, "exception occurred delete application file", exception);
					deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage()));
					deploymentResult.setTargetException(applicationId, new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage())));
				}
			}
		}
		return deploymentResult;
	}

	@Override
	public List<ApplicationDeploymentDescription> updateApplicationStateInServer(String serverName,
																				 List<ApplicationDeploymentDescription> distributedApplicationList) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		List<ApplicationDeploymentDescription> applicationListInDAS = new ArrayList<>();

		for (ApplicationDeploymentDescription applicationDeploymentDescription : distributedApplicationList) {

			String applicationId = applicationDeploymentDescription.getApplicationId();

			DeploymentInformation deploymentInformation = applications.get(applicationId);
			// An id the domain does not know, or one still INSTALLED on the domain side, tells the
			// server to undeploy. The description passed in is changed in place and returned, not
			// copied.
			if (deploymentInformation == null ||
					deploymentInformation.getStatus().get() == DASApplicationStatus.INSTALLED) {
				applicationDeploymentDescription.setUndeployed(true);
			}
			// unknown to the domain: the server only needs the undeployed mark
			if (deploymentInformation == null) {
				applicationListInDAS.add(applicationDeploymentDescription);
				continue;
			}
			// A cluster member is recorded under its cluster name, and a standalone server under
			// its own name. The target sets and the description's name sets are both updated so
			// the two stay in step.
			String clusterName = ManagedServerManager.getClusterName(serverName);
            if (clusterName != null) {
                if (!deploymentInformation.getClusterTargets().contains(clusterName)) {
                    deploymentInformation.getClusterTargets().add(clusterName);
                }
                if (!deploymentInformation.getDeploymentDescription().getClusterNames().contains(clusterName)) {
                    deploymentInformation.getDeploymentDescription().getClusterNames().add(clusterName);
                }
            } else {
                if (!deploymentInformation.getServerTargets().contains(serverName)) {
                    deploymentInformation.getServerTargets().add(serverName);
                }
                if (!deploymentInformation.getDeploymentDescription().getServerNames().contains(serverName)) {
                    deploymentInformation.getDeploymentDescription().getServerNames().add(serverName);
                }
            }

			ApplicationState applicationStateInServer = applicationDeploymentDescription.getApplicationState();

			Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

			// A missing state counts as INSTALLED. The log shows both the reported value and the
			// stored one, so a null report prints as null then INSTALLED.
			if (applicationStateInServer == null || applicationStateInServer == ApplicationState.INSTALLED) {
				appStateInServersMap.put(serverName, ApplicationState.INSTALLED);
			} else {
				appStateInServersMap.put(serverName, applicationStateInServer);
			}

			if (logger.isLoggable(_376_LEVEL)) {
				logger.log(_376_LEVEL, _376, applicationId, serverName, applicationStateInServer, appStateInServersMap.get(serverName));
			}

			// The domain record decides distribute-only, overriding whatever flag the server sent.
			if (deploymentInformation.isOnlyDistribute()) {
				applicationDeploymentDescription.setOnlyDistribute(true);
			} else {
				applicationDeploymentDescription.setOnlyDistribute(false);
			}

			applicationListInDAS.add(applicationDeploymentDescription);
		}

		return applicationListInDAS;
	}

	@Override
	public List<ApplicationDeploymentDescription> updateApplicationStateInServerOnResynchTime(String serverName,
			List<ApplicationDeploymentDescription> applicationList,
			List<ApplicationDeploymentDescription> failedApplicationList) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		// Both lists get the same per-server state update. The loop below then skips every
		// application already present in either list, matched by ApplicationDeploymentDescription
		// equality.
		List<ApplicationDeploymentDescription> applicationListInDAS =
				updateApplicationStateInServer(serverName, applicationList);

		applicationList.addAll(
				updateApplicationStateInServer(serverName, failedApplicationList));

		String clusterName = ManagedServerManager.getClusterName(serverName);

		// Only clustered servers get extra entries here. Any application targeted at the server's
		// cluster that the server did not report is handed back, so a new cluster member learns of
		// it. Standalone servers get nothing beyond what they reported.
		for (DeploymentInformation deploymentInformation : applications.values()) {

			String applicationId = deploymentInformation.getApplicationID();

			ApplicationDeploymentDescription applicationDeploymentDescription =
					deploymentInformation.getDeploymentDescription();

			if (applicationDeploymentDescription == null) {
				applicationDeploymentDescription = new ApplicationDeploymentDescription();
				applicationDeploymentDescription.setApplicationId(applicationId);
			}

			if (clusterName != null) {
				Set<String> clusterTargets = applicationDeploymentDescription.getClusterNames();

				if (clusterTargets.contains(clusterName) &&
						!applicationList.contains(applicationDeploymentDescription) &&
						!failedApplicationList.contains(applicationDeploymentDescription)) {

					if (logger.isLoggable(_125_LEVEL)) {
						logger.log(_125_LEVEL, _125, applicationId, serverName);
					}

					applicationListInDAS.add(applicationDeploymentDescription);
				}
			}
		}

		return applicationListInDAS;
	}

	/**
	 * Drops only this server's state entry; target sets are kept.
	 */
	public void clearApplicationStateInServer(String serverName) {
		Set<Map.Entry<String, DeploymentInformation>> entrySet = applications.entrySet();
		for (Map.Entry<String, DeploymentInformation> entry : entrySet) {
			DeploymentInformation deploymentInformation = entry.getValue();

			Map<String, ApplicationState> applicationStateInServersMap = deploymentInformation.getAppStateInServers();
			applicationStateInServersMap.remove(serverName);
		}
	}

	/**
	 * All-target deploys cover only servers alive right now, minus the domain admin server when
	 * excluded. Named servers are added whether alive or not, and clusters expand to alive
	 * members. A server that is both named and in a target cluster appears twice.
	 */
	private List<String> getTargetServers(DeploymentInformation deploymentInformation) {
		List<String> targetServers = new ArrayList<>();

		if (deploymentInformation.isAllTargetDeploy()) {
			targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
			if (deploymentInformation.isExcludeDomainAdminServerFromAllTarget()) {
				targetServers.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
			}
		} else {
			Set<String> serverTargets = deploymentInformation.getServerTargets();
			Set<String> clusterTargets = deploymentInformation.getClusterTargets();

			if (!serverTargets.isEmpty()) {
				targetServers.addAll(serverTargets);
			}

			if (!clusterTargets.isEmpty()) {
				for (String clusterName : clusterTargets) {
					targetServers.addAll(ManagedServerManager.aliveServerNamesInCluster(clusterName));
				}
			}
		}

		return targetServers;
	}

	private void setAutoRedeployTask(ApplicationDeploymentDescription deploymentDescription,
									 String applicationPath,
									 DeploymentInformation deploymentInformation) {

		long autoRedeployInterval = deploymentDescription.getAutoRedeployInterval();

		// An interval of zero or less means no auto redeploy. The same value serves as both the
		// initial delay and the period. Any failure is logged only, and no task is stored.
		if (autoRedeployInterval > 0) {
			try {
				AutoRedeployTask autoRedeployTask =
						new AutoRedeployTask(deploymentDescription.getApplicationId(), applicationPath,
								deploymentDescription.getApplicationType());

				// The baseline modification time is taken before scheduling, so the first check
				// compares against the file as it was at registration.
				autoRedeployTask.setModifiedTime();
				timer.scheduleWithFixedDelay(autoRedeployTask, autoRedeployInterval,
						autoRedeployInterval);

				deploymentInformation.setAutoRedeployTask(autoRedeployTask);

				if (logger.isLoggable(_226_LEVEL)) {
					logger.log(_226_LEVEL, _226, deploymentInformation.getApplicationID());
				}
			} catch (Exception e) {
				if (logger.isLoggable(_59_LEVEL)) {
					logger.log(_59_LEVEL, _59, e);
				}
			}
		}
	}

	private void unsetAutoRedeployTask(DeploymentInformation deploymentInformation) {
		AutoRedeployTask autoRedeployTask = deploymentInformation.getAutoRedeployTask();

		if (autoRedeployTask != null) {
			// Clearing the field makes a second call a no-op.
			autoRedeployTask.cancel();
			deploymentInformation.setAutoRedeployTask(null);
			if (logger.isLoggable(_227_LEVEL)) {
				logger.log(_227_LEVEL, _227, deploymentInformation.getApplicationID());
			}
		}
	}

	private synchronized boolean acquireConfigurationLock() {
		try {
			// A lock conflict is reported as false instead of an exception.
			configurationManagerMBean.tryLock();
		} catch (ConfigurationException e) {
			return false;
		}
		return true;
	}

	private synchronized void writeApplicationToXML(DeploymentInformation deploymentInformation,
													List<String> changeList)
			throws IOException, JAXBException, ApplicationAlreadyExistsException, InterruptedException,
			MalformedObjectNameException {

		// Existence is checked against the live domain descriptor, not the editing copy. A known
		// id is left unchanged.
		if (doesApplicationExist(deploymentInformation.getApplicationID()))
			return;

		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

		DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();

		if (deployedApplicationsType == null) {
			deployedApplicationsType = objectFactory.createDeployedApplicationsType();
			domainType.setDeployedApplications(deployedApplicationsType);
		}

		List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();

		DeployedApplicationType deployedAppType = objectFactory.createDeployedApplicationType();

		deployedAppTypeList.add(deployedAppType);

		deployedAppType.setId(deploymentInformation.getApplicationID());
		deployedAppType.setPath(deploymentInformation.getApplicationPath());
		String appType = deploymentInformation.getDeploymentDescription().getApplicationType().name();
		// The enum is mapped by constant name; valueOf throws IllegalArgumentException if the two
		// enums differ.
		deployedAppType.setType(ApplicationTypeType.valueOf(appType));

		Set<String> serverTargets = deploymentInformation.getServerTargets();
		Set<String> clusterTargets = deploymentInformation.getClusterTargets();

		// All-target entries carry no server or cluster lists. Otherwise every target gets the
		// same virtual host, if one is set.
		if (deploymentInformation.isAllTargetDeploy()) {
			deployedAppType.setTargetAllServers(true);
		} else {
			String virtualHostName = deploymentInformation.getDeploymentDescription().getVirtualHostName();
			if (!serverTargets.isEmpty()) {
				List<ApplicationTargetType> serverType = deployedAppType.getTargetServer();

				for (String targetName : serverTargets) {
					ApplicationTargetType serverTarget = objectFactory.createApplicationTargetType();
					serverTarget.setName(targetName);

					serverType.add(serverTarget);
					if (virtualHostName != null) {
						serverTarget.setVirtualHost(virtualHostName);
					}
				}
			}

			if (!clusterTargets.isEmpty()) {
				List<ApplicationTargetType> clusterType = deployedAppType.getTargetCluster();

				for (String targetName : clusterTargets) {
					ApplicationTargetType clusterTarget = objectFactory.createApplicationTargetType();
					clusterTarget.setName(targetName);

					clusterType.add(clusterTarget);
					if (virtualHostName != null) {
						clusterTarget.setVirtualHost(virtualHostName);
					}
				}
			}
		}

		ApplicationDeploymentDescription dd = deploymentInformation.getDeploymentDescription();

		if (dd.getSecurityDomainName() != null && !dd.getSecurityDomainName().isEmpty()) {
			deployedAppType.setSecurityDomainName(dd.getSecurityDomainName());
		}

		long autoRedeploy = dd.getAutoRedeployInterval();
		if (autoRedeploy > 0) {
			deployedAppType.setAutoRedeployInterval(autoRedeploy);
		}

		deployedAppType.setClassloading(ClassloadingType.valueOf(dd.getClassLoading().name()));
		deployedAppType.setUseFastDeploy(dd.isFastDeploy());
		deployedAppType.setKeepGenerated(dd.isKeepGenerated());
		deployedAppType.setShared(dd.isShared());
		deployedAppType.setPlan(dd.getDeploymentPlanName());
		deployedAppType.setContextPath(dd.getContextPath());
		deployedAppType.setNodeJavaContext(dd.isNodeJavaContext());

		if (!deploymentInformation.getDependentLibraries().isEmpty()) {
			DependentLibrariesType dependentLibrariesType = new DependentLibrariesType();
			deployedAppType.setDependentLibraries(dependentLibrariesType);
			List<DependentLibraryType> dependentLibraryTypes = new ArrayList<>();
			dependentLibrariesType.setDependentLibrary(dependentLibraryTypes);
			for (LibraryVersionInfo libraryVersionInfo : deploymentInformation.getDependentLibraries()) {
				DependentLibraryType dependentLibraryType = new DependentLibraryType();
				dependentLibraryType.setId(libraryVersionInfo.getLibraryId());
				dependentLibraryType.setVersion(libraryVersionInfo.getVersion());
				dependentLibraryTypes.add(dependentLibraryType);
			}
		}

		// The deployed-application query is appended to the caller's change list before saving.
		changeList.add(QueryFactory.getDeployedApplicationList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	private synchronized void removeApplicationFromXml(String applicationId, List<String> changeList)
			throws IOException, JAXBException, InterruptedException, MalformedObjectNameException {

		if (!doesApplicationExist(applicationId))
			return;

		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();

		List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

		List<DeployedApplicationType> tempList =
				Collections.unmodifiableList(deployedApplicationTypeList);

		// The break right after the removal is required, because the loop walks a read-only view
		// of the same live list and would throw ConcurrentModificationException on the next step.
		// Only the first entry with a matching id is removed.
		for (DeployedApplicationType deployedApplicationType : tempList) {
			if (deployedApplicationType.getId().equals(applicationId)) {
				deployedApplicationTypeList.remove(deployedApplicationType);
				break;
			}
		}

		// An emptied list drops the whole deployed-applications element rather than saving an
		// empty one.
		if (deployedApplicationTypeList.isEmpty()) {
			deployedApplicationsType = null;
			domainType.setDeployedApplications(deployedApplicationsType);
		}

		changeList.add(QueryFactory.getDeployedApplicationList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	private boolean doesApplicationExist(String applicationName)
			throws NullPointerException {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		return domainDesc.doesApplicationExist(applicationName);
	}

	private boolean doesLibraryExist(String libraryName, String version)
			throws NullPointerException {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		return domainDesc.doesLibraryExist(libraryName, version);
	}

	private synchronized boolean updateToXML(String description) {
		try {
			DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

			if (description != null && !description.isEmpty()) {
				domainType.setDescription(description);
			}

			Map<ConfigurationType, ConfigurationChange> changeConfigResultMap;
			ConfigurationChange configurationChange;

			changeConfigResultMap = configurationManagerMBean.activate();
			configurationChange = changeConfigResultMap.get(ConfigurationType.DOMAIN_TYPE);
			// Activation that produced no domain-type change still counts as success. Child
			// results are logged only at FINE.
			if (configurationChange == null) {
				return true;
			}
			List<ConfigurationChange> childChanges = configurationChange.getChildChanges();
			if (!childChanges.isEmpty() && logger.isLoggable(Level.FINE)) {
				for (ConfigurationChange childChange : childChanges) {
					logger.log(childChange.getResult().toString());
					logger.log(childChange.getDetails());
				}
			}
			return true;
		} catch (ConfigurationException e) {
			if (logger.isLoggable(_55_LEVEL)) {
				logger.log(_55_LEVEL, _55, e);
			}
			return false;
		}
	}

	private ServerDeploymentServiceMBean getServerDeploymentService(String serverName) throws JeusManagementException {
		// The local server uses the in-process instance. Others get a JMX proxy found by these key
		// properties, without notification support.
		if (serverName.equals(JeusEnvironment.getCurrentServerName())) {
			return ServerDeploymentService.getInstance();
		} else {
			Hashtable<String, String> table = new Hashtable<>();
			table.put("j2eeType", "JeusService");
			table.put("jeusType", "ServerDeploymentService");
			table.put("J2EEServer", serverName);
			table.put("JMXManager", serverName);
			MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
			ObjectName objectName = JMXUtility.queryObjectNameWithTable(serverConnection, table);
			return MBeanServerInvocationHandler.newProxyInstance(serverConnection,
					objectName, ServerDeploymentServiceMBean.class, false);
		}
	}

	/**
	 * Returns the stored string rather than the argument, so removal can delete the exact list
	 * entry.
	 */
	public String hasThisApplicationRepository(String applicationRepositoryPath) {
		File addedAppRepositoryFile = new File(applicationRepositoryPath);
		for (String applicationRepository : applicationRepositoryList) {
			File appRepoFile = new File(applicationRepository);
			if (appRepoFile.equals(addedAppRepositoryFile)) {
				return applicationRepository;
			}
		}
		return null;
	}

	public void addApplicationsOfRepository(String appRepositoryPath) {
		// if there are same app repository already, do nothing
		String registeredPath = hasThisApplicationRepository(appRepositoryPath);
		if (registeredPath != null)
			return;

		File appRepository = new File(appRepositoryPath);
		appRepositoryPath = appRepository.getAbsolutePath();

		// if the application repository is not a usable directory, do nothing
		if (!appRepository.exists()) {
			return;
		}
		// This tests the path as given, not the absolutized string above, so a relative repository
		// path is always rejected.
		if (!appRepository.isAbsolute()) {
			return;
		}
		if (!appRepository.isDirectory()) {
			return;
		}

		List<String> addedApplications = new ArrayList<>();
		// This class acts as its own FilenameFilter, so accept decides which entries count as
		// applications. An id already in the map is logged with both paths and left to its first
		// owner.
		File[] appFiles = appRepository.listFiles(this);
		if (appFiles != null) {
			for (File appFile : appFiles) {
				String applicationId = appFile.getName();
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				if (deploymentInformation == null) {
					addedApplications.add(applicationId);
				} else {
					if (logger.isLoggable(_5_LEVEL)) {
						logger.log(_5_LEVEL, _5, applicationId, deploymentInformation.getApplicationPath(), appFile.getAbsolutePath());
					}
				}
			}
		}

		// A warning is logged when listing fails or every entry clashes with a known id. The
		// repository is still registered in both cases. An empty directory gets no warning.
		if (appFiles == null || (appFiles.length > 0 && addedApplications.isEmpty())) {
			if (logger.isLoggable(_62_LEVEL)) {
				logger.log(_62_LEVEL, _62, appRepositoryPath);
			}
		}

		// Stored as an absolute path string; lookups compare File objects, not canonical paths.
		applicationRepositoryList.add(appRepositoryPath);
		return;
	}

	public void removeApplicationsOfRepository(String appRepositoryPath) {
		// if the given app repository is not registered, do nothing
		appRepositoryPath = hasThisApplicationRepository(appRepositoryPath);
		if (appRepositoryPath == null) {
			return;
		}

		File appRepository = new File(appRepositoryPath);
		appRepositoryPath = appRepository.getAbsolutePath();

		// If the directory has vanished, the repository stays registered and no application is
		// touched.
		if (!appRepository.exists()) {
			return;
		}
		if (!appRepository.isAbsolute()) {
			return;
		}
		if (!appRepository.isDirectory()) {
			return;
		}

		List<String> toBeRemoved = new ArrayList<>();
		for (DeploymentInformation deploymentInformation : applications.values()) {
			File applicationFile = new File(deploymentInformation.getApplicationPath());
			File appRepositoryFile = new File(appRepositoryPath);
			// Only applications directly inside the repository match, not ones in subdirectories.
			// INSTALLED ones are dropped from the map. Deployed ones stay and are flagged with
			// setAbsolutePath(true).
			if (appRepositoryFile.equals(applicationFile.getParentFile())) {
				DASApplicationStatus status = deploymentInformation.getStatus().get();
				if (status == DASApplicationStatus.INSTALLED) {
					toBeRemoved.add(deploymentInformation.getApplicationID());
				} else {
					if (logger.isLoggable(_124_LEVEL)) {
						logger.log(_124_LEVEL, _124,
								deploymentInformation.getApplicationID(), status, appRepositoryPath);
					}
					deploymentInformation.setAbsolutePath(true);
				}
			}
		}

		// Ids are collected first and removed after the scan.
		applicationRepositoryList.remove(appRepositoryPath);
		for (String id : toBeRemoved) {
			applications.remove(id);
		}

		return;
	}

    public void removeApplication(String applicationId, String target, boolean isClustered) {
        // applicationId must already be registered; no null check follows.
        DeploymentInformation deploymentInformation = applications.get(applicationId);
        if (isClustered) {
            Set<String> clusterNames = deploymentInformation.getDeploymentDescription().getClusterNames();
            // A runtime target is dropped only if the target was also listed in the deployment
            // description.
            if (clusterNames.remove(target)) {
                deploymentInformation.getClusterTargets().remove(target);
            }
        } else {
            Set<String> serverNames = deploymentInformation.getDeploymentDescription().getServerNames();
            if (serverNames.remove(target)) {
                deploymentInformation.getServerTargets().remove(target);
            }
        }

        Set<String> serverTargets = deploymentInformation.getServerTargets();
        Set<String> clusterTargets = deploymentInformation.getClusterTargets();
        // The application falls back to INSTALLED only when it is not deployed to all targets and
        // has no server or cluster target left.
        if (!deploymentInformation.isAllTargetDeploy() && serverTargets.isEmpty() && clusterTargets.isEmpty()) {
            deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
            deploymentInformation.setOnlyDistribute(false);

            // Only entries with an absolute path leave the map. All others stay registered as
            // INSTALLED.
            if (deploymentInformation.isAbsolutePath()) {
                applications.remove(applicationId);
            }

            // appStatusInfo may be null, and then there is nothing to update.
            if (appStatusInfo != null) {
                appStatusInfo.removeApplication(applicationId);
            }
        }
    }

    public String getApplicationPath(String applicationId) {
        DeploymentInformation deploymentInformation = applications.get(applicationId);
        if (deploymentInformation != null) {
            return deploymentInformation.getApplicationPath();
        }
        return null;
    }

    /**
     * Compares the application files known to a server instance with those in
     * the DAS and returns the applications that the server should download,
     * i.e. those whose last modified time or size differ.
     *
     * @param appFileInfoMapInServer Application file information on the server
     * @return downloadable application information.
     */
    @Override
    public List<ApplicationDeploymentDescription> getDownloadableApplication(
            Map<String, ApplicationFileInfo> appFileInfoMapInServer) {
        List<ApplicationDeploymentDescription> applicationDeploymentDescriptionList =
                new ArrayList<ApplicationDeploymentDescription>();

        // Setting this system property turns off downloads entirely, so every server gets an empty
        // list.
        if (JeusProperties.getBooleanSystemProperty("jeus.domain.disable-download-apps", false)) {
            return applicationDeploymentDescriptionList;
        }

        String applicationId;
        ApplicationFileInfo applicationFileInfo;
        long lastModifiedTime, filesize, lmtOnServer, filesizeOnServer;
        ApplicationDeploymentDescription appDD;
        String applicationFileName;
        for (Iterator<String> keyItr = appFileInfoMapInServer.keySet().iterator(); keyItr.hasNext();) {
            applicationId = keyItr.next();
            applicationFileInfo = appFileInfoMapInServer.get(applicationId);
            DeploymentInformation appInfo = applications.get(applicationId);

            // Applications unknown to the DAS, or only installed and not distributed, are never
            // offered for download.
            if (appInfo != null && appInfo.getStatus().get() != DASApplicationStatus.INSTALLED) {
                appDD = appInfo.getDeploymentDescription();
                applicationFileName = appDD.getDASApplicationPath();
                File appFile = new File(applicationFileName);
                // File.lastModified and File.length return 0 for a missing file. A server copy
                // with non-zero values then counts as different and is listed.
                lastModifiedTime = appFile.lastModified();
                filesize = appFile.length();

                lmtOnServer = applicationFileInfo.getLastModifiedTime();
                filesizeOnServer = applicationFileInfo.getFilesize();
                // A difference in either value is enough; the content itself is not compared.
                if (lastModifiedTime != lmtOnServer || filesize != filesizeOnServer) {
                    applicationDeploymentDescriptionList.add(appDD);
                }
            }
        }

        return applicationDeploymentDescriptionList;
    }

    /**
     * Returns the list of TargetModuleID of the specified application.
     *
     * @param applicationId Application identifier which we want to retrieve a TargetModuleID
     * @return List of TargetModuleID of specified applicationId
     * @throws JeusDeploymentException If specified application id is not valid,
     *                           it happens.
     */
    @Override
    public List<TargetModuleID> getTargetModuleID(String applicationId) throws JeusDeploymentException {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        DeploymentInformation deploymentInformation = applications.get(applicationId);
        // An unknown id is an error here rather than an empty list.
        if (deploymentInformation == null) {
            throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
        }

        return deploymentInformation.getTargetModuleIDs();
    }

    @Override
    public Collection<TargetModuleID> getAvailableModules(final JeusModuleType moduleType, final Target[] targetList)
            throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }

        DeploymentResult deploymentResult = new DeploymentResult();
        // Each server is queried in turn. A failure is logged and recorded per server instead of
        // stopping the loop.
        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean = getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                        (List<TargetModuleID>) serverDeploymentServiceMBean.getAvailableModules(moduleType);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_Deploy._92_LEVEL)) {
                    logger.log(JeusMessage_Deploy._92_LEVEL, JeusMessage_Deploy._92, targetServer, t);
                }
                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        // When the result is not successful, callers get an empty collection, and the per-server
        // messages stay in the result object.
        if (deploymentResult.isSuccessful()) {
            return deploymentResult.getTargetModuleIDList();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Collection<TargetModuleID> getNonRunningModules(final JeusModuleType moduleType, final Target[] targetList)
            throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }

        DeploymentResult deploymentResult = new DeploymentResult();
        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean = getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                        (List<TargetModuleID>) serverDeploymentServiceMBean.getNonRunningModules(moduleType);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_Deploy._93_LEVEL)) {
                    logger.log(JeusMessage_Deploy._93_LEVEL, JeusMessage_Deploy._93, targetServer, t);
                }
                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful()) {
            return deploymentResult.getTargetModuleIDList();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Collection<TargetModuleID> getRunningModules(final JeusModuleType moduleType, final Target[] targetList)
            throws Exception {
        SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        List<String> targetServers = new ArrayList<String>();
        for (Target target : targetList) {
            String serverName = target.getName();
            targetServers.add(serverName);
        }

        DeploymentResult deploymentResult = new DeploymentResult();
        for (String targetServer : targetServers) {
            try {
                ServerDeploymentServiceMBean serverDeploymentServiceMBean = getServerDeploymentService(targetServer);

                List<TargetModuleID> targetModuleIDs =
                        (List<TargetModuleID>) serverDeploymentServiceMBean.getRunningModules(moduleType);
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetModuleIDList(targetModuleIDs);
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_Deploy._94_LEVEL)) {
                    logger.log(JeusMessage_Deploy._94_LEVEL, JeusMessage_Deploy._94, targetServer, t);
                }
                deploymentResult.setSuccessful(false);
                deploymentResult.setTargetMessage(targetServer, t.getMessage());
                deploymentResult.setTargetException(targetServer, t);
            }
        }

        if (deploymentResult.isSuccessful()) {
            return deploymentResult.getTargetModuleIDList();
        } else {
            return Collections.emptyList();
        }
    }

    private void initializeThreadPoolForApplications() {
        // The pool is static, so all instances share it. It is created on the first call and
        // reused after that.
        if (deployThreadPool == null) {
            deployThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("Application-DasToServer");
        }
    }

    @Override
    public LibraryDeploymentInformation getLibraryInfo(final String libraryId, final String version, boolean isRedeploy) {
        // Holding either the library-info permission or the install/redeploy permission that
        // matches isRedeploy is enough.
        try {
            SecurityCommonService.checkPermissionWithRuntimeException(libraryInfoPermission);
        } catch (RuntimeException e) {
            // fall back to the install or redeploy library permission
            try {
                if (isRedeploy) {
                    SecurityCommonService.checkPermission(redeployLibraryPermission);
                } else {
                    SecurityCommonService.checkPermission(installLibraryPermission);
                }
            } catch (Exception ex) {
                // If both fallback checks fail, the exception thrown is the one from the
                // library-info permission, not the fallback's.
                throw e;
            }
        }
        return getLibraryDeploymentInformation(libraryId, version);
    }

    private LibraryDeploymentInformation getLibraryDeploymentInformation(String libraryId, String version) {
        CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innterMap = libraries.get(libraryId);
        if (innterMap == null) {
            return null;
        }

        LibraryDeploymentInformation result;
        // A null version selects the highest version that is stored.
        if (version == null) {
            result = innterMap.getHighestVersionObject();

        } else {
            result = innterMap.get(version);
        }
        // An entry marked for undeploy is still returned; that case is only logged.
        if (result != null && result.isTodoUndeploy() && logger.isLoggable(JeusMessage_Deploy._717_LEVEL)) {
            logger.log(JeusMessage_Deploy._717_LEVEL, JeusMessage_Deploy._717, libraryId);
        }

        return result;
    }

    @Override
    public DeploymentResult installLibrary(String libraryId, String installTempPath, String version, boolean isRedeploy) {
        SecurityCommonService.checkPermissionWithRuntimeException(installLibraryPermission);
        DeploymentResult deploymentResult = new DeploymentResult();

        CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap =
                new CopyOnWriteHighestVersionObjectMap<>();
        // putIfAbsent makes concurrent installers of the same library id share one version map.
        // The same pattern below makes them share one info object per version.
        CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> mapPutResult =
                libraries.putIfAbsent(libraryId, innerMap);
        if (mapPutResult != null) {
            innerMap = mapPutResult;
        }

        LibraryDeploymentInformation libraryDeploymentInformation = new LibraryDeploymentInformation();
        libraryDeploymentInformation.setLibraryID(libraryId);
        LibraryDeploymentInformation putResult = innerMap.putIfAbsent(version, libraryDeploymentInformation);
        if (putResult != null) {
            libraryDeploymentInformation = putResult;
        }

        // tryLock fails at once instead of waiting, so a second install or redeploy of the same
        // library id and version gets message _651 while the first still holds the lock. Once the
        // lock is taken, the finally block releases it on every return below.
        if (!libraryDeploymentInformation.getInstallLibraryLock().tryLock()) {
            deploymentResult.setSuccessful(false);
            deploymentResult.setMessage(JeusMessageBundles.getMessage(JeusMessage_Deploy._651, libraryId));
            return deploymentResult;
        }

        try {
            DASApplicationStatus previousState = libraryDeploymentInformation.getStatus().get();
            // The status moves from whatever it was to INSTALLING in one compare-and-set step. If
            // another caller changed the status in between, the install stops with _653 and the
            // status is left alone.
            if (!libraryDeploymentInformation
                    .checkAndSetDASLibraryStatus(previousState, DASApplicationStatus.INSTALLING)) {
                deploymentResult.setSuccessful(false);
                deploymentResult
                        .setMessage(JeusMessageBundles.getMessage(JeusMessage_Deploy._653, libraryId, previousState));
                return deploymentResult;
            }

            // The version becomes the last path element. For example, a resolved path ".../upload"
            // with version "1.0" gives ".../upload/1.0".
            installTempPath = ServerUtil.getDasDependentPath(installTempPath) + File.separator + version;
            File installTempDir = new File(installTempPath);

            if (isRedeploy) {
                // Rollback information has to be prepared before backupExistingLibrary runs,
                // because that method records the backup path on it.
                libraryDeploymentInformation.prepareRollbackInformation();
                String oldLibPath = libraryDeploymentInformation.getLibraryPath();
                assert (oldLibPath != null);
                // A non-null message means the new content counts as unchanged (same last-modified
                // time or same checksum), or the comparison failed. Null means the library changed
                // and the redeploy goes on.
                String errorMessage = checkLibraryModification(libraryId, oldLibPath, installTempPath);
                if (errorMessage != null) {
                    // Every failure path after the INSTALLING step sets the status back to
                    // previousState, so a later attempt finds the library in the state it had
                    // before this call.
                    libraryDeploymentInformation.checkAndSetDASLibraryStatus((DASApplicationStatus.INSTALLING),
                            previousState);
                    deploymentResult.setSuccessful(false);
                    deploymentResult.setMessage(errorMessage);
                    return deploymentResult;
                }
                String existingLibPath = libraryDeploymentInformation.getLibraryPath();
                // The backup goes to <backup dir>/<libraryId>/<version>.
                String backupLibPath =
                        JeusEnvironment.currentDomain().getBackupDirPath() + File.separator + libraryId + File.separator
                                + version;

                try {
                    backupExistingLibrary(existingLibPath, backupLibPath, libraryDeploymentInformation);
                } catch (IOException iOException) {
                    libraryDeploymentInformation
                            .checkAndSetDASLibraryStatus((DASApplicationStatus.INSTALLING), previousState);
                    deploymentResult.setSuccessful(false);
                    deploymentResult.setMessage(
                            JeusMessageBundles.getMessage(JeusMessage_Deploy._661, libraryId, existingLibPath,
                                    backupLibPath));
                    return deploymentResult;
                }
            }
            String libraryDirPath = getLibraryDirPath(libraryId, version);
            File libraryDir = new File(libraryDirPath);
            // The same rename-then-copy fallback applies here. The copy keeps last-modified times,
            // and those times are what checkLibraryModification compares on the next redeploy.
            if (!installTempDir.renameTo(libraryDir)) {
                try {
                    FileUtils.copyWithLastModified(installTempDir, libraryDir);
                } catch (IOException e) {
                    libraryDeploymentInformation.checkAndSetDASLibraryStatus((DASApplicationStatus.INSTALLING),
                            previousState);
                    deploymentResult.setSuccessful(false);
                    deploymentResult.setMessage(JeusMessageBundles
                            .getMessage(JeusMessage_Deploy._663, installTempDir.getAbsolutePath(),
                                    libraryDir.getAbsolutePath()));
                    return deploymentResult;
                }
            }

            // Apply the installed library path to DeploymentInformation.
            libraryDeploymentInformation.setLibraryPath(libraryDirPath);
            libraryDeploymentInformation.setVersion(version);
            libraryDeploymentInformation.setInstalled(true);
            libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.INSTALLING,
                    DASApplicationStatus.INSTALLED);
            libraryDeploymentInformation.setIsRedeploy(isRedeploy);
            deploymentResult.setSuccessful(true);
        } finally {
            libraryDeploymentInformation.getInstallLibraryLock().unlock();
        }
        return deploymentResult;
    }

    private String checkLibraryModification(String libraryId, String oldLibPath, String newLibPath) {
        File oldLibFile = new File(oldLibPath);
        File newLibFile = new File(newLibPath);
        // These asserts run only when assertions are enabled. Otherwise a missing or non-directory
        // path shows up only through the checks below.
        assert (oldLibFile.exists());
        assert (newLibFile.exists());
        assert (oldLibFile.isDirectory());
        assert (newLibFile.isDirectory());

        try {
            // An equal last-modified time ends the check with _655, and the checksum is never
            // computed. The checksum is compared only when the times differ.
            if (isLMTSame(oldLibFile, newLibFile)) {
                if (logger.isLoggable(JeusMessage_Deploy._655_LEVEL)) {
                    logger.log(JeusMessage_Deploy._655_LEVEL, JeusMessage_Deploy._655, libraryId);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._655, libraryId);
            }

            if (!isCheckSumSame(oldLibFile, newLibFile)) {
                return null;
            }
            if (logger.isLoggable(JeusMessage_Deploy._657_LEVEL)) {
                logger.log(JeusMessage_Deploy._657_LEVEL, JeusMessage_Deploy._657, libraryId);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._657, libraryId);
        } catch (IOException iOException) {
            if (logger.isLoggable(JeusMessage_Deploy._659_LEVEL)) {
                logger.log(JeusMessage_Deploy._659_LEVEL, JeusMessage_Deploy._659, libraryId, iOException);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._659, libraryId);
        }
    }

    private void backupExistingLibrary(String existingLibPath, String backUpLibPath,
            LibraryDeploymentInformation deploymentInformation) throws IOException {
        File existingApplicationFile = new File(existingLibPath);
        File backupApplicationFile = new File(backUpLibPath);

        // renameTo can fail, for example across file systems, so the copy is the fallback. The
        // backup path is recorded only after the move or the copy succeeded.
        if (!existingApplicationFile.renameTo(backupApplicationFile)) {
            FileUtils.copyWithLastModified(existingApplicationFile, backupApplicationFile);
        }
        deploymentInformation.getRollbackInformation().setBackupApplicationPath(backUpLibPath);
    }

    /**
     * Initialize library information from lib-deployment directory
     */
    private void initializeLibraries() {
        String installRepositoryPath = JeusEnvironment.currentDomain().getLibDeploymentDirPath();
        File installRepository = new File(installRepositoryPath);
        // If the repository is missing, it is created and there is nothing to load.
        if (!installRepository.exists()) {
            installRepository.mkdir();
            return;
        }

        // Layout on disk is <lib-deployment dir>/<libraryId>/<version>. Each entry directly under
        // a library directory is taken as one version.
        for (File installedLibrary : installRepository.listFiles()) {
            if (installedLibrary.isDirectory()) {
                String libraryId = installedLibrary.getName();
                CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap =
                        new CopyOnWriteHighestVersionObjectMap<>();
                // putIfAbsent keeps any map that was already registered for this id instead of
                // replacing it.
                CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> mapPutResult =
                        libraries.putIfAbsent(libraryId, innerMap);
                if (mapPutResult != null) {
                    innerMap = mapPutResult;
                }
                for (File eachImpl : installedLibrary.listFiles()) {
                    String version = eachImpl.getName();
                    LibraryDeploymentInformation libraryDeploymentInformation =
                            new LibraryDeploymentInformation();
                    libraryDeploymentInformation.setLibraryID(libraryId);
                    LibraryDeploymentInformation putResult =
                            innerMap.putIfAbsent(version, libraryDeploymentInformation);
                    if (putResult != null) {
                        libraryDeploymentInformation = putResult;
                    }

                    libraryDeploymentInformation.setLibraryPath(eachImpl.getAbsolutePath());
                    libraryDeploymentInformation.setVersion(eachImpl.getName());
                    libraryDeploymentInformation.setInstalled(true);
                    // move the status through INSTALLING to INSTALLED, as a fresh install does
                    libraryDeploymentInformation
                            .checkAndSetDASLibraryStatus(libraryDeploymentInformation.getStatus().get(),
                                    DASApplicationStatus.INSTALLING);
                    libraryDeploymentInformation
                            .checkAndSetDASLibraryStatus(DASApplicationStatus.INSTALLING,
                                    DASApplicationStatus.INSTALLED);
                }
            }
        }
    }

	private void readXMLDeployedLibraries() {
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		final List<DeployedLibraryType> deployedlibraryList = domainDesc.getDeployedLibraryList();

		for (DeployedLibraryType deployedLibraryType : deployedlibraryList) {
			final String libraryId = deployedLibraryType.getId();
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap = new CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>();
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> mapPutResult = libraries.putIfAbsent(libraryId, innerMap);
			if (mapPutResult != null)
				innerMap = mapPutResult;
			for (LibraryVersionType libraryVersionType : deployedLibraryType.getLibraryVersions()) {
				final String version = libraryVersionType.getVersion();

				LibraryDeploymentInformation libraryDeploymentInformation = new LibraryDeploymentInformation();
				libraryDeploymentInformation.setLibraryID(libraryId);

				LibraryDeploymentInformation putResult = innerMap.putIfAbsent(version, libraryDeploymentInformation);
				if (putResult != null)
					libraryDeploymentInformation = putResult;
				libraryDeploymentInformation.setLibraryPath(libraryVersionType.getPath());
				libraryDeploymentInformation.setVersion(version);
				libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
				LibraryDeploymentDescription libraryDeploymentDescription = new LibraryDeploymentDescription();
				libraryDeploymentInformation.setDeploymentDescription(libraryDeploymentDescription);

				libraryDeploymentDescription.setLibraryId(libraryId);
				libraryDeploymentDescription.setDasPath(libraryVersionType.getPath());

				if (libraryVersionType.isSetTargetAllServers()) {
					if (libraryVersionType.getTargetAllServers()) {
						libraryDeploymentDescription.setAllTarget(true);
						libraryDeploymentInformation.setAllTargetDeploy(true);
					}
				} else {
					final Set<String> serverNameList = new HashSet<String>();

					for (LibraryTargetType t : libraryVersionType.getTargetServer()) {
						final String serverName = t.getName();
						final String clusterName = ManagedServerManager.getClusterName(serverName);
						if (clusterName != null) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(JeusMessage_Deploy._716_LEVEL, JeusMessage_Deploy._716, serverName, clusterName, libraryId);
							}
							libraryDeploymentInformation.setTodoUndeploy(true);
							continue;
						}
						serverNameList.add(serverName);
					}

					libraryDeploymentInformation.setServerTargets(serverNameList);
					libraryDeploymentDescription.setServerNames(serverNameList);

					final Set<String> clusterNameList = new HashSet<String>();

					for (LibraryTargetType t : libraryVersionType.getTargetCluster()) {
						clusterNameList.add(t.getName());
					}

					libraryDeploymentInformation.setClusterTarget(clusterNameList);
					libraryDeploymentDescription.setClusterNames(clusterNameList);
				}
				// add observer

				final Observer serverTargetObserver = ObserverFactory
						.getObserver(new LibraryServerTargetTypeModifyHandler(libraryId, version));
				ConfigurationManagerAgentService.addDomainListener(serverTargetObserver);

				final Observer clusterTargetObserver = ObserverFactory
						.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryId, version));
				ConfigurationManagerAgentService.addDomainListener(clusterTargetObserver);
			}
		}
	}

	@Override
	public DeploymentResult deployLibrary(LibraryDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(deployLibraryPermission);
		final DeploymentResult deploymentResult = distributeLibrary(deploymentDescription);
		if (!deploymentResult.isSuccessful()) {
			return deploymentResult;
		}

		final DeploymentResult startResult = startLibrary(deploymentDescription);
		for (String target : deploymentResult.getTargetMessageTable().keySet()) {
			startResult.setTargetMessage(target, deploymentResult.getTargetMessageTable().get(target));
		}
		return startResult;
	}

	@Override
	public DeploymentResult distributeLibrary(LibraryDeploymentDescription libraryDeploymentDescription) {
		final LibraryDeploymentInformation deploymentInformation = this.getLibraryDeploymentInformation(
				libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());

		if (deploymentInformation == null) {
			final DeploymentResult deploymentResult = new DeploymentResult();
			deploymentResult.setSuccessful(false);
			deploymentResult.setMessage(
					JeusMessageBundles.getMessage(JeusMessage_Deploy._715, libraryDeploymentDescription.getLibraryId()));
			return deploymentResult;
		}
		deploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.INSTALLED,
				DASApplicationStatus.DISTRIBUTING);

		final DeploymentResult deploymentResult = new DeploymentResult();
		deploymentResult.setPreviousState(DASApplicationStatus.INSTALLED);
		final DeploymentResult preDeploymentResult = this.preDistributeLibrary(libraryDeploymentDescription,
				deploymentInformation, deploymentResult);

		if (preDeploymentResult.getTargetServers().isEmpty()) {
			return preDeploymentResult;
		}

		if (libraryDeploymentDescription.getDasPath() == null) {
			libraryDeploymentDescription.setDasPath(deploymentInformation.getLibraryPath());
		}

		if (libraryDeploymentDescription.getLibraryPath() == null) {
			libraryDeploymentDescription.setLibraryPath(deploymentInformation.getLibraryPath());
		}

		if (libraryDeploymentDescription.getVersion() == null) {
			libraryDeploymentDescription.setVersion(deploymentInformation.getVersion());
		}

		return this.distributeLibraryInternal(libraryDeploymentDescription, deploymentInformation,
				preDeploymentResult);
	}

	@Override
	public DeploymentResult startLibrary(LibraryDeploymentDescription deploymentDescription) {
		DeploymentResult deploymentResult = new DeploymentResult();
		deploymentResult.setSuccessful(true);
		return deploymentResult;
	}

	private DeploymentResult preDistributeLibrary(
			final LibraryDeploymentDescription libraryDeploymentDescription,
			final LibraryDeploymentInformation libraryDeploymentInformation,
			final DeploymentResult deploymentResult) {

		if (libraryDeploymentDescription.isAllTarget() == false
				&& libraryDeploymentDescription.getServerNames().isEmpty()
				&& libraryDeploymentDescription.getClusterNames().isEmpty()) {

			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
					deploymentResult.getPreviousState());
			this.distributeLibFailed(libraryDeploymentInformation, deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._706, libraryDeploymentDescription.getLibraryId()));
			return deploymentResult;
		} else {
			List<String> targetServers = new ArrayList<String>();
			final String errorMessage = this.determineTargets(libraryDeploymentDescription.isAllTarget(),
					libraryDeploymentDescription.getServerNames(), libraryDeploymentDescription.getClusterNames(),
					targetServers,
					deploymentResult);

			if (errorMessage != null) {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						deploymentResult.getPreviousState());
				this.distributeLibFailed(libraryDeploymentInformation, deploymentResult, errorMessage);

				return deploymentResult;
			}

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setTargetServers(targetServers);
		}
		return deploymentResult;
	}

	private DeploymentResult distributeLibraryInternal(
			final LibraryDeploymentDescription libraryDeploymentDescription,
			final LibraryDeploymentInformation libraryDeploymentInformation,
			final DeploymentResult deploymentResult) {
		if (logger.isLoggable(JeusMessage_Deploy._698_LEVEL)) {
			logger.log(JeusMessage_Deploy._698_LEVEL, JeusMessage_Deploy._698, libraryDeploymentDescription.getLibraryId(),
					libraryDeploymentDescription.getVersion());
		}

		final List<String> targetServers = deploymentResult.getTargetServers();

		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
		Subject currentSubject = SecurityCommonService.getCurrentSubject();
		for (String targetServer : targetServers) {
			deployThreadPool.schedule(new DeployLibToServerTask(targetServer, DeployLibAction.DISTRIBUTE,
					libraryDeploymentDescription, currentSubject, deploymentLatch, deploymentResult));
		}
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			if (logger.isLoggable(JeusMessage_Deploy._707_LEVEL)) {
				logger.log(JeusMessage_Deploy._707_LEVEL, JeusMessage_Deploy._707, e);
			}
		}

		boolean tryLock = JeusAppProperties.PERSISTENT_DEPLOY && this.acquireConfigurationLock();
		DASApplicationStatus previousState = deploymentResult.getPreviousState();

		if (deploymentResult.allTargetSuccessful()) {
			Map<String, ApplicationState> applicationStateMap = libraryDeploymentInformation
					.getLibStateInServers();

			for (String targetServer : targetServers)
				applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);

			if (libraryDeploymentDescription.isAllTarget()) {
				libraryDeploymentInformation.setAllTargetDeploy(true);
			} else {
				if (!libraryDeploymentDescription.getServerNames().isEmpty()) {
					libraryDeploymentInformation.setServerTargets(libraryDeploymentDescription.getServerNames());
				}
				if (!libraryDeploymentDescription.getClusterNames().isEmpty()) {
					libraryDeploymentInformation.setClusterTarget(libraryDeploymentDescription.getClusterNames());
				}
			}

			if (previousState == DASApplicationStatus.INSTALLED) {
				libraryDeploymentInformation.setDeploymentDescription(libraryDeploymentDescription);
				if (tryLock) {
					final List<String> changeList = new ArrayList<String>();
					try {
						this.addLibraryToXml(libraryDeploymentInformation, changeList);

					} catch (Exception e) {
						if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
							logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
						}
					}
					ConfigurationManagerAgentService.addDomainListener(ObserverFactory
							.getObserver(new LibraryServerTargetTypeModifyHandler(libraryDeploymentDescription
									.getLibraryId(), libraryDeploymentDescription.getVersion())));

					ConfigurationManagerAgentService.addDomainListener(ObserverFactory
							.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryDeploymentDescription
									.getLibraryId(), libraryDeploymentDescription.getVersion())));
				}
			}

			if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED) {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						previousState);
			} else {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						DASApplicationStatus.DISTRIBUTED);
			}
			this.distributeSucceeded(deploymentResult);
			if (logger.isLoggable(JeusMessage_Deploy._711_LEVEL)) {
				logger.log(JeusMessage_Deploy._711_LEVEL, JeusMessage_Deploy._711, libraryDeploymentDescription.getLibraryId(),
						libraryDeploymentDescription.getVersion());
			}
		} else {
			if (logger.isLoggable(JeusMessage_Deploy._712_LEVEL)) {
				logger.log(JeusMessage_Deploy._712_LEVEL, JeusMessage_Deploy._712,
						libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());
			}

			if (previousState == DASApplicationStatus.INSTALLED) {
				Map<String, ApplicationState> libraryStateMap = libraryDeploymentInformation
						.getLibStateInServers();

				for (String targetServer : targetServers) {
					libraryStateMap.remove(targetServer);
				}

				for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
					if (!(entry.getValue() instanceof DeploymentResult.NullThrowable)) {
						targetServers.remove(entry.getKey());
					}
				}

				deploymentLatch = new CountDownLatch(targetServers.size());
				for (String target : targetServers) {
					deployThreadPool.schedule(new DeployLibToServerTask(target, DeployLibAction.UNDISTRIBUTE,
							libraryDeploymentDescription, currentSubject, deploymentLatch, new DeploymentResult()));
				}
				try {
					deploymentLatch.await();
				} catch (InterruptedException e) {
					if (logger.isLoggable(JeusMessage_Deploy._707_LEVEL)) {
						logger.log(JeusMessage_Deploy._707_LEVEL, JeusMessage_Deploy._707, e);
					}
				}
				this.distributeLibFailed(libraryDeploymentInformation, deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._708, libraryDeploymentDescription.getLibraryId(),
								libraryDeploymentDescription.getVersion()));
			}
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
					previousState);
		}

		if (tryLock) {
			boolean result = this.updateToXML(JeusMessageBundles.getMessage(JeusMessage_Deploy._709,
					libraryDeploymentDescription.getLibraryId()));
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._710_LEVEL)) {
					logger.log(JeusMessage_Deploy._710_LEVEL, JeusMessage_Deploy._710, deploymentResult);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}
		return deploymentResult;
	}

	private synchronized void addLibraryToXml(final LibraryDeploymentInformation deploymentInformation,
			final List<String> changeList) throws IOException, JAXBException, ApplicationAlreadyExistsException,
			InterruptedException, MalformedObjectNameException {

		// check duplicated version
		if (this.doesLibraryExist(deploymentInformation.getLibraryID(), deploymentInformation.getVersion())) {
			return;
		}

		final ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		final DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
		if (deployedLibrariesType == null) {
			deployedLibrariesType = objectFactory.createDeployedLibrariesType();
			domainType.setDeployedLibraries(deployedLibrariesType);
		}

		DeployedLibraryType deployedLibraryType = null;
		for (DeployedLibraryType dt : deployedLibrariesType.getDeployedLibrary()) {
			if (dt.getId().equals(deploymentInformation.getLibraryID())) {
				deployedLibraryType = dt;
				break;
			}
		}

		if (deployedLibraryType == null) {
			deployedLibraryType = objectFactory.createDeployedLibraryType();
			deployedLibraryType.setId(deploymentInformation.getLibraryID());
			deployedLibrariesType.getDeployedLibrary().add(deployedLibraryType);
		}

		LibraryVersionType libraryVersionType = objectFactory.createLibraryVersionType();
		deployedLibraryType.getLibraryVersions().add(libraryVersionType);

		libraryVersionType.setPath(deploymentInformation.getLibraryPath());
		libraryVersionType.setVersion(deploymentInformation.getVersion());

		final Set<String> serverTargets = deploymentInformation.getServerTargets();
		final Set<String> clusterTargets = deploymentInformation.getClusterTargets();

		if (deploymentInformation.isAllTargetDeploy()) {
			libraryVersionType.setTargetAllServers(true);
		} else {
			if (!serverTargets.isEmpty()) {
				List<LibraryTargetType> serverType = libraryVersionType.getTargetServer();

				for (String targetName : serverTargets) {
					LibraryTargetType serverTarget = objectFactory.createLibraryTargetType();
					serverTarget.setName(targetName);
					serverType.add(serverTarget);
				}
			}
			if (!clusterTargets.isEmpty()) {
				List<LibraryTargetType> clusterType = libraryVersionType.getTargetCluster();

				for (String targetName : clusterTargets) {
					LibraryTargetType clusterTarget = objectFactory.createLibraryTargetType();
					clusterTarget.setName(targetName);
					clusterType.add(clusterTarget);
				}
			}
		}
		changeList.add(QueryFactory.getDeployedLibraryList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	public void removeTargetFromDeploymentInformation(String libraryId, String version, String target,
			boolean isClustered) {
		final CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap = libraries.get(libraryId);
		if (innerMap == null) {
			return;
		}
		final LibraryDeploymentInformation libraryDeploymentInformation = innerMap.get(version);
		if (libraryDeploymentInformation != null) {
			if (isClustered) {
				final Set<String> clusterNames = libraryDeploymentInformation.getDeploymentDescription()
						.getClusterNames();
				if (clusterNames.remove(target)) {
					libraryDeploymentInformation.getClusterTargets().remove(target);
				}
			} else {
				final Set<String> serverNames = libraryDeploymentInformation.getDeploymentDescription()
						.getServerNames();
				if (serverNames.remove(target)) {
					libraryDeploymentInformation.getServerTargets().remove(target);
				}
			}
			final Set<String> serverTargets = libraryDeploymentInformation.getServerTargets();
			final Set<String> clusterTargets = libraryDeploymentInformation.getClusterTargets();

			if (!libraryDeploymentInformation.isAllTargetDeploy() && serverTargets.isEmpty()
					&& clusterTargets.isEmpty()) {
				libraryDeploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
			}
		}
	}

	private DeploymentResult distributeLibFailed(
			final LibraryDeploymentInformation libraryDeploymentInformation,
			DeploymentResult deploymentResult,
			final String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		final DASApplicationStatus current = libraryDeploymentInformation.getStatus().get();
		libraryDeploymentInformation.checkAndSetDASLibraryStatus(current,
				deploymentResult.getPreviousState());
		return deploymentResult;
	}

	@Override
	public DeploymentResult undeployLibrary(LibraryDeploymentDescription libraryDeploymentDescription) {
		DeploymentResult deploymentResult = preUndeploy(libraryDeploymentDescription);

		return undeployLibraryInternal(libraryDeploymentDescription, deploymentResult);
	}


	/**
	 * Prepares undeploying a library from target servers or target clusters.
	 * <ul>
	 * <li>Check whether this library is able to be undeployed.</li>
	 * <li>Collect the target servers of this library into the result.</li>
	 * </ul>
	 *
	 * @param undeployLibOptions option for undeploying a library
	 * @return the result of the preparation
	 */
	public DeploymentResult preUndeploy(LibraryDeploymentDescription undeployLibOptions) {
		// The permission check comes first, so a caller without permission changes no status.
		SecurityCommonService.checkPermissionWithRuntimeException(undeployLibraryPermission);

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(undeployLibOptions.getLibraryId(),
				undeployLibOptions.getVersion());

		DeploymentResult deploymentResult = new DeploymentResult();

		if (libraryDeploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._696_LEVEL)) {
				logger.log(JeusMessage_Deploy._696_LEVEL, JeusMessage_Deploy._696, undeployLibOptions.getLibraryId());
			}
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._696, undeployLibOptions.getLibraryId()));
		}

		/*
		* Remember the current DASApplicationStatus and set the temporary status UNDISTRIBUTING
		* while checking whether the library can be undeployed.
		*/
		DASApplicationStatus previousState =
			libraryDeploymentInformation.getStatus().get();
		
		// The status stays UNDISTRIBUTING while dependent applications are checked, so every
		// failure path below must set it back from UNDISTRIBUTING to previousState.
		libraryDeploymentInformation.checkAndSetDASLibraryStatus(previousState, DASApplicationStatus.UNDISTRIBUTING);
		

		// check undeploy library option
		String errorMessage =
			checkUndeployLibraryOptions(undeployLibOptions, libraryDeploymentInformation);
		
		if (errorMessage != null) {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			
			return undeployFailed(deploymentResult, errorMessage);
		}

		// Only a library that was DISTRIBUTED, DEPLOYED or RUNNING can be undeployed. Any other
		// state restores the previous status and fails.
		switch (previousState) {
		case DISTRIBUTED:
		case DEPLOYED:
		case RUNNING:
			List<String> targetServers =
				getTargetServers(libraryDeploymentInformation);

			// undeployLibraryInternal reads this back to restore the status if not every target
			// succeeds.
			deploymentResult.setPreviousState(previousState);

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setTargetServers(targetServers);

			return deploymentResult;

		default:
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			
			return undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._719, libraryDeploymentInformation.getLibraryID(), previousState));
		}

	}

	/**
	 * Check the library is able to be undeployed. Check the application and library.
	 *
	 * @param undeployLibOptions library options for undeploy
	 * @param libraryDeploymentInformation library deployment information for UNDISTRIBUTING
	 * @return the faillure message. If the library can be undeployed, it returns {@code null}
	 */
	private String checkUndeployLibraryOptions(LibraryDeploymentDescription undeployLibOptions,
			LibraryDeploymentInformation libraryDeploymentInformation) {
		// A set is used so that a server listed directly and also reached through a cluster is
		// queried only once.
		Set<String> runningServers = new HashSet<String>();
		if (libraryDeploymentInformation.isAllTargetDeploy()) {
			List<String> allServerTargets = ManagedServerManager.aliveServerNamesInDomain();
			for(String serverName : allServerTargets) {
				if (ManagedServerManager.isServiceUp(serverName)) {
					runningServers.add(serverName);
				}
			}
		} else {
			if (!libraryDeploymentInformation.getServerTargets().isEmpty()) {
				for (String serverName : libraryDeploymentInformation.getServerTargets()) {
					if (ManagedServerManager.isServiceUp(serverName)) {
						runningServers.add(serverName);
					}
				}
			}
			if (!libraryDeploymentInformation.getClusterTargets().isEmpty()) {
				for (String clusterName : libraryDeploymentInformation.getClusterTargets()) {
					Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
					for (String clusterMember : clusterMembers) {
						if (ManagedServerManager.isServiceUp(clusterMember)) {
							runningServers.add(clusterMember);
						}
					}
				}
			}
		}
		// The first running server that reports an application using this library aborts the
		// undeploy. A server whose deployment service throws JeusManagementException is treated as
		// having no such application.
		for (String server : runningServers) {
			try {
				ServerDeploymentServiceMBean serverDeploymentService = getServerDeploymentService(server);
				DeployedLibraryInformation libraryInformation = serverDeploymentService.getLibraryInformation(undeployLibOptions);
				if (libraryInformation.getApplicationDeploymentDescriptions() == null || libraryInformation.getApplicationDeploymentDescriptions().isEmpty()) {
					continue;
				}
				// There is the running application that is associated with library.
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._718, libraryDeploymentInformation.getLibraryID());
			} catch (JeusManagementException e) {
				continue;
			}
		}
		return null;
	}
	
	private List<String> getTargetServers(LibraryDeploymentInformation deploymentInformation) {
		List<String> targetServers = new ArrayList<String>();
		if (deploymentInformation.isAllTargetDeploy()) {
			targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
		} else {
			Set<String> serverTargets = deploymentInformation.getServerTargets();
			Set<String> clusterTargets = deploymentInformation.getClusterTargets();
			if (!serverTargets.isEmpty()) {
				targetServers.addAll(serverTargets);
			}
			if (!clusterTargets.isEmpty()) {
				for (String clusterName : clusterTargets) {
					targetServers.addAll(ManagedServerManager.aliveServerNamesInCluster(clusterName));
				}
			}
		}
		return targetServers;
	}

	/**
	 * Undeploy a library from the library deployment information.
	 *
	 * @param options option for undeploy library
	 * @param deploymentResult the result prepared by {@link #preUndeploy(LibraryDeploymentDescription)}
	 * @return the result of undeploy
	 */
	private DeploymentResult undeployLibraryInternal(
		LibraryDeploymentDescription options, DeploymentResult deploymentResult) {
		// A failed preparation that carries a message is returned unchanged and nothing is
		// scheduled.
		if (!deploymentResult.isSuccessful() && deploymentResult.getMessage() != null &&
			!deploymentResult.getMessage().isEmpty()) {
			return deploymentResult;
		}
		List<String> targetServers = deploymentResult.getTargetServers();
		// The latch count equals the number of targets. Servers that are not up count down here,
		// and every other server's latch slot goes to its scheduled task.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

		// schedule UndeployLibTasks for each targets
		for (String targetName : targetServers) {
			if (!ManagedServerManager.isServiceUp(targetName)) {
				// skip servers that are not up
				deploymentLatch.countDown();
				continue;
			}

			deployThreadPool.schedule(
				new DeployLibToServerTask(targetName, DeployLibAction.UNDISTRIBUTE,
						options, SecurityCommonService.getCurrentSubject(),
						deploymentLatch, deploymentResult));
		}

		try {
			// An interrupt is only logged. The result is still evaluated with whatever the tasks
			// have recorded.
			deploymentLatch.await();
		} catch (InterruptedException exception) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", exception);
		}

		String libraryId = options.getLibraryId();
		String version = options.getVersion();
		List<String> libraryListSucceedToUndeploy = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		// The configuration lock is tried only when deployments are persistent. Without the lock,
		// the XML is never touched, but the in-memory state below still changes.
		boolean tryLock = JeusAppProperties.PERSISTENT_DEPLOY && acquireConfigurationLock();

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(libraryId, version);

		// status saved before the undeploy started
		DASApplicationStatus previousState = deploymentResult.getPreviousState();
		// Only full success clears the targets and drops the target-change listeners. The status
		// then moves from UNDISTRIBUTING to INSTALLED even if removing the library from the XML
		// throws.
		if (deploymentResult.allTargetSuccessful()) {
			libraryDeploymentInformation.getServerTargets().clear();
			libraryDeploymentInformation.getClusterTargets().clear();
			libraryDeploymentInformation.setAllTargetDeploy(false);
			ConfigurationManagerAgentService.removeDomainListener(ObserverFactory.getObserver(new LibraryServerTargetTypeModifyHandler(libraryId, version)));
			ConfigurationManagerAgentService.removeDomainListener(ObserverFactory.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryId, version)));
			if (tryLock) {
				try {
					removeLibraryFromXml(libraryDeploymentInformation, changeList);
					// The library is listed only when its XML entry was removed without an
					// exception. This list is what the log message reports.
					libraryListSucceedToUndeploy.add(libraryId);
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
						logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, ex);
					}
				}
			}
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING,
					DASApplicationStatus.INSTALLED);
			deploymentResult.setSuccessful(true);
		} else {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._720, libraryId));
		}

		// This runs on the failure path too, with an empty list, so the lock taken above is always
		// followed by an update.
		if (tryLock) {
			boolean result = updateToXML("undeploy library " + libraryListSucceedToUndeploy);
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._721_LEVEL)) {
					logger.log(JeusMessage_Deploy._721_LEVEL, JeusMessage_Deploy._721, libraryListSucceedToUndeploy);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}

		return deploymentResult;
	}

	
	private synchronized void removeLibraryFromXml(LibraryDeploymentInformation deploymentInformation, List<String> changeList) {
		if (!doesLibraryExist(deploymentInformation.getLibraryID(), deploymentInformation.getVersion())) {
			return;
		}
		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
		Iterator<DeployedLibraryType> deployedLibraryTypeIterator =
				deployedLibrariesType.getDeployedLibrary().iterator();
		while (deployedLibraryTypeIterator.hasNext()) {
			DeployedLibraryType deployedLibraryType = deployedLibraryTypeIterator.next();
			if (!deployedLibraryType.getId().equals(deploymentInformation.getLibraryID())) {
				continue;
			}
			List<LibraryVersionType> libraryVersionTypes = deployedLibraryType.getLibraryVersions();
			// A library with a single version entry is removed as a whole. Otherwise only the
			// entry whose version matches is removed.
			if (libraryVersionTypes.size() == 1) {
				deployedLibraryTypeIterator.remove();
				break;
			} else {
				Iterator<LibraryVersionType> libraryVersionTypeIterator = libraryVersionTypes.iterator();
				while (libraryVersionTypeIterator.hasNext()) {
					if (libraryVersionTypeIterator.next().getVersion().equals(deploymentInformation.getVersion())) {
						libraryVersionTypeIterator.remove();
						break;
					}
				}
			}
		}
		// When no library remains, the container is set to null rather than left as an empty
		// element.
		if (deployedLibrariesType.getDeployedLibrary().isEmpty()) {
			domainType.setDeployedLibraries(null);
		}
		// The change list names the deployed-library part of the domain, so the save knows what
		// was edited.
		changeList.add(QueryFactory.getDeployedLibraryList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	/**
	 * Uninstall a library
	 *
	 * @param uninstallLibOptions the option of uninstalling a library
	 * @return the uninstall result
	 */
	@Override
	public DeploymentResult uninstallLibrary(LibraryDeploymentDescription
																		 uninstallLibOptions) {
		SecurityCommonService.checkPermissionWithRuntimeException(unInstallLibraryPermission);

		if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
			logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339, uninstallLibOptions.getLibraryId());
		}

		DeploymentResult deploymentResult = new DeploymentResult();

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(uninstallLibOptions.getLibraryId(), uninstallLibOptions.getVersion());

		if (libraryDeploymentInformation == null) {
			if(logger.isLoggable(JeusMessage_Deploy._696_LEVEL)) {
				logger.log(JeusMessage_Deploy._696_LEVEL, JeusMessage_Deploy._696, uninstallLibOptions.getLibraryId());
			}

			return uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._696, uninstallLibOptions.getLibraryId()));
		}
		
		/*
		* Remember the current DASApplicationStatus and set the temporary status UNINSTALLING
		* while the library is uninstalled.
		*/
		DASApplicationStatus previousState =
			libraryDeploymentInformation.getStatus().get();
		// If the status changed after it was read, nothing is deleted and uninstall fails with the
		// state it saw.
		if (!libraryDeploymentInformation.checkAndSetDASLibraryStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
			return uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._725, uninstallLibOptions.getLibraryId(), previousState,
					DASApplicationStatus.UNINSTALLING, "uninstall"));
		}
		

		if (!libraryDeploymentInformation.isInstalled()) {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, previousState);
			
			uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._727, libraryDeploymentInformation.getLibraryID()));
		} else {
			String libraryDirPath = getLibraryDirPath(libraryDeploymentInformation.getLibraryID(),
					libraryDeploymentInformation.getVersion());
			JeusEnvironment.currentDomain().getLibDeploymentDirPath();
			String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator
					+ libraryDeploymentInformation.getLibraryID() + File.separator + libraryDeploymentInformation.getVersion();

			try {
				File libraryDir = new File(libraryDirPath);
				if (libraryDir.exists()) {
					File parent = libraryDir.getParentFile();
					// If the version directory is the only entry under the library id directory,
					// the parent is deleted too. For example, deleting version 1.0 of a library
					// whose id directory holds only 1.0 also removes the id directory, so no empty
					// directory is left behind.
					if (parent.list().length == 1) {
						FileUtils.deleteDirectoryRecursively(parent);
					} else {
						FileUtils.deleteDirectoryRecursively(libraryDirPath);
					}
				}
				File uploadedFile = new File(uploadedPath);
				if (uploadedFile.exists()) {
					File parent = uploadedFile.getParentFile();
					// The same rule applies to the upload directory, which has the layout
					// upload/<libraryId>/<version>.
					if (parent.list().length == 1) {
						FileUtils.deleteDirectoryRecursively(parent);
					} else {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}
				}

				if (logger.isLoggable(JeusMessage_Deploy._328_LEVEL)) {
					logger.log(JeusMessage_Deploy._328_LEVEL, JeusMessage_Deploy._328, libraryDeploymentInformation.getLibraryID());
				}

				// clear library deployment information and remove the library from libraries
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, DASApplicationStatus.UNINSTALLED);
				uninstallLibrarySucceeded(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._328, libraryDeploymentInformation.getLibraryID()),
					libraryDeploymentInformation, true);
			} catch (IOException ex) {
				if (logger.isLoggable(JeusMessage_Deploy._726_LEVEL)) {
					logger.log(JeusMessage_Deploy._726_LEVEL, JeusMessage_Deploy._726, libraryDeploymentInformation.getLibraryID(), ex);
				}

				// reset DASApplicationStatus to the previous value
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, previousState);

				uninstallFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._726, libraryDeploymentInformation.getLibraryID()));
			}
		}

		return deploymentResult;
	}

	/**
	 * The layout is <lib deployment dir>/<libraryId>/<version>.
	 */
	private static String getLibraryDirPath(String libraryId, String version) {
		return JeusEnvironment.currentDomain().getLibDeploymentDirPath() + File.separator
				+ libraryId + File.separator + version;
	}

	/**
	 * Make the library uninstalled successfully
	 *
	 * @param deploymentResult result of uninstalling a library
	 * @param message success message
	 * @param libraryDeploymentInformation {@link LibraryDeploymentInformation} that be uninstalled
	 * @param clearLibraryInfo If {@code true}, it removes library deployment information
	 * @return uninstall result
	 */
	private DeploymentResult uninstallLibrarySucceeded(DeploymentResult deploymentResult,
		String message, LibraryDeploymentInformation libraryDeploymentInformation,
		boolean clearLibraryInfo) {

		// This is checked only when assertions are enabled.
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);
		deploymentResult.setMessage(message);

		if (clearLibraryInfo) {
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>
					libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap =
					libraries.get(libraryDeploymentInformation.getLibraryID());
			// When the last version of a library is removed, its id is dropped from libraries as
			// well.
			libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap.remove(libraryDeploymentInformation.getVersion());

			if (libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap.isEmpty()) {
				libraries.remove(libraryDeploymentInformation.getLibraryID());
			}
		}

		return deploymentResult;
	}

	/**
	 * Gets the {@link Map} of libraries.
	 *
	 * @return the map of libraries
	 */
	@Override
	public Map<String, Collection<LibraryDeploymentInformation>> getLibraries() {
		// Library ids come back sorted by name, and each id's versions are sorted by
		// StringUtil.compareVersionString. Versions that compare as equal are kept only once.
		Map<String, Collection<LibraryDeploymentInformation>> libraryIdToVersionMap = new TreeMap<String, Collection<LibraryDeploymentInformation>>();
		for (Map.Entry<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> entry : libraries.entrySet()) {
			Collection<LibraryDeploymentInformation> sortedLibraryInfo = new TreeSet<LibraryDeploymentInformation>(new Comparator<LibraryDeploymentInformation>() {
				@Override
				public int compare(LibraryDeploymentInformation o1, LibraryDeploymentInformation o2) {
					return StringUtil.compareVersionString(o1.getVersion(), o2.getVersion());
				}
			});								 
			libraryIdToVersionMap.put(entry.getKey(), sortedLibraryInfo);
			sortedLibraryInfo.addAll(entry.getValue().values());
			for (LibraryDeploymentInformation libraryDeploymentInformation : sortedLibraryInfo) {
				// Reading the libraries also refreshes each library's status from the servers as a
				// side effect.
				gatheringServerState(libraryDeploymentInformation);
			}
		}
		return libraryIdToVersionMap;
	}
	
	/**
	 * This recomputes a library's status from the live servers. It only ever lowers a RUNNING
	 * status, to DISTRIBUTED or DEPLOYED. Any other status is left as it is.
	 */
	private void gatheringServerState(
			LibraryDeploymentInformation libraryDeploymentInformation) {
		ServerDeploymentServiceMBean serverDeploymentServiceMBean = null;

		DASApplicationStatus previousStatus = libraryDeploymentInformation.getStatus().get();
		
		List<String> targetServers = new ArrayList<String>();
		determineTargets(libraryDeploymentInformation.isAllTargetDeploy(), libraryDeploymentInformation.getServerTargets(), libraryDeploymentInformation.getClusterTargets(), targetServers, new DeploymentResult());
		// A RUNNING library that no longer has any target becomes DEPLOYED.
		if (targetServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
			libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
			return;
		}
		
		List<String> runningServers = new ArrayList<String>();
		
		for (String serverName : targetServers) {
			// Offline servers are skipped, and their entries in libStateInServers are left as they
			// were.
			if (!ManagedServerManager.isServiceUp(serverName)) {
				// check if a server is offline
				if (logger.isLoggable(JeusMessage_Deploy._8_LEVEL)) {
					logger.log(JeusMessage_Deploy._8_LEVEL, JeusMessage_Deploy._8, serverName);
				}
				continue;
			}

			try {
				serverDeploymentServiceMBean = getServerDeploymentService(serverName);
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_Deploy._260_LEVEL)) {
					logger.log(JeusMessage_Deploy._260_LEVEL, JeusMessage_Deploy._260, ex);
				}

				continue;
			}

			LibraryDeploymentDescription libraryDeploymentDescription = new LibraryDeploymentDescription();
			libraryDeploymentDescription.setLibraryId(libraryDeploymentInformation.getLibraryID());
			libraryDeploymentDescription.setVersion(libraryDeploymentInformation.getVersion());
			DeployedLibraryInformation deployedLibraryInformationForServer
					= serverDeploymentServiceMBean.getLibraryInformation(
					libraryDeploymentDescription);
			Map<String, ApplicationState> libStateInServersMap =
					libraryDeploymentInformation.getLibStateInServers();
			ApplicationState libStateInServer =
					deployedLibraryInformationForServer.getLibraryState();
			// Only DISTRIBUTED and RUNNING are recorded per server. Other states do not remove an
			// earlier entry.
			if (libStateInServer == ApplicationState.DISTRIBUTED || libStateInServer == ApplicationState.RUNNING) {
				libStateInServersMap.put(serverName, libStateInServer);

			}
			
			// A null or INSTALLED state on a server has no effect on the status.
			if (libStateInServer != null && libStateInServer != ApplicationState.INSTALLED) {
				if (libStateInServer == ApplicationState.RUNNING) {
					// A server's RUNNING state counts only while that server itself is running.
					if (ManagedServerManager.isRunning(serverName)) {
						libraryDeploymentInformation.setStatus(DASApplicationStatus.RUNNING);
						runningServers.add(serverName);
					}
				} else if (libStateInServer == ApplicationState.DISTRIBUTED){
					// Standby servers count here. The status drops from RUNNING to DISTRIBUTED
					// only if no server has counted yet. A later server in RUNNING state can still
					// set it back to RUNNING.
					if (ManagedServerManager.isRunning(serverName) || ManagedServerManager.getServerState(serverName).isStandby()) {
						if (runningServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
							libraryDeploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
						}
						runningServers.add(serverName);
					}					
				}
			}
		}
		// Reached with an empty list only when no target counted. Since adding at 557 makes the
		// list non-empty, a DISTRIBUTED result set above is never overwritten by this DEPLOYED.
		if (runningServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
			libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
		}
	}
}
