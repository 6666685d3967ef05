package jeus.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.server.ServerContextImpl;
import jeus.util.JeusRuntimeException;
import jeus.util.server.JeusEnvironment;

/**
 * The launcher of a managed server started without a domain admin server: it reads the domain's
 * own configuration files, checks that they are all there and that the server is a managed server
 * of the domain, before it would run the server.
 */
class ManagedServerLauncherTest {
    /**
     * A fresh directory per test, so no test sees another's security files.
     */
    @TempDir
    Path domainDir;

    private ManagedServerLauncher launcher;

    @BeforeEach
    void domain() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        // The server context is installed before createDomainContext, which is made on it.
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
        // The names here set the cases: adminServer is the admin server, ms1 a managed server, and
        // SYSTEM_DOMAIN names the config/security/SYSTEM_DOMAIN directory the launcher checks.
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server><server><name>ms1</name></server></servers>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name></security-domain>"
                + "</security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        launcher = new ManagedServerLauncher();
        // Assigned directly in place of what the launcher would set up itself.
        launcher.launcherContext = context;
    }

    @AfterEach
    void noDomain() throws Exception {
        // Clears the JEUSConfigurationRoot singleton, so the next test reads its own domain.xml
        // instead of this one's.
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    private void read(String serverName) throws Exception {
        LauncherOptionParser options = new LauncherOptionParser();
        options.parse(new String[] { "-domain", "d1", "-server", serverName });
        // Set as well as the -server option, as the launcher would have done before
        // readDescriptor.
        launcher.serverName = serverName;
        launcher.readDescriptor(options);
    }

    @Test
    void independentStartNeedsTheSecurityFilesOfTheDomain() throws Exception {
        // Without accounts.xml and policies.xml the independent start is refused.
        assertThrows(FileNotFoundException.class, () -> read("ms1"));

        Path security = Files.createDirectories(domainDir.resolve("config/security/SYSTEM_DOMAIN"));
        // Empty files are enough; only their presence is checked here.
        Files.write(security.resolve("accounts.xml"), new byte[0]);
        Files.write(security.resolve("policies.xml"), new byte[0]);
        read("ms1");
        assertTrue(launcher.launcherContext.isIndependentMode());
        assertEquals("ms1", launcher.getVerifiedServerName());
    }

    @Test
    void refusesTheAdminServerAndUnknownServers() throws Exception {
        Path security = Files.createDirectories(domainDir.resolve("config/security/SYSTEM_DOMAIN"));
        Files.write(security.resolve("accounts.xml"), new byte[0]);
        Files.write(security.resolve("policies.xml"), new byte[0]);
        JeusRuntimeException e = assertThrows(JeusRuntimeException.class, () -> read("adminServer"));
        // Matched on the message text, so a rewording of it breaks the test.
        assertTrue(e.getMessage().contains("server name adminServer when equals"), e.getMessage());
        e = assertThrows(JeusRuntimeException.class, () -> read("nope"));
        assertTrue(e.getMessage().contains("server name nope when not server in domain"), e.getMessage());
    }
}
