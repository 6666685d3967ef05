package jeus.transport.unification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeus.rmi.impl.transport.oneport.UnifiedTransportRMIServerSocket;
import jeus.util.net.NetworkConstants;

/**
 * A connection that names no virtual id goes to the server socket of the protocol it speaks.
 */
class UnifiedTransportServerTest {
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;

	private UnifiedTransportServer listenPort;

	@BeforeEach
	void setUp() throws Exception {
		// The tests take the bound port from getAddress, not from this config.
		UnifiedTransportConfig config = new UnifiedTransportConfig();
		config.setName("UnifiedTransportServerTest-base");
		config.setHost(HOST);
		listenPort = (UnifiedTransportServer) UnifiedTransportFactory.getInstance().bind(config);
		listenPort.start();
	}

	@AfterEach
	void tearDown() {
		listenPort.stop();
	}

	@Test
	void rmiConnectionReachesRmiServerSocketWithItsFirstBytes() throws Exception {
		try (UnifiedTransportRMIServerSocket rmi = new UnifiedTransportRMIServerSocket();
				Socket client = new Socket(HOST, listenPort.getAddress().getPort())) {
			// Without a timeout, a connection that never reaches the RMI socket would block accept
			// for good.
			rmi.setSoTimeout(5000);
			// The listen port picks the protocol from these first bytes. They must still reach the
			// RMI side, because the accepted socket reads them back.
			client.getOutputStream().write("JRMI\0\2K".getBytes(StandardCharsets.ISO_8859_1));
			try (Socket accepted = rmi.accept()) {
				byte[] read = new byte[7];
				new DataInputStream(accepted.getInputStream()).readFully(read);
				assertEquals("JRMI\0\2K", new String(read, StandardCharsets.ISO_8859_1));
				OutputStream out = accepted.getOutputStream();
				// A reply byte shows the accepted socket is joined to this client in both
				// directions.
				out.write('N');
				out.flush();
				client.setSoTimeout(5000);
				assertEquals('N', client.getInputStream().read());
			}
		}
	}

	@Test
	void unknownProtocolIsDropped() throws Exception {
		try (Socket client = new Socket(HOST, listenPort.getAddress().getPort())) {
			client.setSoTimeout(5000);
			client.getOutputStream().write("GARBAGE!".getBytes(StandardCharsets.ISO_8859_1));
			// -1 means the listen port closed the connection. The timeout turns a silent hang into
			// a failure.
			assertEquals(-1, client.getInputStream().read());
		}
	}
}
