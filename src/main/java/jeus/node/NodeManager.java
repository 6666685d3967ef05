/*
 * Keeps an in-memory registry of remote nodes, loaded from an XML nodes file and rewritten after
 * each change, and routes per-node work to the Java or SSH node managers. The constructor, reached
 * through getInstance, reads the file under a file lock and sorts each entry into one of two
 * static lists. getNode searches those lists, and most public methods start from it. addNode and
 * deleteNode change a list and then call save, which rebuilds the whole document from both lists
 * and writes it back under the same lock. Install, patch, server-start and process commands are
 * passed on to the node's handler or to the matching node manager.
 */
package jeus.node;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import jeus.node.exception.NoSuchNodeException;
import jeus.node.exception.NodeAlreadyExistsException;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.SSHCommandException;
import jeus.node.java.JavaNode;
import jeus.node.ssh.SSHNode;
import jeus.node.util.NodeNameReader;
import jeus.nodemanager.command.NodeManagerCommand;
import jeus.server.admin.ManagedServerState;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NodeManager;
import jeus.util.message.JeusMessage_NodeManager_Exception;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.xml.binding.jeusDD.JavaType;
import jeus.xml.binding.jeusDD.NodeType;
import jeus.xml.binding.jeusDD.NodesType;
import jeus.xml.binding.jeusDD.SshType;

