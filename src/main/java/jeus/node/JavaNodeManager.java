package jeus.node;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import jeus.node.exception.NoSuchNodeException;
import jeus.node.exception.NodeManagerCommandException;
import jeus.nodemanager.command.NodeManagerCommand;
import jeus.server.admin.ManagedServerState;
import jeus.util.logging.JeusLogger;

/**
 * Sends commands to the node manager daemons of the Java nodes. A command is one line, the
 * command name and its arguments separated by blanks; the daemon's reply is returned as text.
 */
public class JavaNodeManager {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.node.java");

    private static JavaNodeManager javaNodeManager;

    /**
     * The reply of a start: the server is running, or it waits on standby.
     */
    private static final String RUNNING = "10";
    private static final String STANDBY = "11";

    private JavaNodeManager() {
    }

    static synchronized JavaNodeManager getNodeManager() {
        if (javaNodeManager == null) {
            javaNodeManager = new JavaNodeManager();
        }
        return javaNodeManager;
    }

    private static Node getNode(String nodeName) throws NoSuchNodeException {
        try {
            return NodeManager.getInstance().getNode(nodeName);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String command(NodeManagerCommand command, Object... arguments) {
        StringBuilder sb = new StringBuilder(command.toString());
        for (Object argument : arguments) {
            sb.append(' ').append(argument);
        }
        return sb.toString();
    }

    protected ManagedServerState runStartManagedServerCommand(Node node, String dasUrl, String domainName,
            String serverName, String jeusUser, String jeusPass, boolean force, boolean standby)
            throws NoSuchNodeException, IOException, NodeManagerCommandException {
        StringBuilder sb = new StringBuilder(NodeManagerCommand.START_MANAGED_SERVER.toString());
        sb.append(" -dasurl ").append(dasUrl).append(" -domain ").append(domainName).append(" -server ")
                .append(serverName);
        if (force) {
            sb.append(" -force");
        }
        if (standby) {
            sb.append(" -standby");
        }
        sb.append(" -u ").append(jeusUser).append(" -p ").append(jeusPass);

        String reply = node.getNodeHandler().executeCommand(sb.toString());
        reply = reply == null ? "" : reply.trim();
        if (reply.equals(RUNNING)) {
            return ManagedServerState.RUNNING;
        } else if (reply.equals(STANDBY)) {
            return ManagedServerState.STANDBY;
        }
        return ManagedServerState.FAILED;
    }

    public String getJeusVersion(Node node) throws IOException, NodeManagerCommandException {
        return node.getNodeHandler().getJeusVersion();
    }

    /**
     * Asks the node manager of the node to take the backup file into the given directory.
     */
    public void sendBackupFileToNode(File backupFile, String nodeName, String remoteDirPath) throws IOException,
            NodeManagerCommandException, NoSuchNodeException {
        getNode(nodeName).getNodeHandler().executeCommand(
                command(NodeManagerCommand.DOMAIN_BACKUP, remoteDirPath, backupFile.getAbsolutePath()));
    }

    /**
     * Runs the command on each node and records the reply, or the failure, under the node name;
     * with actionOnError "stop" the first failure ends the run. Returns the nodes that failed.
     */
    private String runOnNodes(Set<String> nodeSet, String commandLine, String actionOnError,
            Map<String, String> resultMap) throws NoSuchNodeException {
        StringBuilder failed = new StringBuilder();
        for (String nodeName : nodeSet) {
            Node node = getNode(nodeName);
            try {
                resultMap.put(nodeName, node.getNodeHandler().executeCommand(commandLine));
            } catch (Exception e) {
                resultMap.put(nodeName, e.getMessage());
                if (failed.length() > 0) {
                    failed.append(", ");
                }
                failed.append(nodeName);
                if (logger.isLoggable(java.util.logging.Level.FINE)) {
                    logger.log(java.util.logging.Level.FINE, "failed on node " + nodeName + ": " + commandLine, e);
                }
                if ("stop".equalsIgnoreCase(actionOnError)) {
                    break;
                }
            }
        }
        return failed.toString();
    }

    public String applyPatch(String filename, Set<String> nodeSet, boolean rollingPatch, boolean noDAS,
            String actionOnError, Map<String, String> resultMap) throws NodeManagerCommandException,
            NoSuchNodeException {
        return runOnNodes(nodeSet, command(NodeManagerCommand.APPLY_PATCH, filename, rollingPatch, noDAS, actionOnError),
                actionOnError, resultMap);
    }

    public String removePatch(String filename, Set<String> nodeSet, boolean rollingPatch, boolean noDAS,
            String actionOnError, boolean rollback, Map<String, String> resultMap)
            throws NodeManagerCommandException, NoSuchNodeException {
        return runOnNodes(nodeSet,
                command(NodeManagerCommand.REMOVE_PATCH, filename, rollingPatch, noDAS, actionOnError, rollback),
                actionOnError, resultMap);
    }

    /**
     * The patch files of each node, as its node manager lists them.
     */
    public Map<String, String> getPatchFileList(List<String> nodeList) throws NodeManagerCommandException,
            NoSuchNodeException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String nodeName : nodeList) {
            try {
                result.put(nodeName, getNode(nodeName).getNodeHandler().executeCommand(
                        command(NodeManagerCommand.PATCH_INFO)));
            } catch (IOException e) {
                throw new NodeManagerCommandException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * The patch information of a node: each "name=value" line of its reply.
     */
    public Map<String, String> getPatchInfo(String nodeName) throws NodeManagerCommandException, NoSuchNodeException {
        String reply;
        try {
            reply = getNode(nodeName).getNodeHandler().executeCommand(command(NodeManagerCommand.PATCH_INFO));
        } catch (IOException e) {
            throw new NodeManagerCommandException(e.getMessage(), e);
        }
        Map<String, String> info = new HashMap<String, String>();
        if (reply != null) {
            for (String line : reply.split("\r?\n")) {
                int index = line.indexOf('=');
                if (index > 0) {
                    info.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        }
        return info;
    }

    /**
     * Tells the node manager of every Java node to restart its managed servers with the patches
     * of the admin server.
     */
    public void rollingPatchToManagedServers(Map<String, String> resultMap) throws NodeManagerCommandException,
            NoSuchNodeException, IOException {
        for (Node node : NodeManager.javaNodes) {
            resultMap.put(node.getNodeName(),
                    node.getNodeHandler().executeCommand(command(NodeManagerCommand.ROLLING_PATCH)));
        }
    }
}
