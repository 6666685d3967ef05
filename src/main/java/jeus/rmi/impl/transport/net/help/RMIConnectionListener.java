/*
 * Client side of the RMI handshake on the jeus network layer. getPiggybackData writes the chosen
 * protocol into byte 6 of the outgoing handshake and keeps it in the protocol field.
 * connectionAccepted reads that field and checks the server's acknowledgement only when it is 75,
 * adjusting the socket timeout around the check. receiveMessage ignores incoming messages, and
 * runDelegatedTask either pools the processing or runs it inline.
 */
package jeus.rmi.impl.transport.net.help;

import java.net.Socket;
import java.rmi.ConnectIOException;
import java.util.concurrent.Executor;

import jeus.net.ConnectionListenerSupport;
import jeus.net.SocketStream;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.proxy.RMISocketInfo;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusRMIProperties;

public class RMIConnectionListener extends ConnectionListenerSupport {

  /**
   * Read timeout put on the socket during the acknowledgement step.
   */
  private final static int handshakeTimeout
          = JeusRMIProperties.CLIENT_HANDSHAKE_TO;
  /**
   * Read timeout used after the handshake, but only when the socket had no timeout before it.
   */
  private final static int responseTimeout
          = JeusRMIProperties.CLIENT_READ_TO;

  /**
   * Stays 0 until getPiggybackData sees the handshake message, then becomes 75 for reusable
   * sockets or 76 otherwise; with 0 or 76 connectionAccepted skips the ack check.
   */
  private byte protocol;

  /**
   * Stays null unless the client process pool is enabled; runDelegatedTask checks the same
   * property before using it.
   */
  private static Executor executor = null;

  static
  {
    if (JeusRMIProperties.ENABLE_CLIENT_PROCESS_POOL) {
      executor = ManagedThreadPoolFactory.createManagedThreadPool(
          "RMIConnectionListener",
          JeusRMIProperties.CLIENT_PROCESS_POOL_SIZE);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void connectionAccepted(SocketStream sockStream,
                                 int connectionType,
                                 Object piggybackedData) throws ConnectIOException {
    if (logger.isLoggable(JeusMessage_RMI._807_LEVEL))
      logger.log(JeusMessage_RMI._807_LEVEL, "rmi jeus connection from {0} is accepted", sockStream);
    if (protocol == 75) {
      byte[] ack = (byte[]) piggybackedData;
      Socket sock = sockStream.getSocket();
      // If getSoTimeout fails this stays 0, so responseTimeout is applied afterwards.
      int originalSoTimeout = 0;
      try {
        originalSoTimeout = sock.getSoTimeout();
        sock.setSoTimeout(handshakeTimeout);
      } catch (Exception e) {
      }
      // 78 acknowledges the protocol, 79 rejects it
      if (ack[0] != 78) {
        // On rejection the handshake timeout stays on the socket, because the restore below is
        // skipped.
        throw new ConnectIOException(ack[0] == 79 ?
                JeusMessageBundles.getMessage(JeusMessage_RMI._808) : JeusMessageBundles.getMessage(JeusMessage_RMI._809));
      }
      if (Transport.transportLog.isLoggable(JeusMessage_RMI._810_LEVEL))
        Transport.transportLog.log(JeusMessage_RMI._810_LEVEL, "using {0} : {1}",
                new Object[]{sock.getInetAddress().getHostName(), sock.getPort()});
      try {
        // Example: an original timeout of 0 gives responseTimeout, while an original of 5000 is
        // restored as 5000.
        sock.setSoTimeout(originalSoTimeout != 0 ? originalSoTimeout : responseTimeout);
      } catch (Exception e) {
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {

  }

  public boolean isReusable(Socket socket) {
    // Only RMISocketInfo sockets can refuse reuse; any other socket, and null, count as reusable.
    if (socket != null && socket instanceof RMISocketInfo) {
      return ((RMISocketInfo) socket).isReusable();
    }

    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
    if (JeusRMIProperties.ENABLE_CLIENT_PROCESS_POOL) {
      executor.execute(messageProcessor);
    } else {
      messageProcessor.run();
    }
  }

  /** {@inheritDoc} */
  @Override
  public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
    // on the handshake message, byte 6 carries the chosen protocol
    if (msgType == 1) {
      // Choosing 75 makes the server send the acknowledgement byte; 76 gets no ack from the
      // server.
      if (isReusable(sockStream.getSocket())) {
        protocol = 75;
      } else {
        protocol = 76;
      }

      byte[] data = (byte[]) piggybackedData;
      // The handshake buffer is changed in place, and the same array is returned below.
      data[6] = protocol;
    }

    return piggybackedData;
  }

  /** {@inheritDoc} */
  @Override
  public void connectionClosed(Exception connectionCloseException, SocketStream socketStream) {
    if (logger.isLoggable(JeusMessage_RMI._811_LEVEL)) {
      logger.log(JeusMessage_RMI._811_LEVEL, "rmi jeus connection from {0} is closed", socketStream);
      if (connectionCloseException != null)
        connectionCloseException.printStackTrace();
    }
  }
}
