package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The statistics of a stateful session bean, with its EJB objects and those removed on timeout.
 */
public interface StatefulSessionBeanStats extends SessionBeanStats,
		javax.management.j2ee.statistics.StatefulSessionBeanStats {
	/**
	 * Counts objects removed on timeout; the two object counts are ranges with low and high marks.
	 */
	CountStatistic getAutoRemovedEJBObjectCount();

	RangeStatistic getTotalEJBObjectCount();

	RangeStatistic getActiveEJBObjectCount();
}
