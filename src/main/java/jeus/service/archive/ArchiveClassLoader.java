package jeus.service.archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.deploy.archivist.AbstractArchive;
import jeus.util.logging.JeusLogger;

/**
 * A class loader over a list of archives. Classes it defines are kept in a table by name; with
 * the class-to-archive map built, the table also holds, for each class not yet defined, the
 * archive that holds it, so that a parent loader can tell which child owns a name. Once cleared
 * the loader is closed and reads no archive any more.
 */
public class ArchiveClassLoader extends SecureClassLoader {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.classloader");

    // a subclass can register as parallel capable only when its superclass is
    static {
        ClassLoader.registerAsParallelCapable();
    }

    protected final Object archiveLock = new Object();

    protected volatile boolean closed;

    protected volatile Date closedTime;

    /**
     * Replaced only by initNewTempClassLoader; otherwise fixed at construction.
     */
    protected AbstractArchive[] archives;

    /**
     * Class name to the Class defined, or to the archive that holds a class not yet defined.
     */
    private final Map<String, Object> classTable = new ConcurrentHashMap<String, Object>();

    private final Map<AbstractArchive, ProtectionDomain> domains = new ConcurrentHashMap<AbstractArchive, ProtectionDomain>();

    /**
     * A loader with no archives yet, as initNewTempClassLoader fills it.
     */
    protected ArchiveClassLoader(ClassLoader parent) {
        super(parent);
        this.archives = new AbstractArchive[0];
    }

    public ArchiveClassLoader(AbstractArchive[] archives, ClassLoader parent, boolean initClassArchiveMap) {
        super(parent);
        // The array is copied, so later changes to the caller's array do not reach the loader.
        this.archives = archives == null ? new AbstractArchive[0] : archives.clone();
        if (initClassArchiveMap) {
            initClassArchiveMap();
        }
    }

    /**
     * Enters the classes of the archives that are not known yet, such as classes generated into
     * an archive after the loader was made.
     */
    public void registerClasses() {
        initClassArchiveMap();
    }

    /**
     * Makes a class of the archives known by name, such as one generated after the loader was
     * made.
     */
    public void addToClassList(String className) {
        // A defined class is never replaced by its archive, so the table keeps returning the
        // Class.
        if (classTable.get(className) instanceof Class) {
            return;
        }
        String entryName = getEntryName(className);
        // The first archive in order that holds the entry wins, as on a class path.
        for (AbstractArchive archive : archives) {
            try {
                if (archive.contains(entryName)) {
                    classTable.put(className, archive);
                    return;
                }
            } catch (IOException e) {
                // next archive
            }
        }
    }

    /**
     * Defines a class from bytes generated at run time.
     */
    public Class defineClass(String name, byte[] bytes) {
        // The lock must match the one loadClassWithoutDelegation takes, so the same name is not
        // defined twice at once; a second define throws LinkageError.
        synchronized (isParallelLoading() ? getClassLoadingLock(name) : this) {
            definePackage(name);
            // No protection domain is given, so generated classes get the default domain, not
            // their archive's.
            Class defined = defineClass(name, bytes, 0, bytes.length);
            classTable.put(name, defined);
            return defined;
        }
    }

    /**
     * Gives back what the loader holds while it is being built; nothing here.
     */
    public void releaseLock() {
    }

    private void initClassArchiveMap() {
        for (AbstractArchive archive : archives) {
            for (String entry : Collections.list(archive.entries())) {
                if (entry.endsWith(".class")) {
                    // 6 is the length of ".class": "com/a/B.class" becomes "com.a.B".
                    String className = entry.substring(0, entry.length() - 6).replace('/', '.');
                    // Names already known, including defined classes, are left alone. This keeps
                    // the first archive and lets registerClasses run again.
                    if (!classTable.containsKey(className)) {
                        classTable.put(className, archive);
                    }
                }
            }
        }
    }

    public boolean isParallelLoading() {
        // False here, so all loading and clearing synchronize on the loader itself.
        return false;
    }

    /**
     * A loader over the same archives, sharing no classes with this one, as used to look at
     * application classes without loading them into the application.
     */
    public ClassLoader getNewTempClassLoader() {
        checkIllegalState();
        return initNewTempClassLoader(new ArchiveClassLoader(getParent()));
    }

    /**
     * Gives the new loader the archives of this one, without its defined classes.
     */
    protected ArchiveClassLoader initNewTempClassLoader(ArchiveClassLoader loader) {
        // The array is copied but the archive objects are shared, so clearing either loader closes
        // the archives of both.
        loader.archives = archives.clone();
        return loader;
    }

