/*
 * Scheduled task that samples the pool's current active connection count on each run and passes it
 * to the pool info's periodic recorder. It logs the data source id first when that level is
 * enabled. Each run takes exactly one sample, and what is kept from it is decided by
 * periodicallyRecordActiveConnectionNumber.
 */
package jeus.jdbc.helper;

import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.ScheduleTask;

/**
 * Periodically check the connection pool statistic info and collect information for statistics
 */
public class PeriodicConnectionPoolStatisticsChecker extends ScheduleTask {
    /**
     * logger
     */
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jdbc.connection");

    private final ConnectionPoolImpl pool;

    public PeriodicConnectionPoolStatisticsChecker(ConnectionPoolImpl pool) {
        this.pool = pool;
    }

    /**
     * Records the active connection number of the connection pool periodically
     */
    public void run() {
        ConnectionPoolStatistics   connectionPoolStatistics = pool.getConnectionPoolStatistics();
        int activeConnectionNumber = connectionPoolStatistics.getActiveConnectionNumber();

        if (logger.isLoggable(JeusMessage_JDBC._394_LEVEL)) {
            logger.log(JeusMessage_JDBC._394_LEVEL, JeusMessage_JDBC._394, pool.getDataSourceId());
        }

        // The sample goes to the pool's ConnectionPoolInfo, not back to the statistics object it
        // was read from.
        ConnectionPoolInfo connectionPoolInfo = pool.getPoolInfo();
        connectionPoolInfo.periodicallyRecordActiveConnectionNumber(activeConnectionNumber);
    }
}
