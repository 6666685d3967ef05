package jeus.ejb.ejbserver;

import java.rmi.RemoteException;

/**
 * Thrown to a remote client when the called module is suspended, so a clustered stub may retry the
 * call on another server.
 */
public class EJBSuspendException extends RemoteException {
	/**
	 * Has only the default constructor, so it carries no message or cause.
	 */
	static final long serialVersionUID = 2383957736291180322L;
}
