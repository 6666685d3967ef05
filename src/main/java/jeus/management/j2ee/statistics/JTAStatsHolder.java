/*
 * Mutable holder for transaction statistics kept in the base class's map. Its getters look up a
 * fixed key and cast the entry to a count holder or a time holder. toValueObject passes the base
 * class's converted map, keys included, to JTAStatsImpl.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * Holds JTA statistics: the CountStatisticHolders named "ActiveCount",
 * "CommittedCount", "RolledbackCount", "TimeoutCount", "TimeoutRolledbackCount",
 * "ActiveTimeoutCount", "PrepareTimeoutCount", "PreparedTimeoutCount",
 * "CommitTimeoutCount" and "IncompleteCommitCount", and the
 * TimeStatisticHolder named "ExecutionTime".
 */
public class JTAStatsHolder extends StatsHolder {

    /**
     * Leaves map setup to the base class's no-argument constructor.
     */
    public JTAStatsHolder() {
        super();
    }

    /**
     * The map is handed to the base class, which serves every getter below.
     */
    public JTAStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public CountStatisticHolder getActiveCount() {
        // The cast fails with ClassCastException when the entry under its key has another type;
        // this applies to every getter here.
        return (CountStatisticHolder) getStatistic("ActiveCount");
    }

    public CountStatisticHolder getCommittedCount() {
        return (CountStatisticHolder) getStatistic("CommittedCount");
    }

    public CountStatisticHolder getRolledbackCount() {
        return (CountStatisticHolder) getStatistic("RolledbackCount");
    }

    public CountStatisticHolder getTimeoutCount() {
        return (CountStatisticHolder) getStatistic("TimeoutCount");
    }

    public CountStatisticHolder getTimeoutRolledbackCount() {
        return (CountStatisticHolder) getStatistic("TimeoutRolledbackCount");
    }

    public CountStatisticHolder getActiveTimeoutCount() {
        return (CountStatisticHolder) getStatistic("ActiveTimeoutCount");
    }

    public CountStatisticHolder getPrepareTimeoutCount() {
        return (CountStatisticHolder) getStatistic("PrepareTimeoutCount");
    }

    public CountStatisticHolder getPreparedTimeoutCount() {
        return (CountStatisticHolder) getStatistic("PreparedTimeoutCount");
    }

    public CountStatisticHolder getCommitTimeoutCount() {
        return (CountStatisticHolder) getStatistic("CommitTimeoutCount");
    }

     public CountStatisticHolder getIncompleteCommitCount() {
        return (CountStatisticHolder) getStatistic("IncompleteCommitCount");
    }

    public TimeStatisticHolder getExecutionTime() {
        return (TimeStatisticHolder) getStatistic("ExecutionTime");
    }

    /**
     * Converts a JTAStatsHolder to a JTAStatsImpl.
     */
    public JTAStatsImpl toValueObject() {
        // No state beyond the map is kept in this class, so the converted map is all the value
        // object receives.
        return new JTAStatsImpl(getStatisticImplMap());
    }
}
