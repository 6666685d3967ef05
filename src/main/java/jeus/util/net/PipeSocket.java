package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection over a local socket file (a pipe), carried by {@link PipeSocketImpl}.
 */
public class PipeSocket {
    protected final String path;
    protected final PipeSocketImpl impl;

    public PipeSocket(String path, PipeSocketImpl impl) {
        this.path = path;
        this.impl = impl;
    }

    public InputStream getInputStream() throws IOException {
        // Streams come from the shared implementation, so closing either stream closes this socket
        // too.
        return impl.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return impl.getOutputStream();
    }

    public void close() throws IOException {
        // Closes the implementation shared with the streams, so later reads see a negative
        // descriptor.
        impl.close();
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
