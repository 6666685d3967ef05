/*
 * Connector that opens sockets through an RMI client socket factory, then applies fixed socket
 * options and the requested read timeout.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import jeus.io.Connector;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

public class RMISocketConnector extends Connector {

  private RMIClientSocketFactory csf;
  private int selectorType;

  public RMISocketConnector(RMIClientSocketFactory csf, int selectorType) {
    this.csf = csf;
    this.selectorType = selectorType;
  }

  @Override
  protected Socket connectInternal(String hostName, int port,
                                   String localHost, int localPort,
                                   String virtualId, int connectTimeout,
                                   int readTimeout) throws IOException {
    // The local host and port, virtual id and connect timeout are not passed on; the factory alone
    // decides how the connection is made.
    Socket socket = csf.createSocket(hostName, port);
    // In non-blocking mode the socket must carry a channel, as
    // DefaultSocketChannelRMIClientSocketFactory provides; a plain Socket fails with a
    // RuntimeException.
    if(RMIPropertiesConstant.useChannel && socket.getChannel() == null) {
      throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_RMI._900));
    }
    // With linger off, close returns at once.
    socket.setSoLinger(false, 0);
    socket.setTcpNoDelay(true);
    socket.setKeepAlive(true);
    // A readTimeout of 0 leaves reads without a timeout.
    socket.setSoTimeout(readTimeout);

    return socket;
  }

}
