/*
 * Accepts JNDI client connections on this server's local host and port. export builds an Endpoint
 * named "JNDI" for the JNSServer component, with a JNDI content handler creator and this object as
 * the connection listener factory. Each accepted socket gets a new
 * JNSServerAcceptorConnectionListener that uses the pool given to the constructor. unexport and
 * broadcastToClients both use the endpoint, so they need export to have run first.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.net.Socket;

import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.HostInfo;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.server.JeusEnvironment;

/**
 * This class represent a listener or acceptor for acception the client connection for JNDI. Once a connection is received, it will be
 * handled by a JNSServerAcceptorConnectionListener instance.
 */
public class JNSServerAcceptor implements ConnectionListenerFactory {
	private Endpoint endpoint;
	private ManagedThreadPool managedThreadPool;

	public JNSServerAcceptor(ManagedThreadPool managedThreadPool) {
		this.managedThreadPool = managedThreadPool;
	}

	public void export() throws IOException {
		HostInfo hostInfo = JeusEnvironment.currentServerContext().getLocalServerHostInfo();
		NodeInfo nodeInfo = new NodeInfo(hostInfo.getHostname(), hostInfo.getPort(), JNSServer.JNS_SERVER_COMPONENT_NAME, 0);

		endpoint = new Endpoint("JNDI", nodeInfo, new JndiContentHandlerCreator(), this);

		endpoint.export();
	}

	public void unexport() throws NamingServerException {
		endpoint.unexport();
	}

	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		return new JNSServerAcceptorConnectionListener(managedThreadPool);
	}

	public boolean broadcastToClients(SocketStream sockStream, Message request) {
		// The endpoint's result is returned unchanged to JNSServer.broadcastToClients.
		return endpoint.broadcast(-1, sockStream, request);
	}
}
