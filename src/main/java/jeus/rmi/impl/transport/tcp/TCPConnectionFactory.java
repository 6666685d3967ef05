package jeus.rmi.impl.transport.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.rmi.ConnectIOException;

import jeus.rmi.impl.transport.Channel;
import jeus.rmi.impl.transport.Transport;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Makes TCP connections out of sockets: the client opens with the transport header (magic,
 * version 2, stream protocol 75) and the server acknowledges it with 78, or refuses with 79. A
 * socket that carries one exchange only (RMISocketInfo not reusable, such as HTTP) asks for the
 * single operation protocol 76 instead: no acknowledgement, one call, then the socket closes.
 */
public class TCPConnectionFactory {

    /** Whether classes are written without their codebase annotation. */
    public static final boolean ignoreClassAnnotation = JeusRMIProperties.IGNORE_CLASS_ANNOTATION;

    /**
     * Header layout: int MAGIC, short VERSION, byte protocol, seven bytes in all.
     */
    static final int MAGIC = 1246907721;

    static final short VERSION = 2;

    static final byte STREAM_PROTOCOL = 75;

    static final byte SINGLE_OP_PROTOCOL = 76;

    static final byte PROTOCOL_ACK = 78;

    static final byte PROTOCOL_NACK = 79;

    private TCPConnectionFactory() {
    }

    /**
     * Sends the transport header on a new client socket and waits for the acknowledgement.
     */
    public static TCPConnection createConnection(Channel channel, Socket socket) throws IOException {
        if (Transport.transportLog.isLoggable(JeusMessage_RMI._2000_LEVEL)) {
            Transport.transportLog.log(JeusMessage_RMI._2000_LEVEL, "create connection");
        }
        TCPConnection conn = new TCPConnection(channel, socket);
        if (!conn.isReusable()) {
            // The header is not flushed here; it leaves with the call's first flush, and no
            // acknowledgement is awaited.
            DataOutputStream out = (DataOutputStream) conn.getDataOutput();
            out.writeInt(MAGIC);
            out.writeShort(VERSION);
            out.writeByte(SINGLE_OP_PROTOCOL);
            conn.singleOp = true;
            return conn;
        }
        try {
            // The handshake timeout covers only the wait for the acknowledgement. Afterwards the
            // socket gets back the timeout it had, or CLIENT_READ_TO when that was 0 (no timeout).
            int originalTimeout = socket.getSoTimeout();
            socket.setSoTimeout(JeusRMIProperties.CLIENT_HANDSHAKE_TO);
            DataOutputStream out = (DataOutputStream) conn.getDataOutput();
            out.writeInt(MAGIC);
            out.writeShort(VERSION);
            out.writeByte(STREAM_PROTOCOL);
            out.flush();
            // A peer that closes instead of answering gives EOFException, reported like any other
            // handshake failure.
            byte ack = ((DataInputStream) conn.getDataInput()).readByte();
            if (ack != PROTOCOL_ACK) {
                throw new ConnectIOException(ack == PROTOCOL_NACK
                        ? JeusMessageBundles.getMessage(JeusMessage_RMI._808)
                        : JeusMessageBundles.getMessage(JeusMessage_RMI._809));
            }
            socket.setSoTimeout(originalTimeout != 0 ? originalTimeout : JeusRMIProperties.CLIENT_READ_TO);
        } catch (IOException e) {
            // Every failure closes the socket; ConnectIOException passes as is, other I/O errors
            // are wrapped in one.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (e instanceof ConnectIOException) {
                throw e;
            }
            throw new ConnectIOException(JeusMessageBundles.getMessage(JeusMessage_RMI._2100), e);
        }
        return conn;
    }

    /**
     * Reads the transport header of an accepted socket and acknowledges it.
     *
     * @return the connection, or null when the peer is not of this transport (the socket is then
     *         closed)
     */
    public static TCPConnection acceptConnection(Socket socket) throws IOException {
        TCPConnection conn = new TCPConnection(null, socket);
        DataInputStream in = (DataInputStream) conn.getDataInput();
        DataOutputStream out = (DataOutputStream) conn.getDataOutput();
        // The whole header is read before anything is checked, so a short header ends in
        // EOFException, not null.
        int magic = in.readInt();
        short version = in.readShort();
        byte protocol = in.readByte();
        // A wrong magic or version gets no reply at all, only a closed socket.
        if (magic != MAGIC || version != VERSION) {
            socket.close();
            return null;
        }
        if (protocol == SINGLE_OP_PROTOCOL) {
            // Single operation clients expect no acknowledgement, so none is written.
            conn.singleOp = true;
            return conn;
        }
        if (protocol != STREAM_PROTOCOL) {
            // An unknown protocol with the right header is refused with 79 before the close.
            out.writeByte(PROTOCOL_NACK);
            out.flush();
            socket.close();
            return null;
        }
        out.writeByte(PROTOCOL_ACK);
        out.flush();
        return conn;
    }
}
