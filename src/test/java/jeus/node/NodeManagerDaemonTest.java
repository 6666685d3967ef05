package jeus.node;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jeus.node.exception.NodeManagerCommandException;
import jeus.node.java.JavaNode;
import jeus.nodemanager.NodeManagerConstants;
import jeus.server.TrialDomain;
import jeus.util.JeusVersion;

/**
 * The node manager daemon of a Java node, run as its own process on a copy of the shipped home,
 * driven by the admin server's side of the node manager (JavaNodeManager, JavaNodeHandler).
 */
class NodeManagerDaemonTest {

    private static JavaNode startDaemon(TrialDomain domain) throws Exception {
        int port = TrialDomain.freePort();
        Path nodeManagerHome = domain.home.resolve("nodemanager");
        Files.createDirectories(nodeManagerHome);
        Properties config = new Properties();
        config.setProperty(NodeManagerConstants.HOST, "127.0.0.1");
        config.setProperty(NodeManagerConstants.PORT, String.valueOf(port));
        try (OutputStream out = new FileOutputStream(nodeManagerHome.resolve("jeusnm.xml").toFile())) {
            config.storeToXML(out, null);
        }
        new ProcessBuilder(domain.java("jeus.nodemanager.JeusNodeManager")).redirectErrorStream(true)
                .redirectOutput(domain.home.resolve("nodemanager.log").toFile()).start();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return new JavaNode("node1", "127.0.0.1", port, false, null, null);
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        fail(new String(Files.readAllBytes(domain.home.resolve("nodemanager.log"))));
        return null;
    }

    @Test
    void nodeManagerAnswersAndStopsAServerProcess() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            JavaNode node = startDaemon(domain);
            assertEquals(JeusVersion.getFullVersion(), JavaNodeManager.getNodeManager().getJeusVersion(node));

            Process server = new ProcessBuilder("sleep", "60").start();
            try {
                String stop = "STOP_SERVER " + TrialDomain.DOMAIN + " " + TrialDomain.SERVER + " " + TrialDomain.USER + " "
                        + TrialDomain.PASSWORD + " 5000 " + server.pid();
                // a process is a managed server's only by the pid file the server leaves
                assertThrows(NodeManagerCommandException.class, () -> node.getNodeHandler().executeCommand(stop));
                assertTrue(server.isAlive());
                Path pidFile = domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/servers/" + TrialDomain.SERVER
                        + "/nodemanager/" + TrialDomain.SERVER + ".pid");
                Files.createDirectories(pidFile.getParent());
                Files.write(pidFile, String.valueOf(server.pid()).getBytes());
                assertNull(node.getNodeHandler().executeCommand(stop));
                assertFalse(server.onExit().get().isAlive());

                NodeManagerCommandException e = assertThrows(NodeManagerCommandException.class,
                        () -> node.getNodeHandler().executeCommand("STOP_SERVER " + TrialDomain.DOMAIN + " "
                                + TrialDomain.SERVER + " u p 5000 " + server.pid()));
                assertTrue(e.getMessage().contains("not running"), e.getMessage());
            } finally {
                server.destroyForcibly();
            }
        }
    }

    /**
     * The admin server's domain backup goes from the domain's backup directory into the node
     * manager's; a directory outside it, or a file from outside the domains, is refused.
     */
    @Test
    void nodeManagerTakesInTheDomainBackup() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            JavaNode node = startDaemon(domain);
            Path zip = domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/.backup/" + TrialDomain.DOMAIN + "_packed.zip");
            Files.createDirectories(zip.getParent());
            Files.write(zip, new byte[] { 1 });
            Path backupDir = domain.home.resolve("nodemanager/backup");
            assertEquals(backupDir.toString(), node.getNodeHandler().executeCommand("DOMAIN_BACKUP _null_dir_path_ " + zip));
            assertTrue(Files.exists(backupDir.resolve(zip.getFileName())));

            Path elsewhere = domain.home.resolve("elsewhere");
            assertThrows(NodeManagerCommandException.class,
                    () -> node.getNodeHandler().executeCommand("DOMAIN_BACKUP " + elsewhere + " " + zip));
            assertFalse(Files.exists(elsewhere));
            assertThrows(NodeManagerCommandException.class, () -> node.getNodeHandler()
                    .executeCommand("DOMAIN_BACKUP _null_dir_path_ " + domain.home.resolve("nodemanager/jeusnm.xml")));
            assertFalse(Files.exists(backupDir.resolve("jeusnm.xml")));
        }
    }

    /**
     * The node manager ends a running managed server by the process id the server left in its
     * nodemanager directory (STOP_SERVER without a pid, as ManagedServerManager.downServer sends when
     * the group service knows none); a start through it reaches the launcher, which the licence
     * check refuses, and comes back as a command error.
     */
    @Test
    void nodeManagerStopsARunningManagedServerAndReportsARefusedStart() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            JavaNode node = startDaemon(domain);
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
            Path pidFile = domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/servers/" + TrialDomain.SERVER + "/nodemanager/"
                    + TrialDomain.SERVER + ".pid");
            ProcessHandle server = ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pidFile)).trim())).get();

            assertNull(node.getNodeHandler().executeCommand("STOP_SERVER " + TrialDomain.DOMAIN + " " + TrialDomain.SERVER + " "
                    + TrialDomain.USER + " " + TrialDomain.PASSWORD + " 10000 "));
            assertFalse(server.onExit().get(30, TimeUnit.SECONDS).isAlive());
            assertFalse(Files.exists(pidFile));

            NodeManagerCommandException e = assertThrows(NodeManagerCommandException.class,
                    () -> JavaNodeManager.getNodeManager().runStartManagedServerCommand(node, "localhost:" + domain.adminPort,
                            TrialDomain.DOMAIN, TrialDomain.SERVER, TrialDomain.USER, TrialDomain.PASSWORD, false, false));
            assertTrue(e.getMessage().contains("launcher"), e.getMessage());
            node.getNodeHandler().disconnect();
        }
    }
}
