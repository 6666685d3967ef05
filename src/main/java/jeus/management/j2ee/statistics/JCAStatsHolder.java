/*
 * Collects connector statistics for one scope: a statistic map kept by the base class, plus two
 * growable lists. One list holds per-connection holders and the other holds per-pool holders.
 * Callers fill the lists with addConnectionStats and addStats and read them back as arrays.
 * toValueObject turns the whole tree into a JCAStatsImpl by converting each child holder in list
 * order.
 */
package jeus.management.j2ee.statistics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.JCAConnectionStats;

public class JCAStatsHolder extends StatsHolder {
    /**
     * Both lists are Vectors, so each single add or toArray call is synchronized on its list.
     */
    private Vector<JCAConnectionStatsHolder> nonPooledConnectionsStatsSet;
    private Vector<JCAConnectionPoolStatsHolder> poolStatsSet;

    public JCAStatsHolder() {
        this.nonPooledConnectionsStatsSet = new Vector<JCAConnectionStatsHolder>();
        this.poolStatsSet = new Vector<JCAConnectionPoolStatsHolder>();
    }

    /**
     * The given vectors are stored, not copied, so a later change made through either the caller
     * or this holder is seen by both. Neither may be null, since every other method reads them.
     */
    public JCAStatsHolder(Hashtable<String, StatisticHolder> statMap, Vector<JCAConnectionStatsHolder> nonPooledConnectionsStatsSet, Vector<JCAConnectionPoolStatsHolder> poolStatsSet) {
        super(statMap);

        this.nonPooledConnectionsStatsSet = nonPooledConnectionsStatsSet;
        this.poolStatsSet = poolStatsSet;
    }

    public JCAConnectionStatsHolder[] getConnections() {
        // Passing an empty array lets toArray allocate a fresh array of exactly the list's size;
        // an empty list gives a zero-length array.
        return nonPooledConnectionsStatsSet.toArray(new JCAConnectionStatsHolder[0]);
    }

    public JCAConnectionPoolStatsHolder[] getConnectionPools() {
        return poolStatsSet.toArray(new JCAConnectionPoolStatsHolder[0]);
    }

    public void addStats(JCAConnectionPoolStatsHolder poolStats) {
        poolStatsSet.add(poolStats);
    }

    public void addConnectionStats(JCAConnectionStatsHolder connStats) {
        nonPooledConnectionsStatsSet.add(connStats);
    }

    public JCAStatsImpl toValueObject() {
        // Presized to the holder list so the copy needs no growth, and conversion follows list
        // order.
        Vector<JCAConnectionStats> nonPoolStatsImplSet = new Vector<JCAConnectionStats>(nonPooledConnectionsStatsSet.size());
        for (Enumeration<JCAConnectionStatsHolder> e = nonPooledConnectionsStatsSet.elements(); e.hasMoreElements(); ) {
            JCAConnectionStatsHolder element = e.nextElement();
            nonPoolStatsImplSet.add(element.toValueObject());
        }

        Vector<JCAConnectionPoolStats> poolStatsImplSet = new Vector<JCAConnectionPoolStats>(poolStatsSet.size());
        for (Enumeration<JCAConnectionPoolStatsHolder> e = poolStatsSet.elements(); e.hasMoreElements(); ) {
            JCAConnectionPoolStatsHolder element = e.nextElement();
            poolStatsImplSet.add(element.toValueObject());
        }

        // The non-pooled list goes before the pool list, matching the parameter order of the
        // JCAStatsImpl constructor.
        return new JCAStatsImpl(getStatisticImplMap(), nonPoolStatsImplSet, poolStatsImplSet);
    }
}
