package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.util.ServerUtil;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

/**
 * <code>DomainApplicationManagementService</code> manages the applications and
 * libraries of the domain.
 * <p/>
 * It provides, among others, the following functions:
 * <ul>
 * <li> keep track of the targets of deployed applications.
 * <li> provide a functionality which gets a {@link TargetModuleID} of
 * installed module using a specified type and etc.
 * <li> install or redeploy libraries, backing up the existing library on redeploy.
 * </ul>
 *
 * @see ApplicationDeploymentDescription
 */
public class DomainApplicationManagementService extends JEUSService
        implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    private ResourcePermission appInfoPermission;

    private ResourcePermission libraryInfoPermission;
    private ResourcePermission installLibraryPermission;
    private ResourcePermission redeployLibraryPermission;
    /**
     * Applications keyed by application id.
     */
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    private ApplicationsStatusInDASInfo appStatusInfo;

    /**
     * Library id mapped to its versions. The inner map also answers "highest version" lookups.
     */
    private final ConcurrentMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> libraries =
            new ConcurrentHashMap<>();

    private static ManagedThreadPool deployThreadPool;
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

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

    private class DomainApplicationLifeCycleListener implements MembershipListener {
        public void memberJoined(final Join event) {
            // do nothing
        }

        /**
         * Leaving and failing are handled alike: the state kept for that server is cleared. A join
         * needs nothing.
         */
        public void memberLeft(Leave event) {
            DomainApplicationManagementService.this.clearApplicationStateInServer(event.getConcerned().getName());
        }

        public void memberFailed(Fail event) {
            DomainApplicationManagementService.this.clearApplicationStateInServer(event.getConcerned().getName());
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
}
