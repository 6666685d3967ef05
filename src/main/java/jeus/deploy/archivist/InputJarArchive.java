package jeus.deploy.archivist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A packed archive read from a jar file. It is read only; extractArchive unpacks it into a
 * directory archive.
 */
public class InputJarArchive extends AbstractArchive {
    private final File file;
    private JarFile jarFile;

    public InputJarArchive(String path) {
        // The jar is not opened here; a missing file fails only at the first read.
        this.file = new File(path).getAbsoluteFile();
    }

    /**
     * Opened lazily and kept open until close. Synchronized so that two threads do not each open a
     * JarFile.
     */
    private synchronized JarFile getJarFile() throws IOException {
        if (jarFile == null) {
            jarFile = new JarFile(file);
        }
        return jarFile;
    }

    @Override
    public String getArchiveUri() {
        return file.getPath();
    }

    @Override
    public boolean exists() {
        return file.isFile();
    }

    @Override
    public Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        try {
            Enumeration<JarEntry> entries = getJarFile().entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Directory entries are left out, as in FileArchive.entries.
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        } catch (IOException e) {
            // an unreadable jar has no entries
        }
        return Collections.enumeration(names);
    }

    @Override
    public boolean contains(String name) {
        try {
            JarFile jar = getJarFile();
            // A directory may be stored with a trailing '/', so both forms count.
            return jar.getEntry(name) != null || jar.getEntry(name + "/") != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream getEntry(String name) throws IOException {
        JarFile jar = getJarFile();
        JarEntry entry = jar.getJarEntry(name);
        if (entry == null) {
            return null;
        }
        // The stream reads from the shared JarFile, and closing the archive closes it as well.
        return jar.getInputStream(entry);
    }

    @Override
    public URL getEntryURL(String name) throws IOException {
        if (getJarFile().getEntry(name) == null) {
            return null;
        }
        // For "/apps/a.jar" and "META-INF/x.xml", this gives
        // "jar:file:/apps/a.jar!/META-INF/x.xml". The entry name is not encoded.
        return new URL("jar:" + file.toURI().toURL() + "!/" + name);
    }

    @Override
    public OutputStream addEntry(String name) throws IOException {
        throw new IOException("read-only archive: " + file);
    }

    @Override
    public Manifest getManifest() throws IOException {
        // JarFile parses the manifest itself and gives null when there is none.
        return getJarFile().getManifest();
    }

    /**
     * A jar inside this jar is copied to a temporary file and read from there; a directory inside it cannot
     * be opened on its own.
     */
    @Override
    public AbstractArchive getEmbeddedArchive(String name) throws IOException {
        InputStream in = getEntry(name);
        if (in == null) {
            throw new FileNotFoundException(name + " in " + file);
        }
        // Each call makes a new temporary file, which is removed only when the JVM exits.
        File temp = File.createTempFile("archive", ".jar");
        temp.deleteOnExit();
        // copy closes both streams.
        copy(in, new FileOutputStream(temp));
        // The inner jar is read from its own copy, so closing this archive does not affect it.
        return new InputJarArchive(temp.getPath());
    }

    /**
     * Unpacks the jar into the directory of that name under the given archive and returns it.
     */
    public FileArchive extractArchive(FileArchive parent, String directoryName) throws IOException {
        File target = parent.getFile(directoryName);
        // An existing target is reused; files are overwritten but not removed.
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        // The trailing separator keeps a sibling such as "app_jar2" from passing the prefix test
        // for "app_jar".
        String canonicalTarget = target.getCanonicalPath() + File.separator;
        Enumeration<JarEntry> entries = getJarFile().entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            File out = new File(target, entry.getName());
            // Entries whose canonical path falls outside the target, such as "../x", are refused;
            // only the target itself is accepted as an exact match. Entries written before the
            // exception stay on disk.
            if (!out.getCanonicalPath().startsWith(canonicalTarget) && !out.getCanonicalFile().equals(target.getCanonicalFile())) {
                throw new IOException("entry outside the archive: " + entry.getName());
            }
            if (entry.isDirectory()) {
                // The result of mkdirs is ignored; a failure surfaces when a file is opened under
                // the directory.
                out.mkdirs();
                continue;
            }
            File dir = out.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // copy closes both streams once the entry is written.
            copy(getJarFile().getInputStream(entry), new FileOutputStream(out));
            // An unknown time is -1; the file then keeps the time it was written.
            if (entry.getTime() > 0) {
                out.setLastModified(entry.getTime());
            }
        }
        return new FileArchive(target);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (jarFile != null) {
            jarFile.close();
            // Cleared so that a later read opens the jar again.
            jarFile = null;
        }
    }

    @Override
    public boolean delete() {
        try {
            // Closed first, because an open JarFile can keep the file from being deleted on some
            // systems.
            close();
        } catch (IOException e) {
            // deleting goes on
        }
        return file.delete();
    }
}
