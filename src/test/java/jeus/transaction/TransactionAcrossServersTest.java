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

import jeus.deploy.DeploymentResult;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * One container-managed transaction across the servers of the domain: a bean on server1 writes to
 * a data source of server1 and calls a bean on adminServer that writes to another (two embedded
 * Derby databases, one in each server); both writes commit together, and a failure in the second
 * rolls both back, though the first bean goes on as if nothing failed.
 */
class TransactionAcrossServersTest {
    /**
     * Compiled into both jars: FirstBean casts the lookup result to this interface, so first.jar
     * carries its own copy of trial.b.Second.
     */
    private static final String SECOND = "package trial.b; @javax.ejb.Remote public interface Second { void write(String v); int count(); }";
    /** Table t of the data source; made by the first count, outside a transaction. */
    private static final String TABLE = " static int rows(String ds) { try (java.sql.Connection c = ((javax.sql.DataSource) new javax.naming.InitialContext()"
            + ".lookup(ds)).getConnection()) { try { c.createStatement().execute(\"create table t (v varchar(20))\"); } catch (java.sql.SQLException exists) {}"
            + " java.sql.ResultSet r = c.createStatement().executeQuery(\"select count(*) from t\"); r.next(); return r.getInt(1); }"
            + " catch (Exception e) { throw new javax.ejb.EJBException(e); } }"
            + " static void insert(String ds, String v) { try (java.sql.Connection c = ((javax.sql.DataSource) new javax.naming.InitialContext()"
            + ".lookup(ds)).getConnection()) { java.sql.PreparedStatement s = c.prepareStatement(\"insert into t values (?)\"); s.setString(1, v);"
            + " s.executeUpdate(); } catch (Exception e) { throw new javax.ejb.EJBException(e); } }";
    /**
     * Both archives carry this descriptor; with discovery mode none, CDI picks up no beans from
     * them.
     */
    private static final String BEANS_XML = "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>";

    private static TrialDomain domain;
    private static JMXConnector admin;
    private static Path first;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // Each replaceFirst edits only the first match, so ds2 goes to adminServer's entry and ds1
        // to server1's; both Derby databases are declared once under resources.
        domain.editDomainXml(xml -> xml.replaceFirst("<name>adminServer</name>", "<name>adminServer</name><data-sources><data-source>ds2</data-source></data-sources>")
                .replaceFirst("<name>server1</name>", "<name>server1</name><data-sources><data-source>ds1</data-source></data-sources>")
                .replaceFirst("<use-ejb-engine>false</use-ejb-engine>", "<use-ejb-engine>true</use-ejb-engine>")
                .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("ds1", "ds1")
                        + TrialDomain.derbyDatabase("ds2", "ds2") + "</data-source></resources>"));
        // On failure the launch log of the server becomes the assertion message.
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        admin = TrialApplications.admin(domain);
        Path dir = Files.createTempDirectory("trial");
        // SecondBean throws only after its insert, so a "fail…" value leaves a write on ds2 that
        // only the rollback of the shared transaction can undo.
        Path second = TrialApplications.jar(dir.resolve("second.jar"), Map.of("trial.b.Second", SECOND,
                "trial.b.SecondBean", "package trial.b; @javax.ejb.Stateless public class SecondBean implements Second {" + TABLE
                        + " public void write(String v) { insert(\"jdbc/ds2\", v); if (v.startsWith(\"fail\")) throw new javax.ejb.EJBException(\"refused \" + v); }"
                        + " @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED) public int count() { return rows(\"jdbc/ds2\"); } }"),
                Map.of("META-INF/beans.xml", BEANS_XML));
        // the bean on server1 reaches adminServer's bean through adminServer's naming, whose address it is given
        first = TrialApplications.jar(dir.resolve("first.jar"), Map.of("trial.b.Second", SECOND,
                "trial.a.First", "package trial.a; @javax.ejb.Remote public interface First { void write(String admin, String v); String count(String admin); }",
                "trial.a.FirstBean", "package trial.a; import trial.b.Second; @javax.ejb.Stateless public class FirstBean implements First {" + TABLE
                        + " static Second second(String admin) { try { java.util.Hashtable<String, Object> env = new java.util.Hashtable<>();"
                        + "  env.put(\"java.naming.factory.initial\", \"jeus.jndi.JNSContextFactory\"); env.put(\"java.naming.provider.url\", admin);"
                        + "  env.put(\"java.naming.security.principal\", \"" + TrialDomain.USER + "\"); env.put(\"java.naming.security.credentials\", \""
                        + TrialDomain.PASSWORD + "\"); return (Second) new javax.naming.InitialContext(env).lookup(\"java:global/second/SecondBean!trial.b.Second\"); }"
                        + "  catch (javax.naming.NamingException e) { throw new javax.ejb.EJBException(e); } }"
                        + " public void write(String admin, String v) { insert(\"jdbc/ds1\", v);"
                        + "  try { second(admin).write(v); } catch (javax.ejb.EJBException ignored) {} }"
                        + " @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED)"
                        + " public String count(String admin) { return rows(\"jdbc/ds1\") + \"/\" + second(admin).count(); } }"),
                Map.of("META-INF/beans.xml", BEANS_XML));
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        // second goes to adminServer and first to server1: the transaction has to cross from one
        // server to the other.
        succeeds(TrialApplications.install(connection, "second", second));
        succeeds(TrialApplications.deploy(connection, "second", TrialDomain.ADMIN));
        succeeds(TrialApplications.install(connection, "first", first));
        succeeds(TrialApplications.deploy(connection, "first", TrialDomain.SERVER));
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    static void succeeds(DeploymentResult result) {
        // Puts the per-target messages and exceptions in the failure text, since the top message
        // alone may not say which server refused.
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    /** Calls the bean on server1 from this process, as a client, with the address of adminServer. */
    static Object call(String method, Object... arguments) throws Throwable {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // The client stubs need first.jar's interfaces, so the lookup runs with its classes as
        // context loader; finally restores the previous loader even when the call throws.
        try (URLClassLoader classes = TrialApplications.classes(first)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object bean = TrialApplications.naming(domain.serverPort).lookup("java:global/first/FirstBean!trial.a.First");
            // write takes (admin, value) and count takes (admin); any other name fails in
            // getMethod.
            Class<?>[] types = method.equals("write") ? new Class<?>[] { String.class, String.class } : new Class<?>[] { String.class };
            return bean.getClass().getMethod(method, types).invoke(bean, arguments);
        } catch (InvocationTargetException e) {
            // Unwraps reflection so callers see the bean's own exception.
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    void bothWritesCommitTogetherAndAFailureInTheSecondRollsBothBack() throws Throwable {
        // Passed to FirstBean as java.naming.provider.url for its lookup of SecondBean.
        String adminServer = "127.0.0.1:" + domain.adminPort;
        // The first count also creates table t in each database; "ds1 rows/ds2 rows".
        assertEquals("0/0", call("count", adminServer));
        call("write", adminServer, "both");
        assertEquals("1/1", call("count", adminServer));
        // the bean on server1 ignores the second's failure: only the one transaction rolls its write back
        try {
            // SecondBean inserts "fails" and then throws, which rolls back the shared transaction;
            // the client may or may not see an exception, so any is ignored.
            call("write", adminServer, "fails");
        } catch (Exception rolledBack) {
        }
        // Still 1/1: the "fails" rows in both ds1 and ds2 were rolled back.
        assertEquals("1/1", call("count", adminServer));
    }
}
