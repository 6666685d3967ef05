/*
 * Acts as the admin server's front end to a shared NodeManager. It checks security permissions,
 * resolves server names to node names, and forwards node, install, patch, backup, server
 * start/stop and process commands. startService fills a server-to-node map from the domain
 * descriptors and registers a NodeNameTypeObserver per server. update and removeNodeFromServer
 * keep that map current, and stopService clears it, unregisters the observers and drops the
 * NodeManager reference. Two Work classes run on the system thread pool: one sends admin server
 * details to a Java node manager, the other rolls a patch out and removes it again if the rollout
 * rolls back.
 */
package jeus.node;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;
import javax.xml.bind.JAXBException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.j2ee.JeusServerState;
import jeus.node.exception.NoSuchClusterException;
import jeus.node.exception.NoSuchNodeException;
import jeus.node.exception.NodeAlreadyExistsException;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.RollbackPatchException;
import jeus.node.exception.SSHCommandException;
import jeus.node.java.JavaNode;
import jeus.nodemanager.command.NodeManagerCommand;
import jeus.nodemanager.exception.InvalidMessageException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.LoginService;
import jeus.server.JeusServerPermissions;
import jeus.server.Server;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.NodeNameTypeObserver;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NodeManager;
import jeus.util.message.JeusMessage_NodeManager_Exception;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * Eager singleton; callers reach it only through getInstance, since the constructor is private.
 */
public class NodeManagerService implements JeusLifeCycleService {
    /**
     * Set once by the constructor, shared by all calls through the singleton, and set to null by
     * stopService; applyPatch and removePatch test it for null before forwarding.
     */
    private static NodeManager nodeManager;

    private static final String EDIT_NODE_PERMISSION_NAME = "edit";
    private static final String INSTALL = "install";
    private static final String UNINSTALL = "uninstall";

    private boolean startOnBoot = true;

    private String domainName;
    /**
     * Admin server name from the domain descriptor, filled by startService; it short-circuits
     * startServer and is filtered out of the server-name lists.
     */
    private static String dasName;
    /**
     * Node of the admin server, or null when the admin server has no node name in the
     * configuration; used by the patch conditions and by SendSignalToNodeManager.
     */
    private String myNodeName;
    private static JeusLogger logger = JeusLogger.getLogger("jeus.node");
    /**
     * Maps server name to node name and holds only servers with a node name set; ConcurrentHashMap
     * rejects null values, which is why update removes instead of storing a null or empty name.
     */
    private final ConcurrentHashMap<String, String> serverNodeMap = new ConcurrentHashMap<String, String>();
    /**
     * Observers registered by startService, kept so stopService can unregister exactly these;
     * every access synchronizes on the list itself.
     */
    private final List<NodeNameTypeObserver> observersAdded = new ArrayList<NodeNameTypeObserver>();

    /**
     * Runs while the static instance field is initialized, so a failure to load NodeManager
     * becomes a JeusRuntimeException carrying the cause's message when the class is first used.
     */
    private NodeManagerService() {
        try {
            nodeManager = NodeManager.getInstance();
        } catch (JAXBException e) {
            throw new JeusRuntimeException(e.getCause().getMessage());
        } catch (IOException e) {
            throw new JeusRuntimeException(e.getCause().getMessage());
        }
    }

    private static final String ServiceName = "NodeManagerService";

    public String getServiceName() {
        return ServiceName;
    }

    public String getDasName() {
        return dasName;
    }

    /**
     * Built at class initialization, which calls the constructor and therefore
     * NodeManager.getInstance before any service method can run.
     */
    private static final NodeManagerService instance = new NodeManagerService();

    public static NodeManagerService getInstance() {
        return instance;
    }

