package jeus.rmi.impl.server;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectInput;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Map;

import jeus.ejb.bean.rmi.RMIInterceptorProvider;
import jeus.rmi.impl.runtime.Log;
import jeus.rmi.impl.transport.Endpoint;
import jeus.rmi.impl.transport.StreamRemoteCall;
import jeus.rmi.impl.transport.Target;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.ServerInterceptor;
import jeus.rmi.spec.server.LogStream;
import jeus.rmi.spec.server.ObjID;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Server reference of a unicast remote object: exports the object on its endpoint and dispatches
 * the incoming calls to it by method hash. An object that is an RMIInterceptorProvider has its
 * server interceptor run around each call.
 */
public class UnicastServerRef extends UnicastRef implements Dispatcher {

    private static final long serialVersionUID = -7384275867073752268L;

    /** Log of incoming calls. */
    public static final Log callLog = Log.getLog("jeus.rmi.server.call", "RMI",
            JeusRMIProperties.ENABLE_SERVER_LOG ? LogStream.VERBOSE : LogStream.parseLevel(JeusRMIProperties.SERVER_LOG_LEVEL));

    private transient Map<Long, Method> hashToMethod;

    public UnicastServerRef(Endpoint ep) {
        super(ep, new ObjID());
    }

    /**
     * Exports the object on this reference's endpoint and returns its stub.
     *
     * @param clusterType cluster type for the proxy stub of an EJB, or -1
     */
    public Remote exportObject(Remote impl, int clusterType) throws RemoteException {
        // Methods are keyed by hash across all remote interfaces. When two methods share a hash,
        // the one put last is kept.
        Map<Long, Method> methods = new HashMap<Long, Method>();
        for (Class<?> intf : Util.getRemoteInterfaces(impl.getClass())) {
            for (Method m : intf.getMethods()) {
                methods.put(Long.valueOf(Util.computeMethodHash(m)), m);
            }
        }
        // The map is set before the target is exported, so the first call can find it. It is
        // transient, so a deserialized copy has none and refuses every call.
        hashToMethod = methods;
        Remote stub = Util.createProxy(impl.getClass(), getClientRef(), clusterType);
        Target target = new Target(impl, this, stub, id);
        ep.exportObject(target);
        return stub;
    }

    /**
     * The reference that stubs carry: with a client socket factory it is written with it.
     */
    protected UnicastRef getClientRef() {
        // With a client socket factory, the stub carries UnicastRef2 so that the factory travels
        // with it.
        if (ep.getClientSocketFactory() != null) {
            return new UnicastRef2(ep, id);
        }
        return new UnicastRef(ep, id);
    }

