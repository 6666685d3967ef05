/*
 * Serializable snapshot of connection-pool statistics that implements the standard
 * JCAConnectionPoolStats interface and an extended pool-statistics interface. Each getter looks up
 * a fixed key in the inherited statistics map and casts the result to the standard statistic
 * interface it returns. These keys match the ones the holder side uses when it builds this object.
 * Four getters build a new CountStatisticImpl with empty strings instead of reading the map.
 * toString and toSimpleString format the same statistics, in the same order, as the holder's
 * versions.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.connector.stats.JCAConnectionPoolExtendedStats;

/**
 * This class JCAConnectionPoolStatsImpl has implementation of
 * JCAConnectionPoolStats. User can access connectionpool related performance
 * information through the CountStatistic statistic type.
 * 
 * @see javax.management.j2ee.statistics.JCAConnectionPoolStats
 */
public class JCAConnectionPoolStatsImpl
    extends JCAConnectionStatsImpl
    implements JCAConnectionPoolStats, JCAConnectionPoolExtendedStats {

    /**
     * Java serialization checks this value when reading, so changing it makes snapshots serialized
     * under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -6711082324022829749L;

    /**
     * Constructs the JCAConnectionPoolStatsImpl.
     * 
     * @param name
     */
    public JCAConnectionPoolStatsImpl(String name) {
        super(name);
    }

    /**
     * Constructs Hashtable which keeps track of JCAConnectionPoolStatsImpl.
     * 
     * @param name
     * @param statMap the hashtable contains JCAConnectionPoolStats
     */
    public JCAConnectionPoolStatsImpl(String name, Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        // Entries are the serializable statistic values, keyed as the getters below expect. A
        // value of the wrong type shows up as ClassCastException only when its getter is called.
        super(name, statMap);
    }

    public CountStatistic getCreateCount() {
        return (CountStatistic) getStatistic("CreateCount");
    }

    public CountStatistic getCloseCount() {
        return (CountStatistic) getStatistic("CloseCount");
    }

    /**
     * The cast requires the PoolSize entry to implement BoundedRangeStatistic, which adds upper
     * and lower bounds to the range values.
     */
    public BoundedRangeStatistic getPoolSize() {
        return (BoundedRangeStatistic) getStatistic("PoolSize");
    }

    public BoundedRangeStatistic getFreePoolSize() {
        return (BoundedRangeStatistic) getStatistic("FreePoolSize");
    }

    public RangeStatistic getWaitingThreadCount() {
        return (RangeStatistic) getStatistic("WaitingThreadCount");
    }

	public CountStatistic getShrinkCount() {
		// Each call returns a new instance with empty name, unit and description, so it carries no
		// pool data from the map.
		return new CountStatisticImpl("", "", "");
	}
	
	public CountStatistic getInvalidationCount() {
		return new CountStatisticImpl("", "", "");
	}

	/**
	 * The MatchFailCount entry comes from the map, unlike the match-success count next to it.
	 */
	public CountStatistic getMatchFailCount() {
		return (CountStatistic) getStatistic("MatchFailCount");
	}

	public CountStatistic getMatchSuccessCount() {
		return new CountStatisticImpl("", "", "");
	}
	
	public CountStatistic getAcquireFailCount() {
		return new CountStatisticImpl("", "", "");
	}

	/**
	 * Read from the key DisposableConnectionCount, not from a key named after the method.
	 */
	public RangeStatistic getDisposableConnections() {
		return (RangeStatistic) getStatistic("DisposableConnectionCount");
	}
	
	/**
     * Return the string of this statistic information to display.
     * 
     * @return the string of this statistic information to display
     */
    public String toString() {
        // Layout and separators come from each statistic's own toString, and shrink and
        // invalidation counts are not included.
        StringBuilder buffer = new StringBuilder();
        buffer.append(getUseTime().toString());
        buffer.append(getWaitTime().toString());
        buffer.append(getCreateCount().toString());
        buffer.append(getCloseCount().toString());
        buffer.append(getPoolSize().toString());
        buffer.append(getFreePoolSize().toString());
        buffer.append(getWaitingThreadCount().toString());
        buffer.append(getMatchFailCount().toString());
        buffer.append(getMatchSuccessCount().toString());
        buffer.append(getAcquireFailCount().toString());
        buffer.append(getDisposableConnections().toString());
        return buffer.toString();
    }
	
	/**
	 * Uses the same labels and layout as the holder's toSimpleString but reads only standard
	 * interface getters. Example: wait time with min 2, max 9, total 30 and count 5 prints wait
	 * time : [m2:M9:T30:C5].
	 */
	public String toSimpleString() {
		StringBuilder buffer = new StringBuilder();
		TimeStatistic useTime = getUseTime();
		buffer.append("use time  : [m").append(useTime.getMinTime()).append(":M").append(useTime.getMaxTime())
		      .append(":T").append(useTime.getTotalTime()).append(":C").append(useTime.getCount()).append("]\n");
		TimeStatistic waitTime = getWaitTime();
		buffer.append("wait time : [m").append(waitTime.getMinTime()).append(":M").append(waitTime.getMaxTime())
		      .append(":T").append(waitTime.getTotalTime()).append(":C").append(waitTime.getCount()).append("]\n");
		CountStatistic createCount = getCreateCount();
		// Ends with a dash instead of a newline, so the close count follows on the same line.
		buffer.append("creation  : [C").append(createCount.getCount()).append("]  - ");
		CountStatistic closeCount = getCloseCount();
		buffer.append("destory   : [C").append(closeCount.getCount()).append("]\n");
		BoundedRangeStatistic poolSize = getPoolSize();
		buffer.append("pool size : [C").append(poolSize.getCurrent()).append(":L").append(poolSize.getLowWaterMark())
		      .append(":H").append(poolSize.getHighWaterMark()).append("]\n");
		BoundedRangeStatistic freePoolSize = getFreePoolSize();
		buffer.append("free size : [C").append(freePoolSize.getCurrent()).append(":L").append(freePoolSize.getLowWaterMark())
		      .append(":H").append(freePoolSize.getHighWaterMark()).append("]\n");
		RangeStatistic waitingThreadCount = getWaitingThreadCount();
		buffer.append("waiting   : [C").append(waitingThreadCount.getCurrent()).append(":L").append(waitingThreadCount.getLowWaterMark())
		      .append(":H").append(waitingThreadCount.getHighWaterMark()).append("]\n");
		CountStatistic matchSuccessCount = getMatchSuccessCount();
		buffer.append("match success: [C").append(matchSuccessCount.getCount()).append("]  - ");
		CountStatistic matchFailCount = getMatchFailCount();
		buffer.append("match fail   : [C").append(matchFailCount.getCount()).append("]\n");
		CountStatistic acquireFailCount = getAcquireFailCount();
		buffer.append("acquire fail : [C").append(acquireFailCount.getCount()).append("]\n");
		RangeStatistic disposableConnections = getDisposableConnections();
		buffer.append("disposable   : [C").append(disposableConnections.getCurrent()).append(":L").append(disposableConnections.getLowWaterMark())
		      .append(":H").append(disposableConnections.getHighWaterMark()).append("]\n");
		return buffer.toString();
	}
}
