/*
 * Creates RMI client sockets by opening a SocketChannel and connecting its socket, so each
 * returned socket has a non-null channel, which RMISocketConnector requires in non-blocking mode.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.rmi.server.RMIClientSocketFactory;

public class DefaultSocketChannelRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

  public DefaultSocketChannelRMIClientSocketFactory() {
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    SocketChannel sc = SocketChannel.open();
    Socket sock = sc.socket();
    // Connects with no timeout, so this call blocks until the connection is made or fails.
    sock.connect(new InetSocketAddress(host, port));

    return sock;
  }
}
