package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * The default is 4096; a value that is empty or no number also gives 4096.
 */
public class JeusThreadPoolProperties extends JeusProperties {
	/**
	 * The queue size of the system thread pool.
	 */
	public static final int THREAD_POOL_QUEUE_SIZE = getIntSystemProperty("jeus.threadpool.queueSize", 4096);
}
