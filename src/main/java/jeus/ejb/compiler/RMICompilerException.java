/*
 * Exception for RMI compilation failures. It can be built from a literal message or from a message
 * code with one or more arguments, each form optionally with a cause, and every constructor
 * delegates to the matching JeusException constructor.
 */
package jeus.ejb.compiler;

import jeus.util.JeusException;

public class RMICompilerException extends JeusException{

	/**
	 * Creates Exception
	 */
	public RMICompilerException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Creates Exception by message code
	 */
	public RMICompilerException(int msgCode, Throwable ex) {
		super(msgCode, ex);
	}

	public RMICompilerException(int msgCode, String arg1, Throwable ex) {
		super(msgCode, arg1, ex);
	}

	public RMICompilerException(int msgCode, String[] args, Throwable ex) {
		super(msgCode, args, ex);
	}

	/**
	 * Creates Exception
	 */
	public RMICompilerException(String message) {
		super(message);
	}

	/**
	 * Creates Exception by message code
	 */
	public RMICompilerException(int msgCode) {
		super(msgCode);
	}

	public RMICompilerException(int msgCode, String arg1) {
		super(msgCode, arg1);
	}

	public RMICompilerException(int msgCode, String[] args) {
		super(msgCode, args);
	}
}
