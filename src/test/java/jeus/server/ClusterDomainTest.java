package jeus.server;

import static org.junit.jupiter.api.Assertions.*;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A cluster of two managed servers, server1 and server2, on a full-profile trial copy of home/.
 */
class ClusterDomainTest {
    static final String CLUSTER = "cluster1";
    static final String SERVER2 = "server2";

    private static TrialDomain domain;
    private static int server2Port;
    private static JMXConnector admin;

    @BeforeAll
    static void start() throws Exception {
        domain = new TrialDomain(true);
        server2Port = domain.addServer(SERVER2);
        domain.addCluster(CLUSTER, TrialDomain.SERVER, SERVER2);
        assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
        assertEquals(TrialDomain.RUNNING, domain.startServer(), domain.launchLog(TrialDomain.SERVER));
        assertEquals(TrialDomain.RUNNING, domain.startServer(SERVER2), domain.launchLog(SERVER2));
        admin = TrialApplications.admin(domain);
    }

    @AfterAll
    static void stop() throws Exception {
        if (admin != null)
            admin.close();
        if (domain != null)
            domain.close();
    }

    @Test
    void bothServersOfTheClusterRun() throws Exception {
        MBeanServerConnection connection = admin.getMBeanServerConnection();
        ObjectName domainMBean = connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).iterator().next();
        for (String server : new String[] { TrialDomain.SERVER, SERVER2 })
            assertEquals("RUNNING", connection.invoke(domainMBean, "getServerState", new Object[] { server }, new String[] { String.class.getName() }));
    }
}
