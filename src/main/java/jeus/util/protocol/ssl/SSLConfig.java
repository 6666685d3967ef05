package jeus.util.protocol.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import jeus.util.properties.JeusSslProperties;
import jeus.util.server.JeusEnvironment;

/**
 * The SSL settings of a listener or of a client: key store and trust store, protocols, cipher
 * suites and client authentication. getSSLContext makes the SSLContext from them.
 */
public class SSLConfig implements Cloneable {
	public enum ClientAuth {
		NONE, WANT, NEED
	}

	private ClientAuth clientAuth = ClientAuth.NONE;
	private boolean useClientMode;
	private String keyAlias;
	private String[] protocols;
	private String[] cipherSuites;
	private String crlsFile;
	private String keyStoreFile;
	private String keyStorePassphrase;
	private String keyStoreKeyPassphrase;
	private String keyStoreType;
	private String keyManagementAlgorithm;
	private String trustStoreFile;
	private String trustStorePassphrase;
	private String trustStoreType;
	private String trustManagementAlgorithm;

	/**
	 * Made on the first getSSLContext call and cleared by clone. Setters called after that do not
	 * change a context that has already been made.
	 */
	private transient volatile SSLContext sslContext;

	/**
	 * The settings of the standard javax.net.ssl system properties.
	 */
	public static SSLConfig createWithSystemProperties() {
		SSLConfig config = new SSLConfig();
		// Any of these may be null: a null file leaves that side without managers, and a null type
		// falls back to a default type.
		config.keyStoreFile = System.getProperty("javax.net.ssl.keyStore");
		config.keyStorePassphrase = System.getProperty("javax.net.ssl.keyStorePassword");
		config.keyStoreType = System.getProperty("javax.net.ssl.keyStoreType");
		config.trustStoreFile = System.getProperty("javax.net.ssl.trustStore");
		config.trustStorePassphrase = System.getProperty("javax.net.ssl.trustStorePassword");
		config.trustStoreType = System.getProperty("javax.net.ssl.trustStoreType");
		config.useClientMode = true;
		return config;
	}

	/**
	 * The settings a client uses to reach a server: in a server, a client-mode copy of the
	 * server's own SSL settings (null when its listener has no SSL); elsewhere those of the
	 * javax.net.ssl system properties when a key store or trust store is given, else null.
	 */
	public static SSLConfig getClientConfig() {
		if (JeusEnvironment.isServerContext()) {
			SSLConfig serverConfig = JeusEnvironment.currentServerContext().getSSLConfig();
			if (serverConfig == null)
				return null;
			// The server's settings are copied, not changed: only the copy turns on client mode,
			// and it makes its own SSLContext.
			SSLConfig config = (SSLConfig) serverConfig.clone();
			config.setUseClientMode(true);
			return config;
		}
		// Only a key store or trust store property makes a config; passwords or types on their own
		// do not.
		if (System.getProperty("javax.net.ssl.trustStore") == null && System.getProperty("javax.net.ssl.keyStore") == null)
			return null;
		return createWithSystemProperties();
	}

	/**
	 * The SSLContext of these settings, made once.
	 */
	public SSLContext getSSLContext() {
		// The volatile read skips the lock once the context exists. A failure leaves it null, so
		// the next call tries again.
		SSLContext context = sslContext;
		if (context == null) {
			synchronized (this) {
				if (sslContext == null) {
					try {
						sslContext = createSSLContext();
					} catch (GeneralSecurityException | IOException e) {
						// Checked failures become an IllegalStateException that keeps the cause.
						throw new IllegalStateException("cannot make the SSL context: " + e.getMessage(), e);
					}
				}
				context = sslContext;
			}
		}
		return context;
	}

