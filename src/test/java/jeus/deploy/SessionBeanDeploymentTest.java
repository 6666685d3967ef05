package jeus.deploy;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * Session beans installed and deployed to server1 through the admin server's application service,
 * called from this process under their java:global and export names; deployed again at server1's
 * start, and guarded by method permissions.
 */
class SessionBeanDeploymentTest {
    /**
     * Namespace of the jeus-specific descriptors.
     */
    private static final String NS = "xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"";
    /**
     * bean-discovery-mode none keeps the trial jars from being scanned as CDI bean archives.
     */
    private static final String NO_CDI = "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" bean-discovery-mode=\"none\" version=\"1.1\"/>";
    /**
     * One domain serves all tests, so each test installs under its own id and undeploys and
     * uninstalls it at its end.
     */
    private static TrialDomain domain;
    private static JMXConnector admin;
    private static MBeanServerConnection connection;
    private static Path beans;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        // Edited before the servers start, so they start with these settings. guest, password
        // guest1, joins a new group Users.
        Path accounts = domain.config().resolve("security/SYSTEM_DOMAIN/accounts.xml");
        Files.writeString(accounts, Files.readString(accounts).replace("</groups>", "<group><name>Users</name></group></groups>")
                .replace("</users>", "<user><group>Users</group><name>guest</name><password>guest1</password></user></users>"));
        // Users get NamingRole, whose only permission is lookup on jeus.jndi.*, so guest can look
        // beans up.
        Path policies = accounts.resolveSibling("policies.xml");
        Files.writeString(policies, Files.readString(policies)
                .replace("</role-permissions>", "<role-permission><principal>Users</principal><role>NamingRole</role></role-permission></role-permissions>")
                .replace("</resource-permissions>", "<resource-permission><role>NamingRole</role><resource>jeus.jndi.*</resource><actions>lookup</actions></resource-permission></resource-permissions>"));
        // On failure the launch log is the message.
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        admin = TrialApplications.admin(domain);
        connection = admin.getMBeanServerConnection();
        // StatelessBean is also exported as trial/hello; StatefulBean keeps its text per instance
        // and SingletonBean counts calls across all callers.
        beans = TrialApplications.jar(Files.createTempDirectory("trial").resolve("calls.jar"), Map.of(
                "trial.Call", "package trial; @javax.ejb.Remote public interface Call { String call(String s); }",
                "trial.StatelessBean", "package trial; @javax.ejb.Stateless public class StatelessBean implements Call { public String call(String s) { return \"hello \" + s; } }",
                "trial.StatefulBean", "package trial; @javax.ejb.Stateful public class StatefulBean implements Call { String seen = \"\"; public String call(String s) { return seen += s; } }",
                "trial.SingletonBean", "package trial; @javax.ejb.Singleton public class SingletonBean implements Call { int calls; public String call(String s) { return s + ++calls; } }"),
                Map.of("META-INF/beans.xml", NO_CDI,
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd " + NS + "><beanlist><jeus-bean><ejb-name>StatelessBean</ejb-name>"
                                + "<export-name>trial/hello</export-name></jeus-bean></beanlist></jeus-ejb-dd>"));
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    /** Looks the name up and calls the bean with each argument in turn; answers the last answer. */
    static Object call(String name, String... arguments) throws Exception {
        return call(beans, TrialApplications.naming(domain.serverPort), name, "call", arguments);
    }

