package jeus.deploy.archivist;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.jar.JarOutputStream;

/**
 * An exploded archive: a directory whose files are the entries.
 */
public class FileArchive extends AbstractArchive {
    private final File root;

    /**
     * IOException when the path names a file rather than a directory.
     */
    public FileArchive(String path) throws IOException {
        // Resolved once against the current working directory, so a later change of that directory
        // does not move the archive.
        this.root = new File(path).getAbsoluteFile();
        // A missing path is accepted and can be made later; only an existing plain file is
        // refused.
        if (root.isFile()) {
            throw new IOException("not a directory: " + path);
        }
    }

    public FileArchive(File root) {
        // No check is made here: a plain file or a missing path is taken as the root.
        this.root = root.getAbsoluteFile();
    }

    @Override
    public String getArchiveUri() {
        return root.getPath();
    }

    public File getFile() {
        return root;
    }

    /**
     * The file of an entry, whether it exists or not.
     */
    public File getFile(String name) {
        // Entry names always use '/'. Converting them lets the same names work with the platform's
        // separator.
        return new File(root, name.replace('/', File.separatorChar));
    }

    @Override
    public boolean exists() {
        return root.isDirectory();
    }

    @Override
    public boolean contains(String name) {
        return getFile(name).exists();
    }

    @Override
    public Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        // Names are relative to the root with '/' separators, for example "WEB-INF/web.xml".
        // Directories are not listed, so an empty directory adds nothing.
        collect(root, "", names);
        return Collections.enumeration(names);
    }

    private void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error; such a directory then
        // adds no entries.
        if (files == null) {
            return;
        }
        // listFiles gives no fixed order, so the order of entries is unspecified.
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", names);
            } else {
                names.add(prefix + file.getName());
            }
        }
    }

    @Override
    public InputStream getEntry(String name) throws IOException {
        File file = getFile(name);
        // A directory and a missing file both give null.
        if (!file.isFile()) {
            return null;
        }
        return new FileInputStream(file);
    }

    @Override
    public URL getEntryURL(String name) throws IOException {
        File file = getFile(name);
        // Unlike getEntry, this also gives a URL for a directory.
        return file.exists() ? file.toURI().toURL() : null;
    }

    @Override
    public OutputStream addEntry(String name) throws IOException {
        File file = getFile(name);
        File parent = file.getParentFile();
        // Parent directories are made on demand. FileOutputStream truncates an existing file.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new FileOutputStream(file);
    }

    public boolean deleteEntry(String name) {
        // Deleting a directory entry removes its whole tree.
        return deleteRecursively(getFile(name));
    }

    /**
     * A directory entry opens as an exploded archive. A jar entry is unpacked into a directory
     * beside it whose name replaces the dots of the jar's name by underscores, and that
     * directory is returned; an unpacked copy newer than the jar is reused.
     */
    @Override
    public AbstractArchive getEmbeddedArchive(String name) throws IOException {
        return getEmbeddedArchive(name, false);
    }

    /**
     * As getEmbeddedArchive; with create set, a missing entry is made as an empty directory
     * at once.
     */
    public AbstractArchive getEmbeddedArchive(String name, boolean create) throws IOException {
        File file = getFile(name);
        if (file.isDirectory()) {
            return new FileArchive(file);
        }
        if (file.isFile()) {
            // For example, "lib/util.jar" is unpacked into "lib/util_jar", next to the jar.
            String friendlyName = name.replace('.', '_');
            File dir = getFile(friendlyName);
            // The copy is reused only if the directory is at least as new as the jar. A newer jar
            // is unpacked again over the old directory, which is not cleared first, so stale files
            // remain.
            if (dir.isDirectory() && dir.lastModified() >= file.lastModified()) {
                return new FileArchive(dir);
            }
            InputJarArchive jar = new InputJarArchive(file.getPath());
            try {
                return jar.extractArchive(this, friendlyName);
            } finally {
                // The jar is closed once it is unpacked; the returned archive reads the directory.
                jar.close();
            }
        }
        // Without create, nothing is made on disk.
        if (create && !file.mkdirs()) {
            throw new IOException("cannot create " + file);
        }
        // A missing entry gives a directory archive that does not exist yet; its entries are
        // made as they are added.
        return new FileArchive(file);
    }

    /**
     * As getEmbeddedArchive, but a jar entry is opened as it is rather than unpacked.
     */
    public AbstractArchive getEmbeddedArchiveWithoutMakingFriendlyNamedDirectory(String name) throws IOException {
        File file = getFile(name);
        if (file.isDirectory()) {
            return new FileArchive(file);
        }
        if (file.isFile()) {
            // The caller owns this jar archive and must close it.
            return new InputJarArchive(file.getPath());
        }
        throw new FileNotFoundException(file.getPath());
    }

    /**
     * Packs the files of this directory into a jar of the given name in the target directory.
     */
    public void jarArchive(AbstractArchive target, String jarName) throws IOException {
        // jarName is resolved inside the target's directory.
        File jarFile = new File(target.getArchiveUri(), jarName);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile));
        try {
            byte[] buffer = new byte[8192];
            for (String entry : Collections.list(entries())) {
                File file = getFile(entry);
                // entries() is listed after the jar file is created, so when the target is this
                // directory the listing would include the jar being written.
                if (file.equals(jarFile)) {
                    continue;
                }
                JarEntry jarEntry = new JarEntry(entry);
                // Keeps the file's modification time in the jar entry.
                jarEntry.setTime(file.lastModified());
                out.putNextEntry(jarEntry);
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    // Stops at end of file (-1). With a non-empty buffer, a file read never
                    // returns 0.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing writes the jar's central directory; until then the file is not a valid jar.
            out.close();
        }
    }

    public InputJarArchive getEmbeddedJarArchive(String name) throws IOException {
        File file = getFile(name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new InputJarArchive(file.getPath());
    }

    /**
     * The directory that holds this one, as an archive.
     */
    public FileArchive getParentArchive() throws IOException {
        File parent = root.getParentFile();
        // Null only at the root of the file system.
        return parent == null ? null : new FileArchive(parent);
    }

    /**
     * Holds no open resources, so there is nothing to close.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public boolean delete() {
        return deleteRecursively(root);
    }

    private static boolean deleteRecursively(File file) {
        // For a plain file, listFiles gives null and only the file itself is deleted. Failures on
        // children are ignored here.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A directory with a child left behind cannot be deleted, so false here also reports those
        // failures.
        return file.delete();
    }
}
