/*
 * Adds one counter, the number of failed connection matches, to the inherited pool statistics.
 * Callers get the holder through its getter to update or read it.
 */
package jeus.connector.pool.specific;

import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.management.j2ee.statistics.CountStatisticHolder;

/**
 * statistics : MatchFailCount
 */
public final class ConnectionPoolStats extends ConnectionPoolStatistics {
    private CountStatisticHolder matchFailCount = new CountStatisticHolder(
            "MatchFailCount", "count", "the number of failure of matching connection");

    ConnectionPoolStats(JCAConnectionPoolInfo poolInfo) {
        super(poolInfo);
    }

    public CountStatisticHolder getMatchFailCount() {
        return matchFailCount;
    }
}
