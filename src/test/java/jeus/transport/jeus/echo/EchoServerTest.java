package jeus.transport.jeus.echo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jeus.server.TrialDomain;
import jeus.transport.MessageTransport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.util.net.NetworkConstants;

/**
 * The echo tool as a user runs it: EchoServer main in a process of its own, answered over each
 * transport by a client of this process, and stopped by 'q' on its input.
 */
class EchoServerTest {
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	@Test
	void echoServerMainAnswersOverEachTransport() throws Throwable {
		try (TrialDomain processes = new TrialDomain()) {
			for (String transport : new String[] { "jeus", "unification" }) {
				String address = HOST + ":" + TrialDomain.freePort();
				// The server runs in its own JVM with the transport and address as arguments.
				// Error output is merged so the readLine checks see every line it prints.
				Process server = new ProcessBuilder(processes.java(EchoServer.class.getName(), transport, address))
						.redirectErrorStream(true).start();
				BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
				// This line does not mean the server listens yet, which is why the client retries
				// below.
				assertEquals("Starting EchoServer.", output.readLine());

				TransportFactory factory = TransportFactory.getTransportFactory(transport);
				TransportConfig config = factory.createTransportConfig(address);
				MessageTransport client = null;
				// Up to 51 tries, 100 ms apart, so about five seconds pass before the last failure
				// is rethrown.
				for (int tries = 0; client == null; tries++) {
					try {
						client = (MessageTransport) factory.connect(config);
						client.start();
					} catch (Exception notListeningYet) {
						client = null;
						if (tries == 50)
							throw notListeningYet;
						Thread.sleep(100);
					}
				}
				try {
					assertEquals("hello " + transport, client.request("hello " + transport, 5000));
					// A non-string message checks that objects are echoed back, not only text.
					assertEquals(42, client.request(42, 5000));
				} finally {
					client.stop();
				}

				// 'q' on standard input stops the server, and it must exit within 30 seconds.
				server.getOutputStream().write('q');
				server.getOutputStream().flush();
				assertTrue(server.waitFor(30, TimeUnit.SECONDS));
				assertEquals("Stopping EchoServer.", output.readLine());
			}
		}
	}
}
