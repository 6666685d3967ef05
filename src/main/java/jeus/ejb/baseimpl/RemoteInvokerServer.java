/*
 * Server endpoint for remote EJB calls. It exports itself once, using the container's exporter
 * under the container class loader, and caches the stub. Each invoke checks that the application
 * is available, counts the request on session containers and, for stateful containers without DLR,
 * picks or creates the business handler for the caller's session. preInvoke sets up thread state
 * (invocation manager, security login, transaction context, GID, work area, module name) before
 * the handler runs. postInvoke returns transaction context and GID in the response. handleFinally
 * undoes that thread state, using transient-context markers so that only steps that actually ran
 * are reversed.
 */
package jeus.ejb.baseimpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;

import jeus.application.CompareModuleNameHelper;
import jeus.ejb.EJBLoggers;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvocation;
import jeus.ejb.client.rmi.RemoteInvocationResponse;
import jeus.ejb.client.rmi.RemoteInvocationResponseImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.ejbserver.EJBNotRunningException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.ServerContextSenderReceiver;
import jeus.transaction.ThreadContexts;
import jeus.transaction.client.TMContextCarrier;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.trace.GID;
import jeus.workarea.WorkAreaServiceHelper;

public class RemoteInvokerServer implements RemoteInvoker {
    private static final JeusLogger rmiLogger = EJBLoggers.getLogger("jeus.ejb.rmi");

    private RemoteInvokerHandler handler;
    private RemoteInvoker        stub;

    private final RemoteExporter exporter;
    private final RemoteInvocationManager invocationManager;
    private final AbstractContainer container;

    /**
     * Keys in the invocation's transient context that record which preInvoke steps completed, read
     * later by postInvoke, handleException and handleFinally.
     */
    private static final String IVM_TICKET = "IVM_TICKET";
    private static final String LOGIN = "LOGON";
    private static final String READTX_TYPE = "READTX_TYPE";

    public RemoteInvokerServer(RemoteInvokerHandler handler, AbstractContainer container) {
        this.handler = handler;
        this.container = container;
        // Both collaborators come from the container once, at construction.
        this.invocationManager = this.container.getRemoteInvocationManager();
        this.exporter = this.container.getRemoteExporter();
    }

    /**
     * Replaces the default handler for all later invocations; per-session handlers of stateful
     * containers are looked up separately.
     */
    public void setHandler(RemoteInvokerHandler handler) {
        this.handler = handler;
    }

    public synchronized boolean isExported() {
        return stub != null;
    }

    public synchronized RemoteInvoker export() throws RemoteException  {
        return export("");
    }

    /**
     * Export runs with the container class loader as context loader, which the finally restores
     * even if export throws. Once a stub exists it is returned as is, so an ejbId passed to a
     * later call has no effect.
     */
    public synchronized RemoteInvoker export(String ejbId) throws RemoteException {
        ClassLoader oldTccl = Thread.currentThread().getContextClassLoader();

        Thread.currentThread().setContextClassLoader(container.getClassLoader());
        try {
            if (stub == null) {
                stub = (RemoteInvoker) exporter.export(this, ejbId);
            }

            return stub;
        }
        finally {
            Thread.currentThread().setContextClassLoader(oldTccl);
        }
    }

    public synchronized void unexport(boolean force) {
        if(stub != null) {
            try {
                // A NoSuchObjectException is printed and the stub still cleared, so the object
                // counts as unexported afterwards.
                exporter.unexport(this, force);
            } catch (NoSuchObjectException e) {
                e.printStackTrace();
            }
            stub = null;
        }
    }

