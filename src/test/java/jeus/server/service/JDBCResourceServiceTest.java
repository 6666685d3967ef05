package jeus.server.service;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.ServerSideConnectionPoolInitializer;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.server.ServerContextImpl;
import jeus.util.server.JeusEnvironment;

/**
 * A data source of domain.xml that a server names, as the server's JDBCResourceService binds it at
 * boot, looked up in the server's naming and used against an embedded Derby database.
 */
class JDBCResourceServiceTest {
    @TempDir
    Path domainDir;

    @BeforeEach
    void server() throws Exception {
        ServerContextImpl context = new ServerContextImpl();
        context.setServerName("ms1");
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
        String custom = "<repository-service><custom-repository>x</custom-repository></repository-service>";
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server>"
                + "<server><name>ms1</name><data-sources><data-source>ds1</data-source></data-sources></server></servers>"
                + "<resources><data-source><database><data-source-id>ds1</data-source-id><export-name>jdbc/ds1</export-name>"
                + "<data-source-class-name>org.apache.derby.jdbc.EmbeddedXADataSource</data-source-class-name>"
                + "<data-source-type>XADataSource</data-source-type>"
                + "<database-name>memory:ds1</database-name>"
                + "<property><name>CreateDatabase</name><type>java.lang.String</type><value>create</value></property>"
                + "<connection-pool><pooling><min>1</min><max>2</max></pooling></connection-pool>"
                + "</database></data-source></resources>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "<authentication>" + custom + "</authentication><authorization>" + custom + "</authorization>"
                + "</security-domain></security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setServerName("ms1");
        root.loadConfiguration();
        JeusEnvironment.setEmbeddedContainer(true);
        JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable<>()));
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
        ConnectionPoolManager.setPoolInitializer(new ServerSideConnectionPoolInitializer());
    }

    @AfterEach
    void noServer() throws Exception {
        ConnectionPoolManager.destroy();
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        JNDIClientFactory.setJNDIClient(null);
        JeusEnvironment.setEmbeddedContainer(false);
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    @Test
    void dataSourceOfTheDomainIsBoundAndServesConnections() throws Exception {
        JDBCResourceService.getInstance().startService();

        DataSource ds = (DataSource) new InitialContext().lookup("jdbc/ds1");
        try (Connection c = ds.getConnection()) {
            c.createStatement().executeUpdate("create table t (v int)");
            c.createStatement().executeUpdate("insert into t values (7)");
            ResultSet rs = c.createStatement().executeQuery("select v from t");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
        assertEquals(1, ConnectionPoolManager.getConnectionPool("ds1").getCurrentPoolSize());
    }
}
