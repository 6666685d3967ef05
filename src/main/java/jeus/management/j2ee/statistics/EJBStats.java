package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * The statistics of an EJB, with the counts of requests and of the transactions they ended in.
 */
public interface EJBStats extends javax.management.j2ee.statistics.EJBStats {
	/**
	 * The requests, then the transactions they ended in: committed, rolled back, or rolled back on
	 * timeout.
	 */
	CountStatistic getRequestCount();

	CountStatistic getCommittedCount();

	CountStatistic getRolledbackCount();

	CountStatistic getTimeoutRolledbackCount();
}
