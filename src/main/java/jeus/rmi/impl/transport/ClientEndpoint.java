package jeus.rmi.impl.transport;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.transport.support.EndpointSupport;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * An client endpoint is not bound to a particular TCP port as a server
 * endpoint is (used for waiting for new incoming connections).
 */
@SuppressWarnings("serial")
public class ClientEndpoint extends EndpointSupport {

    /**
     * The channel used to communicate with the remote endpoint.
     */
    protected Channel channel;

    public ClientEndpoint(String host, int port) {
        super(host, port);
    }

    public ClientEndpoint(String host, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
        super(host, port, csf, ssf);
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Creates an endpoint by reading its address from the ObjectInput stream.
     *
     * @param in the stream where the endpoint is serialized
     * @return An endpoint read from the stream
     */
    public static ClientEndpoint read(ObjectInput in) throws IOException, ClassNotFoundException {
        String host;
        int port;
        RMIClientSocketFactory csf = null;

        // The format byte selects the layout. 0 is a UTF host then an int port. 1 adds a
        // serialized client socket factory after them. Any other value fails with IOException
        // before anything more is read.
        byte format = in.readByte();
        switch (format) {
            case 0:
                host = in.readUTF();
                port = in.readInt();
                break;

            case 1:
                host = in.readUTF();
                port = in.readInt();
                csf = (RMIClientSocketFactory) in.readObject();
                break;

            default:
                throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2700));
        }
        return EndpointCreator.createClientEndpoint(host, port, csf);
    }

    /**
     * Creates an endpoint by reading its host and port from the DataInput stream.
     *
     * @param in the stream where the endpoint is serialized
     * @return An endpoint read from the stream
     */
    public static ClientEndpoint readHostPortFormat(DataInput in) throws IOException {
        // This layout has no format byte and no socket factory. A stream written for read cannot
        // be read here, and the reverse is also true.
        String host = in.readUTF();
        int port = in.readInt();
        return EndpointCreator.createClientEndpoint(host, port);
    }

    /**
     * Left empty, so exporting through a client endpoint never starts listening.
     */
    public void exportObject(Target target) throws RemoteException {
        // Client Endpoint does not do anything on the target.
    }
}
