package jeus.server.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationManagerAgentServiceMBean;
import jeus.server.service.internal.ConfigurationManagerMBean;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * A change of server1 activated on the admin server while both run: server1's group, which its
 * ServerTypeObserver applies at once, shows in server1's own running configuration; its log home,
 * which needs a restart, does not; the admin server's result and its pending check say so.
 */
class ManagedServerActivationTest {
    @Test
    void managedServerAppliesTheDynamicChangeAndKeepsTheRestPending() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
            // One connection per server: each listens on its own port and is reached by its own
            // name.
            try (JMXConnector admin = connect(domain.adminPort, TrialDomain.ADMIN);
                    JMXConnector server1 = connect(domain.serverPort, TrialDomain.SERVER)) {
                // The manager lives on the admin server and the agent on server1; the lock taken
                // below belongs to the JMX login.
                ConfigurationManagerMBean manager = proxy(admin.getMBeanServerConnection(), "ConfigurationManager",
                        ConfigurationManagerMBean.class);
                ConfigurationManagerAgentServiceMBean agent = proxy(server1.getMBeanServerConnection(),
                        "ConfigurationManagerAgentService", ConfigurationManagerAgentServiceMBean.class);

                manager.tryLock();
                DomainType edited = (DomainType) manager.getEditingDomainType();
                server1(edited).setGroup("group1");
                // A log home other than the one server1 runs with, so an unapplied change shows.
                server1(edited).setLogHome(domain.home.resolve("logs1").toString());
                manager.saveDomainType(edited);
                // activate answers per configuration type; the domain.xml change is the
                // DOMAIN_TYPE entry.
                ConfigurationChange result = manager.activate().get(ConfigurationType.DOMAIN_TYPE);
                // the admin server, untouched, is not reported pending
                assertNull(result.getChildChange(QueryFactory.getServer(TrialDomain.ADMIN)), result.getDetails());
                ConfigurationChange change = result.getChildChange(QueryFactory.getServer(TrialDomain.SERVER));
                // A property's change is found under its server's query followed by "." and the
                // property name.
                assertTrue(change.getChildChange(change.getQuery() + ".group").getResult().isActivated(), String.valueOf(change));
                assertTrue(change.getChildChange(change.getQuery() + ".logHome").getResult().isPending());

                // Read from server1 itself, not from the admin server's copy of the configuration.
                ServerType running = server1((DomainType) agent.getServerRunningConfig());
                assertEquals("group1", running.getGroup());
                // Only the absence of the new value is checked; the current one depends on how
                // server1 was started.
                assertNotEquals(domain.home.resolve("logs1").toString(), running.getLogHome());
                assertTrue(manager.hasPendingConfig(TrialDomain.SERVER));
            }
        }
    }

    /**
     * JMXMP through the JEUS protocol provider; the path is "/JEUSMP_" and the server's name, and
     * the credentials are the user and password as a String array.
     */
    private static JMXConnector connect(int port, String server) throws Exception {
        return JMXConnectorFactory.connect(new JMXServiceURL("jmxmp", "127.0.0.1", port, "/JEUSMP_" + server), Map.of(
                JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol",
                JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD }));
    }

    private static <T> T proxy(MBeanServerConnection connection, String jeusType, Class<T> type) throws Exception {
        // The first MBean of the given jeusType in any domain; with none, next() throws
        // NoSuchElementException.
        ObjectName name = connection.queryNames(new ObjectName("*:jeusType=" + jeusType + ",*"), null).iterator().next();
        return JMX.newMBeanProxy(connection, name, type);
    }

    private static ServerType server1(DomainType domain) {
        // get() throws NoSuchElementException if the domain has no server by that name.
        return domain.getServers().getServer().stream().filter(s -> s.getName().equals(TrialDomain.SERVER)).findFirst().get();
    }
}
