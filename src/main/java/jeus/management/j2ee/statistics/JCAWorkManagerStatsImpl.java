/*
 * Value form of the work manager statistics, built by JCAWorkManagerStatsHolder.toValueObject from
 * a map of standard statistic objects. Every getter reads the map by a fixed key and casts the
 * entry to the standard interface for that statistic. The keys match those the holder uses, so a
 * converted map answers the same questions as the holder did. toString prints the same layout as
 * the holder.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.connector.stats.JCAWorkManagerStats;

/**
 * Statistics of a JCA work manager.
 */
public class JCAWorkManagerStatsImpl extends StatsImpl implements JCAWorkManagerStats {

    /**
     * Fixes the serialization version; changing it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = 6506713204152768450L;

    /**
     * Leaves map setup to the base class's no-argument constructor.
     */
    public JCAWorkManagerStatsImpl() {
    }

    public JCAWorkManagerStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }

    public TimeStatistic getUseTime() {
        // Casting an entry of another type throws ClassCastException; every getter below shares
        // this rule.
        return (TimeStatistic) getStatistic("UseTime");
    }

    public TimeStatistic getAcceptTime() {
        return (TimeStatistic) getStatistic("AcceptTime");
    }

    public TimeStatistic getRejectTime() {
        return (TimeStatistic) getStatistic("RejectTime");
    }

    public TimeStatistic getStartTime() {
        return (TimeStatistic) getStatistic("StartTime");
    }

    public TimeStatistic getCompleteTime() {
        return (TimeStatistic) getStatistic("CompleteTime");
    }

    public CountStatistic getCreateCount() {
        return (CountStatistic) getStatistic("CreateCount");
    }

    public BoundedRangeStatistic getPooledThreads() {
        return (BoundedRangeStatistic) getStatistic("PooledThreads");
    }

    public BoundedRangeStatistic getFreeThreads() {
        return (BoundedRangeStatistic) getStatistic("FreeThreads");
    }

    public RangeStatistic getWaitingThreadCount() {
        return (RangeStatistic) getStatistic("WaitingThreadCount");
    }

    public CountStatistic getShrinkCount() {
        return (CountStatistic) getStatistic("ShrinkCount");
    }

    public CountStatistic getAcquireFailCount() {
        return (CountStatistic) getStatistic("AcquireFailCount");
    }

    /*
     ** Display pooled and free threads as high water mark/current.
     */
    public String toString() {
        // With pooled threads at high water mark 8 and current 5, and free threads at 5 and 1, the
        // result is pool : 8/5, a tab, then free : 5/1.
        StringBuilder buffer = new StringBuilder();

        BoundedRangeStatistic pooledThreads = getPooledThreads();

        buffer.append("pool : ").append(pooledThreads.getHighWaterMark()).append('/').append(pooledThreads.getCurrent()).append('\t');

        BoundedRangeStatistic freeThreads = getFreeThreads();

        buffer.append("free : ").append(freeThreads.getHighWaterMark()).append('/').append(freeThreads.getCurrent());

        return buffer.toString();
    }

}