    /**
     * Domain name and admin server name are read before the loop, because the loop compares each
     * server name with dasName to find myNodeName.
     */
    public void startService() throws JeusException {
        domainName = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainName();
        dasName = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAdminServerName();

        for (JEUSServerDescriptor jeusServerDescriptor : JEUSConfigurationRoot.getInstance().getDomainDescriptor()
                .getAllServerDescriptors()) {

            ServerType serverType = jeusServerDescriptor.getServerType();
            // Servers without a node name are left out of serverNodeMap, so getNodeName later
            // throws NoSuchNodeException for them.
            if (serverType.isSetNodeName()) {

                String serverName = serverType.getName();
                String nodeName = serverType.getNodeName();

                if (serverName.equals(dasName)) {
                    myNodeName = nodeName;
                }

                serverNodeMap.put(serverName, nodeName);
            }
            // An observer is added for every server, whether or not it has a node name, and is
            // also recorded so it can be removed in stopService.
            synchronized (observersAdded) {
                NodeNameTypeObserver nodeNameTypeObserver = new NodeNameTypeObserver(serverType.getName());
                ConfigurationManagerAgentService.addDomainListener(nodeNameTypeObserver);
                observersAdded.add(nodeNameTypeObserver);
            }

        }
    }

    public void removeNodeFromServer(String serverName) {
        serverNodeMap.remove(serverName);
    }

    /**
     * A null or empty node name removes the mapping; for example, update("", "server1") drops
     * server1, and getNodeName("server1") then throws NoSuchNodeException.
     */
    public void update(String newNodeName, String serverName) {

        if (newNodeName != null && !newNodeName.equals("")) {
            serverNodeMap.put(serverName, newNodeName);
        } else {
            serverNodeMap.remove(serverName);
        }
    }

    /**
     * The map is cleared and listeners are removed before the NodeManager reference is set to
     * null.
     */
    public void stopService() throws JeusException {
        serverNodeMap.clear();

        synchronized (observersAdded) {
            for (NodeNameTypeObserver nodeNameTypeObserver : observersAdded) {
                ConfigurationManagerAgentService.removeDomainListener(nodeNameTypeObserver);
            }
            observersAdded.clear();
        }
        nodeManager = null;
    }

    // Add node to NodeManager after checking permission
    public void addNode(Node node) throws JAXBException, IOException, NodeAlreadyExistsException {
        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getNodeResourcePermission(node.getNodeName(), EDIT_NODE_PERMISSION_NAME));

