/*
 * Defines the read-only statistics for a web thread pool, each getter returning one
 * CountStatistic: thread counts by state and limit, connection totals, request-queue sizes and
 * peaks, three DifferenceQueue counts, the overflow count and the average queue wait time.
 */
package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

public interface ThreadPoolStats extends Stats {
	
	CountStatistic getActiveThreadCount();

	CountStatistic getBlockThreadCount();

	CountStatistic getMinThreadCount();

	CountStatistic getMaxThreadCount();

	CountStatistic getWaitQueueCount();

	CountStatistic getAllThreadCount();

	CountStatistic getTotalConnectionCount();

	CountStatistic getMaxQueueCount();

	CountStatistic getCurrentQueueCount();
	
	CountStatistic getRemainQueueCount();

	CountStatistic getPeakQueueCount();

	CountStatistic getTotalQueueCount();

	CountStatistic getDifferenceQueue1MCount();

	CountStatistic getDifferenceQueue5MCount();

	CountStatistic getDifferenceQueue15MCount();

	CountStatistic getOverflowCount();

	CountStatistic getQueueWaitTimeAverage();
}
