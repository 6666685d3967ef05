/*
 * Value form of one data source's connection statistics: the data source name plus the base
 * class's map of standard statistics. WaitTime and UseTime are read from that map by key and cast
 * to TimeStatistic.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.JDBCConnectionStats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * The JDBCConnectionStats for a specific data source.
 * Holds the statistics named "WaitTime" and "UseTime".
 */

public class JDBCConnectionStatsImpl extends StatsImpl implements JDBCConnectionStats {

    /**
     * Fixes the serialization version; changing it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = 2064702285365230268L;
    /**
     * Private here, unlike the holder's field, so the pool subclass supplies it only through the
     * constructor.
     */
    private String jdbcDataSource;

    public JDBCConnectionStatsImpl(String jdbcDataSource) {
        this.jdbcDataSource = jdbcDataSource;
    }

    public JDBCConnectionStatsImpl(String jdbcDataSource, Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
        this.jdbcDataSource = jdbcDataSource;
    }

    public String getJdbcDataSource() {
        return this.jdbcDataSource;
    }

    public TimeStatistic getWaitTime() {
        return (TimeStatistic) getStatistic("WaitTime");
    }

    public TimeStatistic getUseTime() {
        return (TimeStatistic) getStatistic("UseTime");
    }

}
