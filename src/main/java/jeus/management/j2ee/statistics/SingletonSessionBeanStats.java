package jeus.management.j2ee.statistics;

/**
 * <em>Singleton Session Bean Statistics</em>
 */
public interface SingletonSessionBeanStats extends SessionBeanStats, javax.management.j2ee.statistics.SessionBeanStats {
}
