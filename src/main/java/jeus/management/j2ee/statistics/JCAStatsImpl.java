/*
 * Serializable value form of the connector statistics produced by JCAStatsHolder.toValueObject. It
 * holds the base statistic map plus one list of per-connection statistics and one of per-pool
 * statistics, exposed as arrays through the JCAStats getters.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;
import java.util.Vector;

import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.JCAConnectionStats;
import javax.management.j2ee.statistics.JCAStats;

/**
 *
 * JCAConnectionPoolStats can be obtained for pooled connections, or individual<BR>
 * JCAConnectionStats for non-pooled connections<BR>
 *
 */
public class JCAStatsImpl extends StatsImpl implements JCAStats {

    /**
     * Fixes the serialization version; changing it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = 8391559572090893430L;
    private Vector<JCAConnectionPoolStats> statsSet;
    private Vector<JCAConnectionStats> nonPooledConnectionsStatsSet;

    public JCAStatsImpl() {
        statsSet = new Vector<JCAConnectionPoolStats>();
        nonPooledConnectionsStatsSet = new Vector<JCAConnectionStats>();
    }

    /**
     * Parameters come in the order non-pooled list, then pool list; both are kept by reference,
     * and the pool list lands in statsSet.
     */
    public JCAStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap, Vector<JCAConnectionStats> nonPooledConnectionsStatsSet, Vector<JCAConnectionPoolStats> poolStatsSet) {
        super(statMap);
        this.nonPooledConnectionsStatsSet = nonPooledConnectionsStatsSet;
        this.statsSet = poolStatsSet;
    }

    /**
     * Return non-pooled connections statistics.
     *
     * @return stats
     */
    public JCAConnectionStats[] getConnections() {
        // An empty array argument makes toArray return a new array sized to the list, zero-length
        // when nothing was added.
        return nonPooledConnectionsStatsSet.toArray(new JCAConnectionStats[0]);
    }

    /**
     * Return pooled connections statistics.
     *
     * @return stats
     */
    public JCAConnectionPoolStats[] getConnectionPools() {
        return statsSet.toArray(new JCAConnectionPoolStats[0]);
    }

}
