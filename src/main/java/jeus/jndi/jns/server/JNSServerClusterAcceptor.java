/*
 * Publishes the JNDI cluster endpoint on the local server's host and port and acts as that
 * endpoint's listener factory. Each accepted socket gets its own
 * JNSServerAcceptorConnectionListener, and all of them share the one "JNSServer-Cluster" pool.
 * export must run before unexport or broadcastToClients, because both use the endpoint field that
 * only export assigns.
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
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

/**
 * Listens for JNDI cluster connections.
 *
 * @see Endpoint
 * @see ConnectionListener
 * @see JNSServerAcceptorConnectionListener
 */
public class JNSServerClusterAcceptor implements ConnectionListenerFactory {
    /**
     * The endpoint representing this server transport.
     */
    private Endpoint endpoint;

    /**
     * Created along with the acceptor and handed to every listener, so all cluster connections
     * share the same worker threads.
     */
    private ManagedThreadPool jnsClusterThreadPool =
            ManagedThreadPoolFactory.createManagedThreadPool("JNSServer-Cluster");

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster.server");

    public void export() throws IOException {
        HostInfo hostInfo = JeusEnvironment.currentServerContext().getLocalServerHostInfo();
        // The endpoint binds to the host and port that the current server context reports for this
        // server.
        NodeInfo nodeInfo = new NodeInfo(
                hostInfo.getHostname(),
                hostInfo.getPort(),
                "JNSServer-Clustering",
                10);

        endpoint = new Endpoint("JNDI-Cluster", nodeInfo, new JndiContentHandlerCreator(), this);

        // The success message is logged only after export returns without an IOException.
        endpoint.export();

        if (logger.isLoggable(JeusMessage_JNSServer._24_LEVEL)) {
            logger.log(JeusMessage_JNSServer._24_LEVEL, JeusMessage_JNSServer._24);
        }
    }

    public void unexport() throws NamingServerException {
        endpoint.unexport();

        if (logger.isLoggable(JeusMessage_JNSServer._25_LEVEL)) {
            logger.log(JeusMessage_JNSServer._25_LEVEL, JeusMessage_JNSServer._25);
        }
    }

    @Override
    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        // The socket and its ID are not used; every connection gets a fresh listener and, with it,
        // a fresh request handler.
        return new JNSServerAcceptorConnectionListener(jnsClusterThreadPool);
    }

    public boolean broadcastToClients(SocketStream sockStream, Message request) {
        // Uses connection type -1, the same type connectionAllowed accepts, and passes the
        // requesting stream to the endpoint; the endpoint's result tells the caller whether
        // anything was sent.
        return endpoint.broadcast(-1, sockStream, request);
    }
}
