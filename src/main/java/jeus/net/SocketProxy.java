package jeus.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Opens sockets to a service behind a shared listen port. After connecting, the client names the
 * virtual id of the service: a 4-byte magic number and the id in modified UTF-8. The listener answers
 * with one byte, 1 when a service of that id took the connection and 0 when none did; from then on the
 * socket belongs to the service.
 */
public class SocketProxy {
	/** First bytes of a connection that names a virtual id. */
	public static final int VIRTUAL_ID_MAGIC = 0x56494430;

	/**
	 * Answer bytes of the listener; anything else, including end of stream, is treated as a
	 * refusal.
	 */
	public static final byte VIRTUAL_ID_ACCEPTED = 1;
	public static final byte VIRTUAL_ID_REFUSED = 0;

	/**
	 * Connects to the service of the virtual id on the listen port host:port.
	 *
	 * @param connectTimeout milliseconds to connect; 0 or less for no limit
	 * @param useChannel     whether the socket is opened through a SocketChannel
	 * @param sslContext     when not null, the connection is made over SSL
	 */
	public static Socket getConnection(String host, int port, String virtualId, int connectTimeout, boolean useChannel,
			SSLContext sslContext) throws IOException {
		// A channel-backed socket is in blocking mode here, so the timed connect and the stream
		// calls below work on it.
		Socket socket = useChannel ? SocketChannel.open().socket() : new Socket();
		try {
			// Negative timeouts are clamped to 0, which Socket.connect treats as no limit; a
			// negative value would make it throw.
			socket.connect(new InetSocketAddress(host, port), Math.max(connectTimeout, 0));
			socket.setTcpNoDelay(true);
			if (sslContext != null) {
				// SSL goes on before the virtual id is named, so the listener must unwrap SSL
				// before it reads the magic number.
				socket = startSSL(socket, sslContext, host, port);
			}
			if (virtualId != null) {
				requestVirtualID(socket, virtualId);
			}
			return socket;
		} catch (IOException e) {
			// This closes whichever socket is current. After startSSL, that is the SSL socket,
			// which also closes the plain one under it.
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			throw e;
		}
	}

	/**
	 * Puts an SSL client layer over a connected socket.
	 */
	public static Socket startSSL(Socket socket, SSLContext sslContext, String host, int port) throws IOException {
		// autoClose is true: closing the SSL socket closes the connected socket beneath it.
		SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, true);
		ssl.setUseClientMode(true);
		ssl.startHandshake();
		return ssl;
	}

	/**
	 * Names the virtual id on a connected socket and waits for the listener's answer.
	 */
	public static void requestVirtualID(Socket socket, String virtualId) throws IOException {
		// The DataOutputStream is left unclosed, because closing it would close the socket the
		// service takes over.
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(VIRTUAL_ID_MAGIC);
		out.writeUTF(virtualId);
		out.flush();
		InputStream in = socket.getInputStream();
		// read returns -1 at end of stream, which also counts as refused.
		int answer = in.read();
		if (answer != VIRTUAL_ID_ACCEPTED) {
			throw new ConnectorException("no service of virtual id [" + virtualId + "] at "
					+ socket.getRemoteSocketAddress());
		}
	}
}
