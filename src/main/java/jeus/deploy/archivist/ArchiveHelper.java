package jeus.deploy.archivist;

import java.io.File;
import java.io.IOException;

/**
 * Opens an archive of either form: a directory as an exploded archive, a file as a jar.
 */
public class ArchiveHelper {

    public static AbstractArchive openArchive(String path) throws IOException {
        // Anything that is not an existing directory, including a missing path, is opened as a
        // jar.
        if (new File(path).isDirectory()) {
            return FileArchiveFactory.openArchiveStatic(path);
        }
        return JarArchiveFactory.openArchiveStatic(path);
    }
}
