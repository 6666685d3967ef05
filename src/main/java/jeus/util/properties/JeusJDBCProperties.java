/*
 * Holds JDBC switches read once from JVM system properties when the class initializes.
 * APPLY_REMAINING_TRANSACTION_TIMEOUT and CHECK_CONNECTION_CLOSED default to true, and the other
 * booleans to false.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusJDBCProperties extends JeusProperties {
	public static final boolean SYBASE_DEBUG = getBooleanSystemProperty("jeus.jdbc.debug.sybase", false);
	public static final boolean ENABLE_USE_AFTER_CLOSE =  getBooleanSystemProperty("jeus.jdbc.blackbox.enableAfterClose", false);
	public static final boolean IGNORE_XA_END_ERROR =  getBooleanSystemProperty("jeus.jdbc.ignore-xa-end-error", false);
	public static final boolean APPLY_REMAINING_TRANSACTION_TIMEOUT =  getBooleanSystemProperty("jeus.jdbc.apply-remaining-tx-timeout", true);
	/**
	 * The fallback is an explicit null, so an unset key leaves this null.
	 */
	public static final String ONS_CONFIGURATION = getSystemProperty("jeus.jdbc.ons-configuration", null);
	public static final boolean CHECK_CONNECTION_CLOSED =  getBooleanSystemProperty("jeus.jdbc.check-connection-closed", true);
}
