/*
 * A server socket for the unified transport that reports its traffic as RMI by returning the RMI
 * singleton from getProtocol. It gives no ALPN name and a fixed toString text; all other behaviour
 * comes from UnifiedTransportServerSocket.
 */
package jeus.rmi.impl.transport.oneport;

import java.io.IOException;

import jeus.transport.unification.UnifiedTransportServerSocket;
import jeus.transport.unification.protocol.NetworkProtocol;
import jeus.transport.unification.protocol.RMI;

public class UnifiedTransportRMIServerSocket extends UnifiedTransportServerSocket {

    public UnifiedTransportRMIServerSocket() throws IOException {
        super();
    }

    @Override
    public NetworkProtocol getProtocol() {
        return RMI.getInstance();
    }

    @Override
    public String getNameForALPN() {
        return null;
    }

    @Override
    public String toString() {
        return "UnifiedTransportRMIServerSocket";
    }
}
