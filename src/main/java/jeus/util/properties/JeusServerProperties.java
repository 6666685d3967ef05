package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * Properties of the server process.
 */
public class JeusServerProperties extends JeusProperties {
	/**
	 * Look at the interrupted status of the working threads where they wait.
	 */
	public static final boolean CHECK_INTERRUPTED_STATUS = getBooleanSystemProperty("jeus.server.checkInterruptedStatus", false);

	/**
	 * Applications targeted to the whole domain are not deployed on the domain administration
	 * server.
	 */
	public static final boolean EXCLUDE_DAS_FROM_APPLICATION_TARGET = getBooleanSystemProperty("jeus.server.excludeDasFromApplicationTarget", false);

	/**
	 * Null when not given. The flags below are off unless given as "true".
	 */
	public static final String WEBADMIN_CONTEXT_PATH = getSystemProperty("jeus.server.webadmin.contextPath");

	public static final boolean BACKGROUND_WEBADMIN = getBooleanSystemProperty("jeus.server.webadmin.background", false);

	public static final boolean ENABLE_JEUSSECURITY_MANAGER = getBooleanSystemProperty("jeus.server.enableSecurityManager", false);

	/**
	 * How many backups of a configuration file are kept; 0 or less keeps none.
	 */
	public static final int CONFIG_FILE_BACKUP_SIZE = getIntSystemProperty("jeus.server.configFileBackupSize", 20);

	/**
	 * Restart a managed server that went down by itself.
	 */
	public static final boolean AUTO_RESTART_OPTION = getBooleanSystemProperty("jeus.server.autoRestart", true);

	/**
	 * The default is 3; an empty value or one that is no number also gives 3.
	 */
	public static final int STANDBY_RETRY_COUNT = getIntSystemProperty("jeus.server.standby.retryCount", 3);

	public static final long STANDBY_RETRY_INTERVAL = getLongSystemProperty("jeus.server.standby.retryInterval", 5000L);

	/**
	 * How many managed servers the administration server talks to at once.
	 */
	public static final int MS_CONCURRENT_SOCKET_NUM = getIntSystemProperty("jeus.server.ms.concurrentSocketNum", 10);

	/**
	 * Go on booting when an application fails to start.
	 */
	public static final boolean KEEP_BOOT_ON_INVOCATION_ERROR = getBooleanSystemProperty("jeus.server.keepBootOnInvocationError", true);

	/**
	 * The SSL stores of the CORBA interoperation, set from the server's configuration at start.
	 */
	public static String INTEROP_SSL_KEYSTORE = getSystemProperty("jeus.server.interop.ssl.keystore");
	/**
	 * Not final, unlike the other values, so start-up can overwrite them; each is null until it is
	 * given or set.
	 */
	public static String INTEROP_SSL_KEYPASS = getSystemProperty("jeus.server.interop.ssl.keypass");
	public static String INTEROP_SSL_TRUSTSTORE = getSystemProperty("jeus.server.interop.ssl.truststore");
	public static String INTEROP_SSL_TRUSTPASS = getSystemProperty("jeus.server.interop.ssl.trustpass");

	/**
	 * Defaults to "jeus_scf_group" when not given, but a value given as empty stays empty.
	 */
	public static final String GROUP_ID_FOR_SCF = getSystemProperty("jeus.server.scf.groupId", "jeus_scf_group");

	/**
	 * Null when not given.
	 */
	public static final String CWDP_GROUP_ID = getSystemProperty("jeus.server.cwdp.groupId");

	/**
	 * Don't keep the lock file that stops a server from starting twice.
	 */
	public static final boolean DISABLE_SERVER_DOT_LCK = getBooleanSystemProperty("jeus.server.disableServerLock", false);

	/**
	 * The defaults are 60000 and 600000, one ten times the other; an int holds at most 2147483647.
	 */
	public static final int CLOUD_SERVER_JOIN_TIMEOUT = getIntSystemProperty("jeus.server.cloud.joinTimeout", 60000);

	public static final int CLOUD_SERVER_BOOT_TIMEOUT = getIntSystemProperty("jeus.server.cloud.bootTimeout", 600000);
}
