package jeus.util.logging;

import java.io.PrintStream;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

import jeus.util.logging.async.AsyncHandler;

/**
 * Prints the records to the standard output.
 */
public class ConsoleHandler extends JeusHandler implements AsyncHandler {
	public ConsoleHandler() {
		setName("ConsoleHandler");
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record))
			return;
		String text;
		try {
			text = getFormatter().format(record);
		} catch (Exception e) {
			// A record that fails to format is dropped and reported to the error manager.
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
			return;
		}
		print(text);
	}

	public void aPublish(JeusLogRecord record, String formattedMessage) {
		// The async path hands in text formatted elsewhere; a null text skips the record.
		if (formattedMessage != null && isLoggable(record))
			print(formattedMessage);
	}

	private void print(String text) {
		PrintStream out = System.out;
		// Locking System.out keeps one record's text together with other writers that lock it too.
		// The flush makes each record appear at once.
		synchronized (out) {
			out.print(text);
			out.flush();
		}
	}

	@Override
	public void flush() {
		System.out.flush();
	}

	@Override
	public void close() {
		flush();
	}
}
