/*
 * Value object for stateless session bean statistics, built from a map of javax.management
 * statistics such as the one StatelessSessionBeanStatsHolder.toValueObject returns. Its getters
 * cast the entries under TotalEJBBeanCount, ActiveEJBBeanCount, TotalThreadCount and
 * ActiveThreadCount to RangeStatistic, and an entry of another type throws ClassCastException.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * <em>Stateless Session Bean Statistics</em>
 *
 */
public class StatelessSessionBeanStatsImpl extends SessionBeanStatsImpl implements StatelessSessionBeanStats {
    private static final long serialVersionUID = 6756327832496659937L;

    public StatelessSessionBeanStatsImpl() {
        super();
    }
    
    public StatelessSessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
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
}
