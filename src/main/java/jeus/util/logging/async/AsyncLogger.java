package jeus.util.logging.async;

import java.util.Map;
import java.util.logging.Formatter;

import jeus.util.logging.JeusLogRecord;

/**
 * A logger whose records are handed to its handlers on the async logger thread.
 */
public interface AsyncLogger {
	/**
	 * Hands the record to the AsyncHandlers of the logger and of its parents, each with the text
	 * its formatter made on the logging thread.
	 */
	void actualLog(JeusLogRecord record, Map<Formatter, String> formatMsgMap);
}
