/*
 * Value object for stateful session bean statistics, built from a map of javax.management
 * statistics such as the one StatefulSessionBeanStatsHolder.toValueObject returns. Each getter
 * looks up its fixed key through the inherited getStatistic and casts it:
 * AutoRemovedEJBObjectCount to CountStatistic and the other seven to RangeStatistic.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * <em>Stateful Session Bean Statistics</em>
 */
public class StatefulSessionBeanStatsImpl extends SessionBeanStatsImpl implements StatefulSessionBeanStats {
    private static final long serialVersionUID = -5745137228082182649L;

    public StatefulSessionBeanStatsImpl() {
        super();
    }

    public StatefulSessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }
    
    @Override
    public RangeStatistic getPassiveCount() {
        // PassiveCount is a range, so its high and low water marks can be read along with the
        // current value.
        return (RangeStatistic)getStatistic("PassiveCount");
    }

    @Override
    public CountStatistic getAutoRemovedEJBObjectCount() {
        return (CountStatistic)getStatistic("AutoRemovedEJBObjectCount");
    }

    @Override
    public RangeStatistic getTotalEJBBeanCount() {
        return (RangeStatistic)getStatistic("TotalEJBBeanCount");
    }

    @Override
    public RangeStatistic getActiveEJBBeanCount() {
        return (RangeStatistic)getStatistic("ActiveEJBBeanCount");
    }

    @Override
    public RangeStatistic getTotalThreadCount() {
        return (RangeStatistic)getStatistic("TotalThreadCount");
    }

    @Override
    public RangeStatistic getActiveThreadCount() {
        return (RangeStatistic)getStatistic("ActiveThreadCount");
    }

    @Override
    public RangeStatistic getTotalEJBObjectCount() {
        return (RangeStatistic)getStatistic("TotalEJBObjectCount");
    }

    @Override
    public RangeStatistic getActiveEJBObjectCount() {
        return (RangeStatistic)getStatistic("ActiveEJBObjectCount");
    }
}
