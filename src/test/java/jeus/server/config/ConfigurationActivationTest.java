package jeus.server.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;
import jeus.server.service.internal.ConfigurationManagerMBean;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * A configuration change on the running admin server, through its configuration manager over the
 * JMX connector: a server added is applied at once, written to domain.xml, and the lock is freed.
 */
class ConfigurationActivationTest {
    @Test
    void addedServerIsAppliedAndWrittenToTheDomain() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            Map<String, Object> env = new HashMap<String, Object>();
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
            env.put(JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD });
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);
            try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                ObjectName name = connection.queryNames(new ObjectName("*:jeusType=ConfigurationManager,*"), null).iterator().next();
                ConfigurationManagerMBean manager = JMX.newMBeanProxy(connection, name, ConfigurationManagerMBean.class);

                manager.tryLock();
                DomainType edited = (DomainType) manager.getEditingDomainType();
                ServerType server2 = new ServerType();
                server2.setName("server2");
                edited.getServers().getServer().add(server2);
                manager.saveDomainType(edited);
                ConfigurationChange change = manager.activate().get(ConfigurationType.DOMAIN_TYPE);
                assertTrue(change.getChildChange("servers.server").getResult().isActivated(), String.valueOf(change.getChildChanges()));
                String xml = new String(Files.readAllBytes(domain.config().resolve("domain.xml")), StandardCharsets.UTF_8);
                assertTrue(xml.contains("<name>server2</name>"), xml);
                assertFalse(manager.currentUserHasLock());
            }
        }
    }
}