    /**
     * Exports lazily; the checked RemoteException is rethrown wrapped in a RuntimeException.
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

    private void throwRemoteExceptionIfApplicationNotAvailable() throws RemoteException {
        // Throws only when the application is not running, unless it is retiring, the container is
        // stateful and the handler is neither a home handler nor a BusinessHomeImpl. For example,
        // a retiring stateful container with a business-object handler passes, but a retiring
        // stateless container throws.
        if(container.isEJBApplicationNotRunning()) {
            // while retiring, only existing stateful business objects may still be invoked
            if(!container.isEJBApplicationRetiring() || !(container instanceof StatefulSessionContainer) ||
                (handler instanceof EJBHomeHandler) || (handler instanceof BusinessHomeImpl)) {
                if (rmiLogger.isLoggable(JeusMessage_EJB12._9200_LEVEL)) {
                    rmiLogger.log(JeusMessage_EJB12._9200_LEVEL, JeusMessage_EJB12._9200,
                        new Object[] {container.getModuleId(), container.getModuleDeployer().getState()});
                }

                throw new EJBNotRunningException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9200,
                    container.getModuleId(), container.getModuleDeployer().getState()));
            }
        }

    }

    /**
     * Per-session handlers exist only for stateful containers; other containers get null.
     */
    private RemoteInvokerHandler getHandler(String sessionId) {
        if(!(container instanceof StatefulSessionContainer))
            return null;

        return ((StatefulSessionContainer)container).getHandler(sessionId);
    }

