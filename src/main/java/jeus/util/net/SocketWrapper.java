package jeus.util.net;

import java.net.Socket;
import java.net.SocketAddress;

/**
 * Holds the socket made for the web server link: either a TCP socket, still unconnected, with the
 * address it is to connect to, or a pipe socket with the path of its socket file.
 */
public class SocketWrapper {
    private final Socket socket;
    private final SocketAddress socketAddress;
    private final boolean windowIpc;
    private final WebtoBPipeSocket pipeSocket;
    private final String domainPath;

    /**
     * The TCP form: the pipe fields stay null, and toString prints the address, with ", ipc" when
     * windowIpc is set.
     */
    public SocketWrapper(Socket socket, SocketAddress socketAddress, boolean windowIpc) {
        this.socket = socket;
        this.socketAddress = socketAddress;
        this.windowIpc = windowIpc;
        this.pipeSocket = null;
        this.domainPath = null;
    }

    /**
     * The pipe form: socket and address stay null and windowIpc is false; toString picks the form
     * by whether pipeSocket is null.
     */
    public SocketWrapper(WebtoBPipeSocket pipeSocket, String domainPath) {
        this.socket = null;
        this.socketAddress = null;
        this.windowIpc = false;
        this.pipeSocket = pipeSocket;
        this.domainPath = domainPath;
    }

    @Override
    public String toString() {
        return pipeSocket != null ? "SocketWrapper(pipe " + domainPath + ")"
                : "SocketWrapper(" + socketAddress + (windowIpc ? ", ipc" : "") + ")";
    }
}
