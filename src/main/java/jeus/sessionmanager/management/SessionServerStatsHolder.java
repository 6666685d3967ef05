/*
 * Mutable statistics container for a session server that holds a single connection-count
 * statistic, and toValueObject copies it into a SessionServerStatsImpl snapshot.
 */
package jeus.sessionmanager.management;

import java.util.Hashtable;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

public class SessionServerStatsHolder extends StatsHolder {
	public static final String CONNECTION_COUNT = "ConnectionCount";
	
	public SessionServerStatsHolder(){
		createConnectionCount();
	}
	
	/**
	 * Hands the given map to the base class, then registers a new connection-count statistic.
	 */
	public SessionServerStatsHolder(Hashtable<String,StatisticHolder> statMap){
		super(statMap);
		createConnectionCount();
	}
	
	private CountStatisticHolder createConnectionCount() {
		CountStatisticHolder stat = new CountStatisticHolder(CONNECTION_COUNT, "count", "the number of connections");
        setStatistic(stat);
        return stat;
	}
	
	public CountStatisticHolder getConnectionCount() {
		// The cast assumes the entry stored by createConnectionCount is a CountStatisticHolder.
		return (CountStatisticHolder)getStatistic(CONNECTION_COUNT);
	}
	
    /**
     * The snapshot reads the same key, so CONNECTION_COUNT must match SessionServerStatsImpl.
     */
    public SessionServerStatsImpl toValueObject() {
        return new SessionServerStatsImpl(getStatisticImplMap());
    }
}
