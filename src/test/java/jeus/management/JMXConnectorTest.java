package jeus.management;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JVMStats;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;
import javax.naming.Context;

import org.junit.jupiter.api.Test;

import jeus.management.enterprise.agent.JNDIMBeanServerChecker;
import jeus.management.j2ee.JeusServerState;
import jeus.management.remote.jeusmp.UnifiedTransportConnectionServer;
import jeus.server.TrialDomain;

/**
 * The remote JMX connector of a running admin server, over the server's own listener: a
 * JMXConnector of this (other) process with the administrator's credentials reaches the J2EE
 * managed objects and their statistics; wrong credentials are refused.
 */
class JMXConnectorTest {
    private static Map<String, Object> env(String user, String password) {
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
        env.put(JMXConnector.CREDENTIALS, new String[] { user, password });
        return env;
    }

    @Test
    void administratorReachesTheManagedObjectsAndAWrongPasswordIsRefused() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);

            try (JMXConnector connector = JMXConnectorFactory.connect(url, env(TrialDomain.USER, TrialDomain.PASSWORD))) {
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                assertFalse(connection.queryNames(new ObjectName("*:j2eeType=J2EEDomain,*"), null).isEmpty());
                Set<ObjectName> servers = connection.queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null);
                assertEquals(1, servers.size(), servers.toString());
                ObjectName server = servers.iterator().next();
                assertEquals(TrialDomain.ADMIN, connection.getAttribute(server, "ServerName"));
                assertEquals(JeusServerState.RUNNING, connection.getAttribute(server, "CurrentStatus"));
                ObjectName jvm = connection.queryNames(new ObjectName("*:j2eeType=JVM,*"), null).iterator().next();
                JVMStats stats = (JVMStats) connection.getAttribute(jvm, "Stats");
                assertTrue(stats.getHeapSize().getCurrent() > 0);
            }

            assertThrows(Exception.class,
                    () -> JMXConnectorFactory.connect(url, env(TrialDomain.USER, "wrong")).getMBeanServerConnection()
                            .getMBeanCount());
        }
    }

    /** A client that tried before the server was up connects with the same connector once it runs. */
    @Test
    void connectorRefusedBeforeTheServerStartsConnectsOnceItRuns() throws Exception {
        try (TrialDomain domain = new TrialDomain()) {
            JMXServiceURL url = new JMXServiceURL("jmxmp", "127.0.0.1", domain.adminPort, "/JEUSMP_" + TrialDomain.ADMIN);
            try (JMXConnector connector = JMXConnectorFactory.newJMXConnector(url, env(TrialDomain.USER, TrialDomain.PASSWORD))) {
                assertThrows(IOException.class, connector::connect);
                assertEquals(TrialDomain.RUNNING, domain.startAdmin(), domain.launchLog(TrialDomain.ADMIN));
                connector.connect();
                assertFalse(connector.getMBeanServerConnection().queryNames(new ObjectName("*:j2eeType=J2EEServer,*"), null).isEmpty());
            }
        }
    }

    /** Stopping the connector server ends the accept its receiving thread waits in. */
    @Test
    void stoppedConnectorServerEndsTheWaitingAccept() throws Exception {
        UnifiedTransportConnectionServer server = new UnifiedTransportConnectionServer(
                new JMXServiceURL("jmxmp", "127.0.0.1", TrialDomain.freePort(), "/JEUSMP_stop"));
        server.start(null);
        FutureTask<MessageConnection> accepting = new FutureTask<MessageConnection>(server::accept);
        Thread receiver = new Thread(accepting);
        receiver.setDaemon(true);
        receiver.start();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (receiver.getState() != Thread.State.WAITING && System.nanoTime() < deadline) {
            Thread.yield();
        }
        server.stop();
        ExecutionException ended = assertThrows(ExecutionException.class, () -> accepting.get(10, TimeUnit.SECONDS));
        assertInstanceOf(IOException.class, ended.getCause());
    }

    /** A check that finds a connect under way is not left waiting when that connect ends first. */
    @Test
    void checkWaitingForAConnectSeesItsEnd() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Hashtable<String, Object> jndiEnv = new Hashtable<String, Object>();
            jndiEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
            jndiEnv.put(Context.PROVIDER_URL, "rmi://127.0.0.1:" + silent.getLocalPort());
            JNDIMBeanServerChecker checker = new JNDIMBeanServerChecker(null, null, null, jndiEnv);
            // the connect's lookup waits on a registry that never answers
            FutureTask<Object> connect = new FutureTask<Object>(() -> checker.getRemoteMBeanServerConnection("server1"));
            new Thread(connect).start();
            Socket registry = silent.accept();
            FutureTask<List<String>> check = new FutureTask<List<String>>(checker::checkNewMBeanServer);
            Thread caller = new Thread(check);
            caller.start();
            try {
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
                while (caller.getState() != Thread.State.BLOCKED && System.nanoTime() < deadline) {
                    Thread.yield();
                }
                registry.close();
                silent.close();
                assertThrows(ExecutionException.class, () -> connect.get(10, TimeUnit.SECONDS));
                assertEquals(Collections.emptyList(), check.get(10, TimeUnit.SECONDS));
            } finally {
                caller.interrupt();
            }
        }
    }
}
