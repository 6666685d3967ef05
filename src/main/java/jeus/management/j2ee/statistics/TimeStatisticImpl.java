/*
 * A serializable snapshot of a time statistic that implements the management TimeStatistic
 * interface with a fixed count and fixed min, max and total times, as built by
 * TimeStatisticHolder.toValueObject(). getStatisticName, getShortStats and toString use the same
 * strings and layout as the holder, so a live holder and its snapshot print alike.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.TimeStatistic;

import jeus.util.StringUtil;

public class TimeStatisticImpl extends StatisticImpl implements TimeStatistic {
	private static final long serialVersionUID = 2842900358830937395L;
	private long count;
	private long maxTime;
	private long minTime;
	private long totalTime;

	/**
	 * This deprecated constructor leaves all four values at 0 and stamps the start time now.
	 */
	@Deprecated
	public TimeStatisticImpl(String pName, String pUnit, String pDesc) {
		super(pName, pUnit, pDesc);
	}

	/**
	 * The times come last here, but in the sName constructor they come before the count. Mixing up
	 * the two orders swaps values without any error.
	 */
	public TimeStatisticImpl(String pName, String pUnit, String pDesc, long count, long minTime, long maxTime, long totalTime, long startTime, long lastSampleTime) {
		super(pName, pUnit, pDesc, startTime, lastSampleTime);
		this.count = count;
		this.minTime = minTime;
		this.maxTime = maxTime;
		this.totalTime = totalTime;
	}
	
	public TimeStatisticImpl(String sName, String pName, String pUnit,
			String pDesc, long startTime, long lastSampleTime, long count, long minTime, long maxTime, long totalTime) {
		super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
		this.count = count;
		this.minTime = minTime;
		this.maxTime = maxTime;
		this.totalTime = totalTime;
	}

	@Override
	public long getCount() {
		return count;
	}

	@Override
	public long getMaxTime() {
		return maxTime;
	}

	@Override
	public long getMinTime() {
		return minTime;
	}

	@Override
	public long getTotalTime() {
		return totalTime;
	}

	@Override
	public String getShortStats() {
		// The format is "T:min:max:total", and the count is left out.
		return "T:" + getMinTime() + ":" + getMaxTime() + ":" + getTotalTime();
	}

	@Override
	public String getStatisticName() {
		return "TimeStatistic";
	}

	@Override
	public String toString() {
		String stat = super.toString();

		// The inherited header ends in a line separator, so the values follow after a blank line.
		StringBuilder buffer = new StringBuilder(stat).append(StringUtil.lineSeparator);
		buffer.append('\t').append("Sample Count : ").append(getCount())
				.append(StringUtil.lineSeparator);
		buffer.append('\t').append("Min time : ").append(getMinTime())
				.append(StringUtil.lineSeparator);
		buffer.append('\t').append("Max time : ").append(getMaxTime())
				.append(StringUtil.lineSeparator);
		buffer.append('\t').append("Total time : ").append(getTotalTime())
				.append(StringUtil.lineSeparator);

		return buffer.toString();
	}
}
