package jeus.rmi.impl.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jeus.rmi.impl.runtime.Log;
import jeus.rmi.impl.transport.Channel;
import jeus.rmi.impl.transport.ClientStreamRemoteCall;
import jeus.rmi.impl.transport.Connection;
import jeus.rmi.impl.transport.Endpoint;
import jeus.rmi.impl.transport.EndpointCreator;
import jeus.rmi.impl.transport.ServerEndpoint;
import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.server.ObjID;
import jeus.rmi.spec.server.Operation;
import jeus.rmi.spec.server.RemoteObject;
import jeus.rmi.spec.server.RemoteRef;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusRMIProperties;

/**
 * Client reference of a unicast remote object: the object's id and the endpoint that exported
 * it. Written in host and port form (see UnicastRef2 for references with a socket factory).
 */
public class UnicastRef implements RemoteRef {

    private static final long serialVersionUID = 8258372400816541186L;

    /** Log of outgoing calls. */
    public static final Log clientCallLog = Log.getLog("jeus.rmi.client.call", "RMI",
            JeusRMIProperties.ENABLE_CLIENT_LOG);

    protected Endpoint ep;

    protected ObjID id;

    private transient Endpoint clientEndpoint;

    private transient ClientInterceptor clientInterceptor;

    public UnicastRef() {
    }

    public UnicastRef(Endpoint ep, ObjID id) {
        this.ep = ep;
        this.id = id;
    }

    public void setClientInterceptor(ClientInterceptor clientInterceptor) {
        this.clientInterceptor = clientInterceptor;
    }

    /**
     * The channel to the exporting endpoint. A reference of this address space calls its own
     * server endpoint through a client endpoint of the same host and port.
     */
    protected Channel getChannel() {
        // The client endpoint is worked out once and cached. Being transient, it is worked out
        // again in a deserialized copy.
        if (clientEndpoint == null) {
            if (ep instanceof ServerEndpoint) {
                // A server endpoint with no host is reached through the loopback address.
                String host = ep.getHost() != null ? ep.getHost() : NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
                clientEndpoint = EndpointCreator.createClientEndpoint(host, ep.getPort(), ep.getClientSocketFactory());
            } else {
                clientEndpoint = ep;
            }
        }
        return clientEndpoint.getChannel();
    }

    public Object invoke(Remote obj, Method method, Object[] params, long opHash, boolean simpleParams,
                         byte returnTypeNumber, boolean voidReturn, int opnum) throws Exception {
        if (clientCallLog.isLoggable(Log.VERBOSE)) {
            clientCallLog.log(Log.VERBOSE, "method: " + method);
        }
        Connection conn = getChannel().newConnection();
        ClientStreamRemoteCall call = null;
        // reuse starts false, so any failure not handled below frees the connection as unusable.
        boolean reuse = false;
        try {
            call = new ClientStreamRemoteCall(conn, id, opnum, opHash, simpleParams, returnTypeNumber, voidReturn,
                    method, obj == null ? null : obj.getClass().getClassLoader());
            call.setClientIntercepter(clientInterceptor);
            try {
                // Null params writes no arguments. Otherwise params must have one entry per
                // parameter type.
                if (params != null) {
                    Class<?>[] types = method.getParameterTypes();
                    // The server reads the arguments in the form MethodInfo.isSimpleParams picks
                    // for its own method, so simpleParams must agree with it.
                    if (simpleParams) {
                        DataOutput out = call.getDataOutputStream();
                        for (int i = 0; i < types.length; i++) {
                            marshalSimpleValue(types[i], params[i], out);
                        }
                    } else {
                        ObjectOutput out = call.getOutputStream();
                        for (int i = 0; i < types.length; i++) {
                            marshalValue(types[i], params[i], out);
                        }
                    }
                }
            } catch (IOException e) {
                // A failure while writing the arguments leaves reuse false.
                throw new MarshalException(JeusMessageBundles.getMessage(JeusMessage_RMI._501), e);
            }
            try {
                call.executeCall();
            } catch (Exception e) {
                // a reply that carried the server's exception leaves the connection usable, unless
                // it is a RemoteException: the server closes the stream after those (no such
                // object, unread arguments)
                reuse = call.getServerException() != null && !(e instanceof RemoteException);
                throw e;
            }
            Object result = getResult(call, returnTypeNumber);
            // reuse is set only after the result has been read without error.
            reuse = true;
            return result;
        } finally {
            if (call != null) {
                try {
                    // If the reply cannot be released cleanly, the connection is not reused.
                    call.releaseInputStream();
                } catch (IOException e) {
                    reuse = false;
                }
            }
            if (clientCallLog.isLoggable(JeusMessage_RMI._506_LEVEL)) {
                clientCallLog.log(JeusMessage_RMI._506_LEVEL, "free connection (reuse = {0})", new Object[]{reuse});
            }
            // The connection is returned to the channel on every path, success or failure.
            getChannel().free(conn, reuse);
        }
    }

