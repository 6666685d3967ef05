/*
 * Collects the outcome of one deployment operation across its target servers: an overall success
 * flag and message, plus per-target exception and message tables. setupTargetTable seeds every
 * target with a NullThrowable marker, which stands for "no error" because the concurrent maps
 * cannot hold null values. Reporting a real throwable for a target replaces its marker, and
 * anyTargetSuccessful and allTargetSuccessful then count the markers that remain.
 */
package jeus.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

public class DeploymentResult implements Serializable {

	private static final long serialVersionUID = -2771308575634129588L;

	/**
	 * Marker stored in targetExceptionTable for a target that has not failed, since a null entry
	 * would be rejected by ConcurrentHashMap.
	 */
	public class NullThrowable extends Throwable {
    }

    private final AtomicBoolean successful = new AtomicBoolean();
    private String message;

    /**
     * ConcurrentHashMap, so several target workers can report at once. A null key or value throws
     * NullPointerException.
     */
    private final Map<String, Throwable> targetExceptionTable = new ConcurrentHashMap<String, Throwable>();
    private final Map<String, String> targetMessageTable = new ConcurrentHashMap<String, String>();

    private final List<TargetModuleID> targetModuleIDList = new Vector<TargetModuleID>();

    private List<String> targetServers = new ArrayList<String>();

    private DASApplicationStatus previousState;

    /**
     * Plain int whose meaning is decided by the callers that set it.
     */
    private int undeployCase;

    private ApplicationDeploymentDescription deploymentDescription;

    public boolean isSuccessful() {
        return successful.get();
    }

    public void setSuccessful(boolean successful) {
        this.successful.set(successful);
    }

    public void setTargetMessage(String targetServer, String targetMessage) {
        targetMessageTable.put(targetServer, targetMessage);
    }

    public Map<String, String> getTargetMessageTable() {
        return targetMessageTable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Throwable> getTargetExceptionTable() {
        return targetExceptionTable;
    }

    public void setTargetException(String targetServer, Throwable throwable) {
        targetExceptionTable.put(targetServer, throwable);
    }

    public List<TargetModuleID> getTargetModuleIDList() {
        return targetModuleIDList;
    }

    /**
     * Adds each ID through addTargetModuleIDList, so duplicates are skipped and existing entries
     * are kept.
     */
    public void setTargetModuleIDList(List<TargetModuleID> targetModuleIDList) {
        for (TargetModuleID targetModuleID : targetModuleIDList) {
            addTargetModuleIDList(targetModuleID);
        }
    }

    public void addTargetModuleIDList(TargetModuleID targetModuleID) {
        // Duplicates are detected with equals through contains.
        if (!this.targetModuleIDList.contains(targetModuleID)) {
            this.targetModuleIDList.add(targetModuleID);
        }
    }

    /**
     * Call before targets report results: any target missing from the table is ignored by both
     * success checks. A target seeded twice is simply reset to the marker and an empty message.
     */
    public void setupTargetTable(List<String> targetServerSet) {
        for (String target : targetServerSet) {
            targetExceptionTable.put(target, new NullThrowable());
            targetMessageTable.put(target, new String());
        }
    }

    /**
     * True if at least one target still holds the marker. An empty table returns false.
     */
    public boolean anyTargetSuccessful() {
        for (Throwable throwable : targetExceptionTable.values()) {
            if (throwable instanceof NullThrowable) {
                return true;
            }
        }

        return false;
    }

    /**
     * False as soon as one target holds a real throwable. An empty table returns true, so with no
     * seeded targets this reports success while anyTargetSuccessful reports failure.
     */
    public boolean allTargetSuccessful() {
        for (Throwable throwable : targetExceptionTable.values()) {
            if (!(throwable instanceof NullThrowable)) {
                return false;
            }
        }
        return true;
    }

    public void setPreviousState(DASApplicationStatus previousState) {
        this.previousState = previousState;
    }

    public DASApplicationStatus getPreviousState() {
        return previousState;
    }

    public void setTargetServers(List<String> targetServers) {
        this.targetServers = targetServers;
    }

    public List<String> getTargetServers() {
        // A null list set through setTargetServers is reported as an empty immutable list.
        if (targetServers == null) {
            return Collections.emptyList();
        }
        return targetServers;
    }

    public void setUndeployCase(int undeployCase) {
        this.undeployCase = undeployCase;
    }

    public int getUndeployCase() {
        return undeployCase;
    }

    public void setDeploymentDescription(ApplicationDeploymentDescription deploymentDescription) {
        this.deploymentDescription = deploymentDescription;
    }

    public ApplicationDeploymentDescription getDeploymentDescription() {
        return deploymentDescription;
    }
}
