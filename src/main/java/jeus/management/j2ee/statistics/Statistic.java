package jeus.management.j2ee.statistics;

/**
 * A statistic with a short name, used in compact listings, and the name of its kind (for example
 * "CountStatistic").
 */
public interface Statistic extends javax.management.j2ee.statistics.Statistic {
	String getShortName();

	String getStatisticName();
}
