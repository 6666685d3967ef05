package jeus.rmi.impl.transport;

import java.rmi.server.RMIClientSocketFactory;

/**
 * ClientEndpoint HashMap Key
 */
public class ClientEndpointKey {

    /** host name string */
    private final String host;

    /** host port */
    private final int port;

    /** client socket factory */
    private final RMIClientSocketFactory csf;

    public ClientEndpointKey(String host, int port, RMIClientSocketFactory csf) {
        this.host = host;
        this.port = port;
        this.csf = csf;
    }

    /**
     * Compares two Endpoints for content equality. Two endpoints are equal if
     * they represent the host/port/csf.
     *
     * @param obj The object to compare to
     * @return <code>true</code> if Endpoints have same host/port/csf
     */
    public boolean equals(Object obj) {
        if (obj == null || obj instanceof ClientEndpointKey == false) {
            return false;
        }
        ClientEndpointKey ep = (ClientEndpointKey) obj;
        if (port != ep.port || !host.equals(ep.host)) {
            return false;
        }
        // Keys are unequal when exactly one factory is null. After this check, a non-null csf
        // means ep.csf is non-null too.
        if (csf == null ^ ep.csf == null) {
            return false;
        }
        // Factories match by class only, so two instances of the same factory class give equal
        // keys.
        if (csf != null && csf.getClass() != ep.csf.getClass()) {
            return false;
        }
        return true;
    }

    /**
     * Returns a number for use as a hash code for Endpoint. This overrides the
     * hashCode() method for Object.
     */
    public int hashCode() {
        // Only the port is hashed. This stays consistent with equals, but every host on one port
        // shares a bucket.
        return port;
    }
}
