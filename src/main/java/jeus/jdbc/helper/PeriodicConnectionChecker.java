package jeus.jdbc.helper;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.ScheduleTask;

/**
 * The <tt>PeriodicConnectionChecker</tt> is responsible
 * for checking idle physical connections in a pool.
 */

public class PeriodicConnectionChecker extends ScheduleTask {

    /**
     * Logger.
     */
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jdbc.connection");

    /**
     * A failed pool is handled for failover and then shrunk, and idle validation is skipped for
     * that run; otherwise idle connections are validated.
     */
    private final ConnectionPoolImpl pool;

    /**
     * Creates a <tt>PeriodicConnectionChecker</tt> to monitor checks on idle
     * physical connection within the pool.
     *
     * @param pool               represents a JDBC2-compliant pool(or data source) where the physical
     *                           connection within which is going to be checked.
     */
    public PeriodicConnectionChecker(ConnectionPoolImpl pool) throws RuntimeException {
        this.pool = pool;
    }

    /**
     * Run the current thread to validate idle physical connections in the pool.
     */
    public void run() {
        // Every Throwable is swallowed so a single failure never stops later scheduled runs.
        try {
            logger.log(JeusMessage_JDBC._339_LEVEL, JeusMessage_JDBC._339, pool.getDataSourceId());
            if (pool.isFailed()) {
                // A new connection is created as a probe of whether the database is reachable
                // again.
                JDBCPhysicalConnection pcon = pool.createNewPooledConnection();
                pool.handleConnectionForFailOver(pcon);
                // Shrink the pool after handling the failed state
                pool.forcedShrink();
                return;
            }
            pool.validateIdlePhysicalConnections();
        } catch (Throwable th) {
            // Errors are ignored
            return;
        }
    }
}
