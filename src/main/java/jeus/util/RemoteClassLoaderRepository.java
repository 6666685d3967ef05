package jeus.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.util.cnet.classftp.ClassFTPClassLoader;
import jeus.util.cnet.classftp.Handler;

/**
 * Caches ClassFTPClassLoaders, with one repository per context loader and one loader per codebase
 * location.
 */
public class RemoteClassLoaderRepository {
    /*
     * Separates the codebase location from the remote codebase name.
     * The part before the last separator is the cache key; a cached loader is
     * reused only if the whole codebase is the same, otherwise a new loader is created.
     */
    private static final String REMOTE_CODEBASE_NAME_PREFIX = "___";


    // one repository per context class loader
    private static final Map<ClassLoader, RemoteClassLoaderRepository> jeusRootClassLoaderMap =
            new ConcurrentHashMap<ClassLoader, RemoteClassLoaderRepository>();

    // remote loaders of this repository, keyed by codebase location
    private final Map<String, RemoteEJBLoader> remoteLoaderTable =
            new ConcurrentHashMap<String, RemoteEJBLoader>();

    public ClassFTPClassLoader getRemoteLoader(String codebase,
                                               ClassLoader parentClassLoader)
            throws MalformedURLException {
        // The codebase must contain "___", otherwise IllegalArgumentException is thrown.
        if (codebase.lastIndexOf(REMOTE_CODEBASE_NAME_PREFIX) == -1) {
            throw new IllegalArgumentException(
                    "invalid codebase format");
        }

        // "loc___v1" gives key "loc". A later "loc___v2" replaces the loader for "loc", and
        // returning to "loc___v1" builds a new loader again.
        String key =
                codebase.substring(0, codebase.lastIndexOf(REMOTE_CODEBASE_NAME_PREFIX));

        RemoteEJBLoader remoteLoader = remoteLoaderTable.get(key);

        // Concurrent misses may each build a loader. The last put stays in the table.
        if (remoteLoader != null && remoteLoader.isSameCodebase(codebase)) {
            // same codebase, so no need to create a new loader
            return remoteLoader.getRemoteLoader();
        } else {
            final URL[] codebaseURL = new URL[1];
            codebaseURL[0] = new URL(null, codebase, new Handler());

            ClassFTPClassLoader loader =
                    new ClassFTPClassLoader(codebaseURL[0], parentClassLoader,
                                            codebase);
            RemoteEJBLoader newRemoteLoader = new RemoteEJBLoader(codebase, loader);
            remoteLoaderTable.put(key, newRemoteLoader);

            return loader;
        }
    }

    /**
     * The second lookup under the lock keeps creation to one repository per loader. A null
     * contextLoader makes ConcurrentHashMap throw NullPointerException.
     */
    public static RemoteClassLoaderRepository getRemoteClassLoaderRepository(ClassLoader contextLoader) {

        RemoteClassLoaderRepository loader = jeusRootClassLoaderMap.get(contextLoader);

        if (loader == null) {
            synchronized (jeusRootClassLoaderMap) {
                loader = jeusRootClassLoaderMap.get(contextLoader);
                if (loader == null) {
                    loader = new RemoteClassLoaderRepository();
                    jeusRootClassLoaderMap.put(contextLoader, loader);
                }
            }
        }

        return loader;
    }

    /**
     * Null is ignored because the map rejects null keys. Removing a repository drops all of its
     * cached loaders.
     */
    public static void removeRemoteClassLoaderRepository(ClassLoader contextLoader) {

        if (contextLoader != null) {
            jeusRootClassLoaderMap.remove(contextLoader);
        }
    }
}
