/*
 * Implements ThreadPoolStats on top of StatsImpl, which is built from a Hashtable handed in at
 * construction, and resolves each getter to a fixed string key. A producer builds the table keyed
 * by the constants below and passes it in with a version number. Consumers then read single
 * statistics through the typed getters, which cast the stored Statistic to CountStatistic. The
 * version number is only stored for callers to read; no getter here behaves differently because of
 * it.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

import jeus.management.j2ee.statistics.StatsImpl;

public class ThreadPoolStatsImpl extends StatsImpl implements ThreadPoolStats {

	private static final long serialVersionUID = -7726086517848282801L;

	/**
	 * Keys under which the producer must store each statistic in the constructor's map. A getter
	 * finds its statistic only if the stored key matches the constant exactly, so these values and
	 * the producer's keys have to change together.
	 */
	public static final String ACTIVE_THREAD_COUNT = "ActiveThreadCount";
	public static final String BLOCK_THREAD_COUNT = "BlockThreadCount";
	public static final String MIN_THREAD_COUNT = "MinThreadCount";
	public static final String MAX_THREAD_COUNT = "MaxThreadCount";
	public static final String WAIT_QUEUE_COUNT = "WaitQueueCount";
	public static final String ALL_THREAD_COUNT = "AllThreadCount";
	public static final String TOTAL_CONNECTION_COUNT = "TotalConnectionCount";
	public static final String MAX_QUEUE_COUNT = "MaxQueueCount";
	public static final String CURRENT_QUEUE_COUNT = "CurrentQueueCount";
	public static final String REMAIN_QUEUE_COUNT = "RemainQueueCount";
	public static final String PEAK_QUEUE_COUNT = "PeakQueueCount";
	/**
	 * The key string is "TotalQueue" and does not follow the Count suffix of the constant's name,
	 * so producers must use this constant rather than build the key from the getter name.
	 */
	public static final String TOTAL_QUEUE_COUNT = "TotalQueue";
	public static final String DIFFERENCE_QUEUE_1M_COUNT = "DifferenceQueue1MCount";
	public static final String DIFFERENCE_QUEUE_5M_COUNT = "DifferenceQueue5MCount";
	public static final String DIFFERENCE_QUEUE_15M_COUNT = "DifferenceQueue15MCount";
	/**
	 * Read by getOverflowCount, and the key below by getQueueWaitTimeAverage; neither getter's
	 * name matches its key's name.
	 */
	public static final String OVERFLOW_QUEUE_COUNT = "OverflowQueueCount";
	public static final String TOTAL_QUEUE_WAIT_TIME_AVERAGE = "TotalQueueWaitTimeAverage";

	/**
	 * Values a caller may pass as statisticVersion; the constructor accepts any int without
	 * checking it against these.
	 */
	public static final int BLOCKING_VERSION = 1;
	public static final int NIO_VERSION = 2;

	/**
	 * Starts at 1, the value of BLOCKING_VERSION, but the constructor always overwrites it.
	 */
	private int statisticVersion = 1;

	public ThreadPoolStatsImpl(int statisticVersion, Hashtable<String, Statistic> statMap) { 
		// The map goes to StatsImpl, which answers the getStatistic lookups made by every getter
		// below.
		super(statMap);
		this.statisticVersion = statisticVersion;
	}

	public CountStatistic getActiveThreadCount() {
		// Each getter casts the looked-up Statistic to CountStatistic, so an entry of another
		// Statistic type under one of these keys makes that getter throw ClassCastException.
		return (CountStatistic)this.getStatistic(ACTIVE_THREAD_COUNT);
	}

	public CountStatistic getBlockThreadCount() {
		return (CountStatistic)this.getStatistic(BLOCK_THREAD_COUNT);
	}

	public CountStatistic getMinThreadCount() {
		return (CountStatistic)this.getStatistic(MIN_THREAD_COUNT);
	}

	public CountStatistic getMaxThreadCount() {
		return (CountStatistic)this.getStatistic(MAX_THREAD_COUNT);
	}

	public CountStatistic getWaitQueueCount() {
		return (CountStatistic)this.getStatistic(WAIT_QUEUE_COUNT);
	}

	public CountStatistic getAllThreadCount() {
		return (CountStatistic)this.getStatistic(ALL_THREAD_COUNT);
	}

	public CountStatistic getTotalConnectionCount() {
		return (CountStatistic)this.getStatistic(TOTAL_CONNECTION_COUNT);
	}

	public CountStatistic getMaxQueueCount() {
		return (CountStatistic)this.getStatistic(MAX_QUEUE_COUNT);
	}

	public CountStatistic getCurrentQueueCount() {
		return (CountStatistic)this.getStatistic(CURRENT_QUEUE_COUNT);
	}
	
	public CountStatistic getRemainQueueCount() {
		return (CountStatistic)this.getStatistic(REMAIN_QUEUE_COUNT);
	}

	public CountStatistic getPeakQueueCount() {
		return (CountStatistic)this.getStatistic(PEAK_QUEUE_COUNT);
	}

	public CountStatistic getTotalQueueCount() {
		return (CountStatistic)this.getStatistic(TOTAL_QUEUE_COUNT);
	}

	public CountStatistic getDifferenceQueue1MCount() {
		return (CountStatistic)this.getStatistic(DIFFERENCE_QUEUE_1M_COUNT);
	}

	public CountStatistic getDifferenceQueue5MCount() {
		return (CountStatistic)this.getStatistic(DIFFERENCE_QUEUE_5M_COUNT);
	}

	public CountStatistic getDifferenceQueue15MCount() {
		return (CountStatistic)this.getStatistic(DIFFERENCE_QUEUE_15M_COUNT);
	}

	public CountStatistic getOverflowCount() {
		return (CountStatistic)this.getStatistic(OVERFLOW_QUEUE_COUNT);
	}

	public CountStatistic getQueueWaitTimeAverage() {
		return (CountStatistic)this.getStatistic(TOTAL_QUEUE_WAIT_TIME_AVERAGE);
	}

	/**
	 * Returns the version given at construction, for example 2 (NIO_VERSION) for a pool built with
	 * that value, so readers can branch on it.
	 */
	public int getStatisticVersion() {
		return this.statisticVersion;
	}
}
