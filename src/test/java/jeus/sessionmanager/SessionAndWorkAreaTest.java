package jeus.sessionmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.ejb.NoSuchEJBException;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.deploy.DeploymentResult;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;
import jeus.workarea.UserWorkArea;

/**
 * Session beans of a running full-profile domain called from this process: the state of a stateful
 * bean on server1, which the server's session manager keeps between calls and removes on @Remove
 * and on the stateful timeout (the EJB engine scavenges every second); and the user work area of
 * a client, which goes with its call to a bean on server1 and on to a bean on adminServer, and which
 * only the client changes.
 */
class SessionAndWorkAreaTest {
    private static final String READER = "package trial; @javax.ejb.Remote public interface Reader { String read(String key); }";
    private static final String BEANS_XML = "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\"/>";
    private static TrialDomain domain;
    private static JMXConnector admin;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // both servers use the EJB engine (adminServer starts it at its first EJB module); server1's scavenges every second
        domain.editDomainXml(xml -> xml.replace("<use-ejb-engine>false</use-ejb-engine>", "<use-ejb-engine>true</use-ejb-engine>").replaceFirst(
                "(?s)(<name>server1</name>.*?)<use-ejb-engine>", "$1<ejb-engine><resolution>1000</resolution></ejb-engine><use-ejb-engine>"));
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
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
    void statefulStateIsKeptBetweenCallsAndRemovedOnRemoveAndOnTimeout() throws Exception {
        try (URLClassLoader classes = deploy("counter", Map.of(
                "trial.Counter", "package trial; @javax.ejb.Remote public interface Counter { int add(int n); void done(); }",
                "trial.CounterBean", "package trial; @javax.ejb.Stateful @javax.ejb.StatefulTimeout(value = 2, unit = java.util.concurrent.TimeUnit.SECONDS)"
                        + " public class CounterBean implements Counter {"
                        + " private int total; public int add(int n) { return total += n; } @javax.ejb.Remove public void done() { } }"),
                TrialDomain.SERVER)) {
            Object counter = lookup(classes, domain.serverPort, "java:global/counter/CounterBean!trial.Counter");
            // Totals run on one bean: 2, then 2 + 3 = 5.
            assertEquals(2, call(classes, counter, "add", 2));
            assertEquals(5, call(classes, counter, "add", 3));
            // A second lookup gives a separate instance starting from 0, so 1. The first instance
            // still holds 5 and goes to 9.
            Object other = lookup(classes, domain.serverPort, "java:global/counter/CounterBean!trial.Counter");
            assertEquals(1, call(classes, other, "add", 1));
            assertEquals(9, call(classes, counter, "add", 4));

            // After the @Remove method the instance is gone, so the next call throws
            // NoSuchEJBException.
            call(classes, counter, "done");
            assertThrows(NoSuchEJBException.class, () -> call(classes, counter, "add", 1));

            // 4 s covers the 2 s stateful timeout plus the one-second scavenge.
            Thread.sleep(4000);
            assertThrows(NoSuchEJBException.class, () -> call(classes, other, "add", 1));
        }
    }

    @Test
    void userWorkAreaGoesWithTheCallsToServer1AndOnToAdminServer() throws Exception {
        // Reader runs on adminServer. Its loader is closed at once, since no reader class is
        // called from here.
        deploy("reader", Map.of("trial.Reader", READER, "trial.ReaderBean", "package trial; @javax.ejb.Stateless public class ReaderBean implements Reader {"
                + " public String read(String key) { try { return (String) ((jeus.workarea.UserWorkArea) new javax.naming.InitialContext()"
                + ".lookup(\"java:comp/UserWorkArea\")).get(key); } catch (javax.naming.NamingException e) { throw new javax.ejb.EJBException(e); } } }"),
                TrialDomain.ADMIN).close();
        // Relay carries the Reader interface so it can call the reader on adminServer.
        try (URLClassLoader classes = deploy("relay", Map.of("trial.Reader", READER,
                "trial.Relay", "package trial; @javax.ejb.Remote public interface Relay { String relay(int port, String key) throws Exception; }",
                "trial.RelayBean", "package trial; import javax.naming.*; @javax.ejb.Stateless public class RelayBean implements Relay {"
                        + " public String relay(int port, String key) throws Exception {"
                        + " jeus.workarea.UserWorkArea area = (jeus.workarea.UserWorkArea) new InitialContext().lookup(\"java:comp/UserWorkArea\");"
                        + " Object mine = area.get(key); if (mine != null) try { area.set(key, \"server1\"); } catch (jeus.workarea.NotOriginatorException e) { }"
                        + " java.util.Hashtable<String, Object> env = new java.util.Hashtable<>();"
                        + " env.put(Context.INITIAL_CONTEXT_FACTORY, \"jeus.jndi.JNSContextFactory\"); env.put(Context.PROVIDER_URL, \"127.0.0.1:\" + port);"
                        + " env.put(Context.SECURITY_PRINCIPAL, \"" + TrialDomain.USER + "\"); env.put(Context.SECURITY_CREDENTIALS, \"" + TrialDomain.PASSWORD + "\");"
                        + " Reader reader = (Reader) new InitialContext(env).lookup(\"java:global/reader/ReaderBean!trial.Reader\");"
                        + " return mine + \" \" + reader.read(key); } }"),
                TrialDomain.SERVER)) {
            Object relay = lookup(classes, domain.serverPort, "java:global/relay/RelayBean!trial.Relay");
            UserWorkArea area = (UserWorkArea) TrialApplications.naming(domain.serverPort).lookup("java:comp/UserWorkArea");
            area.begin("trial");
            try {
                area.set("who", "client");
                // Both answers are the client's value: the relay's set fails with
                // NotOriginatorException, which it ignores.
                assertEquals("client client", call(classes, relay, "relay", domain.adminPort, "who"));
            } finally {
                area.complete();
            }
            // Once the area is completed, no value goes with the call: "null null".
            assertEquals("null null", call(classes, relay, "relay", domain.adminPort, "who"));
        }
    }

    private static URLClassLoader deploy(String id, Map<String, String> sources, String server) throws Exception {
        Path jar = TrialApplications.jar(Files.createTempDirectory("trial").resolve(id + ".jar"), sources, Map.of("META-INF/beans.xml", BEANS_XML));
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        DeploymentResult result = TrialApplications.install(connection, id, jar);
        assertTrue(result.isSuccessful(), result.getMessage());
        result = TrialApplications.deploy(connection, id, server);
        assertTrue(result.isSuccessful(), result.getMessage() + result.getTargetMessageTable() + result.getTargetExceptionTable());
        return TrialApplications.classes(jar);
    }

    static Object lookup(ClassLoader classes, int port, String name) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // The module's loader is the context loader during the lookup so the returned proxy can
        // resolve trial classes; the previous loader is always restored.
        Thread.currentThread().setContextClassLoader(classes);
        try {
            return TrialApplications.naming(port).lookup(name);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    static Object call(ClassLoader classes, Object bean, String name, Object... args) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(classes);
        try {
            // The first public method with the name is invoked; overloads are not told apart.
            for (Method method : bean.getClass().getMethods())
                if (method.getName().equals(name))
                    return method.invoke(bean, args);
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            // The bean's own exception is thrown, so assertThrows sees NoSuchEJBException.
            throw (Exception) e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
