/*
 * Error raised by the source generators, built from any mix of a plain message, a message ID,
 * string arguments and a cause. Every constructor passes its arguments straight to the superclass.
 */
package jeus.ejb.compiler;

import jeus.util.JeusException;

public class EJBSourceGeneratorException extends JeusException {
    public EJBSourceGeneratorException(String s, Throwable t) {
		super(s, t);
	}

	public EJBSourceGeneratorException(int msgID, Throwable t) {
		super(msgID, t);
	}		
	
	public EJBSourceGeneratorException(int msgID, String s, Throwable t) {
		super(msgID, s, t);
	}
	
	public EJBSourceGeneratorException(int msgID, String[] s, Throwable t) {
		super(msgID, s, t);
	}

    public EJBSourceGeneratorException(String s) {
		super(s);
	}

	public EJBSourceGeneratorException(int msgID) {
		super(msgID);
	}		
	
	public EJBSourceGeneratorException(int msgID, String s) {
		super(msgID, s);
	}
	
	public EJBSourceGeneratorException(int msgID, String[] s) {
		super(msgID, s);
	}
}
