package jeus.server.service.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityRuntimeException;
import jeus.server.ServerContextImpl;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.server.JeusEnvironment;

/**
 * The domain admin server's application management over a domain on a temporary directory:
 * install into the domain's application directory, the status it records, and its refusals.
 */
class DomainApplicationManagementServiceTest {
    @TempDir
    Path domainDir;

    /**
     * Kept so the stop test can re-enter the environment with the same context.
     */
    private ServerContextImpl context;
    private DomainApplicationManagementService service;

    @BeforeEach
    void adminServer() throws Exception {
        context = new ServerContextImpl();
        context.setServerName("adminServer");
        context.setAdminServer();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
        // Security domains on custom repositories: the ConfigurationManager the service builds at
        // class load would read XML accounts and policies through installed security services.
        // The service is a JVM-wide singleton; its application map is emptied after each test.
        String custom = "<repository-service><custom-repository>x</custom-repository></repository-service>";
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server><server><name>ms1</name></server></servers>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "<authentication>" + custom + "</authentication><authorization>" + custom + "</authorization>"
                + "</security-domain></security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setServerName("adminServer");
        root.loadConfiguration();
        // Fetched only after the configuration is loaded, since the first fetch loads the class
        // and the ConfigurationManager built then reads it.
        service = DomainApplicationManagementService.getInstance();
    }

    @AfterEach
    void noDomain() throws Exception {
        // The stop test pushes subjects and domains onto the thread; left there, they would reach
        // the next test.
        SecurityCommonService.clearSubjectStack();
        Domain.clearCurrentDomains();
        // Null when set-up failed before the service was fetched. Otherwise the singleton's
        // application map would carry installs into the next test.
        if (service != null) {
            Field applications = DomainApplicationManagementService.class.getDeclaredField("applications");
            applications.setAccessible(true);
            ((Map<?, ?>) applications.get(service)).clear();
        }
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    private File war(String name) throws Exception {
        // The archive is written outside the domain's application directory, so a successful
        // install has to copy it there.
        File war = Files.createDirectories(domainDir.resolve("upload")).resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(war))) {
            out.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            // The archive holds only an empty version 3.1 web.xml.
            out.write(("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return war;
    }

    /**
     * Only the id is set, so no server or cluster is named as a target.
     */
    private static ApplicationDeploymentDescription described(String id) {
        ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
        description.setApplicationId(id);
        return description;
    }

    @Test
    void installPutsTheArchiveIntoTheDomainAsInstalled() throws Exception {
        assertTrue(service.prepareInstall("hello", false));
        DeploymentResult result = service.install("hello", war("hello.war").getPath(), false, true);
        assertTrue(result.isSuccessful(), result.getMessage());

        DeploymentInformation info = service.getApplicationInfo("hello", true);
        assertEquals(DASApplicationStatus.INSTALLED, info.getStatus().get());
        // The install lands at <application directory>/<id>/<archive name>, here hello/hello.war
        // under the application directory.
        File installed = new File(JeusEnvironment.currentDomain().getAppDirPath(), "hello" + File.separator + "hello.war");
        assertEquals(installed.getPath(), info.getApplicationPath());
        assertTrue(installed.isFile());
        // a second install of the same id is refused unless forced
        assertFalse(service.prepareInstall("hello", false));
    }

    @Test
    void distributeRefusesUnknownApplicationsAndTargets() throws Exception {
        // A null id is refused with its own message.
        DeploymentResult result = service.distribute(null, new ApplicationDeploymentDescription());
        assertFalse(result.isSuccessful());
        assertEquals(JeusMessageBundles.getMessage(JeusMessage_Deploy._337), result.getMessage());
        result = service.distribute("nope", described("nope"));
        assertFalse(result.isSuccessful());
        assertEquals(JeusMessageBundles.getMessage(JeusMessage_Deploy._417, "nope"), result.getMessage());
        // The refused distribute leaves the unknown id unregistered.
        assertNull(service.getApplication("nope", false));

        assertTrue(service.install("hello", war("hello.war").getPath(), false, true).isSuccessful());
        // no target at all, then a server the domain does not have: refused, still INSTALLED
        result = service.distribute("hello", described("hello"));
        assertFalse(result.isSuccessful());
        // With no target there is no per-target message either.
        assertTrue(result.getTargetMessageTable().isEmpty());
        ApplicationDeploymentDescription toGhost = described("hello");
        toGhost.setServerNames(Collections.singleton("ghost"));
        result = service.distribute("hello", toGhost);
        assertFalse(result.isSuccessful());
        assertEquals(JeusMessageBundles.getMessage(JeusMessage_Deploy._302, "ghost"), result.getMessage());
        // The unknown server is reported under its own name in the target table.
        assertEquals(Collections.singleton("ghost"), result.getTargetMessageTable().keySet());
        assertEquals(DASApplicationStatus.INSTALLED, service.getApplicationInfo("hello", true).getStatus().get());
    }

    @Test
    void stopKeepsTheDeployedStateForTheNextStartUnderTheCodeSubjectOnly() throws Exception {
        assertTrue(service.install("hello", war("hello.war").getPath(), false, true).isSuccessful());
        assertTrue(service.install("other", war("other.war").getPath(), false, true).isSuccessful());
        // No server runs, so the RUNNING status is set by hand to give the stop something to
        // record.
        service.getApplicationInfo("hello", true).setStatus(DASApplicationStatus.RUNNING);
        // the subject checks as a process with the security services sees them (see
        // SecurityCommonServiceTest): a user may not stop the service, the code subject may
        JeusEnvironment.init(context, JeusEnvironment.ContextType.Others);
        SecurityCommonService.assotiateSubjectWithThread(Subject.makeSubject("SYSTEM_DOMAIN", "alice", "secret"));
        // A plain user's subject may not stop the service.
        assertThrows(SecurityRuntimeException.class, () -> service.stopService());
        SecurityCommonService.loginCodeSubjectPreservingRealSubject("SYSTEM_DOMAIN");
        service.stopService();
        // Only the RUNNING application is recorded for the next start, as DEPLOYED. "other",
        // merely INSTALLED, is left out.
        assertEquals(Collections.singletonMap("hello", DASApplicationStatus.DEPLOYED),
                ApplicationsStatusInDASInfo.load().getApplications());
    }
}
