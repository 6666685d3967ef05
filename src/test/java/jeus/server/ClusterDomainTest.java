package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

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
        server2Port = domain.addServer(SERVER2);
        domain.addCluster(CLUSTER, TrialDomain.SERVER, SERVER2);
        domain.editDomainXml(xml -> xml.replace("<name>" + CLUSTER + "</name>", "<name>" + CLUSTER + "</name><data-sources><data-source>ds</data-source></data-sources>")
                .replace("</servers>\n", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("ds", "ds") + "</data-source></resources>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        admin = TrialApplications.admin(domain);
        connection = admin.getMBeanServerConnection();
        nodes = TrialApplications.jar(Files.createTempDirectory("trial").resolve("nodes.jar"), Map.of(
                "trial.Node", "package trial; @javax.ejb.Remote public interface Node { String server(); }",
                "trial.NodeBean", "package trial; @jeus.ejb.Clustered @javax.ejb.Stateless public class NodeBean implements Node {"
                        + " public String server() { return jeus.util.server.JeusEnvironment.getCurrentServerName(); } }"),
                Map.of("META-INF/beans.xml", "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>"));
        classes = TrialApplications.classes(nodes);
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (classes != null)
            classes.close();
        if (domain != null)
            domain.close();
    }

    static void succeeds(DeploymentResult result) {
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    static Object domainCall(String operation, String server) throws Exception {
        ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
        return connection.invoke(domainMBean, operation, new Object[] { server }, new String[] { String.class.getName() });
    }

    static DeploymentResult deployToCluster(String id) throws Exception {
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        description.setClusterNames(Set.of(CLUSTER));
        return (DeploymentResult) connection.invoke(TrialApplications.service(connection), "deploy", new Object[] { id, description },
                new String[] { "java.lang.String", ApplicationDeploymentDescription.class.getName() });
    }

    /** Looks NodeBean up in a context, as a client of another process, with the module's classes. */
    static Object node(Context naming) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classes);
            return naming.lookup(NODE);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The name of the server whose NodeBean answers a call of the view. */
    static String server(Object node) throws Throwable {
        try {
            return (String) node.getClass().getMethod("server").invoke(node);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static void stopServer(int port, String server) throws Exception {
        try (JMXConnector managed = TrialApplications.connect(port, server)) {
            MBeanServerConnection managedConnection = managed.getMBeanServerConnection();
            ObjectName name = managedConnection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
            Thread down = new Thread(() -> {
                try {
                    managedConnection.invoke(name, "down", new Object[] { 30000L }, new String[] { "long" });
                } catch (Exception closedByTheStop) {
                }
            });
            down.setDaemon(true);
            down.start();
            for (int i = 0; i < 300 && open(port); i++)
                Thread.sleep(200);
        } catch (java.io.IOException closedByTheStop) {
        }
        for (int i = 0; i < 300 && "RUNNING".equals(domainCall("getServerState", server)); i++)
            Thread.sleep(200);
    }

    private static boolean open(int port) {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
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
        int[] ports = { domain.serverPort, server2Port };
        String[] servers = { TrialDomain.SERVER, SERVER2 };
        for (int i = 0; i < 2; i++) {
            try (JMXConnector managed = TrialApplications.connect(ports[i], servers[i])) {
                MBeanServerConnection managedConnection = managed.getMBeanServerConnection();
                ObjectName server = managedConnection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
                assertEquals(CLUSTER, managedConnection.getAttribute(server, "ClusterName"));
            }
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
        stopServer(server2Port, SERVER2);
        succeeds(deployToCluster("nodes"));
        assertEquals(TrialDomain.SERVER, server(node(TrialApplications.naming(domain.serverPort))));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        assertEquals(SERVER2, server(node(TrialApplications.naming(server2Port))));
    }

    /**
     * A client names both servers in its provider URL (ClusterContext); with the server that served
     * its clustered stateless bean stopped, the bean it holds and its new lookups go on through the other.
     */
    @Test
    @Order(4)
    void clusterContextAndClusteredBeanFailOverToTheOtherServer() throws Throwable {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.PROVIDER_URL, "127.0.0.1:" + domain.serverPort + ",127.0.0.1:" + server2Port);
        env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
        env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
        Context naming = new InitialContext(env);
        Object node = node(naming);
        String first = server(node);
        String other = first.equals(SERVER2) ? TrialDomain.SERVER : SERVER2;
        stopServer(first.equals(SERVER2) ? server2Port : domain.serverPort, first);
        assertEquals(other, server(node));
        assertEquals(other, server(node(naming)));
    }
}