        nodeManager.addNode(node);
    }

    // Delete node from NodeManager after checking permission
    public void deleteNode(String nodeName)
            throws JAXBException, IOException, NoSuchNodeException {
        SecurityCommonService
                .checkPermissionWithRuntimeException(JeusServerPermissions.getNodeResourcePermission(nodeName, "edit"));

        nodeManager.deleteNode(nodeName);
    }

    public Node getNodeClone(String nodeName) throws NoSuchNodeException {
        return nodeManager.getNodeClone(nodeName);
    }

    public String getNodeInfo(String nodeName) throws NoSuchNodeException {
        return nodeManager.getNodeClone(nodeName).toString();
    }

    public Set<String> getNodeNames() {
        return nodeManager.getNodeNames();
    }

    /**
     * Existence is tested by asking for a clone and treating NoSuchNodeException as absence.
     */
    public boolean nodeExist(String nodeName) {
        try {
            nodeManager.getNodeClone(nodeName);
            return true;
        } catch (NoSuchNodeException e) {
            return false;
        }
    }

    /**
     * The server name is resolved through serverNodeMap first, so an unmapped server fails with
     * NoSuchNodeException before any transfer.
     */
    public void sendDomainConfigToServer(String serverName)
            throws NodeManagerCommandException, IOException, NoSuchNodeException {
        nodeManager.sendDomainConfigToServer(getNodeName(serverName), domainName);
    }

    public void makeStandardDomainZipFile() throws IOException, NoSuchNodeException {
        nodeManager.makeStandardDomainZipFile(domainName);
    }

    /**
     * sendJeus, unPackZipFile, removeZipFile and innerInstall all require the node's "install"
     * permission.
     */
    public void sendJeus(String nodeName) throws IOException, SSHCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(getNodeResourcePermission(nodeName, INSTALL));
        nodeManager.sendJeus(nodeName);
    }

    public void unPackZipFile(String nodeName)
            throws IOException, NodeManagerCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(getNodeResourcePermission(nodeName, INSTALL));
        nodeManager.unPackZipFile(nodeName);
    }

    public void removeZipFile(String nodeName)
            throws IOException, NodeManagerCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(getNodeResourcePermission(nodeName, INSTALL));
        nodeManager.removeZipFile(nodeName);
    }

    public void innerInstall(String nodeName)
            throws IOException, NodeManagerCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(getNodeResourcePermission(nodeName, INSTALL));
        nodeManager.innerInstall(nodeName);
    }

    public boolean isInstalled(String nodeName)
            throws SSHCommandException, IOException, NoSuchNodeException {
        return nodeManager.isInstalled(nodeName);
    }

    public String executeJava(String nodeName)
            throws NodeManagerCommandException, IOException, NoSuchNodeException {
        return nodeManager.executeJava(nodeName);
    }

    /**
     * Builds the admin server address from the local server's host info, then delegates to the
     * overload that takes an explicit address.
     */
    public jeus.server.admin.ManagedServerState startServer(String serverName, boolean force,
                                                            boolean standby)
            throws NoSuchNodeException, NodeManagerCommandException, IOException {

        String dasurl = JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress();
        if (logger.isLoggable(JeusMessage_NodeManager._28_LEVEL)) {
            logger.log(JeusMessage_NodeManager._28_LEVEL, JeusMessage_NodeManager._28);
        }
        return startServer(serverName, dasurl, force, standby);
    }

    public jeus.server.admin.ManagedServerState startServer(String serverName, String dasUrl,
                                                            boolean force,
                                                            boolean standby)
            throws NoSuchNodeException, NodeManagerCommandException, IOException {
        // The admin server is never started through a node; it is reported as RUNNING before any
        // permission check or node lookup.
        if (serverName.equals(dasName)) {
            return jeus.server.admin.ManagedServerState.RUNNING;
        }

        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getServerResourcePermission(serverName, "boot"));

        String nodeName = getNodeName(serverName);
        // The user name and password of the caller's current subject are passed on to the node
        // manager for the server start.
        String[] userpass = getUserPass();
        String user = userpass[0];
        String pass = userpass[1];
        return nodeManager
                .startServer(nodeName, dasUrl, domainName, serverName, user, pass, force, standby);
    }

    /*
     * Asks the Java node manager of the server's node to stop the server.
     * Returns false if the node is not a Java node or the command fails.
     */
    public boolean downServerByJavaNM(String serverName, String pid, long shutdownTimeout) {
        try {
            String nodeName = getNodeName(serverName);
            Node node = getNodeClone(nodeName);
            if (!(node instanceof JavaNode)) {
                return false;
            }

            // The domain name is read from the current server context here, not from the
            // domainName field.
            String domainName = JeusEnvironment.currentServerContext().getDomainName();
            Server server = Server.getInstance();
            // Logs in as the server's own login user in SYSTEM_DOMAIN so getUserPass reads that
            // subject's credentials, then logs out straight away.
            SecurityCommonService.loginWithRuntimeException(Subject
                    .makeSubject("SYSTEM_DOMAIN", server.getLoginUserName(), server.getLoginPassword()));
            String[] userpass = getUserPass();
            SecurityCommonService.logoutWithRuntimeException();
            String user = userpass[0];
            String password = userpass[1];

            StringBuilder builder = new StringBuilder();
            // Builds a space-separated command: command, domain, server, user, password, timeout,
            // then the pid only when one is given; with no pid the string ends in a space after
            // the timeout.
            builder.append(NodeManagerCommand.STOP_SERVER).append(" ").append(domainName).append(" ")
                    .append(serverName).append(" ").append(user).append(" ").append(password).append(" ")
                    .append(shutdownTimeout).append(" ");

            if (pid != null && pid.length() > 0) {
                builder.append(pid);
            }

            try {
                node.getNodeHandler().executeCommand(builder.toString());
                if (logger.isLoggable(JeusMessage_NodeManager._74_LEVEL)) {
                    logger.log(JeusMessage_NodeManager._74_LEVEL, JeusMessage_NodeManager._74, serverName);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (NodeManagerCommandException e) {
                if (logger.isLoggable(JeusMessage_NodeManager._75_LEVEL)) {
                    logger.log(JeusMessage_NodeManager._75_LEVEL, JeusMessage_NodeManager._75, serverName, e);
                }
                return false;
            }

        } catch (NoSuchNodeException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Checks the "apply-patch" domain permission and that NodeManager is present, applies the
     * patch, then may continue the rollout to managed servers.
     */
    public void applyPatch(String filename, Set<String> nodeSet, boolean rollingPatch,
                           boolean noDAS, String actionOnError,
                           Map<String, String> resultMap)
            throws NodeManagerCommandException, NoSuchNodeException, IOException {

        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getDomainResourcePermission("apply-patch"));

        if (nodeManager == null) {
            throw new NodeManagerCommandException(
                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._201));
        }

        String result;
        try {
            result = nodeManager
                    .applyPatch(filename, nodeSet, rollingPatch, noDAS, actionOnError, resultMap);
        } catch (RollbackPatchException e) {
            removePatch(new File(filename).getName(), nodeSet, rollingPatch, noDAS, actionOnError, true, resultMap);

            return;
        }

        if (rollingPatch) {
            // && binds tighter than ||, so any of three cases triggers the rollout: noDAS is true;
            // a non-empty nodeSet leaves out the admin node (e.g. {"node2"} while myNodeName is
            // "node1"); or the apply returned null and resultMap is empty.
            if (noDAS || nodeSet != null && !nodeSet.isEmpty() && !nodeSet.contains(myNodeName)
                    || result == null && resultMap.isEmpty()) {
                try {
                    nodeManager.rollingPatchToManagedServers(resultMap);
                } catch (RollbackPatchException e) {
                    // A rollback during the rollout to managed servers is handled like a rollback
                    // during the apply, by removing the patch through its file name.
                    File patchFile = new File(filename);
                    removePatch(patchFile.getName(), nodeSet, rollingPatch, noDAS, actionOnError, true,
                            resultMap);
                }

            }
        }
    }

    /**
     * Plain removal; it delegates with rollback set to false.
     */
    public void removePatch(String filename, Set<String> nodeSet, boolean rollingPatch,
                            boolean noDAS, String actionOnError,
                            Map<String, String> resultMap)
            throws NodeManagerCommandException, NoSuchNodeException, IOException {
        removePatch(filename, nodeSet, rollingPatch, noDAS, actionOnError, false, resultMap);
    }

    public void removePatch(String filename, Set<String> nodeSet, boolean rollingPatch,
                            boolean noDAS, String actionOnError,
                            boolean rollback, Map<String, String> resultMap)
            throws NodeManagerCommandException, NoSuchNodeException, IOException {

        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getDomainResourcePermission("remove-patch"));

        if (nodeManager == null) {
            throw new NodeManagerCommandException(
                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._201));
        }

        // Rejects absolute or drive-qualified names: "/tmp/p.jar" and "C:\p.jar" (":\" found at
        // index 1) throw, while "p.jar" passes; a null or empty name skips the check.
        if (filename != null && !filename.isEmpty()) {
            File patchFile = new File(filename);
            if (patchFile.isAbsolute() || filename.startsWith("/") || filename.indexOf(":/") > 0
                    || filename.indexOf(":\\") > 0) {
                throw new NodeManagerCommandException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._202));
            }
        }

        String result = nodeManager
                .removePatch(filename, nodeSet, rollingPatch, noDAS, actionOnError, rollback, resultMap);
        // Same three-way condition as in applyPatch; when it fails, the local patch directory
        // decides whether the rollout still runs.
        if (rollingPatch && (noDAS || nodeSet != null && !nodeSet.isEmpty() && !nodeSet.contains(myNodeName)
                || result == null && resultMap.isEmpty())) {
            nodeManager.rollingPatchToManagedServers(resultMap);
        } else {
            // The patch file is looked up in the server patch lib directory, or the directory
            // itself when no name is given; a rolling removal whose target no longer exists is
            // rolled out to the managed servers.
            String patchDirPath = JeusEnvironment.currentDomain().getServerPatchLibDirPath();
            File patchDir = new File(patchDirPath);
            File patchFile;

            if (filename != null && !filename.isEmpty()) {
                patchFile = new File(patchDir, filename);
            } else {
                patchFile = patchDir;
            }

            if (rollingPatch && !patchFile.exists()) {
                nodeManager.rollingPatchToManagedServers(resultMap);
            }
        }
    }

    /**
     * Requires the "das-backup" domain permission before the backup file is sent to the node.
     */
    public void sendBackupToNode(File backupFile, String nodeName, String remoteDirPath)
            throws IOException, NoSuchNodeException, NodeManagerCommandException {
        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getDomainResourcePermission("das-backup"));

        nodeManager.sendBackupFileToNode(backupFile, nodeName, remoteDirPath);
    }

    /**
     * getPatchFileList and getPatchInfo both require the "patch-info" domain permission.
     */
    public Map<String, String> getPatchFileList(List<String> nodeList)
            throws NodeManagerCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getDomainResourcePermission("patch-info"));

        return nodeManager.getPatchFileList(nodeList);
    }

    public Map<String, String> getPatchInfo(String nodeName)
            throws NodeManagerCommandException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(
                JeusServerPermissions.getDomainResourcePermission("patch-info"));

        return nodeManager.getPatchInfo(nodeName);
    }

    /**
     * Schedules the work on the system thread pool and returns without waiting for the node
     * manager's reply.
     */
    public void sendSignalToNodeMananager() {
        ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        SendSignalToNodeManager sendSignalToNodeManager = new SendSignalToNodeManager();
        systemThreadPool.schedule(sendSignalToNodeManager);
    }

    /**
     * Each call schedules a new work item with its own fresh result map.
     */
    public void rollingPatchToManagedServers() {
        RollingPatchWorkImpl rollingPatchWork = new RollingPatchWorkImpl();

        ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        systemThreadPool.schedule(rollingPatchWork);
    }

    /**
     * Requires the node's "uninstall" permission, separate from the "install" permission used by
     * the install steps.
     */
    public void uninstall(String nodeName)
            throws IOException, NoSuchNodeException {
        SecurityCommonService.checkPermissionWithRuntimeException(getNodeResourcePermission(nodeName, UNINSTALL));
        nodeManager.uninstall(nodeName);
    }

    /**
     * Central server-to-node lookup used by server start, stop, domain config and patch code; a
     * missing mapping is an error, never a null result.
     */
    public String getNodeName(String serverName) throws NoSuchNodeException {
        String nodeName = serverNodeMap.get(serverName);

        if (nodeName == null) {
            throw new NoSuchNodeException(
                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._13, serverName));
        }

        return nodeName;
    }

    /**
     * Returns the current principal's name and the first Password credential that is not a
     * SystemPassword; with an algorithm it becomes "{alg}password", e.g. algorithm "SHA" and "abc"
     * give "{SHA}abc". If no credential qualifies, the initial value is kept.
     */
    private String[] getUserPass() {
        // get userName and password
        String[] userpass = new String[2];
        String pass = "";
        Subject currentSubject = LoginService.getCurrentSubject();
        String user = currentSubject.getPrincipal().getName();
        for (Object o : currentSubject.getPrivateCredentials(Password.class)) {
            Password password = (Password) o;
            if (password instanceof SystemPassword) {
                continue;
            }
            if (password.getAlgorithm() == null) {
                pass = password.getPassword();
            } else {
                pass = "{" + password.getAlgorithm() + "}" + password.getPassword();
            }
            break;
        }

        userpass[0] = user;
        userpass[1] = pass;

        return userpass;
    }

    private ResourcePermission getNodeResourcePermission(String nodeName, String action) {
        return JeusServerPermissions.getNodeResourcePermission(nodeName, action);
    }

    @Override
    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    @Override
    public void setStartOnBoot(boolean start) {
        this.startOnBoot = start;
    }

    /**
     * An empty cluster list throws NoSuchClusterException; otherwise the admin server is filtered
     * out, e.g. [das, s1, s2] gives [s1, s2]. A cluster holding only the admin server returns an
     * empty list without throwing.
     */
    public List<String> getServerNamesInCluster(String clusterName) throws NoSuchClusterException {
        List<String> clusteredServerNames =
                JEUSConfigurationRoot.getInstance().getDomainDescriptor()
                        .getServerNamesFromClusterName(clusterName);
        if (clusteredServerNames.size() == 0) {
            throw new NoSuchClusterException(ErrorMsgManager.getErrorStringMessage(
                    JeusMessage_NodeManager_Exception._14, clusterName));
        }

        List<String> result = new ArrayList<String>();
        for (String element : clusteredServerNames) {
            if (!element.equals(dasName)) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Every configured server except the admin server, whether or not it has a node name.
     */
    public List<String> getManagedServerNamesInDomain() {
        List<String> allServerNames =
                JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAllServerNames();
        List<String> result = new ArrayList<String>();
        for (String element : allServerNames) {
            if (!element.equals(dasName)) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Passes the earliest start time of the servers mapped to the node along with the version
     * request.
     */
    public String getJeusVersion(String nodeName)
            throws NoSuchNodeException, IOException, NodeManagerCommandException {
        return nodeManager.getJeusVersionWithStartedTime(nodeName, getFirstStartedTime(nodeName));
    }

    /**
     * Starts at Long.MAX_VALUE and keeps the smallest start time, e.g. times 500 and 300 give 300;
     * a node with no mapped servers yields Long.MAX_VALUE.
     */
    private long getFirstStartedTime(String nodeName) {
        long firstStartedTime = Long.MAX_VALUE;

        for (String mappedServer : getServerListMappedNode(nodeName)) {

            long startedTime = ManagedServerManager.getServerInfo(mappedServer).getServerStateInfo()
                    .getStartedTime();
            if (firstStartedTime > startedTime) {
                firstStartedTime = startedTime;
            }
        }

        return firstStartedTime;
    }

    /**
     * Work item that runs the rolling patch under the code subject and removes the patch again
     * when the rollout rolls back.
     */
    private class RollingPatchWorkImpl implements Work {

        private final Map<String, String> resultMap = new HashMap<String, String>();

        public void run() {
            if (logger.isLoggable(JeusMessage_NodeManager._66_LEVEL)) {
                logger.log(JeusMessage_NodeManager._66_LEVEL, JeusMessage_NodeManager._66);
            }

            // Logs in as the code subject for the whole run; the finally block logs out on every
            // path.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();

            try {
                nodeManager.rollingPatchToManagedServers(resultMap);
            } catch (RollbackPatchException e) {
                e.printStackTrace();

                String myNodeName = getInstance().getMyNodeName();
                Node myNode = null;
                try {
                    myNode = nodeManager.getNode(myNodeName);
                } catch (NoSuchNodeException e1) {
                    e1.printStackTrace();
                }

                String patchInfos = "";
                try {
                    NodeHandler nodeHandler = myNode.getNodeHandler();
                    patchInfos = nodeHandler.executeCommand(
                            NodeManagerCommand.GET_ROLLING_PATCH_INFO + " " + JeusEnvironment
                                    .currentDomain().getName());
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NodeManagerCommandException e1) {
                    e1.printStackTrace();
                }

                String nodeNames = null;
                String actionOnError = null;
                String filename = null;
                Set<String> nodeSet = new HashSet<String>();

                List<String> patchOptions = new ArrayList<String>();
                // Splits the reply on spaces and reads by position: token 0 is comma-separated
                // node names, token 2 the error action, token 3 the file name; token 1 is not
                // used. For example "n1,n2 true stop a.jar" gives {n1, n2}, "stop" and "a.jar".
                StringTokenizer tokenizer = new StringTokenizer(patchInfos, " ");
                while (tokenizer.hasMoreTokens()) {
                    patchOptions.add(tokenizer.nextToken());
                }

                for (int i = 0; i < patchOptions.size(); i++) {
                    if (i == 0) {
                        nodeNames = patchOptions.get(i);
                    }

                    if (i == 2) {
                        actionOnError = patchOptions.get(i);
                    }

                    if (i == 3) {
                        filename = patchOptions.get(i);
                    }
                }

                // No node names, or the literal "null", means every node currently in
                // serverNodeMap.
                if (nodeNames == null || nodeNames.isEmpty() || nodeNames.equals("null")) {
                    nodeSet.addAll(getInstance().getNodeSetOnDomain());
                } else {
                    StringTokenizer nodeNameTokenizer = new StringTokenizer(nodeNames, ",");
                    while (nodeNameTokenizer.hasMoreTokens()) {
                        String nodeName = nodeNameTokenizer.nextToken().trim();
                        nodeSet.add(nodeName);
                    }
                }

                try {
                    // Removes the patch as a rolling rollback without skipping the admin server,
                    // collecting results in this work's own map.
                    removePatch(filename, nodeSet, true, false, actionOnError, true, resultMap);
                } catch (NodeManagerCommandException e1) {
                    e1.printStackTrace();
                } catch (NoSuchNodeException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                return;
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_NodeManager._67_LEVEL)) {
                    logger.log(JeusMessage_NodeManager._67_LEVEL, JeusMessage_NodeManager._67, e);
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }

        public String getName() {
            return "RollingPatchWork";
        }

        public void release() {

        }

    }

    /**
     * Scans every mapping and collects the servers whose node equals nodeName; the result is a new
     * list the caller can change.
     */
    public List<String> getServerListMappedNode(String nodeName) {
        List<String> serverList = new ArrayList<String>();

        for (String serverName : serverNodeMap.keySet()) {
            if (serverNodeMap.get(serverName).equals(nodeName)) {
                serverList.add(serverName);
            }
        }

        return serverList;
    }

    /**
     * Collects distinct node names into a new set and wraps it unmodifiable, so it does not follow
     * later map changes.
     */
    public Set<String> getNodeSetOnDomain() {
        Set<String> set = new HashSet<String>();
        set.addAll(serverNodeMap.values());

        return Collections.unmodifiableSet(set);
    }

    /**
     * Work item that sends the admin server's domain, name, address, PID, state and credentials to
     * the admin node, but only when that node is a Java node.
     */
    private class SendSignalToNodeManager implements Work {

        public void run() {
            Node node;
            try {
                node = nodeManager.getNode(myNodeName);
                // A non-Java admin node, or no node for myNodeName, ends the work quietly.
                if (!(node.getType() == NODE_TYPE.JAVA)) {
                    return;
                }
            } catch (NoSuchNodeException e1) {
                return;
            }

            // Credentials are read under the server's login user, then the thread switches to the
            // code subject to send the command.
            SecurityCommonService.loginWithRuntimeException(Subject
                    .makeSubject("SYSTEM_DOMAIN", Server.getInstance().getLoginUserName(), Server.getInstance().getLoginPassword()));
            // get userName and Password.
            String[] userpass = getUserPass();
            String user = userpass[0];
            String pass = userpass[1];
            SecurityCommonService.logoutWithRuntimeException();

            SecurityCommonService.loginCodeSubjectWithRuntimeException();
			/*
			 * Send the DAS info and server state to the Java node manager
			 */

            try {
                // Allows up to 100 attempts, sleeping 1 second while the server's service is not
                // up or after an IOException, so the wait is roughly bounded at 100 seconds;
                // interrupts during sleep are ignored.
                int count = 100;
                String successMsg = null;
                while (count > 0) {
                    count--;

                    JeusServerState serverState = Server.getInstance().getServerState();
                    if (!serverState.isServiceUp()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                        continue;
                    }

                    try {
                        NodeHandler nodeHandler = node.getNodeHandler();
                        String domainName = JeusEnvironment.currentServerContext().getDomainName();
                        String dasName = JeusEnvironment.getCurrentServerName();
                        String dasurl = JeusEnvironment.currentServerContext().getDasHostInfo()
                                .composeServerAddress();
                        // Space-separated fields in order: domain, admin server name, admin
                        // address, this process's PID, server state, user, password.
                        successMsg = nodeHandler.executeCommand(
                                NodeManagerCommand.SET_DAS_INFO + " " + domainName + " " + dasName + " " + dasurl
                                        + " " + CUtility.thisProcessPID + " " + serverState + " " + user + " " + pass);
                    } catch (NodeManagerCommandException e) {
                        if (logger.isLoggable(JeusMessage_NodeManager._58_LEVEL)) {
                            logger.log(JeusMessage_NodeManager._58_LEVEL, JeusMessage_NodeManager._58, e);
                        }
                    } catch (InvalidMessageException e) {
                        if (logger.isLoggable(JeusMessage_NodeManager._59_LEVEL)) {
                            logger.log(JeusMessage_NodeManager._59_LEVEL, JeusMessage_NodeManager._59, e);
                        }
                    } catch (SSLException e) {
                        if (logger.isLoggable(JeusMessage_NodeManager._60_LEVEL)) {
                            logger.log(JeusMessage_NodeManager._60_LEVEL, JeusMessage_NodeManager._60, e);
                        }
                    } catch (IOException e) {
						/*
						 * on I/O failure, wait and try again.
						 */
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                        continue;
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_NodeManager._61_LEVEL)) {
                            logger.log(JeusMessage_NodeManager._61_LEVEL, JeusMessage_NodeManager._61, e);
                        }
                    }

                    // Only the not-up state and IOException retry; a reply or any other logged
                    // failure ends the loop here.
                    break;
                }

                // A null or empty reply, including running out of attempts, is logged as a
                // failure; otherwise the reply text is logged as success.
                if (successMsg == null || successMsg.isEmpty()) {
                    if (logger.isLoggable(JeusMessage_NodeManager._62_LEVEL)) {
                        logger.log(JeusMessage_NodeManager._62_LEVEL, JeusMessage_NodeManager._62);
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_NodeManager._57_LEVEL)) {
                        logger.log(JeusMessage_NodeManager._57_LEVEL, JeusMessage_NodeManager._57, successMsg);
                    }
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }

        public String getName() {
            return SendSignalToNodeManager.class.getSimpleName();
        }

        public void release() {

        }
    }

    /**
     * Null when the admin server has no node name configured.
     */
    public String getMyNodeName() {
        return myNodeName;
    }

    /**
     * startProcess and stopProcess forward node, domain and process names to NodeManager
     * unchanged.
     */
    public void startProcess(String nodeName, String domainName, String processName)
            throws NodeManagerCommandException, IOException, NoSuchNodeException {
        nodeManager.startProcess(nodeName, domainName, processName);
    }

    public void stopProcess(String nodeName, String domainName, String processName)
            throws NodeManagerCommandException, IOException, NoSuchNodeException {
        nodeManager.stopProcess(nodeName, domainName, processName);
    }
}
