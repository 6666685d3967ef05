package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * The statistics of the transaction manager, with the transactions that timed out in each phase,
 * those whose commit did not complete, and the execution time.
 */
public interface JTAStats extends javax.management.j2ee.statistics.JTAStats {
	CountStatistic getTimeoutCount();

	CountStatistic getTimeoutRolledbackCount();

	CountStatistic getActiveTimeoutCount();

	CountStatistic getPrepareTimeoutCount();

	CountStatistic getPreparedTimeoutCount();

	CountStatistic getCommitTimeoutCount();

	/**
	 * JTAResource.getstats fills this from JTAStatisticsProvider each time it is called.
	 */
	CountStatistic getIncompleteCommitCount();

	/**
	 * A time statistic: count, minimum, maximum and total of the execution times.
	 */
	TimeStatistic getExecutionTime();
}
