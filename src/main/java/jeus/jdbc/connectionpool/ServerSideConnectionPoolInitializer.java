/*
 * Builds connection pools from JDBCConnectionPoolInfo and, when the server has a JDBC resource
 * MBean, registers management MBeans for each pool. Making a pool by id looks up its info, picks
 * an XA or pooled physical connection factory by pool type, detects the vendor if none is set, and
 * initializes the pool. MBeans are then created and kept in three maps keyed by data source id.
 * The destroy methods remove them from those maps.
 */
package jeus.jdbc.connectionpool;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.management.JDBCConnectionInfo;
import jeus.jdbc.management.JDBCDataSourceInternal;
import jeus.jdbc.management.JDBCDriver;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.management.j2ee.statistics.JDBCConnectionPoolStatsHolder;
import jeus.security.base.SecurityCommonService;
import jeus.server.Server;
import jeus.server.service.JDBCResourceService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

public class ServerSideConnectionPoolInitializer implements ConnectionPoolInitializer {
    /**
     * Filled only in makeJDBCMBeans once all MBeans for an id were created; destroy(id) uses it to
     * unregister the stats holder.
     */
    private Map<String, JDBCDataSourceInternal> jdbcMBeans = new HashMap<String, JDBCDataSourceInternal>();

    private Map<String, JDBCDriver> driverMBeans = new HashMap<String, JDBCDriver>();

    private Map<String, JDBCConnectionInfo> connInfoMBeans = new HashMap<String, JDBCConnectionInfo>();

