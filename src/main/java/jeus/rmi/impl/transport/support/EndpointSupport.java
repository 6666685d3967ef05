package jeus.rmi.impl.transport.support;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RMISocketFactory;
import java.util.HashMap;
import java.util.Map;

import jeus.rmi.impl.transport.Endpoint;
import jeus.rmi.impl.transport.Transport;
import jeus.util.message.JeusMessage_RMI;

/**
 * Host, port and socket factories of an endpoint, its two written forms, and the table of the
 * endpoints this address space made (keyed by ClientEndpointKey or ServerEndpointKey).
 */
@SuppressWarnings("serial")
public abstract class EndpointSupport implements Endpoint, Serializable {

    /** Endpoints made in this address space; lock it while using it. */
    protected static final Map<Object, Endpoint> localEndpoints = new HashMap<Object, Endpoint>();

    protected String host;

    protected int port;

    /**
     * Either factory may be null; chooseFactory gives the one used then.
     */
    protected final RMIClientSocketFactory csf;

    protected final RMIServerSocketFactory ssf;

    protected EndpointSupport(String host, int port) {
        this(host, port, null, null);
    }

    protected EndpointSupport(String host, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
        this.host = host;
        this.port = port;
        this.csf = csf;
        this.ssf = ssf;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public RMIClientSocketFactory getClientSocketFactory() {
        return csf;
    }

    public RMIServerSocketFactory getServerSocketFactory() {
        return ssf;
    }

    /**
     * The factory used when the endpoint has none: the one set for the RMI runtime, else the
     * default.
     */
    protected RMISocketFactory chooseFactory() {
        RMISocketFactory sf = RMISocketFactory.getSocketFactory();
        if (sf == null) {
            sf = RMISocketFactory.getDefaultSocketFactory();
        }
        return sf;
    }

    /**
     * Writes format 0 (host, port) or, with a client socket factory, format 1 (host, port,
     * factory), as ClientEndpoint.read reads them.
     */
    public void write(ObjectOutput out) throws IOException {
        // The leading byte tells the reader whether a factory object follows; host and port are
        // written the same way in both formats.
        if (csf == null) {
            out.writeByte(0);
            out.writeUTF(host);
            out.writeInt(port);
        } else {
            out.writeByte(1);
            out.writeUTF(host);
            out.writeInt(port);
            out.writeObject(csf);
        }
    }

    /**
     * Writes host and port only; a client socket factory is not written.
     */
    public void writeHostPortFormat(DataOutput out) throws IOException {
        // The factory is left out of this form, so a reader gets an endpoint without it; this is
        // only logged.
        if (csf != null && Transport.transportLog.isLoggable(JeusMessage_RMI._1700_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._1700_LEVEL,
                    "writeHostPortFormat: called for endpoint with non-null socket factory");
        }
        out.writeUTF(host);
        out.writeInt(port);
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, so an endpoint never equals one of a subclass or
        // superclass.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        EndpointSupport ep = (EndpointSupport) obj;
        // Factories are compared by class only, so two instances of one factory class count as
        // equal.
        return port == ep.port && (host == null ? ep.host == null : host.equals(ep.host))
                && (csf == null ? ep.csf == null : ep.csf != null && csf.getClass() == ep.csf.getClass());
    }

    public int hashCode() {
        // The port alone keeps this consistent with equals; endpoints on one port share a hash in
        // localEndpoints.
        return port;
    }

    public String toString() {
        // Host "a", port 1099 and no factories give "[a:1099]".
        return "[" + host + ":" + port + (csf != null ? "," + csf : "") + (ssf != null ? "," + ssf : "") + "]";
    }
}
