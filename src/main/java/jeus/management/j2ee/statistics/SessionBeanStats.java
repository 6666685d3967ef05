package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The statistics of a session bean: its bean instances and the threads that run in them.
 */
public interface SessionBeanStats extends EJBStats {
	/**
	 * Bean instances and threads each give a total and an active count as range statistics.
	 */
	RangeStatistic getTotalEJBBeanCount();

	RangeStatistic getActiveEJBBeanCount();

	RangeStatistic getTotalThreadCount();

	RangeStatistic getActiveThreadCount();
}