    public Object makeConnectionPool(String id, Hashtable env) throws ConnectionPoolException {

	try {
	    JDBCConnectionPoolInfo poolInfo = JDBCResourceService.getInstance()
		    .getJDBCConnectionPoolInfo(id);
	    // A missing id gives message 426; like any ConnectionPoolException it passes through the
	    // catch below unchanged.
	    if (poolInfo == null) {
		throw new ConnectionPoolException(ErrorMsgManager
			.getLocalizedString(JeusMessage_JDBC._426));
	    }

	    // The pool is built and initialized before its MBeans, since the MBeans are created from
	    // the live pool and its statistics.
	    ConnectionPoolImpl pool = makeConnectionPool(poolInfo, env);
	    makeJDBCMBeans(pool);
	    return pool;
	} catch (Throwable th) {
	    if (th instanceof ConnectionPoolException) {
		throw (ConnectionPoolException) th;
	    } else {
		throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(
			JeusMessage_JDBC._4, id), th);
	    }
	}
    }

    public ConnectionPoolImpl makeConnectionPool(JDBCConnectionPoolInfo poolInfo, Hashtable env)
	    throws ConnectionPoolException {
	try {

	    Object dataSourceInstance = poolInfo.getDataSource();
	    PhysicalConnectionFactory phyConnfactory;
	    // Only the XA data source type gets the XA factory; every other type is cast to
	    // ConnectionPoolDataSource.
	    if (poolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE) {
		phyConnfactory = new JDBCXAConnectionFactory((XADataSource) dataSourceInstance);
	    } else {
		phyConnfactory = new JDBCPooledConnectionFactory((ConnectionPoolDataSource)dataSourceInstance);
	    }

	    // The vendor is detected only when the info does not already name one.
	    if (poolInfo.getDriverVendorName() == null) {
		ConnectionPoolManager.detectAndSetDatabaseVendor(poolInfo);
	    }

	    ConnectionPoolImpl pool = new ConnectionPoolImpl(poolInfo, phyConnfactory, env);
	    // Initialization happens here, so callers get a pool that is ready to use.
	    pool.initialize();
	    return pool;
	} catch (Throwable th) {
	    if (th instanceof ConnectionPoolException) {
		throw (ConnectionPoolException) th;
	    } else {
		throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(
			JeusMessage_JDBC._4, poolInfo.getConnectionPoolId()), th);
	    }
	}
    }

    private void makeJDBCMBeans(ConnectionPoolImpl pool) throws ConnectionPoolException {
	
	JDBCResourceInternal jdbcResourceMBean = Server.getJdbcResourceMBean();
	// With no JDBC resource MBean, no MBeans are made and the maps stay untouched.
	if (jdbcResourceMBean != null) {
	    
	    // Runs under the code subject; the logout in finally is reached whether the creation
	    // succeeds or throws.
	    SecurityCommonService.loginCodeSubjectWithRuntimeException();
	    
	    JDBCDataSourceInternal jdbcDataSource = null;

	    try {
		String dataSourceId = pool.getDataSourceId();
		jdbcDataSource = (JDBCDataSourceInternal) JDBCDataSourceInternal.createMBean(dataSourceId,
			jdbcResourceMBean.getObjectName(), pool);

		// Ten pool statistics are attached to the data source MBean, which then exposes its stats
		// holder to the resource MBean.
		jdbcDataSource.setStatistic(pool.getCreateCountStatistic());
		jdbcDataSource.setStatistic(pool.getCloseCountStatistic());
		jdbcDataSource.setStatistic(pool.getWaitingThreadCountStatistic());
		jdbcDataSource.setStatistic(pool.getPoolSizeStatistic());
		jdbcDataSource.setStatistic(pool.getMinSizeStatistic());
		jdbcDataSource.setStatistic(pool.getMaxSizeStatistic());
		jdbcDataSource.setStatistic(pool.getFreePoolSizeStatistic());
		jdbcDataSource.setStatistic(pool.getWaitTimeStatistic());
		jdbcDataSource.setStatistic(pool.getUseTimeStatistic());
		jdbcDataSource.setStatistic(pool.getDisposableConnectionSizeStatistic());

		// The driver and connection-info MBeans take the data source MBean's object name as their
		// parent.
		JDBCDriver driver = (JDBCDriver) JDBCDriver.createMBean(pool.getDriverVendorName(),
			jdbcDataSource.getObjectName(), null);
		driverMBeans.put(dataSourceId, driver);

		jdbcResourceMBean.addJDBCDataSourceStats((JDBCConnectionPoolStatsHolder) jdbcDataSource
			.getStatsHolder());
		JDBCConnectionInfo connInfo = (JDBCConnectionInfo) JDBCConnectionInfo.createMBean(
			dataSourceId, jdbcDataSource.getObjectName(), pool);

		connInfoMBeans.put(dataSourceId, connInfo);

		jdbcMBeans.put(dataSourceId, jdbcDataSource);

	    } catch (Throwable th) {
		// Destroying the data source MBean is best effort: its errors are ignored so the original
		// failure is what gets wrapped as message 427.
		if (jdbcDataSource != null) {
		    try {
			jdbcDataSource.destroyMBean();

		    } catch (Throwable th1) {
		    }
		}
		throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(
			JeusMessage_JDBC._427), th);
	    } finally {
		SecurityCommonService.logoutWithRuntimeException();
	    }
	}
    }

    /**
     * Destroys every MBean in child-first order, drivers and connection info before the data
     * sources they hang under, and empties each map.
     */
    public void destroy() {
	for (JDBCDriver driver : driverMBeans.values()) {
	    driver.destroyMBean();
	}
	driverMBeans.clear();

	for (JDBCConnectionInfo connInfo : connInfoMBeans.values()) {
	    connInfo.destroyMBean();
	}
	connInfoMBeans.clear();

	for (JDBCDataSourceInternal jdbcMBean : jdbcMBeans.values()) {
	    jdbcMBean.destroyMBean();
	}
	jdbcMBeans.clear();
    }

    public void destroy(String id) {
	JDBCDriver driver = driverMBeans.get(id);
	if (driver != null) {
	    driverMBeans.remove(id);
	    driver.destroyMBean();
	}
	JDBCConnectionInfo connInfo = connInfoMBeans.get(id);
	if (connInfo != null) {
	    connInfoMBeans.remove(id);
	    connInfo.destroyMBean();
	}
	JDBCDataSourceInternal jdbcMBean = jdbcMBeans.get(id);
	if (jdbcMBean != null) {
	    // The stats holder is removed from the resource MBean before the data source MBean is
	    // destroyed; an unknown id changes nothing.
	    Server.getJdbcResourceMBean().removeJDBCDataSourceStats(
		    (JDBCConnectionPoolStatsHolder) jdbcMBean.getStatsHolder());
	    jdbcMBeans.remove(id);
	    jdbcMBean.destroyMBean();
	}
    }
}
