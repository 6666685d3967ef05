package jeus.rmi.impl.runtime;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for the RMI runtime. Wraps a java.util.logging logger and carries the two RMI log
 * levels: BRIEF and VERBOSE, as the JDK's own RMI runtime defines them.
 */
public final class Log {

    /** Level for brief RMI logging (LogStream.BRIEF). */
    public static final Level BRIEF = Level.FINE;

    /** Level for verbose RMI logging (LogStream.VERBOSE). */
    public static final Level VERBOSE = Level.FINER;

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns the log of the given logger name. The override is a LogStream level (SILENT, BRIEF or
     * VERBOSE; -1 when none is set); it applies when the logger has no level of its own.
     *
     * @param loggerName logger name
     * @param oldLogName name of the old LogStream log, kept for the callers' shape
     * @param override   LogStream level, or -1
     */
    public static Log getLog(String loggerName, String oldLogName, int override) {
        Logger logger = Logger.getLogger(loggerName);
        Level level = toLevel(override);
        // A level the logger already has, for example from logging configuration, wins over the
        // override.
        if (level != null && logger.getLevel() == null) {
            logger.setLevel(level);
        }
        return new Log(logger);
    }

    /**
     * Returns the log of the given logger name, at BRIEF when alwaysLog is set.
     */
    public static Log getLog(String loggerName, String oldLogName, boolean alwaysLog) {
        // -1 is the "no override" value that toLevel maps to null.
        return getLog(loggerName, oldLogName, alwaysLog ? jeus.rmi.spec.server.LogStream.BRIEF : -1);
    }

    private static Level toLevel(int override) {
        if (override == jeus.rmi.spec.server.LogStream.SILENT) {
            return Level.OFF;
        } else if (override == jeus.rmi.spec.server.LogStream.BRIEF) {
            return BRIEF;
        } else if (override == jeus.rmi.spec.server.LogStream.VERBOSE) {
            return VERBOSE;
        }
        // Any other value gives no level, so the logger is left as it is.
        return null;
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable thrown) {
        logger.log(level, message, thrown);
    }

    /**
     * Logs a message pattern in MessageFormat form with its arguments.
     */
    public void log(Level level, String pattern, Object[] params) {
        if (logger.isLoggable(level)) {
            // The message is formatted only when it will be logged. With null params the pattern
            // is logged as it stands, with no MessageFormat quoting applied.
            logger.log(level, params == null ? pattern : MessageFormat.format(pattern, params));
        }
    }

    /**
     * Logs a message pattern with its arguments and a throwable.
     */
    public void log(Level level, String pattern, Object[] params, Throwable thrown) {
        if (logger.isLoggable(level)) {
            logger.log(level, params == null ? pattern : MessageFormat.format(pattern, params), thrown);
        }
    }
}
