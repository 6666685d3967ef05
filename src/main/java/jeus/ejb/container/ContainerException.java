/*
 * A JeusException subtype whose constructors forward either a literal name or a numeric message
 * code with its parameters and an optional cause.
 */
package jeus.ejb.container;

import jeus.util.JeusException;

public class ContainerException extends JeusException {
	static final long serialVersionUID = -412731801301149041L;

	public ContainerException(String name,Throwable throwable) {
		super(name,throwable);
	}
	
	public ContainerException(int msgid,Throwable throwable) {
		super(msgid,throwable);
	}
	
	/**
	 * The cause-last forms reorder their arguments into the varargs constructor below, so every
	 * coded message with a cause reaches the same super call.
	 */
	public ContainerException(int messageCode, String messageParam, Throwable throwable){		
		this(throwable, messageCode, messageParam);
	}
	
	public ContainerException(int messageCode, String [] messageParams, Throwable throwable){		
		this(throwable, messageCode, messageParams);
	}
	
    public ContainerException(Throwable throwable, int messageCode, String... messageParams){       
        super(messageCode, messageParams, throwable);
    }
    
	public ContainerException(String name) {
		super(name);
	}
	
    public ContainerException(int messageCode, String ... messageParam){
        super(messageCode, messageParam);
    }
		
}
