/*
 * Starts managed servers on remote nodes over SSH, ships zip archives of the JEUS installation and
 * of a domain's bin, config and lib directories, and caches each node's reported JEUS version.
 * getNodeManager returns the single instance, sets the properties file name and trims one trailing
 * separator from jeus_home. Every zip entry name depends on that trimmed value, because names are
 * cut at jeus_home length plus one. Remote steps go through the node handler and its installer,
 * fetched from NodeManager by node name. The jeus.zip build is guarded by a shared flag that also
 * serves as its lock.
 */
package jeus.node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBException;

import jeus.node.exception.NoSuchNodeException;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.SSHCommandException;
import jeus.server.admin.ManagedServerState;
import jeus.util.ErrorMsgManager;
import jeus.util.OS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NodeManager;
import jeus.util.message.JeusMessage_NodeManager_Exception;

public class SSHNodeManager {

    /**
     * Single instance, created on the first getNodeManager call.
     */
    private static SSHNodeManager sshNodeManager;

    /**
     * Set by getNodeManager. zipAllFiles compares file paths against it, so it must be set before
     * any zipping.
     */
    protected static String jeusProperties;
    /**
     * getNodeManager strips one trailing separator, so "/opt/jeus/" becomes "/opt/jeus", and
     * "/opt/jeus/domains/d1/bin/a.sh" is stored in a zip as "domains/d1/bin/a.sh".
     */
    protected static String jeus_home = System.getProperty("jeus.home");
    protected static String jeusZipFileName = "jeus.zip";
    protected static String configFile = "_config.zip";
    /**
     * True once jeus.zip has been built. makeZipFile also synchronizes on this object.
     */
    protected static final AtomicBoolean isJeusZipFileMade = new AtomicBoolean(false);
    /**
     * Per-node cache of the version string, together with the start time it was fetched for. It is
     * read and replaced by getJeusVersionWithStartedTime.
     */
    protected static final ConcurrentHashMap<Node, StartedTimeAndJeusVersion> jeusVersionMap =
            new ConcurrentHashMap<Node, StartedTimeAndJeusVersion>();

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.node.ssh");

    /**
     * Private constructor, so instances come only from getNodeManager.
     */
    private SSHNodeManager() throws JAXBException {
    }

    /**
     * Resets jeusProperties and trims jeus_home on every call, not only the first. The instance
     * itself is created once.
     */
    static SSHNodeManager getNodeManager() throws JAXBException {
        if (OS.isWindows())
            jeusProperties = "jeus.properties.cmd";
        else
            jeusProperties = "jeus.properties";

        if (jeus_home.endsWith(File.separator)) {
            jeus_home = jeus_home.substring(0, jeus_home.length() - 1);
        }
        if (sshNodeManager == null) {
            sshNodeManager = new SSHNodeManager();
        }

        return sshNodeManager;
    }