	private SSLContext createSSLContext() throws GeneralSecurityException, IOException {
		// With no key store file, null is passed to init, which then uses the providers' defaults.
		KeyManager[] keyManagers = null;
		if (keyStoreFile != null) {
			KeyStore ks = loadKeyStore(keyStoreFile, keyStoreType, keyStorePassphrase);
			String algorithm = keyManagementAlgorithm != null ? keyManagementAlgorithm : KeyManagerFactory.getDefaultAlgorithm();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
			// The key passphrase defaults to the store passphrase, so a store that uses one
			// password for both needs only that one.
			String keyPass = keyStoreKeyPassphrase != null ? keyStoreKeyPassphrase : keyStorePassphrase;
			kmf.init(ks, keyPass == null ? null : keyPass.toCharArray());
			keyManagers = kmf.getKeyManagers();
			// With a key alias, every X509 key manager is wrapped so that it picks that alias;
			// other managers stay as they are.
			if (keyAlias != null) {
				for (int i = 0; i < keyManagers.length; i++) {
					if (keyManagers[i] instanceof X509KeyManager)
						keyManagers[i] = new AliasKeyManager((X509KeyManager) keyManagers[i], keyAlias);
				}
			}
		}
		TrustManager[] trustManagers = null;
		if (trustStoreFile != null) {
			// The trust store type and algorithm fall back to the jeus.ssl properties, whereas the
			// key store falls back to the JDK defaults.
			String type = trustStoreType != null ? trustStoreType : JeusSslProperties.SSL_TRUST_STORE_TYPE;
			KeyStore ts = loadKeyStore(trustStoreFile, type, trustStorePassphrase);
			String algorithm = trustManagementAlgorithm != null ? trustManagementAlgorithm : JeusSslProperties.SSL_TRUST_MANAGEMENT_ALGO;
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
			if (crlsFile != null) {
				// Throws InvalidAlgorithmParameterException, a GeneralSecurityException, when the
				// trust store holds no trusted certificate.
				PKIXBuilderParameters params = new PKIXBuilderParameters(ts, new X509CertSelector());
				try (InputStream in = new FileInputStream(crlsFile)) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					// The CRLs are read as X.509, and the stream is closed before init.
					params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(cf.generateCRLs(in))));
				}
				params.setRevocationEnabled(true);
				// The trust algorithm must accept CertPathTrustManagerParameters, as the JDK's
				// PKIX does; revocation is checked with the CRLs from the file.
				tmf.init(new CertPathTrustManagerParameters(params));
			} else {
				tmf.init(ts);
			}
			trustManagers = tmf.getTrustManagers();
		}
		// The first protocol alone, trimmed, picks the context; with no protocols, "TLS" is used.
		String protocol = protocols != null && protocols.length > 0 ? protocols[0].trim() : "TLS";
		SSLContext context = SSLContext.getInstance(protocol);
		// A null SecureRandom means the default source of randomness is used.
		context.init(keyManagers, trustManagers, null);
		return context;
	}

	private static KeyStore loadKeyStore(String file, String type, String passphrase) throws GeneralSecurityException, IOException {
		// A null type means KeyStore.getDefaultType().
		KeyStore ks = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, passphrase == null ? null : passphrase.toCharArray());
		}
		return ks;
	}

	/**
	 * Picks the configured key alias for the server and client side.
	 */
	private static class AliasKeyManager implements X509KeyManager {
		private final X509KeyManager delegate;
		private final String alias;

		AliasKeyManager(X509KeyManager delegate, String alias) {
			this.delegate = delegate;
			this.alias = alias;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return delegate.getClientAliases(keyType, issuers);
		}

		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			// Always returns the configured alias, whatever key type or issuers are asked for; the
			// lists of aliases still come from the delegate.
			return alias;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return delegate.getServerAliases(keyType, issuers);
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		public X509Certificate[] getCertificateChain(String alias) {
			return delegate.getCertificateChain(alias);
		}

		public PrivateKey getPrivateKey(String alias) {
			return delegate.getPrivateKey(alias);
		}
	}

	@Override
	public Object clone() {
		try {
			SSLConfig copy = (SSLConfig) super.clone();
			// Fields are copied shallowly, so the protocols and cipherSuites arrays are shared.
			// The context is cleared so that the copy makes its own from its own settings.
			copy.sslContext = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new InternalError(e);
		}
	}

	public ClientAuth getClientAuth() {
		return clientAuth;
	}

	public void setClientAuth(ClientAuth clientAuth) {
		this.clientAuth = clientAuth;
	}

	public void setUseClientMode(boolean useClientMode) {
		this.useClientMode = useClientMode;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}

	public String[] getCipherSuites() {
		return cipherSuites;
	}

	/**
	 * @param cipherSuites the suites, separated by commas
	 */
	public void setCipherSuites(String cipherSuites) {
		// " a , b " gives ["a", "b"], but a blank string gives one empty suite, [""].
		this.cipherSuites = cipherSuites == null ? null : cipherSuites.trim().split("\\s*,\\s*");
	}

	/**
	 * Used only when a trust store file is also set.
	 */
	public void setCRLsFile(String crlsFile) {
		this.crlsFile = crlsFile;
	}

	public void setKeyStoreFile(String keyStoreFile) {
		// With no key store file, no key managers are made.
		this.keyStoreFile = keyStoreFile;
	}

	public void setKeyStorePassphrase(String keyStorePassphrase) {
		this.keyStorePassphrase = keyStorePassphrase;
	}

	/**
	 * When this is null, the key store passphrase is used for the keys.
	 */
	public void setKeyStoreKeyPassphrase(String keyStoreKeyPassphrase) {
		this.keyStoreKeyPassphrase = keyStoreKeyPassphrase;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public void setKeyManagementAlgorithm(String keyManagementAlgorithm) {
		this.keyManagementAlgorithm = keyManagementAlgorithm;
	}

	public void setTrustStoreFile(String trustStoreFile) {
		this.trustStoreFile = trustStoreFile;
	}

	public void setTrustStorePassphrase(String trustStorePassphrase) {
		this.trustStorePassphrase = trustStorePassphrase;
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
	}

	public void setTrustManagementAlgorithm(String trustManagementAlgorithm) {
		this.trustManagementAlgorithm = trustManagementAlgorithm;
	}
}
