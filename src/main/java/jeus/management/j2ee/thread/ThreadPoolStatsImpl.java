/*
 * Answers the ThreadPoolStats queries from a name-to-Statistic table passed to its constructor.
 * ThreadPoolStatsHolder.toValueObject builds it from the live holders. Each timing getter looks up
 * its fixed name and casts the result.
 */
package jeus.management.j2ee.thread;

import java.util.Hashtable;

import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.statistics.StatsImpl;
import jeus.management.j2ee.thread.stats.ThreadPoolStats;

/**
 * The Class ThreadPool statistic provider implementation, which implements
 * ThreadPoolStats.
 */
public class ThreadPoolStatsImpl extends StatsImpl implements ThreadPoolStats {
	/**
	 * A fixed value keeps Java serialization from rejecting data written by an earlier build of
	 * this class.
	 */
	private static final long serialVersionUID = 3109639878125548303L;

	public ThreadPoolStatsImpl(Hashtable<String, Statistic> statMap) {
		super(statMap);
	}

	@Override
	public TimeStatistic getThreadExecutionTime() {
		// Throws ClassCastException if the entry stored under this name is not a TimeStatistic.
		return (TimeStatistic) getStatistic("ThreadExecutionTime");
	}

	@Override
	public TimeStatistic getQueueWaitingTime() {
		return (TimeStatistic) getStatistic("QueueWaitingTime");
	}

	@Override
	public RangeStatistic getWaitingQueueSize() {
		return null;
	}

}
