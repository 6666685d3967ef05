package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * Base holder for connection statistics, named by the connection factory; the managed connection
 * factory name is optional and set later.
 */
public class JCAConnectionStatsHolder
    extends StatsHolder {
    private String jcaConnectionFactory;
    
    /**
     * Remains null unless setManagedConnectionFactoryName is called.
     */
    private String jcaManagedConnectionFactory; // may null
    
    /**
     * Constructs the JCAConnectionStatsHolder.
     * 
     * @param jcaConnectionFactory JNDI name of connection factory
     */
    public JCAConnectionStatsHolder(String jcaConnectionFactory) {
        this.jcaConnectionFactory = jcaConnectionFactory;
    }

    /**
     * Constructs the JCAConnectionStatsHolder with the given statistics.
     * 
     * @param jcaConnectionFactory JNDI name of connection factory
     * @param statMap the hashtable contains JCAConnectionStats
     */
    public JCAConnectionStatsHolder(String jcaConnectionFactory, Hashtable<String, StatisticHolder> statMap) {
        super(statMap);
        this.jcaConnectionFactory = jcaConnectionFactory;
    }
    
    public void setManagedConnectionFactoryName(String mcfName) {
        this.jcaManagedConnectionFactory = mcfName;
    }

    public String getConnectionFactory() {
        return jcaConnectionFactory;
    }
    
    public String getManagedConnectionFactory() {
        return jcaManagedConnectionFactory;
    }

    /**
     * Null if the map has no "WaitTime" entry; fails on a cast if the entry has another type.
     */
    public TimeStatisticHolder getWaitTime() {
        return (TimeStatisticHolder) getStatistic("WaitTime");
    }

    public TimeStatisticHolder getUseTime() {
        return (TimeStatisticHolder) getStatistic("UseTime");
    }
    
    /**
     * Returns a serializable JCAConnectionStatsImpl snapshot of these statistics.
     * 
     * @return the <code>JCAConnectionStatsImpl</code> value object
     */
    public JCAConnectionStatsImpl toValueObject() {
        // Only the factory name goes into the snapshot; the managed connection factory name is not
        // copied.
        return new JCAConnectionStatsImpl(jcaConnectionFactory, getStatisticImplMap());
    }
}
