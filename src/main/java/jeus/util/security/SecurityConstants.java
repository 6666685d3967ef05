package jeus.util.security;

import java.io.File;

/**
 * Defaults of the security service.
 */
public class SecurityConstants {
	/**
	 * Falls back to "\n" only when the property is unset.
	 */
	public static final String NEWLINE = System.getProperty("line.separator", "\n");

	public static final String DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME = "jeus.security.impl.atn.DefaultAuthenticationService";

	public static final String DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME = "jeus.security.impl.azn.DefaultAuthorizationService";

	/**
	 * The Kerberos realm of the JVM's configuration (java.security.krb5.realm).
	 */
	public static final String KERBEROS_REALM_NAME = System.getProperty("java.security.krb5.realm", "");

	/**
	 * Where the logins of the console tools are kept.
	 */
	public static final String DEFAULT_CACHE_FILE_PATH = System.getProperty("user.home") + File.separator + ".jeus" + File.separator + "logincache";

	/**
	 * The password algorithms, in the order of their codes in the security protocol.
	 */
	public static final String[] DEFAULT_SUPPORT_ALGORITHM_VALUES = { "base64", "SHA", "DES", "DESede", "AES" };
}
