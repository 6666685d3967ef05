package jeus.server.service;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.management.enterprise.agent.MBeanServerConnectionClientManager2;
import jeus.server.TrialDomain;
import jeus.server.service.admin.DomainJDBCResourceServiceMBean;
import jeus.transaction.TMService;
import jeus.util.HostInfo;

/**
 * A data source of domain.xml that the admin server names, on the running servers: bound at its
 * boot and looked up from this process, which makes its own pool from the server's configuration,
 * and administered through the admin server's DomainJDBCResourceService, which makes and destroys
 * the pools of the admin server and of the managed server that names it too.
 */
class DataSourceOnServerTest {

    @Test
    void dataSourceOfTheDomainIsLookedUpFromAnotherProcess() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            // Both servers name ds and let it be looked up from outside; each replaceFirst changes
            // only the first element with that name.
            domain.editDomainXml(xml -> xml.replaceFirst("<name>adminServer</name>", "<name>adminServer</name><data-sources>"
                    + "<data-source>ds</data-source></data-sources><data-source-remote-lookup>true</data-source-remote-lookup>")
                    .replaceFirst("<name>server1</name>", "<name>server1</name><data-sources>"
                    + "<data-source>ds</data-source></data-sources><data-source-remote-lookup>true</data-source-remote-lookup>")
                    .replace("</servers>", "</servers><resources><data-source>" + TrialDomain.derbyDatabase("ds", "ds")
                            + "</data-source></resources>"));
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));

            // Naming reached through the admin server's port, as the domain's user.
            Hashtable<String, Object> env = new Hashtable<>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.PROVIDER_URL, "localhost:" + domain.adminPort);
            env.put(Context.SECURITY_PRINCIPAL, TrialDomain.USER);
            env.put(Context.SECURITY_CREDENTIALS, TrialDomain.PASSWORD);
            InitialContext ctx = new InitialContext(env);
            // The lookup hands this process a data source whose pool is made here, from the
            // server's configuration.
            DataSource ds = (DataSource) ctx.lookup("jdbc/ds");
            try (Connection c = ds.getConnection()) {
                assertTrue(c.createStatement().executeQuery("values 1").next());
            }

            // administered through the admin server's service, as the same login: the pool is made
            // inside the server
            @SuppressWarnings("unchecked")
            Hashtable<String, Object> login = (Hashtable<String, Object>) ctx.getEnvironment();
            // The same principal and credentials as the naming login above.
            MBeanServerConnection admin = MBeanServerConnectionClientManager2.getInstance().get(
                    new HostInfo("localhost", domain.adminPort), login);
            ObjectName name = admin.queryNames(new ObjectName("*:jeusType=" + DomainJDBCResourceServiceMBean.JEUS_TYPE + ",*"),
                    null).iterator().next();
            DomainJDBCResourceServiceMBean service = JMX.newMBeanProxy(admin, name, DomainJDBCResourceServiceMBean.class);
            assertEquals("jdbc/ds", service.getDataSourceInformation("ds").getJndiExportName());
            assertTrue(service.isBound("jdbc/ds", TrialDomain.ADMIN));
            assertTrue(service.isBound("jdbc/ds", TrialDomain.SERVER));
            assertFalse(service.isBound("jdbc/none", TrialDomain.SERVER));
            // Not created yet on the admin server: the lookup above made its pool in this process.
            assertFalse(service.isConnectionPoolCreated("ds", TrialDomain.ADMIN));
            service.createConnectionPool("ds", TrialDomain.ADMIN);
            assertTrue(service.isConnectionPoolCreated("ds", TrialDomain.ADMIN));
            // The admin server's only pool.
            assertEquals("ds", service.getCPInfo(TrialDomain.ADMIN).get(0).getPoolId());
            service.shrinkCP("ds", TrialDomain.ADMIN);
            service.destroyConnectionPool("ds", TrialDomain.ADMIN);
            assertFalse(service.isConnectionPoolCreated("ds", TrialDomain.ADMIN));

            // on every server of the domain, the managed server reached from the admin server
            List<String>[] result = service.createConnectionPool("ds");
            assertEquals(Arrays.asList(TrialDomain.ADMIN, TrialDomain.SERVER), result[0], result[1].toString());
            assertTrue(service.isConnectionPoolCreated("ds", TrialDomain.SERVER));
            result = service.destroyConnectionPool("ds");
            assertEquals(Arrays.asList(TrialDomain.ADMIN, TrialDomain.SERVER), result[0], result[1].toString());
            // The managed server's pool goes with the domain-wide destroy.
            assertFalse(service.isConnectionPoolCreated("ds", TrialDomain.SERVER));
        } finally {
            // this JVM was the client: its pool and the transaction manager client its naming started
            ConnectionPoolManager.destroy();
            TMService.destroyTMClient();
        }
    }
}
