package jeus.rmi.impl.transport.tcp;

import jeus.rmi.impl.transport.oneport.UnifiedTransportRMIServerSocket;
import jeus.transport.unification.UnifiedTransportServer;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.transport.StreamRemoteCall;
import jeus.rmi.impl.transport.support.TransportSupport;
import jeus.rmi.spec.server.RemoteServer;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Transport of a TCPServerEndpoint: listens on the endpoint's port and serves each accepted
 * connection in a thread of its own, call after call: 80 is a call, 82 a ping answered by 83.
 */
public class TCPTransport extends TransportSupport {

    private ServerSocket server;

    public TCPTransport(TCPServerEndpoint ep) {
        super(ep);
    }

    /**
     * Opens the server socket and starts accepting, once.
     */
    synchronized void listen() throws RemoteException {
        // With the method synchronized, each transport gets one server socket and one accept
        // thread.
        if (server != null) {
            return;
        }
        TCPServerEndpoint endpoint = (TCPServerEndpoint) ep;
        int port = endpoint.getPort();
        if (transportLog.isLoggable(JeusMessage_RMI._2600_LEVEL)) {
            transportLog.log(JeusMessage_RMI._2600_LEVEL, "(port {0}) create server socket", new Object[]{port});
        }
        try {
            RMIServerSocketFactory ssf = endpoint.getServerSocketFactory();
            // The endpoint's own factory wins; the shared listen port is used only for a non-zero
            // port, never for port 0.
            if (ssf != null) {
                server = ssf.createServerSocket(port);
            } else if (port != 0 && UnifiedTransportServer.getUnifiedTransportServer(port) != null) {
                // a shared listen port of this server hands its RMI connections over
                server = new UnifiedTransportRMIServerSocket();
            } else {
                server = endpoint.chooseServerFactory().createServerSocket(port);
            }
        } catch (BindException e) {
            throw new ExportException(JeusMessageBundles.getMessage(JeusMessage_RMI._2601, port), e);
        } catch (IOException e) {
            throw new ExportException(JeusMessageBundles.getMessage(JeusMessage_RMI._2602, port), e);
        }
        // Only the opened socket knows the port it got for port 0.
        if (port == 0) {
            endpoint.setListenPort(server.getLocalPort());
        }
        if (transportLog.isLoggable(JeusMessage_RMI._2603_LEVEL)) {
            transportLog.log(JeusMessage_RMI._2603_LEVEL, "listening on port {0}", new Object[]{server.getLocalPort()});
        }
        Thread acceptor = new Thread(this::acceptLoop, "RMI TCP Accept-" + server.getLocalPort());
        // Accept and connection threads are daemons and do not keep the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                if (transportLog.isLoggable(JeusMessage_RMI._2404_LEVEL)) {
                    transportLog.log(JeusMessage_RMI._2404_LEVEL, "(port {0}) exception: ",
                            new Object[]{server.getLocalPort()}, e);
                }
                // An accept failure on an open server socket is logged and retried; the loop ends
                // only once the socket is closed.
                if (server.isClosed()) {
                    return;
                }
                continue;
            }
            Thread handler = new Thread(() -> serve(socket), "RMI TCP Connection-" + socket.getRemoteSocketAddress());
            handler.setDaemon(true);
            handler.start();
        }
    }

    private void serve(Socket socket) {
        String clientHost = socket.getInetAddress().getHostAddress();
        if (transportLog.isLoggable(JeusMessage_RMI._2402_LEVEL)) {
            transportLog.log(JeusMessage_RMI._2402_LEVEL, "accepted socket from [{0}:{1}]",
                    new Object[]{clientHost, socket.getPort()});
        }
        try {
            // Failing to set these options is ignored; SERVER_READ_TO of 0 or less leaves the
            // socket's own timeout.
            socket.setTcpNoDelay(true);
            if (JeusRMIProperties.SERVER_READ_TO > 0) {
                socket.setSoTimeout(JeusRMIProperties.SERVER_READ_TO);
            }
        } catch (SocketException ignored) {
        }
        try {
            TCPConnection conn = TCPConnectionFactory.acceptConnection(socket);
            // acceptConnection has already closed the socket for a foreign or refused peer.
            if (conn == null) {
                return;
            }
            DataInput in = conn.getDataInput();
            // The client host is set per thread for calls on this connection and cleared in the
            // finally below.
            RemoteServer.setClientHost(clientHost);
            try {
                while (true) {
                    byte op;
                    try {
                        op = in.readByte();
                    } catch (EOFException e) {
                        return;
                    }
                    if (op == 80) {
                        // A single operation connection ends after its one call, as does any call
                        // serviceCall reports as not to be continued.
                        if (!serviceCall(new StreamRemoteCall(conn)) || !conn.isReusable()) {
                            return;
                        }
                    } else if (op == 82) {
                        conn.getDataOutput().writeByte(83);
                        // releaseOutputStream flushes the 83 to the peer.
                        conn.releaseOutputStream();
                    } else {
                        // An unknown op ends the connection, since the stream position can no
                        // longer be trusted.
                        throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._805, op));
                    }
                }
            } finally {
                RemoteServer.setClientHost(null);
            }
        } catch (IOException e) {
            if (transportLog.isLoggable(JeusMessage_RMI._2403_LEVEL)) {
                transportLog.log(JeusMessage_RMI._2403_LEVEL, "terminated with exception:", e);
            }
        } finally {
            try {
                // The socket is closed however serving ends.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
