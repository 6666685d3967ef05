package jeus.rmi.impl.transport.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jeus.net.SocketStream;
import jeus.util.properties.JeusRMIProperties;

/**
 * Server side connection over a socket stream of the network endpoint. Each socket stream keeps
 * its connections: getConnection hands out a free one (or makes one) for an incoming call and
 * free takes it back when the reply is sent.
 */
public class JeusServerConnection extends JeusConnection {

    /**
     * The three maps are keyed by socket stream and guarded by the class lock of the static
     * synchronized methods.
     */
    private static final Map<SocketStream, Vector<JeusServerConnection>> connections =
            new HashMap<SocketStream, Vector<JeusServerConnection>>();

    /**
     * Connections that are idle; each of them is also in connections.
     */
    private static final Map<SocketStream, Vector<JeusServerConnection>> freeConnections =
            new HashMap<SocketStream, Vector<JeusServerConnection>>();

    private static final Map<SocketStream, Byte> protocols = new HashMap<SocketStream, Byte>();

    public JeusServerConnection(SocketStream socketStream) {
        super(socketStream);
    }

    /**
     * Records the protocol the peer asked for in its handshake.
     */
    public static synchronized void setProtocol(SocketStream socketStream, byte protocol) {
        protocols.put(socketStream, Byte.valueOf(protocol));
    }

    /**
     * Returns a free connection of the socket stream, making one when none is free.
     */
    public static synchronized JeusServerConnection getConnection(SocketStream socketStream) {
        Vector<JeusServerConnection> free = freeConnections.get(socketStream);
        if (free != null && !free.isEmpty()) {
            // The most recently freed connection is handed out first.
            return free.remove(free.size() - 1);
        }
        // The type of a new connection depends on ENABLE_SERVER_PROCESS_POOL.
        JeusServerConnection conn = JeusRMIProperties.ENABLE_SERVER_PROCESS_POOL
                ? new MultiThreadAcessJeusServerConnection(socketStream)
                : new JeusServerConnection(socketStream);
        Vector<JeusServerConnection> all = connections.get(socketStream);
        if (all == null) {
            all = new Vector<JeusServerConnection>();
            connections.put(socketStream, all);
        }
        // Only new connections are added here; a reused one is already listed.
        all.add(conn);
        return conn;
    }

    /**
     * Takes back a connection after its call; once the stream is closed its connections are
     * dropped.
     */
    public static synchronized void free(SocketStream socketStream, JeusServerConnection conn) {
        // With the stream closed, all its records are dropped and the connection is not queued, so
        // no free connection refers to a closed stream.
        if (socketStream.isClosed()) {
            connections.remove(socketStream);
            freeConnections.remove(socketStream);
            protocols.remove(socketStream);
            removeConnectionToActiveList(socketStream, conn);
            return;
        }
        Vector<JeusServerConnection> free = freeConnections.get(socketStream);
        if (free == null) {
            free = new Vector<JeusServerConnection>();
            freeConnections.put(socketStream, free);
        }
        free.add(conn);
    }

    /**
     * Returns all connections of the socket stream, or null when it has none; the stream's
     * records are dropped, as this is asked when the stream closes.
     */
    public static synchronized Vector getConnections(SocketStream socketStream) {
        // Null when the stream never had a connection or its records were already dropped.
        freeConnections.remove(socketStream);
        protocols.remove(socketStream);
        return connections.remove(socketStream);
    }
}
