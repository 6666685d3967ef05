package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * CLOUD_SUPPORT_PROVIDER is null when jeus.cloud.provider is not given.
 */
public class JeusCloudProperties extends JeusProperties {
	/**
	 * The class of the cloud service provider.
	 */
	public static final String CLOUD_SUPPORT_PROVIDER = getSystemProperty("jeus.cloud.provider");
}
