package jeus.rmi.impl.transport.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.net.Socket;

import jeus.rmi.impl.server.MarshalInputStream;
import jeus.rmi.impl.server.MarshalOutputStream;
import jeus.rmi.impl.transport.Channel;
import jeus.rmi.impl.transport.proxy.RMISocketInfo;
import jeus.rmi.impl.transport.support.ConnectionSupport;

/**
 * Connection over a TCP socket. Raw data and objects share the socket's buffered streams; the
 * object streams are opened for one call (their header included) and dropped when the call
 * releases them, so each call stands alone on the stream.
 */
public class TCPConnection extends ConnectionSupport {

    /**
     * All raw data and object traffic goes through the buffered streams built here, so bytes reach
     * the socket in the order they were written.
     */
    private final Socket socket;

    private final Channel channel;

    private final InputStream in;

    private final OutputStream out;

    private final DataInputStream din;

    private final DataOutputStream dout;

    private MarshalOutputStream oos;

    private MarshalInputStream ois;

    /** Whether the connection carries one call only (protocol 76). */
    boolean singleOp;

    public TCPConnection(Channel channel, Socket socket) throws IOException {
        this.channel = channel;
        this.socket = socket;
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = new BufferedOutputStream(socket.getOutputStream());
        this.din = new DataInputStream(in);
        this.dout = new DataOutputStream(out);
    }

    /**
     * A later getObjectInput then makes a new MarshalInputStream, which reads a fresh stream
     * header; one call's object stream is never read by the next.
     */
    public void releaseInputStream() {
        ois = null;
    }

    public void releaseOutputStream() throws IOException {
        // The object stream is flushed first so its buffered bytes reach the shared buffer before
        // dout's flush pushes that buffer to the socket.
        if (oos != null) {
            oos.flush();
            oos = null;
        }
        dout.flush();
    }

    public boolean isReusable() {
        // A single operation connection never serves a second call, whatever the socket says.
        if (singleOp) {
            return false;
        }
        if (socket instanceof RMISocketInfo) {
            return ((RMISocketInfo) socket).isReusable();
        }
        return true;
    }

    public void close() throws IOException {
        socket.close();
    }

    public Channel getChannel() {
        return channel;
    }

    public ObjectOutput getObjectOutput() throws IOException {
        if (oos == null) {
            oos = new MarshalOutputStream(out);
        }
        return oos;
    }

    public ObjectInput getObjectInput(ClassLoader firstClassLoader) throws IOException {
        if (ois == null) {
            ois = new MarshalInputStream(in, firstClassLoader);
        } else {
            // Within one call the stream, and what it has already read, stays; only the first
            // loader changes.
            ois.setFirstClassLoader(firstClassLoader);
        }
        return ois;
    }

    public DataOutput getDataOutput() {
        return dout;
    }

    public DataInput getDataInput() {
        return din;
    }

    /**
     * Asks the peer whether it is alive: a ping (82) answered by 83.
     */
    public boolean isDead() {
        // Blocks in readByte up to the socket's read timeout; any I/O failure or a reply other
        // than 83 counts as dead.
        try {
            dout.writeByte(82);
            dout.flush();
            return din.readByte() != 83;
        } catch (IOException e) {
            return true;
        }
    }

    public String toString() {
        return "TCPConnection[" + socket + "]";
    }
}
