package jeus.deploy.archivist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens packed archives.
 */
public class JarArchiveFactory {

    public static InputJarArchive openArchiveStatic(File file) throws IOException {
        return openArchiveStatic(file.getPath());
    }

    /**
     * A path that is missing or names a directory fails with FileNotFoundException before any
     * archive is made.
     */
    public static InputJarArchive openArchiveStatic(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        return new InputJarArchive(path);
    }
}
