package jeus.jdbc.util;

import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.JdbcConnectionTraceType;
import jeus.xml.binding.jeusDD.JdbcConnectionValidationType;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 * Fills unset fields of a connection pool configuration with the defaults reported by the
 * configuration types themselves.
 */
public class JDBCConnectionPoolDefaultValueUtil {
	/**
	 * Changes the given object in place. Values already set are never overwritten, so calling it
	 * again has no further effect.
	 */
	public static void fillDatabaseConnectionPoolTypeWithDefaultValues(
			DatabaseConnectionPoolType runtimeConnectionPoolType) {
		// Pooling, wait free connection and connection trace are created with defaults when
		// absent, so later readers can rely on them not being null.
		if (runtimeConnectionPoolType.isSetPooling())
			fillOldPoolingTypeWithDefaultValues(runtimeConnectionPoolType.getPooling());
		else {
			OldPoolingType runtimeOldPoolingType = ObjectFactoryHelper.getJeusDDObjectFactory().createOldPoolingType();
			fillOldPoolingTypeWithDefaultValues(runtimeOldPoolingType);
			runtimeConnectionPoolType.setPooling(runtimeOldPoolingType);
		}

		if (runtimeConnectionPoolType.isSetWaitFreeConnection())
			fillWaitFreeConnectionTypeWithDefaultValues(runtimeConnectionPoolType.getWaitFreeConnection());
		else {
			WaitFreeConnectionType runtimeWaitFreeConnectionType = ObjectFactoryHelper.getJeusDDObjectFactory()
					.createWaitFreeConnectionType();
			fillWaitFreeConnectionTypeWithDefaultValues(runtimeWaitFreeConnectionType);
			runtimeConnectionPoolType.setWaitFreeConnection(runtimeWaitFreeConnectionType);
		}

		if (!runtimeConnectionPoolType.isSetMaxUseCount())
			runtimeConnectionPoolType.setMaxUseCount(runtimeConnectionPoolType.getDefaultMaxUseCount());

		if (!runtimeConnectionPoolType.isSetDbaTimeout())
			runtimeConnectionPoolType.setDbaTimeout(runtimeConnectionPoolType.getDefaultDbaTimeout());

		// Connection validation is filled only when present, and is not created when absent, so it
		// may still be unset afterwards.
		if (runtimeConnectionPoolType.isSetConnectionValidation()) {
			fillJdbcConnectionValidationTypeWithDefaultValues(runtimeConnectionPoolType.getConnectionValidation());
		}

		if (!runtimeConnectionPoolType.isSetStmtCachingSize())
			runtimeConnectionPoolType.setStmtCachingSize(runtimeConnectionPoolType.getDefaultStmtCachingSize());

		if (!runtimeConnectionPoolType.isSetStmtFetchSize())
			runtimeConnectionPoolType.setStmtFetchSize(runtimeConnectionPoolType.getDefaultStmtFetchSize());

		// Unlike validation, a missing trace section is created, so trace settings always exist
		// after this call.
		if (runtimeConnectionPoolType.isSetConnectionTrace()) {
			fillJdbcConnectionTraceTypeWithDefaultValues(runtimeConnectionPoolType.getConnectionTrace());
		} else {
			JdbcConnectionTraceType runtimeConnectionTraceType = ObjectFactoryHelper.getJeusDDObjectFactory()
					.createJdbcConnectionTraceType();
			fillJdbcConnectionTraceTypeWithDefaultValues(runtimeConnectionTraceType);
			runtimeConnectionPoolType.setConnectionTrace(runtimeConnectionTraceType);
		}

		if (!runtimeConnectionPoolType.isSetUseSqlTrace())
			runtimeConnectionPoolType.setUseSqlTrace(runtimeConnectionPoolType.getDefaultUseSqlTrace());

		if (!runtimeConnectionPoolType.isSetKeepConnectionHandleOpen())
			runtimeConnectionPoolType
					.setKeepConnectionHandleOpen(runtimeConnectionPoolType.getDefaultKeepConnectionHandleOpen());
	}

