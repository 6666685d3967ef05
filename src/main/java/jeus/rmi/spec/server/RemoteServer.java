package jeus.rmi.spec.server;

import java.rmi.server.ServerNotActiveException;

/**
 * Base of server-side remote objects, as java.rmi.server.RemoteServer; it also tells the host of
 * the client whose call the current thread serves.
 */
public abstract class RemoteServer extends RemoteObject {

    private static final long serialVersionUID = -4100238210092549637L;

    /**
     * One value per thread, so calls served at the same time on different threads each see their
     * own client host; a pooled thread keeps its value until it is cleared.
     */
    private static final ThreadLocal<String> clientHost = new ThreadLocal<String>();

    protected RemoteServer() {
        super();
    }

    protected RemoteServer(RemoteRef ref) {
        super(ref);
    }

    /**
     * Returns the host of the client of the remote call being served in this thread.
     *
     * @throws ServerNotActiveException if the thread serves no remote call
     */
    public static String getClientHost() throws ServerNotActiveException {
        String host = clientHost.get();
        if (host == null) {
            throw new ServerNotActiveException("not in a remote call");
        }
        return host;
    }

    /**
     * Sets (or with null clears) the client host of the call this thread serves; the transport
     * calls this around each call it serves.
     */
    public static void setClientHost(String host) {
        // Null removes the entry rather than storing null, so getClientHost on this thread then
        // throws as outside a call.
        if (host == null) {
            clientHost.remove();
        } else {
            clientHost.set(host);
        }
    }
}
