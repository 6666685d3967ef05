/*
 * Records a deployed library: its deployment description, management object name, state, targets,
 * and the descriptions of applications linked to it. As in the application record, the target
 * getters fall back to immutable empty sets, but the list of application descriptions has no such
 * fallback.
 */
package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import jeus.deploy.deployer.state.ApplicationState;

public class DeployedLibraryInformation implements Serializable {
    private static final long serialVersionUID = -3899031522389426528L;

    private LibraryDeploymentDescription deploymentDescription;
    private List<ApplicationDeploymentDescription> applicationDeploymentDescriptions;
    private ObjectName objectName;
    /**
     * Typed as ApplicationState, the same type the application records use for their state.
     */
    private ApplicationState libraryState;
    private boolean allTarget = false;
    private Set<String> serverTargets;
    private Set<String> clusterTargets;

    public LibraryDeploymentDescription getDeploymentDescription() {
        return deploymentDescription;
    }

    public void setDeploymentDescription(LibraryDeploymentDescription deploymentDescription) {
        this.deploymentDescription = deploymentDescription;
    }

    public ApplicationState getLibraryState() {
        return libraryState;
    }

    public void setLibraryState(ApplicationState libraryState) {
        this.libraryState = libraryState;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    public void setObjectName(ObjectName objectName) {
        this.objectName = objectName;
    }

    /**
     * Returns the stored list or null; unlike the target getters, no empty-collection fallback is
     * applied, so callers must check for null.
     */
    public List<ApplicationDeploymentDescription> getApplicationDeploymentDescriptions() {
        return applicationDeploymentDescriptions;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through the getter.
     */
    public void setApplicationDeploymentDescriptions(final List<ApplicationDeploymentDescription> descriptions) {
        this.applicationDeploymentDescriptions = descriptions;
    }

    public void setAllTarget(boolean allTarget) {
        this.allTarget = allTarget;
    }

    public boolean isAllTarget() {
        return allTarget;
    }

    /**
     * Returns an immutable empty set when unset, so callers may iterate without a null check but
     * must not add to the result.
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
}
