/*
 * Holds the deployment record for one application: its ID and path, the server and cluster
 * targets, per-server application states, deployment flags, and a lifecycle status kept in an
 * AtomicReference. Callers move that status with checkAndSetDASApplicationStatus, which checks
 * that the move is allowed and then applies it with a compare-and-set. prepareRollbackInformation
 * saves a snapshot of the path, flags and descriptor before they change, and rollback puts back
 * the latest snapshot. Several getters return the live collections, so changes made through them
 * reach this record directly.
 */
package jeus.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.AutoRedeployTask;

public class DeploymentInformation implements Serializable {
    static final long serialVersionUID = -7085064484698648166L;
    private String applicationID;
    private String applicationPath;
    /**
     * Stack of saved states, linked through each snapshot's old-rollback reference. Being
     * transient, it is dropped on serialization, so a deserialized record has nothing to roll
     * back.
     */
    private transient RollbackInformation rollbackInformation;

    /**
     * Starts as UNINSTALLED. It is held in an AtomicReference so that concurrent callers moving
     * the status go through compareAndSet and only one of them wins a given transition.
     */
    private final AtomicReference<DASApplicationStatus> status = new AtomicReference<DASApplicationStatus>(
        DASApplicationStatus.UNINSTALLED);
    /**
     * Final and only ever added to: the setters for both target sets merge into them and never
     * clear them.
     */
    private final Set<String> serverTargets = new HashSet<String>();
    private final Set<String> clusterTargets = new HashSet<String>();
    private boolean allTargetDeploy;
    /**
     * Unlike the target sets, this field and appStateInServers have their reference replaced by
     * their setters, so callers holding the old set or map stop seeing updates.
     */
    private Set<String> runningServers = new HashSet<String>();
    private Map<String, ApplicationState> appStateInServers = new HashMap<String, ApplicationState>();
    private boolean onlyDistribute;
    private boolean installed;
    private boolean absolutePath;
    private boolean todoUndeploy;

    @Deprecated
    private boolean retry;

    private boolean installingForcibly;
    private boolean installedBeforeRedeploying;


    private List<TargetModuleID> targetModuleIDs = new ArrayList<TargetModuleID>();

    private ApplicationDeploymentDescription deploymentDescription;

    private boolean supportGracefulRedeploy;

    private List<LibraryVersionInfo> dependentLibraries = new ArrayList<LibraryVersionInfo>();

    /**
     * Transient, like the rollback stack, so a scheduled auto-redeploy task does not survive
     * serialization.
     */
    private transient AutoRedeployTask autoRedeployTask;

    private boolean isExcludeDomainAdminServerFromAllTarget = false;

