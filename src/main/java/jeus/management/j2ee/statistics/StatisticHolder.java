/*
 * Keeps the live metadata and timing for one named statistic. Subclasses record samples, call
 * sampled() to stamp the last sample time, and turn themselves into a serializable value object
 * through toValueObject(). The two time fields are volatile, so a read on another thread sees the
 * latest stamp without locking. update() copies another holder's times in, and toString() prints a
 * header block that subclasses extend with their own values.
 */
package jeus.management.j2ee.statistics;

import java.util.Date;

import jeus.util.StringUtil;

public abstract class StatisticHolder {
	protected final String name;
	protected final String unit;
	protected final String desc;
	protected final String shortName;
	
	protected volatile long startTime;
	protected volatile long lastSampleTime;
	
	/**
	 * The short name defaults to the full name.
	 */
	public StatisticHolder(String pName, String pUnit, String pDescription) {
		this(pName, pName, pUnit, pDescription);
	}

	/**
	 * The start time is taken from the clock at construction. lastSampleTime stays 0 until the
	 * first sampled() call, so toString prints the epoch until then.
	 */
	public StatisticHolder(String sName, String pName, String pUnit, String pDescription) {		
		name = pName;
		unit = pUnit;
		desc = pDescription;
		shortName = sName;
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * These package-private constructors restore both times exactly as given, for rebuilding a
	 * holder from values saved earlier.
	 */
	StatisticHolder(String pName, String pUnit, String pDesc, long startTime, long lastSampleTime) {
		this(pName, pName, pUnit, pDesc, startTime, lastSampleTime);
	}
	
	StatisticHolder(String sName, String pName, String pUnit, String pDesc, long startTime, long lastSampleTime) {
		shortName = sName;
		name = pName;
		unit = pUnit;
		desc = pDesc;
		this.startTime = startTime;
		this.lastSampleTime = lastSampleTime;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getUnit() {
		return unit;
	}

	public String getDescription() {
		return desc;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public long getLastSampleTime() {
		return lastSampleTime;
	}
	
	/**
	 * Only the two times are copied. Name, unit and description are final and keep this holder's
	 * own values.
	 */
	public void update(StatisticHolder stats) {
		startTime = stats.startTime;
		lastSampleTime = stats.lastSampleTime;
	}

	protected void sampled() {
		lastSampleTime = System.currentTimeMillis();
	}
	

	public abstract String getStatisticName();

	public abstract StatisticImpl toValueObject();
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append(name).append(" [").append(getStatisticName()).append(']').append(" : ").append(StringUtil.lineSeparator);
		buffer.append('\t').append("description : ").append(desc).append(StringUtil.lineSeparator);
		buffer.append('\t').append("unit : ").append(unit).append(StringUtil.lineSeparator);
		
		buffer.append('\t').append("statistic start time : ")
			.append(new Date(startTime)).append(StringUtil.lineSeparator);
		buffer.append('\t').append("last sample time : ")
			.append(new Date(lastSampleTime)).append(StringUtil.lineSeparator);

		return buffer.toString();
	}
}
