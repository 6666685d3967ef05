package jeus.server.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;

/**
 * The backup the domain admin server takes on boot when domain.xml asks for it: a zip of the
 * domain's files in the domain's backup directory.
 */
class DomainBackupServiceTest {
    /** The service names its entries after the domains directory of the home, so the domain lies there. */
    private Path domains;

    @AfterEach
    void noDomain() throws Exception {
        // Null when the test failed before taking the domains directory. Files.walk lists a
        // directory before its contents, so reverse order deletes the children first and each
        // directory is empty when its turn comes.
        if (domains != null) {
            try (java.util.stream.Stream<Path> files = Files.walk(domains)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        SecurityCommonService.clearSubjectStack();
        Domain.clearCurrentDomains();
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    @Test
    void backupOnBootZipsTheDomain() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        Path homeDomains = Path.of(context.getDomainsDir());
        // The clean-up deletes this whole tree, so the test refuses to run over a domains
        // directory that already exists.
        assertFalse(Files.exists(homeDomains), "the home has a domains directory of its own");
        domains = homeDomains;
        // getParent turns domains/d1/config back into the domain directory domains/d1.
        Path domainDir = Files.createDirectories(domains.resolve("d1").resolve("config")).getParent();
        context.setServerName("adminServer");
        context.setAdminServer();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        String custom = "<repository-service><custom-repository>x</custom-repository></repository-service>";
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<domain-backup><backup-on-boot>true</backup-on-boot></domain-backup>"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server></servers>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "<authentication>" + custom + "</authentication><authorization>" + custom + "</authorization>"
                + "</security-domain></security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setServerName("adminServer");
        root.loadConfiguration();
        SecurityCommonService.assotiateSubjectWithThread(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "secret"));

        DomainBackupService service = DomainBackupService.getInstance();
        service.startService();
        service.backupOnBoot();

        // The zip is named <domain>_packed.zip, here d1_packed.zip, in the server's backup
        // directory.
        File backup = new File(JeusEnvironment.currentServerContext().getBackupDirPath(), "d1_packed.zip");
        assertTrue(backup.isFile(), backup.getPath());
        try (ZipFile zip = new ZipFile(backup)) {
            // Entries are named relative to the domains directory, so they start with the domain
            // name.
            assertNotNull(zip.getEntry("d1/config/domain.xml"));
        }
    }
}