    public void putHandler(String sessionId, RemoteInvokerHandler handler) {
        if(!(container instanceof StatefulSessionContainer))
            throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10112));

        ((StatefulSessionContainer)container).putHandler(sessionId, handler);
    }

    public RemoteInvocationResponse invoke(RemoteInvocation invocation) throws Exception {
        // Checked before the request count is raised, so a rejected call neither increments nor
        // decrements it.
        throwRemoteExceptionIfApplicationNotAvailable();
        
        if (container instanceof SessionContainer)
        ((SessionContainer)container).increaseRequestCount();
        
        try {
            // Checked again after counting, so a state change between the first check and the
            // increment is still caught; the finally always balances the increment.
            throwRemoteExceptionIfApplicationNotAvailable();

            RemoteInvokerHandler handler = this.handler;
            // Session routing applies only without DLR, to a stateful container whose default
            // handler is a business-object handler.
            if(!container.useDlr()) {
                if (container instanceof StatefulSessionContainer && handler instanceof BusinessObjectHandler) {
                    final String sessionId = invocation.getSessionId();
                    RemoteInvokerHandler currentHandler = getHandler(sessionId);
                    boolean isFirstInvoke = invocation.getIsFirstInvoke();
                    if (currentHandler != null) {
                        // Only this call uses the session's handler; the shared handler field
                        // keeps the original one.
                        handler = currentHandler;
                    } else {
                        // With no handler for this session, a retiring application accepts no new
                        // sessions.
                        if(container.isEJBApplicationRetiring()) {
                            throw new NoSuchEJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10019));
                        }

                        // On failover the session's instance is looked up by its key and
                        // registered for later calls.
                        if (invocation.isFailOver()) {
                            handler = (BusinessObjectHandler) ((StatefulSessionContainer)container).findByInstanceKey(EJBIfObjectType.BUSINESSOBJECT, sessionId);
                            putHandler(sessionId, handler);
                        } else if(!isFirstInvoke) {
                            throw new NoSuchObjectException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8204));
                        } else {
                            if (handler instanceof BusinessObjectHandler) {
                                // The first call creates a business object bound to the caller's
                                // session id and registers its handler.
                                handler = (BusinessObjectHandler) ((StatefulSessionContainer)container).createObject(EJBIfObjectType.BUSINESSOBJECT, null, null, sessionId);
                                putHandler(sessionId, handler);
                            } else {
                                throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10017, handler.getClass()));
                            }
                        }
                    }
                }
            }

            preInvoke(invocation);
            Object result = handler.invoke(invocation.getInterface(), invocation.getSignature(), invocation.getArgs());
            RemoteInvocationResponseImpl response = new RemoteInvocationResponseImpl();
            response.setResult(result);
            postInvoke(invocation, response);
            return response;

        } catch (Exception ex) {
            // If handleException throws a TMContextCarrier, the log below is skipped and the
            // carrier replaces ex.
            handleException(invocation, ex);
            if(rmiLogger.isLoggable(JeusMessage_EJB13._10127_LEVEL)) {
                rmiLogger.log(JeusMessage_EJB13._10127_LEVEL, JeusMessage_EJB13._10127, invocation.getSignature(), ex);
            }

            throw ex;
        } finally {
            // Runs even when the availability check or preInvoke failed; markers not yet set
            // simply skip their cleanup.
            handleFinally(invocation);
            if (container instanceof SessionContainer)
                ((SessionContainer)container).decreaseRequestCount();
        }
    }

    public void preInvoke(RemoteInvocation invocation) throws Exception {
        ThreadContexts.initNextTimeout();
        // The IVM ticket marker is set only after beforeInvoke succeeds, so afterInvoke is paired
        // only with a completed beforeInvoke.
        invocationManager.beforeInvoke();
        invocation.setTransientContext(IVM_TICKET, true);

        byte[] securityCtx = invocation.getSecuritySubject();
        if(securityCtx != null) {
            try {
                // LOGIN is recorded only after a successful login, so logout runs only then. A
                // refused subject becomes EJBAccessException, and a service failure becomes
                // EJBException.
                EJBSecurity.loginEJBSubject(securityCtx);
                invocation.setTransientContext(LOGIN, true);
            } catch(jeus.security.base.SecurityException ex) {
                throw new EJBAccessException("The subject is not allowed to log in to this system.");
            } catch(ServiceException ex) {
                throw new EJBException("An internal exception occurred while checking security.", ex);
            }
        }
        
        byte[] txctx = invocation.getTxContext();
        if(txctx != null) {
            // The returned context type is stored boxed as an Integer, and postInvoke and
            // handleException use it to choose how the transaction context is returned.
            int returnTxCtx = ContextSenderReceiver.readTMCtx(txctx);
            invocation.setTransientContext(READTX_TYPE, returnTxCtx);
        }

        if(invocation.getGID() != null)
            GID.setCurrentGID(invocation.getGID());

        // Work area and module name come from the propagated invocation context; handleFinally
        // clears both.
        WorkAreaServiceHelper.setPropagatedContext(invocation.getContext("jeus.workarea.context"));

        CompareModuleNameHelper.setModuleName((String) invocation.getContext("jeus.jndi.module.name"));
    }

    public void postInvoke(RemoteInvocation invocation, RemoteInvocationResponseImpl response) throws Exception {
        Integer returnTxCtx = (Integer) invocation.getTransientContext(READTX_TYPE);
        if (returnTxCtx != null) {
            // CTX_CHECK_REGISTRATION verifies the transaction on the server; CTX_RETURN puts the
            // current propagation context in the response. Other values, or no transaction context
            // at all, do neither.
            if (returnTxCtx.intValue() == ContextSenderReceiver.CTX_CHECK_REGISTRATION) {
                ServerContextSenderReceiver.checkTransaction();
            } else if ((returnTxCtx.intValue() == ContextSenderReceiver.CTX_RETURN)) {
                response.setTxContext(ContextSenderReceiver.getPropagationContext());
            }
        }

        // GID bytes are returned only when GID use is enabled.
        if(GID.useGID) {
            response.setGID(GID.getCurrentGIDBytes());
        }
    }

    public void handleException(RemoteInvocation invocation, Exception ex) throws Exception {
        Integer returnTxCtx = (Integer) invocation.getTransientContext(READTX_TYPE);
        // With CTX_RETURN the failure is rethrown wrapped together with the propagation context,
        // so the transaction context still reaches the caller. Otherwise this returns and invoke
        // rethrows the original exception.
        if(returnTxCtx != null && returnTxCtx.intValue() == ContextSenderReceiver.CTX_RETURN)
            throw new TMContextCarrier(ex, ContextSenderReceiver.getPropagationContext());

    }

    private void handleFinally(RemoteInvocation invocation) {
        if(invocation.getTransientContext(LOGIN) != null) {
            try {
                // Logout failures are ignored so the remaining cleanup always runs.
                SecurityCommonService.logoutWithRuntimeException();
            } catch(Exception ex) {
                /* ignore */
            }
        }

        if(invocation.getTransientContext(IVM_TICKET) != null)
            invocationManager.afterInvoke();

        // Module name, work area and GID are cleared unconditionally, so that none of them leaks
        // to the next call on this thread.
        CompareModuleNameHelper.clear();
        WorkAreaServiceHelper.clearUserWorkArea();
        GID.setCurrentGID((GID) null);
    }
}
