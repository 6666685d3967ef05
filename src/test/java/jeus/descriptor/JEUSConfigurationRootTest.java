package jeus.descriptor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * domain.xml is read the way a server start reads it: JEUSConfigurationRoot over the domain's
 * config directory, bound to jeus.xml.binding.jeusDD and given its defaults.
 */
class JEUSConfigurationRootTest {
    @TempDir
    Path domainDir;

    @BeforeEach
    void domainContext() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        // The environment must hold a context before the domain context is created on it. The
        // reset after each test keeps this temporary domain from reaching other tests.
        JeusEnvironment.init(context, JeusEnvironment.ContextType.Others);
        // Maps domain "d1" to the temporary directory, so JEUSConfigurationRoot("d1") reads
        // config/domain.xml under it.
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
    }

    @AfterEach
    void noContext() {
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    private JEUSConfigurationRoot load(String body) throws Exception {
        // Every file ends with a security domain named SYSTEM_DOMAIN and nothing else under it;
        // readsDomainXmlWithDefaults checks the defaults filled into it.
        Files.write(domainDir.resolve("config/domain.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\" version=\"8.0\">\n" + body
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "</security-domain></security-domains></security-manager></domain>\n")
                .getBytes(StandardCharsets.UTF_8));
        JEUSConfigurationRoot root = new JEUSConfigurationRoot("d1");
        // Every load selects ms1 as the server that getServerDescriptor() returns.
        root.setServerName("ms1");
        root.loadConfiguration();
        return root;
    }

    /**
     * One listener named "base", which the <base> element points to; its port is what
     * getListenPort() reports.
     */
    private static String server(String name, int port) {
        return "<server><name>" + name + "</name><listeners><base>base</base><listener><name>base</name>"
                + "<listen-port>" + port + "</listen-port></listener></listeners></server>";
    }

    @Test
    void readsDomainXmlWithDefaults() throws Exception {
        JEUSConfigurationRoot root = load("<id>7</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers>" + server("adminServer", 9736) + server("ms1", 9936) + "</servers>"
                + "<clusters><cluster><name>c1</name><servers><server-name>ms1</server-name></servers></cluster></clusters>");

        JEUSDomainDescriptor descriptor = root.getDomainDescriptor();
        assertEquals("adminServer", descriptor.getAdminServerName());
        DomainType domain = descriptor.getDomainType();
        assertEquals(7, (int) domain.getId());
        assertEquals(2, domain.getServers().getServer().size());
        // defaults of elements the file leaves out
        assertTrue(domain.getEnableWebadmin());
        assertFalse(domain.getEnableToResynchronizeApplications());
        ServerType ms1 = descriptor.getServerType("ms1");
        assertFalse(ms1.getUseMEJB());
        assertEquals(9936, root.getServerDescriptor().getListenPort());
        // Clustered only because cluster c1 lists ms1.
        assertTrue(root.getServerDescriptor().isClustered());
        assertEquals("accounts.xml", domain.getSecurityManager().getSecurityDomains().getSecurityDomain().get(0)
                .getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile().getFilename());
        // the runtime descriptor is a separate copy
        assertNotSame(domain, root.getRuntimeDomainDescriptor().getDomainType());
    }

    @Test
    void namedLoggerWithAnEmptyHandlerWritesToAFileOfItsName() throws Exception {
        JEUSConfigurationRoot root = load("<id>1</id><admin-server-name>ms1</admin-server-name><servers><server><name>ms1</name>"
                + "<system-logging><name>app.audit</name><handler/></system-logging></server></servers>");
        SystemLoggingType audit = root.getServerDescriptor().getSystemLoggingList().stream()
                .filter(logging -> "app.audit".equals(logging.getName())).findFirst().get();
        FileHandlerType file = (FileHandlerType) audit.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler().get(0);
        // A handler left empty becomes a file handler named after the logger: "app.audit" writes
        // to "app.audit.log".
        assertEquals("app.audit.log", file.getFileName());
    }

    @Test
    void schedulerWithAnEmptyPoolingGetsItsDefaultDedicatedPool() throws Exception {
        JEUSConfigurationRoot root = load("<id>1</id><admin-server-name>ms1</admin-server-name><servers><server><name>ms1</name>"
                + "<scheduler><pooling/></scheduler></server></servers>");
        ThreadPoolingDescriptor pool = root.getServerDescriptor().getSchedulerDescriptor().getThreadPoolingDescriptor();
        assertFalse(pool.isShared());
        // An empty pooling element gives a dedicated pool, not the shared one, with a maximum size
        // of 4.
        assertEquals(4, pool.getMaxSize());
    }

    @Test
    void reloadsOnlyAChangedFileAndSavesWhatItReads() throws Exception {
        String servers = "<id>1</id><admin-server-name>adminServer</admin-server-name><servers>" + server("adminServer", 9736);
        JEUSConfigurationRoot root = load(servers + "</servers>");
        JEUSDomainDescriptor first = root.getDomainDescriptor();
        // With the file unchanged, the same descriptor instance is kept rather than reread.
        root.loadConfigurationIfChanged();
        assertSame(first, root.getDomainDescriptor());

        Path file = domainDir.resolve("config/domain.xml");
        long written = Files.getLastModifiedTime(file).toMillis();
        // This rewrites domain.xml through a second, discarded root; only the file matters here.
        load(servers + server("ms1", 9936) + "</servers>");
        // The change check needs a modification time different from the one recorded at the first
        // read. A rewrite within the file system's timestamp granularity could leave it equal, so
        // it is set 2 s later.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(written + 2000));
        root.loadConfigurationIfChanged();
        assertNotSame(first, root.getDomainDescriptor());
        assertNotNull(root.getDomainDescriptor().getServerType("ms1"));

        root.getDomainDescriptor().getServerType("ms1").setGroup("g1");
        root.saveConfiguration();
        // No server name is set here, so the server descriptor is fetched by name below.
        JEUSConfigurationRoot reread = new JEUSConfigurationRoot("d1");
        reread.loadConfiguration();
        assertEquals("g1", reread.getDomainDescriptor().getServerType("ms1").getGroup());
        assertEquals(9936, reread.getServerDescriptor("ms1").getListenPort());
    }

    @Test
    void refusesDuplicateServersAndUnknownClusterMembers() throws Exception {
        // Two servers both named ms1 abort the load, and the message names the duplicate.
        DomainDescriptorException e = assertThrows(DomainDescriptorException.class,
                () -> load("<id>1</id><servers>" + server("ms1", 9936) + server("ms1", 9937) + "</servers>"));
        assertTrue(e.getMessage().contains("server type name ms1"), e.getMessage());
        // A cluster member that is not among the servers aborts the load.
        e = assertThrows(DomainDescriptorException.class, () -> load("<id>1</id><servers>" + server("ms1", 9936) + "</servers>"
                + "<clusters><cluster><name>c1</name><servers><server-name>nope</server-name></servers></cluster></clusters>"));
        assertTrue(e.getMessage().contains("server name nope"), e.getMessage());
    }

    @Test
    void refusesAFileThatIsNoDomain() throws Exception {
        // A well-formed file whose root element is not <domain> is refused as well.
        Files.write(domainDir.resolve("config/domain.xml"),
                "<nodes xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"/>".getBytes(StandardCharsets.UTF_8));
        assertThrows(DomainDescriptorException.class, () -> new JEUSConfigurationRoot("d1").loadConfiguration());
    }
}
