package jeus.jndi.jns.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jeus.jndi.JNSContext;
import jeus.jndi.jns.server.JNSServerAcceptor;
import jeus.net.ConnectorException;
import jeus.server.ServerContextImpl;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.RuntimeContext;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

/**
 * A remote JNDI client reaching the naming server's acceptor over the loopback. The server side
 * runs with a server context, as in a server; the client is made as a plain client program makes
 * it (no server context, so JNDIClientFactory connects instead of using the local client).
 */
class JNDIRemoteClientTest {
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	private static RuntimeContext savedContext;
	private static JeusEnvironment.ContextType savedType;
	private static boolean savedEmbedded;
	private static UnifiedTransportServer listenPort;
	private static JNSServerAcceptor acceptor;
	private static JNDIClient client;
	private static Context ctx;

	@BeforeAll
	static void startNamingServerAndConnect() throws Exception {
		savedContext = JeusEnvironment.currentRuntimeContext();
		savedType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
				: JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
				: JeusEnvironment.ContextType.Others;
		savedEmbedded = JeusEnvironment.isEmbeddedContainer();
		JeusEnvironment.setEmbeddedContainer(false);

		UnifiedTransportConfig config = new UnifiedTransportConfig();
		config.setName("JNDIRemoteClientTest-base");
		config.setHost(HOST);
		// Port 0 takes any free port; the real one is read after start().
		config.setPort(0);
		listenPort = (UnifiedTransportServer) UnifiedTransportFactory.getInstance().bind(config);
		listenPort.start();
		int port = listenPort.getAddress().getPort();

		ServerContextImpl server = new ServerContextImpl();
		server.setServerName("JNDIRemoteClientTest");
		server.setListenAddress(HOST);
		server.setListenPort(port);
		// Called after the name, address and port are set, from which it is made.
		server.setServerInfo();
		// The server context must be installed before the acceptor is made and exported.
		JeusEnvironment.init(server, JeusEnvironment.ContextType.ServerContext);
		acceptor = new JNSServerAcceptor(ManagedThreadPoolFactory.getSystemThreadPool());
		acceptor.export();

		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.PROVIDER_URL, HOST + ":" + port);
		// Without a server context the factory connects to PROVIDER_URL instead of handing out the
		// local client.
		JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
		client = JNDIClientFactory.getJNDIClient(env);
		// the server's handlers read the server context on their threads
		JeusEnvironment.init(server, JeusEnvironment.ContextType.ServerContext);
		// The empty name makes ctx the root of the server's naming.
		ctx = new JNSContext(client, env, "");
	}

	@AfterAll
	static void stop() throws Exception {
		// Torn down in reverse order of setup: client, then acceptor, then listener.
		if (client != null) {
			client.close();
		}
		if (acceptor != null) {
			acceptor.unexport();
		}
		if (listenPort != null) {
			listenPort.stop();
		}
		JeusEnvironment.init(savedContext, savedType);
		JeusEnvironment.setEmbeddedContainer(savedEmbedded);
	}

	@Test
	void namingOperationsTravelToTheServer() throws Exception {
		assertInstanceOf(JNDIRemoteClient.class, client);
		ctx.bind("remoteQueue", "q1");
		assertEquals("q1", ctx.lookup("remoteQueue"));
		assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("remoteQueue", "q2"));
		ctx.rebind("remoteQueue", "q2");
		assertEquals("q2", ctx.lookup("remoteQueue"));

		ctx.createSubcontext("remoteDir");
		ctx.bind("remoteDir/a", "A");
		ctx.bind("remoteDir/b", "B");
		Set<String> names = new TreeSet<>();
		for (NamingEnumeration<NameClassPair> list = ctx.list("remoteDir"); list.hasMore(); ) {
			names.add(list.next().getName());
		}
		assertEquals(Set.of("a", "b"), names);

		ctx.unbind("remoteQueue");
		assertThrows(NameNotFoundException.class, () -> ctx.lookup("remoteQueue"));
	}

	@Test
	void theServersNamingErrorReachesTheClient() {
		NameNotFoundException e = assertThrows(NameNotFoundException.class, () -> ctx.lookup("remoteNeverBound"));
		// The root cause is the server's own NameNotFoundException, carried to the client.
		assertInstanceOf(NameNotFoundException.class, e.getRootCause());
		// a name under a context that does not exist is refused when bindings are not forced
		assertThrows(NameNotFoundException.class, () -> ctx.bind("remoteNoDir/x", "X"));
	}

	@Test
	void anUnreachableServerIsReported() throws Exception {
		int closedPort;
		// The socket is closed at the end of the try, so the port is free but nothing listens on
		// it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			closedPort = socket.getLocalPort();
		}
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.PROVIDER_URL, HOST + ":" + closedPort);
		NamingException e = assertThrows(NamingException.class, () -> JNDIClientFactory.getJNDIClient(env));
		// A refused connection comes back as a NamingException whose root cause is a
		// ConnectorException.
		assertInstanceOf(ConnectorException.class, e.getRootCause());
	}
}
