package jeus.ejb.ejbserver;

import java.rmi.RemoteException;

/**
 * Thrown to a remote client when the EJB engine or the bean it called has already gone down, so a
 * clustered stub may retry the call on another server.
 */
public class EJBServerAlreadyDownException extends RemoteException {
	static final long serialVersionUID = -6470436155390046981L;

	/**
	 * The message is the only detail; no cause is attached.
	 */
	public EJBServerAlreadyDownException(String message) {
		super(message);
	}
}
