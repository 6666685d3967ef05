package jeus.ejb.client;

/**
 * Server-side target of a remote call: RemoteInvokerServer, and clients in the same JVM, hand it
 * the interface name, the method signature and the arguments.
 */
public interface RemoteInvokerHandler {

	/**
	 * Called both remotely and in the same JVM, so the arguments may be copies or the caller's own
	 * objects.
	 */
	public Object invoke(String interfaze, String signature, Object[] args) throws Exception;
}
