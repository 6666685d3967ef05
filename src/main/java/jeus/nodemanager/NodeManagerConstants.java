/*
 * Holds shared string constants: a marker string, a single space, a CRLF line separator, OK/ERR
 * status words, a "code" key, three message keywords and a set of configuration tag names, plus an
 * enum of three choices for what to do on error.
 */
package jeus.nodemanager;

public class NodeManagerConstants {
	public static final String MAGIC_CODE = "_NM973630NM_";
	public static final String SPACE = " ";
	public static final String OK = "OK";
	public static final String ERR = "ERR";
	/**
	 * Always carriage return plus line feed, whatever the platform's own line separator is.
	 */
	public static final String LINE_SEPARATOR = "\r\n";
	public static final String CODESUBJECT_STRING = "code";

	public static final String HEARTBEAT = "HEARTBEAT";
	public static final String CONNECT = "CONNECT";
	public static final String TERMINATE = "TERMINATE";

	// Tag
	public static final String USE_NODE_MANAGER = "useNodeManager";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String USE_SSL_LISTENER = "useSSLListener";
	public static final String SERVER_MONITORING_PERIOD = "serverMonitoringPeriod";
	public static final String SERVER_AUTO_RESTART = "serverAutoRestart";
	public static final String SERVER_RESTART_TRY_COUNT = "serverRestartTryCount";
	public static final String SERVER_RESTART_DURATION_TIME = "serverRestartDurationTime";
	public static final String SERVER_RETRY_RESTART = "serverRetryRestart";
	public static final String KEYSTORE = "keystoreFile";
	public static final String KEYSTORE_PASSWORD = "keystorePass";
	public static final String TRUSTSTORE = "truststoreFile";
	public static final String TRUSTSTORE_PASSWORD = "truststorePass";
	public static final String LOG_FILE = "logFileName";
	public static final String DAS_URL = "dasurl";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SSL_ARGUMENTS = "sslArguments";

	/**
	 * Three error-handling choices (go on, stop, or roll back); nothing in this class picks among
	 * them.
	 */
	public static enum ActionOnErrorType {
		CONTINUE,
		STOP,
		ROLLBACK
	}
}
