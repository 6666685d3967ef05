/*
 * Parse exception subtype raised for EJB-QL validation failures; it is built from a message and,
 * optionally, an underlying cause.
 */
package jeus.ejb.schema.ejbql;

import jeus.ejb.schema.ejbql.element.EJBQLParseException;

/**
 * Throws when error occurs during EJB-QL Validation
 *
 */
@SuppressWarnings("serial")
public class EJBQLValidationException extends EJBQLParseException {
	public EJBQLValidationException(String msg) {
		super(msg);
	}
	public EJBQLValidationException(String msg, Throwable t) {
		super(msg, t);
	}
}
