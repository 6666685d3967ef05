/*
 * Exception reporting that a transaction timed out. Its constructors take either a literal message
 * or a numeric message id, optionally with one or several parameters and a cause, and pass them
 * unchanged to JeusException.
 */
package jeus.ejb.container;

import jeus.util.JeusException;

public class TransactionTimedOutException extends JeusException {
    public TransactionTimedOutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransactionTimedOutException(int messageID, Throwable cause) {
        super(messageID, cause);
    }

    public TransactionTimedOutException(int messageID, String parameter, Throwable cause) {
        super(messageID, parameter, cause);
    }

    public TransactionTimedOutException(int messageID, String[] parameters, Throwable cause) {
        super(messageID, parameters, cause);
    }

    public TransactionTimedOutException(String message) {
        super(message);
    }

    public TransactionTimedOutException(int messageID) {
        super(messageID);
    }

    public TransactionTimedOutException(int messageID, String parameter) {
        super(messageID, parameter);
    }

    public TransactionTimedOutException(int messageID, String[] parameters) {
        super(messageID, parameters);
    }
}
