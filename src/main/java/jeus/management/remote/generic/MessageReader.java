package jeus.management.remote.generic;

import javax.management.remote.message.Message;

/**
 * Takes the messages that a message connection receives, and the failure that ends it, as they
 * arrive instead of through a blocking read.
 */
public interface MessageReader {
	void readMessage(Message msg);

	/**
	 * Reports the failure that ends the connection, instead of a read throwing it.
	 */
	void connectionException(Exception ex);
}
