package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.JCAConnectionStats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * This class JCAConnectionStatsImpl has implementation of JCAConnectionStats.
 * User can access including connection use and wait time through the
 * TimeStatistic statistic type.
 * 
 * @see javax.management.j2ee.statistics.JCAConnectionStats
 */
public class JCAConnectionStatsImpl
    extends StatsImpl
    implements JCAConnectionStats {
	/**
	 * Changing this breaks deserialization of previously serialized snapshots.
	 */
	private static final long serialVersionUID = -4443582241188839669L;

    private String jcaConnectionFactory;
    
    /**
     * No setter or constructor assigns this, so it always reads null here.
     */
    private String jcaManagedConnectionFactory; // may null

    /**
     * Constructs the JCAConnectionStatsImpl.
     * 
     * @param jcaConnectionFactory JNDI name of connection factory
     */
    public JCAConnectionStatsImpl(String jcaConnectionFactory) {
        this.jcaConnectionFactory = jcaConnectionFactory;
    }

    /**
     * Constructs the JCAConnectionStatsImpl with the given statistics.
     * 
     * @param jcaConnectionFactory JNDI name of connection factory
     * @param statMap the hashtable contains JCAConnectionStats
     */
    public JCAConnectionStatsImpl(String jcaConnectionFactory, Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
        super(statMap);
        this.jcaConnectionFactory = jcaConnectionFactory;
    }
    
    public String getConnectionFactory() {
        return jcaConnectionFactory;
    }
    
    public String getManagedConnectionFactory() {
        return jcaManagedConnectionFactory;
    }

    /**
     * Looks up the statistic by the same key the holder uses; returns null when that key is
     * absent.
     */
    public TimeStatistic getWaitTime() {
        return (TimeStatistic) getStatistic("WaitTime");
    }

    public TimeStatistic getUseTime() {
        return (TimeStatistic) getStatistic("UseTime");
    }

}
