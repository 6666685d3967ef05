package jeus.ejb.client.rmi;

import java.rmi.Remote;

/**
 * The remote object through which every remote EJB call passes: the client sends a
 * RemoteInvocation and gets the result back in a RemoteInvocationResponse.
 */
public interface RemoteInvoker extends Remote {

	/**
	 * Runs the call on the server side. A RemoteException tells of a transport failure; any other
	 * exception is the one the bean or the container threw.
	 */
	public RemoteInvocationResponse invoke(RemoteInvocation invocation) throws Exception;
}
