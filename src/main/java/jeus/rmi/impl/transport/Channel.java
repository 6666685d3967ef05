package jeus.rmi.impl.transport;

import java.rmi.RemoteException;

/**
 * A <code>Channel</code> is an abstraction for the duplex connection to a
 * particular remote address space.
 */
public interface Channel {

    /**
     * Returns a connection to the remote address space. It includes any
     * necessary connection establishment.
     *
     * @return a Connection used to communicate with the remote address space
     * @throws RemoteException if the connection cannot be obtained
     */
    public Connection newConnection() throws RemoteException;

    /**
     * Returns the endpoint for which this channel is operating.
     *
     * @return Endpoint used to establish channels
     */
    public Endpoint getEndpoint();

    /**
     * Frees a connection to the remote address space. Depending on the
     * type of Connection, this may include closing the connection or simply
     * setting a mark on the connection to be reused.
     *
     * @param conn  <code>Connection</code> object representing the connection
     * @param reuse <code>true</code> if connection can be reused.
     * @throws RemoteException if a problem occurred in freeing a Connection
     */
    public void free(Connection conn, boolean reuse) throws RemoteException;
}
