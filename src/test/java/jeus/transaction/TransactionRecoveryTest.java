package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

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

/**
 * Recovery of a transaction in doubt on server1 of a running full-profile domain: a bean's
 * container-managed transaction writes to two XA data sources (embedded Derby databases on disk,
 * whose prepared branches outlive the process) and enlists, before them, the module's own
 * XAResource, whose commit ends the server's process (halt) after every branch was prepared and
 * the commit decision was logged. Server1 started again commits both branches in its start; then,
 * with server2 running beside it in their cluster (tm-config automatic-recovery), server2 commits
 * the branches of server1's next such transaction while server1 stays down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransactionRecoveryTest {
    /** Ends the process in commit: the first branch to commit, before the data sources' branches. */
    private static final String HALT = "package trial.r; import javax.transaction.xa.*; public class Halt implements XAResource {"
            + " public void commit(Xid x, boolean onePhase) { Runtime.getRuntime().halt(1); }"
            + " public int prepare(Xid x) { return XA_OK; } public void start(Xid x, int f) {} public void end(Xid x, int f) {}"
            + " public void rollback(Xid x) {} public void forget(Xid x) {} public Xid[] recover(int f) { return new Xid[0]; }"
            + " public boolean isSameRM(XAResource r) { return r == this; } public int getTransactionTimeout() { return 0; }"
            + " public boolean setTransactionTimeout(int s) { return false; } }";
    /**
     * write enlists Halt before either data source is used, so its branch commits first and halts
     * the process with both Derby branches already prepared.
     */
    private static final String BEAN = "package trial.r; import java.sql.*; @javax.ejb.Stateless public class WriterBean implements Writer {"
            + " static Connection connect(String ds) throws Exception { return ((javax.sql.DataSource) new javax.naming.InitialContext().lookup(ds)).getConnection(); }"
            + " public void write(String v) { try { ((javax.transaction.TransactionManager) new javax.naming.InitialContext()"
            + "  .lookup(\"java:appserver/TransactionManager\")).getTransaction().enlistResource(new Halt());"
            + "  for (String ds : new String[] { \"jdbc/rds1\", \"jdbc/rds2\" }) try (Connection c = connect(ds)) {"
            + "   PreparedStatement s = c.prepareStatement(\"insert into t values (?)\"); s.setString(1, v); s.executeUpdate(); } }"
            + "  catch (Exception e) { throw new javax.ejb.EJBException(e); } }"
            // branches in doubt, per database, asked of Derby itself: the server's pool of a data source, once made,
            // recovers on its own
            + " @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED) public String inDoubt(String db1, String db2) {"
            + "  String state = \"\"; try { for (String db : new String[] { db1, db2 }) {"
            + "   org.apache.derby.jdbc.EmbeddedXADataSource xa = new org.apache.derby.jdbc.EmbeddedXADataSource(); xa.setDatabaseName(db); xa.setCreateDatabase(\"create\");"
            + "   javax.sql.XAConnection x = xa.getXAConnection(); try { state += x.getXAResource()"
            + "    .recover(javax.transaction.xa.XAResource.TMSTARTRSCAN | javax.transaction.xa.XAResource.TMENDRSCAN).length + \" \"; } finally { x.close(); } }"
            + "  return state.trim(); } catch (Exception e) { throw new javax.ejb.EJBException(e); } }"
            // rows of t, per data source; the first call makes t, outside a transaction
            + " @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED) public String rows() { String rows = \"\";"
            + "  try { for (String ds : new String[] { \"jdbc/rds1\", \"jdbc/rds2\" }) try (Connection c = connect(ds)) {"
            + "   try { c.createStatement().execute(\"create table t (v varchar(20))\"); } catch (SQLException exists) {}"
            + "   ResultSet r = c.createStatement().executeQuery(\"select count(*) from t\"); r.next(); rows += r.getInt(1) + \" \"; }"
            + "  return rows.trim(); } catch (Exception e) { throw new javax.ejb.EJBException(e); } } }";
    private static final String BEANS_XML = "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>";

    private static final String SERVER2 = "server2";
    private static final String CLUSTER = "cluster1";

    private static TrialDomain domain;
    private static int server2Port;
    private static Path module;
    private static String db1;
    private static String db2;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // On disk under the domain home, in place of the in-memory names below, so prepared
        // branches outlive a halted process.
        db1 = domain.home.resolve("derby").resolve("rds1").toString();
        db2 = domain.home.resolve("derby").resolve("rds2").toString();
        // (?s) with a non-greedy match puts tm-config into server1's entry only, before its first
        // use-ejb-engine.
        domain.editDomainXml(xml -> xml
                .replaceFirst("<name>server1</name>", "<name>server1</name><data-sources><data-source>rds1</data-source><data-source>rds2</data-source></data-sources>")
                .replaceFirst("(?s)(<name>server1</name>.*?)<use-ejb-engine>", "$1<tm-config><automatic-recovery>true</automatic-recovery></tm-config><use-ejb-engine>")
                .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("rds1", "rds1").replace("memory:rds1", db1)
                        + TrialDomain.derbyDatabase("rds2", "rds2").replace("memory:rds2", db2) + "</data-source></resources>"));
        // server2 shares server1's data sources and automatic recovery; it starts only for the second part
        server2Port = domain.addServer(SERVER2);
        domain.addCluster(CLUSTER, TrialDomain.SERVER, SERVER2);
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        // Also kept for the client class loader in call.
        module = module("recovery");
        deploy("recovery");
    }

    static Path module(String id) throws Exception {
        return TrialApplications.jar(Files.createTempDirectory("trial").resolve(id + ".jar"), Map.of(
                "trial.r.Writer", "package trial.r; @javax.ejb.Remote public interface Writer { void write(String v); String inDoubt(String db1, String db2); String rows(); }",
                "trial.r.Halt", HALT, "trial.r.WriterBean", BEAN), Map.of("META-INF/beans.xml", BEANS_XML));
    }

    /** Installs the module and deploys it to the cluster of server1 and server2. */
    static void deploy(String id) throws Exception {
        try (JMXConnector admin = TrialApplications.admin(domain)) {
            MBeanServerConnection connection = admin.getMBeanServerConnection();
            TransactionAcrossServersTest.succeeds(TrialApplications.install(connection, id, module));
            ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
            description.setApplicationId(id);
            description.setClusterNames(Set.of(CLUSTER));
            // Deployed to the cluster rather than one server, so the module runs on server2 as
            // well; the signature strings must match the deploy operation.
            TransactionAcrossServersTest.succeeds((DeploymentResult) connection.invoke(TrialApplications.service(connection), "deploy",
                    new Object[] { id, description }, new String[] { "java.lang.String", ApplicationDeploymentDescription.class.getName() }));
        }
    }

    @AfterAll
    static void stop() {
        if (domain != null)
            domain.close();
    }

    /** Calls the bean of the module on server1 from this process, as a client. */
    static Object call(String method, Object... arguments) throws Throwable {
        return call(domain.serverPort, "recovery", method, arguments);
    }

    static Object call(int port, String id, String method, Object... arguments) throws Throwable {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader classes = TrialApplications.classes(module)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object bean = TrialApplications.naming(port).lookup("java:global/" + id + "/WriterBean!trial.r.Writer");
            // Writer's method names are distinct, so the first method with the name is the one
            // meant.
            for (java.lang.reflect.Method m : bean.getClass().getMethods())
                if (m.getName().equals(method))
                    return m.invoke(bean, arguments);
            throw new NoSuchMethodException(method);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    @Order(1)
    void aTransactionInDoubtWhenTheServerEndedIsCommittedInItsNextStart() throws Throwable {
        // Checked before any write: no branch in doubt, and rows creates both tables.
        assertEquals("0 0", call("inDoubt", db1, db2));
        assertEquals("0 0", call("rows"));
        // The halt cuts the connection, so the client sees some Throwable whose type is not fixed.
        assertThrows(Throwable.class, () -> call("write", "in doubt"));
        // the server's process ended in the commit, its data source branches prepared
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        // The restart's recovery committed both branches: none in doubt and one row in each table.
        assertEquals("0 0", call("inDoubt", db1, db2));
        assertEquals("1 1", call("rows"));
    }

    /**
     * Server2, the other member of server1's cluster, finishes server1's transaction in doubt from
     * server1's log while server1 stays down. Server2 does not touch the databases before server1
     * has ended (embedded Derby opens a database in one process at a time).
     */
    @Test
    @Order(2)
    void aTransactionInDoubtWhenAMemberEndedIsCommittedByTheOtherMember() throws Throwable {
        // Depends on test 1 leaving server1 running; this write halts it again.
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        assertThrows(Throwable.class, () -> call("write", "taken over"));
        // Polls every 500 ms for up to 120 s; a Throwable left in inDoubt makes the final assert
        // show it.
        long end = System.currentTimeMillis() + 120_000;
        Object inDoubt = null;
        while (!"0 0".equals(inDoubt) && System.currentTimeMillis() < end) {
            try {
                inDoubt = call(server2Port, "recovery", "inDoubt", db1, db2);
            } catch (Throwable notYet) {
                // Derby refuses a database that server1's ending process has not let go yet
                inDoubt = notYet;
            }
            Thread.sleep(500);
        }
        assertEquals("0 0", inDoubt);
        // The row from test 1 plus the one committed by server2.
        assertEquals("2 2", call(server2Port, "recovery", "rows"));
    }
}
