package jeus.net;

/**
 * Receives the reply to a request written with {@link SocketStream#write(Object, ReplyListener)}.
 */
public interface ReplyListener {
	/**
	 * Called with the reply message: a byte[] for a byte reply, else the object read.
	 */
	void replyReceived(Object reply);

	/**
	 * Called when no reply can come, because the connection was lost.
	 */
	void replyFailed(Exception cause);
}
