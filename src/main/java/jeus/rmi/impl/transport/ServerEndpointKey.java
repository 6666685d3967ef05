/*
 * Lookup key for server endpoints. Two keys are equal when they have the same port and their
 * client and server socket factories are either both null or of exactly the same runtime class.
 * Factory instances with different state therefore still match. The hash is the port alone, which
 * stays consistent with that equality.
 */
package jeus.rmi.impl.transport;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

public class ServerEndpointKey {

    private final int port;
    private final RMIServerSocketFactory ssf;
    private final RMIClientSocketFactory csf;

    public ServerEndpointKey(int port, RMIServerSocketFactory ssf, RMIClientSocketFactory csf) {
        this.port = port;
        this.ssf = ssf;
        this.csf = csf;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ServerEndpointKey) {
            ServerEndpointKey ep = (ServerEndpointKey) obj;

            if (port != ep.port) {
                return false;
            }

            // XOR is true when exactly one side is null, so a null factory never matches a
            // non-null one; it also ensures ep.csf and ep.ssf are non-null in the class checks
            // below.
            if (((csf == null) ^ (ep.csf == null)) ||
                    ((ssf == null) ^ (ep.ssf == null))) {
                return false;
            }
            if (csf != null) {
                if (csf.getClass() != ep.csf.getClass()) {
                    return false;
                }
            }
            if (ssf != null) {
                if (ssf.getClass() != ep.ssf.getClass()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a hash code value for the endpoint key (the port).
     */
    @Override
    public int hashCode() {
        return port;
    }
}
