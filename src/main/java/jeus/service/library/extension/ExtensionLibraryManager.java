/*
 * Scans the shared library directory once, when the singleton is created, and registers each
 * embedded jar whose manifest gives both an extension name and an implementation vendor id,
 * grouped by extension name. getClassPathEntries takes the registered jars with the requested name
 * and the same vendor id. From those whose specification and implementation versions are each at
 * least the requested ones, it picks the highest and returns its classpath, or null if none
 * qualifies. The map is filled only in the constructor, so jars added to the directory later are
 * not seen.
 */
package jeus.service.library.extension;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.InputJarArchive;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;
import jeus.service.library.LibraryManager;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Loading information of extension-library by scanning shared directory and 
 * providing user to calculate right classpath that user(that is uses library) want to.
 */
public class ExtensionLibraryManager extends LibraryManager {
    /**
     * Eager creation makes the directory scan run when the class is initialised.
     */
    private static final ExtensionLibraryManager instance = new ExtensionLibraryManager();

    private ExtensionLibraryManager() {
        FileArchive sharedDirectoryArchive = null;

        try {
            // An IOException here leaves no extension library registered.
            sharedDirectoryArchive = new FileArchive(SHARED_LIB_DIR);
        } catch (IOException e) {
            return;
        }

        // Each entry name is tried as an embedded jar; entries for which no jar archive comes back
        // are skipped.
        Enumeration<String> libraries = sharedDirectoryArchive.entries();
        while (libraries.hasMoreElements()) {
            String libraryPath = libraries.nextElement();
            InputJarArchive libraryArchive = null;
            Manifest manifest = null;
            try {
                libraryArchive = sharedDirectoryArchive.getEmbeddedJarArchive(libraryPath);
                if (libraryArchive == null)
                    continue;

                manifest = libraryArchive.getManifest();
            } catch (IOException e) {
            }
            // An IOException while opening the jar or reading its manifest leaves manifest null,
            // so that entry is skipped without logging, as is a jar with no manifest.
            if (manifest == null)
                continue;

            Attributes attributes = manifest.getMainAttributes();
            if (attributes != null) {
                // Absent attributes come back as null; null versions later become "0" inside
                // VersionInfo.
                String extensionName = attributes.getValue(Attributes.Name.EXTENSION_NAME);
                String specificationVersion = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
                String specificationVendor = attributes.getValue(Attributes.Name.SPECIFICATION_VENDOR);
                String implementationVersion = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                String implementationVendor = attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
                String implementationVendorID = attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR_ID);

                // The extension name is the map key and the vendor id is the match key, so an
                // entry lacking either is logged and dropped.
                if (extensionName == null || extensionName.isEmpty()) {
                    if (logger.isLoggable(JeusMessage_Deploy._410_LEVEL))
                        logger.log(JeusMessage_Deploy._410_LEVEL, JeusMessage_Deploy._410, "Extension-Name", libraryPath);
                    continue;
                }

                if (implementationVendorID == null || implementationVendorID.isEmpty()) {
                    if (logger.isLoggable(JeusMessage_Deploy._410_LEVEL))
                        logger.log(JeusMessage_Deploy._410_LEVEL, JeusMessage_Deploy._410, "Implementation-Vendor-Id", libraryPath);
                    continue;
                }

                ExtensionLibraryInfo extensionLibraryInfo =
                        new ExtensionLibraryInfo(extensionName, specificationVersion, specificationVendor, implementationVersion, implementationVendor, implementationVendorID);
                extensionLibraryInfo.setPath(libraryArchive.getArchiveUri());

                // Several jars may share one extension name and differ by vendor or version; all
                // are kept, in scan order.
                List<LibraryInfo> extensionLibraryInfoList = librariesMap.get(extensionName);
                if (extensionLibraryInfoList == null) {
                    extensionLibraryInfoList = new LinkedList<LibraryInfo>();
                    librariesMap.put(extensionName, extensionLibraryInfoList);
                }

                extensionLibraryInfoList.add(extensionLibraryInfo);
            }
        }
    }

    public static ExtensionLibraryManager getInstance() {
        return instance;
    }

    /**
     * Synchronized on the singleton. The ref must be an ExtensionLibraryRef, or the cast throws
     * ClassCastException.
     */
    public synchronized List<ClassPathEntry> getClassPathEntries(LibraryRef ref) throws LibraryNotFoundException {
        ExtensionLibraryRef extensionLibraryRef = (ExtensionLibraryRef) ref;

        List<LibraryInfo> libraryInfoList = librariesMap.get(extensionLibraryRef.getLibraryName());
        // An unknown name is logged and yields null, not LibraryNotFoundException.
        if (libraryInfoList == null) {
            if (logger.isLoggable(JeusMessage_Deploy._50_LEVEL))
                logger.log(JeusMessage_Deploy._50_LEVEL, JeusMessage_Deploy._50, ref);
            return null;
        }

        String refImplVendorID = extensionLibraryRef.getImplementationVendorID();
        VersionInfo refSpecVersion = extensionLibraryRef.getSpecificationVersion();
        VersionInfo refImplVersion = extensionLibraryRef.getImplementationVersion();

        ExtensionLibraryInfo found = null;
        for (LibraryInfo library : libraryInfoList) {
            ExtensionLibraryInfo extensionLibraryInfo = (ExtensionLibraryInfo) library;
            String libImplVendorID = extensionLibraryInfo.getImplementationVendorID();
            // Vendor ids must match exactly; registered ids are never empty, so a null requested
            // id matches no jar.
            if (libImplVendorID == null || !libImplVendorID.equals(refImplVendorID))
                continue;

            VersionInfo libSpecVersion = extensionLibraryInfo.getSpecificationVersion();
            // Example: a library spec of 1.2 against a requested 1.1 gives 1 and stays; 1.0 gives
            // -1.
            int c1 = libSpecVersion.compareTo(refSpecVersion);
            // skipped if c1 < 0 (meaning library(ext) version is less than referred libray version)
            if (c1 < 0)
                continue;

            VersionInfo libImplVersion = extensionLibraryInfo.getImplementationVersion();
            // The implementation bound applies even when the spec is higher: spec 2.0 with impl
            // 1.0 is rejected for a request of spec 1.0, impl 1.5.
            int c2 = libImplVersion.compareTo(refImplVersion);
            // skipped if c2 < 0 (meaning library(ext) version is less than referred libray version)
            if (c2 < 0)
                continue;

            // consider cases c2 > 0  and c2 == 0 
            if (found == null) {
                found = extensionLibraryInfo;
                continue;
            }

            // Among the candidates, the higher spec wins, then the higher impl; on a full tie the
            // jar scanned first is kept.
            if (library.compareTo(found) > 0)
                found = extensionLibraryInfo;
        }

        // No jar with a matching vendor and high enough versions is logged like an unknown name,
        // and null is returned.
        if (found == null) {
            if (logger.isLoggable(JeusMessage_Deploy._50_LEVEL))
                logger.log(JeusMessage_Deploy._50_LEVEL, JeusMessage_Deploy._50, extensionLibraryRef);
            return null;
        }

        return found.calculateClassPath();
    }
}
