/*
 * A name-keyed collection of live StatisticHolder objects. setStatistic registers a holder under
 * its getName(). getStatisticImplMap() walks the map to build a matching table of serializable
 * snapshots for subclasses to pass on in toValueObject(). Each single Hashtable call is
 * synchronized.
 */
package jeus.management.j2ee.statistics;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class StatsHolder {
	private Hashtable<String, StatisticHolder> statMap;

	protected StatsHolder() {
		statMap = new Hashtable<String, StatisticHolder>();
	}

	protected StatsHolder(Hashtable<String, StatisticHolder> statMap) {
		this.statMap = statMap;
	}

	public String[] getStatisticNames() {
		return statMap.keySet().toArray(new String[statMap.keySet().size()]);
	}

	public StatisticHolder getStatistic(String pName) {
		return statMap.get(pName);
	}

	public StatisticHolder[] getStatistics() {
		return statMap.values().toArray(new StatisticHolder[statMap.values().size()]);
	}

	/**
	 * A holder whose name is already present replaces the earlier one.
	 */
	public void setStatistic(StatisticHolder pStatistic) {
		statMap.put(pStatistic.getName(), pStatistic);
	}

	public abstract StatsImpl toValueObject();

	protected Hashtable<String, javax.management.j2ee.statistics.Statistic> getStatisticImplMap() {
		// Capacity is twice the entry count, but at least 11. For example, 3 statistics give 11
		// and 10 give 20, and with load factor 0.75 a table of 20 holds 15 entries before it
		// rehashes.
		Hashtable<String, javax.management.j2ee.statistics.Statistic> implTable = new Hashtable<String, javax.management.j2ee.statistics.Statistic>(
				Math.max(2 * statMap.size(), 11), (float) 0.75);
		Enumeration<StatisticHolder> elements = statMap.elements();
		while (elements.hasMoreElements()) {
			StatisticHolder element = elements.nextElement();
			implTable.put(element.getName(), element.toValueObject());
		}

		return implTable;
	}

}
