package jeus.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The format of the server's logs, one record a line:
 * "[yyyy.MM.dd HH:mm:ss][LEVEL] [JVM-thread] [logger] message", then the stack of the thrown
 * exception. The log extractor reads the time at the start of the line.
 */
public class SimpleFormatter extends Formatter {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/**
	 * SimpleDateFormat keeps state while formatting, so each thread gets its own.
	 */
	private final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		}
	};

	/**
	 * Whether what the applications print to the standard output (the records of the logger
	 * "jeus.stdout") is written as it is, without time and level.
	 */
	private static volatile boolean logStdoutToRawFormat = true;

	public static final String STDOUT_LOGGER_NAME = "jeus.stdout";

	public static void setLogStdoutToRawFormat(boolean raw) {
		logStdoutToRawFormat = raw;
	}

	/**
	 * The innermost cause of the exception, or null when it has none.
	 */
	public static Throwable getCauseException(Throwable t) {
		// Example: t caused by A, A caused by B gives B; t with no cause gives null, not t. The
		// loop stops on a cause that is its own cause.
		Throwable cause = t == null ? null : t.getCause();
		if (cause == null)
			return null;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause;
	}

	public SimpleFormatter() {
	}

	/**
	 * @param properties the formatter properties of the configuration; the format has no options
	 */
	public SimpleFormatter(Map<String, String> properties) {
	}

	@Override
	public String format(LogRecord record) {
		// A raw stdout line is the message alone; a thrown exception is not printed.
		if (logStdoutToRawFormat && STDOUT_LOGGER_NAME.equals(record.getLoggerName()))
			return formatMessage(record) + LINE_SEPARATOR;
		StringBuilder sb = new StringBuilder(128);
		sb.append('[').append(dateFormat.get().format(new Date(record.getMillis()))).append("][").append(record.getLevel().getName()).append("] [");
		long threadId = record.getThreadID();
		String jvmId = JeusLogRecord.JVM_ID;
		String appName = null;
		String message = null;
		if (record instanceof JeusLogRecord) {
			JeusLogRecord jeusRecord = (JeusLogRecord) record;
			// LogRecord's thread ID is an int of its own; a positive real thread ID replaces it.
			if (jeusRecord.getRealThreadID() > 0)
				threadId = jeusRecord.getRealThreadID();
			if (jeusRecord.getJvmId() != null)
				jvmId = jeusRecord.getJvmId();
			appName = jeusRecord.getAppName();
			message = jeusRecord.getFormattedMessage(this);
		}
		sb.append(jvmId).append('-').append(threadId).append("] [").append(record.getLoggerName()).append("] ");
		if (appName != null)
			sb.append('[').append(appName).append("] ");
		// A String message object appears in brackets before the message text.
		if (record instanceof JeusLogRecord && ((JeusLogRecord) record).getMessageObject() instanceof String)
			sb.append('[').append(((JeusLogRecord) record).getMessageObject()).append("] ");
		// Without a JeusLogRecord message the standard formatMessage result is used.
		sb.append(message != null ? message : formatMessage(record));
		sb.append(LINE_SEPARATOR);
		Throwable thrown = record.getThrown();
		if (thrown != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			thrown.printStackTrace(pw);
			pw.flush();
			sb.append(sw);
		}
		return sb.toString();
	}
}
