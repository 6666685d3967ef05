/*
 * Adds message-driven bean statistics to the EJB statistics kept by EJBStatsHolder: a message
 * count plus total and active bean counts. Each is fetched by key from the inherited map and cast
 * to its holder type.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class MessageDrivenBeanStatsHolder extends EJBStatsHolder {

    public MessageDrivenBeanStatsHolder() {
        super();
    }

    public MessageDrivenBeanStatsHolder(Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
    }

    public CountStatisticHolder getMessageCount() {
        return (CountStatisticHolder)getStatistic("MessageCount");
    }

    public RangeStatisticHolder getTotalEJBBeanCount() {
        return (RangeStatisticHolder)getStatistic("TotalEJBBeanCount");
    }

    public RangeStatisticHolder getActiveEJBBeanCount() {
        return (RangeStatisticHolder)getStatistic("ActiveEJBBeanCount");
    }

    @Override
    public MessageDrivenBeanStatsImpl toValueObject() {
        return new MessageDrivenBeanStatsImpl(getStatisticImplMap());
    }
}
