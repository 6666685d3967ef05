/*
 * Records a JNDI context by its full name in its namespace and rebuilds it by looking that name up
 * from a new InitialContext.
 */
package jeus.ejb.io;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SerializableJNDIContext implements SerializableObjectFactory {

	private String name;

	public SerializableJNDIContext(Context ctx) throws IOException {
		// A NamingException here, and in createObject, is rethrown as an IOException whose cause
		// is the naming error.
		try {
			name = ctx.getNameInNamespace();
		} catch (NamingException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
	}

	public Context createObject() throws IOException {
		try {
			InitialContext initContext = new InitialContext();
			// A null or empty name is treated as the root, so the InitialContext itself is
			// returned without a lookup.
			if (name == null || name.length() == 0)
				return initContext;
			else {
				return (Context) initContext.lookup(name);
			}
		} catch (NamingException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
	}
}
