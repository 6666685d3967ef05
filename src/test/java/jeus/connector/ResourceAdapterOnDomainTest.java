package jeus.connector;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.deploy.DeploymentResult;
import jeus.jndi.JNSContext;
import jeus.management.j2ee.StateManageable;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * A resource adapter of this test's own, installed and deployed to server1 through the admin
 * server's application service: its outbound connection factory bound in server1's naming and used
 * by a bean through the connector pool, which server1's managed objects report, and its inbound
 * side delivering through the server's work manager to a message-driven bean.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResourceAdapterOnDomainTest {
    private static final String JAVAEE = "xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\"";
    private static final String RA = "package trial.ra; import javax.resource.*; import javax.resource.spi.*;"
            + " import javax.resource.spi.endpoint.*; import javax.resource.spi.work.*; import java.util.*; import java.util.function.*;";

    private static TrialDomain domain;
    private static JMXConnector admin;
    private static Path beans;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        admin = TrialApplications.admin(domain);
        Path dir = Files.createTempDirectory("trial");
        // the connection factory and connection are Suppliers, the message listener a Consumer: the
        // beans' module sees them without the adapter's classes
        Path rar = TrialApplications.jar(dir.resolve("trial-ra.rar"), Map.of(
                "trial.ra.Adapter", RA + " public class Adapter implements ResourceAdapter { BootstrapContext context;"
                        + " public void start(BootstrapContext c) { context = c; } public void stop() {}"
                        + " public void endpointActivation(MessageEndpointFactory f, ActivationSpec s) throws ResourceException {"
                        + "  String message = ((Spec) s).getMessage();"
                        + "  context.getWorkManager().scheduleWork(new Work() { public void release() {} public void run() {"
                        + "   try { MessageEndpoint e = f.createEndpoint(null); try { ((Consumer<String>) e).accept(message); } finally { e.release(); } }"
                        + "   catch (Exception x) { throw new RuntimeException(x); } } }); }"
                        + " public void endpointDeactivation(MessageEndpointFactory f, ActivationSpec s) {}"
                        + " public javax.transaction.xa.XAResource[] getXAResources(ActivationSpec[] s) { return null; } }",
                "trial.ra.Spec", RA + " public class Spec implements ActivationSpec { ResourceAdapter ra; String message;"
                        + " public String getMessage() { return message; } public void setMessage(String m) { message = m; }"
                        + " public void validate() {} public ResourceAdapter getResourceAdapter() { return ra; }"
                        + " public void setResourceAdapter(ResourceAdapter r) { ra = r; } }",
                "trial.ra.Mcf", RA + " public class Mcf implements ManagedConnectionFactory { java.io.PrintWriter log;"
                        + " public Object createConnectionFactory(ConnectionManager m) { return new Factory(this, m); }"
                        + " public Object createConnectionFactory() throws ResourceException { throw new NotSupportedException(); }"
                        + " public ManagedConnection createManagedConnection(javax.security.auth.Subject s, ConnectionRequestInfo i) { return new Managed(); }"
                        + " public ManagedConnection matchManagedConnections(Set set, javax.security.auth.Subject s, ConnectionRequestInfo i) {"
                        + "  return set.isEmpty() ? null : (ManagedConnection) set.iterator().next(); }"
                        + " public void setLogWriter(java.io.PrintWriter w) { log = w; } public java.io.PrintWriter getLogWriter() { return log; } }",
                "trial.ra.Factory", RA + " public class Factory implements Supplier<Object>, java.io.Serializable { final Mcf mcf; final ConnectionManager manager;"
                        + " Factory(Mcf f, ConnectionManager m) { mcf = f; manager = m; }"
                        + " public Object get() { try { return manager.allocateConnection(mcf, null); } catch (ResourceException e) { throw new RuntimeException(e); } } }",
                "trial.ra.Managed", RA + " public class Managed implements ManagedConnection { static int made; final int number = ++made;"
                        + " final List<ConnectionEventListener> listeners = new ArrayList<>(); java.io.PrintWriter log;"
                        + " public Object getConnection(javax.security.auth.Subject s, ConnectionRequestInfo i) { return new Handle(this); }"
                        + " public void associateConnection(Object h) { ((Handle) h).managed = this; } public void cleanup() {} public void destroy() {}"
                        + " public void addConnectionEventListener(ConnectionEventListener l) { listeners.add(l); }"
                        + " public void removeConnectionEventListener(ConnectionEventListener l) { listeners.remove(l); }"
                        + " public javax.transaction.xa.XAResource getXAResource() throws ResourceException { throw new NotSupportedException(); }"
                        + " public LocalTransaction getLocalTransaction() throws ResourceException { throw new NotSupportedException(); }"
                        + " public ManagedConnectionMetaData getMetaData() { return null; }"
                        + " public void setLogWriter(java.io.PrintWriter w) { log = w; } public java.io.PrintWriter getLogWriter() { return log; }"
                        + " void closed(Handle h) { ConnectionEvent e = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);"
                        + "  e.setConnectionHandle(h); for (ConnectionEventListener l : new ArrayList<>(listeners)) l.connectionClosed(e); } }",
                "trial.ra.Handle", RA + " public class Handle implements Supplier<String>, AutoCloseable { Managed managed; Handle(Managed m) { managed = m; }"
                        + " public String get() { return \"connection \" + managed.number; } public void close() { managed.closed(this); } }"),
                Map.of("META-INF/ra.xml", "<connector " + JAVAEE + " version=\"1.7\" metadata-complete=\"true\"><vendor-name>trial</vendor-name>"
                        + "<eis-type>trial</eis-type><resourceadapter-version>1.0</resourceadapter-version><resourceadapter>"
                        + "<resourceadapter-class>trial.ra.Adapter</resourceadapter-class><outbound-resourceadapter><connection-definition>"
                        + "<managedconnectionfactory-class>trial.ra.Mcf</managedconnectionfactory-class>"
                        + "<connectionfactory-interface>java.util.function.Supplier</connectionfactory-interface>"
                        + "<connectionfactory-impl-class>trial.ra.Factory</connectionfactory-impl-class>"
                        + "<connection-interface>java.util.function.Supplier</connection-interface><connection-impl-class>trial.ra.Handle</connection-impl-class>"
                        + "</connection-definition><transaction-support>NoTransaction</transaction-support>"
                        + "<reauthentication-support>false</reauthentication-support></outbound-resourceadapter>"
                        + "<inbound-resourceadapter><messageadapter><messagelistener><messagelistener-type>java.util.function.Consumer</messagelistener-type>"
                        + "<activationspec><activationspec-class>trial.ra.Spec</activationspec-class></activationspec></messagelistener>"
                        + "</messageadapter></inbound-resourceadapter></resourceadapter></connector>",
                        "META-INF/jeus-connector-dd.xml", "<jeus-connector-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><connection-pool>"
                        + "<export-name>eis/trial</export-name></connection-pool></jeus-connector-dd>"));
        beans = TrialApplications.jar(dir.resolve("trial-beans.jar"), Map.of(
                "trial.Call", "package trial; @javax.ejb.Remote public interface Call { String call(String s); }",
                "trial.Probe", "package trial; import java.util.function.Supplier; @javax.ejb.Stateless public class Probe implements Call {"
                        + " static final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();"
                        + " public String call(String s) { if (s.equals(\"received\")) return received.toString();"
                        + "  try { Supplier<?> factory = (Supplier<?>) new javax.naming.InitialContext().lookup(s);"
                        + "   Supplier<?> connection = (Supplier<?>) factory.get(); try { return (String) connection.get(); } finally { ((AutoCloseable) connection).close(); } }"
                        + "  catch (Exception e) { throw new javax.ejb.EJBException(e); } } }",
                "trial.Listener", "package trial; @javax.ejb.MessageDriven(messageListenerInterface = java.util.function.Consumer.class, activationConfig ="
                        + " @javax.ejb.ActivationConfigProperty(propertyName = \"message\", propertyValue = \"delivered\"))"
                        + " public class Listener implements java.util.function.Consumer<String> { public void accept(String m) { Probe.received.add(m); } }"),
                Map.of("META-INF/beans.xml", "<beans " + JAVAEE + " bean-discovery-mode=\"none\" version=\"1.1\"/>"));
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        succeeds(TrialApplications.install(connection, "trial-ra", rar));
        succeeds(TrialApplications.deploy(connection, "trial-ra", TrialDomain.SERVER));
        succeeds(TrialApplications.install(connection, "trial-beans", beans));
        succeeds(TrialApplications.deploy(connection, "trial-beans", TrialDomain.SERVER));
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    static void succeeds(DeploymentResult result) {
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    static String call(String argument) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader classes = TrialApplications.classes(beans)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object bean = TrialApplications.naming(domain.serverPort).lookup("java:global/trial-beans/Probe!trial.Call");
            return (String) bean.getClass().getMethod("call", String.class).invoke(bean, argument);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    @Order(1)
    void beanUsesAPooledConnectionOfTheDeployedAdapter() throws Exception {
        // the pool holds its minimum of two connections; the bean's three uses take them from it
        for (int i = 0; i < 3; i++)
            assertTrue(Set.of("connection 1", "connection 2").contains(call("eis/trial")));
        try (JMXConnector server1 = TrialApplications.connect(domain.serverPort, TrialDomain.SERVER)) {
            MBeanServerConnection connection = server1.getMBeanServerConnection();
            ObjectName resource = connection.queryNames(new ObjectName("*:j2eeType=JCAResource,*"), null).iterator().next();
            @SuppressWarnings("unchecked")
            List<ConnectionPoolMonitoringInfo> pools = (List<ConnectionPoolMonitoringInfo>) connection.getAttribute(resource, "CPInfo");
            assertEquals("eis/trial", pools.get(0).getPoolId());
            assertEquals(0, pools.get(0).getActive());
            assertEquals(2, pools.get(0).getIdle());
        }
    }

    /** A start of the deployed adapter's running resource is refused and leaves it running. */
    @Test
    @Order(1)
    void startOfTheRunningResourceLeavesItRunning() throws Exception {
        try (JMXConnector server1 = TrialApplications.connect(domain.serverPort, TrialDomain.SERVER)) {
            MBeanServerConnection connection = server1.getMBeanServerConnection();
            ObjectName resource = connection.queryNames(new ObjectName("*:j2eeType=JCAResource,*"), null).iterator().next();
            assertEquals(StateManageable.RUNNING, connection.getAttribute(resource, "state"));
            assertThrows(Exception.class, () -> connection.invoke(resource, "start", null, null));
            assertEquals(StateManageable.RUNNING, connection.getAttribute(resource, "state"));
        }
    }

    @Test
    @Order(2)
    void undeployedAdapterLeavesNoConnectionFactoryBound() throws Exception {
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        succeeds(TrialApplications.undeploy(connection, "trial-beans", TrialDomain.SERVER));
        succeeds(TrialApplications.undeploy(connection, "trial-ra", TrialDomain.SERVER));
        JNSContext naming = (JNSContext) TrialApplications.naming(domain.serverPort).lookup("");
        assertThrows(NameNotFoundException.class, () -> naming.lookupRawObject("eis/trial"));
    }

    /** An adapter whose descriptor requires a work context the server supports deploys. */
    @Test
    @Order(3)
    void adapterRequiringASupportedWorkContextDeploys() throws Exception {
        Path rar = TrialApplications.jar(Files.createTempDirectory("trial").resolve("trial-context.rar"), Map.of(
                "trial.ra.Bare", RA + " public class Bare implements ResourceAdapter {"
                        + " public void start(BootstrapContext c) {} public void stop() {}"
                        + " public void endpointActivation(MessageEndpointFactory f, ActivationSpec s) {}"
                        + " public void endpointDeactivation(MessageEndpointFactory f, ActivationSpec s) {}"
                        + " public javax.transaction.xa.XAResource[] getXAResources(ActivationSpec[] s) { return null; } }"),
                Map.of("META-INF/ra.xml", "<connector " + JAVAEE + " version=\"1.7\"><vendor-name>trial</vendor-name>"
                        + "<eis-type>trial</eis-type><resourceadapter-version>1.0</resourceadapter-version><resourceadapter>"
                        + "<resourceadapter-class>trial.ra.Bare</resourceadapter-class></resourceadapter>"
                        + "<required-work-context>javax.resource.spi.work.TransactionContext</required-work-context></connector>"));
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        succeeds(TrialApplications.install(connection, "trial-context", rar));
        succeeds(TrialApplications.deploy(connection, "trial-context", TrialDomain.SERVER));
    }

    @Test
    @Order(1)
    void messageDrivenBeanReceivesWhatTheAdapterDelivers() throws Exception {
        String received = call("received");
        for (int i = 0; i < 50 && received.equals("[]"); i++) {
            Thread.sleep(100);
            received = call("received");
        }
        assertEquals("[delivered]", received);
    }
}
