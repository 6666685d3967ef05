package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * Serializable snapshot of the EJB statistics. It reads the same keys as EJBStatsHolder, but from
 * a map of javax Statistic values.
 */
public abstract class EJBStatsImpl extends StatsImpl implements EJBStats {

    /**
     * Kept fixed so that subclasses stay serialization-compatible with clients.
     */
    private static final long serialVersionUID = 2198300495548425330L;

    protected EJBStatsImpl() {
        super();
    }

    /**
     * The map keys must match the names used by the getters, such as "CreateCount", or those
     * getters will not find their statistics.
     */
    protected EJBStatsImpl(final Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }

    /**
     * CountStatistic for create count.
     */
    CountStatistic createCountStatistics;

    /**
     * CountStatistic for remove count.
     */
    CountStatistic removeCountStatistics;

    /**
     * Returns the number of create method call to Home interface (createXxxx).
     *
     * @return The number of create method call to Home interface
     */
    public CountStatistic getCreateCount() {
        // Reads from the map. The two fields declared above are not used by these getters.
        return (CountStatistic) getStatistic("CreateCount");
    }

    /**
     * Returns the number of remove method call to Home interface
     *
     * @return The number of remove method call to Home interface
     */
    public CountStatistic getRemoveCount() {
        return (CountStatistic) getStatistic("RemoveCount");
    }

    /**
     * Returns the total number of method request to EJBObject (including method call to Home interface).
     *
     * @return The number of method request to EJBObject
     */
    public CountStatistic getRequestCount() {
        return (CountStatistic) getStatistic("RequestCount");
    }

    /**
     * Returns the total number of transaction committed.
     *
     * @return the total number of transaction committed
     */
    public CountStatistic getCommittedCount() {
        return (CountStatistic) getStatistic("CommittedCount");
    }

    /**
     * Returns the total number of transaction rollbacked.
     *
     * @return the total number of transaction rollbacked.
     */
    public CountStatistic getRolledbackCount() {
        return (CountStatistic) getStatistic("RolledbackCount");
    }

    /**
     * Returns total number of transaction timeout rollbacked.
     *
     * @return total number of transaction timeout rollbacked.
     */
    public CountStatistic getTimeoutRolledbackCount() {
        return (CountStatistic) getStatistic("TimeoutRolledbackCount");
    }
}
