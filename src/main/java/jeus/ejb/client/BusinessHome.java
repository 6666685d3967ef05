package jeus.ejb.client;

import java.rmi.RemoteException;

/**
 * Home of the business interfaces of a session bean, bound in JNDI for remote clients and used by
 * clustered stubs to create, find again and check the beans.
 */
public interface BusinessHome {

	/**
	 * Creates a new business object and returns its client proxy for the named interface.
	 */
	public Object create(String interfaceName) throws RemoteException;

	/**
	 * Finds the stateful business object of the given session and returns its client proxy.
	 */
	public Object findByInstanceKey(String interfaceName, String sessionID) throws RemoteException;

	/**
	 * Fails when the container behind this home is not available.
	 */
	public void ping() throws RemoteException;
}
