/*
 * Gives a distinct JeusException subtype with no behaviour of its own. Each constructor forwards
 * its arguments unchanged to the JeusException constructor of the same shape, taking a literal
 * name or a numeric message code with one or several parameters, with or without a cause.
 */
package jeus.ejb.container;

import jeus.util.JeusException;

public class ConcurrentAccessException extends JeusException {

	public ConcurrentAccessException(String name,Throwable throwable) {
		super(name,throwable);
	}
	
	public ConcurrentAccessException(int msgid,Throwable throwable) {
		super(msgid,throwable);
	}
	
	public ConcurrentAccessException(int messageCode, String messageParam, Throwable throwable){
		super(messageCode, messageParam, throwable);
	}
	
	public ConcurrentAccessException(int messageCode, String [] messageParams, Throwable throwable){
		super(messageCode, messageParams, throwable);
	}
	
	public ConcurrentAccessException(String name) {
		super(name);
	}
	
	public ConcurrentAccessException(int msgid) {
		super(msgid);
	}
	
	public ConcurrentAccessException(int messageCode, String messageParam){
		super(messageCode, messageParam);
	}
	
	public ConcurrentAccessException(int messageCode, String [] messageParams){
		super(messageCode, messageParams);
	}
	
}
