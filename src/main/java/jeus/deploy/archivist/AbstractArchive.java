package jeus.deploy.archivist;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A deployable archive, either an exploded directory or a jar file. Entries are named by their
 * path inside the archive with '/' as separator.
 */
public abstract class AbstractArchive {
    /**
     * One shared zero-length array; since it has no elements, callers cannot change it.
     */
    public static final AbstractArchive[] nullArray = new AbstractArchive[0];

    /**
     * getPermissionCollection returns this same object, so holders of it see permissions added
     * later.
     */
    private final Permissions permissions = new Permissions();

    private String classFtpArchiveName;

    /**
     * The absolute path of the archive in the file system.
     */
    public abstract String getArchiveUri();

    public URI getArchiveURI() {
        // Goes through File, so an existing directory gets a trailing slash in the URI.
        return new File(getArchiveUri()).toURI();
    }

    public abstract boolean exists();

    /**
     * The names of all file entries of the archive.
     */
    public abstract Enumeration<String> entries();

    public abstract boolean contains(String name) throws IOException;

    /**
     * The content of an entry, or null when the archive has no such entry.
     */
    public abstract InputStream getEntry(String name) throws IOException;

    public abstract URL getEntryURL(String name) throws IOException;

    /**
     * Opens a new entry for writing.
     */
    public abstract OutputStream addEntry(String name) throws IOException;

    /**
     * The archive that an entry holds, such as a module of an application.
     */
    public abstract AbstractArchive getEmbeddedArchive(String name) throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean delete();

    /**
     * The manifest of the archive, or null when it has none.
     */
    public Manifest getManifest() throws IOException {
        // MANIFEST_NAME is the entry "META-INF/MANIFEST.MF". The stream is closed even when
        // parsing fails.
        InputStream in = getEntry(JarFile.MANIFEST_NAME);
        if (in == null) {
            return null;
        }
        try {
            return new Manifest(in);
        } finally {
            in.close();
        }
    }

    /**
     * Adds permissions granted to the code of this archive.
     */
    public void addPermissions(PermissionCollection permissionCollection) {
        if (permissionCollection == null) {
            return;
        }
        // Holding the lock keeps one caller's additions from interleaving with another's.
        synchronized (permissions) {
            // If a caller has marked the collection read-only through getPermissionCollection, add
            // throws SecurityException.
            for (java.security.Permission permission : Collections.list(permissionCollection.elements())) {
                permissions.add(permission);
            }
        }
    }

    public PermissionCollection getPermissionCollection() {
        return permissions;
    }

    public CodeSource getCodeSource() {
        try {
            // There are no signers, so the code source rests on location alone.
            return new CodeSource(getArchiveURI().toURL(), (Certificate[]) null);
        } catch (MalformedURLException e) {
            // A URI made from a File converts to a URL, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * In class FTP jar mode the classes of the archive are handed out as the jar of this name.
     */
    public void setClassFtpArchiveName(String classFtpArchiveName) {
        this.classFtpArchiveName = classFtpArchiveName;
    }

    public String getClassFtpArchiveName() {
        return classFtpArchiveName;
    }

    /**
     * The path that class FTP hands out for the classes of this archive: the archive itself, or
     * in jar mode the jar named by setClassFtpArchiveName beside it, numbered by the loader's
     * generation when that is above zero.
     */
    public String getClassFtpUri(int count) {
        // Outside jar mode, the archive path itself is used and count is ignored.
        if (classFtpArchiveName == null) {
            return getArchiveUri();
        }
        String parent = new File(getArchiveUri()).getParent();
        // For the archive "/apps/web" with name "web": count 2 gives "/apps/web_2.jar", and count
        // 0 gives "/apps/web.jar".
        String name = count > 0 ? classFtpArchiveName + "_" + count : classFtpArchiveName;
        // A path with no parent gives a name relative to the working directory.
        return (parent == null ? "" : parent + File.separator) + name + ".jar";
    }

    @Override
    public String toString() {
        return getArchiveUri();
    }
}
