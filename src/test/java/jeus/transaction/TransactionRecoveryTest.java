package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * Recovery of a transaction in doubt on server1 of a running full-profile domain: a bean's
 * container-managed transaction writes to two XA data sources (embedded Derby databases on disk,
 * whose prepared branches outlive the process) and enlists, before them, the module's own
 * XAResource, whose commit ends the server's process (halt) after every branch was prepared and
 * the commit decision was logged. Server1 started again commits both branches in its start.
 */
class TransactionRecoveryTest {
    /** Ends the process in commit: the first branch to commit, before the data sources' branches. */
    private static final String HALT = "package trial.r; import javax.transaction.xa.*; public class Halt implements XAResource {"
            + " public void commit(Xid x, boolean onePhase) { Runtime.getRuntime().halt(1); }"
            + " public int prepare(Xid x) { return XA_OK; } public void start(Xid x, int f) {} public void end(Xid x, int f) {}"
            + " public void rollback(Xid x) {} public void forget(Xid x) {} public Xid[] recover(int f) { return new Xid[0]; }"
            + " public boolean isSameRM(XAResource r) { return r == this; } public int getTransactionTimeout() { return 0; }"
            + " public boolean setTransactionTimeout(int s) { return false; } }";
    private static final String BEAN = "package trial.r; import java.sql.*; @javax.ejb.Stateless public class WriterBean implements Writer {"
            + " static Connection connect(String ds) throws Exception { return ((javax.sql.DataSource) new javax.naming.InitialContext().lookup(ds)).getConnection(); }"
            + " public void write(String v) { try { ((javax.transaction.TransactionManager) new javax.naming.InitialContext()"
            + "  .lookup(\"java:appserver/TransactionManager\")).getTransaction().enlistResource(new Halt());"
            + "  for (String ds : new String[] { \"jdbc/rds1\", \"jdbc/rds2\" }) try (Connection c = connect(ds)) {"
            + "   PreparedStatement s = c.prepareStatement(\"insert into t values (?)\"); s.setString(1, v); s.executeUpdate(); } }"
            + "  catch (Exception e) { throw new javax.ejb.EJBException(e); } }"
            // branches in doubt and rows of t, per database: "in doubt/rows in doubt/rows"; the branches are asked
            // for first, through Derby itself: the server's pool of a data source, once made, recovers on its own
            + " @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED) public String state(String db1, String db2) {"
            + "  StringBuilder state = new StringBuilder(); String[] dbs = { db1, db2 }; try { for (int i = 0; i < 2; i++) {"
            + "   org.apache.derby.jdbc.EmbeddedXADataSource xa = new org.apache.derby.jdbc.EmbeddedXADataSource(); xa.setDatabaseName(dbs[i]); xa.setCreateDatabase(\"create\");"
            + "   javax.sql.XAConnection x = xa.getXAConnection(); try { state.append(i == 0 ? \"\" : \" \").append(x.getXAResource()"
            + "    .recover(javax.transaction.xa.XAResource.TMSTARTRSCAN | javax.transaction.xa.XAResource.TMENDRSCAN).length); } finally { x.close(); }"
            + "   try (Connection c = connect(\"jdbc/rds\" + (i + 1))) { try { c.createStatement().execute(\"create table t (v varchar(20))\"); }"
            + "    catch (SQLException exists) {} ResultSet r = c.createStatement().executeQuery(\"select count(*) from t\"); r.next();"
            + "    state.append('/').append(r.getInt(1)); } }"
            + "  return state.toString(); } catch (Exception e) { throw new javax.ejb.EJBException(e); } } }";
    private static final String BEANS_XML = "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>";

    private static TrialDomain domain;
    private static Path module;
    private static String db1;
    private static String db2;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        db1 = domain.home.resolve("derby").resolve("rds1").toString();
        db2 = domain.home.resolve("derby").resolve("rds2").toString();
        domain.editDomainXml(xml -> xml
                .replaceFirst("<name>server1</name>", "<name>server1</name><data-sources><data-source>rds1</data-source><data-source>rds2</data-source></data-sources>")
                .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("rds1", "rds1").replace("memory:rds1", db1)
                        + TrialDomain.derbyDatabase("rds2", "rds2").replace("memory:rds2", db2) + "</data-source></resources>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        module = TrialApplications.jar(Files.createTempDirectory("trial").resolve("recovery.jar"), Map.of(
                "trial.r.Writer", "package trial.r; @javax.ejb.Remote public interface Writer { void write(String v); String state(String db1, String db2); }",
                "trial.r.Halt", HALT, "trial.r.WriterBean", BEAN), Map.of("META-INF/beans.xml", BEANS_XML));
        try (JMXConnector admin = TrialApplications.admin(domain)) {
            MBeanServerConnection connection = admin.getMBeanServerConnection();
            TransactionAcrossServersTest.succeeds(TrialApplications.install(connection, "recovery", module));
            TransactionAcrossServersTest.succeeds(TrialApplications.deploy(connection, "recovery", TrialDomain.SERVER));
        }
    }

    @AfterAll
    static void stop() {
        if (domain != null)
            domain.close();
    }

    /** Calls the bean on server1 from this process, as a client. */
    static Object call(String method, Object... arguments) throws Throwable {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader classes = TrialApplications.classes(module)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object bean = TrialApplications.naming(domain.serverPort).lookup("java:global/recovery/WriterBean!trial.r.Writer");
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
    void aTransactionInDoubtWhenTheServerEndedIsCommittedInItsNextStart() throws Throwable {
        assertEquals("0/0 0/0", call("state", db1, db2));
        assertThrows(Throwable.class, () -> call("write", "in doubt"));
        // the server's process ended in the commit, its data source branches prepared
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        assertEquals("0/1 0/1", call("state", db1, db2));
    }
}
