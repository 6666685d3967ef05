package jeus.deploy.deployer.description;

import java.io.Serializable;

/**
 * A reference of an application to one version of a shared library. A null version means any
 * version.
 */
public class LibraryVersionInfo implements Serializable {
    private static final long serialVersionUID = -6398421045538190723L;

    private final String libraryId;
    private final String version;

    public LibraryVersionInfo(String libraryId, String version) {
        this.libraryId = libraryId;
        this.version = version;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0, which agrees with equals: two null ids, or two null versions,
        // count as equal.
        return (libraryId == null ? 0 : libraryId.hashCode()) * 31 + (version == null ? 0 : version.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LibraryVersionInfo)) {
            return false;
        }
        LibraryVersionInfo other = (LibraryVersionInfo) obj;
        return (libraryId == null ? other.libraryId == null : libraryId.equals(other.libraryId))
                && (version == null ? other.version == null : version.equals(other.version));
    }

    @Override
    public String toString() {
        // A reference to any version prints as the bare id, e.g. "lib"; with a version it prints
        // as "lib(1.0)".
        return version == null ? libraryId : libraryId + "(" + version + ")";
    }
}
