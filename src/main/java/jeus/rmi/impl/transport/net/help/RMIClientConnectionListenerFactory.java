/*
 * Supplies a new RMIConnectionListener for each client-side socket, ignoring the socket and its
 * ID, so each connection keeps its own protocol state.
 */
package jeus.rmi.impl.transport.net.help;

import java.net.Socket;

import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.SocketID;

public class RMIClientConnectionListenerFactory implements ConnectionListenerFactory {

  /** {@inheritDoc} */
  @Override
  public ConnectionListener createConnectionListener(final Socket socket,
                                                     final SocketID socketID) {
    return new RMIConnectionListener();
  }
}
