package jeus.security.util;

import jeus.util.logging.JeusLogger;

/**
 * Holds the logger that the security classes share.
 */
public class LoggerUtil {

    /**
     * The logger of the security service.
     */
    public static final JeusLogger logger = JeusLogger.getLogger("jeus.security");

    /**
     * No instances; use the static logger.
     */
    private LoggerUtil() {
    }
}
