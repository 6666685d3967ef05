package jeus.ejb.bean.objectbase;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Implemented by the remote home of a stateful session bean, so that a clustered stub or a handle
 * can find its session again after a failover.
 */
public interface SessionCluster extends Remote {

	/**
	 * The session ID is the one the stub's cluster support or the handle keeps.
	 */
	public EJBObject findByInstanceKey(String sessionID) throws RemoteException;
}
