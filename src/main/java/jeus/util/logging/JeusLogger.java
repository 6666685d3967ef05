package jeus.util.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.async.JeusAsyncLogger;
import jeus.util.message.JeusMessageBundles;

/**
 * The logger of the server, on top of java.util.logging. Messages are given by the message ids
 * of the JeusMessage catalogs and their arguments, and are resolved through JeusMessageBundles.
 * Loggers are created once per name by {@link #getLogger(String)} and registered with the
 * LogManager so that the usual name hierarchy applies.
 */
public class JeusLogger extends Logger {
	/**
	 * Every logger made by getLogger, by name. The LogManager keeps loggers only weakly, so this map
	 * keeps them (and their levels and handlers) alive.
	 */
	private static final Map<String, JeusLogger> loggers = new ConcurrentHashMap<String, JeusLogger>();

	/**
	 * Set by setLogOffInThread: while set, nothing is logged from the current thread.
	 */
	private static final ThreadLocal<Boolean> logOffInThread = new ThreadLocal<Boolean>();

	private volatile boolean printEnvRoot;
	private volatile SmtpHandler smtpHandler;

	/**
	 * Decides once, before the first logger is made, whether loggers publish through the async ring
	 * buffer (JeusAsyncLogger) or log on the caller's thread.
	 */
	public static class UseAsyncFieldHolder {
		/**
		 * Loggers made before setUseAsyncLogging runs are plain ones; loggers already made keep
		 * their kind.
		 */
		private static volatile boolean useAsync;

		public static void setUseAsyncLogging() {
			useAsync = jeus.util.properties.JeusLoggerProperties.USE_ASYNC_LOGGING;
		}

		static boolean isUseAsync() {
			return useAsync;
		}
	}

	public JeusLogger(String name) {
		// No resource bundle: messages are resolved through JeusMessageBundles before the record
		// is made.
		super(name, null);
	}

	public static JeusLogger getLogger(String name) {
		// Fast path without the lock, since the map is concurrent.
		JeusLogger logger = loggers.get(name);
		if (logger != null)
			return logger;
		// The root is made first so that, when the LogManager registers this logger, it finds the
		// server's root as an ancestor. Names outside the root don't recurse.
		if (name.startsWith(JeusLoggerHierachy.ROOT + "."))
			getLogger(JeusLoggerHierachy.ROOT); // the root of the server's loggers comes first
		synchronized (loggers) {
			// Checked again under the lock so that one name never gets two loggers.
			logger = loggers.get(name);
			if (logger != null)
				return logger;
			logger = UseAsyncFieldHolder.isUseAsync() ? new JeusAsyncLogger(name) : new JeusLogger(name);
			LogManager manager = LogManager.getLogManager();
			// addLogger returns false when the name is taken. That logger becomes the parent, so
			// records still reach its handlers, but the LogManager keeps returning the other
			// logger for the name.
			if (!manager.addLogger(logger)) {
				// a plain logger already stands under this name: hand on to it
				Logger existing = manager.getLogger(name);
				if (existing != null)
					logger.setParent(existing);
			}
			if (JeusLoggerHierachy.ROOT.equals(name)) {
				// the server's loggers print to the console until the configuration says otherwise
				logger.addHandler(new ConsoleHandler());
				// The root's records don't go on to the java.util.logging root handlers, so the
				// console doesn't print them twice.
				logger.setUseParentHandlers(false);
			}
			// Put last, under the lock, so other threads only ever get a logger that is fully set
			// up.
			loggers.put(name, logger);
			return logger;
		}
	}

