package jeus.util.properties;

import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;

import jeus.util.JeusProperties;

public class JeusSslProperties extends JeusProperties {
	/**
	 * Defaults come from KeyStore.getDefaultType and TrustManagerFactory.getDefaultAlgorithm, read
	 * when this class initialises.
	 */
	public static final String SSL_TRUST_STORE_TYPE = getSystemProperty("jeus.ssl.truststore.type", KeyStore.getDefaultType());

	public static final String SSL_TRUST_MANAGEMENT_ALGO = getSystemProperty("jeus.ssl.trustmanagement.algorithm", TrustManagerFactory.getDefaultAlgorithm());
}