/**
 * All state is static, so every instance and every caller shares the same two node lists, the same
 * binding objects and the same file paths.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class NodeManager {
    // Set by getInstance only after the constructor returns normally, so a failed load leaves it
    // null and the next call tries again.
    protected static NodeManager nodeManager = null;
    protected static JavaNodeManager javaNodeManager;
    protected static SSHNodeManager sshNodeManager;

    // Node lists in file order; getNode scans the Java list before the SSH list, and save writes
    // them in that same order.
    protected static ArrayList<Node> javaNodes = new ArrayList<>();
    protected static ArrayList<Node> sshNodes = new ArrayList<>();

    // Created by the constructor; save depends on the marshaller, so it cannot run before a
    // successful construction.
    protected static JAXBContext jc;
    protected static Unmarshaller unmarshaller;
    protected static Marshaller marshaller;

    protected static JeusLogger logger;

    // Resolved once when the class loads, so later changes to what NodeNameReader reports are not
    // seen.
    protected static String jeus_home = NodeNameReader.getJeusHome();
    protected static String nodesxml = NodeNameReader.getNodesxml();
    protected static File nodesXml = NodeNameReader.getNodesXmlFile();
    protected static File lockFile = NodeNameReader.getNodeLockFile();

    protected static final FileLockManager lockManager = FileLockManager.getNIOFileLockManager();

    // Reads the nodes file once, turning each entry into a JavaNode or an SSHNode and appending it
    // to the shared lists.
    NodeManager() throws JAXBException {
        logger = JeusLogger.getLogger("jeus.node");
        javaNodeManager = JavaNodeManager.getNodeManager();
        sshNodeManager = SSHNodeManager.getNodeManager();

        if (logger.isLoggable(JeusMessage_NodeManager._1_LEVEL)) {
            logger.log(JeusMessage_NodeManager._1_LEVEL, JeusMessage_NodeManager._1, nodesxml);
        }

        // The lock is held only for the read and is released in the finally block even when
        // parsing fails.
        if (!lockManager.acquireLock(lockFile)) {
            throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._19,
                    lockFile.getAbsolutePath()));
        }

        try {
            jc = JAXBContext.newInstance("jeus.xml.binding.jeusDD");
            marshaller = jc.createMarshaller();
            // Formatted output here makes every file that save writes indented.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(true));
            unmarshaller = jc.createUnmarshaller();

            // load the nodes file into the binding objects
            JAXBElement jaxb = null;
            jaxb = (JAXBElement) unmarshaller.unmarshal(nodesXml);

            // A null result leaves both lists empty without raising an error.
            if (jaxb != null) {
                NodesType nodesType = (NodesType) jaxb.getValue();
                List<NodeType> list = nodesType.getNode();
                Iterator<NodeType> it = list.iterator();

                while (it.hasNext()) {
                    NodeType nodeType = it.next();

                    // The SSH part is checked first, so an entry with both an SSH and a Java part
                    // loads as an SSH node only, and an entry with neither is skipped without a
                    // message.
                    if (nodeType.isSetSsh()) {
                        SshType sshNodeType = nodeType.getSsh();

                        // An SSH node with no port in the file gets 0.
                        int port = 0;
                        if (sshNodeType.isSetPort()) {
                            port = sshNodeType.getPort().intValue();
                        }

                        SSHNode sshNode = new SSHNode(nodeType.getName(), nodeType.getHost(),
                                sshNodeType.getInstallDir(), port, sshNodeType.getUser(),
                                sshNodeType.getPrivateKeyFile());
                        sshNodes.add(sshNode);
                    } else if (nodeType.isSetJava()) {
                        JavaType javaNodeType = nodeType.getJava();
                        // A Java node with no port in the file gets 7730, so a missing port still
                        // yields a usable value.
                        int port = 7730;

                        if (javaNodeType.isSetPort()) {
                            port = javaNodeType.getPort().intValue();
                        }

                        boolean useSSL = javaNodeType.getUseSsl();
                        String truststorePath = javaNodeType.getTruststorePath();
                        String truststorePassword = javaNodeType.getTruststorePassword();
                        try {
                            // A null password is passed to JavaNode unchanged; only a present one
                            // is decrypted before use.
                            if (null != truststorePassword)
                                truststorePassword = EncryptionUtil.decryptPassword(truststorePassword);
                        } catch (DecryptionException e) {
                            e.printStackTrace();
                            // A node whose password can't be decrypted keeps it as stored, so the
                            // node stays loaded and save() writes its entry back.
                        }

                        JavaNode javaNode = new JavaNode(nodeType.getName(), nodeType.getHost(), port, useSSL,
                                truststorePath, truststorePassword);
                        javaNodes.add(javaNode);
                    }
                }
            }
        } catch (JAXBException e) {
            if (logger.isLoggable(JeusMessage_NodeManager._2_LEVEL)) {
                logger.log(JeusMessage_NodeManager._2_LEVEL, JeusMessage_NodeManager._2, nodesxml);
            }
            // The error is logged and then rethrown, so getInstance propagates it and no instance
            // is cached.
            throw e;
        } finally {
            lockManager.releaseLock(lockFile);
        }
    }

    public static NodeManager getInstance() throws JAXBException, IOException {
        // Creates the instance on first use; every later call returns the same object.
        if (nodeManager == null)
            nodeManager = new NodeManager();
        return nodeManager;
    }

    // Turns getNode's exception into a boolean, so a null or empty name yields false rather than
    // an exception.
    public boolean nodeExist(String nodeName) {
        try {
            getNode(nodeName);
        } catch (NoSuchNodeException e) {
            return false;
        }
        return true;
    }

    // Null or empty names fail at once with their own message, before either list is searched.
    protected Node getNode(String nodeName) throws NoSuchNodeException {
        if (nodeName == null || nodeName.length() == 0)
            throw new NoSuchNodeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._1));
        Iterator<Node> it = javaNodes.iterator();

        // Names are compared exactly, case included; if the same name is in both lists, the Java
        // node is returned.
        while (it.hasNext()) {
            Node currentNode = it.next();
            if (currentNode.getNodeName().equals(nodeName))
                return currentNode;
        }

        it = sshNodes.iterator();
        while (it.hasNext()) {
            Node currentNode = it.next();
            if (currentNode.getNodeName().equals(nodeName))
                return currentNode;
        }
        // Reached only when neither list holds the name; the message carries the name that was
        // looked up.
        throw new NoSuchNodeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._2,
                nodeName));
    }

    // Builds a fresh document from both lists before taking the lock, so the file always mirrors
    // memory in full and is never patched in place.
    private synchronized void save() throws JAXBException, IOException {
        NodesType nodesType = new NodesType();
        Iterator itr;

        for (itr = javaNodes.iterator(); itr.hasNext(); ) {
            Node currentNode = (Node) itr.next();
            // Each node supplies its own binding object through getNodeType, so fields such as the
            // SSH port or Java SSL settings come from the Node classes.
            nodesType.getNode().add(currentNode.getNodeType());
        }

        for (itr = sshNodes.iterator(); itr.hasNext(); ) {
            Node currentNode = (Node) itr.next();
            nodesType.getNode().add(currentNode.getNodeType());
        }

        try {
            // If the lock cannot be taken, a runtime exception is thrown and the file is left
            // unchanged.
            if (!lockManager.acquireLock(lockFile)) {
                throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(
                        JeusMessage_NodeManager_Exception._19, lockFile.getAbsolutePath()));
            }
            // The root element is named nodes and given an explicit namespace so that the
            // constructor can unmarshal the written file again.
            JAXBElement jaxb = new JAXBElement(new QName("http://www.tmaxsoft.com/xml/ns/jeus", "nodes"),
                    NodesType.class, nodesType);

            // try-with-resources closes the writer before the finally block releases the lock, so
            // the data is flushed while the lock is still held.
            try (FileWriter writer = new FileWriter(nodesXml)) {
                marshaller.marshal(jaxb, writer);
            }
        } finally {
            lockManager.releaseLock(lockFile);
        }
    }

    // Rejects a name already present in either list, even when the existing node is of the other
    // type.
    public synchronized void addNode(Node node) throws NodeAlreadyExistsException, JAXBException, IOException {
        if (nodeExist(node.getNodeName())) {
            throw new NodeAlreadyExistsException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._3, node.getNodeName()));
        }
        if (lockManager.acquireLock(lockFile)) {
            try {
                // Any node that is not a JavaNode goes to the SSH list.
                if (node instanceof JavaNode)
                    javaNodes.add(node);
                else
                    sshNodes.add(node);

                // The list changes before save is called because save builds its output only from
                // the lists.
                save();

                if (logger.isLoggable(JeusMessage_NodeManager._3_LEVEL))
                    logger.log(JeusMessage_NodeManager._3_LEVEL, JeusMessage_NodeManager._3, node.getNodeName(),
                            nodesxml);
            } finally {
                lockManager.releaseLock(lockFile);
            }
        } else {
            throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._19, lockFile.getAbsolutePath()));
        }
    }

    // getNode runs before the lock is taken, so an unknown, null or empty name fails without
    // touching the file.
    public synchronized void deleteNode(String nodeName) throws JAXBException, IOException, NoSuchNodeException {
        Node currentNode = getNode(nodeName);
        if (lockManager.acquireLock(lockFile)) {
            try {
                // Removing from both lists means the caller need not know the node's type; the
                // list that does not hold it is unaffected.
                javaNodes.remove(currentNode);
                sshNodes.remove(currentNode);
                save();

                if (logger.isLoggable(JeusMessage_NodeManager._4_LEVEL))
                    logger.log(JeusMessage_NodeManager._4_LEVEL, JeusMessage_NodeManager._4, nodeName, nodesxml);
            } finally {
                lockManager.releaseLock(lockFile);
            }
        } else {
            throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._19, lockFile.getAbsolutePath()));
        }
    }

    // Always handled by the SSH node manager, whatever the type of the named node.
    public void sendDomainConfigToServer(String nodeName, String domainName) throws IOException,
            NodeManagerCommandException, NoSuchNodeException {
        sshNodeManager.sendDomainConfigToServer(nodeName, domainName);
    }

    public void sendJeus(String nodeName) throws IOException, SSHCommandException, NoSuchNodeException {
        // Each install step looks the node up by name and calls the installer from its handler, so
        // an unknown name fails before any remote work.
        getNode(nodeName).getNodeHandler().getInstaller().sendJeus();
    }

    public void unPackZipFile(String nodeName) throws IOException, NodeManagerCommandException, NoSuchNodeException {
        getNode(nodeName).getNodeHandler().getInstaller().unPackZipFile();
    }

    public void removeZipFile(String nodeName) throws IOException, NodeManagerCommandException, NoSuchNodeException {
        getNode(nodeName).getNodeHandler().getInstaller().removeZipFile();
    }

    public void innerInstall(String nodeName) throws IOException, NodeManagerCommandException, NoSuchNodeException {
        getNode(nodeName).getNodeHandler().getInstaller().innerInstall();
    }

    public void uninstall(String nodeName) throws IOException, NoSuchNodeException {
        getNode(nodeName).getNodeHandler().getInstaller().uninstall();
    }

    public void sendBackupFileToNode(File backupFile, String nodeName, String remoteDirPath) throws IOException,
            NodeManagerCommandException, NoSuchNodeException {
        // Always handled by the Java node manager, whatever the type of the named node.
        this.javaNodeManager.sendBackupFileToNode(backupFile, nodeName, remoteDirPath);
    }

    // Checks node name, server name, user, password and server URL in that order and throws
    // IllegalArgumentException for the first that is null or empty; domainName is not checked.
    public ManagedServerState startServer(String nodeName, String dasUrl, String domainName, String serverName,
                                          String jeusUser, String jeusPass, boolean force, boolean standby)
            throws NodeManagerCommandException, IOException, NoSuchNodeException {
        if (nodeName == null || nodeName.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._4));
        if (serverName == null || serverName.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._6));
        if (jeusUser == null || jeusUser.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._7));
        if (jeusPass == null || jeusPass.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._8));
        if (dasUrl == null || dasUrl.length() == 0)
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._9));
        if (logger.isLoggable(JeusMessage_NodeManager._29_LEVEL)) {
            logger.log(JeusMessage_NodeManager._29_LEVEL, JeusMessage_NodeManager._29, serverName, dasUrl);
        }

        // The node lookup follows validation, so an empty node name raises
        // IllegalArgumentException here rather than NoSuchNodeException.
        return runStartManagedServerCommand(getNode(nodeName), dasUrl, domainName, serverName, jeusUser, jeusPass,
                force, standby);
    }

    protected ManagedServerState runStartManagedServerCommand(Node node, String dasUrl, String domainName,
                                                              String serverName, String jeusUser, String jeusPass, boolean force, boolean standby)
            throws NoSuchNodeException, IOException, NodeManagerCommandException {
        // Picks the manager by the node's runtime class; anything not a JavaNode goes to the SSH
        // manager.
        if (node instanceof JavaNode) {
            return this.javaNodeManager.runStartManagedServerCommand(node, dasUrl, domainName, serverName, jeusUser,
                    jeusPass, force, standby);
        } else {
            return this.sshNodeManager.runStartManagedServerCommand(node, dasUrl, domainName, serverName, jeusUser,
                    jeusPass, force, standby);
        }

    }

    // Patch operations all go to the Java node manager, which receives the node names as given.
    public String applyPatch(String filename, Set<String> nodeSet, boolean rollingPatch, boolean noDAS,
                             String actionOnError, Map<String, String> resultMap) throws NodeManagerCommandException,
            NoSuchNodeException {
        return javaNodeManager.applyPatch(filename, nodeSet, rollingPatch, noDAS, actionOnError, resultMap);
    }

    public String removePatch(String filename, Set<String> nodeSet, boolean rollingPatch, boolean noDAS,
                              String actionOnError, boolean rollback, Map<String, String> resultMap) throws NodeManagerCommandException,
            NoSuchNodeException {
        return javaNodeManager.removePatch(filename, nodeSet, rollingPatch, noDAS, actionOnError, rollback, resultMap);
    }

    public Map<String, String> getPatchFileList(List<String> nodeList) throws NodeManagerCommandException,
            NoSuchNodeException {
        return javaNodeManager.getPatchFileList(nodeList);
    }

    public Map<String, String> getPatchInfo(String nodeName) throws NodeManagerCommandException, NoSuchNodeException {
        return javaNodeManager.getPatchInfo(nodeName);
    }

    public void rollingPatchToManagedServers(Map<String, String> resultMap) throws NodeManagerCommandException,
            NoSuchNodeException, IOException {
        javaNodeManager.rollingPatchToManagedServers(resultMap);
    }

    // A HashSet gives no particular order, and a name held in both lists appears once.
    public Set<String> getNodeNames() {
        Set<String> result = new HashSet<String>();
        for (Node node : javaNodes) {
            result.add(node.getNodeName());
        }
        for (Node node : sshNodes) {
            result.add(node.getNodeName());
        }

        return result;
    }

    // Hands out the result of clone() in place of the stored object; an unknown name raises
    // NoSuchNodeException.
    public Node getNodeClone(String nodeName) throws NoSuchNodeException {
        Node find = getNode(nodeName);

        return find.clone();
    }

    public String executeJava(String nodeName) throws NoSuchNodeException, IOException, NodeManagerCommandException {
        // Runs the fixed command java -version through the node's handler and returns whatever
        // string the handler produces.
        return getNode(nodeName).getNodeHandler().executeCommand("java -version");
    }

    public boolean isInstalled(String nodeName) throws NoSuchNodeException, IOException, SSHCommandException {
        return getNode(nodeName).getNodeHandler().isInstalled();
    }

    public String getJeusVersionWithStartedTime(String nodeName, long firstStartedTime) throws NoSuchNodeException,
            IOException, NodeManagerCommandException {
        Node node = getNode(nodeName);

        // Long.MAX_VALUE sends even an SSH node to the Java manager's getJeusVersion, and the
        // start time is not passed on.
        if (node instanceof JavaNode || firstStartedTime == Long.MAX_VALUE) {
            return javaNodeManager.getJeusVersion(node);
        } else {
            return sshNodeManager.getJeusVersionWithStartedTime(node, firstStartedTime);
        }
    }

    // Packs the standard install paths into one archive through the SSH node manager.
    public void makeStandardZipFile() throws IOException {
        sshNodeManager.makeZipFile(getStandardFilesList());
    }

    // Same archive as makeStandardZipFile plus the named domain's bin, config and lib directories.
    public void makeStandardDomainZipFile(String domainName) throws IOException {
        sshNodeManager.makeZipFile(getStandardAndDomainDirectoryList(domainName));
    }

    private String[] getStandardFilesList() {
        String jeusHomeWithSeparator;
        // Adds a separator only when one is missing: a home of /opt/x becomes /opt/x/ and /opt/x/
        // stays as is, so each entry becomes /opt/x/bin and so on.
        if (jeus_home.endsWith(File.separator)) {
            jeusHomeWithSeparator = jeus_home;
        } else {
            jeusHomeWithSeparator = jeus_home + File.separator;
        }
        // Ten entries, eight directories and two text files, all directly under the home
        // directory.
        return new String[]{jeusHomeWithSeparator + "bin", jeusHomeWithSeparator + "templates",
                jeusHomeWithSeparator + "docs", jeusHomeWithSeparator + "lib", jeusHomeWithSeparator + "license",
                jeusHomeWithSeparator + "setup", jeusHomeWithSeparator + "nodemanager",
                jeusHomeWithSeparator + "derby", jeusHomeWithSeparator + "ThirdPartyLicenses.txt",
                jeusHomeWithSeparator + "structure.txt"};
    }

    private String[] getStandardAndDomainDirectoryList(String domainName) {
        String[] standardDirList = getStandardFilesList();
        String[] domainDirList = getDomainDirectoryList(domainName);

        // Standard entries come first and domain entries after: ten plus three gives thirteen
        // slots.
        String[] result = new String[standardDirList.length + domainDirList.length];

        System.arraycopy(standardDirList, 0, result, 0, standardDirList.length);
        System.arraycopy(domainDirList, 0, result, standardDirList.length, domainDirList.length);

        return result;
    }

    // Applies the same separator rule; with home /opt/x and domain d1 the entries are
    // /opt/x/domains/d1/bin, /opt/x/domains/d1/config and /opt/x/domains/d1/lib.
    private String[] getDomainDirectoryList(String domainName) {
        String jeusHomeWithSeparator;
        if (jeus_home.endsWith(File.separator)) {
            jeusHomeWithSeparator = jeus_home;
        } else {
            jeusHomeWithSeparator = jeus_home + File.separator;
        }
        return new String[]{
                jeusHomeWithSeparator + "domains" + File.separator + domainName + File.separator + "bin",
                jeusHomeWithSeparator + "domains" + File.separator + domainName + File.separator + "config",
                jeusHomeWithSeparator + "domains" + File.separator + domainName + File.separator + "lib"};
    }

    public void startProcess(String nodeName, String domainName, String processName) throws NoSuchNodeException,
            IOException, NodeManagerCommandException {
        StringBuilder builder = new StringBuilder();

        // The command line is the START_PROCESS constant's text, a space, the domain, a space, the
        // process and a trailing space; for domain d1 and process p1 it ends with " d1 p1 ".
        builder.append(NodeManagerCommand.START_PROCESS.toString()).append(" ").append(domainName).append(" ")
                .append(processName).append(" ");

        getNode(nodeName).getNodeHandler().executeCommand(builder.toString());
    }

    public void stopProcess(String nodeName, String domainName, String processName) throws NoSuchNodeException,
            IOException, NodeManagerCommandException {
        StringBuilder builder = new StringBuilder();

        builder.append(NodeManagerCommand.STOP_PROCESS.toString()).append(" ").append(domainName).append(" ")
                .append(processName).append(" ");

        // The handler's result is discarded, so only an exception shows that stopping failed.
        getNode(nodeName).getNodeHandler().executeCommand(builder.toString());
    }
}
