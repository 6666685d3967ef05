/*
 * Extends the session container holder with six more count statistics for the distributed case.
 * The superclass constructor runs first and registers LocalSessionCount, then this constructor
 * registers the other six, giving seven distinct keys. Each create method builds one
 * CountStatisticHolder, with the same first message as the others and its own second message, and
 * stores it; the matching getter casts the stored entry back. toValueObject copies the whole map
 * into a SessionRouterStatsImpl.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

public class SessionRouterStatsHolder extends SessionContainerStatsHolder {

    /**
     * Each key must match the same-named constant in SessionRouterStatsImpl, because the snapshot
     * getters look up entries by these strings. A mismatch sends a getter to a key the map never
     * received.
     */
    public static final String PASSIVATED_SESSION_COUNT = "PassivatedSessionCount";
    public static final String LOCAL_FILEDB_SIZE = "LocalFileDbSize";
    public static final String BACKUP_SESSION_COUNT = "BackupSessionCount";
    public static final String PASSIVATED_BACKUP_SESSION_COUNT = "PassivatedBackupSessionCount";
    public static final String BACKUP_FILEDB_SIZE = "BackupFileDbSize";
    public static final String CONNECTION_COUNT = "ConnectionCount";

    /**
     * Adding a statistic takes four things here: a key constant, a create method called from this
     * constructor, and a getter. It also needs the same key and getter in SessionRouterStatsImpl
     * and SessionRouterStats.
     */
    public SessionRouterStatsHolder() {
        createPassivatedSessionCount();
        createLocalFileDbSize();
        createBackupSessionCount();
        createPassivatedBackupSessionCount();
        createBackupFileDbSize();
        createConnectionCount();
    }

    private CountStatisticHolder createPassivatedSessionCount() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(PASSIVATED_SESSION_COUNT,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._213));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getLocalFileDbSize() {
        // The cast relies on the entry under this key being a CountStatisticHolder. In this class
        // only createLocalFileDbSize writes that key.
        return (CountStatisticHolder) getStatistic(LOCAL_FILEDB_SIZE);
    }

    private CountStatisticHolder createLocalFileDbSize() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(LOCAL_FILEDB_SIZE,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._214));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getPassivatedSessionCount() {
        return (CountStatisticHolder) getStatistic(PASSIVATED_SESSION_COUNT);
    }

    private CountStatisticHolder createBackupSessionCount() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(BACKUP_SESSION_COUNT,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._215));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getBackupSessionCount() {
        return (CountStatisticHolder) getStatistic(BACKUP_SESSION_COUNT);
    }

    private CountStatisticHolder createPassivatedBackupSessionCount() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(PASSIVATED_BACKUP_SESSION_COUNT,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._216));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getPassivatedBackupSessionCount() {
        return (CountStatisticHolder) getStatistic(PASSIVATED_BACKUP_SESSION_COUNT);
    }

    public CountStatisticHolder getBackupFileDbSize() {
        return (CountStatisticHolder) getStatistic(BACKUP_FILEDB_SIZE);
    }

    private CountStatisticHolder createBackupFileDbSize() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(BACKUP_FILEDB_SIZE,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._217));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    private CountStatisticHolder createConnectionCount() {
        CountStatisticHolder statisticHolder = new CountStatisticHolder(CONNECTION_COUNT,
                JeusMessageBundles.getMessage(JeusMessage_JMX._279),
                JeusMessageBundles.getMessage(JeusMessage_JMX._218));

        setStatistic(statisticHolder);

        return statisticHolder;
    }

    public CountStatisticHolder getConnectionCount() {
        return (CountStatisticHolder) getStatistic(CONNECTION_COUNT);
    }

    /**
     * Overrides the superclass method with a narrower return type. Callers holding this class get
     * a SessionRouterStatsImpl exposing all seven getters.
     */
    public SessionRouterStatsImpl toValueObject() {
        return new SessionRouterStatsImpl(getStatisticImplMap());
    }

}
