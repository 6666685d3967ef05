/*
 * Snapshot view of the seven distributed-container statistics, built from a holder's map. The six
 * getters here and getLocalSessionCount from the superclass each cast the entry found under a
 * fixed key.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

public class SessionRouterStatsImpl extends SessionContainerStatsImpl implements SessionRouterStats {

    private static final long serialVersionUID = -5078898090073661194L;

    /**
     * These repeat the keys in SessionRouterStatsHolder. Both sides must keep identical strings,
     * because the map passes from holder to snapshot keyed by them.
     */
    public static final String PASSIVATED_SESSION_COUNT = "PassivatedSessionCount";
    public static final String LOCAL_FILEDB_SIZE = "LocalFileDbSize";
    public static final String BACKUP_SESSION_COUNT = "BackupSessionCount";
    public static final String PASSIVATED_BACKUP_SESSION_COUNT = "PassivatedBackupSessionCount";
    public static final String BACKUP_FILEDB_SIZE = "BackupFileDbSize";
    public static final String CONNECTION_COUNT = "ConnectionCount";

    /**
     * Adds nothing beyond what the StatsImpl no-argument constructor sets up.
     */
    public SessionRouterStatsImpl() {
    }

    public SessionRouterStatsImpl(Hashtable<String, Statistic> statMap) {
        super(statMap);
    }

    public CountStatistic getLocalFileDbSize() {
        return (CountStatistic) getStatistic(LOCAL_FILEDB_SIZE);
    }

    public CountStatistic getPassivatedSessionCount() {
        return (CountStatistic) getStatistic(PASSIVATED_SESSION_COUNT);
    }

    public CountStatistic getBackupSessionCount() {
        return (CountStatistic) getStatistic(BACKUP_SESSION_COUNT);
    }

    public CountStatistic getPassivatedBackupSessionCount() {
        return (CountStatistic) getStatistic(PASSIVATED_BACKUP_SESSION_COUNT);
    }

    public CountStatistic getBackupFileDbSize() {
        return (CountStatistic) getStatistic(BACKUP_FILEDB_SIZE);
    }

    public CountStatistic getConnectionCount() {
        return (CountStatistic) getStatistic(CONNECTION_COUNT);
    }
}
