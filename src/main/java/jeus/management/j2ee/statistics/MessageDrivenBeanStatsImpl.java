/*
 * Value object for message-driven bean statistics, built from a map of javax.management statistics
 * such as the one MessageDrivenBeanStatsHolder.toValueObject produces. The getters look up
 * MessageCount, TotalEJBBeanCount and ActiveEJBBeanCount by key and cast them.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * <em>Message-Driven Bean Statistics</em>
 *
 */
public class MessageDrivenBeanStatsImpl extends EJBStatsImpl implements MessageDrivenBeanStats {
    private static final long serialVersionUID = -6525156252200726638L;

    public MessageDrivenBeanStatsImpl() {
        super();
    }

    public MessageDrivenBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
    }

    @Override
    public CountStatistic getMessageCount() {
        // Returns whatever getStatistic yields for the key, cast to CountStatistic; an entry of
        // another type throws ClassCastException.
        return (CountStatistic) getStatistic("MessageCount");
    }

    @Override
    public RangeStatistic getTotalEJBBeanCount() {
        return (RangeStatistic) getStatistic("TotalEJBBeanCount");
    }

    @Override
    public RangeStatistic getActiveEJBBeanCount() {
        return (RangeStatistic) getStatistic("ActiveEJBBeanCount");
    }
}
