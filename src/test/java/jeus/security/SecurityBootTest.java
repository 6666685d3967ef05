package jeus.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.Subject;
import jeus.security.impl.login.ClientSideLoginService;
import jeus.security.resource.ResourcePermission;
import jeus.server.TrialDomain;
import jeus.util.RuntimeContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.security.encrypt.EncryptionUtil;

import org.junit.jupiter.api.Test;

/**
 * The security of the admin server of the shipped home, started by its launcher: the boot login
 * checks the administrator's password against the domain's accounts.xml, also when it is stored
 * encrypted with the domain's key, and takes the boot permission from the roles policies.xml gives
 * the administrator's principals; the running server logs clients in and answers them, and shows
 * its security as managed objects.
 */
class SecurityBootTest {
    private static final String LOGIN_REFUSED = "Failed to login (server)";

    private static Path securityFile(TrialDomain domain, String name) {
        return domain.config().resolve("security").resolve("SYSTEM_DOMAIN").resolve(name);
    }

    private static void replace(Path file, String text, String replacement) throws Exception {
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(content.contains(text), text);
        Files.write(file, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void passwordIsCheckedAgainstTheAccounts() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            replace(securityFile(domain, "accounts.xml"), "<password>jeusadmin</password>", "<password>other</password>");
            assertNotEquals(0, domain.startAdmin());
            assertTrue(domain.launchLog(TrialDomain.ADMIN).contains(LOGIN_REFUSED), domain.launchLog(TrialDomain.ADMIN));
        }
    }

    @Test
    void encryptedPasswordIsReadWithTheDomainKey() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            EncryptionUtil.init(domain.config().resolve("security").toString(), null);
            String encrypted = EncryptionUtil.encryptPassword("AES", TrialDomain.PASSWORD);
            replace(securityFile(domain, "accounts.xml"), "<password>jeusadmin</password>",
                    "<password>{AES}" + encrypted + "</password>");
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        }
    }

    @Test
    void bootNeedsARoleOfTheAdministratorsPrincipals() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            // the role that holds the server permissions goes to a group the administrator is not in
            replace(securityFile(domain, "policies.xml"),
                    "<principal>administrator</principal>\n                <principal>Administrators</principal>",
                    "<principal>Operators</principal>");
            assertNotEquals(0, domain.startAdmin());
            assertTrue(domain.launchLog(TrialDomain.ADMIN).contains("Authorization failed: administrator"),
                    domain.launchLog(TrialDomain.ADMIN));
        }
    }

    /**
     * A client process logs in to the running admin server and asks it for permissions: the server
     * authenticates and authorizes with its own security.
     */
    @Test
    void clientLogsInToTheRunningServer() throws Exception {
        RuntimeContext previousContext = JeusEnvironment.currentRuntimeContext();
        JeusEnvironment.ContextType previousType = JeusEnvironment.isRunningInServer()
                ? JeusEnvironment.ContextType.ServerContext : JeusEnvironment.ContextType.Others;
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            JeusEnvironment.init(previousContext, JeusEnvironment.ContextType.Others);
            ClientSideLoginService client = ClientSideLoginService.getClientLoginService(
                    SecurityCommonService.getNodeInfo("localhost", domain.adminPort));

            SecurityCommonService.loginTargeted(Subject.makeSubject("SYSTEM_DOMAIN", TrialDomain.USER, TrialDomain.PASSWORD),
                    "localhost", domain.adminPort);
            client.doCheckPermission("default", new ResourcePermission("jeus.server." + TrialDomain.ADMIN, "boot"));
            assertThrows(SecurityException.class,
                    () -> client.doCheckPermission("default", new ResourcePermission("other.resource", "boot")));
            SecurityCommonService.logout();

            assertThrows(SecurityException.class, () -> SecurityCommonService.loginTargeted(
                    Subject.makeSubject("SYSTEM_DOMAIN", TrialDomain.USER, "wrong"), "localhost", domain.adminPort));
        } finally {
            SecurityCommonService.clearSubjectStack();
            JeusEnvironment.init(previousContext, previousType);
        }
    }

    /**
     * The security managed objects the boot creates under the server answer the administrator
     * through the server's JMX connector: the security service lists its domain, whose subject
     * object reads the domain's accounts.
     */
    @Test
    void securityManagedObjectsAnswerTheAdministrator() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(0, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            Map<String, Object> env = new HashMap<String, Object>();
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
            env.put(JMXConnector.CREDENTIALS, new String[] { TrialDomain.USER, TrialDomain.PASSWORD });
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);
            try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                ObjectName service = connection.queryNames(new ObjectName("*:jeusType=SecurityService,*"), null).iterator().next();
                String[] domains = (String[]) connection.getAttribute(service, "SecurityDomains");
                assertEquals(1, domains.length, Arrays.toString(domains));
                ObjectName securityDomain = new ObjectName(domains[0]);
                assertEquals("SYSTEM_DOMAIN", connection.getAttribute(securityDomain, "DomainName"));
                String[] subjects = (String[]) connection.getAttribute(securityDomain, "Subjects");
                Set<?> names = (Set<?>) connection.getAttribute(new ObjectName(subjects[0]), "SubjectNames");
                assertTrue(names.contains(TrialDomain.USER), names.toString());
            }
        }
    }
}
