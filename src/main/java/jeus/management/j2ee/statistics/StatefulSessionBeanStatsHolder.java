/*
 * Holder for stateful session bean statistics: the passive count, the auto-removed EJB object
 * count, and totals and actives for beans, threads and EJB objects. Each is fetched by key from
 * the inherited map and cast to its holder type.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class StatefulSessionBeanStatsHolder extends SessionBeanStatsHolder {

    public StatefulSessionBeanStatsHolder() {
        super();
    }

    public StatefulSessionBeanStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public RangeStatisticHolder getPassiveCount() {
        return (RangeStatisticHolder)getStatistic("PassiveCount");
    }

    /**
     * This is the only count here; every other getter returns a range holder, so an entry of the
     * wrong type shows up as a ClassCastException on the call.
     */
    public CountStatisticHolder getAutoRemovedEJBObjectCount() {
        return (CountStatisticHolder)getStatistic("AutoRemovedEJBObjectCount");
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

    public RangeStatisticHolder getTotalEJBObjectCount() {
        return (RangeStatisticHolder)getStatistic("TotalEJBObjectCount");
    }
    
    public RangeStatisticHolder getActiveEJBObjectCount() {
        return (RangeStatisticHolder)getStatistic("ActiveEJBObjectCount");
    }

    @Override
    public StatefulSessionBeanStatsImpl toValueObject() {
        return new StatefulSessionBeanStatsImpl(getStatisticImplMap());
    }
}
