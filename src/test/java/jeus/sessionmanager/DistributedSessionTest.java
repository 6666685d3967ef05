package jeus.sessionmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.deploy.DeploymentResult;
import jeus.server.TrialApplications;
import jeus.server.TrialDomain;

/**
 * The distributed session manager of a running full-profile domain, whose managed servers' EJB
 * engines take the answer of an edition 5 licence (LicensedStart$Edition5Managed): an idle stateful
 * bean on server1 is passivated to the file store under the server's workspace after the
 * passivation-timeout of its jeus-ejb-dd.xml (the EJB engine's passivation task runs every second)
 * and read back with its state on its next call.
 */
class DistributedSessionTest {
    private static TrialDomain domain;
    private static JMXConnector admin;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        domain.edition5 = true;
        domain.editDomainXml(xml -> xml.replaceFirst("(?s)(<name>server1</name>.*?)<use-ejb-engine>",
                "$1<ejb-engine><resolution>1000</resolution></ejb-engine><use-ejb-engine>"));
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
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        DeploymentResult result = TrialApplications.install(connection, "idle", jar);
        assertTrue(result.isSuccessful(), result.getMessage());
        result = TrialApplications.deploy(connection, "idle", TrialDomain.SERVER);
        assertTrue(result.isSuccessful(), result.getMessage() + result.getTargetMessageTable() + result.getTargetExceptionTable());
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

    private static long storedBytes(Path server) throws Exception {
        try (Stream<Path> files = Files.walk(server)) {
            return files.filter(file -> file.toString().endsWith(".fdb")).mapToLong(file -> file.toFile().length()).sum();
        }
    }
}
