package jeus.server.service.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * <p>
 *  Implements the <i>DomainApplicationManagement</i> mbean
 *   for managing applications.
 * </p>
 */
public class DomainApplicationManagementService extends JEUSService
        implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

    // permission

    private ResourcePermission distributePermission;

    // end of permission

    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<>();

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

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
        DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();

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

}
