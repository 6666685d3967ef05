package jeus.management.j2ee.thread.stats;

import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * The statistics of a thread pool: the time tasks run, the time they wait in the queue, and the
 * size of the queue.
 */
public interface ThreadPoolStats extends Stats {
	/**
	 * Execution time covers a task while it runs; queue waiting time covers the wait before it
	 * runs.
	 */
	TimeStatistic getThreadExecutionTime();

	TimeStatistic getQueueWaitingTime();

	RangeStatistic getWaitingQueueSize();
}
