/*
 * Server-side remote call bound to one connection. It hands itself out as the output and result
 * stream and opens the connection's data and object streams lazily. releaseOutputStream writes the
 * reply: a status byte (2 for a stored server exception, 85 for a void return, 1 for a value)
 * followed by the value encoded by its numeric return type code. Primitives and arrays go on the
 * data stream, and serialized objects go on the object stream. When an interceptor is present, it
 * gets afterIntercept after a normal reply and handleFinally on every path. After that, the object
 * stream is flushed and the connection's output released.
 */
package jeus.rmi.impl.transport;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.rmi.impl.server.MethodInfo;
import jeus.rmi.impl.transport.net.JeusConnection;
import jeus.rmi.impl.transport.net.help.RMIPropertiesConstant;
import jeus.rmi.spec.InterceptorContextProvider;
import jeus.rmi.spec.RemoteCall;
import jeus.rmi.spec.ServerInterceptor;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

public final class StreamRemoteCall extends RemoteCall implements InterceptorContextProvider {

    /**
     * Set through setServerException; when non-null, releaseOutputStream sends it in place of any
     * return value.
     */
    private Throwable throwableInServer;
    private Method intercepted_method;
    private Object intercepted_obj;
    private Object[] intercepted_params;

    /**
     * Per-call map exposed through getContext, starting empty for each call object.
     */
    private Map context = new HashMap();

    public StreamRemoteCall(Connection c) {
        conn = c;
    }

    @Override
    public ObjectOutput getOutputStream(boolean resultStream) throws IOException {
        // Returns this call rather than a connection stream, so callers write through the call
        // object.
        return this;
    }

    @Override
    public DataOutput getDataOutputStream() throws IOException {
        // Fetched from the connection on first use and cached in dout for later calls.
        if (dout == null) {
            dout = conn.getDataOutput();
        }
        return dout;
    }

    /**
     * Opened lazily, so replies that use only the data stream never create an object stream; the
     * finally block in releaseOutputStream relies on out staying null to skip the flush.
     */
    private ObjectOutput getInnerOutputStream() throws IOException {
        if (out == null) {
            if (Transport.transportLog.isLoggable(JeusMessage_RMI._3100_LEVEL)) {
                Transport.transportLog.log(JeusMessage_RMI._3100_LEVEL, "getting output stream", new Object[0]);
            }
            out = conn.getObjectOutput();
        }
        return out;
    }

