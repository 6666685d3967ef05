/*
 * Abstract base for session bean statistic holders. It adds the MethodReadyCount range on top of
 * EJBStatsHolder and requires each concrete subclass to build its own SessionBeanStatsImpl in
 * toValueObject.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public abstract class SessionBeanStatsHolder extends EJBStatsHolder {

    protected SessionBeanStatsHolder() {
        super();
    }

    protected SessionBeanStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public RangeStatisticHolder getMethodReadyCount() {
        return (RangeStatisticHolder)getStatistic("MethodReadyCount");
    }

    @Override
    public abstract SessionBeanStatsImpl toValueObject();
}
