/*
 * Gathers JDBC statistics: a base statistic map plus two Vectors, one of per-connection holders
 * and one of per-pool holders, which callers grow and shrink through the add and remove methods.
 * toValueObject converts each child holder in list order and packs the results into ArrayLists for
 * JDBCStatsImpl. The getters return array snapshots, so later adds or removes do not change an
 * array a caller already holds.
 */
package jeus.management.j2ee.statistics;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCConnectionStats;

/**
 *  The JDBCStatsHolder holds JDBC connection and connection pool statistics.
 */
public class JDBCStatsHolder extends StatsHolder {

    private Vector<JDBCConnectionStatsHolder> jdbcConnectionStatsList;
    private Vector<JDBCConnectionPoolStatsHolder> jdbcConnectionPoolStatsList;

    public JDBCStatsHolder() {
        this.jdbcConnectionStatsList = new Vector<JDBCConnectionStatsHolder>();
        this.jdbcConnectionPoolStatsList = new Vector<JDBCConnectionPoolStatsHolder>();
    }

    /**
     * The vectors are kept by reference, so adds and removes here also change the caller's
     * vectors, and neither may be null.
     */
    public JDBCStatsHolder(Hashtable<String,StatisticHolder> statMap, Vector<JDBCConnectionStatsHolder> jdbcConnectionStatsList, Vector<JDBCConnectionPoolStatsHolder> jdbcConnectionPoolStatsList) {
        super(statMap);

        this.jdbcConnectionStatsList = jdbcConnectionStatsList;
        this.jdbcConnectionPoolStatsList = jdbcConnectionPoolStatsList;
    }
    /**
     * Return stats for non-pooled connections
      */
    public JDBCConnectionStatsHolder[] getConnections() {
        // The array is presized to the current size, so toArray fills it directly; an empty list
        // gives a zero-length array.
        return jdbcConnectionStatsList.toArray(new JDBCConnectionStatsHolder[jdbcConnectionStatsList.size()]);
    }

    /**
     * Return stats for pooled connections.
   */
    public JDBCConnectionPoolStatsHolder[] getConnectionPools() {
        return jdbcConnectionPoolStatsList.toArray(new JDBCConnectionPoolStatsHolder[jdbcConnectionPoolStatsList.size()]);
    }

    public void addJDBCConnectionStats(JDBCConnectionStatsHolder stats) {
        jdbcConnectionStatsList.add(stats);
    }

    public void addJDBCConnectionPoolStats(JDBCConnectionPoolStatsHolder stats) {
        jdbcConnectionPoolStatsList.add(stats);
    }

    /**
     * Vector.remove drops the first element equal to the argument and does nothing if there is
     * none; the boolean result is ignored.
     */
    public void removeJDBCConnectionStats(JDBCConnectionStatsHolder stats) {
        jdbcConnectionStatsList.remove(stats);
    }

    public void removeJDBCConnectionPoolStats(JDBCConnectionPoolStatsHolder stats) {
        jdbcConnectionPoolStatsList.remove(stats);
    }

    public JDBCStatsImpl toValueObject() {
        // ArrayLists are used here because JDBCStatsImpl takes ArrayList parameters; each is
        // presized to its source list.
        ArrayList<JDBCConnectionStats> connectionStatsImplSet = new ArrayList<JDBCConnectionStats>(jdbcConnectionStatsList.size());
        for (Enumeration<JDBCConnectionStatsHolder> e = jdbcConnectionStatsList.elements(); e.hasMoreElements(); ) {
            JDBCConnectionStatsHolder element = e.nextElement();
            connectionStatsImplSet.add(element.toValueObject());
        }
        // Pool holders convert to JDBCConnectionPoolStatsImpl, which implements
        // JDBCConnectionPoolStats, so each result fits this list.
        ArrayList<JDBCConnectionPoolStats> poolStatsImplSet = new ArrayList<JDBCConnectionPoolStats>(jdbcConnectionPoolStatsList.size());
        for (Enumeration<JDBCConnectionPoolStatsHolder> e = jdbcConnectionPoolStatsList.elements(); e.hasMoreElements(); ) {
            JDBCConnectionPoolStatsHolder element = e.nextElement();
            poolStatsImplSet.add(element.toValueObject());
        }
        return new JDBCStatsImpl(getStatisticImplMap(), connectionStatsImplSet, poolStatsImplSet);
    }
}
