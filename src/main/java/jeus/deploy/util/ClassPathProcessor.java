/*
 * Expands an archive's manifest references into a flat list of library archives that share one
 * permission collection. processClassPath resolves Class-Path entries relative to the archive's
 * own directory, and processExtensionList resolves Extension-List entries through the extension
 * library manager. Each newly opened jar is appended to classPathArchiveList and then has its
 * Class-Path and its Extension-List processed in turn, so the two methods recurse into each other
 * and the list grows depth-first. An archive already in the list is neither added nor followed
 * again.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.InputJarArchive;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryManager;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.extension.ExtensionLibraryManager;
import jeus.service.library.extension.ExtensionLibraryRef;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class ClassPathProcessor {
    /**
     * The logger
     */
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

    /**
     * Each name ex in Extension-List selects prefixed attributes: for ex = util the lookups are
     * util-Extension-Name, util-Specification-Version, util-Implementation-Version and
     * util-Implementation-Vendor-Id, and absent ones stay null in the reference. Unresolvable or
     * missing libraries are logged and skipped rather than ending the loop; IOExceptions from path
     * or archive handling propagate.
     */
    public static void processExtensionList(AbstractArchive archive, List<AbstractArchive> classPathArchiveList, PermissionCollection permissionCollection) throws IOException {
        Manifest manifest = archive.getManifest();

        // Without a manifest or an Extension-List there is nothing to add.
        if(manifest == null) return;

        Attributes attributes = manifest.getMainAttributes();

        String exListValue = attributes.getValue(Attributes.Name.EXTENSION_LIST);

        if(exListValue == null) return;

        LibraryManager libraryManager = ExtensionLibraryManager.getInstance();

        List<String> exList = StringUtil.parseAttributeInManifest(exListValue);

        for(String ex : exList) {
            String exName = attributes.getValue(ex + "-" + Attributes.Name.EXTENSION_NAME);

            String exSpecVersion = attributes.getValue(ex + "-" + Attributes.Name.SPECIFICATION_VERSION);

            String exImplVersion = attributes.getValue(ex + "-" + Attributes.Name.IMPLEMENTATION_VERSION);

            String exImplVendor = attributes.getValue(ex + "-" + Attributes.Name.IMPLEMENTATION_VENDOR_ID);

            LibraryRef ref = new ExtensionLibraryRef(exName, exSpecVersion, exImplVersion, exImplVendor);

            List<ClassPathEntry> classpaths = null;

            try {
                classpaths = libraryManager.getClassPathEntries(ref);
            } catch(LibraryNotFoundException e) {
                if(logger.isLoggable(JeusMessage_Deploy._411_LEVEL)) {
                    logger.log(JeusMessage_Deploy._411_LEVEL, JeusMessage_Deploy._411, ex, archive.getArchiveUri());
                }
                continue;
            }

            // Only the first class path entry of the resolved library is used.
            if(classpaths == null || classpaths.get(0) == null) continue;

            String exLibPath = classpaths.get(0).getPath();

            File library = new File(exLibPath);
            if(!library.exists()) {
                if(logger.isLoggable(JeusMessage_Deploy._412_LEVEL)) {
                    logger.log(JeusMessage_Deploy._412_LEVEL, JeusMessage_Deploy._412, ex, archive.getArchiveUri());
                }
                continue;
            }

            // The canonical path makes different spellings of one file open the same key.
            String key = library.getCanonicalPath();

            AbstractArchive library_archive = ArchiveHelper.openArchive(key);

            // Skipping archives already listed, before any recursion, is what ends recursion when
            // libraries refer to one another, provided a reopened archive compares equal to the
            // listed one.
            if(classPathArchiveList.contains(library_archive)) continue;

            // Permissions are added to the archive only when a security manager is installed.
            if(System.getSecurityManager() != null) {
                library_archive.addPermissions(permissionCollection);
            }

            classPathArchiveList.add(library_archive);

            if(library_archive instanceof InputJarArchive) {

                // The extension library's Class-Path is followed with no application archive, so
                // its entries are not limited to the application's directory.
                processClassPath(library_archive, classPathArchiveList, permissionCollection, null);

                processExtensionList(library_archive, classPathArchiveList, permissionCollection);
            }

        }// end extensionlist classpath loop

    }

    /**
     * Resolves each Class-Path entry against the directory part of the archive URI, e.g.
     * /apps/app/lib/a.jar with entry util/b.jar gives /apps/app/lib/util/b.jar. A URI containing
     * no File.separator yields no parent and the method adds nothing. Entries whose file is
     * missing, that lie outside applicationArchive, or that lie inside the archive itself are
     * logged and skipped.
     */
    public static void processClassPath(AbstractArchive archive, List<AbstractArchive> classPathArchiveList, PermissionCollection permissionCollection, AbstractArchive applicationArchive) throws IOException {
        // Now retrieve the parent directory of this JAR
        // file from its URI; this will be used as the base
        // for finding any referenced JARs
        String parentDirectoryPath = null;
        String key = null;
        String archiveUri = archive.getArchiveUri();
        int index = archiveUri.lastIndexOf(File.separator);
        if(index != -1) {
            parentDirectoryPath = archiveUri.substring(0, index);
            // Get the manifest
            Manifest manifest = archive.getManifest();
            if(manifest != null) {
                Attributes attributes = manifest.getMainAttributes();
                String userClasspath = attributes.getValue(Attributes.Name.CLASS_PATH);
                if(userClasspath != null) {
                    List<String> classpaths = StringUtil.parseAttributeInManifest(userClasspath);
                    for(String next : classpaths) {
                        next = StringUtil.normalizeFileSeparator(next);
                        String referencedLibPath = parentDirectoryPath + File.separator + next;

                        File library = new File(referencedLibPath);
                        if(!library.exists()) {
                            if(logger.isLoggable(JeusMessage_Deploy._413_LEVEL)) {
                                logger.log(JeusMessage_Deploy._413_LEVEL, JeusMessage_Deploy._413, next, archive.getArchiveUri());
                            }
                            continue;
                        }

                        key = library.getCanonicalPath();

                        // The containment test is a substring match on canonical paths: with the
                        // application at /apps/app, /apps/app/lib/b.jar is kept and
                        // /opt/shared/c.jar is skipped. A null applicationArchive turns the test
                        // off.
                        if(applicationArchive != null) {
                            String applicationKey = new File(applicationArchive.getArchiveUri()).getCanonicalPath();
                            if(!key.contains(applicationKey)) {
                                if(logger.isLoggable(JeusMessage_Deploy._414_LEVEL)) {
                                    logger.log(JeusMessage_Deploy._414_LEVEL, JeusMessage_Deploy._414, next, archive.getArchiveUri(), applicationArchive.getArchiveUri());
                                }
                                continue;
                            }
                        }

                        // Skips an entry resolving to this archive or a path beneath it, e.g.
                        // a.jar listing a.jar, which would otherwise add itself.
                        String self = new File(archive.getArchiveUri()).getCanonicalPath();

                        if(key.contains(self)) {
                            if(logger.isLoggable(JeusMessage_Deploy._415_LEVEL)) {
                                logger.log(JeusMessage_Deploy._415_LEVEL, JeusMessage_Deploy._415, next, archive.getArchiveUri());
                            }
                            continue;
                        }

                        AbstractArchive library_archive = ArchiveHelper.openArchive(key);

                        if(classPathArchiveList.contains(library_archive)) continue;

                        if(System.getSecurityManager() != null) {
                            library_archive.addPermissions(permissionCollection);
                        }

                        classPathArchiveList.add(library_archive);

                        // Only jar archives are followed further; other archive kinds are listed
                        // but their manifests are never read here.
                        if(library_archive instanceof InputJarArchive) {

                            // Passing applicationArchive on keeps the containment rule in force at
                            // every level of the Class-Path chain.
                            processClassPath(library_archive, classPathArchiveList, permissionCollection, applicationArchive);

                            processExtensionList(library_archive, classPathArchiveList, permissionCollection);
                        }
                    }
                }
            }
        }
    }

}