	/**
	 * Sets each of min, max, step and period to its default only when that value is unset. No
	 * check is made here that min is at most max.
	 */
	public static void fillOldPoolingTypeWithDefaultValues(OldPoolingType runtimeOldPoolingType) {
		if (!runtimeOldPoolingType.isSetMin())
			runtimeOldPoolingType.setMin(runtimeOldPoolingType.getDefaultMin());

		if (!runtimeOldPoolingType.isSetMax())
			runtimeOldPoolingType.setMax(runtimeOldPoolingType.getDefaultMax());

		if (!runtimeOldPoolingType.isSetStep())
			runtimeOldPoolingType.setStep(runtimeOldPoolingType.getDefaultStep());

		if (!runtimeOldPoolingType.isSetPeriod())
			runtimeOldPoolingType.setPeriod(runtimeOldPoolingType.getDefaultPeriod());
	}

	/**
	 * Only enable wait and wait time are defaulted; explicit values stay as given.
	 */
	public static void fillWaitFreeConnectionTypeWithDefaultValues(
			WaitFreeConnectionType runtimeWaitFreeConnectionType) {
		if (!runtimeWaitFreeConnectionType.isSetEnableWait())
			runtimeWaitFreeConnectionType.setEnableWait(runtimeWaitFreeConnectionType.getDefaultEnableWait());

		if (!runtimeWaitFreeConnectionType.isSetWaitTime())
			runtimeWaitFreeConnectionType.setWaitTime(runtimeWaitFreeConnectionType.getDefaultWaitTime());
	}

	/**
	 * Each check query setting is defaulted separately, so a partly configured section keeps its
	 * explicit values.
	 */
	private static void fillJdbcConnectionValidationTypeWithDefaultValues(
			JdbcConnectionValidationType runtimeJdbcConnectionValidationType) {
		if (!runtimeJdbcConnectionValidationType.isSetCheckQueryTimeout())
			runtimeJdbcConnectionValidationType
					.setCheckQueryTimeout(runtimeJdbcConnectionValidationType.getDefaultCheckQueryTimeout());

		if (!runtimeJdbcConnectionValidationType.isSetNonValidationInterval())
			runtimeJdbcConnectionValidationType
					.setNonValidationInterval(runtimeJdbcConnectionValidationType.getDefaultNonValidationInterval());

		if (!runtimeJdbcConnectionValidationType.isSetCheckQueryPeriod())
			runtimeJdbcConnectionValidationType
					.setCheckQueryPeriod(runtimeJdbcConnectionValidationType.getDefaultCheckQueryPeriod());

		if (!runtimeJdbcConnectionValidationType.isSetCheckQueryRetrialCount())
			runtimeJdbcConnectionValidationType.setCheckQueryRetrialCount(
					runtimeJdbcConnectionValidationType.getDefaultCheckQueryRetrialCount());

		if (!runtimeJdbcConnectionValidationType.isSetDestroyPolicyOnCheckQuery())
			runtimeJdbcConnectionValidationType.setDestroyPolicyOnCheckQuery(
					runtimeJdbcConnectionValidationType.getDefaultDestroyPolicyOnCheckQuery());
	}

	/**
	 * Enabled and the two detailed trace flags are defaulted one by one.
	 */
	private static void fillJdbcConnectionTraceTypeWithDefaultValues(
			JdbcConnectionTraceType runtimeJdbcConnectionTraceType) {
		if (!runtimeJdbcConnectionTraceType.isSetEnabled())
			runtimeJdbcConnectionTraceType.setEnabled(runtimeJdbcConnectionTraceType.getDefaultEnabled());

		if (!runtimeJdbcConnectionTraceType.isSetGetConnectionTrace())
			runtimeJdbcConnectionTraceType
					.setGetConnectionTrace(runtimeJdbcConnectionTraceType.getDefaultGetConnectionTrace());

		if (!runtimeJdbcConnectionTraceType.isSetAutoCommitTrace())
			runtimeJdbcConnectionTraceType.setAutoCommitTrace(runtimeJdbcConnectionTraceType.getDefaultAutoCommitTrace());
	}
}
