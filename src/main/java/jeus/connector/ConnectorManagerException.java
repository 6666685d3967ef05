/*
 * Checked exception for connector management failures; each constructor hands its arguments to
 * JeusException, as either a literal message or a message id with optional arguments, with or
 * without a cause.
 */
package jeus.connector;

import jeus.util.JeusException;

/**
 * This exception is made by a connector management error.
 */
public class ConnectorManagerException extends JeusException {
    public ConnectorManagerException(String message, Throwable th) {
        super(message, th);
    }

    /**
     * Message ids and their arguments are resolved by JeusException; this class adds no state of
     * its own.
     */
    public ConnectorManagerException(int messageID, Throwable th) {
        super(messageID, th);
    }

    public ConnectorManagerException(int messageID, String arg, Throwable th) {
        super(messageID, arg, th);
    }

    public ConnectorManagerException(int messageID, String[] args, Throwable th) {
        super(messageID, args, th);
    }

    public ConnectorManagerException(String message) {
        super(message);
    }

    public ConnectorManagerException(int messageID) {
        super(messageID);
    }

    public ConnectorManagerException(int messageID, String arg) {
        super(messageID, arg);
    }

    public ConnectorManagerException(int messageID, String[] args) {
        super(messageID, args);
    }
}
