/*
 * Loads classes for a library built from archives, asking the parent first. A class already in the
 * loaded table is reused. Otherwise the parent is asked, then the library's own archives without
 * delegation, then dependent libraries. ClassNotFoundException is thrown, with the parent's
 * exception as cause, only if all of these fail. The library id and version given at construction
 * are kept in final fields.
 */
package jeus.service.archive;

import jeus.deploy.archivist.AbstractArchive;
import jeus.management.j2ee.DeploymentContext;
import jeus.server.classloader.ApplicationRootClassLoader;

public class LibraryClassLoader extends ArchiveArrayClassLoader {
    private final String libraryId;
    private final String version;

    protected LibraryClassLoader(String loaderName, AbstractArchive[] archives, ClassLoader parent,
                                 boolean isIsolated, boolean findMyselfFirst, boolean findClassInSharedClassLoaders,
                                 DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus, boolean initClassArchiveMap, String libraryId, String version) {
        super(loaderName, archives, parent, isIsolated, findMyselfFirst, findClassInSharedClassLoaders, gracefulRedeploymentStatus, initClassArchiveMap);
        this.libraryId = libraryId;
        this.version = version;
    }

    /**
     * The factory always passes false for findMyselfFirst and findClassInSharedClassLoaders.
     */
    public static LibraryClassLoader createClassLoader(String loaderName, AbstractArchive[] archives,
                                                       ApplicationRootClassLoader parent, boolean isIsolated, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus, boolean initClassArchiveMap, String libraryId, String version) {
        return new LibraryClassLoader(loaderName, archives, parent, isIsolated,
                false, false, gracefulRedeploymentStatus, initClassArchiveMap, libraryId, version);
    }

    @Override
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        logIfClosed(className);

        // check already loaded class
        Object obj = findLoadedClassFromTable(className);

        Class classObj;
        if (obj instanceof Class) {
            classObj = (Class) obj;
        } else {
            // load class from parent
            try {
                // Only a ClassNotFoundException from the parent leads to the local lookups, and a
                // null from either local lookup moves on to the next source.
                classObj = loadClassFromParent(className);
            } catch (ClassNotFoundException ex) {
                // load class from self without delegation
                classObj = loadClassWithoutDelegation(className);

                if (classObj == null) {
                    classObj = loadClassFromDependentLibraries(className);

                    if (classObj == null) {
                        throw new ClassNotFoundException(className, ex);
                    }
                }
            }
        }

        // Resolution applies to a class from any source, including one found in the table.
        if (resolve) {
            resolveClass(classObj);
        }

        return classObj;
    }
}
