/*
 * Value-object counterpart of JVMStatsHolder that wraps a map of javax.management statistics. It
 * returns the heap size as a bounded range, the total size as a range and the uptime as a count,
 * each looked up by key through the inherited getStatistic and then cast.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

public class JVMStatsImpl extends StatsImpl implements JVMStats {
    private static final long serialVersionUID = 1566128708375364591L;

    public JVMStatsImpl() {
        super();
    }

    public JVMStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }
    
    @Override
    public BoundedRangeStatistic getHeapSize() {
        return (BoundedRangeStatistic)getStatistic("HeapSize");
    }
    
    @Override
    public RangeStatistic getTotalSize() {
        return (RangeStatistic)getStatistic("TotalSize");
    }
    
    @Override
    public CountStatistic getUpTime() {
        return (CountStatistic)getStatistic("UpTime");
    }
}
