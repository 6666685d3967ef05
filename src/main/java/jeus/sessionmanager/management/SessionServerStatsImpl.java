/*
 * Serializable snapshot of session server statistics that finds the connection count by key in the
 * map built by SessionServerStatsHolder.
 */
package jeus.sessionmanager.management;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class SessionServerStatsImpl extends StatsImpl implements SessionServerStats {
	/**
	 * Fixed so serialized snapshots stay compatible between sender and receiver.
	 */
	private static final long serialVersionUID = 8608157081268549125L;
	
	public static final String CONNECTION_COUNT = "ConnectionCount";
    
	public SessionServerStatsImpl() {
        super();
    }
	
	public SessionServerStatsImpl(Hashtable<String,Statistic> statMap) {
        super(statMap);
    }
	
	@Override
	public CountStatistic getConnectionCount() {
		// A value under this key that is not a CountStatisticImpl raises ClassCastException.
		return (CountStatisticImpl)getStatistic(CONNECTION_COUNT);
	}
}