    protected void checkIllegalState() {
        if (closed) {
            throw new IllegalStateException(this + " is closed.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * The defined Class, the archive of a known but undefined class, or null.
     */
    public Object findLoadedClassFromTable(String className) {
        return classTable.get(className);
    }

    /**
     * True when one of the archives holds the class.
     */
    public boolean isIncluded(String className) {
        Object entry = classTable.get(className);
        if (entry != null) {
            return true;
        }
        // A closed loader answers from the table alone, and clear empties it.
        return !closed && getCorrespondingArchive(className) != null;
    }

    protected String getEntryName(String className) {
        return className.replace('.', '/') + ".class";
    }

    /**
     * The archive that holds the class, or null.
     */
    public AbstractArchive getCorrespondingArchive(String className) {
        // Throws IllegalStateException on a closed loader.
        checkIllegalState();
        Object entry = classTable.get(className);
        if (entry instanceof AbstractArchive) {
            return (AbstractArchive) entry;
        }
        String entryName = getEntryName(className);
        for (AbstractArchive archive : archives) {
            try {
                if (archive.contains(entryName)) {
                    return archive;
                }
            } catch (IOException e) {
                // an unreadable archive holds nothing
            }
        }
        return null;
    }

    /**
     * Defines the class from the archives of this loader alone; null when none holds it.
     */
    public Class loadClassWithoutDelegation(String className) {
        if (closed) {
            return null;
        }
        synchronized (isParallelLoading() ? getClassLoadingLock(className) : this) {
            Object entry = classTable.get(className);
            // The table is checked first, then the JVM's record. A name already defined here must
            // be returned, because defining it again throws LinkageError.
            if (entry instanceof Class) {
                return (Class) entry;
            }
            Class loaded = findLoadedClass(className);
            if (loaded != null) {
                classTable.put(className, loaded);
                return loaded;
            }

            AbstractArchive archive = getCorrespondingArchive(className);
            if (archive == null) {
                return null;
            }
            byte[] bytes;
            try {
                bytes = readEntry(archive, getEntryName(className));
            } catch (IOException e) {
                // An unreadable or missing entry counts as no class; findClass turns null into
                // ClassNotFoundException.
                return null;
            }
            if (bytes == null) {
                return null;
            }
            // The package is defined before the class, so the class finds its Package.
            definePackage(className);
            Class defined = defineClass(className, bytes, 0, bytes.length, getProtectionDomain(archive));
            classTable.put(className, defined);
            return defined;
        }
    }

    private void definePackage(String className) {
        int index = className.lastIndexOf('.');
        // A class in the default package (no '.') has no package to define.
        if (index > 0) {
            String packageName = className.substring(0, index);
            if (getDefinedPackage(packageName) == null) {
                try {
                    definePackage(packageName, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException e) {
                    // defined meanwhile by another thread
                }
            }
        }
    }

    private ProtectionDomain getProtectionDomain(AbstractArchive archive) {
        ProtectionDomain domain = domains.get(archive);
        if (domain == null) {
            domain = new ProtectionDomain(archive.getCodeSource(), archive.getPermissionCollection(), this, null);
            domains.put(archive, domain);
        }
        return domain;
    }

    private static byte[] readEntry(AbstractArchive archive, String entryName) throws IOException {
        InputStream in = archive.getEntry(entryName);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // A read into a non-empty buffer gives at least one byte or -1, so "> 0" stops only at
            // the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Class c = loadClassWithoutDelegation(name);
        if (c == null) {
            throw new ClassNotFoundException(name);
        }
        return c;
    }

    /**
     * Defines every class of the archives, as done to check an application before it starts.
     */
    public void loadAllClasses() throws ClassNotFoundException {
        List<String> names = new ArrayList<String>();
        // The undefined names are collected first, because loading replaces table values.
        for (Map.Entry<String, Object> entry : classTable.entrySet()) {
            if (!(entry.getValue() instanceof Class)) {
                names.add(entry.getKey());
            }
        }
        for (String name : names) {
            // Stops at the first class that cannot be defined; classes defined before it stay
            // defined.
            if (loadClassWithoutDelegation(name) == null) {
                throw new ClassNotFoundException(name);
            }
        }
    }

    @Override
    public URL findResource(String name) {
        if (closed) {
            return null;
        }
        // Entry names are relative: "/META-INF/a.xml" is looked up as "META-INF/a.xml".
        String entryName = name.startsWith("/") ? name.substring(1) : name;
        for (AbstractArchive archive : archives) {
            try {
                URL url = archive.getEntryURL(entryName);
                if (url != null) {
                    return url;
                }
            } catch (IOException e) {
                // next archive
            }
        }
        return null;
    }

    /**
     * The resources of this name in the archives of this loader, without asking the parent.
     */
    public Enumeration<URL> findResourcesWithoutDelegate(String name) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        if (!closed) {
            String entryName = name.startsWith("/") ? name.substring(1) : name;
            for (AbstractArchive archive : archives) {
                // Unlike findResource, an IOException from an archive reaches the caller here.
                URL url = archive.getEntryURL(entryName);
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        return Collections.enumeration(urls);
    }

    /**
     * The archives of this loader as a class path.
     */
    public String getClassPath() {
        StringBuilder sb = new StringBuilder();
        for (AbstractArchive archive : archives) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            // Two archives give "uri1:uri2" with ':' as the path separator, ';' on Windows.
            sb.append(archive.getArchiveUri());
        }
        return sb.toString();
    }

    public void clear() {
        // When not parallel this is the same lock that loading takes, so clearing cannot
        // interleave with a load.
        synchronized (isParallelLoading() ? archiveLock : this) {
            clearWithoutLock();
        }
    }

    /**
     * Closes the archives and forgets the classes; the caller holds the lock that loading takes.
     */
    void clearWithoutLock() {
        for (AbstractArchive archive : archives) {
            try {
                archive.close();
            } catch (IOException e) {
                logger.log(java.util.logging.Level.FINEST, "could not close archive: " + archive.getArchiveUri(), e);
            }
        }
        classTable.clear();
        domains.clear();
        // Set after the table is emptied. The field is volatile, so readers that skip the lock
        // still see it.
        closed = true;
        closedTime = new Date();
    }
}
