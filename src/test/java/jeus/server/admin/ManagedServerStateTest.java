package jeus.server.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;

/**
 * The admin server keeps the managed server's state: over the admin server's JMX connector, its
 * J2EEDomain answers server1 alive and RUNNING while it runs; once the server's own stopServer
 * script (servers/server1/bin, made from the home's template) ends its process, which sends no
 * leave, the admin server sees it FAILED and no longer alive.
 */
class ManagedServerStateTest {
    @Test
    void adminServerSeesTheManagedServerRunAndLeave() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
            // This is the admin server's JMXMP connector, on its listen port under /JEUSMP_ plus
            // the server's name.
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);
            try (JMXConnector connector = JMXConnectorFactory.connect(url, Map.of(
                    JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol",
                    JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD }))) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
                // The managed server's launcher ending does not mean the admin server already has
                // its state, so the state is polled.
                assertEquals("RUNNING", await(connection, domainMBean, "RUNNING"::equals));
                assertTrue(aliveServers(connection, domainMBean).contains(TrialDomain.SERVER));

                // The stopServer script is run with sh from the copy's server directory, and its
                // own exit code must be 0.
                Process stop = new ProcessBuilder("sh", domain.home.resolve("domains/" + TrialDomain.DOMAIN + "/servers/"
                        + TrialDomain.SERVER + "/bin/stopServer").toString()).inheritIO().start();
                assertEquals(0, stop.waitFor());
                // This waits for any state other than RUNNING, then requires FAILED, because the
                // process ended without a leave.
                String state = await(connection, domainMBean, s -> !s.equals("RUNNING"));
                assertEquals("FAILED", state);
                assertFalse(aliveServers(connection, domainMBean).contains(TrialDomain.SERVER));
            }
        }
    }

    private static String await(MBeanServerConnection connection, ObjectName domainMBean, Predicate<String> until) throws Exception {
        String state = null;
        // At most 300 reads, 200 ms apart, which is about a minute. The first read does not wait.
        // If the state never matches, the last one read is answered so the assertion shows it.
        for (int i = 0; i < 300 && (state == null || !until.test(state)); i++) {
            if (state != null)
                Thread.sleep(200);
            state = (String) connection.invoke(domainMBean, "getServerState", new Object[] { TrialDomain.SERVER },
                    new String[] { String.class.getName() });
        }
        return state;
    }

    private static String aliveServers(MBeanServerConnection connection, ObjectName domainMBean) throws Exception {
        // The names are checked as a substring of this text.
        return connection.getAttribute(domainMBean, "AliveServerNames").toString();
    }
}
