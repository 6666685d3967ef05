package jeus.ejb.interop.csi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import com.sun.corba.ee.impl.transport.DefaultSocketFactoryImpl;

/**
 * The socket factory of the server's ORB: clear text IIOP as the ORB makes it, and the "SSL" and
 * "SSL_MUTUALAUTH" listeners and connections with the JVM's SSL settings, the latter asking the
 * client for its certificate.
 */
public class CSISocketFactoryFor5 extends DefaultSocketFactoryImpl {

	public static final String SSL = "SSL";
	public static final String SSL_MUTUALAUTH = "SSL_MUTUALAUTH";

	private static boolean isSSL(String type) {
		return SSL.equals(type) || SSL_MUTUALAUTH.equals(type);
	}

	@Override
	public ServerSocket createServerSocket(String type, InetSocketAddress inetSocketAddress) throws IOException {
		if (!isSSL(type)) {
			return super.createServerSocket(type, inetSocketAddress);
		}
		// The socket is created unbound so client authentication is set before bind, ahead of any
		// accepted connection.
		SSLServerSocket serverSocket = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket();
		// Only SSL_MUTUALAUTH requires a client certificate; plain SSL does not ask for one.
		serverSocket.setNeedClientAuth(SSL_MUTUALAUTH.equals(type));
		serverSocket.bind(inetSocketAddress);
		return serverSocket;
	}

	@Override
	public Socket createSocket(String type, InetSocketAddress inetSocketAddress) throws IOException {
		if (!isSSL(type)) {
			return super.createSocket(type, inetSocketAddress);
		}
		// SSL uses the JVM's default SSL socket factory and its settings.
		Socket socket = SSLSocketFactory.getDefault().createSocket(inetSocketAddress.getHostName(),
				inetSocketAddress.getPort());
		// Turns off Nagle's delay so small IIOP messages are sent at once.
		socket.setTcpNoDelay(true);
		return socket;
	}
}
