/*
 * Hands out connections for one client endpoint, reusing the most recently freed one from the
 * inherited free list when it passes the optional liveness check, and otherwise asking the
 * endpoint to create a new one.
 */
package jeus.rmi.impl.transport.net;

import java.rmi.RemoteException;

import jeus.rmi.impl.transport.ClientEndpoint;
import jeus.rmi.impl.transport.Connection;
import jeus.rmi.impl.transport.support.ChannelSupport;
import jeus.util.properties.JeusRMIProperties;

/**
 * JeusChannel implements Channel for Jeus RMI.
 * 
 * @see jeus.rmi.impl.transport.Channel
 * @see jeus.rmi.impl.transport.net.JeusConnection
 */
public class JeusChannel extends ChannelSupport {
	/**
	 * Read once at class load. When false, pooled connections are reused without the isDead ping.
	 */
	private static final boolean isConnectionCheck = JeusRMIProperties.ENABLE_CONNECTION_CHECK;

	public JeusChannel(ClientEndpoint ep) {
		super(ep);
	}

	/**
	 * This method reuses a free JeusConnection or creates a new one.
	 */
	public Connection newConnection() throws RemoteException {
		JeusConnection conn = null;

		boolean isOK;
		do {
			conn = null;
			synchronized (freeList) {
				// Takes the last element, so the most recently freed connection is reused first.
				// It is removed under the lock so no two callers get the same one.
				int elementPos = freeList.size() - 1;
				if (elementPos >= 0) {
					conn = (JeusConnection)freeList.get(elementPos);
					freeList.remove(elementPos);
				}
			}
			if (conn != null) {
				if(isConnectionCheck) {
					isOK = !conn.isDead();
				} else {
					isOK = true;
				}
				if (isOK) {
					JeusConnection.addConnectionToActiveList(conn.getSocketStream(), conn);
					return conn;
				} else {
					// A dead connection is handed to free with false rather than returned, and the
					// loop tries the next pooled entry until the list is empty.
					free(conn, false);
				}
			}
		} while (conn != null);

		// Needs ep to be a JeusClientEndpoint, or the cast fails.
		return ((JeusClientEndpoint) ep).createConnection();
	}
}
