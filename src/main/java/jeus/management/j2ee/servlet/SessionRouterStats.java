/*
 * Adds six count statistics for distributed session containers on top of SessionStats.
 * SessionRouterStatsImpl serves each one by a fixed map key.
 */
package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;

public interface SessionRouterStats extends SessionStats {

    CountStatistic getPassivatedSessionCount();

    CountStatistic getLocalFileDbSize();

    CountStatistic getBackupSessionCount();

    CountStatistic getPassivatedBackupSessionCount();

    CountStatistic getBackupFileDbSize();

    CountStatistic getConnectionCount();
}