    @Override
    public void releaseOutputStream() throws IOException {
        try {
            DataOutputStream wr;

            // With the Jeus network transport, the reply buffer is first set to REPLY mode when
            // channels are in use, and a leading byte 3 precedes the status byte; the TCP path
            // writes no such prefix.
            if (JeusRMIProperties.USE_JEUS_NETWORK) {
                if (RMIPropertiesConstant.useChannel) {
                    ((JeusConnection) conn).intializeBuffer(JeusConnection.REPLY);
                }
                // The connection's data output must be a DataOutputStream, or this cast throws
                // ClassCastException.
                wr = (DataOutputStream) conn.getDataOutput();
                wr.write(3);
            } else {
                wr = (DataOutputStream) conn.getDataOutput();
            }

            // Looked up once for the reply path; the finally block looks it up again.
            ServerInterceptor serverIntercepter = getServerIntercepter();

            // A stored exception takes priority over any return value: status 2, then the
            // throwable serialized on the object stream, with no afterIntercept call on this path.
            if (throwableInServer != null) {
                // exception return
                wr.writeByte(2);
                getInnerOutputStream();
                out.writeObject(throwableInServer);
            } else if (isVoidReturn) {
                // void return
                wr.writeByte(85);
                // Interceptor output is appended to the data stream right after the status byte.
                if (serverIntercepter != null) {
                    serverIntercepter.afterIntercept(getDataOutputStream(), this);
                }
            } else { // processing return value...
                // Status 1 is followed by a value chosen by returnTypeNumber: codes 1 to 8 write
                // one primitive, 9 to 16 hand arrays to the write*Array helpers, and 17 and 18
                // handle String and Object. Any other code writes nothing after the status byte.
                wr.writeByte(1);

                switch (returnTypeNumber) {
                    case 1: { // int
                        wr.writeInt(int_Response_Value);
                    }
                    break;
                    case 2: { // boolean
                        wr.writeBoolean(boolean_Response_Value);
                    }
                    break;
                    case 3: { // byte
                        wr.writeByte(byte_Response_Value);
                    }
                    break;
                    case 4: { // char
                        wr.writeChar(char_Response_Value);
                    }
                    break;
                    case 5: { // short
                        wr.writeShort(short_Response_Value);
                    }
                    break;
                    case 6: { // long
                        wr.writeLong(long_Response_Value);
                    }
                    break;
                    case 7: { // float
                        wr.writeFloat(float_Response_Value);
                    }
                    break;
                    case 8: { // double
                        wr.writeDouble(double_Response_Value);
                    }
                    break;
                    case 9: { // int[]
                        writeIntArray(wr, int_ARRARY_Response_Value);
                    }
                    break;
                    case 10: { // boolean[]
                        writeBooleanArray(wr, boolean_ARRARY_Response_Value);
                    }
                    break;
                    case 11: { // byte[]
                        writeByteArray(wr, byte_ARRARY_Response_Value);
                    }
                    break;
                    case 12: { // char[]
                        writeCharArray(wr, char_ARRARY_Response_Value);
                    }
                    break;
                    case 13: { // short[]
                        writeShortArray(wr, short_ARRARY_Response_Value);
                    }
                    break;
                    case 14: { // long[]
                        writeLongArray(wr, long_ARRARY_Response_Value);
                    }
                    break;
                    case 15: { // float[]
                        writeFloatArray(wr, float_ARRARY_Response_Value);
                    }
                    break;
                    case 16: { // double[]
                        writeDoubleArray(wr, double_ARRARY_Response_Value);
                    }
                    break;
                    // Example: a non-null String with isStringSimple set goes out as bytes 1 and
                    // 2, then modified UTF-8 via writeUTF. writeUTF throws UTFDataFormatException
                    // if the encoded form exceeds 65535 bytes.
                    case 17: { // String: null marker, then UTF (2) or serialized (3)
                        if (string_Response_Value == null) {
                            wr.writeByte(0);
                        } else {
                            wr.writeByte(1);
                            if (MethodInfo.isStringSimple) {
                                wr.writeByte(2);
                                wr.writeUTF(string_Response_Value);
                            } else {
                                wr.writeByte(3);
                                getInnerOutputStream();
                                out.writeObject(string_Response_Value);
                            }
                        }
                    }
                    break;
                    case 18: { // Object: null marker, then UTF (2) or serialized (3)
                        if (object_Response_Value == null) {
                            wr.writeByte(0);
                        } else {
                            wr.writeByte(1);
                            // Only actual Strings get the compact UTF form; any other non-null
                            // object is serialized under marker 3, even when isStringSimple is
                            // set.
                            if (MethodInfo.isStringSimple && object_Response_Value instanceof String) {
                                wr.writeByte(2);
                                wr.writeUTF((String) object_Response_Value);
                            } else {
                                wr.writeByte(3);
                                getInnerOutputStream();
                                out.writeObject(object_Response_Value);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                if (serverIntercepter != null) {
                    serverIntercepter.afterIntercept(getDataOutputStream(), this);
                }
            }

        } finally {
            // Runs whether or not writing succeeded, so an IOException above does not skip the
            // interceptor's cleanup.
            if (getServerIntercepter() != null) {
                getServerIntercepter().handleFinally(this);
            }
            try {
                // Flushes only if an object stream was opened during this reply, then releases the
                // connection's output. The Jeus network transport also needs writeReply to send
                // the buffered reply.
                if (out != null) {
                    out.flush();
                }
                conn.releaseOutputStream();
                if (JeusRMIProperties.USE_JEUS_NETWORK) {
                    ((JeusConnection) conn).writeReply();
                }
            } finally {
                // Cleared even if flushing or releasing fails, so a later reply on this call
                // fetches a new object output from the connection.
                out = null;
            }
        }
    }

    @Override
    public ObjectInput getInputStream() throws IOException {
        // Opened on first request and cached in the in field for the rest of the call.
        if (in == null) {
            if (Transport.transportLog.isLoggable(JeusMessage_RMI._3101_LEVEL)) {
                Transport.transportLog.log(JeusMessage_RMI._3101_LEVEL, "getting input stream");
            }
            in = conn.getObjectInput(null);
        }

        return in;
    }

    @Override
    public DataInput getDataInputStream() throws IOException {
        if (din == null)
            din = conn.getDataInput();

        return din;
    }

    @Override
    public ObjectOutput getResultStream(boolean success) throws IOException, StreamCorruptedException {
        return this;
    }

    @Override
    public void executeCall() throws Exception {
        // Not supported on this call type: it always throws StreamCorruptedException carrying
        // message 3102.
        throw new StreamCorruptedException(JeusMessageBundles.getMessage(JeusMessage_RMI._3102));
    }

    public void setServerException(Throwable th) {
        throwableInServer = th;
    }

    @Override
    public Map getContext() {
        return context;
    }
}
