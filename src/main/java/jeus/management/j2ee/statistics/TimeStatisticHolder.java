/*
 * Keeps a live time statistic: a sample count plus the minimum, maximum and total times. The four
 * values sit together in one TimeValues object behind an AtomicReference. addData replaces them as
 * a unit with compare-and-set instead of a lock, and one get() gives a consistent set.
 * toValueObject copies one snapshot into a serializable TimeStatisticImpl, and update overwrites
 * both times and values from another holder.
 */
package jeus.management.j2ee.statistics;

import java.util.concurrent.atomic.AtomicReference;

import jeus.util.StringUtil;

public class TimeStatisticHolder extends StatisticHolder {
	protected AtomicReference<TimeValues> timeValuesRef;

	public TimeStatisticHolder(String pName, String pUnit, String pDesc) {
		super(pName, pUnit, pDesc);
		timeValuesRef = new AtomicReference<TimeValues>(new TimeValues());
	}

	/**
	 * Here the start and last-sample times come last. The sName constructor puts them before the
	 * count, so callers must match the order.
	 */
	public TimeStatisticHolder(String pName, String pUnit, String pDesc, long count, long minTime, long maxTime, long totalTime, long startTime, long lastSampleTime) {
		super(pName, pUnit, pDesc, startTime, lastSampleTime);
		timeValuesRef = new AtomicReference<TimeValues>(new TimeValues(count, minTime, maxTime, totalTime));
	}
	
	public TimeStatisticHolder(String sName, String pName, String pUnit,
			String pDesc, long startTime, long lastSampleTime, long count, long minTime, long maxTime, long totalTime) {
		super(sName, pName, pUnit, pDesc, startTime, lastSampleTime);
		timeValuesRef = new AtomicReference<TimeValues>(new TimeValues(count, minTime, maxTime, totalTime));
	}

	/**
	 * Each getter reads the reference anew, so several getter calls in a row can return values
	 * from different snapshots. toValueObject reads the reference once.
	 */
	public long getCount() {
		return timeValuesRef.get().getCount();
	}

	public long getMaxTime() {
		return timeValuesRef.get().getMaxTime();
	}

	public long getMinTime() {
		return timeValuesRef.get().getMinTime();
	}

	public long getTotalTime() {
		return timeValuesRef.get().getTotalTime();
	}

	/**
	 * For example, min 5, max 40 and total 120 give "T:5:40:120". The count is not included.
	 */
	public String getShortStats() {
		return "T:" + getMinTime() + ":" + getMaxTime() + ":" + getTotalTime();
	}

	@Override
	public String getStatisticName() {
		return "TimeStatistic";
	}

	@Override
	public String toString() {
		String stat = super.toString();

		// The inherited header already ends in a line separator, so this adds a blank line before
		// the values.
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

	public void addData(long time) {
		// Zero or negative durations are dropped without being counted, so they never reach count,
		// min or total.
		if (time <= 0) {
			return;
		}

		// Retry until the new values replace the read snapshot atomically.
		TimeValues tValues;
		TimeValues newValues;
		do {
			tValues = timeValuesRef.get();
			
			long totalTime = tValues.getTotalTime() + time;
			long maxTime = tValues.getMaxTime();
			long minTime = tValues.getMinTime();
			long count = tValues.getCount() + 1;
	
			if (time > maxTime) {
				maxTime = time;
			}
	
			// A minTime of 0 marks a statistic with no samples, since non-positive samples are
			// rejected. For example, a first sample of 30 on fresh values gives count 1, min 30,
			// max 30 and total 30.
			if (minTime == 0 || time < minTime) {
				minTime = time;
			}
			
			// A new object is built on every try. compareAndSet compares references, so it fails
			// whenever another thread has published a different snapshot in the meantime.
			newValues = new TimeValues(count, minTime, maxTime, totalTime);
		} while (!timeValuesRef.compareAndSet(tValues, newValues));
		
		// The stamp is set after the new values are published and outside the loop, so each
		// accepted sample stamps exactly once.
		sampled();
	}

	public void update(TimeStatisticHolder stats) {
		super.update(stats);
		// The source's values are read through four separate getters.
		timeValuesRef.set(new TimeValues(stats.getCount(), stats.getMinTime(), stats.getMaxTime(), stats.getTotalTime()));
	}

	@Override
	public TimeStatisticImpl toValueObject() {
		// One read gives a consistent count, min, max and total. The two times come from the
		// volatile fields separately.
		TimeValues tValues = timeValuesRef.get();
		return new TimeStatisticImpl(shortName, name, unit, desc, startTime, lastSampleTime, tValues.getCount(),
				tValues.getMinTime(), tValues.getMaxTime(), tValues.getTotalTime());
	}
	
	/**
	 * A plain holder for the four values. The no-argument constructor leaves them all at zero, the
	 * empty state that addData recognizes by minTime 0.
	 */
	static class TimeValues {
		private long count;
		private long minTime;
		private long maxTime;
		private long totalTime;
		
		public TimeValues() {
			super();
		}
		
		public TimeValues(long count, long minTime, long maxTime, long totalTime) {
			super();
			this.count = count;
			this.minTime = minTime;
			this.maxTime = maxTime;
			this.totalTime = totalTime;
		}

		public long getCount() {
			return count;
		}
		
		public long getMinTime() {
			return minTime;
		}
		
		public long getMaxTime() {
			return maxTime;
		}
		
		public long getTotalTime() {
			return totalTime;
		}
		
		public void setCount(long count) {
			this.count = count;
		}
		
		public void setMinTime(long minTime) {
			this.minTime = minTime;
		}
		
		public void setMaxTime(long maxTime) {
			this.maxTime = maxTime;
		}
		
		public void setTotalTime(long totalTime) {
			this.totalTime = totalTime;
		}
	}
}
