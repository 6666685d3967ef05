package jeus.ejb.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Objects;

/**
 * Socket factory for RMI: server sockets listen on the server's binding address only, and client
 * sockets give up connecting after the check timeout.
 */
public class EJBRMISocketFactory extends RMISocketFactory implements Serializable {
	private static final long serialVersionUID = 4117361908620390131L;

	/**
	 * Null to listen on every address.
	 */
	private final InetAddress bindingAddress;

	/**
	 * Connect timeout in milliseconds; 0 waits as long as the system does.
	 */
	private final int connectTimeout;

	public EJBRMISocketFactory() {
		// Listens on every address, and a connect waits as long as the system allows.
		this(null, 0);
	}

	public EJBRMISocketFactory(InetAddress bindingAddress) {
		this(bindingAddress, 0);
	}

	public EJBRMISocketFactory(int connectTimeout) {
		this(null, connectTimeout);
	}

	private EJBRMISocketFactory(InetAddress bindingAddress, int connectTimeout) {
		this.bindingAddress = bindingAddress;
		this.connectTimeout = connectTimeout;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = new Socket();
		// A timeout of 0 makes connect wait with no limit of its own.
		socket.connect(new InetSocketAddress(host, port), connectTimeout);
		return socket;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// Backlog 0 leaves the queue length to the platform; a null address listens on all local
		// addresses.
		return new ServerSocket(port, 0, bindingAddress);
	}

	/**
	 * Factories with the same address and timeout are equal, so RMI can treat them as one socket
	 * configuration.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EJBRMISocketFactory))
			return false;
		EJBRMISocketFactory that = (EJBRMISocketFactory) obj;
		return connectTimeout == that.connectTimeout && Objects.equals(bindingAddress, that.bindingAddress);
	}

	public int hashCode() {
		return Objects.hash(bindingAddress, connectTimeout);
	}
}
