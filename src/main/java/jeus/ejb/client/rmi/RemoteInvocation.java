/*
 * Serializable description of one remote EJB call: target interface and method signature,
 * arguments, serialized security subject, transaction context and GID bytes, a key-value context,
 * a second transient context, a session id, and flags for first invocation and failover.
 */
package jeus.ejb.client.rmi;

import java.io.Serializable;

public interface RemoteInvocation extends Serializable {

	public String getInterface();

	public String getSignature();

	/**
	 * Gets the method argument object array.
	 */
	public Object[] getArgs();

	/**
	 * Gets the serialized Subject.
	 */
	public byte[] getSecuritySubject();

	/**
	 * Gets the transaction context.
	 */
	public byte[] getTxContext();

	public byte[] getGID();

	public Object getContext(Object key);

	public boolean getIsFirstInvoke();

	public void setContext(Object key, Object value);

	public Object getTransientContext(Object key);

	public void setTransientContext(Object key, Object value);

	public void setSessionId(String sessionId);

	public String getSessionId();

	public void setIsFirstInvoke(boolean isFirstInvoke);

	public void setIsFailover(boolean isFailOver);

	public boolean isFailOver();

}
