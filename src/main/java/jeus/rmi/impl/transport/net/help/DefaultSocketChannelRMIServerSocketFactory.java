/*
 * Creates RMI server sockets backed by a ServerSocketChannel and binds each to the given port on
 * the wildcard address. Port 0 lets the system pick a free port, and the returned socket keeps its
 * channel.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.rmi.server.RMIServerSocketFactory;

public class DefaultSocketChannelRMIServerSocketFactory implements RMIServerSocketFactory, Serializable {

  public DefaultSocketChannelRMIServerSocketFactory() {
  }

  @Override
  public ServerSocket createServerSocket(int port) throws IOException {
    ServerSocketChannel sc = ServerSocketChannel.open();
    ServerSocket sock = sc.socket();
    InetSocketAddress addr = new InetSocketAddress(port);

    sock.bind(addr);

    return sock;
  }
}
