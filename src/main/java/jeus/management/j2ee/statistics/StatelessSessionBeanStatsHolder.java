/*
 * Holder for stateless session bean statistics. It adds total and active bean counts and total and
 * active thread counts to the inherited method-ready range, each a range holder looked up by key
 * in the inherited map.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class StatelessSessionBeanStatsHolder extends SessionBeanStatsHolder {

    public StatelessSessionBeanStatsHolder() {
        super();
    }

    public StatelessSessionBeanStatsHolder(Hashtable<String, StatisticHolder> statMap) {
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
    public StatelessSessionBeanStatsImpl toValueObject() {
        return new StatelessSessionBeanStatsImpl(getStatisticImplMap());
    }
}
