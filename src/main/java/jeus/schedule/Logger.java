package jeus.schedule;

import jeus.util.logging.JeusLogger;

/**
 * Holds the logger of the scheduler.
 */
final class Logger {
	/**
	 * All scheduler classes log under the one name "jeus.schedule".
	 */
	static final JeusLogger logger = JeusLogger.getLogger("jeus.schedule");

	/**
	 * No instances; only the static logger is used.
	 */
	private Logger() {
	}
}
