/*
 * Holds the local JNDI wait time, the cluster recheck period and lookup switches, each read once
 * from a system property when the class initializes.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusJNDIProperties extends JeusProperties {
    // jndi
    public static final long JNDI_WAIT_TIME_OUT = JeusBootstrapPropertyValues.getLongSystemProperty("jeus.jndi.local.tmout", 20000);
    /**
     * The fallback is 300000, against 20000 for the local wait above.
     */
    public static final long CLUSTER_RECHECK_PERIOD = JeusJNDIProperties.getLongSystemProperty("jeus.jndi.cluster.recheckto", 300000);
    public static final boolean USE_REMOTE_CONTEXT =  JeusJNDIProperties.getBooleanSystemProperty("jeus.jndi.useRemoteContext", false);
    public static final boolean USE_RMI_REGISTRY =  JeusJNDIProperties.getBooleanSystemProperty("jeus.jndi.rmi.useRmiRegistry", true);
    /**
     * Passes no fallback, unlike every line above it.
     */
    public static final String CLUSTERLINK_SELECTION_POLICY = getSystemProperty("jeus.jndi.clusterlink.selection-policy");
}
