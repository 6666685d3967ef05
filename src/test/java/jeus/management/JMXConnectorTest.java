package jeus.management;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JVMStats;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import jeus.management.j2ee.JeusServerState;
import jeus.server.TrialDomain;

/**
 * The remote JMX connector of a running admin server, over the server's own listener: a
 * JMXConnector of this (other) process with the administrator's credentials reaches the J2EE
 * managed objects and their statistics; wrong credentials are refused; the server stops when its
 * J2EEServer is asked to go down, and takes back the process id it left for the node manager.
 */
class JMXConnectorTest {
    private static Map<String, Object> env(String user, String password) {
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
        env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
        return env;
    }

    @Test
    void administratorReachesTheManagedObjectsAndAWrongPasswordIsRefused() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);

            try (JMXConnector connector = JMXConnectorFactory.connect(url, env(TrialDomain.USER, TrialDomain.PASSWORD))) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                assertFalse(connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).isEmpty());
                Set<ObjectName> servers = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null);
                assertEquals(1, servers.size(), servers.toString());
                ObjectName server = servers.iterator().next();
                assertEquals(TrialDomain.ADMIN, connection.getAttribute(server, "ServerName"));
                assertEquals(JeusServerState.RUNNING, connection.getAttribute(server, "CurrentStatus"));
                ObjectName jvm = connection.queryNames(new ObjectName("*:j2eeType=JVM,*"), null).iterator().next();
                JVMStats stats = (JVMStats) connection.getAttribute(jvm, "Stats");
                assertTrue(stats.getHeapSize().getCurrent() > 0);
            }

            assertThrows(Exception.class,
                    () -> JMXConnectorFactory.connect(url, env(TrialDomain.USER, "wrong")).getMBeanServerConnection()
                            .getMBeanCount());

            Path pidFile = domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/servers/" + TrialDomain.ADMIN + "/nodemanager/"
                    + TrialDomain.ADMIN + ".pid");
            ProcessHandle process = ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pidFile)).trim())).get();
            try (JMXConnector connector = JMXConnectorFactory.connect(url, env(TrialDomain.USER, TrialDomain.PASSWORD))) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                ObjectName server = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
                try {
                    connection.invoke(server, "down", new Object[] { 10000L }, new String[] { "long" });
                } catch (IOException e) {
                    // the server closed the connection as it went down
                }
            }
            process.onExit().get(30, TimeUnit.SECONDS);
            assertFalse(Files.exists(pidFile));
        }
    }
}
