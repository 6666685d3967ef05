/*
 * Prepares the on-disk layout of an embeddable EJB container. The constructor marks the process as
 * an embedded server, then creates the home directory, a workspace inside it, and deployed and
 * tmlog directories inside the workspace, in that order. Each directory is made only if missing,
 * and the built paths are kept for the getters.
 */
package jeus.ejb.embeddable;

import java.io.File;

import javax.ejb.EJBException;

import jeus.util.server.JeusEnvironment;

public class EJBEmbedRuntimeContext {
    static final String DEFAULT_EMBED_EJB_CONTAINER_HOME = ".ejbembed";
    private static final String DIR_WORKSPACE = ".workspace";
    private static final String DIR_DEPLOYED = "deployed";
    private static final String DIR_TMLOG = "tmlog";

    private final String home;
    private String wirkspaceDirPath;
    private String deployedDirPath;
    private String tmLogDirPath;

    /**
     * The environment flags are set before any directory work, so they stay set even if creation
     * throws.
     */
    EJBEmbedRuntimeContext(String home) {
        JeusEnvironment.setServerType();
        JeusEnvironment.setEmbeddedContainer(true);

        this.home = home;
        prepareBasicDirectories();
    }

    public String getDeployedDirPath() {
        return deployedDirPath;
    }

    public String getTmlogDirPath() {
        return tmLogDirPath;
    }

    private void prepareBasicDirectories() {
        File containerHome = new File(home);
        // mkdir makes one level only, so the parent of home must already exist.
        if (!containerHome.exists() && !containerHome.mkdir()) {
            throw new EJBException("Creating an embeddable EJB container home directory failed. Check the file system.");
        }

        wirkspaceDirPath = home + File.separator + DIR_WORKSPACE;
        File wirkspaceDir = new File(wirkspaceDirPath);
        if (!wirkspaceDir.exists() && !wirkspaceDir.mkdir()) {
            throw new EJBException("Creating a workspace directory failed. Check the file system.");
        }

        // Nested under the workspace, so it must follow it; home ".ejbembed" gives
        // ".ejbembed/.workspace/deployed" on Unix-like systems.
        deployedDirPath = wirkspaceDirPath + File.separator + DIR_DEPLOYED;
        File deployedHome = new File(deployedDirPath);
        if (!deployedHome.exists() && !deployedHome.mkdir()) {
            throw new EJBException("Creating a deployed directory failed. Check the file system.");
        }

        tmLogDirPath = wirkspaceDirPath + File.separator + DIR_TMLOG;
        File tmLogHome = new File(tmLogDirPath);
        if (!tmLogHome.exists() && !tmLogHome.mkdir()) {
            throw new EJBException("Creating a data directory failed. Check the file system.");
        }
    }
}
