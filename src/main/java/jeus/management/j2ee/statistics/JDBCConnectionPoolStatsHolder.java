/*
 * Per-data-source pool statistics holder that adds pool sizes, counts and waiting threads to the
 * WaitTime and UseTime it inherits from JDBCConnectionStatsHolder. Each getter casts the entry
 * stored under a fixed key. toValueObject builds the pool-specific value object, so
 * JDBCStatsHolder can collect it as pool statistics.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * The JDBCConnectionPoolStatsHolder holds a set of
 * JDBC connection pool statistics for a specific data source.
 */
public class JDBCConnectionPoolStatsHolder extends JDBCConnectionStatsHolder {
    public JDBCConnectionPoolStatsHolder(String jdbcDataSource) {
        super(jdbcDataSource);
    }

    public JDBCConnectionPoolStatsHolder(String jdbcDataSource, Hashtable<String, StatisticHolder> statMap) {
        super(jdbcDataSource, statMap);
    }

    /**
     * Each getter throws ClassCastException when the entry under its key has a different statistic
     * type.
     */
    public CountStatisticHolder getCreateCount()                   {return (CountStatisticHolder)getStatistic("CreateCount");}

    public CountStatisticHolder getCloseCount()                    {return (CountStatisticHolder)getStatistic("CloseCount");}

    public BoundedRangeStatisticHolder getPoolSize()                    {return (BoundedRangeStatisticHolder)getStatistic("PoolSize");}

    public BoundedRangeStatisticHolder getFreePoolSize()                {return (BoundedRangeStatisticHolder)getStatistic("FreePoolSize");}

    public RangeStatisticHolder getWaitingThreadCount()                 {return (RangeStatisticHolder)getStatistic("WaitingThreadCount");}

    public BoundedRangeStatisticHolder getMinPoolSize()                        {return (BoundedRangeStatisticHolder)getStatistic("MinPoolSize");}

    public BoundedRangeStatisticHolder getMaxPoolSize()                        {return (BoundedRangeStatisticHolder)getStatistic("MaxPoolSize");}

    /**
     * Converts a JDBCConnectionPoolStatsHolder to a JDBCConnectionPoolStatsImpl.
     */
     @Override
    public JDBCConnectionPoolStatsImpl toValueObject() {
        // Overrides the parent's conversion with a narrower return type. The data source name
        // comes from the inherited protected field and is passed along unchanged.
        return new JDBCConnectionPoolStatsImpl(jdbcDataSource, getStatisticImplMap());
    }
}
