/*
 * Holds the WaitTime and UseTime statistics of one data source together with its name, and
 * converts both into a JDBCConnectionStatsImpl that carries the same name.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * The JDBCConnectionStatsHolder for a specific data source.
 * Holds the statistics named "WaitTime" and "UseTime".
 */
public class JDBCConnectionStatsHolder extends StatsHolder {

    /**
     * Protected so the pool subclass can pass the name into its own value object.
     */
    protected String jdbcDataSource;

    public JDBCConnectionStatsHolder(String jdbcDataSource) {
        this.jdbcDataSource = jdbcDataSource;
    }

    public JDBCConnectionStatsHolder(String jdbcDataSource, Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
        this.jdbcDataSource = jdbcDataSource;
    }


    public String getJdbcDataSource() {
        return this.jdbcDataSource;
    }

    public TimeStatisticHolder getWaitTime() {
        return (TimeStatisticHolder) getStatistic("WaitTime");
    }

    public TimeStatisticHolder getUseTime() {
        return (TimeStatisticHolder) getStatistic("UseTime");
    }

    /**
     * Converts a JDBCConnectionStatsHolder to a JDBCConnectionStatsImpl.
     */
    public JDBCConnectionStatsImpl toValueObject() {
        // The name is carried as is, so a null name given to the constructor stays null in the
        // value object.
        return new JDBCConnectionStatsImpl(jdbcDataSource, getStatisticImplMap());
    }
}
