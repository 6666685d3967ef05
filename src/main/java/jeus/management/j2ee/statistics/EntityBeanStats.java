package jeus.management.j2ee.statistics;

/**
 * The statistics of an entity bean.
 */
public interface EntityBeanStats extends EJBStats, javax.management.j2ee.statistics.EntityBeanStats {
}
