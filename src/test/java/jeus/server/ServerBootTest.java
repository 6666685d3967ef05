package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import jeus.management.j2ee.JeusServerState;

/**
 * The admin server of the shipped home, started by its launcher behind the licence check, reaches
 * RUNNING on its base port; a managed server started against it gets its configuration from it and
 * reaches RUNNING too. Each stops when asked through its server managed object.
 */
class ServerBootTest {
    @Test
    void adminAndManagedServerStartAndStop() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(0, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
            assertTrue(domain.launchLog(TrialDomain.SERVER).indexOf("Failed to update xmls") < 0);

            stop(domain.serverPort, TrialDomain.SERVER);
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", domain.serverPort).close());
            stop(domain.adminPort, TrialDomain.ADMIN);
            assertTrue(domain.allStopped(60));
        }
    }

    private static void stop(int port, String name) throws Exception {
        JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", port, "/JEUSMP_" + name);
        JMXConnector connector = JMXConnectorFactory.connect(url, Map.of(
                JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol",
                JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD }));
        MBeanServerConnection connection = connector.getMBeanServerConnection();
        ObjectName server = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).iterator().next();
        assertEquals(JeusServerState.RUNNING, connection.getAttribute(server, "CurrentStatus"));
        try {
            connection.invoke(server, "down", new Object[] { 30000L }, new String[] { "long" });
        } catch (IOException closedByTheStop) {
        }
    }
}
