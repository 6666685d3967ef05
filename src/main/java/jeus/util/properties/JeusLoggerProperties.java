package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusLoggerProperties extends JeusProperties {
	/**
	 * Loggers made after the server has read this publish through the async logger thread.
	 */
	public static final boolean USE_ASYNC_LOGGING = getBooleanSystemProperty("jeus.logging.async", false);

	/**
	 * With the async logger, an access record is dropped rather than waited for when the buffer
	 * is full.
	 */
	public static final boolean SKIP_ACCESS_LOG_WHEN_BUSY = getBooleanSystemProperty("jeus.logging.access.skip-when-busy", false);
}