	/**
	 * The logger named after the class.
	 */
	public static JeusLogger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}

	public static String[] getLoggerNames() {
		List<String> names = new ArrayList<String>(loggers.keySet());
		java.util.Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Turns logging off for the current thread until unsetLogOffInThread is called.
	 */
	public static void setLogOffInThread() {
		logOffInThread.set(Boolean.TRUE);
	}

	public static void unsetLogOffInThread() {
		logOffInThread.remove();
	}

	private static boolean isLogOffInThread() {
		// Any value counts; removal is what turns logging back on.
		return logOffInThread.get() != null;
	}

	@Override
	public boolean isLoggable(Level level) {
		// The per-thread switch is checked before any level.
		if (isLogOffInThread())
			return false;
		return super.isLoggable(level);
	}

	/**
	 * The level in force: this logger's own level, or else the nearest ancestor's.
	 */
	public Level getEffectiveLevel() {
		Logger logger = this;
		while (logger != null) {
			Level level = logger.getLevel();
			if (level != null)
				return level;
			logger = logger.getParent();
		}
		// INFO is used when no logger up the chain has a level.
		return Level.INFO;
	}

	public boolean isPrintEnvRoot() {
		return printEnvRoot;
	}

	// messages given by id ===============================================

	public void log(Level level, int msgNum) {
		if (!isLoggable(level))
			return;
		log(level, null, null, msgNum, null, null);
	}

	/**
	 * Logs message msgNum with its arguments. An Object[] given alone (or followed by a Throwable)
	 * holds the arguments; a Throwable given last is also logged as the thrown exception.
	 */
	public void log(Level level, int msgNum, Object... params) {
		if (!isLoggable(level))
			return;
		log(level, null, null, msgNum, argumentsOf(params), thrownOf(params));
	}

	public void logp(Level level, String sourceClass, String sourceMethod, int msgNum) {
		if (!isLoggable(level))
			return;
		log(level, sourceClass, sourceMethod, msgNum, null, null);
	}

	public void logp(Level level, String sourceClass, String sourceMethod, int msgNum, Object... params) {
		if (!isLoggable(level))
			return;
		log(level, sourceClass, sourceMethod, msgNum, argumentsOf(params), thrownOf(params));
	}

	/**
	 * Logs a message of the catalogs. The level has been checked by the caller.
	 */
	public void log(Level level, String sourceClass, String sourceMethod, int msgNum, Object[] params, Throwable thrown) {
		// A missing argument list becomes an empty array.
		String msg = JeusMessageBundles.getMessage(msgNum, params == null ? new Object[0] : params);
		// Catalog messages are resolved here, so the text is marked raw and the formatters print
		// it as it is. Every catalog message is typed ERROR_RECORD whatever its level.
		JeusLogRecord record = newRecord(level, sourceClass, sourceMethod, msg, null, thrown, JeusLogRecord.Type.ERROR_RECORD, true);
		// the code of the message ("JMX-5"), which the formatter prints before the text
		record.setMessageObject(ErrorMsgManager.getErrMessage(msgNum));
		super.log(record);
	}

	/**
	 * Makes the record and hands it to the handlers. With isRaw the message is printed as it is,
	 * without formatting its arguments.
	 */
	public void log(Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown, JeusLogRecord.Type type,
			boolean isRaw) {
		super.log(newRecord(level, sourceClass, sourceMethod, msg, params, thrown, type, isRaw));
	}

	private JeusLogRecord newRecord(Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown,
			JeusLogRecord.Type type, boolean isRaw) {
		JeusLogRecord record = JeusLogRecord.newDefaultInstance(level, msg);
		record.setLoggerName(getName());
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setParameters(params);
		record.setThrown(thrown);
		record.setType(type == null ? JeusLogRecord.Type.RECORD : type);
		record.setRealThreadID(Thread.currentThread().getId());
		// Raw text is kept for every formatter (null formatter), so the parameters are never
		// formatted into it.
		if (isRaw && msg != null)
			record.setFormattedMessage(null, msg);
		if (printEnvRoot && record.getType() == JeusLogRecord.Type.ERROR_RECORD)
			record.setAppName(jeus.util.EnvironmentCall.getEnvName());
		return record;
	}

	/**
	 * Logs one access record (request, response and the processing time) at INFO.
	 */
	public void accessLog(Object request, Object response, long processingTime, long lastCompletionTime) {
		// Access records are gated at INFO whatever the caller's level.
		if (!isLoggable(Level.INFO))
			return;
		JeusLogRecord record = JeusLogRecord.newDefaultInstance(Level.INFO, "");
		record.setLoggerName(getName());
		record.setType(JeusLogRecord.Type.ACCESS_RECORD);
		record.setRequest(request);
		record.setResponse(response);
		record.setProcessingTime(processingTime);
		// A time of 0 or less keeps the record's creation time.
		if (lastCompletionTime > 0)
			record.setMillis(lastCompletionTime);
		super.log(record);
	}

	// plain text messages ================================================

	public void log(String msg) {
		log(Level.INFO, msg);
	}

	public void log(String msg, Throwable thrown) {
		log(Level.SEVERE, msg, thrown);
	}

	public void warning(String msg, Throwable thrown) {
		log(Level.WARNING, msg, thrown);
	}

	public void debug(String msg, Throwable thrown) {
		log(Level.FINE, msg, thrown);
	}

	/**
	 * Prints the text as it is to the handlers whatever the levels are, but not when logging is off
	 * in this thread.
	 */
	public void directLog(String msg) {
		if (isLogOffInThread())
			return;
		// SEVERE passes every handler whose level is SEVERE or lower. Handler filters and levels
		// still apply.
		JeusLogRecord record = JeusLogRecord.newDefaultInstance(Level.SEVERE, msg);
		record.setLoggerName(getName());
		record.setFormattedMessage(null, msg);
		Logger logger = this;
		while (logger != null) {
			// Logger-level filters are skipped. Parent handlers are climbed as Logger.log climbs
			// them, stopping where useParentHandlers is false.
			for (Handler handler : logger.getHandlers())
				handler.publish(record);
			if (!logger.getUseParentHandlers())
				break;
			logger = logger.getParent();
		}
	}

	@Override
	public void log(LogRecord record) {
		// The per-thread switch applies to records handed in directly too.
		if (isLogOffInThread())
			return;
		super.log(record);
	}

	/**
	 * Flushes the handlers of this logger.
	 */
	public void flush() {
		for (Handler handler : getHandlers())
			handler.flush();
	}

	/**
	 * Closes the handlers of this logger.
	 */
	public void close() {
		for (Handler handler : getHandlers())
			handler.close();
	}

	// mail notification ==================================================

	public void setSmtpHandler(SmtpHandler smtpHandler) {
		this.smtpHandler = smtpHandler;
	}

	/**
	 * Sends the message by the mail handler set by setSmtpHandler, if any, whatever that handler's
	 * own filter says.
	 */
	public void sendEmailNotification(Level level, String subject, String msg) {
		SmtpHandler handler = smtpHandler;
		// This logger's level is checked, not the mail handler's own level or filter.
		if (handler == null || !isLoggable(level))
			return;
		handler.sendMail(subject, msg);
	}

	// arguments ==========================================================

	private static Object[] argumentsOf(Object[] params) {
		if (params == null || params.length == 0)
			return null;
		// (l, n, new Object[]{a, b}) gives arguments a, b. (l, n, array, ex) gives the array, with
		// ex as the thrown exception. (l, n, a, ex) keeps ex among the arguments and also logs it
		// as thrown.
		if (params[0] instanceof Object[] && (params.length == 1 || (params.length == 2 && params[1] instanceof Throwable)))
			return (Object[]) params[0];
		return params;
	}

	private static Throwable thrownOf(Object[] params) {
		if (params == null || params.length == 0)
			return null;
		Object last = params[params.length - 1];
		// Only a Throwable in the last place counts.
		return last instanceof Throwable ? (Throwable) last : null;
	}
}
