package jeus.transport.jeus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jeus.transport.MessageTransport;
import jeus.transport.MessageTransportListener;
import jeus.transport.Request;
import jeus.transport.Transport;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.transport.TransportWaitTimeoutException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.net.NetworkConstants;

/**
 * Requests over the message transport: a failure on the other side, a reply that comes too late, and
 * a service registered by virtual id on the shared listen port.
 */
class MessageTransportTest {
	/**
	 * The one loopback host used for every address in this test.
	 */
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	/** Answers "fail" with an exception and "slow" only once released. */
	private static class Service implements MessageTransportListener {
		final CountDownLatch release = new CountDownLatch(1);

		public void onMessage(Transport transport, Object message) {
		}

		/**
		 * A throw here reaches the requester as the cause of its TransportException.
		 */
		public Object onRequest(Transport transport, Request request) throws Exception {
			if ("fail".equals(request.getMessage())) {
				throw new IllegalStateException("refused");
			}
			if ("slow".equals(request.getMessage())) {
				// The wait is capped at five seconds, so a release that never comes cannot hold
				// the service thread for good.
				release.await(5, TimeUnit.SECONDS);
			}
			return "ok:" + request.getMessage();
		}

		public void onException(Transport transport, Exception error) {
		}
	}

	/**
	 * Binds the jeus transport at address and gives each accepted connection to service. A
	 * connection that fails to start is stopped, not left half open.
	 */
	private static TransportServer bind(String address, Service service) throws TransportException {
		TransportFactory factory = TransportFactory.getTransportFactory("jeus");
		TransportServer server = factory.bind(factory.createTransportConfig(address));
		server.setAcceptListener((s, transport) -> {
			transport.setTransportListener(service);
			try {
				transport.start();
			} catch (TransportException e) {
				transport.stop();
			}
		});
		server.start();
		return server;
	}

	private static MessageTransport connect(String address) throws TransportException {
		TransportFactory factory = TransportFactory.getTransportFactory("jeus");
		MessageTransport client = (MessageTransport) factory.connect(factory.createTransportConfig(address));
		client.start();
		return client;
	}

	@Test
	void requesterSeesReplyFailureTimeoutAndStop() throws Exception {
		// Port 0 lets the shared listen port take any free port. The real port is read back from
		// the unified server below.
		String sharedAddress = HOST + ":0";
		TransportFactory unification = TransportFactory.getTransportFactory("unification");
		TransportServer sharedPort = unification.bind(unification.createTransportConfig(sharedAddress));
		sharedPort.start();
		Service service = new Service();
		// The unified server is looked up by the same address text it was bound with.
		String base = HOST + ":" + UnifiedTransportServer.getUnifiedTransportServer(sharedAddress).getAddress().getPort();
		// The path after the port is the virtual id the service registers under on the shared
		// port.
		TransportServer server = bind(base + "/test-service", service);
		MessageTransport client = connect(base + "/test-service");
		try {
			assertEquals("ok:a", client.request("a", 5000));

			TransportException failed = assertThrows(TransportException.class, () -> client.request("fail", 5000));
			assertInstanceOf(IllegalStateException.class, failed.getCause());

			// The 200 ms wait ends while the service is still blocked on the latch.
			assertThrows(TransportWaitTimeoutException.class, () -> client.request("slow", 200));
			// Releasing the latch lets the late reply finish, so the service thread is free for
			// the next request.
			service.release.countDown();
			assertEquals("ok:b", client.request("b", 5000), "the connection outlives a timed out request");

			// No service is registered under this id, so the connect throws.
			assertThrows(TransportException.class, () -> connect(base + "/no-such-service"));

			// a stop of the server closes its connections: a request fails at once, not by timing out
			server.stop();
			TransportException lost = assertThrows(TransportException.class, () -> client.request("c", 5000));
			assertFalse(lost instanceof TransportWaitTimeoutException, lost.toString());
		} finally {
			client.stop();
			// The server may already be stopped above. This call covers an assertion that fails
			// before that point.
			server.stop();
			sharedPort.stop();
		}
	}

	@Test
	void addressesAreChecked() {
		assertThrows(TransportException.class, () -> TransportFactory.getTransportFactory("smoke-signals"));
		// A jeus address needs a port, and a unification address takes no virtual id.
		assertThrows(TransportException.class,
				() -> TransportFactory.getTransportFactory("jeus").createTransportConfig(HOST));
		assertThrows(TransportException.class,
				() -> TransportFactory.getTransportFactory("unification").createTransportConfig(HOST + ":0/id"));
	}
}
