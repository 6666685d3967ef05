/*
 * Gives typed access to a connection pool's statistics, each kept in the inherited map under a
 * fixed key and cast to the holder type its getter returns. toString and toSimpleString both build
 * their text through these getters. toValueObject passes the factory name and a converted map to
 * JCAConnectionPoolStatsImpl, whose getters read the same keys. The shrink, invalidation,
 * match-success and acquire-fail getters do not read the map; each call builds a new
 * CountStatisticHolder with empty strings.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class JCAConnectionPoolStatsHolder
    extends JCAConnectionStatsHolder {

    public JCAConnectionPoolStatsHolder(String name) {
        super(name);
    }

    /**
     * The map must use the keys read below, such as PoolSize and WaitTime, with values of matching
     * holder types. An entry of another type fails with ClassCastException only when its getter is
     * called.
     */
    public JCAConnectionPoolStatsHolder(String name, Hashtable<String, StatisticHolder> statMap) {
        super(name, statMap);
    }

    public CountStatisticHolder getCreateCount() {
        return (CountStatisticHolder) getStatistic("CreateCount");
    }

    public CountStatisticHolder getCloseCount() {
        return (CountStatisticHolder) getStatistic("CloseCount");
    }

    /**
     * The cast requires the PoolSize entry to be a BoundedRangeStatisticHolder or a subclass of
     * it.
     */
    public BoundedRangeStatisticHolder getPoolSize() {
        return (BoundedRangeStatisticHolder) getStatistic("PoolSize");
    }

    public BoundedRangeStatisticHolder getFreePoolSize() {
        return (BoundedRangeStatisticHolder) getStatistic("FreePoolSize");
    }

    public RangeStatisticHolder getWaitingThreadCount() {
        return (RangeStatisticHolder) getStatistic("WaitingThreadCount");
    }

    public CountStatisticHolder getShrinkCount() {
        // Each call returns a new instance, so changes made to the returned object are not kept
        // and two calls never return the same object.
        return new CountStatisticHolder("", "", "");
    }

    public CountStatisticHolder getInvalidationCount() {
        return new CountStatisticHolder("", "", "");
    }

    public CountStatisticHolder getMatchFailCount() {
        return (CountStatisticHolder) getStatistic("MatchFailCount");
    }

    public CountStatisticHolder getMatchSuccessCount() {
        return new CountStatisticHolder("", "", "");
    }

    public CountStatisticHolder getAcquireFailCount() {
        return new CountStatisticHolder("", "", "");
    }

    /**
     * The map key is DisposableConnectionCount, which differs from the method name.
     */
    public RangeStatisticHolder getDisposableConnections() {
        return (RangeStatisticHolder) getStatistic("DisposableConnectionCount");
    }

    /**
     * Joins each statistic's own toString without adding separators. Shrink and invalidation
     * counts are left out, and match fail comes before match success.
     */
    public String toString() {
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
	 * Writes one compact entry per statistic. Times use m, M, T and C for min, max, total and
	 * count, and ranges use C, L and H for current, low and high. For example, a pool with current
	 * 3, low 1 and high 5 prints pool size : [C3:L1:H5]. Creation and match success end with a
	 * dash instead of a newline, so the next count shares their line.
	 */
	public String toSimpleString() {
		StringBuilder buffer = new StringBuilder();
		TimeStatisticHolder useTime = getUseTime();
		buffer.append("use time  : [m").append(useTime.getMinTime()).append(":M").append(useTime.getMaxTime())
		      .append(":T").append(useTime.getTotalTime()).append(":C").append(useTime.getCount()).append("]\n");
		TimeStatisticHolder waitTime = getWaitTime();
		buffer.append("wait time : [m").append(waitTime.getMinTime()).append(":M").append(waitTime.getMaxTime())
		      .append(":T").append(waitTime.getTotalTime()).append(":C").append(waitTime.getCount()).append("]\n");
		CountStatisticHolder createCount = getCreateCount();
		buffer.append("creation  : [C").append(createCount.getCount()).append("]  - ");
		CountStatisticHolder closeCount = getCloseCount();
		buffer.append("destory   : [C").append(closeCount.getCount()).append("]\n");
		BoundedRangeStatisticHolder poolSize = getPoolSize();
		buffer.append("pool size : [C").append(poolSize.getCurrent()).append(":L").append(poolSize.getLowWaterMark())
		      .append(":H").append(poolSize.getHighWaterMark()).append("]\n");
		BoundedRangeStatisticHolder freePoolSize = getFreePoolSize();
		buffer.append("free size : [C").append(freePoolSize.getCurrent()).append(":L").append(freePoolSize.getLowWaterMark())
		      .append(":H").append(freePoolSize.getHighWaterMark()).append("]\n");
		RangeStatisticHolder waitingThreadCount = getWaitingThreadCount();
		buffer.append("waiting   : [C").append(waitingThreadCount.getCurrent()).append(":L").append(waitingThreadCount.getLowWaterMark())
		      .append(":H").append(waitingThreadCount.getHighWaterMark()).append("]\n");
		CountStatisticHolder matchSuccessCount = getMatchSuccessCount();
		buffer.append("match success: [C").append(matchSuccessCount.getCount()).append("]  - ");
		CountStatisticHolder matchFailCount = getMatchFailCount();
		buffer.append("match fail   : [C").append(matchFailCount.getCount()).append("]\n");
		CountStatisticHolder acquireFailCount = getAcquireFailCount();
		buffer.append("acquire fail : [C").append(acquireFailCount.getCount()).append("]\n");
		RangeStatisticHolder disposableConnections = getDisposableConnections();
		buffer.append("disposable   : [C").append(disposableConnections.getCurrent()).append(":L").append(disposableConnections.getLowWaterMark())
		      .append(":H").append(disposableConnections.getHighWaterMark()).append("]\n");
		return buffer.toString();
	}

    /**
     * Returns a serializable JCAConnectionPoolStatsImpl snapshot of these statistics.
     * 
     * @return the <code>JCAConnectionPoolStatsImpl</code> value object
     */
    public JCAConnectionPoolStatsImpl toValueObject() {
        // Only the connection factory name and the converted map go into the snapshot; the managed
        // connection factory name set on the holder is not passed on.
        return new JCAConnectionPoolStatsImpl(getConnectionFactory(), getStatisticImplMap());
    }
}