    /**
     * Writes a value of a simple type (see MethodInfo) as raw data; a String is preceded by 0 for
     * null or 1.
     */
    public static void marshalSimpleValue(Class<?> type, Object value, DataOutput out) throws IOException {
        if (type == String.class) {
            if (value == null) {
                // A String is written as one flag byte and then writeUTF. writeUTF fails for
                // strings whose encoded form is over 65535 bytes.
                out.writeByte(0);
            } else {
                out.writeByte(1);
                out.writeUTF((String) value);
            }
        } else {
            // A type that is neither String nor primitive ends in an Error, not an IOException.
            marshalPrimitive(type, value, out);
        }
    }

    public static Object unmarshalSimpleValue(Class<?> type, DataInput in) throws IOException {
        if (type == String.class) {
            return in.readByte() == 0 ? null : in.readUTF();
        }
        return unmarshalPrimitive(type, in);
    }

    /**
     * Writes a value to the object stream: primitives as raw data, others serialized.
     */
    public static void marshalValue(Class<?> type, Object value, ObjectOutput out) throws IOException {
        // Primitive arguments are written raw even inside the object stream. unmarshalValue must
        // read them the same way.
        if (type.isPrimitive()) {
            marshalPrimitive(type, value, out);
        } else {
            out.writeObject(value);
        }
    }

    public static Object unmarshalValue(Class<?> type, ObjectInput in) throws IOException, ClassNotFoundException {
        if (type.isPrimitive()) {
            return unmarshalPrimitive(type, in);
        }
        return in.readObject();
    }

    private static void marshalPrimitive(Class<?> type, Object value, DataOutput out) throws IOException {
        if (type == int.class) {
            // Each branch unboxes, so a null value or a wrong wrapper type throws here.
            out.writeInt(((Integer) value).intValue());
        } else if (type == boolean.class) {
            out.writeBoolean(((Boolean) value).booleanValue());
        } else if (type == byte.class) {
            out.writeByte(((Byte) value).byteValue());
        } else if (type == char.class) {
            out.writeChar(((Character) value).charValue());
        } else if (type == short.class) {
            out.writeShort(((Short) value).shortValue());
        } else if (type == long.class) {
            out.writeLong(((Long) value).longValue());
        } else if (type == float.class) {
            out.writeFloat(((Float) value).floatValue());
        } else if (type == double.class) {
            out.writeDouble(((Double) value).doubleValue());
        } else {
            throw new Error(JeusMessageBundles.getMessage(JeusMessage_RMI._507, type));
        }
    }

    private static Object unmarshalPrimitive(Class<?> type, DataInput in) throws IOException {
        if (type == int.class) {
            return Integer.valueOf(in.readInt());
        } else if (type == boolean.class) {
            return Boolean.valueOf(in.readBoolean());
        } else if (type == byte.class) {
            return Byte.valueOf(in.readByte());
        } else if (type == char.class) {
            return Character.valueOf(in.readChar());
        } else if (type == short.class) {
            return Short.valueOf(in.readShort());
        } else if (type == long.class) {
            return Long.valueOf(in.readLong());
        } else if (type == float.class) {
            return Float.valueOf(in.readFloat());
        } else if (type == double.class) {
            return Double.valueOf(in.readDouble());
        }
        throw new Error(JeusMessageBundles.getMessage(JeusMessage_RMI._507, type));
    }

