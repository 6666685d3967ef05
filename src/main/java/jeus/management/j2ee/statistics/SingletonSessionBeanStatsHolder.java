/*
 * Holder for singleton session bean statistics. On top of the inherited method-ready range, it
 * exposes total and active bean counts and total and active thread counts, all as range holders
 * fetched by key from the inherited map.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class SingletonSessionBeanStatsHolder extends SessionBeanStatsHolder {

    public SingletonSessionBeanStatsHolder() {
        super();
    }

    public SingletonSessionBeanStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public RangeStatisticHolder getTotalEJBBeanCount() {
        return (RangeStatisticHolder)getStatistic("TotalEJBBeanCount");
    }

    public RangeStatisticHolder getActiveEJBBeanCount() {
        return (RangeStatisticHolder)getStatistic("ActiveEJBBeanCount");
    }

    public RangeStatisticHolder getTotalThreadCount() {
        return (RangeStatisticHolder)getStatistic("TotalThreadCount");
    }

    public RangeStatisticHolder getActiveThreadCount() {
        return (RangeStatisticHolder)getStatistic("ActiveThreadCount");
    }

    @Override
    public SingletonSessionBeanStatsImpl toValueObject() {
        return new SingletonSessionBeanStatsImpl(getStatisticImplMap());
    }
}
