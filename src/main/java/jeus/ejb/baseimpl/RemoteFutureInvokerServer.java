/*
 * Serves remote invocations: the object exports itself at most once through the given exporter and
 * caches the returned stub. Each incoming invocation is passed straight to the handler, and the
 * result is wrapped in a response. Export, unexport and getStub synchronize on the instance, so
 * concurrent callers share one stub. After unexport clears the stub, a later getStub exports
 * again. invoke is not synchronized and does no context setup of its own.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvocation;
import jeus.ejb.client.rmi.RemoteInvocationResponse;
import jeus.ejb.client.rmi.RemoteInvocationResponseImpl;
import jeus.ejb.client.rmi.RemoteInvoker;

public class RemoteFutureInvokerServer implements RemoteInvoker {
    private RemoteInvokerHandler handler;
    private RemoteInvoker        stub;

    private final RemoteExporter exporter;

    public RemoteFutureInvokerServer(RemoteInvokerHandler handler, RemoteExporter exporter) {
        this.handler = handler;
        this.exporter = exporter;
    }

    public synchronized boolean isExported() {
        return stub != null;
    }

    /**
     * Returns the cached stub when already exported, so repeated calls do not export twice.
     */
    public synchronized RemoteInvoker export() throws RemoteException  {
        if (stub == null) {
            stub = (RemoteInvoker) exporter.export(this);
        }

        return stub;
    }

    public synchronized void unexport(boolean force) {
        if(stub != null) {
            try {
                // If the exporter reports the object is not exported, the trace is printed and the
                // stub is still cleared, leaving the object in the unexported state.
                exporter.unexport(this, force);
            } catch (NoSuchObjectException e) {
                e.printStackTrace();
            }
            stub = null;
        }
    }

    /**
     * Exports on demand; the checked RemoteException is wrapped in a RuntimeException because this
     * getter declares none.
     */
    public synchronized RemoteInvoker getStub() {
        if (stub == null) {
            try {
                export();
            } catch(RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        return stub;
    }

    /**
     * Exceptions from the handler propagate to the remote caller unchanged.
     */
    public RemoteInvocationResponse invoke(RemoteInvocation invocation) throws Exception {
        Object result = handler.invoke(invocation.getInterface(), invocation.getSignature(), invocation.getArgs());
        RemoteInvocationResponseImpl response = new RemoteInvocationResponseImpl();
        response.setResult(result);
        return response;
    }
}
