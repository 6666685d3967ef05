/*
 * A requested extension: name, vendor id and the versions that ExtensionLibraryManager uses as
 * lower bounds when matching registered jars; null versions become "0".
 */
package jeus.service.library.extension;

import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;

public class ExtensionLibraryRef extends LibraryRef {
    private String implementationVendorID;

    public ExtensionLibraryRef(String extensionName, String specificationVersion, String implementationVersion, String implementationVendorID) {
        this.libraryName = extensionName;
        this.specificationVersion = new VersionInfo(specificationVersion);
        this.implementationVersion = new VersionInfo(implementationVersion);
        this.implementationVendorID = implementationVendorID;
    }

    public String getImplementationVendorID() {
        return implementationVendorID;
    }

    /**
     * Leaves out the vendor id; this text appears in the not-found log message.
     */
    public String toString() {
        return "[library-ref:name=" + libraryName + ", specVersion=" + specificationVersion + ", implVersion=" + implementationVersion + "]";
    }
}
