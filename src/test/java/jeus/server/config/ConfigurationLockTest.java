package jeus.server.config;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.ServerContextImpl;
import jeus.server.admin.config.LockAlreadyHeldException;
import jeus.server.service.internal.ConfigurationException;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * A configuration change on the domain admin server: the editor locks, edits and activates; the
 * change is written to domain.xml; a second editor is refused while the lock is held; cancel drops
 * the edit and frees the lock.
 */
class ConfigurationLockTest {
    // one domain for all cases: the configuration utility keeps the paths of the first
    @TempDir
    static Path domainDir;

    @BeforeEach
    void adminServer() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        context.setServerName("adminServer");
        context.setAdminServer();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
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
    }

    @AfterEach
    void noDomain() throws Exception {
        SecurityCommonService.clearSubjectStack();
        Domain.clearCurrentDomains();
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    private static void as(String user) throws Exception {
        SecurityCommonService.clearSubjectStack();
        SecurityCommonService.assotiateSubjectWithThread(Subject.makeSubject("SYSTEM_DOMAIN", user, "secret"));
    }

    @Test
    void lockEditActivateAndASecondEditorIsRefused() throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        as("alice");
        manager.tryLock();
        DomainType domain = (DomainType) manager.getEditingDomainType();
        ServerType ms2 = new ServerType();
        ms2.setName("ms2");
        domain.getServers().getServer().add(ms2);
        manager.saveDomainType(domain);

        as("bob");
        LockAlreadyHeldException refused = assertThrows(LockAlreadyHeldException.class, manager::tryLock);
        assertTrue(refused.getMessage().contains("alice"), refused.getMessage());

        as("alice");
        // domain.xml is written, but no server of this test answers, so the activation fails
        assertThrows(ConfigurationException.class, manager::activate);
        String xml = new String(Files.readAllBytes(domainDir.resolve("config/domain.xml")), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<name>ms2</name>"), xml);

        // the activation freed the lock; cancel drops an edit and frees it too
        as("bob");
        manager.tryLock();
        manager.saveDomainType(manager.getEditingDomainType());
        manager.cancel();
        as("alice");
        manager.tryLock();
        assertTrue(manager.currentUserHasLock());
        manager.cancel();
    }

    @Test
    void anEditTheDomainDescriptorRefusesFailsItsActivation() throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        as("alice");
        manager.tryLock();
        DomainType domain = (DomainType) manager.getEditingDomainType();
        ServerType twin = new ServerType();
        twin.setName("ms1");
        domain.getServers().getServer().add(twin);
        manager.saveDomainType(domain);
        ConfigurationException refused = assertThrows(ConfigurationException.class, manager::activate);
        assertTrue(refused.getCause() instanceof DomainDescriptorException, String.valueOf(refused.getCause()));
    }

    @Test
    void aClusterWithNoServersIsSaved() throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        as("alice");
        manager.tryLock();
        DomainType domain = (DomainType) manager.getEditingDomainType();
        ClusterType cluster = new ClusterType();
        cluster.setName("c1");
        domain.setClusters(new ClustersType());
        domain.getClusters().getCluster().add(cluster);
        manager.saveDomainType(domain);
        assertEquals("c1", ((DomainType) manager.getEditingDomainType()).getClusters().getCluster().get(0).getName());
        manager.cancel();
    }
}
