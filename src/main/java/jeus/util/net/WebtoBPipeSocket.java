package jeus.util.net;

import java.io.IOException;

/**
 * Client pipe socket to the web server's handler process: it connects to the socket file of handler
 * number hthno under the web server's path directory.
 */
public class WebtoBPipeSocket extends PipeSocket {
    private final int port;
    private final int hthno;

    public WebtoBPipeSocket(String path, int port, int hthno) throws IOException {
        super(path, new PipeSocketImpl(path));
        this.port = port;
        this.hthno = hthno;
        // Connects inside the constructor, so a failed connect comes out as its IOException and no
        // object is made.
        impl.connect(false);
    }

    @Override
    public String toString() {
        return "WebtoBPipeSocket(" + path + ", port=" + port + ", hth=" + hthno + ")";
    }
}
