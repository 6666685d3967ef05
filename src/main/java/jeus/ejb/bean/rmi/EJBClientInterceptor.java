/*
 * Client side of the EJB RMI call context exchange. Before a remote call it writes the caller's
 * security subject, the transaction propagation context and a trace GID into the request stream.
 * After the reply it reads back the transaction context, only when that was requested, and then
 * the GID. The write order here must match what EJBServerInterceptor reads: version byte, 4-byte
 * subject length, subject bytes, transaction context, 4-byte GID length, GID bytes. The per-call
 * context map carries the RETURN_TX flag from intercept to afterIntercept, and exceptionOccurred
 * unwraps the carriers the server wraps around a failure.
 */
package jeus.ejb.bean.rmi;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Map;

import javax.ejb.EJBException;

import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.InterceptorContextProvider;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.PropagationContext;
import jeus.transaction.TMCommonService;
import jeus.transaction.client.TMContextCarrier;
import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.properties.JeusServerProperties;
import jeus.util.trace.GID;
import jeus.util.trace.GIDException;

/**
 * Interceptor for passing thread local data and thread state.
 *
 */
public class EJBClientInterceptor implements ClientInterceptor {

    // Propagating Context Type Fields
    private static final String RETURN_TX_KEY = "RETURN_TX";

    private static final long serialVersionUID = 2254896728115055864L;

    /**
     * Largest block readBytes allocates at once; a GID length of 20000 is read as 8192, 8192 and
     * then 3616 bytes.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Writes the outgoing call context into dout, throwing EJBException before any byte is written
     * if the thread was interrupted (when checking is on), the security lookup fails or the
     * transaction has timed out.
     */
    public void intercept(DataOutput dout, InterceptorContextProvider invoker) throws Exception {
        JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
        if (logger.isLoggable(JeusMessage_EJB11._8201_LEVEL)) {
            logger.log(JeusMessage_EJB11._8201_LEVEL, JeusMessage_EJB11._8201, new Object[] {Thread.currentThread(), Thread.currentThread().isInterrupted()});
        }

        // Thread.interrupted() both tests and clears the flag, and it is only called when
        // CHECK_INTERRUPTED_STATUS is on, so with the property off the flag stays set.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted()) {
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10007));
        }

        Map context = invoker.getContext();

        // Security Context
        byte[] currentSubject;
        try {
            currentSubject = SecurityCommonService.getCurrentSubjectSerialized();
        } catch (ServiceException e) {
            throw new EJBException(e);
        } catch (jeus.security.base.SecurityException e) {
            throw new EJBException(e);
        }

        // Transaction Context
        byte[] txContext = ContextSenderReceiver.getPropagationContext();
        // Checked after the context is fetched but before anything is written, so a timed-out
        // transaction aborts the call with nothing sent.
        if (TMCommonService.isTxTimeout()) {
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9104));
        }
        // the server sends the transaction context back for these context types
        if (txContext[0] == PropagationContext.TYPE_UNSPECIFIED_CTX || txContext[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID) {
            // The first byte of the propagation context holds its type; this flag tells
            // afterIntercept that the reply will carry a transaction context to read.
            context.put(RETURN_TX_KEY, RETURN_TX_KEY);
        }

        // EJB RMI protocol version
        dout.writeByte(RMIStub.EJB_RMI_VERSION);
        // The subject is length-prefixed because the server logs in only when this length is above
        // 0.
        dout.writeInt(currentSubject.length);
        dout.write(currentSubject);
        // The transaction context has no length prefix; on the server
        // ContextSenderReceiver.readTMCtx reads it from the stream.
        dout.write(txContext);

        // GID context
        byte[] gidBytes = GID.getCurrentGIDBytes();
        byte[] lenBytes = new byte[4];
        int length = 0;

        // With GID tracing on, each outgoing call raises the sequence number, creating a GID first
        // if the thread has none; with it off, length stays 0.
        if (GID.useGID) {
            if (gidBytes == null) {
                GID.createCurrentGID();
                GID.increaseSeqNumber();
                gidBytes = GID.getCurrentGIDBytes();
            } else {
                GID.increaseSeqNumber();
            }
            length = gidBytes.length;
        }

        // The 4-byte length is written even when it is 0, so the server can always read a
        // fixed-size field before deciding whether GID bytes follow.
        ByteUtil.putInt(lenBytes, 0, length);
        dout.write(lenBytes);

        if (length > 0) {
            dout.write(gidBytes);
        }
    }

    /**
     * Reads the reply header in the order the server's afterIntercept writes it; the transaction
     * context is read only when RETURN_TX was set, and this must match what the server sent or the
     * GID length is read from the wrong bytes.
     */
    public void afterIntercept(DataInput din, InterceptorContextProvider invoker) throws Exception {

        // Transaction Context
        if (invoker.getContext().get(RETURN_TX_KEY) != null) {
            ContextSenderReceiver.readTMCtx(din);
        }

        // GID Context
        byte[] lenBytes = new byte[4];
        din.readFully(lenBytes);
        // A length of 0 means the server sent no GID, and the thread's current GID is left as it
        // was.
        int gidLen = ByteUtil.convertToInt(lenBytes);
        if (gidLen > 0) {
            byte[] gidBytes = readBytes(din, gidLen);
            GID.setCurrentGID(gidBytes);
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most READ_CHUNK_SIZE, so memory grows with the
     * data actually received rather than being reserved up front from the declared length;
     * readFully throws EOFException if the stream ends early.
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
     * Always throws. The server puts the GID carrier inside the transaction carrier, so they are
     * unwrapped in that order: restore the returned transaction context, then the GID, then handle
     * the original exception.
     */
    public void exceptionOccurred(Throwable exception, InterceptorContextProvider interceptorContextProvider) throws Throwable {
        if (exception instanceof TMContextCarrier) {
            TMContextCarrier car = (TMContextCarrier) exception;
            ContextSenderReceiver.contextPropagated(car.ctx, null);
            exception = car.ex;
        }
        if (exception instanceof GIDException) {
            GIDException gex = (GIDException) exception;
            GID.setCurrentGID(gex.gidBytes);
            exception = gex.ex;
        }
        // A ServerException whose detail is a RemoteException is replaced by that detail so the
        // caller sees the remote-side exception directly; anything else is rethrown as is.
        if (exception instanceof ServerException) {
            ServerException e = (ServerException) exception;
            if (e.detail != null && e.detail instanceof RemoteException) {
                throw (RemoteException) e.detail;
            }
        }
        throw exception;
    }
}
