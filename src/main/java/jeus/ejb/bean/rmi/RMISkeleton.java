/*
 * Server skeleton base that runs the configured ServerInterceptor around a call, with one context
 * provider per thread shared by its steps. Subclasses are expected to call callServerInterceptor
 * first, which creates or clears the thread's provider. callAfterServerInterceptor,
 * exceptionOccurred and handleFinally then reuse that same provider, so calling one of them first
 * on a thread would hand the interceptor null. With no interceptor set, every step does nothing
 * except exceptionOccurred, which rethrows.
 */
package jeus.ejb.bean.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.util.Map;

import jeus.rmi.spec.InterceptorContextProvider;
import jeus.rmi.spec.ServerInterceptor;
import jeus.util.logging.JeusLogger;

public abstract class RMISkeleton implements Skeleton {

	/**
	 * Reused for every call on the same thread; the clear in callServerInterceptor keeps one
	 * call's entries from reaching the next.
	 */
	private static ThreadLocal serverInvoker = new ThreadLocal();

    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.cluster");

	private ServerInterceptor serverInterceptor;


    protected void callServerInterceptor(RemoteCall call) throws Exception {
        if (serverInterceptor != null) {
            InterceptorContextProvider interceptedServerInvoker = (InterceptorContextProvider) serverInvoker.get();
            if (interceptedServerInvoker == null) {
                interceptedServerInvoker = new InterceptedServerInvokerImpl();
                serverInvoker.set(interceptedServerInvoker);
            } else {
                Map context = interceptedServerInvoker.getContext();
                context.clear();
            }

            serverInterceptor.intercept(call.getInputStream(), interceptedServerInvoker);
        }
    }

	protected ObjectOutput callAfterServerInterceptor(RemoteCall call) throws IOException {
		// The result stream is opened before afterIntercept so the interceptor's reply header
		// comes before whatever the caller writes to the stream next.
		ObjectOutput stream = call.getResultStream(true);

        if (serverInterceptor != null) {
			InterceptedServerInvokerImpl interceptedServerInvoker =
				(InterceptedServerInvokerImpl) serverInvoker.get();
			serverInterceptor.afterIntercept(stream, interceptedServerInvoker);
		}
		return stream;
	}

    /**
     * With an interceptor the exception is handed to it, and EJBServerInterceptor always rethrows
     * it wrapped; without one it is rethrown unchanged.
     */
    protected void exceptionOccurred(Exception ex) throws Throwable {
		if (serverInterceptor != null) {
            InterceptedServerInvokerImpl interceptedServerInvoker =
                (InterceptedServerInvokerImpl) serverInvoker.get();
			serverInterceptor.exceptionOccurred(ex, interceptedServerInvoker);
		} else {
            throw ex;
        }
    }

    protected void handleFinally() {
		if (serverInterceptor != null) {
            InterceptedServerInvokerImpl interceptedServerInvoker =
                (InterceptedServerInvokerImpl) serverInvoker.get();
			serverInterceptor.handleFinally(interceptedServerInvoker);
		}
    }

    protected void setServerInterceptor(RMIInterceptorProvider provider) {
        serverInterceptor = provider.getServerInterceptor();
    }
}
