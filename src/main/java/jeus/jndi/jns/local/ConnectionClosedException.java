package jeus.jndi.jns.local;

import javax.naming.ServiceUnavailableException;

/**
 * Raised when the connection of a naming client to its server is closed.
 */
public class ConnectionClosedException extends ServiceUnavailableException {

    /**
     * Kept fixed so that a peer holding the same class can deserialize the exception.
     */
    private static final long serialVersionUID = -3519722849012546811L;

    public ConnectionClosedException(String message) {
        super(message);
    }
}
