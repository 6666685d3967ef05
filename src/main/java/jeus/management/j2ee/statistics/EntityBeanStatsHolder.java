package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * EntityBean statistics
 */
public class EntityBeanStatsHolder extends EJBStatsHolder {

    /**
     * Without a map, every getter depends on statistics the parent StatsHolder holds by default.
     */
    public EntityBeanStatsHolder() {
        super();
    }

    public EntityBeanStatsHolder(final Hashtable<String, StatisticHolder>statMap) {
        super(statMap);
    }

    /**
     * This is the number of instances in the "Ready State".
     * This is valid only for stateful session bean and entity bean.
     * "-1" can be returned if this number is currently not available.
     *
     * @return The current number of instances in the "Ready State"
     */
    public RangeStatisticHolder getReadyCount ()  {
        // The statistic must have been registered as a RangeStatisticHolder under "ReadyCount"; a
        // CountStatisticHolder there would fail the cast.
        return (RangeStatisticHolder) getStatistic("ReadyCount");
    }

    /**
     * This is the number of instances in the pool.
     * "-1" can be returned if this number is currently not available.
     *
     * @return The current number of instances in the pool
     */
    public RangeStatisticHolder getPooledCount()  {
        return (RangeStatisticHolder) getStatistic("PooledCount");
    }

    /**
     * This is the number of times the container has removed the instance due to an internal error
     * (e.g. in response to unhandled RuntimeException)
     *
     * @return The number of times the container has removed the instance due to an internal error
     */
    public CountStatisticHolder getAutoRemovedEJBObjectCount()  {
        // Only this getter and the ones inherited from EJBStatsHolder cast to
        // CountStatisticHolder; the rest of this class expects range holders.
        return (CountStatisticHolder) getStatistic("AutoRemovedEJBObjectCount");
    }

    /**
     *
     * @return the total number of created EJBBean objects (pooled and active)
     */
    public RangeStatisticHolder getTotalEJBBeanCount() {
        return (RangeStatisticHolder) getStatistic("TotalEJBBeanCount");
    }

    /**
     *
     * @return the number of currently servicing EJBBean objects
     */
    public RangeStatisticHolder getActiveEJBBeanCount() {
        return (RangeStatisticHolder) getStatistic("ActiveEJBBeanCount");
    }

    /**
     *
     * @return the total number of created EJBThread objects (pooled and active)
     */
    public RangeStatisticHolder getTotalThreadCount() {
        return (RangeStatisticHolder) getStatistic("TotalThreadCount");
    }

    /**
     *
     * @return the number of currently servicing EJBThread objects
     */
    public RangeStatisticHolder getActiveThreadCount() {
        return (RangeStatisticHolder) getStatistic("ActiveThreadCount");
    }

    /**
     *
     * @return the total number of created EJBObject objects (pooled and active)
     */
    public RangeStatisticHolder getTotalEJBObjectCount() {
        return (RangeStatisticHolder) getStatistic("TotalEJBObjectCount");
    }

    /**
     *
     * @return the number of currently servicing EJBObject objects
     */
    public RangeStatisticHolder getActiveEJBObjectCount() {
        return (RangeStatisticHolder) getStatistic("ActiveEJBObjectCount");
    }

    /**
     * This is the number of instances in the "Passive State".
     * "-1" can be returned if this number is currently not available.
     * The meaning of this state varies according to bean type:
     * for stateful session bean, the state indicates the instance is passivated;
     * for entity bean, the state indicates the instance is disassociated
     * from any primary key.
     *
     * @return The current number of instances in the "Passive State"
     */
    public RangeStatisticHolder getPassiveCount()  {
        return (RangeStatisticHolder) getStatistic("PassiveCount");
    }

    /**
     * Builds the snapshot from getStatisticImplMap(), so every key is carried over and the getters
     * of EntityBeanStatsImpl find the same names.
     */
    public EntityBeanStatsImpl toValueObject() {
        return new EntityBeanStatsImpl(getStatisticImplMap());
    }
}
