package jeus.node;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.node.exception.NoSuchNodeException;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.java.JavaNode;
import jeus.node.util.NodeNameReader;
import jeus.nodemanager.command.NodeManagerCommand;
import jeus.server.admin.ManagedServerState;
import jeus.util.console.ServerOptionParser;
import jeus.util.net.NetworkConstants;

/**
 * The start command of a managed server as it goes to the node manager of a Java node, over the
 * node manager's line protocol, to a node manager played by the test on the loopback; and
 * NodeManager on its nodes file: the process commands it sends to a node, and the file it saves.
 */
class JavaNodeManagerTest {
    private static final String MAGIC = "_NM973630NM_";

    private ServerSocket serverSocket;
    private Thread daemon;
    private final List<String> commands = new CopyOnWriteArrayList<String>();

    @TempDir
    Path dir;

    /**
     * Answers CONNECT and the JAVA ping with OK, and every other command with the given reply.
     */
    private JavaNode nodeManagerReplying(final String startReply) throws Exception {
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName(NetworkConstants.LOCAL_LOOPBACK_ADDRESS));
        serverSocket.setSoTimeout(10000);
        daemon = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                String line;
                while ((line = in.readLine()) != null) {
                    String command = line.substring(MAGIC.length());
                    String reply = command.equals("CONNECT") || command.equals("JAVA") ? "OK" : startReply;
                    if (!command.equals("JAVA")) {
                        commands.add(command);
                    }
                    out.write(MAGIC + reply + "\r\n");
                    out.flush();
                }
            } catch (Exception e) {
                // the test ended the connection
            }
        });
        daemon.start();
        return new JavaNode("node1", NetworkConstants.LOCAL_LOOPBACK_ADDRESS, serverSocket.getLocalPort(), false, null, null);
    }

    private NodeManager nodeManagerOf(String nodes) throws Exception {
        SSHNodeManager.jeus_home = dir.toString();
        NodeManager.nodesXml = dir.resolve("nodes.xml").toFile();
        NodeManager.lockFile = dir.resolve(".nodes.xml.lck").toFile();
        Files.write(NodeManager.nodesXml.toPath(), ("<nodes xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">" + nodes
                + "</nodes>").getBytes(StandardCharsets.UTF_8));
        return new NodeManager();
    }

    @AfterEach
    void close() throws Exception {
        NodeManager.javaNodes.clear();
        NodeManager.nodesXml = NodeNameReader.getNodesXmlFile();
        NodeManager.lockFile = NodeNameReader.getNodeLockFile();
        SSHNodeManager.jeus_home = NodeNameReader.getJeusHome();
        if (serverSocket != null) {
            serverSocket.close();
        }
        if (daemon != null) {
            daemon.join(10000);
        }
    }

    @Test
    void startCommandCarriesTheServerOptions() throws Exception {
        JavaNode node = nodeManagerReplying("OK 10");
        ManagedServerState state = JavaNodeManager.getNodeManager().runStartManagedServerCommand(node,
                "localhost:9736", "d1", "ms1", "administrator", "secret", true, false);
        node.getNodeHandler().disconnect();

        assertEquals(ManagedServerState.RUNNING, state);
        assertEquals("CONNECT", commands.get(0));
        String[] words = commands.get(1).split(" ");
        assertEquals(NodeManagerCommand.START_MANAGED_SERVER.toString(), words[0]);

        // the node manager hands the rest on to the server start, whose parser must read it
        ServerOptionParser parser = new ServerOptionParser();
        parser.parse(Arrays.copyOfRange(words, 1, words.length));
        assertEquals("localhost:9736", parser.getDasUrl());
        assertEquals("d1", parser.getDomainName());
        assertEquals("ms1", parser.getServerName());
        assertEquals("administrator", parser.getUsername());
        assertEquals("secret", parser.getPassword());
        assertTrue(parser.isStartForce());
        assertFalse(parser.isStandby());
    }

    @Test
    void startRepliesGiveTheServerState() throws Exception {
        JavaNode node = nodeManagerReplying("OK 11");
        assertEquals(ManagedServerState.STANDBY, JavaNodeManager.getNodeManager().runStartManagedServerCommand(node,
                "localhost:9736", "d1", "ms1", "administrator", "secret", false, true));
        assertTrue(commands.get(1).contains(" -standby"));
        node.getNodeHandler().disconnect();
    }

    @Test
    void failedStartIsReportedAsACommandError() throws Exception {
        JavaNode node = nodeManagerReplying("ERR server ms1 is already running");
        jeus.node.exception.NodeManagerCommandException e = assertThrows(jeus.node.exception.NodeManagerCommandException.class,
                () -> JavaNodeManager.getNodeManager().runStartManagedServerCommand(node, "localhost:9736", "d1", "ms1",
                        "administrator", "secret", false, false));
        assertTrue(e.getMessage().contains("already running"));
        node.getNodeHandler().disconnect();
    }

    @Test
    void refusedProcessStartAndUnknownNodeReachTheCaller() throws Exception {
        JavaNode node = nodeManagerReplying("ERR process p1 is not configured");
        NodeManager manager = nodeManagerOf("<node><name>node1</name><host>" + node.getHostName() + "</host><java><port>"
                + node.getPort() + "</port><use-ssl>false</use-ssl></java></node>");
        try {
            assertThrows(NodeManagerCommandException.class, () -> manager.startProcess("node1", "d1", "p1"));
            assertThrows(NoSuchNodeException.class, () -> manager.stopProcess("node2", "d1", "p1"));
        } finally {
            manager.getNode("node1").getNodeHandler().disconnect();
        }
    }

    @Test
    void nodeWhosePasswordCannotBeDecryptedStaysInTheSavedFile() throws Exception {
        NodeManager manager = nodeManagerOf("<node><name>node1</name><host>localhost</host><java>"
                + "<truststore-password>{base64}not base64!</truststore-password><use-ssl>false</use-ssl></java></node>");
        manager.addNode(new JavaNode("node2", "localhost", 7731, false, null, null));

        String saved = new String(Files.readAllBytes(NodeManager.nodesXml.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("<name>node1</name>") && saved.contains("{base64}not base64!"), saved);
        assertTrue(saved.contains("<name>node2</name>"), saved);
    }
}
