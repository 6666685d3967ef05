package jeus.management.j2ee.statistics;

/**
 * Told before the statistics of a managed object are taken, so that the owner can bring the values
 * that it samples on demand up to date.
 */
public interface StatisticListener {
	/**
	 * Called before values are read, so sampling happens only when statistics are asked for.
	 */
	void beforeStatistic();
}
