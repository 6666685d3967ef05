/*
 * Value form of the JDBC statistics returned by JDBCStatsHolder.toValueObject. It holds the base
 * statistic map plus ArrayLists of per-connection and per-pool value objects, exposed as arrays
 * through the JDBCStats getters.
 */
package jeus.management.j2ee.statistics;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCConnectionStats;
import javax.management.j2ee.statistics.JDBCStats;

/**
 *  The JDBCStats holds JDBC connection and connection pool statistics.
 */
public class JDBCStatsImpl extends StatsImpl implements JDBCStats {

    /**
     * Fixes the serialization version; changing it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = 9028854733489087400L;
    private ArrayList<JDBCConnectionStats> jdbcConnectionStatsList;
    private ArrayList<JDBCConnectionPoolStats> jdbcConnectionPoolStatsList;

    public JDBCStatsImpl() {
        this.jdbcConnectionStatsList = new ArrayList<JDBCConnectionStats>();
        this.jdbcConnectionPoolStatsList = new ArrayList<JDBCConnectionPoolStats>();
    }

    /**
     * Both lists are stored by reference, with the non-pooled list first; a null list would make
     * the matching getter throw NullPointerException.
     */
    public JDBCStatsImpl(Hashtable<String,javax.management.j2ee.statistics.Statistic> statMap, ArrayList<JDBCConnectionStats> jdbcConnectionStatsList, ArrayList<JDBCConnectionPoolStats> jdbcConnectionPoolStatsList) {
        super(statMap);

        this.jdbcConnectionStatsList = jdbcConnectionStatsList;
        this.jdbcConnectionPoolStatsList = jdbcConnectionPoolStatsList;
    }

    /**
     * Return stats for non-pooled connections
     *
     * @return stats
     *
     */
    public JDBCConnectionStats[] getConnections() {
      // Sized to the list, so toArray fills the given array; each call returns a new array that
      // shares the element objects.
      return jdbcConnectionStatsList.toArray(new JDBCConnectionStats[jdbcConnectionStatsList.size()]);
  }

    /**
     * Return stats for pooled connections.
     *
     * @return stats
     *
     */
    public JDBCConnectionPoolStats[] getConnectionPools() {
        return jdbcConnectionPoolStatsList.toArray(new JDBCConnectionPoolStats[jdbcConnectionPoolStatsList.size()]);
    }
}
