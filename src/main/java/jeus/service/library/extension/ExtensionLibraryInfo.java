/*
 * Describes one extension jar by the manifest values read from it, plus the jar location, which is
 * set after construction. Its classpath is that single location, marked as a jar. Ordering comes
 * from LibraryInfo, which compares specification versions first and implementation versions only
 * on a tie.
 */
package jeus.service.library.extension;

import java.util.LinkedList;
import java.util.List;

import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;

public class ExtensionLibraryInfo extends LibraryInfo {
    private final String specificationVendor;
    private final String implementationVendor;
    private final String implementationVendorID;

    private String path;

    public ExtensionLibraryInfo(String extensionName, String specificationVersion, String specificationVendor, String implementationVersion, String implementationVendor,
                                String implementationVendorID) {
        super(extensionName, specificationVersion, implementationVersion);
        this.specificationVendor = specificationVendor;
        this.implementationVendor = implementationVendor;
        this.implementationVendorID = implementationVendorID;
    }

    public String getSpecificationVendor() {
        return specificationVendor;
    }

    public String getImplementationVendor() {
        return implementationVendor;
    }

    public String getImplementationVendorID() {
        return implementationVendorID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Builds a new one-element list on each call; path is null until setPath has run.
     */
    public List<ClassPathEntry> calculateClassPath() {
        List<ClassPathEntry> list = new LinkedList<ClassPathEntry>();
        list.add(new ClassPathEntry(path, true));
        return list;
    }
}
