/*
 * Client stub base that runs the configured ClientInterceptor around a remote call, with one
 * context provider per thread shared by its steps. callClientInterceptors must come first: it
 * creates or clears the thread's provider. callAfterClientInterceptors and setException then read
 * that same provider back, so flags such as RETURN_TX set while writing the request are seen when
 * the reply or exception is handled. With no interceptor set, the steps do nothing except
 * setException, which rethrows.
 */
package jeus.ejb.bean.rmi;

import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.InterceptorContextProvider;

public abstract class RMIStub extends RemoteStub implements JEUSClusterStub {

	private static final long serialVersionUID = 8968326776380616953L;

	// EJB RMI PROTOCOL VERSION
	public static final int EJB_RMI_VERSION = 0;

	/**
	 * One provider per thread, cleared and reused for each call instead of being allocated anew.
	 */
	private static ThreadLocal clientInvoker = new ThreadLocal();

	protected StubClusterSupport clusterSupport;
	
	
	private ClientInterceptor stubClientInterceptor;
	
	
	public RMIStub(RemoteRef ref) {
		super(ref);
	}
	
	public RMIStub() {
		
	}

	protected void callClientInterceptors(RemoteCall call) throws Exception {
		if (stubClientInterceptor != null) {
            InterceptorContextProvider interceptorContextProvider = (InterceptorContextProvider) clientInvoker.get();
			if (interceptorContextProvider == null) {
				interceptorContextProvider = new InterceptorContextProviderImpl();
				clientInvoker.set(interceptorContextProvider);
			} else {
                interceptorContextProvider.getContext().clear();
			}
			stubClientInterceptor.intercept(call.getOutputStream(), interceptorContextProvider);
		}
	}	

	/**
	 * Hands the exception to the interceptor and rethrows whatever it throws as an Exception or an
	 * Error, so it fits this method's throws clause; without an interceptor ex is rethrown
	 * unchanged.
	 */
	protected void setException(Exception ex) throws Exception {
        if (stubClientInterceptor != null) {
            InterceptorContextProviderImpl interceptedClientInvoker =
                (InterceptorContextProviderImpl) clientInvoker.get();
			try {
                stubClientInterceptor.exceptionOccurred(ex, interceptedClientInvoker);
			} catch (Throwable e) {
				if (e instanceof Exception) {
					throw (Exception)e;
				} else {
                    throw (java.lang.Error)e;
				}
			}
        } else {
            throw ex;
        }
    }

	protected void callAfterClientInterceptors(RemoteCall call) throws Exception {
        if (stubClientInterceptor != null) {
            InterceptorContextProvider interceptorContextProvider = (InterceptorContextProvider) clientInvoker.get();
            stubClientInterceptor.afterIntercept(call.getInputStream(), interceptorContextProvider);
		}
	}

	public StubClusterSupport getClusterSupport() {
		return clusterSupport;
	}

	public void __setClusterSupport(StubClusterSupport clusterSupport) {
		this.clusterSupport = clusterSupport;
	}

	/**
	 *	Change cluster state. 
	 */
	public void __jeus_setCluster(String selectedExportName, DynamicLinkRef list) {
		// Needs __setClusterSupport first; with no support set this throws NullPointerException.
		clusterSupport.__jeus_setCluster(selectedExportName, list);
	}
	
	public void setClientInterceptor(ClientInterceptor stubClientInterceptor) {
		this.stubClientInterceptor = stubClientInterceptor;
	}
}
