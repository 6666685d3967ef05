package jeus.server.service.internal;
import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.jeusDD.DependentLibrariesType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
    /**
     * Permission for redeploying.
     */
    private ResourcePermission redeployPermission;

    /**
     * MBean that manages domain configuration
     */
    private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();


    private static ManagedThreadPool deployThreadPool;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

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


}
