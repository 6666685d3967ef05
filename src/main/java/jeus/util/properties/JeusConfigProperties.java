package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * A value that is empty or no number gives 10.
 */
public class JeusConfigProperties extends JeusProperties {
	/**
	 * The most threads that activate configuration changes on the servers at once.
	 */
	public static final int ACTIVATION_THREAD_POOL_MAX = getIntSystemProperty("jeus.config.activation.threadPoolMax", 10);
}
