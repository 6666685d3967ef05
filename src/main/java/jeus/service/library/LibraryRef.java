/*
 * Names a library and the specification and implementation versions a user refers to; subclasses
 * fill the fields.
 */
package jeus.service.library;

public abstract class LibraryRef {
    protected String libraryName;
    protected VersionInfo specificationVersion;
    protected VersionInfo implementationVersion;

    public String getLibraryName() {
        return libraryName;
    }

    public VersionInfo getSpecificationVersion() {
        return specificationVersion;
    }

    public VersionInfo getImplementationVersion() {
        return implementationVersion;
    }
}
