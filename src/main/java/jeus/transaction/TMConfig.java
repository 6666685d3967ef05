/*
 * Holds the transaction manager's timeouts and log directory as process-wide static fields, seeded
 * from JeusTMProperties when the class loads. configure later replaces them from a descriptor, or
 * resets them to the property values when given null. It then sets the TM XA resource timeout to
 * zero and logs each value. Callers read the fields directly, so they see whatever initialize or
 * configure last stored.
 */
package jeus.transaction;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusTMProperties;

public final class TMConfig {
	public static long activeTO;
	public static long prepareTO;
	public static long preparedTO;
	public static long commitTO;
	public static long recoveryTO;
	public static long incompleteTO;
	/**
	 * Fixed at 2 * 60 * 1000 = 120000 and left untouched by initialize and configure.
	 */
	public static final long regTO = 2 * 60 * 1000;
	/**
	 * Neither initialize nor configure assigns this flag.
	 */
	public static boolean isClientTM;
	public static String txLogDir;

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
	
	static {
		initialize();
	}

	/**
	 * Also run from the static block, so the fields hold property values before any configure
	 * call.
	 */
	public static void initialize() {
		activeTO = JeusTMProperties.activeTO;
		prepareTO = JeusTMProperties.prepareTO;
		preparedTO = JeusTMProperties.preparedTO;
		commitTO = JeusTMProperties.commitTO;
		recoveryTO = JeusTMProperties.recoveryTO;
		incompleteTO = JeusTMProperties.incompleteTO;
		txLogDir = JeusTMProperties.TX_LOG_DIR;
	}

	public static void configure(TransactionManagerDescriptor desc) {
		if (desc != null) {
			activeTO = desc.getTMActiveTO();
			prepareTO = desc.getTMPrepareTO();
			preparedTO = desc.getTMPreparedTO();
			commitTO = desc.getTMCommitTO();
			recoveryTO = desc.getTMRecoveryTO();
			incompleteTO = desc.getTMIncompleteTO();
			txLogDir = desc.getTxLogDir();
		} else {
			activeTO = JeusTMProperties.activeTO;
			prepareTO = JeusTMProperties.prepareTO;
			preparedTO = JeusTMProperties.preparedTO;
			commitTO = JeusTMProperties.commitTO;
			recoveryTO = JeusTMProperties.recoveryTO;
			incompleteTO = JeusTMProperties.incompleteTO;
			txLogDir = JeusTMProperties.TX_LOG_DIR;
		}
		// Runs on both branches, after the new values are stored.
		TMXAResource.getTMXAResource().setTransactionTimeout(0);
		if (logger.isLoggable(JeusMessage_TM3._5432_LEVEL))
			logger.logp(JeusMessage_TM3._5432_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5432, String.valueOf(activeTO));
		if (logger.isLoggable(JeusMessage_TM3._5433_LEVEL))
			logger.logp(JeusMessage_TM3._5433_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5433, String.valueOf(prepareTO));
		if (logger.isLoggable(JeusMessage_TM3._5434_LEVEL))
			logger.logp(JeusMessage_TM3._5434_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5434, String.valueOf(preparedTO));
		if (logger.isLoggable(JeusMessage_TM3._5435_LEVEL))
			logger.logp(JeusMessage_TM3._5435_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5435, String.valueOf(commitTO));
		if (logger.isLoggable(JeusMessage_TM3._5436_LEVEL))
			logger.logp(JeusMessage_TM3._5436_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5436, String.valueOf(recoveryTO));
		if (logger.isLoggable(JeusMessage_TM3._5437_LEVEL))
			logger.logp(JeusMessage_TM3._5437_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5437, String.valueOf(incompleteTO));
		if (logger.isLoggable(JeusMessage_TM3._5439_LEVEL))
			logger.logp(JeusMessage_TM3._5439_LEVEL, "TMServer", "getEnvironments", JeusMessage_TM3._5439, txLogDir);
	}

}
