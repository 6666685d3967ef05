package jeus.util.logging.async;

import jeus.util.logging.JeusLogRecord;

/**
 * A handler that takes records from the async logger thread, already formatted.
 */
public interface AsyncHandler {
	/**
	 * Called on the async logger thread. formattedMessage was made earlier on the thread that
	 * logged.
	 */
	void aPublish(JeusLogRecord record, String formattedMessage);
}
