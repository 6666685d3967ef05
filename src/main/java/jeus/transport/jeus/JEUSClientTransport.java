package jeus.transport.jeus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import jeus.net.SocketProxy;
import jeus.transport.TransportException;

/**
 * The connecting side of the message transport: when started it connects to the configured address
 * and names the virtual id (empty for the listen port's own service).
 */
public class JEUSClientTransport extends StreamMessageTransport {
	public JEUSClientTransport(JEUSTransportConfig config) {
		super(config, null, null);
	}

	@Override
	protected Socket connect() throws TransportException {
		// The try count is retries after the first attempt, and a negative count means none. A
		// count of 2 gives 3 attempts with no pause between them.
		int attempts = 1 + Math.max(0, config.getConnectTryCount());
		IOException last = null;
		for (int i = 0; i < attempts; i++) {
			try {
				SSLContext sslContext = config.getSSLConfig() != null ? config.getSSLConfig().getSSLContext() : null;
				// An empty id asks for the listen port's own service.
				String virtualId = config.getVirtualID() != null ? config.getVirtualID() : "";
				Socket connected = SocketProxy.getConnection(config.getHost(), config.getPort(), virtualId,
						config.getConnectTimeout(), false, sslContext);
				// Negative read timeouts become 0, which setSoTimeout takes as no timeout.
				connected.setSoTimeout(Math.max(config.getReadTimeout(), 0));
				return connected;
			} catch (IOException e) {
				last = e;
			}
		}
		throw new TransportException("cannot connect to " + config, last);
	}

	/**
	 * The address connected to, or null before the connection is made.
	 */
	public InetSocketAddress getRemoteSocketAddress() {
		// Read once, because socket is volatile and start may set it on another thread.
		Socket s = socket;
		return s != null ? (InetSocketAddress) s.getRemoteSocketAddress() : null;
	}
}
