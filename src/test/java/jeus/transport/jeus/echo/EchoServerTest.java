package jeus.transport.jeus.echo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import jeus.transport.MessageTransport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.net.NetworkConstants;

/**
 * The echo server answers each request with its message, over both transports.
 */
class EchoServerTest {
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	private static int freePort() throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	private static void assertEchoes(String transport, String address) throws Throwable {
		TransportFactory factory = TransportFactory.getTransportFactory(transport);
		TransportConfig config = factory.createTransportConfig(address);
		MessageTransport client = (MessageTransport) factory.connect(config);
		client.start();
		try {
			assertEquals("hello", client.request("hello", 5000));
			assertEquals(42, client.request(42, 5000));
		} finally {
			client.stop();
		}
	}

	@Test
	void echoesOverMessageTransport() throws Throwable {
		String address = HOST + ":" + freePort();
		EchoServer server = new EchoServer("jeus", address);
		server.start();
		try {
			assertEchoes("jeus", address);
		} finally {
			server.stop();
		}
	}

	@Test
	void echoesOverSharedListenPort() throws Throwable {
		String address = HOST + ":0";
		EchoServer server = new EchoServer("unification", address);
		server.start();
		try {
			int port = UnifiedTransportServer.getUnifiedTransportServer(address).getAddress().getPort();
			assertEchoes("unification", HOST + ":" + port);
		} finally {
			server.stop();
		}
	}
}
