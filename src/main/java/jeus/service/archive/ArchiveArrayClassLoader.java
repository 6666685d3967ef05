/*
 * Loads classes and resources for one deployed module from an array of archives, in one of two
 * modes. Isolated loaders search their own archives and a parent in an order set per loader.
 * Shared loaders pass every class and resource request to the application root loader. Each
 * loader's parent is either an application root loader or another loader of this type, and each
 * registers itself with the server's root loader when built. Shared loaders that cannot load in
 * parallel take one fair semaphore in the constructor and give it back in releaseLock, which
 * loadAllClasses calls in its finally block, so they run one at a time between construction and
 * that release. Classes the normal path misses are then looked up in attached library loaders.
 */
package jeus.service.archive;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.InputJarArchive;
import jeus.ejb.JeusRemoteClassLoader;
import jeus.management.j2ee.DeploymentContext;
import jeus.server.Server;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.JeusCollections;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_ClassLoader;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.properties.JeusClassLoaderProperties;

public class ArchiveArrayClassLoader extends ArchiveClassLoader implements JeusRemoteClassLoader {
    /**
     * One permit shared by all instances; fairness hands it out in the order constructors began
     * waiting. It is only taken and released when a loader is shared and concurrent loading is
     * off.
     */
    protected static final Semaphore semaphore = new Semaphore(1, true);

    /**
     * Each constructor sets exactly one of this field and parentLoader, depending on whether the
     * parent is an application root loader or another loader of this type.
     */
    protected ApplicationRootClassLoader applicationRootLoader;

    protected ArchiveArrayClassLoader parentLoader;

    protected boolean isIsolated;

    protected String loaderName;
    //FIXME create constructor instead
    protected int count;
    /**
     * Filled through addClassFTPArchive, searched before the loader's own archives in
     * getCorrespondingArchive, and closed in clearWithoutLock.
     */
    private final Vector<AbstractArchive> classftpArchives = new Vector<>();

    /**
     * Captured once at construction as text and shown in toString to tell apart loaders with the
     * same name.
     */
    private final String createdTime = new Date().toString();

    /**
     * Returned by filterByPackage for every name, so in isolated mode it fixes whether own
     * archives or the parent are searched first.
     */
    protected boolean findMyselfFirst;

    /**
     * When true, parent lookups from the root go through its loadClass; when false they go through
     * loadClassIsolated.
     */
    protected boolean findClassInSharedClassLoaders;

    /**
     * Built lazily by toString; two threads may both build it, but they produce equal text, so
     * either write is fine.
     */
    private volatile String loaderInfoString;

    /**
     * Fixed once in the static block below and never changed afterwards.
     */
    private static final boolean concurrent_loading;

    /**
     * Copy-on-write, so the array snapshots taken for lookups are not disturbed by a concurrent
     * addLibraryClassLoaders.
     */
    private final List<LibraryClassLoader> libraryLoaderList = new CopyOnWriteArrayList<LibraryClassLoader>();

    static {
        boolean enable_parallel_loading = false;
        // Registration is only attempted when the property enables it; if registration fails, the
        // class fails to initialize, so no instance can be created.
        if (JeusClassLoaderProperties.ENABLE_CONCURRENT_CLASS_LOADING) {
            enable_parallel_loading = ClassLoader.registerAsParallelCapable();
            if (!enable_parallel_loading) {
                throw new Error("Failed to register " + ArchiveArrayClassLoader.class.getName() + " as concurrent class loader.");
            }
        }
        concurrent_loading = enable_parallel_loading;
    }

    public static ArchiveArrayClassLoader createClassLoader(String loaderName, AbstractArchive[] archives, ApplicationRootClassLoader parent, boolean isIsolated, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus, boolean initClassArchiveMap) {
        // Shorthand with both findMyselfFirst and findClassInSharedClassLoaders false: isolated
        // lookups go to the parent first, through loadClassIsolated.
        return new ArchiveArrayClassLoader(loaderName, archives, parent, isIsolated, false, false, gracefulRedeploymentStatus, initClassArchiveMap);
    }

