package jeus.rmi.impl.transport.tcp;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.transport.ServerEndpoint;
import jeus.rmi.impl.transport.ServerEndpointKey;
import jeus.rmi.impl.transport.Target;
import jeus.rmi.impl.transport.Transport;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.net.NetworkConstants;

/**
 * Server endpoint on a TCP port of this host. The first export starts its transport listening;
 * with port 0 the port the server socket got becomes the endpoint's port.
 */
public class TCPServerEndpoint extends ServerEndpoint {

    public TCPServerEndpoint(String host, int port) {
        this(host, port, null, null);
    }

    public TCPServerEndpoint(String host, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
        super(host, port, csf, ssf);
    }

    public static TCPServerEndpoint getLocalEndpoint(int port) {
        return getLocalEndpoint(port, null, null);
    }

    public static TCPServerEndpoint getLocalEndpoint(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
        // Lookup and creation share the lock, so callers asking for the same key get one endpoint.
        synchronized (localEndpoints) {
            // Both factories are part of the key: the same port with other factories gives another
            // endpoint.
            ServerEndpointKey key = new ServerEndpointKey(port, ssf, csf);
            TCPServerEndpoint endpoint = (TCPServerEndpoint) localEndpoints.get(key);
            if (endpoint == null) {
                // outside a server the local host address of the network settings names this host
                endpoint = new TCPServerEndpoint(localHost != null ? localHost : NetworkConstants.LOCAL_HOSTADDRESS,
                        port, csf, ssf);
                // The transport is created with the endpoint but does not listen until the first
                // export.
                endpoint.transport = new TCPTransport(endpoint);
                localEndpoints.put(key, endpoint);
                if (Transport.transportLog.isLoggable(JeusMessage_RMI._2500_LEVEL)) {
                    Transport.transportLog.log(JeusMessage_RMI._2500_LEVEL,
                            "created local endpoint for socket factory {0} on port {1}",
                            new Object[]{ssf, Integer.valueOf(port)});
                }
            }
            return endpoint;
        }
    }

    public void exportObject(Target target) throws RemoteException {
        // listen returns at once when already listening, so every export may call it; a bind
        // failure throws before the target is registered.
        if (transport == null) {
            transport = new TCPTransport(this);
        }
        ((TCPTransport) transport).listen();
        target.setExportedTransport(transport);
        transport.exportObject(target);
    }

    /**
     * Takes the port the server socket got when the endpoint was made with port 0, and files the
     * endpoint under it too, so later exports on port 0 or on that port share it.
     */
    void setListenPort(int listenPort) {
        synchronized (localEndpoints) {
            // Only the first call on a port 0 endpoint takes effect; an endpoint made with a fixed
            // port keeps it.
            if (port != 0) {
                return;
            }
            port = listenPort;
            // The entry under port 0 stays, so both keys lead to this endpoint.
            localEndpoints.put(new ServerEndpointKey(listenPort, ssf, csf), this);
            if (Transport.transportLog.isLoggable(JeusMessage_RMI._2502_LEVEL)) {
                Transport.transportLog.log(JeusMessage_RMI._2502_LEVEL, "default port for server socket factory {0} "
                        + "and client socket factory {1} set to {2}", new Object[]{ssf, csf, Integer.valueOf(port)});
            }
        }
    }

    /**
     * The server socket factory used when the endpoint has none.
     */
    RMIServerSocketFactory chooseServerFactory() {
        return chooseFactory();
    }
}
