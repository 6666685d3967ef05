package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusRedeploymentException;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.WorkItem;
import jeus.util.server.JeusEnvironment;

/**
 * Domain-side registry of applications keyed by application ID. It drives stop, undeploy and
 * redeploy rollback on managed servers by scheduling DeployToServerTask work on the shared pool
 * and waiting on a latch.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

    // 'undeploy' operation permission for domain application
    private ResourcePermission undeployPermission;

    // 'stop' application permission
    private ResourcePermission stopAppPermission;

    // Map of applications
    private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

    private ApplicationsStatusInDASInfo appStatusInfo;

    /**
     * Shared by every instance and used by every scheduling method, so it must be set before any
     * of them run.
     */
    private static ManagedThreadPool deployThreadPool;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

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
        DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();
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

}
