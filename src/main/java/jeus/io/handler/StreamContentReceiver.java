package jeus.io.handler;

/**
 * Takes the messages read from a connection.
 */
public interface StreamContentReceiver {
	/**
	 * Whether the messages of one connection must be handled one after another.
	 */
	boolean requireSequentialProcess();

	/**
	 * Runs on the reading thread, once per message in arrival order; header is null when the
	 * reader gave none.
	 */
	void receiveContent(Object content, StreamHandler streamHandler, byte[] header);

	/**
	 * Reading failed; the connection is closed after this.
	 */
	void receiveException(Exception e, StreamHandler streamHandler);
}
