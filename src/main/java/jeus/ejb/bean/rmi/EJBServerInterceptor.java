/*
 * Server side of the EJB RMI call context exchange, the counterpart of EJBClientInterceptor.
 * intercept reads the version byte, security subject, transaction context and GID the client
 * wrote, logging the subject in and installing the GID on the thread. afterIntercept writes the
 * transaction context, when asked, and the GID back into the reply. The IVM_TICKET, LOGIN and
 * READTX_TYPE entries in the per-call context map record what intercept did, so that
 * afterIntercept, exceptionOccurred and handleFinally answer or undo exactly that. handleFinally
 * is the cleanup step that releases login, invocation slot, work area and GID.
 */
package jeus.ejb.bean.rmi;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBException;

import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.RemoteInvocationManager;
import jeus.ejb.container.AbstractContainer;
import jeus.rmi.spec.InterceptorContextProvider;
import jeus.rmi.spec.ServerInterceptor;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.container.ejb.EJBSecurity;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.ServerContextSenderReceiver;
import jeus.transaction.ThreadContexts;
import jeus.transaction.client.TMContextCarrier;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.trace.GID;
import jeus.util.trace.GIDException;
import jeus.workarea.WorkAreaServiceHelper;

public class EJBServerInterceptor implements ServerInterceptor {

    private AbstractContainer container;

    private final RemoteInvocationManager invocationManager;
    private static final JeusLogger rmiLogger = EJBLoggers.getLogger("jeus.ejb.rmi");

    // Propagating Context Type Fields
    private static final String IVM_TICKET    = "IVM_TICKET";
    private static final String LOGIN = "LOGON";
    private static final String READTX_TYPE = "READTX_TYPE";

