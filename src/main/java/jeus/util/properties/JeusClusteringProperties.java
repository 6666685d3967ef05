/*
 * Reads cluster beacon timeouts, a retry count, a JNDI cluster URL and group membership pool
 * settings from JVM system properties. Each value is read once, when the class initializes, so a
 * property changed later is never seen here.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusClusteringProperties extends JeusProperties {
	public static final int CLUSTER_CHECK_TIMEOUT = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconCheckTO", 15000);
	public static final int CLUSTER_CONNECT_TIMEOUT = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconConnectTO", 30000);
	public static final int CLUSTER_READ_TIMEOUT = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReadTO", 15000);
	public static final int CLUSTER_REPLY_READ_TIMEOUT = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReplyReadTO", 20000);
	/**
	 * Unlike the beacon timeouts above, this is read through the inherited getIntSystemProperty
	 * rather than JeusBootstrapPropertyValues; its fallback is 1.
	 */
	public static final int TERMINAL_CLUSTERING_RETRY_COUNT = getIntSystemProperty("jeus.cluster.retry", 1);
	/**
	 * No fallback is passed, so an unset key yields whatever getSystemProperty returns for a
	 * missing one.
	 */
	public static final String MANAGER_CLUSTERING_URL = JeusBootstrapPropertyValues.getSystemProperty("jeus.jndi.cluster.url");
	/**
	 * The thread pool and read timeout (milliseconds) of the group membership service.
	 */
	public static final int GMS_POOL_MIN = getIntSystemProperty("jeus.cluster.gms.pool.min", 1);
	/**
	 * The pool's fallbacks run from 1 (the minimum above) up to 10 (the maximum), with a queue of
	 * 1024.
	 */
	public static final int GMS_POOL_MAX = getIntSystemProperty("jeus.cluster.gms.pool.max", 10);
	public static final int GMS_POOL_QUEUE = getIntSystemProperty("jeus.cluster.gms.pool.queue", 1024);
	public static final int GMS_READ_TIMEOUT = getIntSystemProperty("jeus.cluster.gms.readTimeout", 15000);
}
