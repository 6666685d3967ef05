/*
 * Chooses between two transport families for every endpoint it hands out. When the static flag is
 * true, each method delegates to the Jeus network endpoint classes; otherwise it delegates to the
 * plain TCP ones. Server-side creation and local lookups go to the server endpoint class of the
 * selected family. Reading from a stream and creating client endpoints go to the client endpoint
 * class of the same family. Because the flag is static and final, the choice is fixed once the
 * class is loaded and never changes between calls.
 */
package jeus.rmi.impl.transport;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.transport.net.JeusClientEndpoint;
import jeus.rmi.impl.transport.net.JeusServerEndpoint;
import jeus.rmi.impl.transport.tcp.TCPClientEndpoint;
import jeus.rmi.impl.transport.tcp.TCPServerEndpoint;
import jeus.util.properties.JeusRMIProperties;

public class EndpointCreator {

    /**
     * Read once from JeusRMIProperties when this class initializes and shared by every method
     * below.
     */
    public final static boolean useNetworkEndpoint = JeusRMIProperties.USE_JEUS_NETWORK;

    public static Endpoint createEndpoint(String host, int port) {
        if (useNetworkEndpoint) {
            return new JeusServerEndpoint(host, port);
        } else {
            return new TCPServerEndpoint(host, port);
        }
    }

    public static Endpoint createEndpoint(String host, int port, RMIClientSocketFactory csf,
                                          RMIServerSocketFactory ssf) {
        if (useNetworkEndpoint) {
            return new JeusServerEndpoint(host, port, csf, ssf);
        } else {
            return new TCPServerEndpoint(host, port, csf, ssf);
        }
    }

    /**
     * Unlike createEndpoint, this takes only a port and goes through the selected class's static
     * getLocalEndpoint rather than a constructor.
     */
    public static Endpoint getLocalEndpoint(int port) {
        if (useNetworkEndpoint) {
            return JeusServerEndpoint.getLocalEndpoint(port);
        } else {
            return TCPServerEndpoint.getLocalEndpoint(port);
        }
    }

    public static Endpoint getLocalEndpoint(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
        if (useNetworkEndpoint) {
            return JeusServerEndpoint.getLocalEndpoint(port, csf, ssf);
        } else {
            return TCPServerEndpoint.getLocalEndpoint(port, csf, ssf);
        }
    }

    /**
     * The endpoint is decoded by the client endpoint class of the selected family, so the stream
     * is parsed in that family's format.
     */
    public static Endpoint read(ObjectInput in) throws IOException, ClassNotFoundException {
        if (useNetworkEndpoint) {
            return JeusClientEndpoint.read(in);
        } else {
            return TCPClientEndpoint.read(in);
        }
    }

    public static Endpoint readHostPortFormat(ObjectInput in) throws IOException {
        if (useNetworkEndpoint) {
            return JeusClientEndpoint.readHostPortFormat(in);
        } else {
            return TCPClientEndpoint.readHostPortFormat(in);
        }
    }

    public static ClientEndpoint createClientEndpoint(String host, int port, RMIClientSocketFactory csf) {
        if (useNetworkEndpoint) {
            return JeusClientEndpoint.getLocalEndpoint(host, port, csf);
        } else {
            return TCPClientEndpoint.getLocalEndpoint(host, port, csf);
        }
    }

    /**
     * Same as the three-argument form, with a null client socket factory.
     */
    public static ClientEndpoint createClientEndpoint(String host, int port) {
        if (useNetworkEndpoint) {
            return JeusClientEndpoint.getLocalEndpoint(host, port, null);
        } else {
            return TCPClientEndpoint.getLocalEndpoint(host, port, null);
        }
    }
}
