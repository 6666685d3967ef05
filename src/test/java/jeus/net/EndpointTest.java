package jeus.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeus.net.impl.NodeInfo;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.WaitTimeoutException;
import jeus.util.net.NetworkConstants;

/**
 * A service registered by virtual id on a shared listen port, reached by a client endpoint.
 */
class EndpointTest {
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	private UnifiedTransportServer listenPort;
	private Endpoint service;
	private Endpoint client;
	private final CountDownLatch serviceClosed = new CountDownLatch(1);

	/**
	 * The service answers "echo:" + text and bytes with the same bytes, drops the connection on "drop"
	 * and leaves "silent" unanswered.
	 */
	private class ServiceListener extends AcceptorConnectionListenerSupport {
		@Override
		public void connectionAllowed(SocketStream stream, NetworkControlPacket packet, int connectionType, Object data)
				throws IOException {
			packet.setData("welcome " + data);
			super.connectionAllowed(stream, packet, connectionType, data);
		}

		@Override
		public void receiveMessage(Object message, SocketStream stream, Object controlInfo) throws Exception {
			if ("drop".equals(message)) {
				stream.destroy();
			} else if (message instanceof byte[]) {
				byte[] bytes = (byte[]) message;
				stream.writeReply(stream.getReplyByteBuffer(bytes.length).put(bytes));
			} else if (!"silent".equals(message)) {
				stream.writeReply("echo:" + message);
			}
		}

		@Override
		public void connectionClosed(Exception exception, SocketStream stream) {
			serviceClosed.countDown();
		}
	}

	private static class ClientListener extends ConnectionListenerSupport {
		volatile Object accepted;
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

		@Override
		public void connectionAccepted(SocketStream stream, int connectionType, Object data) {
			accepted = data;
		}

		@Override
		public void receiveMessage(Object message, SocketStream stream, Object controlInfo) {
			received.add(message);
		}
	}

	private final ClientListener clientListener = new ClientListener();

	@BeforeEach
	void setUp() throws Exception {
		UnifiedTransportConfig config = new UnifiedTransportConfig();
		config.setName("EndpointTest-base");
		config.setHost(HOST);
		config.setPort(0);
		listenPort = (UnifiedTransportServer) UnifiedTransportFactory.getInstance().bind(config);
		listenPort.start();
		int port = listenPort.getAddress().getPort();

		service = new Endpoint("svc", null, new NodeInfo(HOST, port, "svc"), (socket, id) -> new ServiceListener());
		service.export();
		client = new Endpoint("cli", null, new NoListenID(), (socket, id) -> clientListener);
	}

	@AfterEach
	void tearDown() {
		client.unexport();
		service.unexport();
		listenPort.stop();
	}

	private SocketStream connect(String virtualId) throws ConnectorException {
		return client.getSocketStream(new NodeInfo(HOST, listenPort.getAddress().getPort(), virtualId), 1, "hello", 5000, 5000);
	}

	@Test
	void requestOverVirtualIdGetsItsReply() throws Exception {
		SocketStream stream = connect("svc");
		assertEquals("welcome hello", clientListener.accepted);
		assertEquals(stream, connect("svc"), "one open stream per node");

		MsgSync sync = new MsgSync(5000);
		stream.write("ping", sync);
		assertEquals("echo:ping", sync.waitReply());

		// a request and its reply built in buffers with room for their headers, as the session packets are
		MsgSync bytes = new MsgSync(5000);
		stream.write(stream.getRequestByteBuffer(3).put(new byte[] { 1, 2, 3 }), bytes);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) bytes.waitReply());
	}

	@Test
	void unknownVirtualIdIsRefused() {
		assertThrows(ConnectorException.class, () -> connect("nobody"));
	}

	@Test
	void waitEndsOnTimeoutOrLostConnection() throws Exception {
		SocketStream stream = connect("svc");
		MsgSync unanswered = new MsgSync(200);
		stream.write("silent", unanswered);
		assertThrows(WaitTimeoutException.class, unanswered::waitReply);

		MsgSync lost = new MsgSync(5000);
		stream.write("drop", lost);
		IOException e = assertThrows(IOException.class, lost::waitReply);
		assertTrue(!(e instanceof WaitTimeoutException), e.toString());
		assertTrue(serviceClosed.await(5, TimeUnit.SECONDS));
	}

	@Test
	void broadcastReachesPeersOfItsConnectionType() throws Exception {
		connect("svc");
		ClientListener otherListener = new ClientListener();
		Endpoint other = new Endpoint("other", null, new NoListenID(2), (socket, id) -> otherListener);
		try {
			other.getSocketStream(new NodeInfo(HOST, listenPort.getAddress().getPort(), "svc"), 1, null, 5000, 5000);
			assertTrue(service.broadcast(new NoListenID().getConnectionType(), null, "news"));
			assertEquals("news", clientListener.received.poll(5, TimeUnit.SECONDS));
			assertTrue(service.broadcast(2, null, "other news"));
			assertEquals("other news", otherListener.received.poll(5, TimeUnit.SECONDS));
			assertTrue(clientListener.received.isEmpty() && otherListener.received.isEmpty());
		} finally {
			other.unexport();
		}
	}

	@Test
	void unexportedServiceTakesNoConnection() throws Exception {
		service.unexport();
		assertThrows(ConnectorException.class, () -> connect("svc"));
	}
}
