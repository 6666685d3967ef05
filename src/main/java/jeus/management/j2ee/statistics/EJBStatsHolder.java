package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * EnterpriseBean statistics
 */
public abstract class EJBStatsHolder extends StatsHolder {

    protected EJBStatsHolder() {
        super();
    }

    /**
     * The map holds the statistics keyed by name. The getters below look up fixed keys in it, so
     * those keys must be present there.
     */
    protected EJBStatsHolder(final Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    /**
     * Returns the number of create method call to Home interface (createXxxx).
     *
     * @return The number of create method call to Home interface
     */
    public CountStatisticHolder getCreateCount() {
        // The cast needs the entry under "CreateCount" to be a CountStatisticHolder; an entry of
        // another type throws ClassCastException. The same holds for each getter below.
        return (CountStatisticHolder) getStatistic("CreateCount");
    }

    /**
     * Returns the number of remove method call to Home interface
     *
     * @return The number of remove method call to Home interface
     */
    public CountStatisticHolder getRemoveCount() {
        return (CountStatisticHolder) getStatistic("RemoveCount");
    }

    /**
     * Returns the total number of method request to EJBObject (including method call to Home interface).
     *
     * @return The number of method request to EJBObject
     */
    public CountStatisticHolder getRequestCount() {
        return (CountStatisticHolder) getStatistic("RequestCount");
    }

    /**
     * Returns the total number of transaction committed.
     *
     * @return the total number of transaction committed
     */
    public CountStatisticHolder getCommittedCount() {
        return (CountStatisticHolder) getStatistic("CommittedCount");
    }

    /**
     * Returns the total number of transaction rollbacked.
     *
     * @return the total number of transaction rollbacked.
     */
    public CountStatisticHolder getRolledbackCount() {
        return (CountStatisticHolder) getStatistic("RolledbackCount");
    }

    /**
     * Returns total number of transaction timeout rollbacked.
     *
     * @return total number of transaction timeout rollbacked.
     */
    public CountStatisticHolder getTimeoutRolledbackCount() {
        return (CountStatisticHolder) getStatistic("TimeoutRolledbackCount");
    }

    /**
     * Each bean kind supplies its own snapshot type, for example EntityBeanStatsHolder returns
     * EntityBeanStatsImpl.
     */
    public abstract EJBStatsImpl toValueObject();
}
