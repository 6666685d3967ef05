/*
 * Translates one data source property, named by a key string, into a setter call on the runtime
 * objects held by JDBCResourceService. setProperty compares the key against fixed literals in
 * turn. Connection pool keys go to the pool info for the data source id, and the clustering keys
 * from DataSourceSelector to UseLoadbalancing go to its cluster data source info. Keys that match
 * no branch are ignored, and a null key matches none because each literal is the receiver of
 * equals. setNeedConnectionValidation sets one more pool flag directly.
 */
package jeus.server.config;

import jeus.server.service.JDBCResourceService;
import jeus.xml.binding.jeusDD.ActionOnResourceLeakType;
import jeus.xml.binding.jeusDD.AutoCommitType;
import jeus.xml.binding.jeusDD.ComponentDataSourcesType;
import jeus.xml.binding.jeusDD.DestroyPolicyOnCheckQueryType;

public class JDBCModifyHandlerHelper {

    /**
     * Looked up once when the class is initialised and shared by every static call after that.
     */
    private static JDBCResourceService jdbcResourceService = JDBCResourceService.getInstance();

	/**
	 * The value's runtime type must match what its key's branch casts to: String, Long, Integer,
	 * Boolean or a jeusDD enum. A mismatch throws ClassCastException before the setter runs. Every
	 * branch looks up its info object anew by dataSourceID.
	 */
	public static void setProperty(String dataSourceID, String key, Object value) {
		if ("User".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setUserName((String) value);
		} else if ("Password".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setPassword((String) value);
		} else if ("AutoCommit".equals(key)) {
			// Enum constants are compared through their value() strings. DRIVER turns the explicit
			// setting off and leaves the stored auto commit value as it was. TRUE and FALSE turn
			// it on and then store the flag; for example, FALSE gives used true and value false.
			if (AutoCommitType.DRIVER.value().equals(((AutoCommitType) value).value())) {				
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setAutoCommitUsed(false);
			} else if (AutoCommitType.TRUE.value().equals(((AutoCommitType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setAutoCommitUsed(true);
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setAutoCommitValue(true);
			} else if (AutoCommitType.FALSE.value().equals(((AutoCommitType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setAutoCommitUsed(true);
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setAutoCommitValue(false);
			}
		} else if ("StatementQueryTimeout".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setStatementQueryTimeout((Long) value);
		} else if ("ActionOnConnectionLeak".equals(key)) {
			// 9: not specified, 0: no action, 1: warning, 2: auto close
			if (value == null) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setActionOnConnectionLeak(9);
			} else if (ActionOnResourceLeakType.NO_ACTION.value().equals(
					((ActionOnResourceLeakType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setActionOnConnectionLeak(0);
			} else if (ActionOnResourceLeakType.WARNING.value().equals(
					((ActionOnResourceLeakType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setActionOnConnectionLeak(1);
			} else if (ActionOnResourceLeakType.AUTO_CLOSE.value().equals(
					((ActionOnResourceLeakType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setActionOnConnectionLeak(2);
			}
		} else if ("MaxPoolSize".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setMaxPoolSize((Integer) value);
		} else if ("MinPoolSize".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setMinPoolSize((Integer) value);
		} else if ("PoolSizeStep".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setPoolSizeStep((Integer) value);
		} else if ("PoolPeriod".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setPoolPeriod((Long) value);
		} else if ("EnableWait".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setShouldWaitForConnection((Boolean) value);
		} else if ("WaitTime".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setWaitTimeoutInMillis((Long) value);
		} else if ("DelegationDataSource".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setNonTxDelegatedDataSourceName((String) value);
		} else if ("MaxUseCount".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setMaxUseCount((Integer) value);
		} else if ("CheckQuery".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setCheckQuery((String) value);
		} else if ("CheckQueryTimeout".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setCheckQueryTimeout((Long) value);
		} else if ("NonValidationInterval".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setNonValidationInterval((Long) value);
		} else if ("CheckQueryPeriod".equals(key)) {
			// CheckQueryPeriod maps to the validation period setter, and CheckQueryRetrialCount
			// maps to the validation retrial count.
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setConnectionValidationPeriod((Long) value);
		} else if ("CheckQueryRetrialCount".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setValidationRetrialCount((Integer) value);
		} else if ("DestroyPolicyOnCheckQuery".equals(key)) {
			// 0: failed connection only, 1: all connections
			if (DestroyPolicyOnCheckQueryType.FAILED_CONNECTION_ONLY.value().equals(
					((DestroyPolicyOnCheckQueryType) value).value())) {
				// A constant other than these two falls through both tests and leaves the current
				// policy in place.
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setDestroyPolicyOnConnectionValidation(
						0);
			} else if (DestroyPolicyOnCheckQueryType.ALL_CONNECTIONS.value().equals(
					((DestroyPolicyOnCheckQueryType) value).value())) {
				jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setDestroyPolicyOnConnectionValidation(
						1);
			}
		} else if ("StatementCachingSize".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setStatementCacheSize((Integer) value);
		} else if ("StatementFetchSize".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setStatementFetchSize((Integer) value);
		} else if ("EnableConnectionTrace".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setConnectionTraceEnabled((Boolean) value);
		} else if ("UseGetConnectionTrace".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setUseGetConnectionTrace((Boolean) value);
		} else if ("UseSetAutoCommitTrace".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setUseSetAutoCommitTrace((Boolean) value);
		} else if ("UseSqlTrace".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setUseSQLTrace((Boolean) value);
		} else if ("KeepConnectionHandleOpen".equals(key)) {
			jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setKeepConnectionHandleOpen((Boolean) value);
		} else if ("DataSourceSelector".equals(key)) {
			// These keys look up the cluster data source info for the id rather than the pool
			// info.
			jdbcResourceService.getClusterDsInfo(dataSourceID).setDataSourceSelectorFQCN((String) value);
		} else if ("UseFastFailOver".equals(key)) {
			jdbcResourceService.getClusterDsInfo(dataSourceID).setPreMakeBackupConnection((Boolean) value);
		} else if ("UseFailback".equals(key)) {
			jdbcResourceService.getClusterDsInfo(dataSourceID).setUseFailback((Boolean) value);
		} else if ("DataSourceList".equals(key)) {
			// Only the list returned by getDataSource is passed on, not the
			// ComponentDataSourcesType wrapper.
			jdbcResourceService.getClusterDsInfo(dataSourceID).setDataSourceList(
					((ComponentDataSourcesType) value).getDataSource());
		} else if ("UseLoadbalancing".equals(key)) {
			jdbcResourceService.getClusterDsInfo(dataSourceID).setUseLoadBalacing((Boolean) value);
		}
	}
	
	/**
	 * This flag has no key branch in setProperty, so it is written straight to the pool info for
	 * the id.
	 */
	public static void setNeedConnectionValidation(String dataSourceID, boolean needConnectionValidation) {
		jdbcResourceService.getJDBCConnectionPoolInfo(dataSourceID).setNeedConnectionValidation(needConnectionValidation);
	}
}
