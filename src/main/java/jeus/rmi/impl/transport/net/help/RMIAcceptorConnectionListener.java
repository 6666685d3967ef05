/*
 * Handles the server side of incoming RMI connections on the jeus network layer. connectionAllowed
 * checks the handshake header sent by the peer, tunes the socket and writes the reply packet, or
 * destroys the stream when the header does not match. receiveMessage then decodes each message
 * through the JeusServerConnection for the stream and either runs a remote call through Transport
 * or answers a ping. runDelegatedTask decides whether that processing runs on a shared pool or on
 * the calling thread. connectionClosed closes every connection registered for the stream.
 */
package jeus.rmi.impl.transport.net.help;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Executor;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketStream;
import jeus.rmi.impl.transport.StreamRemoteCall;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.net.JeusConnection;
import jeus.rmi.impl.transport.net.JeusServerConnection;
import jeus.rmi.spec.RemoteCall;
import jeus.util.ByteUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusRMIProperties;

public class RMIAcceptorConnectionListener extends AcceptorConnectionListenerSupport {

  /**
   * Single-byte reply payload 78, which the client listener's connectionAccepted checks as the
   * acknowledgement; it is shared by all instances, so its contents must stay unchanged.
   */
  private static byte[] protocolAck = new byte[]{78};

  /**
   * Stays null unless the server process pool is enabled; runDelegatedTask checks the same
   * property before using it.
   */
  private static Executor executor = null;
  /**
   * A value of zero or less leaves the socket's read timeout as it was.
   */
  private final static int connectionReadTimeout
          = JeusRMIProperties.SERVER_READ_TO;

  static
  {
    if (JeusRMIProperties.ENABLE_SERVER_PROCESS_POOL) {
      executor = ManagedThreadPoolFactory.createManagedThreadPool(
          "RMIAcceptorConnectionListener",
          JeusRMIProperties.SERVER_PROCESS_POOL_SIZE);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectionAllowed(SocketStream sockStream,
                                NetworkControlPacket packet,
                                int connectionType,
                                Object piggybackedData)
          throws IOException {
    if (logger.isLoggable(JeusMessage_RMI._800_LEVEL))
      logger.log(JeusMessage_RMI._800_LEVEL, " rmi jeus connection from {0} is allowed", sockStream);

    Socket socket = sockStream.getSocket();
    try {
      // Failures setting either option are swallowed, and the handshake continues without that
      // option.
      socket.setTcpNoDelay(true);
    } catch (Exception e) {
    }

    try {
      if (connectionReadTimeout > 0) {
        socket.setSoTimeout(connectionReadTimeout);
      }
    } catch (Exception e) {
    }

    // Bytes 0 to 3 are read as the magic int, bytes 4 and 5 as an unsigned version, and byte 6 as
    // the protocol the client wrote in getPiggybackData; a header shorter than seven bytes fails
    // here.
    byte[] header = (byte[]) piggybackedData;
    int magic = ByteUtil.convertToInt(header);
    int version = ByteUtil.convertToUnsignedShort(header, 4);
    byte protocol = header[6];

    // only protocol 75 gets the acknowledgement byte in the reply
    if (protocol == 75) {
      // The ack is attached before the magic check but is only written if that check passes; the
      // protocol is recorded against the stream for later use.
      packet.setData(protocolAck);
      JeusServerConnection.setProtocol(sockStream, protocol);
    }

    // the peer must send the expected magic number and version 2
    if (magic != 1246907721 || version != 2) {
      if (logger.isLoggable(JeusMessage_RMI._801_LEVEL))
        logger.log(JeusMessage_RMI._801_LEVEL, "destroy the socketStream because magic and version" +
                " are different from peer's : ", sockStream);
      // A mismatched peer gets no reply at all: its stream is destroyed and the packet is never
      // written.
      sockStream.destroy();
      return;
    }

    sockStream.write(packet);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo)
          throws IOException {
    if (logger.isLoggable(JeusMessage_RMI._802_LEVEL))
      logger.log(JeusMessage_RMI._802_LEVEL, "rmi jeus connection from {0} is received message", sockStream);

    if (!(obj instanceof byte[]))
      throw new IOException("msg is not byte[] " + obj);

    byte[] data = (byte[]) obj;

    JeusServerConnection conn = JeusServerConnection.getConnection(sockStream);
    // The whole message is loaded into the connection's input, so the two readByte calls and the
    // StreamRemoteCall consume it in order.
    conn.setByteArrayInputStream(data);
    // message type, then service type (80 = call, 82 = ping)
    switch (conn.getDataInput().readByte()) {
      // Only message type 2 is serviced. For example, bytes {2, 80, ...} run a call and {2, 82}
      // answer a ping, while {1, ...} or {2, 81} fall through to the exception below.
      case 2:
        switch (conn.getDataInput().readByte()) {
          case 80:
            if (logger.isLoggable(JeusMessage_RMI._803_LEVEL))
              logger.log(JeusMessage_RMI._803_LEVEL, "rmi jeus connection from {0} is received a Call message", sockStream);

            RemoteCall call = new StreamRemoteCall(conn);
            Transport.serviceCall(call);
            // The connection is released only after serviceCall returns normally.
            JeusServerConnection.free(sockStream, conn);
            return;
          case 82:
            if (logger.isLoggable(JeusMessage_RMI._804_LEVEL))
              logger.log(JeusMessage_RMI._804_LEVEL, "rmi jeus connection from {0} is received a Ping message", sockStream);
            // The ping reply is the single byte 83.
            sockStream.writeReply(new byte[]{83});
            JeusServerConnection.free(sockStream, conn);
            return;
        }
    }
    // The message reports data[0], the message type, even when the unrecognised value was the
    // service byte.
    throw new IOException(JeusMessageBundles.getMessage(JeusMessage_RMI._805, data[0]));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
    // With the pool enabled the processor runs asynchronously; otherwise it finishes on the
    // caller's thread before this method returns.
    if (JeusRMIProperties.ENABLE_SERVER_PROCESS_POOL) {
      executor.execute(messageProcessor);
    } else {
      messageProcessor.run();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectionClosed(Exception connectionCloseException, SocketStream socketStream) {
    if (logger.isLoggable(JeusMessage_RMI._806_LEVEL)) {
      logger.log(JeusMessage_RMI._806_LEVEL, "rmi jeus connection from {0} is closed", socketStream);
      if (connectionCloseException != null)
        connectionCloseException.printStackTrace();
    }

    Vector cons = JeusServerConnection.getConnections(socketStream);
    // Null means no connections were registered for this stream.
    if (cons == null) {
      return;
    }
    for (int i = 0; i < cons.size(); i++) {
      JeusConnection con = (JeusConnection) cons.elementAt(i);
      try {
        // A failure is printed and the loop moves on, so one failed close does not leave the rest
        // open.
        con.closeInternal();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
