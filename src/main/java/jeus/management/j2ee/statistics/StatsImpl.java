/*
 * The serializable counterpart of StatsHolder: it answers the Stats lookups from a map of
 * Statistic snapshots. Subclasses either pass in the table built by
 * StatsHolder.getStatisticImplMap() or keep the empty one the field initializer creates.
 */
package jeus.management.j2ee.statistics;

import java.io.Serializable;
import java.util.Hashtable;

import javax.management.j2ee.statistics.Stats;

/**
 * Serializable set of statistics, looked up by name.
 */
public abstract class StatsImpl implements Stats, Serializable {
	private static final long serialVersionUID = 6430829598216064068L;
	private Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap = new Hashtable<String, javax.management.j2ee.statistics.Statistic>();

	protected StatsImpl() {
	}

	/**
	 * Stores the given table as is, replacing the default empty one.
	 */
	protected StatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		this.statMap = statMap;
	}

	public String[] getStatisticNames() {
		return statMap.keySet().toArray(new String[statMap.keySet().size()]);
	}

	/**
	 * Returns null for an unknown name, as Hashtable.get does.
	 */
	public javax.management.j2ee.statistics.Statistic getStatistic(String pName) {
		return statMap.get(pName);
	}

	public javax.management.j2ee.statistics.Statistic[] getStatistics() {
		return statMap.values().toArray(new javax.management.j2ee.statistics.Statistic[statMap.values().size()]);
	}

}
