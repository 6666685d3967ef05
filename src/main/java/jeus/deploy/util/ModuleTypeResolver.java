/*
 * Guesses the Java EE module type of an archive by trying signals in a fixed order. It checks the
 * extension of an InputJarArchive, then standard or JEUS descriptor entries, then embedded .war,
 * .rar or module .jar files that mark an EAR, then a manifest Main-Class or EJB-annotated classes,
 * and finally a WEB-INF directory. getModuleType runs this cascade, and its level argument narrows
 * the embedded-file scan. When nothing matches, an InputJarArchive stays untyped and every other
 * archive falls back to WAR. The remaining public methods map a type to its standard descriptor
 * path or open that descriptor.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.InputJarArchive;

public class ModuleTypeResolver {
    /**
     * Standard descriptor paths. Their presence is what determineByDescriptor and the nested-jar
     * checks take as proof of a type.
     */
    final static String EAR_ENTRY = "META-INF/application.xml";

    final static String EJB_ENTRY = "META-INF/ejb-jar.xml";

    final static String WAR_ENTRY = "WEB-INF/web.xml";

    final static String CAR_ENTRY = "META-INF/application-client.xml";
    
    final static String RAR_ENTRY = "META-INF/ra.xml";

    /**
     * JEUS-specific descriptor paths. determineByDescriptor accepts the EJB, WAR, RAR and CAR ones
     * as alternatives to the standard files.
     */
    public final static String JEUS_EAR_ENTRY = "META-INF/jeus-application-dd.xml";
    public final static String JEUS_EJB_ENTRY = "META-INF/jeus-ejb-dd.xml";

    public final static String JEUS_WAR_ENTRY = "WEB-INF/jeus-web-dd.xml";
    public final static String JEUS_CAR_ENTRY = "META-INF/jeus-client-dd.xml";
    public final static String JEUS_RAR_ENTRY = "META-INF/jeus-connector-dd.xml";

    /**
     * Directory entry that marks an exploded web module which reached the WEB-INF check without
     * either web descriptor.
     */
    final static String WEB_INF = "WEB-INF";

    public static ModuleType getModuleType(AbstractArchive archive)
            throws IOException {
        // Level 0 means every entry is scanned when looking for embedded modules.
        return getModuleType(archive, 0);
    }

    /**
     * Level 0 scans all entries for embedded modules; any other level checks only the regular
     * files directly under an exploded directory. Null is returned only for an InputJarArchive
     * that none of the checks can type. IOException from entry listing or nested-archive access
     * propagates. Only the assert checks that the archive is non-null.
     */
    public static ModuleType getModuleType(AbstractArchive archive, int level)
            throws IOException {
        assert (archive != null);

        String uri = archive.getArchiveUri();
        boolean isJarFile = false;

        if (archive instanceof InputJarArchive) {
            // 새로운 BundleArchive등이 생기기 시작하면 여기도 고쳐야 한다.
            if (uri.endsWith(ModuleType.EAR.getModuleExtension())) {
                return ModuleType.EAR;
            } else if (uri.endsWith(ModuleType.WAR.getModuleExtension())) {
                return ModuleType.WAR;
            } else if (uri.endsWith(ModuleType.RAR.getModuleExtension())) {
                return ModuleType.RAR;
            }

            // Reached for a packed archive with any other extension, such as .jar, which the
            // introspection step below may leave untyped.
            isJarFile = true;
        }

        // by descriptor
        ModuleType type = null;

        // Descriptors outrank embedded files, so an archive holding application.xml is an EAR even
        // if it also nests modules.
        type = determineByDescriptor(archive);
        if (type != null)
            return type;

        if (level == 0) {
            type = determineByEmbeddedFiles(archive);
        } else {
            type = determineByOneLevelCheckOfEmbeddedFiles(archive);
        }

        if (type != null)
            return type;

        if (isJarFile) {
            // For a packed jar, a manifest Main-Class makes it an application client, and
            // otherwise it is EJB only if an annotated class is found. The WAR default below is
            // never reached.
            type = determineByInstrospection(archive);

            if (type == null) {
                return null;
            }
        } else if (archive instanceof FileArchive) {
            // An exploded directory with WEB-INF is a web module; otherwise it is EJB if an
            // annotated class is found.
            type = determineWebModuleByWEBINF(archive);
            if (type == null) {
                type = determineEJBModuleByInstrospection(archive);
            }
        }

        // Archives that are neither InputJarArchive nor FileArchive, and directories where no
        // signal matched, default to WAR.
        if (type == null) {
            type = ModuleType.WAR;
        }
        return type;
    }

    // --------- Functions for deployment descriptor ---------------
    public static String getEntry(ModuleType moduleType) {
        // Any type other than EAR, EJB, WAR and RAR, null included, maps to the application-client
        // descriptor path.
        if (moduleType == ModuleType.EAR) {
            return EAR_ENTRY;
        } else if (moduleType == ModuleType.EJB) {
            return EJB_ENTRY;
        } else if (moduleType == ModuleType.WAR) {
            return WAR_ENTRY;
        } else if (moduleType ==ModuleType.RAR) {
        	return RAR_ENTRY;
        } else {
            return CAR_ENTRY;
        }

    }

    public static InputStream getDeploymentDescriptor(AbstractArchive archive)
            throws IOException {
        // The type comes from determineByDescriptor, which also matches JEUS-only entries, but the
        // stream is always requested on the standard path for that type. Any exception while
        // getting it returns null, and the returned stream is not closed here.
        ModuleType myType = determineByDescriptor(archive);

        if (myType == null) {
            return null;
        }

        try {
            if (myType == ModuleType.EAR) {
                return archive.getEntry(EAR_ENTRY);
            } else if (myType == ModuleType.EJB) {
                return archive.getEntry(EJB_ENTRY);
            } else if (myType == ModuleType.WAR) {
                return archive.getEntry(WAR_ENTRY);
            } else if (myType == ModuleType.CAR) {
                return archive.getEntry(CAR_ENTRY);
            } else if (myType == ModuleType.RAR) {
            	return archive.getEntry(RAR_ENTRY);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Checks in the fixed order EAR, EJB, WAR, RAR, CAR, so an archive containing both ejb-jar.xml
     * and web.xml counts as EJB. Only the standard application.xml marks an EAR. An IOException
     * from contains is swallowed and counts as no descriptor.
     */
    private static ModuleType determineByDescriptor(AbstractArchive archive) {

        try {
            if (archive.contains(EAR_ENTRY)) {
                return ModuleType.EAR;
            } else if (archive.contains(EJB_ENTRY)
                    || archive.contains(JEUS_EJB_ENTRY)) {
                return ModuleType.EJB;
            } else if (archive.contains(WAR_ENTRY)
                    || archive.contains(JEUS_WAR_ENTRY)) {
                return ModuleType.WAR;
            } else if (archive.contains(RAR_ENTRY)
                    || archive.contains(JEUS_RAR_ENTRY)) {
            	return ModuleType.RAR;
            } else if (archive.contains(CAR_ENTRY)
                    || archive.contains(JEUS_CAR_ENTRY)) {
                return ModuleType.CAR;
            }
        } catch (IOException ex) {
        }
        return null;
    }

    /**
     * Any .war or .rar entry makes the archive an EAR at once. A .jar entry counts only if it
     * carries the standard ejb-jar.xml or application-client.xml. Each nested jar is closed in the
     * finally block, including when the method returns from inside the try.
     */
    private static ModuleType determineByEmbeddedFiles(AbstractArchive archive)
            throws IOException {
        Enumeration entries = archive.entries();

        String entry;

        while (entries.hasMoreElements()) {
            entry = (String) entries.nextElement();

            if (entry.endsWith(".war") || entry.endsWith(".rar")) {
                return ModuleType.EAR;
            } else if (entry.endsWith(".jar")) {
                AbstractArchive subArchive = archive.getEmbeddedArchive(entry);

                try {
                    if (subArchive.contains(EJB_ENTRY)) {
                        return ModuleType.EAR;
                    } else if (subArchive.contains(CAR_ENTRY)) {
                        return ModuleType.EAR;
                    }
                } finally {
                    subArchive.close();
                }
            }
        }

        return null;
    }

    // Checks only the files directly under the archive directory.
    private static ModuleType determineByOneLevelCheckOfEmbeddedFiles(
            AbstractArchive archive) throws IOException {
        // A packed archive has no directory to list, so it gets the full entry scan instead.
        if (!(archive instanceof FileArchive)) {
            return determineByEmbeddedFiles(archive);
        }

        File archiveFile = new File(archive.getArchiveUri());

        // Only regular files pass the filter, so exploded module directories such as one named
        // foo.war are not counted.
        File[] files = archiveFile.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        // listFiles returns null when the path is not a directory or an I/O error occurs.
        if (files == null) {
            return null;
        }

        int length = files.length;

        for (int i = 0; i < length; i++) {
            String entry = files[i].getName();
            if (entry.endsWith(".war") || entry.endsWith(".rar")) {
                return ModuleType.EAR;
            } else if (entry.endsWith(".jar")) {
                AbstractArchive subArchive = archive.getEmbeddedArchive(entry);

                try {
                    if (subArchive.contains(EJB_ENTRY)) {
                        return ModuleType.EAR;
                    } else if (subArchive.contains(CAR_ENTRY)) {
                        return ModuleType.EAR;
                    }
                } finally {
                    subArchive.close();
                }
            }
        }

        return null;
    }

    /**
     * A manifest Main-Class marks an application client. Without one, or when the manifest cannot
     * be read, the class scan decides between EJB and null.
     */
    private static ModuleType determineByInstrospection(AbstractArchive archive) {
        try {
            Manifest manifest = archive.getManifest();

            if (manifest != null) {
                Attributes mainAttrs = manifest.getMainAttributes();

                String mainClass = mainAttrs
                        .getValue(Attributes.Name.MAIN_CLASS);

                if (mainClass != null) {
                    return ModuleType.CAR;
                }
            }
        } catch (IOException ex) {
        }

        return determineEJBModuleByInstrospection(archive);
    }

    /**
     * Checks .class entries until one carries an EJB annotation, so an archive with no such class
     * is read in full. An exception on one class is ignored and the scan goes on.
     */
    private static ModuleType determineEJBModuleByInstrospection(
            AbstractArchive archive) {
        Enumeration entries = archive.entries();
        String entry;
        boolean isEJBModule;

        while (entries.hasMoreElements()) {
            entry = (String) entries.nextElement();

            if (entry.endsWith(".class")) {
                try {
                    isEJBModule = ModuleTypeResolver.checkIfEJBClass(archive,
                            entry);
                    if (isEJBModule)
                        return ModuleType.EJB;
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }

    private static boolean checkIfEJBClass(AbstractArchive moduleArchive,
            String entry) throws IOException {
        return JavaEEClassAnnotationChecker.checkIfTheClassHasTargetAnnotation(
                moduleArchive, entry, false,
                JavaEEClassAnnotationChecker.CheckerType.EJB);
    }

    /**
     * An IOException from contains counts as no WEB-INF and gives null.
     */
    private static ModuleType determineWebModuleByWEBINF(AbstractArchive archive) {
        try {
            if (!archive.contains(WEB_INF))
                return null;
        } catch (IOException iOException) {
            return null;
        }
        return ModuleType.WAR;
    }
}