    public void dispatch(Remote obj, RemoteCall call, ObjectInput in, int num, long op) throws IOException {
        // An unexported reference has no map and is treated like an unknown method.
        Method method = hashToMethod == null ? null : hashToMethod.get(Long.valueOf(op));
        if (method == null) {
            // The failure reply is sent first. The IOException that follows keeps the stream from
            // being reused.
            sendException(call, new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._601)));
            // the arguments were not read, so the stream cannot serve another call
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._601));
        }
        if (callLog.isLoggable(Log.VERBOSE)) {
            callLog.log(Log.VERBOSE, "method: \"" + method + "\"");
        }
        byte returnTypeNumber = MethodInfo.getReturnTypeNumber(method);
        boolean simpleParams = MethodInfo.isSimpleParams(method);
        // This is set before the arguments are read, because the call needs the return form to
        // write the reply.
        call.setInfo(method, returnTypeNumber, MethodInfo.isVoidReturn(returnTypeNumber), simpleParams);

        ServerInterceptor serverInterceptor = null;
        if (obj instanceof RMIInterceptorProvider) {
            serverInterceptor = ((RMIInterceptorProvider) obj).getServerInterceptor();
            call.setServerIntercepter(serverInterceptor);
        }

        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        try {
            if (simpleParams) {
                DataInput din = call.getDataInputStream();
                for (int i = 0; i < types.length; i++) {
                    params[i] = unmarshalSimpleValue(types[i], din);
                }
                if (serverInterceptor != null) {
                    // The interceptor reads its data only after all the arguments.
                    serverInterceptor.intercept(din, (StreamRemoteCall) call);
                }
            } else {
                ObjectInput oin = call.getInputStream();
                for (int i = 0; i < types.length; i++) {
                    params[i] = unmarshalValue(types[i], oin);
                }
                if (serverInterceptor != null) {
                    serverInterceptor.intercept(oin, (StreamRemoteCall) call);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            // A reply is sent for unreadable arguments, then the stream is given up. The client
            // sees a RemoteException and does not reuse the connection either.
            sendException(call, new UnmarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._604), e));
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._604), e);
        } catch (Throwable e) {
            sendException(call, serverInterceptor, e);
            return;
        }

        Object result;
        try {
            result = method.invoke(obj, params);
        } catch (InvocationTargetException e) {
            // The method's own exception is sent, not the reflective wrapper.
            sendException(call, serverInterceptor, e.getTargetException());
            return;
        } catch (IllegalAccessException e) {
            sendException(call, serverInterceptor, e);
            return;
        }
        // The result is stored before the output is released, because releasing writes the reply.
        setResult(call, returnTypeNumber, result);
        call.releaseOutputStream();
    }

    /**
     * Sends a failure of the call: errors reach the client as ServerError and remote exceptions as
     * ServerException, then the server interceptor may wrap the exception with its own data.
     */
    private void sendException(RemoteCall call, ServerInterceptor serverInterceptor, Throwable e) throws IOException {
        if (e instanceof Error) {
            // Errors become ServerError and RemoteExceptions become ServerException. Other
            // exceptions are sent unchanged.
            e = new ServerError(JeusMessageBundles.getMessage(JeusMessage_RMI._606), (Error) e);
        } else if (e instanceof RemoteException) {
            e = new ServerException(JeusMessageBundles.getMessage(JeusMessage_RMI._607), (Exception) e);
        }
        logCallException(e);
        if (serverInterceptor != null) {
            try {
                serverInterceptor.exceptionOccurred(e, (StreamRemoteCall) call);
            } catch (Throwable wrapped) {
                // Whatever the interceptor throws replaces the exception that is sent.
                e = wrapped;
            }
        }
        sendException(call, e);
    }

    private static void sendException(RemoteCall call, Throwable e) throws IOException {
        // Traces are cleared before the exception is stored, so the reply carries none when
        // suppression is on.
        clearStackTraces(e);
        ((StreamRemoteCall) call).setServerException(e);
        call.releaseOutputStream();
    }

    private static void logCallException(Throwable e) {
        if (callLog.isLoggable(Log.BRIEF) || JeusRMIProperties.ENABLE_SERVER_EXCEPTION_LOG) {
            // This logs when BRIEF is enabled or the exception log property is on. The property
            // also picks the level.
            callLog.log(JeusRMIProperties.ENABLE_SERVER_EXCEPTION_LOG ? JeusMessage_RMI._610_LEVEL : Log.BRIEF,
                    JeusMessageBundles.getMessage(JeusMessage_RMI._609, ""), e);
        }
    }

    /**
     * Stores the result in the field of the call that its return type number names.
     */
    private static void setResult(RemoteCall call, byte returnTypeNumber, Object result) throws IOException {
        switch (returnTypeNumber) {
            case 0: break;
            case 1: call.int_Response_Value = ((Integer) result).intValue(); break;
            case 2: call.boolean_Response_Value = ((Boolean) result).booleanValue(); break;
            case 3: call.byte_Response_Value = ((Byte) result).byteValue(); break;
            case 4: call.char_Response_Value = ((Character) result).charValue(); break;
            case 5: call.short_Response_Value = ((Short) result).shortValue(); break;
            case 6: call.long_Response_Value = ((Long) result).longValue(); break;
            case 7: call.float_Response_Value = ((Float) result).floatValue(); break;
            case 8: call.double_Response_Value = ((Double) result).doubleValue(); break;
            // Numbers 9 to 18 (arrays, String and other objects) are all handed to writeObject.
            default: call.writeObject(result); break;
        }
    }

    /**
     * Clears the stack traces of the exception and its causes, when the server is set to
     * suppress them.
     */
    public static void clearStackTraces(Throwable t) {
        // Nothing is cleared unless the suppress property is set.
        if (!JeusRMIProperties.ENABLE_SERVER_SUPRESS_TRACE_LOG) {
            return;
        }
        StackTraceElement[] empty = new StackTraceElement[0];
        // The loop follows the cause chain, clearing each throwable in turn.
        while (t != null) {
            t.setStackTrace(empty);
            t = t.getCause();
        }
    }
}
