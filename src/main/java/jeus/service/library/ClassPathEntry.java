/*
 * Holds one classpath location and a flag that decides how openArchive opens it: as a jar archive
 * or as a file archive.
 */
package jeus.service.library;

import java.io.IOException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;

/**
 * Base class to represent classpath entry.
 */
public class ClassPathEntry {
    private String path;
    private boolean isJarArchive;

    public ClassPathEntry(String path, boolean jarArchive) {
        this.path = path;
        isJarArchive = jarArchive;
    }

    public String getPath() {
        return path;
    }

    public boolean isJarArchive() {
        return isJarArchive;
    }

    /**
     * Uses the jar or file factory according to the flag set at construction; an IOException from
     * opening goes to the caller.
     */
    public AbstractArchive openArchive() throws IOException {
        if (isJarArchive)
            return JarArchiveFactory.openArchiveStatic(path);
        else
            return FileArchiveFactory.openArchiveStatic(path);
    }

    public String toString() {
        return path;
    }
}
