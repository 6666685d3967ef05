package jeus.server.service.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;

/**
 * The admin server's service for the data sources of domain.xml, over a domain on a temporary
 * directory whose servers are not running.
 */
class DomainJDBCResourceServiceTest {
    /**
     * Each test gets a fresh domain directory, so domain.xml is written anew every time.
     */
    @TempDir
    Path domainDir;

    @BeforeEach
    void adminServer() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        context.setServerName("adminServer");
        context.setAdminServer();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
        String custom = "<repository-service><custom-repository>x</custom-repository></repository-service>";
        // ds1 is an embedded Derby XA source on an in-memory database that Derby creates on first
        // connect, so a connection works with no database server. The statement cache of 8 and the
        // cluster cds over ds1 give the other checks their subjects.
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server><server><name>ms1</name></server></servers>"
                + "<resources><data-source><database><data-source-id>ds1</data-source-id>"
                + "<data-source-class-name>org.apache.derby.jdbc.EmbeddedXADataSource</data-source-class-name>"
                + "<data-source-type>XADataSource</data-source-type><database-name>memory:admin1</database-name>"
                + "<property><name>CreateDatabase</name><type>java.lang.String</type><value>create</value></property>"
                + "<connection-pool><stmt-caching-size>8</stmt-caching-size></connection-pool></database>"
                + "<cluster-ds><data-source-id>cds</data-source-id><component-data-sources><data-source>ds1</data-source>"
                + "</component-data-sources></cluster-ds></data-source></resources>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "<authentication>" + custom + "</authentication><authorization>" + custom + "</authorization>"
                + "</security-domain></security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        // Loaded only once domain.xml is on disk, under the admin server's name.
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setServerName("adminServer");
        root.loadConfiguration();
    }

    @AfterEach
    void noDomain() throws Exception {
        // The configuration root is a JVM-wide singleton; dropping it lets the next test load its
        // own domain.xml.
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    @Test
    void answersTheDataSourcesOfTheDomain() throws Exception {
        DomainJDBCResourceService service = DomainJDBCResourceService.getInstance();
        // No export name is configured, and the data source id is what comes back.
        assertEquals("ds1", service.getDataSourceInformation("ds1").getJndiExportName());
        assertEquals(Collections.singletonList("ds1"), service.getClusterDSInformation("cds").getDataSourceList());
        assertTrue(service.isJDBCResource("ds1"));
        assertTrue(service.isJDBCResource("cds"));
        assertFalse(service.isJDBCResource("nope"));
        assertTrue(service.isClusterDataSource("cds"));
        assertFalse(service.isClusterDataSource("ds1"));
        assertTrue(service.isStatementCacheEnabled("ds1"));
        assertTrue(service.testDBConfiguration("ds1"));
        // A cluster id is a JDBC resource but not a plain data source, so asking for its data
        // source information fails.
        assertThrows(DBDataSourceException.class, () -> service.getDataSourceInformation("cds"));
        assertThrows(DBDataSourceException.class, () -> service.testDBConfiguration("nope"));
    }

    /** A server that cannot be reached is reported, and the others are still tried. */
    @Test
    void operationOnEveryServerReportsEachServer() {
        // Neither server runs, so the first list stays empty. The second holds one entry per
        // server, named before the first colon, in domain.xml order.
        List<String>[] result = DomainJDBCResourceService.getInstance().shrinkCP("ds1");
        assertEquals(Collections.emptyList(), result[0]);
        assertEquals(2, result[1].size());
        assertEquals(Arrays.asList("adminServer", "ms1"),
                Arrays.asList(result[1].get(0).split(":")[0], result[1].get(1).split(":")[0]));
    }
}