    /**
     * Largest buffer readBytes allocates at once.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    public EJBServerInterceptor(AbstractContainer container) {
        this.container = container;
        invocationManager = container.getRemoteInvocationManager();
    }

    /**
     * Consumes the request header in the fixed order the client writes it; stopping partway would
     * leave header bytes in front of the call arguments.
     */
    public void intercept(DataInput din, InterceptorContextProvider invoker) throws Exception {
        try {
            // A container that is no longer available fails the call before any context entry is
            // set, so handleFinally then undoes nothing.
            container.checkContainerStatus();
        } catch (NoSuchObjectException ex) {
            throw new RemoteException("An exception from a remote EJB.", ex);
        }

        ThreadContexts.initNextTimeout();

        Map context = invoker.getContext();
        // IVM_TICKET is recorded only after beforeInvoke returns, so handleFinally calls
        // afterInvoke exactly when beforeInvoke succeeded.
        invocationManager.beforeInvoke();
        context.put(IVM_TICKET, true);

        // Reading starts with the version byte, which is consumed only to keep the stream aligned.
        try {
            // RMI Version
            din.readByte();

            // Security Context
            int length = din.readInt();
            // A length of 0 means the caller sent no subject; LOGIN is then removed so
            // handleFinally does not log out a login this call never made.
            if(length > 0) {
                byte[] ctx = readBytes(din, length);

                try {
                    //This method enforces the EJBSecurity logon policy.
                    EJBSecurity.loginEJBSubject(ctx);
                } catch (jeus.security.base.SecurityException ex) {
                    // A rejected subject becomes a RemoteException without the cause attached,
                    // while a service failure keeps it as the cause.
                    throw new RemoteException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10008));
                } catch (ServiceException ex) {
                    throw new RemoteException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10009), ex);
                }

                // Recorded only after a successful login, marking that handleFinally must log out.
                context.put(LOGIN, LOGIN);
            } else {
                context.remove(LOGIN);
            }

            // Transaction Context
            int returnTxCtx = ContextSenderReceiver.readTMCtx(din);
            // The type returned by readTMCtx decides the reply: for CTX_RETURN afterIntercept and
            // exceptionOccurred send the transaction context back, for CTX_CHECK_REGISTRATION
            // afterIntercept only checks the transaction.
            context.put(READTX_TYPE, new Integer(returnTxCtx));

            // GID Context
            byte[] lenBytes = new byte[4];
            din.readFully(lenBytes);
            int gidLen = ByteUtil.convertToInt(lenBytes);
            // A GID length of 0 leaves the thread's GID unchanged; handleFinally clears it at the
            // end in both cases.
            if (gidLen > 0) {
                byte[] gidBytes = readBytes(din, gidLen);
                GID.setCurrentGID(gidBytes);
            }
        } catch (RuntimeException t) {
            // Runtime failures while reading the header are logged unless they are EJBExceptions,
            // checked exceptions such as IOException pass through unlogged, and every exception
            // caught here is rethrown.
            if (!(t instanceof EJBException) && RMISkeleton.logger.isLoggable(JeusMessage_EJB12._9004_LEVEL)) {
                RMISkeleton.logger.log(JeusMessage_EJB12._9004_LEVEL, JeusMessage_EJB12._9004, t);
            }
            throw t;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most READ_CHUNK_SIZE; for 20000 that is 8192,
     * 8192, then 3616, and an early end of stream makes readFully throw EOFException.
     */
    private static byte[] readBytes(DataInput din, int length) throws IOException {
        byte[] buf = new byte[Math.min(length, READ_CHUNK_SIZE)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            din.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Writes the reply header that the client's afterIntercept reads: the transaction context only
     * for CTX_RETURN, then a 4-byte GID length and the GID bytes.
     */
    public void afterIntercept(DataOutput dout, InterceptorContextProvider invoker) throws IOException {
        Map context = invoker.getContext();
        // Transaction Context
        Integer returnTxCtx = (Integer) context.get(READTX_TYPE);
        if (returnTxCtx != null) {
            if (returnTxCtx.intValue() == ContextSenderReceiver.CTX_CHECK_REGISTRATION) {
                ServerContextSenderReceiver.checkTransaction();
            } else if (returnTxCtx.intValue() == ContextSenderReceiver.CTX_RETURN) {
                byte[] txCtx = ContextSenderReceiver.getPropagationContext();
                dout.write(txCtx);
            }
        }

        // GID Context
        byte[] gidBytes = GID.getCurrentGIDBytes();
        byte[] lenBytes = new byte[4];
        int length = 0;

        // When tracing is off or the thread has no GID, lenBytes stays all zero bytes, so a length
        // of 0 and no GID bytes are sent.
        if (GID.useGID && gidBytes != null) {
            length = gidBytes.length;
            ByteUtil.putInt(lenBytes, 0, length);
        }

        dout.write(lenBytes);
        if (length > 0) {
            dout.write(gidBytes);
        }
    }

    /**
     * Always throws, wrapping the exception so the client can restore call state: first in a
     * GIDException carrying the current GID, then, for CTX_RETURN, in a TMContextCarrier carrying
     * the transaction context; the client unwraps them outermost first.
     */
    public void exceptionOccurred(Throwable ex, InterceptorContextProvider interceptedServerInvoker) throws Throwable {

        // GID Context
        if (GID.useGID) {
            ex = new GIDException(ex, GID.getCurrentGIDBytes());
        }
        // Transaction Context
        Map context = interceptedServerInvoker.getContext();
        Integer readTxType = (Integer) context.get(READTX_TYPE);
        if (readTxType != null && readTxType.intValue() == ContextSenderReceiver.CTX_RETURN) {
            ex = new TMContextCarrier(ex, ContextSenderReceiver.getPropagationContext());
        }
        throw ex;
    }

    /**
     * Logs out only if LOGIN is set and calls afterInvoke only if IVM_TICKET is set, then clears
     * the user work area and the thread's GID in every case.
     */
    public void handleFinally(InterceptorContextProvider invoker) {
        Map context = invoker.getContext();
        if (context.get(LOGIN) != null) {
            try {
                // Logout failures are swallowed so cleanup still goes on to afterInvoke, the work
                // area and the GID reset.
                SecurityCommonService.logoutWithRuntimeException();
            } catch (Exception e) {
                // Do not throw fatal exceptions.
                // ignore SecurityException.
            }
        }

        if (context.get(IVM_TICKET) != null) {
            invocationManager.afterInvoke();
        }

        // unload userworkarea
        WorkAreaServiceHelper.clearUserWorkArea();

        // Set null to prevent GID from use of invalid GID.
        GID.setCurrentGID((GID) null);
    }
}
