package jeus.net;

import java.net.SocketException;

/**
 * Events of one connection of an endpoint.
 */
public interface ConnectionListener {
	/**
	 * The socket of an outgoing connection is connected; the handshake has not been made yet.
	 */
	void connectionConnected(SocketStream sockStream) throws SocketException;

	/**
	 * The peer accepted an outgoing connection.
	 *
	 * @param connectionType  type of the connection
	 * @param piggybackedData the data the peer's listener put in its answer
	 */
	void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception;

	/**
	 * Runs the processing of a received message, on this thread or another.
	 *
	 * @param isReplyPacket whether the message is a reply to a request of this side
	 */
	void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message);

	/**
	 * Gives the data sent with a control message.
	 *
	 * @param msgType 1 for the connect request
	 */
	Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData);

	/**
	 * A message came that is not a reply to a request of this side.
	 */
	void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception;

	/**
	 * The connection is closed.
	 *
	 * @param exception why, or null for an orderly close
	 */
	void connectionClosed(Exception exception, SocketStream sockStream);
}
