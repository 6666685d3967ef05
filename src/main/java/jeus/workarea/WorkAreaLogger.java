package jeus.workarea;

import jeus.util.logging.JeusLogger;

/**
 * Holds the logger of the work area.
 */
final class WorkAreaLogger {
    /**
     * One logger named "jeus.workarea" is shared by the whole package.
     */
    static final JeusLogger logger = JeusLogger.getLogger("jeus.workarea");

    private WorkAreaLogger() {
    }
}
