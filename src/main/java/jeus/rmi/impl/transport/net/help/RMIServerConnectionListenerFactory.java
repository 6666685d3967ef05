/*
 * Supplies a new RMIAcceptorConnectionListener for each server-side socket, ignoring the socket
 * and its ID; those listeners share only their static executor and timeout.
 */
package jeus.rmi.impl.transport.net.help;

import java.net.Socket;

import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.SocketID;

public class RMIServerConnectionListenerFactory implements ConnectionListenerFactory {

  /** {@inheritDoc} */
  @Override
  public ConnectionListener createConnectionListener(
          final Socket socket,
          final SocketID socketID) {
    return new RMIAcceptorConnectionListener();
  }
}
