package jeus.rmi.impl.transport;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * An endpoint represents a connectivity abstraction for a particular
 * transport. Each <code>Endpoint</code> is used to export a target.
 *
 */
public interface Endpoint {
    /**
     * Returns a channel that the endpoint provides for communicate with the remote endpoints. The channel transfers bytes
     * towards the remote <code>Endpoint</code>.
     *
     * @return The <code>Channel</code> connected to this <code>Endpoint</code>.
     */
    public Channel getChannel();

    /**
     * Export the target to this <code>Endpoint</code>. If needed, this will cause the <code>Endpoint</code> to begin
     * listening for calls to the target.
     */
    public void exportObject(Target target) throws RemoteException;

    /**
     * Returns the port number of this <code>Endpoint</code>.
     */
    public int getPort();

    /**
     * Returns an RMIClientSocketFactory that should be used to make
     * outgoing connections to this endpoint, if such a factory was specified at
     * this endpoint's creation. Returns null if no client socket factory was
     * specified.
     *
     * @return The <code>RMIClientSocketFactory</code> for making outgoing connections.
     */
    public RMIClientSocketFactory getClientSocketFactory();

    /**
     * Returns an RMIServerSocketFactory that was specified at the
     * creation of this endpoint, which can be used to create incoming
     * connections. Returns null if no server socket factory was specified.
     *
     * @return the <code>RMIServerSocketFactory</code> for incoming connections.
     */
    public RMIServerSocketFactory getServerSocketFactory();

    /**
     * Returns the host for this endpoint.
     *
     * @return String The host name.
     */
    public String getHost();

    /**
     * Writes an <code>Endpoint</code> instance to the ObjectOutput stream. This allows the <code>Endpoint</code> to
     * be reconstructed using the <code>read</code> operation. <code>Endpoint</code> sub-classes should read and
     * write sub-class specific information when reconstructed and serialized.
     *
     * @param out The stream on which to write the <code>Endpoint</code>.
     */
    public void write(ObjectOutput out) throws IOException;

    /**
     * Writes an <code>Endpoint</code> instance to the DataOutput stream with host port format.
     *
     * @param out The stream on which to write the <code>Endpoint</code>.
     * @throws IOException if writing to the stream fails
     */
    public void writeHostPortFormat(DataOutput out) throws IOException;

}
