/*
 * Component creator whose unified transport connector opens sockets through the RMI client socket
 * factory stored at construction. The SSL context and config passed to
 * createUnifiedTransportConnector do not reach that connector.
 */
package jeus.rmi.impl.transport.net.help;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ssl.SSLContext;

import jeus.io.Connector;
import jeus.io.helper.IOComponentCreator;
import jeus.util.protocol.ssl.SSLConfig;

public class RMIIOComponentCreator extends IOComponentCreator {

  private RMIClientSocketFactory csf;

  public RMIIOComponentCreator(int selectorType, RMIClientSocketFactory csf,
                               RMIServerSocketFactory ssf, String creatorName, final int expectedMaxClient) {
    super(selectorType, creatorName);
    this.csf = csf;
  }

  public Connector createUnifiedTransportConnector(SSLContext sslContext, SSLConfig sslConfig)
  {
    // selectorType is the inherited field, set by the superclass constructor call.
    return new RMISocketConnector(csf, selectorType);
  }
}
