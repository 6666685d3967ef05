/*
 * Gathers what is known about an application after it has been deployed: its deployment
 * description, its management object name, its state, its targets, and the same data for child
 * modules keyed by name. Each collection getter substitutes an immutable empty collection for an
 * unset field, so readers need no null checks. otherApplicationInformations lets one record list
 * further records of this same class.
 */
package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import jeus.deploy.deployer.state.ApplicationState;

public class DeployedApplicationInformation implements Serializable {
    private static final long serialVersionUID = 2966702877058196722L;

    private ApplicationDeploymentDescription deploymentDescription;
    /**
     * Null until set; the getter turns null into an empty map.
     */
    private Map<String, ApplicationDeploymentDescription> childDeploymentDescriptions;
    private ObjectName objectName;
    private Map<String, ObjectName> childObjectNames;
    private ApplicationState applicationState;
    private boolean allTarget = false;
    private Set<String> serverTargets;
    private Set<String> clusterTargets;
    private List<DeployedApplicationInformation> otherApplicationInformations;
    private String applicationTime;
    /**
     * Kept apart from the flag of the same purpose in the deployment description; nothing here
     * copies one into the other.
     */
    private boolean excludesDomainAdminServerFromAllTarget = false;

    public ApplicationDeploymentDescription getDeploymentDescription() {
        return deploymentDescription;
    }

    public void setDeploymentDescription(ApplicationDeploymentDescription deploymentDescription) {
        this.deploymentDescription = deploymentDescription;
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(ApplicationState applicationState) {
        this.applicationState = applicationState;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    public void setObjectName(ObjectName objectName) {
        this.objectName = objectName;
    }

    /**
     * Returns an immutable empty map when nothing was set, otherwise the stored map itself, so
     * writes through the result reach this object only in the second case.
     */
    public Map<String, ApplicationDeploymentDescription> getChildDeploymentDescriptions() {
        if (childDeploymentDescriptions == null) {
            return Collections.emptyMap();
        }
        return childDeploymentDescriptions;
    }

    public void setChildDeploymentDescriptions(Map<String,ApplicationDeploymentDescription> childDeploymentDescriptions) {
        this.childDeploymentDescriptions = childDeploymentDescriptions;
    }

    public Map<String, ObjectName> getChildObjectNames() {
        if (childObjectNames == null) {
            return Collections.emptyMap();
        }
        return childObjectNames;
    }

    public void setChildObjectNames(Map<String, ObjectName> childObjectNames) {
        this.childObjectNames = childObjectNames;
    }

    public boolean isAllTarget() {
        return allTarget;
    }

    /**
     * Takes no argument and only ever sets the flag to true; no method here clears it, so a record
     * once marked as all-target stays that way.
     */
    public void setAllTarget() {
        this.allTarget = true;
    }

    /**
     * Follows the same null-to-empty rule as the map getters; an empty result does not tell an
     * unset field from an empty set that was stored.
     */
    public Set<String> getServerTargets() {
        if (serverTargets == null) {
            return Collections.emptySet();
        }
        return serverTargets;
    }

    public void setServerTargets(Set<String> serverTargets) {
        this.serverTargets = serverTargets;
    }

    public Set<String> getClusterTargets() {
        if (clusterTargets == null) {
            return Collections.emptySet();
        }
        return clusterTargets;
    }

    public void setClusterTargets(Set<String> clusterTargets) {
        this.clusterTargets = clusterTargets;
    }

    /**
     * Holds further records of this same class, so the information can nest; returns an immutable
     * empty list when unset.
     */
    public List<DeployedApplicationInformation> getOtherApplicationInformations() {
        if (otherApplicationInformations == null) {
            return Collections.emptyList();
        }
        return otherApplicationInformations;
    }

    public void setOtherApplicationInformations(List<DeployedApplicationInformation> otherApplicationInformations) {
        this.otherApplicationInformations = otherApplicationInformations;
    }

    public void setApplicationTime(String applicationTime) {
        this.applicationTime = applicationTime;
    }

    public String getApplicationTime() {
        return applicationTime;
    }

    public boolean isExcludesDomainAdminServerFromAllTarget() {
        return excludesDomainAdminServerFromAllTarget;
    }

    public void setExcludesDomainAdminServerFromAllTarget(boolean excludesDomainAdminServerFromAllTarget) {
        this.excludesDomainAdminServerFromAllTarget = excludesDomainAdminServerFromAllTarget;
    }
}
