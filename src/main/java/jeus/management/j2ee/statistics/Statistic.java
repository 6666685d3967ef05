package jeus.management.j2ee.statistics;

/**
 * A statistic with a short name and a short form of its values, used in compact listings, and the
 * name of its kind (for example "CountStatistic").
 */
public interface Statistic extends javax.management.j2ee.statistics.Statistic {
	/**
	 * Used in place of getName where a listing must stay compact.
	 */
	String getShortName();

	/**
	 * Returns the values in short form, for example "T:min:max:total" for a time statistic.
	 */
	String getShortStats();

	String getStatisticName();
}
