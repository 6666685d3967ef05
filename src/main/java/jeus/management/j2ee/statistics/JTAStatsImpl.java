/*
 * Exposes transaction counters and an execution time as typed views over a name-keyed statistics
 * map held by the StatsImpl superclass. Each getter looks its key up through the inherited
 * getStatistic and casts the result to the type the JTAStats interface declares.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

public class JTAStatsImpl extends StatsImpl implements JTAStats {
    private static final long serialVersionUID = -6959968095837989239L;

    public JTAStatsImpl() {

    }

    /**
     * Hands the map to the superclass. The keys the getters below read, such as "ActiveCount" or
     * "ExecutionTime", must match the ones used when the map was filled.
     */
    public JTAStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }


    @Override
    public CountStatistic getActiveCount() {
        // An entry stored under this key that is not a CountStatistic fails this cast with a
        // ClassCastException.
        return (CountStatistic) getStatistic("ActiveCount");
    }

    @Override
    public CountStatistic getCommittedCount() {
        return (CountStatistic) getStatistic("CommittedCount");
    }

    @Override
    public CountStatistic getRolledbackCount() {
        return (CountStatistic) getStatistic("RolledbackCount");
    }

    @Override
    public CountStatistic getTimeoutCount() {
        return (CountStatistic) getStatistic("TimeoutCount");
    }

    @Override
    public CountStatistic getTimeoutRolledbackCount() {
        return (CountStatistic) getStatistic("TimeoutRolledbackCount");
    }

    @Override
    public CountStatistic getActiveTimeoutCount() {
        return (CountStatistic) getStatistic("ActiveTimeoutCount");
    }

    @Override
    public CountStatistic getPrepareTimeoutCount() {
        return (CountStatistic) getStatistic("PrepareTimeoutCount");
    }

    @Override
    public CountStatistic getPreparedTimeoutCount() {
        return (CountStatistic) getStatistic("PreparedTimeoutCount");
    }

    @Override
    public CountStatistic getCommitTimeoutCount() {
        return (CountStatistic) getStatistic("CommitTimeoutCount");
    }

    @Override
    public CountStatistic getIncompleteCommitCount() {
        return (CountStatistic) getStatistic("IncompleteCommitCount");
    }

    @Override
    public TimeStatistic getExecutionTime() {
        // The only getter here that expects a TimeStatistic rather than a CountStatistic.
        return (TimeStatistic) getStatistic("ExecutionTime");
    }
}
