/*
 * Abstract value-object base for session bean statistics. It adds the MethodReadyCount lookup to
 * EJBStatsImpl by reading that key from the wrapped map and casting it to RangeStatistic;
 * subclasses supply the getters specific to each bean kind.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.RangeStatistic;

public abstract class SessionBeanStatsImpl extends EJBStatsImpl implements javax.management.j2ee.statistics.SessionBeanStats {
    private static final long serialVersionUID = 4029983999117713568L;

    protected SessionBeanStatsImpl() {
        super();
    }

    protected SessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }

    @Override
    public RangeStatistic getMethodReadyCount() {
        return (RangeStatistic) getStatistic("MethodReadyCount");
    }
}
