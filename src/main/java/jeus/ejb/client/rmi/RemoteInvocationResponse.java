package jeus.ejb.client.rmi;

import java.io.Serializable;

/**
 * Serializable reply to a RemoteInvocation: the call's result and the transaction context and GID
 * that the server hands back.
 */
public interface RemoteInvocationResponse extends Serializable {

	public Object getResult();

	/**
	 * Null unless the server set one.
	 */
	public byte[] getTxContext();

	public byte[] getGID();
}
