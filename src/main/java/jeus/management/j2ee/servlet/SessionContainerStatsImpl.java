/*
 * Read-only snapshot of session container statistics, built from the map a
 * SessionContainerStatsHolder hands over. getLocalSessionCount looks up its entry by the same key
 * string the holder registers.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

import jeus.management.j2ee.statistics.StatsImpl;

public class SessionContainerStatsImpl extends StatsImpl implements SessionStats {

    private static final long serialVersionUID = -4588871804760763045L;

    public static final String LOCAL_SESSION_COUNT = "LocalSessionCount";

    public SessionContainerStatsImpl() {
    }

    public SessionContainerStatsImpl(Hashtable<String, Statistic> statMap) {
        super(statMap);
    }

    public CountStatistic getLocalSessionCount() {
        return (CountStatistic) getStatistic(LOCAL_SESSION_COUNT);
    }

}
