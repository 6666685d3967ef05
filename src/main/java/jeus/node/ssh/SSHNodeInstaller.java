package jeus.node.ssh;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jeus.node.NodeInstaller;
import jeus.node.SSHNodeManager;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.SSHCommandException;
import jeus.util.OS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NodeManager;

/**
 * This class is NodeInstaller implementation of SSH2 protocol.
 * It is responsible for installing a node with the node's JEUS information of SSH2 protocol.
 */
public class SSHNodeInstaller implements NodeInstaller {
    /**
     * SSHNode object with which this object has been initialized.
     */
    private SSHNode sshNode;

    /**
     * Represents JEUS destination path in a node.
     * Taken from the JEUS home of the {@code SSHNode}.
     */
    private String jeusRemoteHome;

    /**
     * Remote JEUS's launching shell script name that placed in the {@code $JEUS_HOME/bin} directory.
     */
    private String jeusProperties;

    /**
     * SCP object for SSH2 protocol connection.
     */
    private SCPClient scp;
    /**
     * Field defaults are taken once, when the installer is built, from SSHNodeManager and the
     * local jeus.home system property.
     */
    private static JeusLogger logger = JeusLogger.getLogger("jeus.node");
    private String jeusZipFileName = SSHNodeManager.getJeusZipFileName();
    private String jeusLocalHome = System.getProperty("jeus.home");

    /**
     * Sets up the object with an SSHNode object. 
     *
     * @param sshNode SSHNode which is a node representation.
     */
    public SSHNodeInstaller(SSHNode sshNode) {
        this.sshNode = sshNode;
        // When the node has no JEUS home, jeusRemoteHome stays null and the remote commands are
        // built with the text "null".
        if (sshNode.getJeusHome() != null) {
            jeusRemoteHome = sshNode.getJeusHome();
        }

        // The script name follows the local OS, because the file is read from the local bin
        // directory in innerInstall().
        if (OS.isWindows()) {
            jeusProperties = "jeus.properties.cmd";
        }
        else {
            jeusProperties = "jeus.properties";
        }
    }

    /**
     * Establishes SCP object with an SSH2 protocol connection object known from other classes.
     * This method must be called to use JEUS installation related methods in this class.
     * 
     * @param connection an SSH2 protocol connection object that has established beforehand.
     */
    public void setConnection(Connection connection) throws IOException {
        // Every scp-based method, sendFile() and innerInstall(), needs this call first, or scp is
        // null.
        scp = new SCPClient(connection);
    }

    /**
     * Asks node handler whether JEUS is installed and if so tries to remove JEUS in node.
     * 
     * @exception IOException If I/O error occurs during when checking JEUS installation status and uninstalling JEUS.
     */
    @Override
    public void uninstall() throws IOException, RuntimeException {
        // isInstalled() runs a remote command. If it fails for any reason, nothing is removed.
        if (!sshNode.getNodeHandler().isInstalled()) {
            if(logger.isLoggable(JeusMessage_NodeManager._10_LEVEL)) {
                logger.log(JeusMessage_NodeManager._10_LEVEL, JeusMessage_NodeManager._10, sshNode.getNodeName());
            }
            return;
        }

        removeRemoteJeus();
    }

    /**
     * Request to remove JEUS installed in a node.
     * It must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     * 
     * @throws IOException If an I/O error occurs.
     */
    private void removeRemoteJeus() throws IOException {
        if(logger.isLoggable(JeusMessage_NodeManager._11_LEVEL)) {
            logger.log(JeusMessage_NodeManager._11_LEVEL, JeusMessage_NodeManager._11, jeusRemoteHome);
        }

        long startTime = System.currentTimeMillis();
        try {
            if (OS.isWindows()) {
                // Remote commands are chosen by the local OS, so this assumes that the node runs
                // the same OS family as the manager.
                sshNode.getNodeHandler().executeCommand("rmdir /S /Q " + jeusRemoteHome);
            }
            else {
                sshNode.getNodeHandler().executeCommand("rm -R " + jeusRemoteHome);
            }
        } catch (NodeManagerCommandException e){
            if (logger.isLoggable(JeusMessage_NodeManager._27_LEVEL)) {
                logger.log(JeusMessage_NodeManager._27_LEVEL, JeusMessage_NodeManager._27, e.getMessage());
            }
            return;
        }
        long currentTime = System.currentTimeMillis();
        if(logger.isLoggable(JeusMessage_NodeManager._13_LEVEL)) {
            logger.log(JeusMessage_NodeManager._13_LEVEL, JeusMessage_NodeManager._13, jeusRemoteHome, currentTime - startTime);
        }
    }