    public DeploymentInformation() {
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setStatus(DASApplicationStatus status) {
        this.status.set(status);
    }

    /**
     * Returns the shared reference itself, so a caller can read it or call compareAndSet on it
     * directly, skipping the transition checks in checkAndSetDASApplicationStatus.
     */
    public AtomicReference<DASApplicationStatus> getStatus() {
        return status;
    }

    /**
     * Adds to the existing targets rather than replacing them. Passing {s1} after {s2} leaves {s1,
     * s2}, and a null argument throws NullPointerException from addAll.
     */
    public void setServerTargets(Set<String> targets) {
        serverTargets.addAll(targets);
    }

    public Set<String> getServerTargets() {
        return serverTargets;
    }

    /**
     * Merges into clusterTargets in the same way as setServerTargets; earlier clusters are kept.
     */
    public void setClusterTarget(Set<String> clusters) {
        clusterTargets.addAll(clusters);
    }

    public Set<String> getClusterTargets() {
        return clusterTargets;
    }

    public void setAllTargetDeploy(boolean allTargetDeploy) {
        this.allTargetDeploy = allTargetDeploy;
    }

    public boolean isAllTargetDeploy() {
        return allTargetDeploy;
    }

    public Set<String> getRunningServers() {
        return runningServers;
    }

    public void setRunningServers(Set<String> targets) {
        runningServers = targets;
    }

    public Map<String, ApplicationState> getAppStateInServers() {
        return appStateInServers;
    }

    public void setAppStateInServers(Map<String, ApplicationState> appStateInServers) {
        this.appStateInServers = appStateInServers;
    }

    public void setOnlyDistribute(boolean onlyDistribute) {
        this.onlyDistribute = onlyDistribute;
    }

    public boolean isOnlyDistribute() {
        return onlyDistribute;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstallingForcibly(boolean installingForcibly) {
        this.installingForcibly = installingForcibly;
    }

    public boolean isInstallingForcibly() {
        return installingForcibly;
    }

    public boolean isTodoUndeploy() {
        return todoUndeploy;
    }

    public void setTodoUndeploy(boolean todoUndeploy) {
        this.todoUndeploy = todoUndeploy;
    }

    @Deprecated
    public boolean isRetry() {
        return retry;
    }

    @Deprecated
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public List<TargetModuleID> getTargetModuleIDs() {
        return targetModuleIDs;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice with the same IDs
     * stores them twice.
     */
    public void setTargetModuleIDs(List<TargetModuleID> targetModuleIDs) {
        this.targetModuleIDs.addAll(targetModuleIDs);
    }

    public void setDeploymentDescription(ApplicationDeploymentDescription deploymentDescription) {
        this.deploymentDescription = deploymentDescription;
    }

    public ApplicationDeploymentDescription getDeploymentDescription() {
        return deploymentDescription;
    }

    public boolean isSupportGracefulRedeploy() {
        return supportGracefulRedeploy;
    }

    public void setSupportGracefulRedeploy(boolean supportGracefulRedeploy) {
        this.supportGracefulRedeploy = supportGracefulRedeploy;
    }

    /**
     * Returns false without touching the status when expectedStatus is not an allowed predecessor
     * of nextStatus. Otherwise the result is that of compareAndSet, which also needs the current
     * status to equal expectedStatus. For example, (INSTALLED, DISTRIBUTING) passes the check and
     * then succeeds only if the status really is INSTALLED, while (UNINSTALLED, UNINSTALLING)
     * fails at once.
     */
    public boolean checkAndSetDASApplicationStatus(DASApplicationStatus expectedStatus,
                                                   DASApplicationStatus nextStatus) {
        // Each case lists the states that nextStatus may be entered from; a null nextStatus makes
        // the enum switch throw NullPointerException.
        switch (nextStatus) {
            // Installing is allowed from the uninstalled state and from every settled state from
            // INSTALLED through RUNNING, so it can also re-install an application that is already
            // deployed.
            case INSTALLING: {
                if (expectedStatus != DASApplicationStatus.UNINSTALLED && expectedStatus != DASApplicationStatus.INSTALLED
                            && expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED
                            && expectedStatus != DASApplicationStatus.RUNNING) {

                    return false;
                }
                break;
            }
            case DISTRIBUTING: {
                if (expectedStatus != DASApplicationStatus.INSTALLED && expectedStatus != DASApplicationStatus.DISTRIBUTED
                            && expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
                    return false;
                }
                break;
            }
            case STARTING: {
                if (expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED
                            && expectedStatus != DASApplicationStatus.RUNNING) {
                    return false;
                }
                break;
            }
            // Stopping is allowed only from DEPLOYED or RUNNING.
            case STOPPING: {
                if (expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
                    return false;
                }
                break;
            }
            case UNDISTRIBUTING: {
                if (expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED
                            && expectedStatus != DASApplicationStatus.RUNNING) {
                    return false;
                }
                break;
            }
            // Uninstalling is allowed only from INSTALLED, so a distributed or running application
            // has to be brought back to INSTALLED first.
            case UNINSTALLING: {
                if (expectedStatus != DASApplicationStatus.INSTALLED) {
                    return false;
                }
                break;
            }
            case UNINSTALLED: {
                if (expectedStatus != DASApplicationStatus.UNINSTALLING) {
                    return false;
                }
                break;
            }
            // INSTALLED is reached only as the end of an in-progress operation: installing,
            // distributing, undistributing or uninstalling.
            case INSTALLED: {
                if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING
                            && expectedStatus != DASApplicationStatus.UNDISTRIBUTING && expectedStatus != DASApplicationStatus.UNINSTALLING) {
                    return false;
                }
                break;
            }
            case DISTRIBUTED: {
                if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING
                            && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING
                            && expectedStatus != DASApplicationStatus.UNDISTRIBUTING) {
                    return false;
                }
            }
            // DEPLOYED is entered from the in-progress states, and it is the only settled target
            // here that also accepts UNINSTALLING.
            case DEPLOYED: {
                if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING
                            && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING
                            && expectedStatus != DASApplicationStatus.UNDISTRIBUTING
                            && expectedStatus != DASApplicationStatus.UNINSTALLING) {
                    return false;
                }
                break;
            }
            case RUNNING: {
                if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING
                            && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING
                            && expectedStatus != DASApplicationStatus.UNDISTRIBUTING) {
                    return false;
                }
            }
        }





