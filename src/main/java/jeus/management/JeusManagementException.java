/*
 * An exception type for management failures. It is built either from a plain message or from a
 * message ID with no argument, one argument or several, with or without a cause. Every constructor
 * hands its arguments straight to JeusException.
 */
package jeus.management;

import javax.management.ObjectName;

import jeus.util.JeusException;

public class JeusManagementException extends JeusException {
	public JeusManagementException(String arg, Throwable th)
	{
		super(arg, th);
	}

	public JeusManagementException(int msgID, Throwable t)
	{
		super(msgID, t);
	}

	public JeusManagementException(int msgID, String arg, Throwable t)
	{
		super(msgID, arg, t);
	}

	public JeusManagementException(int msgID, String[] args, Throwable t)
	{
		super(msgID, args, t);
	}

	public JeusManagementException(String arg)
	{
		super(arg);
	}

	public JeusManagementException(int msgID)
	{
		super(msgID);
	}

	public JeusManagementException(int msgID, String arg)
	{
		super(msgID, arg);
	}

	public JeusManagementException(int msgID, String[] args)
	{
		super(msgID, args);
	}

	public JeusManagementException(int msgID, ObjectName queryName)
	{
		// queryName is converted with toString(), so a null queryName throws NullPointerException.
		super(msgID, queryName.toString());
	}
	
	public JeusManagementException(int msgID, Object param) {
		super(msgID, param);
	}
}
