package jeus.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Makes the client sockets of RMI with a connect timeout.
 */
public class JeusRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = 1L;

	private final int connectTimeout;

	/**
	 * @param connectTimeout milliseconds; 0 waits without limit
	 */
	public JeusRMIClientSocketFactory(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = new Socket();
		// A connect that takes longer than the timeout throws SocketTimeoutException. A negative
		// timeout throws IllegalArgumentException.
		socket.connect(new InetSocketAddress(host, port), connectTimeout);
		return socket;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality by timeout alone lets RMI treat two factories with the same timeout as one, so
		// they share connections.
		return obj instanceof JeusRMIClientSocketFactory && ((JeusRMIClientSocketFactory) obj).connectTimeout == connectTimeout;
	}

	@Override
	public int hashCode() {
		return connectTimeout;
	}
}
