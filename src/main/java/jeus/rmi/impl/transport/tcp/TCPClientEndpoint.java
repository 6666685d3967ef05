/*
 * A TCP connection target made of host, port and an optional client socket factory. Each endpoint
 * owns its own TCPChannel. getLocalEndpoint caches endpoints in the shared localEndpoints map.
 * newSocket opens sockets and turns connection failures into RMI exceptions.
 */
package jeus.rmi.impl.transport.tcp;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;

import jeus.rmi.impl.runtime.Log;
import jeus.rmi.impl.transport.ClientEndpoint;
import jeus.rmi.impl.transport.ClientEndpointKey;
import jeus.rmi.impl.transport.Transport;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * TCPClientEndpoint contains everything necessary to talk to a particular host
 * over TCP.
 */
public class TCPClientEndpoint extends ClientEndpoint {

    /**
     * Create a TCP endpoint.
     */
    public TCPClientEndpoint(String host, int port) {
        this(host, port, null);
    }

    /**
     * Create a TCP endpoint.
     */
    public TCPClientEndpoint(String host, int port, RMIClientSocketFactory csf) {
        super(host, port, csf, null);

        // shedConnectionCaches later casts this field back to TCPChannel.
        channel = new TCPChannel(this);
    }

    /**
     * Get the cached local endpoint for a (logical) host name and port.
     */
    public static TCPClientEndpoint getLocalEndpoint(String host,
                                                     int port,
                                                     RMIClientSocketFactory csf)
    {
        // The lookup and insert run under the map's lock, so concurrent callers with the same
        // host, port and factory get one shared endpoint.
        synchronized (localEndpoints) {
            ClientEndpointKey key = new ClientEndpointKey(host, port, csf);
            TCPClientEndpoint endpoint = (TCPClientEndpoint)(localEndpoints.get(key));
            if (endpoint == null) {
                endpoint = new TCPClientEndpoint(host, port, csf);
                localEndpoints.put(key, endpoint);
            }
            return endpoint;
        }
    }

    /**
     * Create a new socket connected to 'host' at 'port'.
     */
    public Socket newSocket() throws RemoteException {
        if (Transport.transportLog.isLoggable(Log.VERBOSE))
            Transport.transportLog.log(Log.VERBOSE, "opening socket to " + this);

        if (Transport.transportLog.isLoggable(JeusMessage_RMI._2200_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._2200_LEVEL, "opening socket to {0}", new Object[] {this});
        }

        Socket socket;
        try {
            RMIClientSocketFactory clientFactory = csf;
            // A null csf, as set by the two-argument constructor, makes every call ask
            // chooseFactory for a factory.
            if(clientFactory == null){
                clientFactory = chooseFactory();
            }
            // UnknownHostException and ConnectException both extend IOException, so they are
            // caught first to keep their specific RMI types.
            socket = clientFactory.createSocket(host, port);
        } catch (UnknownHostException e) {
            throw new java.rmi.UnknownHostException(JeusMessageBundles.getMessage(JeusMessage_RMI._2201, host), e);

        } catch (ConnectException e) {
            throw new java.rmi.ConnectException(JeusMessageBundles.getMessage(JeusMessage_RMI._2202, host,
                    Integer.valueOf(port)), e);

        } catch (IOException e) {
            // For any other I/O failure, the channel cache is dropped on a best-effort basis.
            // Errors from that, even OutOfMemoryError, are swallowed so the ConnectIOException is
            // still thrown.
            try{
                shedConnectionCaches();
            } catch(OutOfMemoryError memError){
                /* eat it */
            } catch (Exception ignored){}

            throw new ConnectIOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2203, host), e);
        }

        // Each socket option is set separately, and a failure is ignored; the socket is returned
        // either way.
        try {
            socket.setTcpNoDelay(true);
        } catch (Exception ignored) { /* eat it */ }

        try {
            socket.setKeepAlive(true);
        } catch (Exception ignored) { /* eat it */ }

        return socket;
    }

    public void shedConnectionCaches(){
        ((TCPChannel)channel).shedCache();
    }
}
