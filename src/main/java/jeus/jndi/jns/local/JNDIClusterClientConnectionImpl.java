/*
 * Sends JNDI request messages to one cluster server node and waits for each reply, using a single
 * static endpoint shared by every instance. The constructor registers the owning cluster client in
 * a static map keyed by that server node. The endpoint's listener factory reads this map to attach
 * a JNDIClusterClientConnectionListener to the right client when a socket opens. Callers
 * construct, then call openConnection before sendMessage. closeConnection destroys the stream and
 * drops the map entry.
 */
package jeus.jndi.jns.local;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import jeus.io.helper.IOComponentCreator;
import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.IOUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNDIRemoteClient;
import jeus.util.properties.JeusClusteringProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.protocol.ssl.SSLConfig;

public class JNDIClusterClientConnectionImpl implements JNDIClientConnection {

    /**
     * Shared by all instances and built once in the static initializer, so every cluster
     * connection opens its streams through the same endpoint.
     */
    private static Endpoint connector;
    /**
     * Null until openConnection succeeds; isConnectionClosed treats null as closed, so sendMessage
     * before openConnection fails fast.
     */
    private SocketStream socketStream;
    /**
     * Maps each server node to the cluster client that owns its connection. It is static because
     * the endpoint's listener factory has no instance to ask and must look clients up here.
     * ConcurrentHashMap lets puts, removes and lookups come from different threads.
     */
    private static Map<SocketID, JNDIClusterClient> jndiClusterClientMap = new ConcurrentHashMap<SocketID, JNDIClusterClient>();

    private int connectTimeout;
    private int socketReadTimeout;

    private NodeInfo serverID;

    private final static JeusLogger logger = JNDIRemoteClient.getLogger();

    static {
        final SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
        final String name = "JNSLocal-Cluster";
        try {
            connector = new Endpoint(name, new IOComponentCreator(1, "IO-" + name), new NoListenID(),
                    new JndiContentHandlerCreator(), new ConnectionListenerFactory() {
                @Override
                public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
                    // Finds the client that the constructor registered for this socket ID; if none
                    // is registered, the listener is built with null.
                    JNDIClient client = jndiClusterClientMap.get(socketID);
                    return new JNDIClusterClientConnectionListener(client);
                }
            }, sslConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JNDIClusterClientConnectionImpl(JNDIClusterClient jndiClusterClient, int connectTimeout, int socketReadTimeout, NodeInfo serverID) {
        super();
        this.connectTimeout = connectTimeout;
        this.socketReadTimeout = socketReadTimeout;
        this.serverID = serverID;
        // Registering here, before openConnection, lets the listener factory find this client when
        // the endpoint opens the socket for serverID.
        jndiClusterClientMap.put(serverID, jndiClusterClient);
    }

    @Override
    public void openConnection() throws ConnectorException {
        // If getSocketStream throws, the ConnectorException propagates and socketStream keeps its
        // previous value, so isConnectionClosed still reports the earlier state.
        socketStream = connector.getSocketStream(serverID, JeusClusteringProperties.TERMINAL_CLUSTERING_RETRY_COUNT, 2, connectTimeout, socketReadTimeout);
    }

    @Override
    public Message sendMessage(Message req) throws NamingException {
        // A fresh sync object per request pairs this write with its own reply; the wait for that
        // reply is bounded by JNDI_WAIT_TIME_OUT.
        MsgSync sync = new MsgSync(JeusJNDIProperties.JNDI_WAIT_TIME_OUT);
        try {
            if (isConnectionClosed()) {
                // This IOException is handled by the general catch below, which closes the cluster
                // client and returns an EXCEPTION reply.
                throw new IOException("The JNSLocal connection has been closed.");
            }
            socketStream.write(req, sync);

            Object obj = null;
            try {
                obj = sync.waitReply();
                return (Message) obj;
            } catch (ClassCastException npe) {
                if (obj != null) {
                    if (logger.isLoggable(JeusMessage_JNDIRemoteClient._141_LEVEL)) {
                        logger.log(JeusMessage_JNDIRemoteClient._141_LEVEL, JeusMessage_JNDIRemoteClient._141, new Object[] {obj,
                                obj.getClass(), obj.getClass().getClassLoader()});
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_JNDIRemoteClient._142_LEVEL)) {
                        logger.log(JeusMessage_JNDIRemoteClient._142_LEVEL, JeusMessage_JNDIRemoteClient._142);
                    }
                }
                npe.printStackTrace();
                // The rethrown ClassCastException does not match the NullPointerException handler,
                // so it reaches the general catch and becomes an EXCEPTION reply after the client
                // is closed.
                throw npe;
            }
        } catch (NullPointerException npe) {
            // The JNDI service may already have been stopped
            logger.log(JeusMessage_JNDIRemoteClient._143_LEVEL, JeusMessage_JNDIRemoteClient._143, npe);
            throw new NamingException("The service has already been stopped.");
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._144_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._144_LEVEL, JeusMessage_JNDIRemoteClient._144, e);
            }

            if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
                logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[] { "an exception occurred while sending." });
            }
            // Any send or reply failure closes the whole cluster client for this server, not only
            // this stream. The failure is reported back as a Message with JNSCode.EXCEPTION rather
            // than thrown.
            JNDIClusterClient jndiClusterClient = jndiClusterClientMap.get(serverID);
            if (jndiClusterClient != null) {
                jndiClusterClient.close();
            }
            return new Message(JNSCode.EXCEPTION, null, e, null);
        }
    }

    @Override
    public void closeConnection() {
        if (socketStream != null) {
            socketStream.destroy();
        }
        // After removal the listener factory can no longer find the client for this server.
        jndiClusterClientMap.remove(serverID);
    }

    @Override
    public boolean isConnectionClosed() {
        return socketStream == null || socketStream.isClosed();
    }

    @Override
    public String toString() {
        return super.toString() + (serverID!=null? ", serverID=" + serverID.toString(): "");
    }
}
