package jeus.service.library;

/**
 * Natural ordering compares the specification version first and falls back to the implementation
 * version only on a tie.
 */
public abstract class LibraryInfo implements Comparable<LibraryInfo> {
    protected final String libraryName;
    protected final VersionInfo specificationVersion;
    protected final VersionInfo implementationVersion;

    public LibraryInfo(String libraryName, String specificationVersion, String implementationVersion) {
        this.libraryName = libraryName;
        // A null version string becomes "0", so both version fields are never null.
        this.specificationVersion = new VersionInfo(specificationVersion);
        this.implementationVersion = new VersionInfo(implementationVersion);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public VersionInfo getSpecificationVersion() {
        return specificationVersion;
    }

    public VersionInfo getImplementationVersion() {
        return implementationVersion;
    }

    /**
     * Compare this associated libaryInfo's version to that libraryInfo's version
     *
     * @param o libraryInfo which will be compared
     * @return less than 0 if this version is less than that version, 
     *         0 if this version is same as that version, 
     *         more than 0 if this version is greater than that version 
     */
    @Override
    public int compareTo(LibraryInfo o) {
        // Orders by version only; the library name plays no part, so two different libraries can
        // compare as equal.
        return compareTo(o.specificationVersion, o.implementationVersion);
    }

    /**
     * Compare this specification/implementation version to spec/impl version that are input parameter
     *
     * @param specVersion
     * @param implVersion
     * @return less than 0 if this version is less than input parameter version, 
     *         0 if this version is same as input parameter version,
     *         more than 0 if this version is greater than input parameter version 
     *         
     */
    public int compareTo(VersionInfo specVersion, VersionInfo implVersion) {
        // Example: spec 1.2 against 1.10 gives a negative result, because fractions are compared
        // as integers and not as text.
        int result = specificationVersion.compareTo(specVersion);
        if (result != 0)
            return result;
        else
            return implementationVersion.compareTo(implVersion);
    }
}
