package jeus.server.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.container.namingenv.DataSourceManager;
import jeus.container.namingenv.DataSourceRef;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.ServerSideClusteredConnectionPoolInitializer;
import jeus.jdbc.connectionpool.ServerSideConnectionPoolInitializer;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.server.ServerContextImpl;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManager;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.transaction.TxHelper;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.j2ee.DataSourceType;

/**
 * A data source of domain.xml that a server names, as the server's JDBCResourceService binds it at
 * boot, looked up in the server's naming and used against an embedded Derby database.
 */
class JDBCResourceServiceTest {
    @TempDir
    static Path domainDir;

    /** The service is the server's singleton: it binds the domain's data sources once, at boot. */
    @BeforeAll
    static void server() throws Exception {
        // The order matters: runtime context, domain directory and domain.xml come first, since
        // the configuration root reads them; naming and pool initializers come before the service
        // binds the data sources.
        ServerContextImpl context = new ServerContextImpl();
        context.setServerName("ms1");
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        context.createDomainContext("d1", domainDir.toString());
        Files.createDirectories(domainDir.resolve("config"));
        String custom = "<repository-service><custom-repository>x</custom-repository></repository-service>";
        // ms1 names six data sources: the XA databases ds1 and ds2, the components c1 and c2, and
        // the cluster data sources cds and lb over c1 and c2, of which lb balances the load.
        Files.write(domainDir.resolve("config/domain.xml"), ("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
                + "<id>1</id><admin-server-name>adminServer</admin-server-name>"
                + "<servers><server><name>adminServer</name></server>"
                + "<server><name>ms1</name><data-sources><data-source>ds1</data-source><data-source>ds2</data-source>"
                + "<data-source>c1</data-source><data-source>c2</data-source><data-source>cds</data-source>"
                + "<data-source>lb</data-source>"
                + "</data-sources></server></servers>"
                + "<resources><data-source>" + derby("ds1") + derby("ds2") + component("c1") + component("c2")
                + "<cluster-ds><data-source-id>cds</data-source-id><export-name>jdbc/cds</export-name>"
                + "<component-data-sources><data-source>c1</data-source><data-source>c2</data-source>"
                + "</component-data-sources></cluster-ds>"
                + "<cluster-ds><data-source-id>lb</data-source-id><export-name>jdbc/lb</export-name><load-balance>true"
                + "</load-balance><component-data-sources><data-source>c1</data-source><data-source>c2</data-source>"
                + "</component-data-sources></cluster-ds></data-source></resources>"
                + "<security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "<authentication>" + custom + "</authentication><authorization>" + custom + "</authorization>"
                + "</security-domain></security-domains></security-manager></domain>").getBytes(StandardCharsets.UTF_8));
        JEUSConfigurationRoot root = JEUSConfigurationRoot.getInstance();
        root.setServerName("ms1");
        root.loadConfiguration();
        JeusEnvironment.setEmbeddedContainer(true);
        JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable<>()));
        // new InitialContext() in the cases goes to the local naming client set above.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
        // as CommonProcessInitializer does in a server; a client's lookup in this JVM may have set
        // the client's
        clearPoolInitializers();
        ConnectionPoolManager.setPoolInitializer(new ServerSideConnectionPoolInitializer());
        ClusterDataSourceManager.setPoolInitializer(new ServerSideClusteredConnectionPoolInitializer());
        // Started last, so the pools it makes use the server-side initializers.
        JDBCResourceService.getInstance().startService();
    }

    /**
     * An in-memory XA database named by the id, created on first connection and bound as jdbc/ and
     * the id; its pool holds 1 to 2 connections, and its wait-time of 300 is measured by the pool
     * case as at least 250 ms.
     */
    private static String derby(String id) {
        return "<database><data-source-id>" + id + "</data-source-id><export-name>jdbc/" + id + "</export-name>"
                + "<data-source-class-name>org.apache.derby.jdbc.EmbeddedXADataSource</data-source-class-name>"
                + "<data-source-type>XADataSource</data-source-type><database-name>memory:" + id + "</database-name>"
                + "<property><name>CreateDatabase</name><type>java.lang.String</type><value>create</value></property>"
                + "<connection-pool><pooling><min>1</min><max>2</max></pooling><wait-free-connection>"
                + "<enable-wait>true</enable-wait><wait-time>300</wait-time></wait-free-connection></connection-pool></database>";
    }

    /** A database on disk whose connections the pool checks before it hands them out. */
    private static String component(String id) {
        // On disk under the domain directory, so the failover case can shut it down and move it
        // away; with no create property, a missing directory is not made anew.
        return "<database><data-source-id>" + id + "</data-source-id><export-name>jdbc/" + id + "</export-name>"
                + "<data-source-class-name>org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource</data-source-class-name>"
                + "<data-source-type>ConnectionPoolDataSource</data-source-type><database-name>"
                + domainDir.resolve(id) + "</database-name><connection-pool><pooling><min>1</min><max>2</max></pooling>"
                + "<connection-validation><check-query>values 1</check-query></connection-validation>"
                + "</connection-pool></database>";
    }

    @AfterEach
    void destroyPools() {
        // Each case starts with no pools; a lookup makes them again.
        ConnectionPoolManager.destroy();
    }

    private static void clearPoolInitializers() throws Exception {
        // Both managers keep their initializer in a static AtomicReference named poolInitializer;
        // it is emptied here.
        for (Class<?> manager : new Class<?>[] { ConnectionPoolManager.class, ClusterDataSourceManager.class }) {
            Field initializer = manager.getDeclaredField("poolInitializer");
            initializer.setAccessible(true);
            ((AtomicReference<?>) initializer.get(null)).set(null);
        }
    }

    @AfterAll
    static void noServer() throws Exception {
        // Emptied again, so a later test in this JVM sets its own.
        clearPoolInitializers();
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        JNDIClientFactory.setJNDIClient(null);
        JeusEnvironment.setEmbeddedContainer(false);
        // The configuration root's singleton is dropped, so another test loads its own domain.xml.
        Field instance = JEUSConfigurationRoot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    @Test
    void dataSourceOfTheDomainIsBoundAndServesConnections() throws Exception {
        DataSource ds = (DataSource) new InitialContext().lookup("jdbc/ds1");
        try (Connection c = ds.getConnection()) {
            c.createStatement().executeUpdate("create table t (v int)");
            c.createStatement().executeUpdate("insert into t values (7)");
            ResultSet rs = c.createStatement().executeQuery("select v from t");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
        // One connection used and returned: the pool holds its minimum, 1.
        assertEquals(1, ConnectionPoolManager.getConnectionPool("ds1").getCurrentPoolSize());
    }

    private static int count(DataSource ds, String table) throws Exception {
        try (Connection c = ds.getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table);
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * The server's UserTransaction over both databases: a commit reaches both; a duplicate that the
     * first database finds only when it prepares (a deferred unique key) rolls back the second too.
     */
    @Test
    void userTransactionSpansTwoDatabasesInTwoPhases() throws Exception {
        TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
        // A log directory of its own, apart from the recovery case's.
        desc.setTxLogDir(domainDir.resolve("tmlog").toString());
        TMService.initTMServer(desc, "ms1", 1, 0);
        try {
            Context ctx = new InitialContext();
            DataSource ds1 = (DataSource) ctx.lookup("jdbc/ds1"), ds2 = (DataSource) ctx.lookup("jdbc/ds2");
            try (Connection c = ds1.getConnection()) {
                // A deferred unique key is checked only when the transaction ends, so the second
                // insert of 1 is accepted and fails at prepare.
                c.createStatement().executeUpdate("create table a (v int, constraint ua unique (v) initially deferred)");
            }
            try (Connection c = ds2.getConnection()) {
                c.createStatement().executeUpdate("create table b (v int)");
            }
            UserTransaction tx = (UserTransaction) ctx.lookup("java:comp/UserTransaction");

            tx.begin();
            // Each update closes its connection; the work stays in the transaction until it ends.
            update(ds1, "insert into a values (1)");
            update(ds2, "insert into b values (1)");
            tx.commit();
            assertEquals(1, count(ds1, "a"));
            assertEquals(1, count(ds2, "b"));

            tx.begin();
            update(ds1, "insert into a values (1)");
            update(ds2, "insert into b values (2)");
            // ds1 refuses to prepare, so ds2's insert of 2 rolls back with it.
            assertThrows(RollbackException.class, tx::commit);
            assertEquals(1, count(ds1, "a"));
            assertEquals(1, count(ds2, "b"));
        } finally {
            // Destroyed even on failure, so another case can start its own.
            TMService.destroyTMServer();
        }
    }

    /** the transactions the database holds prepared, waiting for their outcome */
    private static int prepared(DataSource ds) throws Exception {
        // Derby's diagnostic table; count() puts this after "select count(*) from".
        return count(ds, "syscs_diag.transaction_table where status = 'PREPARED'");
    }

    private static void update(DataSource ds, String sql) throws Exception {
        try (Connection c = ds.getConnection()) {
            c.createStatement().executeUpdate(sql);
        }
    }

    /**
     * A data source an application declares in its descriptor gets its pool from that declaration,
     * which the domain does not know.
     */
    @Test
    void applicationDeclaredDataSourceIsMadeFromItsDeclaration() throws Exception {
        // A pool of 1 to 2; the maximum is checked at the end.
        String declaration = "<data-source xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\"><name>java:app/jdbc/declared</name>"
                + "<class-name>org.apache.derby.jdbc.EmbeddedXADataSource</class-name><database-name>memory:declared</database-name>"
                + "<property><name>createDatabase</name><value>create</value></property>"
                + "<max-pool-size>2</max-pool-size><min-pool-size>1</min-pool-size></data-source>";
        DataSourceType dataSourceType = JAXBContext.newInstance(DataSourceType.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(declaration)), DataSourceType.class).getValue();
        DataSourceRef ref = new DataSourceRef(dataSourceType, new DataSourceManager("app1"), "app1");
        Context ctx = new InitialContext();
        // Bound under a name of its own, apart from the domain's data sources.
        ctx.bind("app1Declared", ref.getBindingObject(null));
        try (Connection c = ((DataSource) ctx.lookup("app1Declared")).getConnection()) {
            assertTrue(c.createStatement().executeQuery("values 1").next());
        }
        assertEquals(2, ConnectionPoolManager.getConnectionPool("app1#java:app/jdbc/declared").getPoolInfo().getMaxPoolSize());
    }

    private static String database(DataSource ds) throws Exception {
        try (Connection c = ds.getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("select n from who");
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * The cluster data source serves from its first component, goes over to the second while the
     * first database is down, and comes back to the first once it is up again; one that balances
     * the load serves from both in turn.
     */
    @Test
    void clusterDataSourceFailsOverAndBack() throws Exception {
        for (String id : new String[] { "c1", "c2" }) {
            // Each database holds its own id in table who, which database() reads back to show
            // where a connection came from; create=true makes the directory.
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + domainDir.resolve(id) + ";create=true")) {
                c.createStatement().executeUpdate("create table who (n varchar(8))");
                c.createStatement().executeUpdate("insert into who values ('" + id + "')");
            }
        }
        DataSource cds = (DataSource) new InitialContext().lookup("jdbc/cds");
        // The first component while both are up.
        assertEquals("c1", database(cds));

        // Derby answers a shutdown of one database with an SQLException of state 08006.
        SQLException down = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:derby:" + domainDir.resolve("c1") + ";shutdown=true"));
        assertEquals("08006", down.getSQLState());
        // Moved away, c1 cannot be opened again until it is moved back.
        Path moved = Files.move(domainDir.resolve("c1"), domainDir.resolve("c1-down"));
        assertEquals("c2", database(cds));

        Files.move(moved, domainDir.resolve("c1"));
        assertEquals("c1", database(cds));

        // balanced over both
        DataSource lb = (DataSource) new InitialContext().lookup("jdbc/lb");
        // Compared as a set: which component serves first is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("c1", "c2")), new HashSet<>(Arrays.asList(database(lb), database(lb))));
    }

    /**
     * The server stops in the middle of the second phase: both databases have prepared and the
     * decision is in the transaction log, but neither has committed. The next start of the
     * transaction manager completes both from the log.
     */
    @Test
    void recoveryAtTheNextStartCommitsFromTheLog() throws Exception {
        TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
        // Its own log directory, so recovery finds only this case's transaction.
        desc.setTxLogDir(domainDir.resolve("tmlog-crash").toString());
        TMService.initTMServer(desc, "ms1", 1, 0);
        try {
            Context ctx = new InitialContext();
            DataSource ds1 = (DataSource) ctx.lookup("jdbc/ds1"), ds2 = (DataSource) ctx.lookup("jdbc/ds2");
            update(ds1, "create table ra (v int)");
            update(ds2, "create table rb (v int)");
            TransactionManager tm = TxHelper.getTransactionManager();
            tm.begin();
            // the first branch to commit stops the server
            tm.getTransaction().enlistResource((XAResource) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { XAResource.class }, (proxy, m, args) -> {
                        switch (m.getName()) {
                        case "commit": throw new ThreadDeath();
                        case "prepare": return XAResource.XA_OK;
                        case "isSameRM": return proxy == args[0];
                        case "recover": return new Xid[0];
                        case "getTransactionTimeout": return 0;
                        case "setTransactionTimeout": return false;
                        default: return null;
                        }
                    }));
            update(ds1, "insert into ra values (1)");
            update(ds2, "insert into rb values (1)");
            // ThreadDeath goes through commit to the caller.
            assertThrows(ThreadDeath.class, tm::commit);
            // Detaches the unfinished transaction from this thread.
            tm.suspend();
            // The pools and the transaction manager go; the log stays on disk and the Derby
            // branches stay prepared.
            ConnectionPoolManager.destroy();
            TMService.destroyTMServer();
            // New lookups, with new pools, to read the databases.
            ds1 = (DataSource) ctx.lookup("jdbc/ds1");
            ds2 = (DataSource) ctx.lookup("jdbc/ds2");
            assertEquals(1, prepared(ds1));

            // The same descriptor, so the same log; recovery commits what it finds there.
            TMService.initTMServer(desc, "ms1", 1, 0);
            TMService.startRecovery();
            assertEquals(0, prepared(ds1));
            assertEquals(0, prepared(ds2));
            assertEquals(1, count(ds1, "ra"));
            assertEquals(1, count(ds2, "rb"));
        } finally {
            TMService.destroyTMServer();
        }
    }

    private static ConnectionPoolMonitoringInfo monitoring(String id) {
        for (ConnectionPoolMonitoringInfo info : ConnectionPoolManager.getCPInfo())
            if (info.getPoolId().equals(id))
                return info;
        // AssertionError if the pool manager has no pool of that id.
        throw new AssertionError(id + " has no pool");
    }

    /**
     * The administration the JDBC resource MBean hands to the pool manager: the pool grows to its
     * maximum under load and then waits as configured, its statistics say so, shrink takes it back
     * to its minimum, a disabled pool serves no connection until it is enabled, and a destroyed one
     * is made again on the next lookup.
     */
    @Test
    void poolGrowsShrinksAndIsDisabledByItsAdministration() throws Exception {
        DataSource ds = (DataSource) new InitialContext().lookup("jdbc/ds2");
        // Two connections, the pool's maximum.
        Connection a = ds.getConnection(), b = ds.getConnection();
        ConnectionPoolMonitoringInfo info = monitoring("ds2");
        assertEquals(2, info.getActive());
        assertEquals(0, info.getIdle());
        // a third waits for the configured time and gets none
        long start = System.currentTimeMillis();
        assertThrows(SQLException.class, ds::getConnection);
        // The wait-time in derby() is 300; 250 leaves slack for the clock.
        assertTrue(System.currentTimeMillis() - start >= 250);
        a.close();
        b.close();
        // Returned connections stay in the pool as idle.
        assertEquals(2, monitoring("ds2").getIdle());

        // Shrink closes idle connections down to the minimum, 1.
        ConnectionPoolManager.shrinkCP("ds2");
        assertEquals(1, monitoring("ds2").getIdle());
        assertEquals(1, ConnectionPoolManager.getConnectionPool("ds2").getCurrentPoolSize());

        ConnectionPoolManager.disableCP("ds2");
        assertThrows(SQLException.class, ds::getConnection);
        ConnectionPoolManager.enableCP("ds2");
        ds.getConnection().close();

        // destroyed, the pool is made again by the next lookup
        ConnectionPoolManager.destroyConnectionPool("ds2");
        assertNull(ConnectionPoolManager.getConnectionPool("ds2"));
        ((DataSource) new InitialContext().lookup("jdbc/ds2")).getConnection().close();
        // Made again at its minimum, 1, with the connection returned.
        assertEquals(1, monitoring("ds2").getIdle());
    }
}
