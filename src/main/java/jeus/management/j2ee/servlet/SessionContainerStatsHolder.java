/*
 * Builds the live statistics for a session container. The constructor registers one count
 * statistic under LocalSessionCount, and getLocalSessionCount fetches it back by the same key.
 * toValueObject copies the current map into a SessionContainerStatsImpl snapshot.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

public class SessionContainerStatsHolder extends StatsHolder {

    /**
     * This must equal SessionContainerStatsImpl.LOCAL_SESSION_COUNT, or the snapshot getter looks
     * up a key this holder never stored.
     */
    public static final String LOCAL_SESSION_COUNT = "LocalSessionCount";

    public SessionContainerStatsHolder() {
        createLocalSessionCount();
    }

    private CountStatisticHolder createLocalSessionCount() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(LOCAL_SESSION_COUNT,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._212));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getLocalSessionCount() {
        return (CountStatisticHolder) getStatistic(LOCAL_SESSION_COUNT);
    }

    public SessionContainerStatsImpl toValueObject() {
        return new SessionContainerStatsImpl(getStatisticImplMap());
    }
}
