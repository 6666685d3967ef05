package jeus.rmi.impl.transport.support;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.rmi.impl.transport.Channel;
import jeus.rmi.impl.transport.ClientEndpoint;
import jeus.rmi.impl.transport.Connection;
import jeus.rmi.impl.transport.Endpoint;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.net.JeusConnection;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Base of channels: keeps the free connections for reuse and closes those idle longer than the
 * keep-alive time.
 */
public abstract class ChannelSupport implements Channel {

    protected final ClientEndpoint ep;

    /** Free connections, the most recently freed last; lock it while using it. */
    protected final List<Connection> freeList = new ArrayList<Connection>();

    protected ChannelSupport(ClientEndpoint ep) {
        this.ep = ep;
    }

    public Endpoint getEndpoint() {
        return ep;
    }

    public void free(Connection conn, boolean reuse) throws RemoteException {
        if (conn == null) {
            return;
        }
        // Taken off the active list first, whether the connection is then kept or closed.
        if (conn instanceof JeusConnection) {
            JeusConnection jeusConn = (JeusConnection) conn;
            JeusConnection.removeConnectionToActiveList(jeusConn.getSocketStream(), jeusConn);
        }
        // Kept only when both the caller and the connection allow reuse; otherwise closed at once.
        if (reuse && conn.isReusable()) {
            if (Transport.transportLog.isLoggable(JeusMessage_RMI._1600_LEVEL)) {
                Transport.transportLog.log(JeusMessage_RMI._1600_LEVEL, "reuse connection");
            }
            // Stamped before it is queued, so the idle check that follows does not close it at
            // once.
            if (conn instanceof ConnectionSupport) {
                ((ConnectionSupport) conn).setLastUseTime(System.currentTimeMillis());
            }
            synchronized (freeList) {
                freeList.add(conn);
            }
            closeIdleConnections();
        } else {
            closeConnection(conn);
        }
    }

    /**
     * Closes the free connections not used for longer than the keep-alive time.
     */
    protected void closeIdleConnections() {
        // With a keep-alive of 15000 ms at time 100000 the cutoff is 85000; connections last used
        // before that are closed.
        long expired = System.currentTimeMillis() - JeusRMIProperties.CONNECTION_KEEP_ALIVE_TO;
        List<Connection> idle = new ArrayList<Connection>();
        synchronized (freeList) {
            for (Iterator<Connection> it = freeList.iterator(); it.hasNext(); ) {
                Connection conn = it.next();
                // A connection that does not extend ConnectionSupport has no use time and is never
                // closed here.
                if (conn instanceof ConnectionSupport && ((ConnectionSupport) conn).getLastUseTime() < expired) {
                    it.remove();
                    idle.add(conn);
                }
            }
        }
        // Closed outside the lock, so a slow close does not hold up free or newConnection.
        for (Connection conn : idle) {
            if (Transport.transportLog.isLoggable(JeusMessage_RMI._1603_LEVEL)) {
                Transport.transportLog.log(JeusMessage_RMI._1603_LEVEL, "connection timeout expired");
            }
            closeConnection(conn);
        }
    }

    /**
     * An IOException on close is ignored; the connection is dropped either way.
     */
    protected static void closeConnection(Connection conn) {
        if (Transport.transportLog.isLoggable(JeusMessage_RMI._1602_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._1602_LEVEL, "close connection");
        }
        try {
            conn.close();
        } catch (IOException ignored) {
        }
    }
}