    /**
     * Produces a line such as "cd <home>;cd bin;./startManagedServer -dasurl 'u' -domain 'd'
     * -server 's' -force  -u 'x' -p 'y' " and runs it on the node. The returned string is then
     * mapped to a state.
     */
    protected ManagedServerState runStartManagedServerCommand(Node node,
                                                              String dasUrl, String domainName, String serverName,
                                                              String jeusUser, String jeusPass, boolean force,
                                                              boolean standby) throws NoSuchNodeException,
                                                              IOException, NodeManagerCommandException {
        String scriptCommand = "startManagedServer " + "-dasurl " + quoteArgument(dasUrl)
                + " -domain " + quoteArgument(domainName) + " -server " + quoteArgument(serverName)
                + (force ? " -force " : " ") + (standby ? " -standby " : " ");

        // getJeusUserSuffix throws IllegalArgumentException on a blank user or password here,
        // before anything is executed.
        String fullCommand = getCDPrefix(node.getNodeName()) + scriptCommand
                + getJeusUserSuffix(jeusUser, jeusPass);

        String exitCode = node.getNodeHandler().executeCommand(fullCommand);

        ManagedServerState result = getServerStateFromOutput(exitCode);

        // The getServerStateFromOutput shown never returns null, so this branch fires only when an
        // override returns null.
        if (result == null)
            throw new SSHCommandException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._10, serverName));

        return result;
    }

    /**
     * On Windows, "&&" chains the commands and the script is run by bare name. Elsewhere ";"
     * chains them and "./" runs the script from the current directory. If the node lookup fails,
     * an IllegalStateException carrying the cause is thrown.
     */
    private String getCDPrefix(String nodeName) throws NoSuchNodeException {
        // Only JAXBException and IOException are wrapped. NoSuchNodeException from getNode
        // propagates unchanged.
        try {
            if (OS.isWindows())
                return "cd " + NodeManager.getInstance().getNode(nodeName).getJeusHome()
                        + "&&cd bin&&";
            else
                return "cd " + NodeManager.getInstance().getNode(nodeName).getJeusHome()
                        + ";cd bin;./";
        }
        catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both values must be non-null and non-empty. The trailing space keeps any appended text
     * separate.
     */
    private String getJeusUserSuffix(String jeusUser, String jeusPass) {
        if (jeusUser == null || jeusPass == null || jeusUser.length() == 0
                || jeusPass.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._11));
        return "-u " + quoteArgument(jeusUser) + " -p " + quoteArgument(jeusPass) + " ";
    }

    /**
     * Chooses the quoting style with OS.isWindows(), as getCDPrefix does. A null value becomes the
     * text "null". On Windows a"b becomes "a""b". Elsewhere it's becomes 'it'\''s', which closes
     * the quote, adds an escaped quote and reopens.
     */
    private static String quoteArgument(String value) {
        String text = String.valueOf(value);
        if (OS.isWindows())
            return "\"" + text.replace("\"", "\"\"") + "\"";
        return "'" + text.replace("'", "'\\''") + "'";
    }

    /**
     * Compares exact strings: "10" gives RUNNING, "11" gives STANDBY, and anything else, such as
     * "0" or "10\n", gives FAILED.
     */
    protected ManagedServerState getServerStateFromOutput(String exitCode) {
        if (exitCode.equals(String.valueOf(10)))
            return ManagedServerState.RUNNING;
        else if (exitCode.equals(String.valueOf(11)))
            return ManagedServerState.STANDBY;
        else
            return ManagedServerState.FAILED;
    }

    /**
     * Writes <jeus_home>/<domain>_config.zip (for example d1_config.zip), then has the node's
     * installer send it, unpack it and remove it, in that order.
     */
    public void sendDomainConfigToServer(String nodeName, String domainName) throws IOException,
            NodeManagerCommandException, NoSuchNodeException {

        String domainConfigFileName = domainName + configFile;

        File zipFile = new File(jeus_home + File.separator + domainConfigFileName);
        FileOutputStream fos = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(fos);

        if (logger.isLoggable(JeusMessage_NodeManager._14_LEVEL))
            logger.log(JeusMessage_NodeManager._14_LEVEL, JeusMessage_NodeManager._14,
                    zipFile.getAbsolutePath());

        long startTime = System.currentTimeMillis();
        try {
            for (String dir : getDomainDirectoryList(domainName)) {
                File rootDir = new File(dir);
                // Directories that do not exist add nothing, because zipAllFiles writes only
                // existing paths.
                zos = zipAllFiles(rootDir, zos);
            }
        }
        finally {
            // The stream is closed before any transfer, so a zipping failure throws before
            // anything is sent.
            zos.close();
        }
        long currentTime = System.currentTimeMillis();

        if (logger.isLoggable(JeusMessage_NodeManager._15_LEVEL))
            logger.log(JeusMessage_NodeManager._15_LEVEL, JeusMessage_NodeManager._15,
                    (currentTime - startTime));

        // Each step looks the node up again. A JAXBException from the lookup surfaces as an
        // IOException.
        try {
            // send zip file to remote host
            NodeManager.getInstance().getNode(nodeName).getNodeHandler().getInstaller().sendFile(
                    domainConfigFileName);

            NodeManager.getInstance().getNode(nodeName).getNodeHandler().getInstaller().unPackZipFile(
                    domainConfigFileName);

            NodeManager.getInstance().getNode(nodeName).getNodeHandler().getInstaller().removeZipFile(
                    domainConfigFileName);
        }
        catch (JAXBException e) {
            throw new IOException(e);
        }
    }

    /**
     * Adds a separator only when one is missing. For domain d1 this yields <home>/domains/d1/bin,
     * then config, then lib.
     */
    private String[] getDomainDirectoryList(String domainName) {
        String jeusHomeWithSeparator;

        if (jeus_home.endsWith(File.separator))
            jeusHomeWithSeparator = jeus_home;
        else
            jeusHomeWithSeparator = jeus_home + File.separator;

        return new String[] { jeusHomeWithSeparator + "domains" + File.separator
                + domainName + File.separator + "bin",
                jeusHomeWithSeparator + "domains" + File.separator
                        + domainName + File.separator + "config",
                jeusHomeWithSeparator + "domains" + File.separator
                        + domainName + File.separator + "lib" };
    }

    public void sendJeus(String nodeName) throws IOException, SSHCommandException, NoSuchNodeException {
        try {
            NodeManager.getInstance().getNode(nodeName).getNodeHandler().getInstaller().sendJeus();

        }
        catch (JAXBException e) {
            // A JAXBException from the node lookup is rethrown as an IOException.
            throw new IOException(e);
        }
    }

    /**
     * Walks targetFile recursively and names each entry by its absolute path minus jeus_home and
     * one separator. It returns the same stream it was given, so callers can chain calls.
     */
    private ZipOutputStream zipAllFiles(File targetFile, ZipOutputStream zos)
            throws IOException {
        byte[] buffer = new byte[8192];

        if (targetFile.isDirectory()) {
            // ignore the directory that is not exist.
            if (!targetFile.exists()) {
                return zos;
            }
            // for each entry
            for (File file : targetFile.listFiles()) {
                // if directory
                if (file.isDirectory()) {
                    // A null listing (unreadable) or an empty one gets a directory entry, so the
                    // empty directory still exists after unpacking.
                    if (file.list() == null || file.list().length == 0) {
                        // jeus_home prefix => prefix string length + 1.
                        String name = file.getAbsolutePath().substring(
                                jeus_home.length() + 1);
                        if (!name.endsWith(File.separator)) // directory
                        {
                            // The trailing separator marks the entry name as a directory.
                            name += File.separator;
                        }
                        ZipEntry ze = new ZipEntry(name);
                        ze.setTime(file.lastModified());
                        zos.putNextEntry(ze);
                    }
                    else {
                        // A non-empty subdirectory is walked recursively and adds no entry of its
                        // own.
                        zos = zipAllFiles(file, zos);
                    }
                }
                // if file
                else {
                    // We don't need jeus.zip, jeus.properties, _config.zip
                    // file.
                    if (file.getAbsolutePath().endsWith(jeusZipFileName) ||
                            file.getAbsolutePath().endsWith(jeusProperties) ||
                            file.getAbsolutePath().endsWith(configFile)) {
                        File parent = file.getParentFile();
                        // Parent has only this file.
                        if (parent.list().length == 1) {
                            String name = parent.getAbsolutePath().substring(
                                    jeus_home.length() + 1);
                            if (!name.endsWith(File.separator)) // directory
                            {
                                name += File.separator;
                            }
                            ZipEntry ze = new ZipEntry(name);
                            ze.setTime(file.lastModified());
                            zos.putNextEntry(ze);
                        }
                    }
                    else {
                        ZipEntry ze = new ZipEntry(file.getAbsolutePath().substring(
                                jeus_home.length() + 1));
                        ze.setTime(file.lastModified());
                        zos.putNextEntry(ze);
                        FileInputStream in = new FileInputStream(file);
                        try {
                            // Copies in 8192-byte chunks until read returns -1. A 20000-byte file
                            // is written as 8192, 8192 and 3616 bytes.
                            int numBytes = in.read(buffer);
                            while (numBytes > 0) {
                                zos.write(buffer, 0, numBytes);
                                numBytes = in.read(buffer);
                            }
                        }
                        finally {
                            in.close();
                        }
                    }
                }
            }
        }
        // file
        else {
            // Reached for a top-level path that is not a directory. It is added only if it exists,
            // and missing paths are skipped silently.
            if (targetFile.exists()) {
                ZipEntry ze = new ZipEntry(targetFile.getAbsolutePath().substring(
                        jeus_home.length() + 1));
                ze.setTime(targetFile.lastModified());
                zos.putNextEntry(ze);
                FileInputStream in = new FileInputStream(targetFile);
                try {
                    int numBytes = in.read(buffer);
                    while (numBytes > 0) {
                        zos.write(buffer, 0, numBytes);
                        numBytes = in.read(buffer);
                    }
                }
                finally {
                    in.close();
                }
            }
        }
        return zos;
    }

    /**
     * Builds jeus.zip once per JVM. Later calls do nothing once a build has completed; a build
     * that threw partway through is tried again on the next call.
     */
    public void makeZipFile(String[] fileList) throws IOException {

        // Holding the lock makes concurrent callers wait until the first build finishes, instead
        // of returning while the archive is still incomplete.
        synchronized (isJeusZipFileMade) {
            // Only the caller that flips the flag from false to true builds the archive.
            if (isJeusZipFileMade.compareAndSet(false, true)) {
                boolean made = false;
                try {

                    // At first, check jeus.zip file exist.
                    // If jeus.zip is exist, remove it.
                    removeJeusZipFile();

                    // now start making jeus.zip file
                    File zipFile = new File(getJeusZipFileFullPath());
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    ZipOutputStream zos = new ZipOutputStream(fos);

                    if (logger.isLoggable(JeusMessage_NodeManager._14_LEVEL))
                        logger.log(JeusMessage_NodeManager._14_LEVEL, JeusMessage_NodeManager._14,
                                zipFile.getAbsolutePath());

                    long startTime = System.currentTimeMillis();
                    try {
                        for (String dir : fileList) {
                            File rootFile = new File(dir);
                            zos = zipAllFiles(rootFile, zos);
                        }
                    }
                    finally {
                        zos.close();
                    }
                    long currentTime = System.currentTimeMillis();

                    if (logger.isLoggable(JeusMessage_NodeManager._15_LEVEL))
                        logger.log(JeusMessage_NodeManager._15_LEVEL, JeusMessage_NodeManager._15,
                                (currentTime - startTime));
                    // Set only after zos.close() succeeds, so a failure on close also resets the
                    // flag.
                    made = true;
                }
                finally {
                    if (!made)
                        isJeusZipFileMade.set(false);
                }
            }
        }
    }

    public static String getJeusZipFileName() {
        return jeusZipFileName;
    }

    /**
     * Logs the removal even if delete() returns false.
     */
    private static void removeJeusZipFile() {
        File zipFile = new File(getJeusZipFileFullPath());
        if (zipFile.exists()) {
            zipFile.delete();
            if (logger.isLoggable(JeusMessage_NodeManager._30_LEVEL))
                logger.log(JeusMessage_NodeManager._30_LEVEL, JeusMessage_NodeManager._30,
                        getJeusZipFileFullPath());
        }
    }

    /**
     * Correct only when jeus_home has no trailing separator, which getNodeManager ensures.
     */
    private static String getJeusZipFileFullPath() {
        return jeus_home + File.separator + jeusZipFileName;
    }

    /**
     * Value held in jeusVersionMap. Both fields are set once, in the constructor.
     */
    private class StartedTimeAndJeusVersion {

        private long firstStartedTime;
        private String jeusVersion;

        private StartedTimeAndJeusVersion(long firstStartedTime, String jeusVersion) {
            this.firstStartedTime = firstStartedTime;
            this.jeusVersion = jeusVersion;
        }

        private long getFirstStartedTime() {
            return firstStartedTime;
        }

        private String getJeusVersion() {
            return jeusVersion;
        }
    }

    public String getJeusVersionWithStartedTime(Node node, long firstStartedTime) {
        // Get jeusVersion from jeusVersionMap.
        // If firstStartedTime is unchanged, return the cached jeus version
        // without executing the SSH command.
        // Otherwise (changed, not cached yet, or the previous lookup failed),
        // execute the SSH command and put a new StartedTimeAndJeusVersion
        // object to jeusVersionMap.
        // If the jeus version cannot be retrieved, return "-".
        StartedTimeAndJeusVersion startedTimeAndJeusVersion = jeusVersionMap.get(node);

        // A cached value is reused only when the start time matches exactly. With 1000 cached, a
        // call with 1000 returns the cache, while a call with 2000 runs the command and replaces
        // the entry.
        if (startedTimeAndJeusVersion == null
                || startedTimeAndJeusVersion.getFirstStartedTime() != firstStartedTime) {

            String jeusVersion = "-";

            try {
                jeusVersion = node.getNodeHandler().getJeusVersion();

                // In case of ssh executed command, response has a newline
                // at last character.
                if (jeusVersion.endsWith("\n"))
                    jeusVersion = jeusVersion.substring(0, jeusVersion.lastIndexOf("\n"));

                // Stored only after a successful fetch. On an exception the map is left unchanged
                // and "-" is returned.
                jeusVersionMap.put(node, new StartedTimeAndJeusVersion(
                        firstStartedTime, jeusVersion));
            }
            catch (IOException e) {
            }
            catch (NodeManagerCommandException e) {
            }

            return jeusVersion;
        }
        else {
            return startedTimeAndJeusVersion.getJeusVersion();
        }
    }

}
