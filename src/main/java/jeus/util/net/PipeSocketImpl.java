package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketOptions;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_NetUtil;

/**
 * Implements native method invocations.
 *
 */
public class PipeSocketImpl {
    private String path;
    private JeusFileDescriptor fd;
    private int listenfd;
    private int timeout;

    static {
        // Reading the flag initializes JeusNetUtil, which loads the native library.
        boolean supported = JeusNetUtil.pipeSupported;
    }

    private native int pipeConnect(String path) throws IOException;

    private native int pipeSocketConnect(int fileDescriptor,
                                                 String path)
            throws IOException;

    private native int pipeSocket() throws IOException;

    private native int setsndbuf(int fileDescriptor, int size);

    private native int getsndbuf(int fileDescriptor);

    private native int setrcvbuf(int fileDescriptor, int size);

    private native int getrcvbuf(int fileDescriptor);

    private native int pipeListen(String path, int backlog)
            throws IOException;

    private native int pipeAccept(int listenfd) throws IOException;

    private native void pipeClose(int fileDescriptor) throws IOException;

    private native void setsockopt(int fileDescriptor, int optname,
                                           Object val) throws SocketException;

    private native Object getsockopt(int fileDescriptor, int optname)
            throws SocketException;

    static native boolean isBigEndian();

    static native String getenv(String name);

    public PipeSocketImpl(String path) {
        this.path = path;
        // -1 marks a descriptor that has not been opened yet.
        this.fd = new JeusFileDescriptor(-1);
    }

    private PipeSocketImpl(String path, JeusFileDescriptor fdesc) {
        this.path = path;
        this.fd = fdesc;
    }

    /**
     * Connects to the socket file whose path is specified.
     *
     * @throws IOException on error during connection
     */
    public void connect(boolean connectOnly)
            throws IOException {
        // connectOnly reuses the descriptor from getPipeSocket; otherwise the native side creates
        // and connects a new one.
        if (connectOnly) {
            this.fd.setFileDescriptor(pipeSocketConnect(fd.getFileDescriptor(), path));
        } else {
            this.fd = new JeusFileDescriptor(pipeConnect(path));
        }
        // Any result of zero or below counts as failure, so descriptor 0 is never accepted.
        if (this.fd.getFileDescriptor() <= 0) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0002, path));
        }
    }

    /**
     * Connects to the socket file whose path is specified.
     *
     * @param path path of the socket file
     * @throws IOException on error during connection
     */
    public void connect(String path)
            throws IOException {
        // Needs a descriptor from getPipeSocket first; after close the fd is null and this throws.
        if (this.fd != null && this.fd.getFileDescriptor() >= 0) {
            this.fd.setFileDescriptor(pipeSocketConnect(fd.getFileDescriptor(), path));

            if (this.fd.getFileDescriptor() <= 0) {
                throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0002, path));
            }
        } else {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0002, path));
        }
    }

    public void getPipeSocket()
            throws IOException {
          this.fd = new JeusFileDescriptor(pipeSocket());
        if (this.fd.getFileDescriptor() <= 0) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0003, path));
        }
    }

    /**
     * Listens to connections on the socket file whose path is specified.
     *
     * @param backlog maximum length of the pending connection queue
     * @throws IOException on error during socket binding
     */
    public void listen(int backlog)
            throws IOException {
        this.fd = new JeusFileDescriptor(pipeListen(path, backlog));

        if (this.fd.getFileDescriptor() <= 0) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0004, path));
        }

        // Kept separately because accept reads listenfd, not fd.
        this.listenfd = this.fd.getFileDescriptor();
    }

    /**
     * Accepts connections from clients. This function will block until
     * there is a connection.
     *
     * @return the socket of the accepted connection
     * @throws IOException on error during accepting
     */
    public PipeSocket accept()
            throws IOException {
        int cfd = pipeAccept(this.listenfd);
        if (cfd <= 0) {
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_NetUtil._0005, path));
        }
        // Each accepted connection gets its own instance sharing the listener's path.
        PipeSocketImpl client = new PipeSocketImpl(path,
                                                           new JeusFileDescriptor(cfd));
        return new PipeSocket(path, client);
    }

    /**
     * Gets an InputStream of socket for reading.
     *
     * @throws IOException on error during getting input stream
     */
    public InputStream getInputStream()
            throws IOException {
        // The input stream is given this object so it can read the current timeout.
        return new PipeInputStream(this);
    }

    /**
     * Gets an OutputStream of socket for writing.
     *
     * @throws IOException on error during getting output stream
     */
    public OutputStream getOutputStream()
            throws IOException {
        // The output stream captures the descriptor number now, so it is not updated by a later
        // close or reconnect.
        return new PipeOutputStream(this.fd.getFileDescriptor());
    }

    public int setSendBufferSize(int value) {
        return setsndbuf(this.fd.getFileDescriptor(), value);
    }

    public int getSendBufferSize() {
        return getsndbuf(this.fd.getFileDescriptor());
    }

    public int setReceiveBufferSize(int value) {
        return setrcvbuf(this.fd.getFileDescriptor(), value);
    }

    public int getReceiveBufferSize() {
        return getrcvbuf(this.fd.getFileDescriptor());
    }

    public void setOption(int optname, Object val)
            throws SocketException {
        // Only SO_SNDBUF and SO_TIMEOUT are supported; any other option throws.
        switch (optname) {
            case SocketOptions.SO_SNDBUF:
                setsockopt(this.fd.getFileDescriptor(), SocketOptions.SO_SNDBUF, val);
                break;
            case SocketOptions.SO_TIMEOUT:
                // The timeout is only stored in Java, not passed to the native socket; val must be
                // an Integer.
                this.timeout = ((Integer) val).intValue();
                break;
            default:
                throw new SocketException(
                        JeusMessageBundles.getMessage(JeusMessage_NetUtil._0006, String.valueOf(optname)));
        }
    }

    public Object getOption(int optname)
            throws SocketException {
        switch (optname) {
            case SocketOptions.SO_SNDBUF:
                return getsockopt(this.fd.getFileDescriptor(), SocketOptions.SO_SNDBUF);
            case SocketOptions.SO_TIMEOUT:
                return new Integer(this.timeout);
            default:
                throw new SocketException(
                        JeusMessageBundles.getMessage(JeusMessage_NetUtil._0006, String.valueOf(optname)));
        }
    }

    public int getFileDescriptor() {
        // Returns -1 after close, matching the unopened marker.
        if (this.fd == null) {
            return -1;
        }
        return this.fd.getFileDescriptor();
    }

    /**
     * Closes the connection.
     *
     * @throws IOException on error during closing
     */
    public void close()
            throws IOException {
        if (this.fd != null) {
            // The shared descriptor holder is reset to -1 before being dropped, so a stream or
            // copy holding it sees it as closed.
            pipeClose(this.fd.getFileDescriptor());
            this.fd.setFileDescriptor(-1);
            this.fd = null;
        }
    }

    int getTimeout()
    {
        return timeout;
    }

    @Override
    public String toString() {
        return "unix(" + path + " " + fd + ")";
    }
}
