package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The statistics of a JVM, with the total memory size.
 */
public interface JVMStats extends javax.management.j2ee.statistics.JVMStats {
	/**
	 * A range statistic: current size plus low and high water marks.
	 */
	RangeStatistic getTotalSize();
}
