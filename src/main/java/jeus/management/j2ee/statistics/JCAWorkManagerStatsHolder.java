/*
 * Mutable holder for work manager statistics, looked up by fixed string keys in the map kept by
 * the base class. Each getter casts the stored entry to the expected holder type. toValueObject
 * hands the base class's converted map to JCAWorkManagerStatsImpl, whose getters read the same key
 * strings, so the keys must stay identical in both classes.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class JCAWorkManagerStatsHolder extends StatsHolder {

    public JCAWorkManagerStatsHolder() {
        super();
    }

    public JCAWorkManagerStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public TimeStatisticHolder getUseTime() {
        // The cast throws ClassCastException if the entry under this key is some other statistic
        // type; the same holds for every getter here.
        return (TimeStatisticHolder) getStatistic("UseTime");
    }

    public TimeStatisticHolder getAcceptTime() {
        return (TimeStatisticHolder) getStatistic("AcceptTime");
    }

    public TimeStatisticHolder getRejectTime() {
        return (TimeStatisticHolder) getStatistic("RejectTime");
    }

    public TimeStatisticHolder getStartTime() {
        return (TimeStatisticHolder) getStatistic("StartTime");
    }

    public TimeStatisticHolder getCompleteTime() {
        return (TimeStatisticHolder) getStatistic("CompleteTime");
    }

    public CountStatisticHolder getCreateCount() {
        return (CountStatisticHolder) getStatistic("CreateCount");
    }

    public BoundedRangeStatisticHolder getPooledThreads() {
        return (BoundedRangeStatisticHolder) getStatistic("PooledThreads");
    }

    public BoundedRangeStatisticHolder getFreeThreads() {
        return (BoundedRangeStatisticHolder) getStatistic("FreeThreads");
    }

    public RangeStatisticHolder getWaitingThreadCount() {
        return (RangeStatisticHolder) getStatistic("WaitingThreadCount");
    }

    public CountStatisticHolder getShrinkCount() {
        return (CountStatisticHolder) getStatistic("ShrinkCount");
    }

    public CountStatisticHolder getAcquireFailCount() {
        return (CountStatisticHolder) getStatistic("AcquireFailCount");
    }

    /**
     * Formats as pool : high/current, then a tab, then free : high/current. With pooled threads at
     * high water mark 10 and current 6, and free threads at 4 and 2, it yields pool : 10/6, a tab,
     * and free : 4/2. Both PooledThreads and FreeThreads are expected to be present as
     * bounded-range entries.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        BoundedRangeStatisticHolder pooledThreads = getPooledThreads();

        buffer.append("pool : ").append(pooledThreads.getHighWaterMark()).append('/').append(pooledThreads.getCurrent()).append('\t');

        BoundedRangeStatisticHolder freeThreads = getFreeThreads();

        buffer.append("free : ").append(freeThreads.getHighWaterMark()).append('/').append(freeThreads.getCurrent());

        return buffer.toString();
    }

    /**
     * Converts a JCAWorkManagerStatsHolder to a JCAWorkManagerStatsImpl.
     */
    public JCAWorkManagerStatsImpl toValueObject() {
        return new JCAWorkManagerStatsImpl(getStatisticImplMap());
    }
}
