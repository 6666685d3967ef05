/*
 * Holds the live timing statistics of a thread pool, keyed by name, and returns the two timing
 * entries typed as TimeStatisticHolder. toValueObject turns the holders into a
 * ThreadPoolStatsImpl.
 */
package jeus.management.j2ee.thread;

import java.util.Hashtable;
import java.util.Map;

import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;

public class ThreadPoolStatsHolder extends StatsHolder {

	public ThreadPoolStatsHolder(Map<String, TimeStatisticHolder> statsMap) {
		// The map is copied into a Hashtable because the parent constructor takes one. Hashtable
		// throws NullPointerException if any key or value is null.
		super(new Hashtable<String, StatisticHolder>(statsMap));
	}
	
	public TimeStatisticHolder getThreadExecutionTime() {
		// Casts the entry stored under this exact name; the key must match the string used when
		// the map was built.
		return (TimeStatisticHolder) getStatistic("ThreadExecutionTime");
	}
	
	public TimeStatisticHolder getQueueWaitingTime() {
		return (TimeStatisticHolder) getStatistic("QueueWaitingTime");
	}
	
	public RangeStatisticHolder getWaitingQueueSize() {
		return null;
	}

	@Override
	public ThreadPoolStatsImpl toValueObject() {
		// getStatisticImplMap must yield a Hashtable of Statistic, the type the
		// ThreadPoolStatsImpl constructor takes.
		return new ThreadPoolStatsImpl(getStatisticImplMap());
	}
}
