package jeus.deploy.archivist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens and creates exploded archives.
 */
public class FileArchiveFactory {

    /**
     * Opens an existing directory as an archive.
     */
    public static FileArchive openArchiveStatic(String path) throws IOException {
        File dir = new File(path);
        // Unlike the FileArchive(String) constructor, this refuses a missing path.
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(path);
        }
        return new FileArchive(dir);
    }

    /**
     * Goes through the path form so that the same check applies.
     */
    public static FileArchive openArchiveStatic(File dir) throws IOException {
        return openArchiveStatic(dir.getPath());
    }

    /**
     * Opens a directory as an archive, creating it when it does not exist.
     */
    public static FileArchive createArchiveStatic(String path) throws IOException {
        File dir = new File(path);
        // An existing plain file at the path makes mkdirs fail, which gives an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
        return new FileArchive(dir);
    }
}
