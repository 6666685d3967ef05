package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The statistics of a message-driven bean, with its bean instances.
 */
public interface MessageDrivenBeanStats extends EJBStats, javax.management.j2ee.statistics.MessageDrivenBeanStats {
	/**
	 * Range statistics: current value with low and high marks, for all instances and for active
	 * ones.
	 */
	RangeStatistic getTotalEJBBeanCount();

	RangeStatistic getActiveEJBBeanCount();
}
