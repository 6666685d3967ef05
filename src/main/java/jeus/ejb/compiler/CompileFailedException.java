/*
 * A compilation failure that carries either a message with a cause or a message ID with an
 * argument.
 */
package jeus.ejb.compiler;

import jeus.util.tool.CompilationException;

public class CompileFailedException extends CompilationException {
    public CompileFailedException(String msg, Throwable th) {
		super(msg, th);
	}
	
	public CompileFailedException(int msgID, Object msg) {
		super(msgID, msg);
	}
}