    /**
     * Reads the result of a finished call from the field its return type number names.
     */
    private static Object getResult(RemoteCall call, byte returnTypeNumber) {
        // These case numbers are the type numbers of MethodInfo.
        switch (returnTypeNumber) {
            case 0: return null;
            case 1: return Integer.valueOf(call.int_Response_Value);
            case 2: return Boolean.valueOf(call.boolean_Response_Value);
            case 3: return Byte.valueOf(call.byte_Response_Value);
            case 4: return Character.valueOf(call.char_Response_Value);
            case 5: return Short.valueOf(call.short_Response_Value);
            case 6: return Long.valueOf(call.long_Response_Value);
            case 7: return Float.valueOf(call.float_Response_Value);
            case 8: return Double.valueOf(call.double_Response_Value);
            case 9: return call.int_ARRARY_Response_Value;
            case 10: return call.boolean_ARRARY_Response_Value;
            case 11: return call.byte_ARRARY_Response_Value;
            case 12: return call.char_ARRARY_Response_Value;
            case 13: return call.short_ARRARY_Response_Value;
            case 14: return call.long_ARRARY_Response_Value;
            case 15: return call.float_ARRARY_Response_Value;
            case 16: return call.double_ARRARY_Response_Value;
            case 17: return call.string_Response_Value;
            // This covers 18, any other object.
            default: return call.object_Response_Value;
        }
    }

    public RemoteCall newCall(RemoteObject obj, Operation[] ops, int opnum, long hash, Method method,
                              boolean simpleParams, byte returnTypeNumber, boolean voidReturn) throws RemoteException {
        // The connection taken here is returned by invoke(RemoteCall) on failure or by done. If
        // the call cannot be created, it is freed here as unusable.
        Connection conn = getChannel().newConnection();
        try {
            ClientStreamRemoteCall call = new ClientStreamRemoteCall(conn, id, opnum, hash, simpleParams,
                    returnTypeNumber, voidReturn, method, obj == null ? null : obj.getClass().getClassLoader());
            call.setClientIntercepter(clientInterceptor);
            return call;
        } catch (RemoteException e) {
            getChannel().free(conn, false);
            throw e;
        }
    }

    public void invoke(RemoteCall call) throws Exception {
        try {
            call.executeCall();
        } catch (Exception e) {
            // This follows the reuse rule of the other invoke. Only a reply carrying a
            // non-RemoteException server exception goes through done, which may reuse the
            // connection.
            if (!(call instanceof ClientStreamRemoteCall) || ((ClientStreamRemoteCall) call).getServerException() == null
                    || e instanceof RemoteException) {
                getChannel().free(call.getConnection(), false);
            } else {
                done(call);
            }
            throw e;
        }
    }

    public void done(RemoteCall call) throws RemoteException {
        boolean reuse = true;
        try {
            call.releaseInputStream();
        } catch (IOException e) {
            reuse = false;
        }
        // The connection is reused only when the reply stream was released without error.
        getChannel().free(call.getConnection(), reuse);
    }

    /**
     * Writes the endpoint in host and port form and the object id.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The host and port form carries no socket factory. readExternal must read the same form.
        ep.writeHostPortFormat(out);
        id.write(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ep = EndpointCreator.readHostPortFormat(in);
        id = ObjID.read(in);
    }

    public int remoteHashCode() {
        // The hash uses only the id, which is consistent with remoteEquals, where equal references
        // have equal ids.
        return id.hashCode();
    }

    public boolean remoteEquals(RemoteRef sub) {
        if (sub instanceof UnicastRef) {
            UnicastRef other = (UnicastRef) sub;
            // References are equal when id, port and host all match. Two null hosts count as
            // equal.
            return id.equals(other.id) && ep.getPort() == other.ep.getPort()
                    && (ep.getHost() == null ? other.ep.getHost() == null : ep.getHost().equals(other.ep.getHost()));
        }
        return false;
    }

    public String remoteToString() {
        return getClass().getName() + " [endpoint:" + ep + "(" + (ep instanceof ServerEndpoint ? "local" : "remote")
                + "), objID:" + id + "]";
    }
}