    public static ArchiveArrayClassLoader createClassLoader(String loaderName, AbstractArchive[] archives, ApplicationRootClassLoader parent, boolean isIsolated, boolean findMyselfFirst, boolean findClassInSharedClassLoaders, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus, boolean initClassArchiveMap) {
        return new ArchiveArrayClassLoader(loaderName, archives, parent, isIsolated, findMyselfFirst, findClassInSharedClassLoaders, gracefulRedeploymentStatus, initClassArchiveMap);
    }

    // for temp class loader
    private ArchiveArrayClassLoader(ClassLoader parentLoader) {
        // Temporary loaders skip server registration and the semaphore; initNewTempClassLoader
        // fills in the name, mode, count and flags afterwards.
        super(parentLoader);

        if (parentLoader instanceof ApplicationRootClassLoader) {
            applicationRootLoader = (ApplicationRootClassLoader)parentLoader;
        } else {
            this.parentLoader = (ArchiveArrayClassLoader)parentLoader;
        }
    }

    //FIXME: parameter needs to be packaged
    protected ArchiveArrayClassLoader(String loaderName, AbstractArchive[] archives, ClassLoader parent, boolean isIsolated, boolean findMyselfFirst, boolean findClassInSharedClassLoaders, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus, boolean initClassArchiveMap) {
        super(archives, parent, initClassArchiveMap);

        if (parent instanceof ApplicationRootClassLoader) {
            applicationRootLoader = (ApplicationRootClassLoader)parent;
        } else {
            this.parentLoader = (ArchiveArrayClassLoader)parent;
        }
        this.loaderName = loaderName;
        this.isIsolated = isIsolated;
        this.findMyselfFirst = findMyselfFirst;
        this.findClassInSharedClassLoaders = findClassInSharedClassLoaders;
        try {
            // Any failure here, Errors included, is rethrown unchecked, so construction stops
            // before a permit is taken.
            Server.getRootClassLoader().register(this, gracefulRedeploymentStatus);
        } catch (Throwable t) {
            throw new JeusRuntimeException(t);
        }

        // shared, non-parallel loaders serialize loading until releaseLock()
        if (!isIsolated && !concurrent_loading) {
            try {
                // Blocks until the previous shared loader calls releaseLock. If interrupted, the
                // interruption is logged and construction continues without holding a permit.
                semaphore.acquire();
            } catch (InterruptedException e) {
                logger.log(JeusMessage_EJB.EJB_35_LEVEL, JeusMessage_EJB.EJB_35, e);
            }
        }
    }

    @Override
    public boolean isParallelLoading() {
        return concurrent_loading;
    }

    public void clear() {
        if (closed) {
            return;
        }

        // With parallel loading the archive lock is taken; otherwise the loader's own monitor is
        // used.
        if (concurrent_loading) {
            synchronized (archiveLock) {
                clearWithoutLock();
            }            
        } else {
            synchronized (this) {
                clearWithoutLock();
            }
        }
    }

