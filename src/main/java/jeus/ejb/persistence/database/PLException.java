/*
 * The exception type of the persistence layer. Every constructor passes straight to
 * ContainerException, taking either message text or a message ID with optional arguments and an
 * optional cause.
 */
package jeus.ejb.persistence.database;

import jeus.ejb.container.ContainerException;

public class PLException extends ContainerException {
    public PLException(String s, Throwable t) {
        super(s, t);
    }

    public PLException(int msgID, Throwable t) {
        super(msgID, t);
    }

    public PLException(int msgID, String arg, Throwable t) {
        super(msgID, arg, t);
    }

    public PLException(int msgID, String[] args, Throwable t) {
        super(msgID, args, t);
    }

    public PLException(String s) {
        super(s);
    }

    /**
     * A message ID with no arguments is passed on with an empty argument array.
     */
    public PLException(int msgID) {
        super(msgID, new String[0]);
    }

    /**
     * A single argument is wrapped in a one-element array.
     */
    public PLException(int msgID, String arg) {
        super(msgID, new String[]{arg});
    }

    public PLException(int msgID, String[] args) {
        super(msgID, args);
    }
}
