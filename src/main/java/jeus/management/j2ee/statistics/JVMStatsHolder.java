/*
 * Mutable holder for the JVM heap size, total size and uptime statistics, which StatsHolder keeps
 * in a name-keyed map. toValueObject copies them into a JVMStatsImpl.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class JVMStatsHolder extends StatsHolder {
    public JVMStatsHolder() {
        super();
    }

    public JVMStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }
    
    public BoundedRangeStatisticHolder getHeapSize() {
        return (BoundedRangeStatisticHolder)getStatistic("HeapSize");
    }
    
    public RangeStatisticHolder getTotalSize() {
        return (RangeStatisticHolder)getStatistic("TotalSize");
    }
    
    public CountStatisticHolder getUpTime() {
        return (CountStatisticHolder)getStatistic("UpTime");
    }

    @Override
    public JVMStatsImpl toValueObject() {
        // The JVMStatsImpl getters read the same keys used here: "HeapSize", "TotalSize" and
        // "UpTime".
        return new JVMStatsImpl(getStatisticImplMap());
    }
}
