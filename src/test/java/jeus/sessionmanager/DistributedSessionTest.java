package jeus.sessionmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.naming.Context;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;
import jeus.sessionmanager.distributed.replication.DistributedBackupWork;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableObjectSession;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

/**
 * The distributed session manager of a running full-profile domain with cluster1 of server1 and
 * server2, whose EJB engines take the answer of an edition 5 licence (LicensedStart$Edition5Managed):
 * an idle stateful bean on server1 is passivated to the file store under the server's workspace
 * after the passivation-timeout of its jeus-ejb-dd.xml (the EJB engine's passivation task runs
 * every second) and read back with its state on its next call; the state of a @Clustered stateful
 * bean deployed to the cluster, written through a server as soon as it has started again (server2,
 * then server1 while server2 runs), is read through the other server, with the same client
 * reference, once the first has stopped (last, as it stops servers).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DistributedSessionTest {
    private static final String SERVER2 = "server2";
    private static TrialDomain domain;
    private static int server2Port;
    private static JMXConnector admin;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        domain.edition5 = true;
        domain.editDomainXml(xml -> xml.replaceFirst("(?s)(<name>server1</name>.*?)<use-ejb-engine>",
                "$1<ejb-engine><resolution>1000</resolution></ejb-engine><use-ejb-engine>"));
        server2Port = domain.addServer(SERVER2);
        domain.addCluster("cluster1", TrialDomain.SERVER, SERVER2);
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        admin = TrialApplications.admin(domain);
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    @Test
    @Order(1)
    void idleStatefulBeanIsPassivatedToTheFileStoreAndActivatedWithItsState() throws Exception {
        Path jar = TrialApplications.jar(Files.createTempDirectory("trial").resolve("idle.jar"), Map.of(
                "trial.Idle", "package trial; @javax.ejb.Remote public interface Idle { String add(int n); }",
                "trial.IdleBean", "package trial; @javax.ejb.Stateful public class IdleBean implements Idle {"
                        + " private int total, passivated, activated;"
                        + " @javax.ejb.PrePassivate void passivate() { passivated++; } @javax.ejb.PostActivate void activate() { activated++; }"
                        + " public String add(int n) { total += n; return total + \" \" + passivated + \" \" + activated; } }"),
                Map.of("META-INF/beans.xml", "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\"/>",
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><jeus-bean><ejb-name>IdleBean</ejb-name>"
                                + "<object-management><passivation-timeout>2000</passivation-timeout></object-management></jeus-bean></beanlist></jeus-ejb-dd>"));
        deploy("idle", jar);
        try (URLClassLoader classes = TrialApplications.classes(jar)) {
            Object idle = SessionAndWorkAreaTest.lookup(classes, domain.serverPort, "java:global/idle/IdleBean!trial.Idle");
            assertEquals("2 0 0", SessionAndWorkAreaTest.call(classes, idle, "add", 2));
            Path sessions = domain.home.resolve("domains").resolve(TrialDomain.DOMAIN).resolve("servers").resolve(TrialDomain.SERVER);
            long end = System.currentTimeMillis() + 30_000;
            while (storedBytes(sessions) == 0 && System.currentTimeMillis() < end)
                Thread.sleep(200);
            assertTrue(storedBytes(sessions) > 0, "nothing passivated under " + sessions);
            assertEquals("5 1 1", SessionAndWorkAreaTest.call(classes, idle, "add", 3));
        }
    }

    @Test
    @Order(2)
    void clusteredStatefulStateIsReadThroughTheOtherServerAfterTheServerThatHeldItStops() throws Exception {
        Path jar = TrialApplications.jar(Files.createTempDirectory("trial").resolve("kept.jar"), Map.of(
                "trial.Kept", "package trial; @javax.ejb.Remote public interface Kept { String add(int n); }",
                "trial.KeptBean", "package trial; @javax.ejb.Stateful @jeus.ejb.Clustered public class KeptBean implements Kept {"
                        + " private int total; public String add(int n) { total += n; return total + \" \" + jeus.util.server.JeusEnvironment.getCurrentServerName(); } }"),
                Map.of("META-INF/beans.xml", "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\"/>"));
        deploy("kept", jar);
        // idle's module leaves the cluster: its managers' stop stops each server's session engine, which kept's managers
        // go on using, so the other server no longer answers the join of a server started again
        onCluster("undeploy", "idle");
        // the client is a process of its own, with the module's classes
        List<String> command = domain.java(Client.class.getName(), String.valueOf(domain.serverPort));
        int classPath = command.indexOf("-classpath") + 1;
        command.set(classPath, command.get(classPath) + File.pathSeparator + jar);
        Process client = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader answers = new BufferedReader(new InputStreamReader(client.getInputStream()));
        try (Writer toClient = new OutputStreamWriter(client.getOutputStream())) {
            // written through server2 as soon as it has started again, read through server1 once its stop script ends server2
            domain.stopServer(SERVER2, server2Port);
            assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
            write(toClient, answers, SERVER2);
            Process stop = new ProcessBuilder("sh", domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/servers/" + SERVER2 + "/bin/stopServer").toString())
                    .inheritIO().start();
            assertEquals(0, stop.waitFor());
            domain.stopServer(SERVER2, server2Port);
            assertEquals("9 " + TrialDomain.SERVER, order(toClient, answers, "add"));
            // written through server1 as soon as it has started again while server2 ran, read through server2 once server1 stops
            assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
            // idle's module comes and leaves again, which stops the session engine of server2 too
            onCluster("deploy", "idle");
            onCluster("undeploy", "idle");
            domain.stopServer(TrialDomain.SERVER, domain.serverPort);
            assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
            write(toClient, answers, TrialDomain.SERVER);
            domain.stopServer(TrialDomain.SERVER, domain.serverPort);
            assertEquals("9 " + SERVER2, order(toClient, answers, "add"));
        } finally {
            client.destroyForcibly();
        }
    }

    /** A backup chunk keeps the sessions written before one whose write fails (a session with no id). */
    @Test
    void backupChunkKeepsTheSessionsWrittenBeforeOneThatFailsToSerialize() throws Exception {
        Map<String, Object> sessions = new LinkedHashMap<>();
        DistributableObjectSession written = new DistributableObjectSession(Constants.DUMMY_SESSION_CONFIG);
        written.initialize("written");
        sessions.put("written", written);
        sessions.put("failing", new DistributableObjectSession(Constants.DUMMY_SESSION_CONFIG));
        SessionByteArrayOutputStream chunk = new SessionByteArrayOutputStream(1024, 0);
        assertEquals(1, DistributedBackupWork.serializeSessions(sessions, chunk));
        ByteArraySessionImpl backup = new ByteArraySessionImpl();
        backup.readSession(chunk.getByteArray(), 0, chunk.getCount());
        assertEquals("written", backup.getInternalId());
    }

    /**
     * The client: logged in on its thread as a user, through the given port; for each line "new"
     * looks KeptBean up again, adds 2 and 3 and answers the total and the server that holds it; for
     * "add", adds 4 through the reference it holds and answers again.
     */
    public static class Client {
        public static void main(String[] args) throws Exception {
            // logged in on the thread: the failover looks the bean up on the other server as this user
            Context naming = TrialApplications.naming(Integer.parseInt(args[0]), TrialDomain.USER, TrialDomain.PASSWORD, true);
            BufferedReader orders = new BufferedReader(new InputStreamReader(System.in));
            Object kept = null;
            for (String order = orders.readLine(); order != null; order = orders.readLine()) {
                try {
                    if (order.equals("new")) {
                        kept = naming.lookup("java:global/kept/KeptBean!trial.Kept");
                        kept.getClass().getMethod("add", int.class).invoke(kept, 2);
                    }
                    System.out.println("kept " + kept.getClass().getMethod("add", int.class).invoke(kept, order.equals("new") ? 3 : 4));
                } catch (InvocationTargetException e) {
                    System.out.println("kept " + e.getCause());
                }
            }
        }
    }

    /** Gives the client an order and answers its answer (its other lines are its log). */
    private static String order(Writer toClient, BufferedReader answers, String order) throws Exception {
        toClient.write(order + "\n");
        toClient.flush();
        for (String line = answers.readLine(); line != null; line = answers.readLine())
            if (line.startsWith("kept "))
                return line.substring(5);
        throw new AssertionError("the client ended without answering");
    }

    /** Has the client take new references until one is held on the server and written to (5). */
    private static void write(Writer toClient, BufferedReader answers, String server) throws Exception {
        String answer = null;
        for (int i = 0; i < 20 && !("5 " + server).equals(answer); i++)
            answer = order(toClient, answers, "new");
        assertEquals("5 " + server, answer);
    }

    /** Installs the module and deploys it to cluster1. */
    private static void deploy(String id, Path jar) throws Exception {
        DeploymentResult result = TrialApplications.install(admin.getMBeanServerConnection(), id, jar);
        assertTrue(result.isSuccessful(), result.getMessage());
        onCluster("deploy", id);
    }

    /** Deploys or undeploys an installed module on cluster1. */
    private static void onCluster(String operation, String id) throws Exception {
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        description.setClusterNames(Set.of("cluster1"));
        DeploymentResult result = (DeploymentResult) connection.invoke(TrialApplications.service(connection), operation, new Object[] { id, description },
                new String[] { String.class.getName(), ApplicationDeploymentDescription.class.getName() });
        assertTrue(result.isSuccessful(), result.getMessage() + result.getTargetMessageTable() + result.getTargetExceptionTable());
    }

    private static long storedBytes(Path server) throws Exception {
        try (Stream<Path> files = Files.walk(server)) {
            return files.filter(file -> file.toString().endsWith(".fdb")).mapToLong(file -> file.toFile().length()).sum();
        }
    }
}
