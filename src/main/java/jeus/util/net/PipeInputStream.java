package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a pipe socket through the native library. The descriptor and the read timeout are taken
 * from the socket implementation at each read, so a reconnect or a new SO_TIMEOUT is honoured.
 */
public class PipeInputStream extends InputStream {
    private final PipeSocketImpl impl;
    private boolean eof;

    static {
        // Reading the flag initializes JeusNetUtil, which loads the native library.
        boolean supported = JeusNetUtil.pipeSupported;
    }

    /**
     * Returns the number of bytes read, 0 on timeout and -1 at the end of the stream.
     */
    private native int pipeRead(int fileDescriptor, byte[] b, int off, int len, int timeout) throws IOException;

    private native int pipeAvailable(int fileDescriptor) throws IOException;

    public PipeInputStream(PipeSocketImpl impl) {
        this.impl = impl;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // n is never 0 here: the three-argument read throws on timeout. The mask maps the byte to
        // 0..255, as the InputStream contract requires.
        return n <= 0 ? -1 : (one[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // End of stream is sticky. After the first -1, no further native read is made.
        if (eof) {
            return -1;
        }
        if (len == 0) {
            return 0;
        }
        int fd = impl.getFileDescriptor();
        // A negative descriptor means the socket was closed, possibly by another stream sharing
        // the implementation.
        if (fd < 0) {
            throw new IOException("pipe socket closed: " + impl);
        }
        int n = pipeRead(fd, b, off, len, impl.getTimeout());
        if (n < 0) {
            eof = true;
            return -1;
        }
        if (n == 0) {
            // A timeout does not set eof, so the caller may read again after catching the
            // exception.
            throw new java.net.SocketTimeoutException("read timed out: " + impl);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        int fd = impl.getFileDescriptor();
        // A closed or finished stream reports 0 instead of calling into the native library.
        return (fd < 0 || eof) ? 0 : pipeAvailable(fd);
    }

    @Override
    public void close() throws IOException {
        impl.close();
    }
}
