/*
 * Error raised while handling the query tree. It can be built from a plain message, or from a
 * message ID with optional arguments, with or without a cause. Every constructor passes its
 * arguments straight to the matching JeusException constructor.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.util.JeusException;

public class EJBQLParseException extends JeusException {

    public EJBQLParseException(String pMessage) {
        super(pMessage);
    }

    public EJBQLParseException(int msgID, Throwable e) {
        super(msgID, e);
    }

    public EJBQLParseException(int msgID, String arg, Throwable e) {
        super(msgID, arg, e);
    }

    public EJBQLParseException(int msgID, String[] args, Throwable e) {
        super(msgID, args, e);
    }

    public EJBQLParseException(String message, Throwable e) {
        super(message, e);
    }

    public EJBQLParseException(int msgID) {
        super(msgID);
    }

    public EJBQLParseException(int msgID, String arg) {
        super(msgID, arg);
    }

    public EJBQLParseException(int msgID, String[] args) {
        super(msgID, args);
    }
}
