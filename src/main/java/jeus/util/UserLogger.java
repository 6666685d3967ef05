package jeus.util;

import java.util.logging.Handler;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

/**
 * The user logger: where the server reports the exceptions of applications (of EJBs, for one)
 * when user logging is on.
 */
public class UserLogger {
	/**
	 * The logger is named by the hierarchy constant SYSTEMUSER.
	 */
	public static final String USER_LOGGER_NAME = jeus.util.logging.JeusLoggerHierachy.SYSTEMUSER;

	private static JeusLogger logger() {
		return JeusLogger.getLogger(USER_LOGGER_NAME);
	}

	/**
	 * Logs an exception of a component, named by source.
	 */
	public static void notifyEvent(String source, Throwable exception) {
		JeusLogger logger = logger();
		// The level is checked before the throwable is handed to the logger.
		if (logger.isLoggable(Level.SEVERE))
			logger.log(Level.SEVERE, source, exception);
	}

	public static void flush() {
		for (Handler handler : logger().getHandlers())
			handler.flush();
	}

	/**
	 * The handlers are closed but stay attached to the logger.
	 */
	public static void close() {
		for (Handler handler : logger().getHandlers())
			handler.close();
	}
}
