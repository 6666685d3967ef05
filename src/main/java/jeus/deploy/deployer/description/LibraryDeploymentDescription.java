/*
 * Describes a library to deploy: its id, version, paths, targets and whether it is shared.
 * Identity is the pair of libraryId and version, used consistently by equals, hashCode and
 * toString. The target sets are created once and merged into by their setters.
 */
package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class LibraryDeploymentDescription implements Serializable {
    private static final long serialVersionUID = 9133737260865817371L;

    private String libraryId;
    private String dasPath;
    private String version;
    private String libraryPath;
    private boolean allTarget = false;
    private final Set<String> serverNames;
    private final Set<String> clusterNames;
    private boolean shared = false;

    public LibraryDeploymentDescription() {
        clusterNames = new HashSet<String>();
        serverNames = new HashSet<String>();
        // Every new library starts at version 1.0, so equality with another library requires a
        // matching version unless setVersion changes it, possibly to null.
        version = "1.0";
    }

    public String getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }

    public String getDasPath() {
        return dasPath;
    }

    public void setDasPath(String dasPath) {
        this.dasPath = dasPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLibraryPath() {
        return libraryPath;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isAllTarget() {
        return allTarget;
    }

    public void setAllTarget(boolean allTarget) {
        this.allTarget = allTarget;
    }

    public Set<String> getServerNames() {
        return serverNames;
    }

    public void setServerNames(Set<String> serverNames) {
        this.serverNames.addAll(serverNames);
    }

    public Set<String> getClusterNames() {
        return clusterNames;
    }

    public void setClusterNames(Set<String> clusterNames) {
        this.clusterNames.addAll(clusterNames);
    }

    @Override
    public String toString() {
        // Joins id and version with '#': id lib and version 1.0 give lib#1.0, while a null version
        // returns the id alone.
        return version == null ? libraryId : libraryId + '#' + version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LibraryDeploymentDescription)) {
            return false;
        }

        LibraryDeploymentDescription deploymentDescription = (LibraryDeploymentDescription) obj;
        // A null version matches only another null version, and the ids are then compared
        // null-safely; with a version set, libraryId must be non-null because equals is called on
        // it.
        if (version == null) {
            return deploymentDescription.version == null
                    && (libraryId == null ? deploymentDescription.libraryId == null : libraryId.equals(deploymentDescription.libraryId));
        }
        return libraryId.equals(deploymentDescription.libraryId) && version.equals(deploymentDescription.version);
    }

    @Override
    public int hashCode() {
        // Hashes the toString form, which is built from the same id and version that equals
        // compares, so equal libraries always produce equal hashes.
        return toString().hashCode();
    }
}