    /**
     * Installs JEUS in a node by copying the JEUS zip file from {@code System.getProperty("jeus.home")}
     * This method creates remote JEUS home in a node and executes send file method.
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public void sendJeus() throws IOException, SSHCommandException {
        if(logger.isLoggable(JeusMessage_NodeManager._16_LEVEL)) {
            logger.log(JeusMessage_NodeManager._16_LEVEL, JeusMessage_NodeManager._16, jeusRemoteHome);
        }

        try {
            // A mkdir failure, for example because the directory already exists, is logged but the
            // copy still goes ahead.
            sshNode.getNodeHandler().executeCommand("mkdir " + jeusRemoteHome);
        } catch (NodeManagerCommandException e) {
            if (logger.isLoggable(JeusMessage_NodeManager._27_LEVEL)) {
                logger.log(JeusMessage_NodeManager._27_LEVEL, JeusMessage_NodeManager._27, e.getMessage());
            }
        }

        // The zip file name is read from SSHNodeManager when the installer is built.
        sendFile(jeusZipFileName);
    }

    /**
     * Copies a file from the local JEUS home to the node's JEUS home directory.
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     * 
     * @param fileName Name of a file in local.
     * @throws IOException If an I/O error occurs when executing command.
     */
    @Override
    public void sendFile(String fileName) throws IOException, SSHCommandException {
        if(logger.isLoggable(JeusMessage_NodeManager._17_LEVEL)) {
            logger.log(JeusMessage_NodeManager._17_LEVEL, JeusMessage_NodeManager._17, fileName);
        }

        long startTime = System.currentTimeMillis();
        // The copied file gets mode 0600, so only the remote user can read it until innerInstall()
        // widens the permissions.
        scp.put(jeusLocalHome + File.separator + fileName, jeusRemoteHome, "0600");
        long currentTime = System.currentTimeMillis();
        if(logger.isLoggable(JeusMessage_NodeManager._18_LEVEL)) {
            logger.log(JeusMessage_NodeManager._18_LEVEL, JeusMessage_NodeManager._18, currentTime - startTime);
        }
    }

