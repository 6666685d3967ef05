package jeus.management.j2ee.statistics;

/**
 * The statistics of a stateless session bean.
 */
public interface StatelessSessionBeanStats extends SessionBeanStats,
		javax.management.j2ee.statistics.StatelessSessionBeanStats {
}