        // Skipping the check and setting the status here would let two threads that both saw the
        // same expected status both win; compareAndSet lets only one of them through.
        return status.compareAndSet(expectedStatus, nextStatus);
    }

    public AutoRedeployTask getAutoRedeployTask() {
        return autoRedeployTask;
    }

    public void setAutoRedeployTask(AutoRedeployTask autoRedeployTask) {
        this.autoRedeployTask = autoRedeployTask;
    }

    public RollbackInformation getRollbackInformation() {
        return rollbackInformation;
    }

    public void setRollbackInformation(RollbackInformation rollbackInformation) {
        this.rollbackInformation = rollbackInformation;
    }

    /**
     * Call before changing the path, flags or descriptor so that rollback can restore them. Each
     * call pushes a new snapshot on top of the current one, so nested calls can be undone one at a
     * time in reverse order.
     */
    public void prepareRollbackInformation() {
        RollbackInformation _rollbackInformation = new RollbackInformation();
        _rollbackInformation.setOldApplicationPath(applicationPath);
        _rollbackInformation.setOldSupportGracefulRedeploy(supportGracefulRedeploy);
        _rollbackInformation.setOldIsInstalled(installed);
        _rollbackInformation.setOldAbsolutePath(isAbsolutePath());
        _rollbackInformation.setOldOnlyDistribute(isOnlyDistribute());
        _rollbackInformation.setOldApplicationDeploymentDescription(deploymentDescription);
        // Chains the previous snapshot so that rollback can pop back to it.
        _rollbackInformation.setOldRollbackInformation(rollbackInformation);

        rollbackInformation = _rollbackInformation;
    }

    /**
     * Does nothing when no snapshot exists. It restores only the fields saved by
     * prepareRollbackInformation; status, targets and server states are left as they are.
     */
    public void rollback() {
        if(rollbackInformation != null) {
            setApplicationPath(rollbackInformation.getOldApplicationPath());
            setSupportGracefulRedeploy(rollbackInformation.isOldSupportGracefulRedeploy());
            setInstalled(rollbackInformation.isOldIsInstalled());
            setAbsolutePath(rollbackInformation.isOldAbsolutePath());
            setOnlyDistribute(rollbackInformation.isOldOnlyDistribute());
            setDeploymentDescription(rollbackInformation.getOldApplicationDeploymentDescription());

            // Pops the snapshot, so a second rollback restores the state from one prepare call
            // earlier.
            setRollbackInformation(rollbackInformation.getOldRollbackInformation());
        }
    }

    public boolean isAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(boolean absolutePath) {
        this.absolutePath = absolutePath;
    }


    public boolean isInstalledBeforeRedeploying() {
        return installedBeforeRedeploying;
    }


    public void setInstalledBeforeRedeploying(boolean installBeforeRedeploying) {
        this.installedBeforeRedeploying = installBeforeRedeploying;
    }

    public List<LibraryVersionInfo> getDependentLibraries() {
        return dependentLibraries;
    }

    /**
     * Appends without any check for duplicates.
     */
    public void addDependentLibrary(LibraryVersionInfo dependentLibrary) {
        dependentLibraries.add(dependentLibrary);
    }


    public boolean isExcludeDomainAdminServerFromAllTarget() {
        return isExcludeDomainAdminServerFromAllTarget;
    }

    public void setExcludeDomainAdminServerFromAllTarget(boolean isExcludeDomainAdminServerFromAllTarget) {
        this.isExcludeDomainAdminServerFromAllTarget =
                isExcludeDomainAdminServerFromAllTarget;
    }

}
