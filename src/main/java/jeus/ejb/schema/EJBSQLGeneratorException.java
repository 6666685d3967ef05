/*
 * Exception for failed SQL generation, declared by initLoader in the loaders. Each constructor
 * passes its arguments unchanged to JeusException: either a plain message or a message id with no,
 * one or several parameters, each form with or without a root cause.
 */
package jeus.ejb.schema;

import jeus.util.JeusException;

public class EJBSQLGeneratorException extends JeusException {

    public EJBSQLGeneratorException(String message, Throwable rootCause) {
	super(message, rootCause);
    }

    public EJBSQLGeneratorException(int msgID, Throwable rootCause) {
	super(msgID, rootCause);
    }

    public EJBSQLGeneratorException(int msgID, String param, Throwable rootCause) {
	super(msgID, param, rootCause);
    }

    public EJBSQLGeneratorException(int msgID, String[] params, Throwable rootCause) {
	super(msgID, params, rootCause);
    }

    public EJBSQLGeneratorException(String message) {
	super(message);
    }

    public EJBSQLGeneratorException(int msgID) {
	super(msgID);
    }

    public EJBSQLGeneratorException(int msgID, String param) {
	super(msgID, param);
    }

    public EJBSQLGeneratorException(int msgID, String[] params) {
	super(msgID, params);
    }
}