    // caller must hold the synchronized block.
    void clearWithoutLock() {
        // Application classes are released before any archive is closed.
        ClassLoaderLeakPreventer.releaseApplicationClasses(this);

        // close class ftp archives
        for (AbstractArchive classftpArchive : classftpArchives) {
            // A failed close is logged at FINEST and the loop goes on, so each archive still gets
            // its close attempt.
            try {
                classftpArchive.close();
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "archive closed: " + classftpArchive.getArchiveUri());
                }
            } catch (IOException ex) {
                logger.log(Level.FINEST, "could not close archive: " + classftpArchive.getArchiveUri(), ex);
            }
        }

        super.clearWithoutLock();
    }

    public URL getResource(String name) {
        logIfClosed(name);

        URL url;
        // Isolated loaders pick their search order from filterByPackage on the derived class name;
        // shared loaders leave the whole lookup to the root loader.
        if (isIsolated) {
            String cname = resourceNameToClassName(name);
            boolean filtered = filterByPackage(cname);
            if (filtered) {
                url = findResource(name);
                if (url == null) {
                    url = getResourceFromParent(name);
                }
            } else {
                url = getResourceFromParent(name);
                if (url == null) {
                    url = findResource(name);
                }
            }
        } else {
            url = applicationRootLoader.getResource(name);
        }
        return url;
    }

    private URL getResourceFromParent(String name) {
        URL url;
        // The root is asked through getResourceFromSuper; a chained parent gets its full
        // getResource, which applies its own ordering; with neither, the system resource is used.
        if (applicationRootLoader != null) {
            url = applicationRootLoader.getResourceFromSuper(name);
        } else if (parentLoader != null) {
            url = parentLoader.getResource(name);
        } else {
            url = getSystemResource(name);
        }
        return url;
    }

    /**
     * Example: "/a/b/C.class" loses the suffix and leading slash and becomes "a.b.C";
     * "META-INF/x.xml" is returned unchanged.
     */
    private String resourceNameToClassName(String res) {
        if (!res.endsWith(".class")) {
            return res;
        }

        String cname = res.substring(0, res.length() - ".class".length());
        if (cname.startsWith("/")) {
            cname = cname.substring(1);
        }
        cname = cname.replace("/", ".");

        return cname;
    }

    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        logIfClosed(className);

        // Checks this loader's table, then the dependent libraries' tables; anything that is not a
        // Class counts as a miss.
        Object obj = findLoadedClassFromTable(className);
        Class classObj;
        if (obj instanceof Class) {
            classObj = (Class)obj;
        } else {
            try {
                if (isIsolated) {
                    boolean myFirst = filterByPackage(className);
                    if (myFirst) {
                        // Returns null rather than throwing when the loader's own archives lack
                        // the class, so the parent is tried next.
                        classObj = loadClassWithoutDelegation(className);

                        if (classObj == null) {
                            classObj = loadClassFromParent(className);
                        }
                    } else {
                        try {
                            classObj = loadClassFromParent(className);
                        } catch (ClassNotFoundException ex) {
                            // The parent's ClassNotFoundException is kept as the cause if the
                            // loader's own archives also miss.
                            classObj = loadClassWithoutDelegation(className);

                            if (classObj == null) {
                                throw new ClassNotFoundException(className, ex);
                            }
                        }
                    }
                } else {
                    classObj = applicationRootLoader.loadClass(className, false);
                }
            } catch (ClassNotFoundException originalEx) {
                // find libraries in local classloader
                classObj = loadClassFromDependentLibraries(className);

                if (classObj == null) {
                    throw originalEx;
                }
            }
        }
        if (resolve) {
            resolveClass(classObj);
        }
        return classObj;
    }

    /**
     * Without a root, the parent loader must be set; its loadClass applies that loader's own
     * isolation rules.
     */
    protected Class loadClassFromParent(String className) throws ClassNotFoundException {
        Class classObj;
        if (applicationRootLoader != null) {
            if (findClassInSharedClassLoaders) {
                classObj = applicationRootLoader.loadClass(className, false);
            } else {
                classObj = applicationRootLoader.loadClassIsolated(className, false);
            }
        } else {
            assert parentLoader != null;
            classObj = parentLoader.loadClass(className, false);
        }
        return classObj;
    }

    /**
     * Ignores the name and returns the per-loader flag; being protected, it is where name-based
     * rules can be plugged in.
     */
    protected boolean filterByPackage(String className) {
        return findMyselfFirst;
    }

    public String getCodeBasePath(String className) {
        AbstractArchive archive = getCorrespondingArchive(className);
        // The count set through setCount picks the URI; separators become '/', so "lib\a.jar" on
        // Windows reads "lib/a.jar".
        String archivePath = archive.getClassFtpUri(count);
        return archivePath.replace(File.separatorChar, '/');
    }

    public AbstractArchive getCorrespondingArchive(String className) {
        checkIllegalState();
        String entryName = getEntryName(className);
        // Class-ftp archives win over the loader's own archives; an archive whose lookup throws
        // IOException is skipped and the search continues.
        for (AbstractArchive classftpArchive : classftpArchives) {
            try {
                if (classftpArchive.contains(entryName)) {
                    return classftpArchive;
                }
            } catch (IOException e) {
            }
        }
        return super.getCorrespondingArchive(className);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void loadAllClasses() throws ClassNotFoundException {
        try {
            // The permit is released even when loading fails, so the next shared loader waiting in
            // its constructor can proceed.
            super.loadAllClasses();
        } finally {
            releaseLock();
        }
    }

    public Enumeration<URL> findResources(String name) throws IOException {
        // Shared loaders return an empty enumeration, so they add nothing of their own to a
        // getResources search.
        if (isIsolated) {
            return findResourcesWithoutDelegate(name);
        } else {
            return JeusCollections.dummyEnumeration;
        }
    }

    public boolean isFindMyselfFirst() {
        return findMyselfFirst;
    }

    public void releaseLock() {
        // Same condition as in the constructor, so only loaders that took the permit give it back.
        if (!isIsolated && !concurrent_loading) {
            semaphore.release();
        }
    }

    public boolean isIsolated() {
        return isIsolated;
    }

    public String getLoaderName() {
        return loaderName;
    }

    public void addClassFTPArchive(InputJarArchive classFtpJar) {
        classftpArchives.add(classFtpJar);
    }

    public ClassLoader getNewTempClassLoader() {
        // The copy gets the same parent as this loader, then the flags are copied in
        // initNewTempClassLoader.
        checkIllegalState();

        ArchiveArrayClassLoader loader;
        if (applicationRootLoader != null) {
            loader = new ArchiveArrayClassLoader(applicationRootLoader);
        } else {
            loader = new ArchiveArrayClassLoader(parentLoader);
        }
        return initNewTempClassLoader(loader);
    }

    @Override
    protected ArchiveClassLoader initNewTempClassLoader(ArchiveClassLoader _loader) {
        ArchiveArrayClassLoader loader = (ArchiveArrayClassLoader)_loader;

        loader.isIsolated = isIsolated;
        loader.loaderName = loaderName;
        loader.count = count;
        loader.findMyselfFirst = findMyselfFirst;

        loader.findClassInSharedClassLoaders = findClassInSharedClassLoaders;

        return super.initNewTempClassLoader(loader);
    }

    protected void logIfClosed(String resourceName) {
        // Only logs; the request still proceeds. The Throwable records the stack of the caller
        // that used the closed loader.
        if (closed && logger.isLoggable(JeusMessage_ClassLoader._7_LEVEL)) {
            final Thread thread = Thread.currentThread();
            logger.log(JeusMessage_ClassLoader._7_LEVEL, JeusMessage_ClassLoader._7,
                new Object[] {toString(), closedTime, thread, thread.getContextClassLoader(), resourceName}, new Throwable("trace exception"));
        }
    }

    public final String toString() {
        if (loaderInfoString == null) {
            // make loader info string
            loaderInfoString = getClass().getSimpleName() + '[' + loaderName + "/" + (isIsolated ? "isolated" : "shared") + "/" + createdTime + "/@" + hashCode() + ']';
        }
        return loaderInfoString;
    }

    /**
     * Root paths come first. Walking up the parent chain, each find-myself-first loader's path is
     * inserted at a growing offset, and the others are appended, each followed by the path
     * separator. firstCount is a character index that grows by the length of each inserted path,
     * so a later insert lands right after the earlier ones.
     */
    public String getGatheredClassPath() {
        StringBuilder builder = new StringBuilder(128);
        ArchiveArrayClassLoader archiveLoader;
        int firstCount = 0;

        // append root class paths ahead
        builder.append(RootClassLoaderHelper.getRootClassPaths()).append(File.pathSeparator);

        ClassLoader crrLoader = this;
        // The walk stops at the first ancestor that is not of this type, such as the application
        // root loader.
        while (crrLoader != null && crrLoader instanceof ArchiveArrayClassLoader) {
            // find classpath in this ClassLoader
            archiveLoader = (ArchiveArrayClassLoader)crrLoader;
            if (archiveLoader.isFindMyselfFirst()) {
                String classPath = archiveLoader.getClassPath() + File.pathSeparator;
                // Example: this (first, "A") with parent (not first, "B") and grandparent (first,
                // "C"), roots "R": "R:" then "A:R:" with firstCount 2, then "A:R:B:", then "C:" is
                // inserted at 2 giving "A:C:R:B:".
                builder.insert(firstCount, classPath);
                firstCount += classPath.length();
            } else {
                builder.append(archiveLoader.getClassPath()).append(File.pathSeparator);
            }
            // getParent returns the loader passed to the superclass constructor.
            crrLoader = archiveLoader.getParent();
        }
        return builder.toString();
    }

    @Override
    public Object findLoadedClassFromTable(String className) {
        // find from myself(archives of this uri)
        Object mine = super.findLoadedClassFromTable(className);

        // find classes from child dependent libraries(on this alone)
        if (mine == null) {
            return findLoadedClassFromDependentLibraries(className);
        }
        return mine;
    }

    // find PU or Library classloader cache in this loader
    private Object findLoadedClassFromDependentLibraries(String className) {
        // Works on a snapshot array; the first library whose table holds a Class wins, in the
        // order loaders were added.
        if (libraryLoaderList.size() > 0) {
            LibraryClassLoader[] loaderArray = libraryLoaderList.toArray(new LibraryClassLoader[libraryLoaderList.size()]);
            for (LibraryClassLoader libraryClassLoader : loaderArray) {
                Object cache = libraryClassLoader.findLoadedClassFromTable(className);
                if (cache != null && cache instanceof Class) {
                    return cache;
                }
            }
        }
        return null;
    }

    // load PU or Library classloader in this loader
    protected Class loadClassFromDependentLibraries(String className) {
        // find libraries in local classloader
        Class classObj = null;
        // Libraries are tried in insertion order through loadClassWithoutDelegation, so no library
        // loader's parents are consulted; the first hit stops the search.
        if (libraryLoaderList.size() > 0) {
            LibraryClassLoader[] loaderArray = libraryLoaderList.toArray(new LibraryClassLoader[libraryLoaderList.size()]);
            // Library class loading will be called in each LibraryClassLoader-> This step should not fire parent library loader
            for (LibraryClassLoader libraryClassLoader : loaderArray) {
                classObj = libraryClassLoader.loadClassWithoutDelegation(className);
                if (classObj != null) {
                    break;
                }
            }

            // On a miss with logging enabled, the library names are joined with commas, e.g. "a",
            // "b", "c" become "a,b,c", and logged with a trace.
            if (classObj == null && logger.isLoggable(JeusMessage_ClassLoader._102_LEVEL)) {
                StringBuilder stringBuilder = new StringBuilder();
                int separatorLength = loaderArray.length - 1;

                for (int i = 0; i < loaderArray.length; i++) {
                    LibraryClassLoader libraryClassLoader = loaderArray[i];
                    stringBuilder.append(libraryClassLoader.getLoaderName());
                    if (i < separatorLength) {
                        stringBuilder.append(",");
                    }
                }
                logger.log(JeusMessage_ClassLoader._102_LEVEL, JeusMessage_ClassLoader._102, className, stringBuilder.toString(),
                    new Throwable("trace exception"));
            }
            return classObj;
        }
        return classObj;
    }

    public boolean addLibraryClassLoaders(List<LibraryClassLoader> libraryClassLoaders) {
        // Appends in order without removing duplicates; returns true when the list changed.
        return libraryLoaderList.addAll(libraryClassLoaders);
    }

    // class paths of the dependent library loaders, joined by the path separator
    public String getClassPathOfDependentLibraries() {
        // Empty when no libraries are attached; separators go only between entries, so there is
        // never a trailing one.
        StringBuilder classPath = new StringBuilder();
        if (libraryLoaderList.size() > 0) {
            LibraryClassLoader[] loaderArray = libraryLoaderList.toArray(new LibraryClassLoader[libraryLoaderList.size()]);
            for (int i = 0; i < loaderArray.length; i++) {
                classPath.append(loaderArray[i].getClassPath());
                if (i < loaderArray.length - 1) {
                    classPath.append(File.pathSeparator);
                }
            }
        }
        return classPath.toString();
    }
}
