/*
 * Value form of per-data-source pool statistics, produced by
 * JDBCConnectionPoolStatsHolder.toValueObject. Because it extends the plain connection value,
 * WaitTime, UseTime and the data source name come from JDBCConnectionStatsImpl. It adds getters
 * that read pool sizes, counts and waiting threads from the map by the same keys the holder uses.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The JDBCConnectionPoolStats holds a set of
 * JDBC connection pool statistics for a specific data source.
 */
public class JDBCConnectionPoolStatsImpl extends JDBCConnectionStatsImpl implements JDBCConnectionPoolStats {

    /**
     * Fixes the serialization version; changing it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = 3282504132977195038L;

    public JDBCConnectionPoolStatsImpl(String jdbcDataSource) {
        super(jdbcDataSource);
    }

    public JDBCConnectionPoolStatsImpl(String jdbcDataSource, Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(jdbcDataSource, statMap);
    }

    public CountStatistic getCreateCount() {
        // A wrong entry type under this key, or any key below, makes the cast throw
        // ClassCastException.
        return (CountStatistic) getStatistic("CreateCount");
    }

    public CountStatistic getCloseCount() {
        return (CountStatistic) getStatistic("CloseCount");
    }

    public BoundedRangeStatistic getPoolSize() {
        return (BoundedRangeStatistic) getStatistic("PoolSize");
    }

    public BoundedRangeStatistic getFreePoolSize() {
        return (BoundedRangeStatistic) getStatistic("FreePoolSize");
    }

    public RangeStatistic getWaitingThreadCount() {
        return (RangeStatistic) getStatistic("WaitingThreadCount");
    }

    public BoundedRangeStatistic getMinPoolSize() {
        return (BoundedRangeStatistic) getStatistic("MinPoolSize");
    }

    public BoundedRangeStatistic getMaxPoolSize() {
        return (BoundedRangeStatistic) getStatistic("MaxPoolSize");
    }

}
