/*
 * A serializable snapshot of one statistic's metadata and times, implementing the package's
 * Statistic interface. Subclasses add the measured values and name their kind through
 * getStatisticName(). The fields are not volatile, unlike the holder's, because the object is
 * filled once in its constructor and only read afterwards. toString() prints the same header
 * layout as StatisticHolder.
 */
package jeus.management.j2ee.statistics;

import java.io.Serializable;
import java.util.Date;

import jeus.util.StringUtil;

public abstract class StatisticImpl implements Statistic, Serializable {
	private static final long serialVersionUID = 3812328471194881257L;

	protected final String name;
	protected final String unit;
	protected final String desc;
	protected final String shortName;
	
	protected long startTime;
	protected long lastSampleTime;

	@Deprecated
	protected StatisticImpl(String pName, String pUnit, String pDescription) {
		this(pName, pName, pUnit, pDescription);
	}

	/**
	 * Deprecated constructors stamp the start time from the current clock and leave lastSampleTime
	 * at 0.
	 */
	@Deprecated
	protected StatisticImpl(String sName, String pName, String pUnit, String pDescription) {
		name = pName;
		unit = pUnit;
		desc = pDescription;
		shortName = sName;
		startTime = System.currentTimeMillis();
	}
	
	protected StatisticImpl(String pName, String pUnit, String pDesc, long startTime, long lastSampleTime) {
		this(pName, pName, pUnit, pDesc, startTime, lastSampleTime);
	}
	
	/**
	 * Takes the short name first, then the full name. The five-argument form passes pName for
	 * both.
	 */
	protected StatisticImpl(String sName, String pName, String pUnit, String pDesc, long startTime, long lastSampleTime) {
		shortName = sName;
		name = pName;
		unit = pUnit;
		desc = pDesc;
		this.startTime = startTime;
		this.lastSampleTime = lastSampleTime;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getLastSampleTime() {
		return lastSampleTime;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		// getStatisticName() comes from the subclass, for example "TimeStatistic", and is printed
		// in brackets after the name.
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