    static Object call(Path module, Context naming, String name, String method, String... arguments) throws Exception {
        // The bean interfaces exist only in the module jar, so the lookup runs with its classes as
        // context loader and the methods are called by reflection; the previous loader comes back
        // in finally.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader classes = TrialApplications.classes(module)) {
            Thread.currentThread().setContextClassLoader(classes);
            Object bean = naming.lookup(name);
            Object answer = null;
            // All arguments go to the one looked-up bean; with none the answer is null.
            for (String argument : arguments)
                answer = bean.getClass().getMethod(method, String.class).invoke(bean, argument);
            return answer;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    static void succeeds(DeploymentResult result) {
        // The per-target tables carry the server's own reason when a target fails.
        assertTrue(result.isSuccessful(), result.getMessage() + " " + result.getTargetMessageTable() + " " + result.getTargetExceptionTable());
    }

    static boolean running(JeusModuleType type, String id) throws Exception {
        // server1 is named by its J2EEServer ObjectName.
        Target server1 = new TargetImpl(new ObjectName("jeus:j2eeType=J2EEServer,name=" + TrialDomain.SERVER));
        Collection<TargetModuleID> modules = (Collection<TargetModuleID>) connection.invoke(TrialApplications.service(connection), "getRunningModules",
                new Object[] { type, new Target[] { server1 } }, new String[] { JeusModuleType.class.getName(), Target[].class.getName() });
        // Cast because the application id is read from TargetModuleIDImpl.
        return modules.stream().anyMatch(m -> ((TargetModuleIDImpl) m).getApplicationID().equals(id));
    }

    @Test
    void ejbJarIsDeployedCalledStoppedStartedAndRemoved() throws Exception {
        succeeds(TrialApplications.install(connection, "calls", beans));
        // mistakes the service checks: they give their error and change nothing
        DeploymentResult refused = TrialApplications.deploy(connection, "nosuch", TrialDomain.SERVER);
        assertFalse(refused.isSuccessful());
        assertTrue(refused.getMessage().contains("nosuch"), refused.getMessage());
        refused = TrialApplications.deploy(connection, "calls", "server9");
        assertFalse(refused.isSuccessful());
        assertTrue(refused.getMessage().contains("server9"), refused.getMessage());
        // Neither refused deploy left the module running.
        assertFalse(running(JeusModuleType.EJB, "calls"));
        succeeds(TrialApplications.deploy(connection, "calls", TrialDomain.SERVER));
        assertTrue(running(JeusModuleType.EJB, "calls"));
        assertEquals("hello you", call("java:global/calls/StatelessBean!trial.Call", "you"));
        assertEquals("hello me", call("trial/hello", "me"));
        // The singleton's count runs on across lookups: a1, then b2.
        assertEquals("a1", call("java:global/calls/SingletonBean", "a"));
        assertEquals("b2", call("java:global/calls/SingletonBean", "b"));
        // x and y go to one stateful instance, giving xy; the next lookup gets a fresh one, so z
        // alone.
        assertEquals("xy", call("java:global/calls/StatefulBean", "x", "y"));
        assertEquals("z", call("java:global/calls/StatefulBean", "z"));

        succeeds(TrialApplications.stop(connection, "calls", TrialDomain.SERVER));
        assertFalse(running(JeusModuleType.EJB, "calls"));
        // After stop and start the export name is bound again.
        succeeds(TrialApplications.start(connection, "calls", TrialDomain.SERVER));
        assertEquals("hello again", call("trial/hello", "again"));

        succeeds(TrialApplications.undeploy(connection, "calls", TrialDomain.SERVER));
        // Undeploy unbinds both the java:global and the export name.
        assertThrows(NameNotFoundException.class, () -> call("java:global/calls/StatelessBean!trial.Call", "gone"));
        assertThrows(NameNotFoundException.class, () -> call("trial/hello", "gone"));
        succeeds(TrialApplications.uninstall(connection, "calls"));
    }

    @Test
    void earWithAnEjbModuleIsDeployedCalledAndRemoved() throws Exception {
        // Inside the ear the module takes the jar's name, calls, so its beans sit under
        // java:global/callsear/calls.
        Path ear = TrialApplications.ear(beans.resolveSibling("callsear.ear"), "<application xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"7\">"
                + "<module><ejb>calls.jar</ejb></module></application>", Map.of("calls.jar", beans));
        succeeds(TrialApplications.install(connection, "callsear", ear));
        succeeds(TrialApplications.deploy(connection, "callsear", TrialDomain.SERVER));
        assertTrue(running(JeusModuleType.EAR, "callsear"));
        assertEquals("hello ear", call("java:global/callsear/calls/StatelessBean!trial.Call", "ear"));
        succeeds(TrialApplications.stop(connection, "callsear", TrialDomain.SERVER));
        succeeds(TrialApplications.start(connection, "callsear", TrialDomain.SERVER));
        assertEquals("s1", call("java:global/callsear/calls/SingletonBean", "s"));
        succeeds(TrialApplications.undeploy(connection, "callsear", TrialDomain.SERVER));
        assertThrows(NameNotFoundException.class, () -> call("java:global/callsear/calls/StatelessBean!trial.Call", "gone"));
        succeeds(TrialApplications.uninstall(connection, "callsear"));
    }

    /** The annotations of nested classes (NestHost, NestMembers of Java 11 and later) are read. */
    @Test
    void nestedBeanClassIsFound() throws Exception {
        Path nested = TrialApplications.jar(beans.resolveSibling("nested.jar"), Map.of("trial.Outer", "package trial; public class Outer {"
                + " @javax.ejb.Remote public interface Call { String call(String s); }"
                + " @javax.ejb.Stateless public static class Bean implements Call { public String call(String s) { return \"nested \" + s; } } }"),
                Map.of("META-INF/beans.xml", NO_CDI));
        succeeds(TrialApplications.install(connection, "nested", nested));
        succeeds(TrialApplications.deploy(connection, "nested", TrialDomain.SERVER));
        // The interface's binary name, Outer$Call, follows the !, and the bean is named by its
        // simple name Bean.
        assertEquals("nested call", call(nested, TrialApplications.naming(domain.serverPort), "java:global/nested/Bean!trial.Outer$Call", "call", "call"));
        succeeds(TrialApplications.undeploy(connection, "nested", TrialDomain.SERVER));
        succeeds(TrialApplications.uninstall(connection, "nested"));
    }

    /** The deployment is kept in domain.xml's deployed-applications, which server1 deploys in its start. */
    @Test
    void applicationIsDeployedAgainWhenServer1Restarts() throws Exception {
        succeeds(TrialApplications.install(connection, "boot", beans));
        succeeds(TrialApplications.deploy(connection, "boot", TrialDomain.SERVER));
        // deploy records the id in domain.xml, which is what survives server1's restart.
        assertTrue(Files.readString(domain.config().resolve("domain.xml")).contains("<id>boot</id>"));
        domain.stopServer(TrialDomain.SERVER, domain.serverPort);
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        // a module deployed on its own is named by its file (calls.jar)
        assertEquals("hello again", call("java:global/calls/StatelessBean!trial.Call", "again"));
        succeeds(TrialApplications.undeploy(connection, "boot", TrialDomain.SERVER));
        succeeds(TrialApplications.uninstall(connection, "boot"));
    }

    /** The method-permission of ejb-jar.xml names a role that jeus-ejb-dd.xml gives the group Administrators only. */
    @Test
    void methodPermissionRefusesACallerWithoutTheRole() throws Exception {
        Path guarded = TrialApplications.jar(beans.resolveSibling("guarded.jar"), Map.of(
                "trial.Guarded", "package trial; @javax.ejb.Remote public interface Guarded { String open(String s); String manage(String s); }",
                "trial.GuardedBean", "package trial; @javax.ejb.Stateless public class GuardedBean implements Guarded {"
                        + " public String open(String s) { return \"open \" + s; } public String manage(String s) { return \"managed \" + s; } }"),
                Map.of("META-INF/beans.xml", NO_CDI,
                        "META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.2\"><assembly-descriptor>"
                                + "<security-role><role-name>manager</role-name></security-role>"
                                + "<method-permission><role-name>manager</role-name><method><ejb-name>GuardedBean</ejb-name><method-name>manage</method-name></method></method-permission>"
                                + "<method-permission><unchecked/><method><ejb-name>GuardedBean</ejb-name><method-name>open</method-name></method></method-permission>"
                                + "</assembly-descriptor></ejb-jar>",
                        "META-INF/jeus-ejb-dd.xml", "<jeus-ejb-dd " + NS + "><module-info><role-permission><principal>Administrators</principal>"
                                + "<role>manager</role></role-permission></module-info></jeus-ejb-dd>"));
        succeeds(TrialApplications.install(connection, "guarded", guarded));
        succeeds(TrialApplications.deploy(connection, "guarded", TrialDomain.SERVER));
        String name = "java:global/guarded/GuardedBean";
        Context guest = TrialApplications.naming(domain.serverPort, "guest", "guest1", true);
        // open is unchecked, so guest may call it; manage needs manager, which guest lacks.
        assertEquals("open door", call(guarded, guest, name, "open", "door"));
        // Reflection wraps what the bean call throws in InvocationTargetException; the cause is
        // the container's refusal.
        java.lang.reflect.InvocationTargetException refused = assertThrows(java.lang.reflect.InvocationTargetException.class,
                () -> call(guarded, guest, name, "manage", "door"));
        assertTrue(refused.getCause() instanceof javax.ejb.EJBAccessException && refused.getCause().getMessage().contains("guest does not hold"),
                String.valueOf(refused.getCause()));
        guest.close();
        // Credentials of the domain's own user, expected to pass the manager check.
        Context administrator = TrialApplications.naming(domain.serverPort, TrialDomain.USER, TrialDomain.PASSWORD, true);
        assertEquals("managed door", call(guarded, administrator, name, "manage", "door"));
        administrator.close();
        succeeds(TrialApplications.undeploy(connection, "guarded", TrialDomain.SERVER));
        succeeds(TrialApplications.uninstall(connection, "guarded"));
    }
}
