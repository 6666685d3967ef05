package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * Value counterpart of EntityBeanStatsHolder. Each getter reads the same key as its holder getter
 * but casts to the javax type.
 */
public class EntityBeanStatsImpl extends EJBStatsImpl implements EntityBeanStats {

    /**
     * Fixed so that snapshots deserialize on management clients. Change it only when the
     * serialized form changes.
     */
    private static final long serialVersionUID = 5269138640761933255L;

    public EntityBeanStatsImpl() {
        super();
    }

    /**
     * Usually fed by EntityBeanStatsHolder.toValueObject, which converts each holder into its Impl
     * form.
     */
    public EntityBeanStatsImpl(final Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }

    /**
     * This is the number of instances in the "Ready State".
     * This is valid only for stateful session bean and entity bean.
     * "-1" can be returned if this number is currently not available.
     *
     * @return The current number of instances in the "Ready State"
     */
    public RangeStatistic getReadyCount ()  {
        // The entry under "ReadyCount" must be a RangeStatistic, as RangeStatisticHolder produces
        // it, or the cast fails.
        return (RangeStatistic) getStatistic("ReadyCount");
    }

    /**
     * This is the number of instances in the pool.
     * "-1" can be returned if this number is currently not available.
     *
     * @return The current number of instances in the pool
     */
    public RangeStatistic getPooledCount()  {
        return (RangeStatistic) getStatistic("PooledCount");
    }

    /**
     * This is the number of times the container has removed the instance due to an internal error
     * (e.g. in response to unhandled RuntimeException)
     *
     * @return The number of times the container has removed the instance due to an internal error
     */
    public CountStatistic getAutoRemovedEJBObjectCount()  {
        // This is the only entity-specific count statistic; the other entity-specific getters here
        // return range statistics.
        return (CountStatistic) getStatistic("AutoRemovedEJBObjectCount");
    }

    /**
     *
     * @return the total number of created EJBBean objects (pooled and active)
     */
    public RangeStatistic getTotalEJBBeanCount() {
        return (RangeStatistic) getStatistic("TotalEJBBeanCount");
    }

    /**
     *
     * @return the number of currently servicing EJBBean objects
     */
    public RangeStatistic getActiveEJBBeanCount() {
        return (RangeStatistic) getStatistic("ActiveEJBBeanCount");
    }

    /**
     *
     * @return the total number of created EJBThread objects (pooled and active)
     */
    public RangeStatistic getTotalThreadCount() {
        return (RangeStatistic) getStatistic("TotalThreadCount");
    }

    /**
     *
     * @return the number of currently servicing EJBThread objects
     */
    public RangeStatistic getActiveThreadCount() {
        return (RangeStatistic) getStatistic("ActiveThreadCount");
    }

    /**
     *
     * @return the total number of created EJBObject objects (pooled and active)
     */
    public RangeStatistic getTotalEJBObjectCount() {
        return (RangeStatistic) getStatistic("TotalEJBObjectCount");
    }

    /**
     *
     * @return the number of currently servicing EJBObject objects
     */
    public RangeStatistic getActiveEJBObjectCount() {
        return (RangeStatistic) getStatistic("ActiveEJBObjectCount");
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
    public RangeStatistic getPassiveCount()  {
        // The key must stay the same as in EntityBeanStatsHolder.getPassiveCount, since the
        // snapshot is built from the holder's map.
        return (RangeStatistic) getStatistic("PassiveCount");
    }
}
