package jeus.ejb.bean.rmi;

import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.ServerInterceptor;

/**
 * A remote object that hands its interceptors to its skeleton and, when serialized, to its stub.
 */
public interface RMIInterceptorProvider {

	/**
	 * Runs in the skeleton; the client interceptor travels with the serialized stub.
	 */
	public ServerInterceptor getServerInterceptor();

	public ClientInterceptor getClientInterceptor();
}
