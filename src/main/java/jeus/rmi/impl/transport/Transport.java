/*
 * Base class for transports. exportObject registers a target in the object table, and the static
 * serviceCall handles one incoming call on the server. serviceCall reads the object id and
 * operation number from the call's data stream, looks up the target, counts the call against it,
 * and invokes its dispatcher with the target's context class loader installed. Remote exceptions
 * raised before dispatch are logged, stored on the call and written back as an exception reply.
 * The input stream is released on every path.
 */
package jeus.rmi.impl.transport;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.ServerNotActiveException;
import java.security.AccessControlContext;

import jeus.rmi.impl.runtime.Log;
import jeus.rmi.impl.server.Dispatcher;
import jeus.rmi.impl.server.UnicastServerRef;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.server.LogStream;
import jeus.rmi.spec.server.ObjID;
import jeus.rmi.spec.server.RemoteServer;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

public abstract class Transport {

    /**
     * Parsed once from TRANSPORT_LOG_LEVEL when the class initializes.
     */
    static final int logLevel = LogStream.parseLevel(
            JeusRMIProperties.TRANSPORT_LOG_LEVEL);
    public static final Log transportLog = Log.getLog(
            "jeus.rmi.transport.misc", "transport", logLevel);

    /**
     * Exports the target by registering it in the object table.
     *
     * @throws RemoteException if export fails
     */
    public void exportObject(Target target)
            throws RemoteException {
        ObjectTable.putTarget(target);
    }

    /*
     * Checks whether the current thread is granted the permission
     * to accept a connection (that is, an incoming call).
     */
    protected abstract void checkAcceptPermission(AccessControlContext acc);

    public static boolean serviceCall(final RemoteCall call) throws IOException {
        // Set when the request header could not be read or named no live object; the method then
        // returns false even after sending an exception reply.
        boolean notUsed = false;
        try {
            ObjectInput objInput = null;
            // objInput stays null and num stays -1; both are passed to the dispatcher unchanged.
            int num = -1;
            ObjID id;
            long op;
            try {
                DataInput dis = call.getDataInputStream();
                // The request header is the object id followed by a long operation number. A read
                // IOException becomes MarshalException and anything else becomes
                // UnexpectedException; both reach the outer RemoteException catch.
                id = ObjID.read(dis);
                op = dis.readLong();
            } catch (IOException e) {
                notUsed = true;
                throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._3300), e);
            } catch (Exception e) {
                notUsed = true;
                throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._3301), e);
            }

            final Target target = ObjectTable.getTarget(id);
            final Remote impl;
            // A target whose implementation is gone is treated the same as an unknown id.
            if (target != null && (impl = target.getImpl()) != null) {
                final Dispatcher disp = target.getDispatcher();
                // Outside the inner try: if the target was unexported, NoSuchObjectException skips
                // the decrement and goes to the exception reply, with notUsed still false, so true
                // is returned.
                target.incrementCallCount();
                try {
                    if (transportLog.isLoggable(JeusMessage_RMI._3303_LEVEL)) {
                        transportLog.log(JeusMessage_RMI._3303_LEVEL, "call dispatcher");
                    }
                    ClassLoader ccl = target.getContextClassLoader();
                    Thread t = Thread.currentThread();
                    ClassLoader savedCcl = t.getContextClassLoader();
                    try {
                        // The dispatcher runs with the target's chosen loader, and the caller's
                        // loader is restored afterwards even if dispatch throws.
                        t.setContextClassLoader(ccl);
                        disp.dispatch(impl, call, objInput, num, op);
                    } finally {
                        t.setContextClassLoader(savedCcl);
                    }
                } catch (IOException ex) {
                    // Every IOException from dispatch, including RemoteException subclasses, ends
                    // here and returns false without an exception reply; the call count is still
                    // decremented.
                    return false;
                } finally {
                    target.decrementCallCount();
                }
            } else {
                notUsed = true;
                throw new NoSuchObjectException(JeusMessageBundles.getMessage(JeusMessage_RMI._3302));
            }
        } catch (RemoteException e) {
            if (transportLog.isLoggable(JeusMessage_RMI._3304_LEVEL)) {
                String clientHost = "";
                try {
                    clientHost = "[" + RemoteServer.getClientHost() + "] ";
                } catch (ServerNotActiveException ex) {
                }
                String message = clientHost + "exception: ";
                transportLog.log(JeusMessage_RMI._3304_LEVEL, "{0}", new Object[]{message}, e);
            }
            // Sends the exception as the reply. The call must be a StreamRemoteCall for the cast
            // to succeed, and stack traces are cleared before writing. An IOException while
            // writing returns false.
            try {

                ((StreamRemoteCall) call).setServerException(e);

                UnicastServerRef.clearStackTraces(e);

                call.releaseOutputStream();

            } catch (IOException ie) {
                return false;
            }
        } finally {
            // Input is released on every path, including the early returns above.
            call.releaseInputStream();

        }
        // True means the request named a live object and the reply was written; the method returns
        // false when the header was unreadable, the object was unknown, or dispatch or the reply
        // hit an IOException.
        return !notUsed;
    }
}