    /**
     * Requests node handler to unpack JEUS zip file on node as stored JEUS installation path.
     * This method uses overloaded unPackZipFile() method with the JEUS zip file name.
     * 
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void unPackZipFile() throws IOException, NodeManagerCommandException {
        unPackZipFile(jeusZipFileName);
    }

    /**
     * Unzip zip file to node's JEUS home by executing command "jar -xf filename"
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public void unPackZipFile(String fileName) throws IOException, NodeManagerCommandException {
        if(logger.isLoggable(JeusMessage_NodeManager._19_LEVEL)) {
            logger.log(JeusMessage_NodeManager._19_LEVEL, JeusMessage_NodeManager._19, fileName);
        }

        long startTime = System.currentTimeMillis();
        if (OS.isWindows()) {
            // The change of directory and the extract run in one command, because each call uses a
            // new session and the working directory is not kept between calls.
            sshNode.getNodeHandler().executeCommand("cd " + jeusRemoteHome + "&&jar -xf " + fileName);
        }
        else {
            sshNode.getNodeHandler().executeCommand("cd " + jeusRemoteHome + ";jar -xf " + fileName);
        }

        long currentTime = System.currentTimeMillis();
        if(logger.isLoggable(JeusMessage_NodeManager._20_LEVEL)) {
            logger.log(JeusMessage_NodeManager._20_LEVEL, JeusMessage_NodeManager._20, currentTime - startTime);
        }
    }

    /**
     * Deletes a zip file from node by using overloaded removeZipFile(String filename). 
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public void removeZipFile() throws IOException, NodeManagerCommandException {
        removeZipFile(jeusZipFileName);
    }

    /**
     * Deletes a zip file from node.
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public void removeZipFile(String fileName) throws IOException, NodeManagerCommandException {
        if(logger.isLoggable(JeusMessage_NodeManager._21_LEVEL)) {
            logger.log(JeusMessage_NodeManager._21_LEVEL, JeusMessage_NodeManager._21);
        }

        long startTime = System.currentTimeMillis();
        if (OS.isWindows()) {
            // On Windows the path uses the local separator. On other systems "/" is hard-coded.
            sshNode.getNodeHandler().executeCommand("del " + jeusRemoteHome + File.separator + fileName +"/Q");
        }
        else {
            sshNode.getNodeHandler().executeCommand("rm " + jeusRemoteHome + "/" + fileName);
        }

        long currentTime = System.currentTimeMillis();
        if(logger.isLoggable(JeusMessage_NodeManager._22_LEVEL)) {
            logger.log(JeusMessage_NodeManager._22_LEVEL, JeusMessage_NodeManager._22, currentTime - startTime);
        }
    }

    /**
     * Installs a node by using SCP2.
     * Step 1: Reads jeus.properties/jeus.properties.cmd on local and replaces lines starting with "JAVA_HOME="
     * with "" for remote JEUS to operate properly with remote Java environment.
     * Step 2: Copies the properties file without JAVA_HOME= to a node.
     * This method must include exception handling and setting a timer for checking when this method begins and ends up running command on node.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public void innerInstall() throws IOException, NodeManagerCommandException {
        if(logger.isLoggable(JeusMessage_NodeManager._23_LEVEL)) {
            logger.log(JeusMessage_NodeManager._23_LEVEL, JeusMessage_NodeManager._23);
        }

        String binDir = jeusLocalHome + File.separator + "bin"; 
        // Step 1 reads the local launcher properties, so jeus.home must point at a complete local
        // install.
        File oldProperties = new File(binDir, jeusProperties); // Step 1
        BufferedReader in = new BufferedReader(new FileReader(oldProperties));

        File tempDir = new File(binDir, "temp");
        // The result is ignored. If the directory already exists it is reused, and it is removed
        // in the finally block.
        tempDir.mkdir();
        File newProperties = new File(tempDir, jeusProperties);
        PrintWriter out = new PrintWriter(new FileWriter(newProperties));

        //remove java home tag for installing in other machine
        try {
            try {
                String msg;
                while ( (msg = in.readLine()) != null ) {
                    // Only lines that start exactly with "JAVA_HOME=" are blanked. An indented or
                    // exported form is copied unchanged. The line count stays the same.
                    if (msg.startsWith("JAVA_HOME=")) {
                        msg = "";
                    }
                    out.println(msg);
                }
                if(logger.isLoggable(JeusMessage_NodeManager._24_LEVEL)) {
                    logger.log(JeusMessage_NodeManager._24_LEVEL, JeusMessage_NodeManager._24, newProperties.getAbsolutePath());
                }
            }
            finally{
                in.close();
                out.close();
            }
            // Step 2
            scp.put(newProperties.getAbsolutePath(), jeusRemoteHome + "/bin", "0700");
        }
        finally {
            // The temporary copy is always removed, even when the upload fails. The directory
            // delete succeeds only when it is empty.
            newProperties.delete();
            tempDir.delete();
        }
        if (!OS.isWindows()) {
            // Read and execute bits are added recursively for all users on non-Windows nodes.
            sshNode.getNodeHandler().executeCommand("chmod +r -R " + jeusRemoteHome);
            sshNode.getNodeHandler().executeCommand("chmod +x -R " + jeusRemoteHome);
        }

        if(logger.isLoggable(JeusMessage_NodeManager._25_LEVEL)) {
            logger.log(JeusMessage_NodeManager._25_LEVEL, JeusMessage_NodeManager._25, sshNode.getNodeName());
        }
    }
}
