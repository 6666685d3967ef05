package jeus.rmi.impl.transport.tcp;

import java.io.IOException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import jeus.rmi.impl.transport.Connection;
import jeus.rmi.impl.transport.support.ChannelSupport;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Channel to a TCP endpoint: reuses a free connection (pinging it first when connection checks
 * are on) or opens a new socket.
 */
public class TCPChannel extends ChannelSupport {

    public TCPChannel(TCPClientEndpoint ep) {
        super(ep);
    }

    public Connection newConnection() throws RemoteException {
        // Expired connections are closed first, so none is handed out below.
        closeIdleConnections();
        while (true) {
            TCPConnection conn = null;
            synchronized (freeList) {
                // The most recently freed connection is tried first.
                int last = freeList.size() - 1;
                if (last >= 0) {
                    conn = (TCPConnection) freeList.remove(last);
                }
            }
            if (conn == null) {
                break;
            }
            // With connection checks off, a free connection is returned without a ping.
            if (!JeusRMIProperties.ENABLE_CONNECTION_CHECK || !conn.isDead()) {
                return conn;
            }
            if (jeus.rmi.impl.transport.Transport.transportLog.isLoggable(JeusMessage_RMI._2301_LEVEL)) {
                jeus.rmi.impl.transport.Transport.transportLog.log(JeusMessage_RMI._2301_LEVEL, "server ping failed");
            }
            // A dead connection is closed and the loop tries the next one; a new socket is opened
            // only when the list is empty.
            closeConnection(conn);
        }
        try {
            return TCPConnectionFactory.createConnection(this, ((TCPClientEndpoint) ep).newSocket());
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectIOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2203, ep.getHost()), e);
        }
    }

    /**
     * Closes all free connections, to give their sockets back.
     */
    public void shedCache() {
        // Copied and cleared under the lock, closed outside it.
        List<Connection> conns;
        synchronized (freeList) {
            conns = new ArrayList<Connection>(freeList);
            freeList.clear();
        }
        for (Connection conn : conns) {
            closeConnection(conn);
        }
    }
}
