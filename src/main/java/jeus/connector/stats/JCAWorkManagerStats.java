package jeus.connector.stats;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Statistics of the work manager of a resource adapter: the times of its work life cycle and its
 * thread pool.
 */
public interface JCAWorkManagerStats extends Stats {
	/**
	 * Times of the work life cycle: use, accept or reject, start and complete.
	 */
	public TimeStatistic getUseTime();

	public TimeStatistic getAcceptTime();

	public TimeStatistic getRejectTime();

	public TimeStatistic getStartTime();

	public TimeStatistic getCompleteTime();

	public CountStatistic getCreateCount();

	/**
	 * Pool sizes are bounded ranges; the count of waiting threads is a range without bounds.
	 */
	public BoundedRangeStatistic getPooledThreads();

	public BoundedRangeStatistic getFreeThreads();

	public RangeStatistic getWaitingThreadCount();

	public CountStatistic getShrinkCount();

	public CountStatistic getAcquireFailCount();
}
