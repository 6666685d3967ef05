package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationManagerAgentServiceMBean;
import jeus.server.service.internal.ConfigurationManagerMBean;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * A cluster of two managed servers, server1 and server2, on a full-profile trial copy of home/ with
 * a data source of the cluster; the tests run in order on the one domain start, server2 being
 * stopped and started again in the deployment's test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClusterDomainTest {
    static final String CLUSTER = "cluster1";
    static final String SERVER2 = "server2";
    static final String NODE = "java:global/nodes/NodeBean!trial.Node";

    private static TrialDomain domain;
    private static int server2Port;
    private static JMXConnector admin;
    private static MBeanServerConnection connection;
    private static Path nodes;
    private static URLClassLoader classes;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // a client of another process may look the data sources up (server2 copies server1's element)
        domain.editDomainXml(xml -> xml.replaceFirst("(<name>server1</name>)", "$1<data-source-remote-lookup>true</data-source-remote-lookup>"));
        // server2's port is kept for the later stop, restart and direct connections.
        server2Port = domain.addServer(SERVER2);
        domain.addCluster(CLUSTER, TrialDomain.SERVER, SERVER2);
        // The data source is named by the cluster and defined in the domain's resources. The
        // second replace needs "</servers>" followed by a newline; without that text, no resources
        // are added and the jdbc/ds lookup fails.
        domain.editDomainXml(xml -> xml.replace("<name>" + CLUSTER + "</name>", "<name>" + CLUSTER + "</name><data-sources><data-source>ds</data-source></data-sources>")
                .replace("</servers>\n", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("ds", "ds") + "</data-source></resources>"));
        // Each start's launch log is the failure message. The admin server starts first, then the
        // two managed servers.
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        admin = TrialApplications.admin(domain);
        connection = admin.getMBeanServerConnection();
        // The bean returns the name of the server it runs on, which is how the tests see which
        // server served a call.
        nodes = TrialApplications.jar(Files.createTempDirectory("trial").resolve("nodes.jar"), Map.of(
                "trial.Node", "package trial; @javax.ejb.Remote public interface Node { String server(); }",
                "trial.NodeBean", "package trial; @jeus.ejb.Clustered @javax.ejb.Stateless public class NodeBean implements Node {"
                        + " public String server() { return jeus.util.server.JeusEnvironment.getCurrentServerName(); } }"),
                Map.of("META-INF/beans.xml", "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>"));
        // The jar's classes are loaded here because the test has no compile-time type for
        // trial.Node.
        classes = TrialApplications.classes(nodes);
    }

    @AfterAll
    static void stop() throws Exception {
        // Each resource is checked for null because start may fail partway through.
        if (admin != null)
            admin.close();
        if (classes != null)
            classes.close();
        if (domain != null)
            domain.close();
    }

    static void succeeds(DeploymentResult result) {
        // The message carries every target's message and exception, so a failure names the server
        // that refused.
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    static Object domainCall(String operation, String server) throws Exception {
        // The first J2EEDomain found is used; the query expects only one.
        ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
        return connection.invoke(domainMBean, operation, new Object[] { server }, new String[] { String.class.getName() });
    }

    static DeploymentResult deployToCluster(String id) throws Exception {
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        description.setClusterNames(Set.of(CLUSTER));
        // The signature strings must match deploy's parameter types exactly, or the invocation is
        // not resolved.
        return (DeploymentResult) connection.invoke(TrialApplications.service(connection), "deploy", new Object[] { id, description },
                new String[] { "java.lang.String", ApplicationDeploymentDescription.class.getName() });
    }

    /** Looks NodeBean up in a context, as a client of another process, with the module's classes. */
    static Object node(Context naming) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try {
            // The context loader is set during the lookup so the returned view can resolve
            // trial.Node. It is restored in finally.
            Thread.currentThread().setContextClassLoader(classes);
            return naming.lookup(NODE);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The name of the server whose NodeBean answers a call of the view, with the module's classes. */
    static String server(Object node) throws Throwable {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classes);
            // The call goes through reflection because Node is known only through the loaded jar.
            return (String) node.getClass().getMethod("server").invoke(node);
        } catch (InvocationTargetException e) {
            // The bean's own exception is rethrown instead of the reflection wrapper.
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The admin server knows the cluster and reports both servers RUNNING; each server names its cluster and binds its data source. */
    @Test
    @Order(1)
    void bothServersOfTheClusterRunWithItsDataSource() throws Exception {
        ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
        assertEquals(Set.of(CLUSTER), connection.getAttribute(domainMBean, "AllClusterNames"));
        for (String server : new String[] { TrialDomain.SERVER, SERVER2 })
            assertEquals("RUNNING", domainCall("getServerState", server));
        // ports and servers are parallel arrays; index i pairs each server with its port.
        int[] ports = { domain.serverPort, server2Port };
        String[] servers = { TrialDomain.SERVER, SERVER2 };
        for (int i = 0; i < 2; i++) {
            try (JMXConnector managed = TrialApplications.connect(ports[i], servers[i])) {
                MBeanServerConnection managedConnection = managed.getMBeanServerConnection();
                ObjectName server = managedConnection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
                assertEquals(CLUSTER, managedConnection.getAttribute(server, "ClusterName"));
            }
            // Finding jdbc/ds on server2 as well shows that it got server1's remote-lookup
            // setting.
            assertNotNull(TrialApplications.naming(ports[i]).lookup("jdbc/ds"));
        }
    }

    /** Deployed to the cluster while server2 is down, the module runs on server1 and, from server2's next start, on server2. */
    @Test
    @Order(2)
    void moduleDeployedToTheClusterRunsOnItsServers() throws Throwable {
        succeeds(TrialApplications.install(connection, "nodes", nodes));
        // a server of the cluster is deployed to through its cluster only
        DeploymentResult refused = TrialApplications.deploy(connection, "nodes", TrialDomain.SERVER);
        assertFalse(refused.isSuccessful());
        assertTrue(refused.getMessage().contains("cluster name " + CLUSTER), refused.getMessage());
        // server2 is down during the cluster deploy, so only server1 runs the module until server2
        // starts again.
        domain.stopServer(SERVER2, server2Port);
        succeeds(deployToCluster("nodes"));
        assertEquals(TrialDomain.SERVER, server(node(TrialApplications.naming(domain.serverPort))));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        // a client's lookup may be served by either server of the cluster: server2's own managed objects show the module
        try (JMXConnector server2 = TrialApplications.connect(server2Port, SERVER2)) {
            assertFalse(server2.getMBeanServerConnection().queryNames(new ObjectName("*:j2eeType=EJBModule,J2EEServer=" + SERVER2 + ",name=nodes,*"), null).isEmpty());
        }
    }

    static ClusterType cluster(DomainType domain, String name) {
        // Returns null when the domain has no cluster of that name.
        return domain.getClusters().getCluster().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Through the admin server's configuration manager (lock, edit, activate): cluster2 added, then
     * server3 added to the domain and to cluster2, are taken by the admin server and by the running
     * server1.
     */
    @Test
    @Order(3)
    void clusterAndItsServerAddedOnTheRunningDomain() throws Exception {
        ConfigurationManagerMBean manager = JMX.newMBeanProxy(connection, connection.queryNames(new ObjectName("*:jeusType=ConfigurationManager,*"), null)
                .iterator().next(), ConfigurationManagerMBean.class);
        // Every edit follows the same order: lock, take the editing copy, save, then activate.
        manager.tryLock();
        DomainType edited = (DomainType) manager.getEditingDomainType();
        ClusterType cluster2 = new ClusterType();
        cluster2.setName("cluster2");
        cluster2.setServers(new ClusterServersType());
        edited.getClusters().getCluster().add(cluster2);
        manager.saveDomainType(edited);
        ConfigurationChange added = manager.activate().get(ConfigurationType.DOMAIN_TYPE);
        // The assertion checks the activation result at the exact path of the new cluster, and the
        // change's details are the message.
        assertTrue(added.getChildChange(QueryFactory.getClusterList()).getChildChange(QueryFactory.getCluster("cluster2")).getResult().isActivated(), added.getDetails());

        // The second edit locks again and starts from a fresh editing copy, which holds cluster2
        // from the first activation.
        manager.tryLock();
        edited = (DomainType) manager.getEditingDomainType();
        ServerType server3 = new ServerType();
        server3.setName("server3");
        ListenerType base = new ListenerType();
        base.setName("base");
        base.setListenAddress("localhost");
        // server3 gets a free port but is never started; only its configuration is checked.
        base.setListenPort(TrialDomain.freePort());
        server3.setListeners(new ListenersType());
        server3.getListeners().setBase("base");
        server3.getListeners().getListener().add(base);
        edited.getServers().getServer().add(server3);
        // cluster2 is read again from the new editing copy, because the first edit's object
        // belongs to the old copy.
        cluster2 = cluster(edited, "cluster2");
        // This guard covers a cluster that comes back with no servers element.
        if (!cluster2.isSetServers())
            cluster2.setServers(new ClusterServersType());
        cluster2.getServers().getServerName().add("server3");
        manager.saveDomainType(edited);
        ConfigurationChange joined = manager.activate().get(ConfigurationType.DOMAIN_TYPE);
        assertTrue(joined.getChildChange(QueryFactory.getClusterServerList("cluster2")).getChildChange(QueryFactory.getClusterServer("cluster2", "server3"))
                .getResult().isActivated(), joined.getDetails());

        ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
        assertEquals(Set.of(CLUSTER, "cluster2"), connection.getAttribute(domainMBean, "AllClusterNames"));
        try (JMXConnector server1 = TrialApplications.connect(domain.serverPort, TrialDomain.SERVER)) {
            MBeanServerConnection server1Connection = server1.getMBeanServerConnection();
            ConfigurationManagerAgentServiceMBean agent = JMX.newMBeanProxy(server1Connection, server1Connection.queryNames(
                    new ObjectName("*:jeusType=ConfigurationManagerAgentService,*"), null).iterator().next(), ConfigurationManagerAgentServiceMBean.class);
            // server1's running configuration shows the change reached a managed server, not only
            // the admin server.
            DomainType running = (DomainType) agent.getServerRunningConfig();
            assertEquals(List.of("server3"), cluster(running, "cluster2").getServers().getServerName());
        }
    }

    /**
     * A client of its own process names both servers in its provider URL (ClusterContext); with the
     * server that served its clustered stateless bean stopped, the bean it holds and its new lookups
     * go on through the other.
     */
    @Test
    @Order(4)
    void clusterContextAndClusteredBeanFailOverToTheOtherServer() throws Throwable {
        List<String> command = domain.java(Client.class.getName(), "127.0.0.1:" + domain.serverPort + ",127.0.0.1:" + server2Port);
        // This needs domain.java to emit "-classpath"; without it, indexOf gives -1 and the index
        // becomes 0, which overwrites the program. nodes.jar is appended so the client can load
        // trial.Node.
        int classPath = command.indexOf("-classpath") + 1;
        command.set(classPath, command.get(classPath) + File.pathSeparator + nodes);
        // stderr goes to the test's output; stdout carries the answers and the client's log.
        Process client = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader answers = new BufferedReader(new InputStreamReader(client.getInputStream()));
        try (Writer toClient = new OutputStreamWriter(client.getOutputStream())) {
            String first = answer(answers);
            String other = first.equals(SERVER2) ? TrialDomain.SERVER : SERVER2;
            // Whichever server answered first is the one stopped.
            domain.stopServer(first, first.equals(SERVER2) ? server2Port : domain.serverPort);
            toClient.write("stopped\n");
            toClient.flush();
            // Both the held reference and a new lookup must now be served by the remaining server,
            // e.g. "server1 server1".
            assertEquals(other + " " + other, answer(answers));
        } finally {
            // The client is killed in finally so a client that hangs does not outlive the test.
            client.destroyForcibly();
        }
    }

    /**
     * The client: looks NodeBean up through the cluster's servers and answers the server that served
     * its call; once a line tells it that server has stopped, answers the servers that serve a call
     * through the same reference and one through a new lookup. The user is logged in on its thread:
     * the failover's own lookups of the bean's other links carry it.
     */
    public static class Client {
        public static void main(String[] args) throws Exception {
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put("jeus.jndi.compat", "true");
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.PROVIDER_URL, args[0]);
            env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
            env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
            Context naming = new InitialContext(env);
            Object node = naming.lookup(NODE);
            Method server = node.getClass().getMethod("server");
            // The "node " prefix separates answers from the client's log lines.
            System.out.println("node " + server.invoke(node));
            // This blocks until the test writes that the first server has stopped.
            new BufferedReader(new InputStreamReader(System.in)).readLine();
            try {
                System.out.println("node " + server.invoke(node) + " " + server.invoke(naming.lookup(NODE)));
            } catch (InvocationTargetException e) {
                // A failed call is printed as an answer, so the test fails on its cause instead of
                // waiting.
                System.out.println("node " + e.getCause());
            }
            // The client exits here instead of waiting for its other threads.
            System.exit(0);
        }
    }

    /** The client's next answer (its other lines are its log). */
    private static String answer(BufferedReader answers) throws Exception {
        // Lines without the "node " prefix are skipped; substring(5) drops the five characters of
        // "node ".
        for (String line = answers.readLine(); line != null; line = answers.readLine())
            if (line.startsWith("node "))
                return line.substring(5);
        // Reached when the client's output ends before any answer.
        throw new AssertionError("the client ended without answering");
    }
}
