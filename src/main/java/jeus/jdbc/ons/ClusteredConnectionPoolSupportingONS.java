/*
 * Extends the clustered connection pool with Oracle ONS support. At initialization it queries each
 * component data source for its RAC instance, host, service and database unique name, and keeps
 * that map in a copy-on-write data set. It also starts ONS, with a failover event handler thread
 * and a runtime load balancing advisory handler thread, once per pool. When the load balancing
 * selector is in use, connection requests first try components recorded for the current
 * transaction, then ask the selector repeatedly until enough distinct components have failed.
 * Public methods map instance and host names to component IDs, fill in RAC data still unknown and
 * apply advisory weights; destroy stops the handlers and closes their subscribers.
 */
package jeus.jdbc.ons;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.jdbc.connectionpool.ClusteredConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.DataSourceFailedException;
import jeus.jdbc.connectionpool.DataSourceWrapper;
import jeus.jdbc.connectionpool.WaitTimeoutException;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.helper.DataSourceSelector;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.ClusterDataSourceInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.service.JDBCResourceService;
import jeus.transaction.TransactionLocal;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

import oracle.ons.ONS;
import oracle.ons.ONSException;

public class ClusteredConnectionPoolSupportingONS extends ClusteredConnectionPool {
    /** Lock for ONS */
    private final Object onsLock = new Object();
    /**
     * Volatile so the unlocked first check in initializePool sees a write made by another thread
     * under onsLock.
     */
    private volatile boolean onsSetup;

    /** ONS object and Threads relevant to ONS. */
    private ONS ons;
    /**
     * The data source ID is appended to form the failover handler thread name.
     */
    private static final String ONS_FAILOVER_EVENT_HANDLER_NAME_PREFIX =
            "ONSFailoverEventHandler-";
    /**
     * The data source ID is appended to form the advisory handler thread name.
     */
    private static final String ONS_RLB_ADVISORY_HANDLER_NAME_PREFIX =
            "ONSRuntimeLoadBalancingAdvisoryHandler-";
    /**
     * Set by setupONS and left null if setup failed before this handler was created, which is why
     * the stop methods check for null.
     */
    private ONSFailoverEventHandler onsFailoverEventHandler;
    private ONSRLBAdvisoryHandler onsRLBAdvisoryHandler;

    /**
     * Filled from the RAC query only while still null, so the first value obtained is kept across
     * later recompositions.
     */
    private volatile String serviceName;
    private volatile String dbUniqueName;

    /**
     * Properties keys shared by queryRACInfo and the code that reads its result; a key is absent
     * when its column came back null.
     */
    private static final String DB_UNIQUE_NAME_KEY = "DB_UNIQUE_NAME";
    private static final String SERVICE_NAME_KEY = "SERVICE_NAME";
    private static final String INSTANCE_NAME_KEY = "INSTANCE_NAME";
    private static final String HOST_NAME_KEY = "HOST_NAME";
    /**
     * Returns one row from dual whose four columns are instance, host, service and db unique name,
     * in that order; queryRACInfo reads them by position, so reordering the select list would swap
     * the stored values.
     */
    private static final String QUERY_GETTING_RAC_INFO =
            "select " +
                "sys_context('userenv', 'instance_name')," +
                "sys_context('userenv', 'server_host')," +
                "sys_context('userenv', 'service_name')," +
                "sys_context('userenv', 'db_unique_name')" +
            " from dual";

    /**
     * Static, so one holder serves every pool instance; it keeps, per transaction, the RAC info of
     * components that handed out XA connections with affinity.
     */
    private static final TransactionLocal<Set<ComponentDataSourceRACInfo>> racInfoSetForTXAffinity =
        new XAAfiinityTransactionLocal<>();

    public ClusteredConnectionPoolSupportingONS(ClusterDSInfo info, Hashtable env) throws ConnectionPoolException {
        super(info, env);
    }

    // Set up: 1. DataSourceSelector 2. composeComponentDataSourceRACInfo 3. ONS stuff
    protected void initializePool(ClusterDataSourceInfo poolInfo) throws ConnectionPoolException {
        // Runs first because setupONS reads pool info from the data set the superclass builds, and
        // the wrapping at the end needs that data set.
        super.initializePool(poolInfo);
        // The RAC query runs before ONS is started, so the map exists before any handler thread
        // begins.
        final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
                composeComponentDataSourceRACInfo(poolInfo);
        // Double-checked locking: only the first initialization of this instance attempts ONS
        // setup.
        if (!onsSetup) {
            synchronized (onsLock) {
                if (!onsSetup) {
                    setupONS();
                }
                // Set even when setupONS logged a failure, so a failed setup is not retried by a
                // later initializePool call.
                onsSetup = true;
            }
        }

        // Combine additionally the ComponentDataSourceRACInfo map with the current data sets.
        final ClusteredConnectionPool.CopyOnWriteDataSet dataSet = this.copyOnWriteDataSet;
        // The ONS data set keeps the prior pool info, selector and current data source and adds
        // the RAC map; every cast to CopyOnWriteDataSetForONS elsewhere relies on this replacement
        // having happened.
        copyOnWriteDataSet = new CopyOnWriteDataSetForONS(dataSet, componentDataSourceRACInfoMap);
    }

    /**
     * A configured selector class name wins; otherwise the RLB selector is used when load
     * balancing is on; otherwise null. Example: an empty class name with load balancing off yields
     * null.
     */
    protected DataSourceSelector setupDataSourceSelector(ClusterDataSourceInfo poolInfo) throws ConnectionPoolException {
        DataSourceSelector dataSourceSelector = null;
        if (poolInfo.getDataSourceSelectorFQCN() != null && !poolInfo.getDataSourceSelectorFQCN().equals("")) {
            try {
                // The class must implement DataSourceSelector and have an accessible no-argument
                // constructor; any failure is logged and rethrown as ConnectionPoolException.
                Class dataSourceSelectorClass = Class.forName(poolInfo.getDataSourceSelectorFQCN());
                dataSourceSelector = (DataSourceSelector) dataSourceSelectorClass.newInstance();
                dataSourceSelector.setComponentDataSourceList(poolInfo.getDataSourceIdList());
            } catch (Exception e) {
                logger.log(JeusMessage_JDBC._404_LEVEL, JeusMessage_JDBC._404, poolInfo.getDataSourceId());
                throw new ConnectionPoolException(
                        "Setting up the data source selector of the cluster data source: [{0}]", e);
            }
        } else {
            if (poolInfo.getDataSourceSelectorFQCN() == null) {
                // This statement does nothing.
                dataSourceSelector = null;
            }
            // An empty class name also reaches here, so load balancing still applies when the name
            // is set but blank.
            if (poolInfo.useLoadBalancing()) {
                dataSourceSelector = new ONSRLBDataSourceSelector();
                dataSourceSelector.setComponentDataSourceList(poolInfo.getDataSourceIdList());
            }
        }
        return dataSourceSelector;
    }

    /**
     * Returns a connection from one component, or null so the caller can try another. For XA
     * components with affinity, it records that component's RAC info in the transaction-local set,
     * but only when the instance name is known. A WaitTimeoutException is the one failure that
     * becomes a SQLException and stops further attempts.
     */
    protected Connection getConnection(
        final String componentDataSourceID,
        final ClusteredConnectionPool.CopyOnWriteDataSet dataSet,
        final String username, final String password, final boolean shareable, final boolean isXaAffinity) throws SQLException {

        // The cast holds only for data sets built by initializePool or recompose.
        final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
                ((CopyOnWriteDataSetForONS) dataSet).getComponentDataSourceRACInfoMap();

        final DataSourceWrapper componentDataSource = getTargetDataSource(componentDataSourceID);
        if (componentDataSource != null) {
            try {
                final Connection connection = componentDataSource.getConnection(username, password, shareable);
                if (componentDataSource.isXADataSource() && isXaAffinity) {
                    final ComponentDataSourceRACInfo info = componentDataSourceRACInfoMap.get(componentDataSourceID);
                    // A placeholder entry with no instance name is not recorded, since it could
                    // not match a known instance later.
                    if (info != null && info.getInstanceName() != null) racInfoSetForTXAffinity.get().add(info);
                }
                logger.log(JeusMessage_JDBC._324_LEVEL, JeusMessage_JDBC._324, componentDataSource.toString());

                return connection;
            } catch (Throwable th) {
                // It is exceptional that the wait in the pool has been timed out.
                // In this case, connection will not wait any more.
                if (th instanceof WaitTimeoutException)
                    throw new SQLException(th.getMessage());

                // Other failures are only logged, and null is returned so the selection loop marks
                // this component failed.
                logger.log(JeusMessage_JDBC._303_LEVEL, JeusMessage_JDBC._305, componentDataSourceID);
            }
        }
        return null;
    }

    /**
     * Only the RLB selector gets the affinity-first and retry-until-limit behaviour; any other
     * selector type is handled by the superclass.
     */
    protected Connection getConnectionUsingDataSourceSelector(
        final String username, final String password, final boolean shareable,
        final CopyOnWriteDataSet dataSet, final boolean isXaAffinity) throws SQLException {

        DataSourceSelector dataSourceSelector = dataSet.getDataSourceSelector();
        final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
            ((CopyOnWriteDataSetForONS) dataSet).getComponentDataSourceRACInfoMap();

        if (dataSourceSelector instanceof ONSRLBDataSourceSelector) {
            // Try first if there is a connection of the same FAN value as TX affinity.
            if (isXaAffinity) {
                // Components already used in this transaction are tried first; if none yields a
                // connection, normal selection follows.
                final Connection connection = getConnectionWithTxAffinity(username, password, shareable, dataSet);
                if (connection != null) {
                    return connection;
                }
            }

            // Connection can fail between the time
            // RLBDataSourceSelector.selectDataSource is called and
            // component.getConnection is called;
            // or there might not be component that is valid for this service.
            final Set<String> failedComponentDataSourceSet = new HashSet<String>();
            // Number of components the RLB selector currently treats as effective for the service.
            int size = ((ONSRLBDataSourceSelector)dataSourceSelector).getEffectiveComponentDataSourceRACInfoSetSize();
            // If effective component data sources are not identified yet, check UP for all components.
            int failedLimit = (size != 0)? size : componentDataSourceRACInfoMap.size();
            // The failed set holds distinct IDs, so picking the same failed component again does
            // not bring the loop closer to its limit.
            while (failedComponentDataSourceSet.size() < failedLimit) {
                String componentDataSourceID = dataSourceSelector.selectDataSource();
                logger.log(JeusMessage_JDBC._405_LEVEL, JeusMessage_JDBC._405, componentDataSourceID);
                // Check whether the selected pool is failed.
                if (checkFailed(componentDataSourceID)) {
                    // We should place this just after selectDataSource is completed.
                    failedComponentDataSourceSet.add(componentDataSourceID);
                } else {
                    // Passing isXaAffinity lets a successful connection be recorded for the
                    // transaction's later affinity lookups.
                    final Connection connection = getConnection(componentDataSourceID, dataSet, username, password, shareable, isXaAffinity);
                    if (connection != null) {
                        return connection;
                    }
                    // Reaching here means that getting a connection from this component failed.
                    failedComponentDataSourceSet.add(componentDataSourceID);
                }
            }

            // If a new connection is not obtained as a result, a DataSourceFailedException is thrown.
            throw new DataSourceFailedException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._304));
        } else {
            // Non-RLB selectors, including a null selector, use the superclass selection logic
            // unchanged.
            return super.getConnectionUsingDataSourceSelector(username, password, shareable, dataSet, isXaAffinity);
        }
    }

    /**
     * Tries each component whose RAC info matches one already recorded for this transaction,
     * skipping failed ones, and returns the first connection obtained. It returns null when
     * nothing matches or all candidates fail. The candidates are in a HashSet, so the order of
     * tries is unspecified.
     */
    protected Connection getConnectionWithTxAffinity(final String username, final String password, final boolean shareable,
        final CopyOnWriteDataSet dataSet) throws SQLException {
        final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
            ((CopyOnWriteDataSetForONS) dataSet).getComponentDataSourceRACInfoMap();

        // Try first if there is a connection of the same FAN value.
        final Set<String> componentDataSourceIDSet = getRACInfoSetTXAffinityPossible(componentDataSourceRACInfoMap);
        for (String componentDataSourceID : componentDataSourceIDSet) {
            // A component marked failed is skipped, so the remaining candidates can still be
            // tried.
            if (checkFailed(componentDataSourceID)) {
                // The component pool registered under this ID is already DOWNed.
                if(logger.isLoggable(JeusMessage_JDBC._500_LEVEL)) {
                    logger.log(JeusMessage_JDBC._500_LEVEL, JeusMessage_JDBC._500, componentDataSourceID);
                }
            } else {
                final DataSourceWrapper componentDataSource = getTargetDataSource(componentDataSourceID);
                if (componentDataSource != null) {
                    try {
                        final Connection connection = componentDataSource.getConnection(username, password, shareable);
                        if(logger.isLoggable(JeusMessage_JDBC._499_LEVEL)) {
                            logger.log(JeusMessage_JDBC._499_LEVEL, JeusMessage_JDBC._499, componentDataSourceID);
                        }
                        return connection;
                    } catch (Throwable th) {
                        // As in getConnection, a pool wait timeout ends the request instead of
                        // moving to the next candidate.
                        if (th instanceof WaitTimeoutException) {
                            throw new SQLException(th.getMessage());
                        }
                        logger.log(JeusMessage_JDBC._303_LEVEL, JeusMessage_JDBC._305, componentDataSourceID);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the IDs of map entries whose RAC info equals any info recorded for the current
     * transaction, using ComponentDataSourceRACInfo.equals. Example: recorded {info of inst1} and
     * map {A→inst1, B→inst2} yield {A} when those infos compare equal.
     */
    private static Set<String> getRACInfoSetTXAffinityPossible(final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap) {
        final Set<String> result = new HashSet<String>();
        final Set<ComponentDataSourceRACInfo> racInfoSetForTXAffinity = ClusteredConnectionPoolSupportingONS.racInfoSetForTXAffinity.get();
        for (ComponentDataSourceRACInfo racInfoForTXAffinity : racInfoSetForTXAffinity)
        {
            final Set<Map.Entry<String, ComponentDataSourceRACInfo>> entrySet = componentDataSourceRACInfoMap.entrySet();
            for (Map.Entry<String, ComponentDataSourceRACInfo> entry : entrySet) {
                if (racInfoForTXAffinity.equals(entry.getValue())) {
                    result.add(entry.getKey());
                }
            }
        }
        return result;
    }

    /**
     * Builds the RAC map by opening a direct vendor connection per component and running the RAC
     * query. A component whose query fails gets a placeholder with only its ID, which
     * recomposition later recognises by its null instance name.
     */
    private Map<String, ComponentDataSourceRACInfo> composeComponentDataSourceRACInfo(ClusterDataSourceInfo poolInfo) {
        final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap = new HashMap<String, ComponentDataSourceRACInfo>();
        String serviceName = null;
        String dbUniqueName = null;

        JDBCConnectionPoolInfo connectionPoolInfo = null;
        for (String componentDataSourceID : poolInfo.getDataSourceIdList()) {
            // The component's pool configuration supplies the vendor data source class and pool
            // type used by queryRACInfo.
            connectionPoolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(componentDataSourceID);
            assert connectionPoolInfo != null;

            Properties racInfo;
            try {
                // The vendor data source is created directly, so the query does not use the
                // component's pooled connections.
                Object dataSource = DataSourceGenerator.getDataSource(connectionPoolInfo);
                assert dataSource != null;
                racInfo = queryRACInfo(dataSource, connectionPoolInfo);
            } catch (Throwable throwable) {
                // Even though an exception happens, we can continue.
                // It is highly probable that ONS handlers will handle an appropriate event later.
                if (logger.isLoggable(JeusMessage_JDBC._484_LEVEL)) {
                    logger.log(JeusMessage_JDBC._484_LEVEL, JeusMessage_JDBC._484, connectionPoolInfo.getConnectionPoolId(), throwable);
                }

                final ComponentDataSourceRACInfo componentDataSourceRacInfo =
                    new ComponentDataSourceRACInfo(componentDataSourceID, null, null, null, null);
                componentDataSourceRACInfoMap.put(componentDataSourceID, componentDataSourceRacInfo);
                continue;
            }

            // Each successful component overwrites these locals, so the values that reach the
            // fields come from the last component queried successfully.
            dbUniqueName = racInfo.getProperty(DB_UNIQUE_NAME_KEY);
            serviceName = racInfo.getProperty(SERVICE_NAME_KEY);
            final String instanceName = racInfo.getProperty(INSTANCE_NAME_KEY);
            final String hostName = racInfo.getProperty(HOST_NAME_KEY);
            final ComponentDataSourceRACInfo componentDataSourceRacInfo =
                    new ComponentDataSourceRACInfo(componentDataSourceID, dbUniqueName, serviceName, instanceName, hostName);
            componentDataSourceRACInfoMap.put(componentDataSourceID, componentDataSourceRacInfo);

            if (logger.isLoggable(JeusMessage_JDBC._485_LEVEL)) {
                logger.log(JeusMessage_JDBC._485_LEVEL, JeusMessage_JDBC._485,
                    new Object[]{connectionPoolInfo.getConnectionPoolId(), dbUniqueName, serviceName, instanceName, hostName});
            }
        }

        // Fields keep their first non-null values; a later pass only fills them if they are still
        // null.
        if (this.serviceName == null) this.serviceName = serviceName;
        if (this.dbUniqueName == null) this.dbUniqueName = dbUniqueName;

        if (logger.isLoggable(JeusMessage_JDBC._486_LEVEL)) {
            logger.log(JeusMessage_JDBC._486_LEVEL, JeusMessage_JDBC._486,
                connectionPoolInfo.getConnectionPoolId(), dbUniqueName, serviceName);
        }

        return componentDataSourceRACInfoMap;
    }

    /**
     * Compose ComponentDataSourceRACInfo for the components whose instance names are not known yet.
     * If the notified instance already belongs to a component, that component's pool gets an UP event instead.
     */
    public void recomposeComponentDataSourceRACInfoNotInitialized(final String instanceNameOfONSNoti) {
        String serviceName = null;
        String dbUniqueName = null;
        JDBCConnectionPoolInfo connectionPoolInfo = null;

        try {
            // The superclass write lock serializes this rebuild with other writers of
            // copyOnWriteDataSet.
            writeLock.lock();

            final CopyOnWriteDataSetForONS dataSet = (CopyOnWriteDataSetForONS) copyOnWriteDataSet;
            final String componentDataSourceIDFromInstanceName =
                getComponentDataSourceIDFromInstanceName(instanceNameOfONSNoti, dataSet.getComponentDataSourceRACInfoMap());
            // When the notified instance already has a component, no query is needed; that pool
            // receives an UP event and the method returns.
            if (componentDataSourceIDFromInstanceName != null) {
                final ConnectionPoolImpl connectionPool = ConnectionPoolManager.getConnectionPool(componentDataSourceIDFromInstanceName);
                if (connectionPool != null) {
                    connectionPool.handleUpEvent();
                }
                return;
            }

            // A new HashMap holding the same info objects, so the values updated below are also
            // seen through the old data set.
            final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
                    new HashMap<String, ComponentDataSourceRACInfo>(dataSet.getComponentDataSourceRACInfoMap());
            final Set<String> notInitializedComponentDataSourceIDSet = new HashSet<String>();
            for (Map.Entry<String, ComponentDataSourceRACInfo> e : componentDataSourceRACInfoMap.entrySet()) {
                // A null instance name marks a placeholder whose earlier query failed.
                if (e.getValue().getInstanceName() == null) {
                    notInitializedComponentDataSourceIDSet.add(e.getKey());
                }
            }

            for (String componentDataSourceID : notInitializedComponentDataSourceIDSet) {
                connectionPoolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(componentDataSourceID);
                assert connectionPoolInfo != null;

                Properties racInfo;
                try {
                    Object dataSource = DataSourceGenerator.getDataSource(connectionPoolInfo);
                    assert dataSource != null;
                    racInfo = queryRACInfo(dataSource, connectionPoolInfo);
                } catch (Throwable throwable) {
                    // Even though an exception happens, we can continue.
                    // It is highly probable that ONS handlers will handle an appropriate event later.
                    if (logger.isLoggable(JeusMessage_JDBC._494_LEVEL)) {
                        logger.log(JeusMessage_JDBC._494_LEVEL, JeusMessage_JDBC._494, connectionPoolInfo.getConnectionPoolId(), throwable);
                    }
                    // The entry keeps its null names and is retried on the next notification for
                    // an unknown instance.
                    continue;
                }

                dbUniqueName = racInfo.getProperty(DB_UNIQUE_NAME_KEY);
                serviceName = racInfo.getProperty(SERVICE_NAME_KEY);
                final String instanceName = racInfo.getProperty(INSTANCE_NAME_KEY);
                final String hostName = racInfo.getProperty(HOST_NAME_KEY);
                // Mutated in place; the entry exists because the ID came from this map's keys.
                final ComponentDataSourceRACInfo componentDataSourceRacInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
                componentDataSourceRacInfo.setDbUniqueName(dbUniqueName);
                componentDataSourceRacInfo.setServiceName(serviceName);
                componentDataSourceRacInfo.setInstanceName(instanceName);
                componentDataSourceRacInfo.setHostName(hostName);

                if (logger.isLoggable(JeusMessage_JDBC._495_LEVEL)) {
                    logger.log(JeusMessage_JDBC._495_LEVEL, JeusMessage_JDBC._495,
                        new Object[]{connectionPoolInfo.getConnectionPoolId(), dbUniqueName, serviceName, instanceName, hostName});
                }
            }

            // Publishing a new data set lets readers that hold the old one keep using it
            // undisturbed.
            copyOnWriteDataSet = new CopyOnWriteDataSetForONS(dataSet, componentDataSourceRACInfoMap);

            if (this.serviceName == null) this.serviceName = serviceName;
            if (this.dbUniqueName == null) this.dbUniqueName = dbUniqueName;

            // connectionPoolInfo is null here if no component needed to be queried; nothing is
            // logged then.
            if (connectionPoolInfo != null && logger.isLoggable(JeusMessage_JDBC._486_LEVEL)) {
                logger.log(JeusMessage_JDBC._486_LEVEL, JeusMessage_JDBC._486,
                    connectionPoolInfo.getConnectionPoolId(), dbUniqueName, serviceName);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Opens a pooled or XA physical connection from the vendor data source, according to the pool
     * type, and runs the RAC query on it. Each non-null column is stored under its key, and
     * everything is closed before returning. With dual there is one row; any later row would
     * overwrite earlier values.
     */
    private Properties queryRACInfo(Object dataSource, JDBCConnectionPoolInfo connectionPoolInfo) throws SQLException {
        PooledConnection pooledConnection = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        Properties racInfo = new Properties();
        try {
            if (connectionPoolInfo.getPoolType() == ConnectionPoolType.JDBC_CPDS_TYPE) {
                pooledConnection = ((ConnectionPoolDataSource) dataSource).getPooledConnection();
            } else if (connectionPoolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE) {
                pooledConnection = ((XADataSource) dataSource).getXAConnection();
            }

            // The logical connection comes from the pooled or XA connection; both are closed in
            // the finally block.
            connection = pooledConnection.getConnection();
            statement = connection.createStatement();
            resultSet = statement.executeQuery(QUERY_GETTING_RAC_INFO);

            while (resultSet.next()) {
                String value = resultSet.getString(1);
                if (value != null) {
                    racInfo.setProperty(INSTANCE_NAME_KEY, value);
                }
                value = resultSet.getString(2);
                if (value != null) {
                    racInfo.setProperty(HOST_NAME_KEY, value);
                }
                value = resultSet.getString(3);
                if (value != null) {
                    racInfo.setProperty(SERVICE_NAME_KEY, value);
                }
                value = resultSet.getString(4);
                if (value != null) {
                    racInfo.setProperty(DB_UNIQUE_NAME_KEY, value);
                }
            }
        } finally {
            // Resources close in reverse order of opening. Close failures of the result set or
            // statement propagate, while those of the connections are ignored.
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                try {connection.close();} catch (SQLException ignore) {}
            }
            if (pooledConnection != null) {
                try {pooledConnection.close();} catch (SQLException ignore) {}
            }
        }
        return racInfo;
    }

    private void startONS(final String configuration) throws ONSException {
        // The ONS client is built from the configured ONS configuration string and kept only in
        // this field.
        ons = new ONS(configuration);
    }

    private void startONSFailoverEventHandler(String dataSourceId) {
        // Named with the prefix plus data source ID, and made a daemon so it does not keep the JVM
        // alive.
        onsFailoverEventHandler = new ONSFailoverEventHandler(this, dataSourceId);
        onsFailoverEventHandler.setName(ONS_FAILOVER_EVENT_HANDLER_NAME_PREFIX + dataSourceId);
        onsFailoverEventHandler.setDaemon(true);
        onsFailoverEventHandler.start();
        // Marked running after start; stopONSFailoverEventHandler clears this flag.
        onsFailoverEventHandler.setRunning(true);
    }

    private void startONSRLBAdvisoryHandler(String dataSourceId) {
        // The same setup as the failover handler, but for runtime load balancing advisories.
        onsRLBAdvisoryHandler = new ONSRLBAdvisoryHandler(this, dataSourceId);
        onsRLBAdvisoryHandler.setName(ONS_RLB_ADVISORY_HANDLER_NAME_PREFIX + dataSourceId);
        onsRLBAdvisoryHandler.setDaemon(true);
        onsRLBAdvisoryHandler.start();
        onsRLBAdvisoryHandler.setRunning(true);
    }

    /**
     * Starts ONS, then the failover handler, then the advisory handler. Any throwable is logged
     * and not rethrown, so pool initialization continues. A handler created before a failure stays
     * set; for example, if the advisory handler fails, the failover handler keeps running.
     */
    private void setupONS() {
        final ClusteredConnectionPool.CopyOnWriteDataSet dataSet = this.copyOnWriteDataSet;
        final String dataSourceId = dataSet.getPoolInfo().getDataSourceId();
        final String configuration = dataSet.getPoolInfo().getOnsConfiguration();
        try {
            startONS(configuration);
            startONSFailoverEventHandler(dataSourceId);
            startONSRLBAdvisoryHandler(dataSourceId);

            if (logger.isLoggable(JeusMessage_JDBC._488_LEVEL)) {
                logger.log(JeusMessage_JDBC._488_LEVEL, JeusMessage_JDBC._488, dataSourceId);
            }
        } catch (Throwable throwable) {
            if (logger.isLoggable(JeusMessage_JDBC._487_LEVEL)) {
                logger.log(JeusMessage_JDBC._487_LEVEL, JeusMessage_JDBC._487, dataSourceId, throwable);
            }
        }
    }

    /**
     * Looks up the component in the data set current at call time.
     */
    public String getComponentDataSourceIDFromInstanceName(String instanceName) {
        return getComponentDataSourceIDFromInstanceName(instanceName,
            ((CopyOnWriteDataSetForONS)copyOnWriteDataSet).getComponentDataSourceRACInfoMap());
    }

    /**
     * Case-insensitive match on instance name that returns the first matching ID, or null if none
     * match. Placeholders with a null instance name never match, and instanceName itself must not
     * be null.
     */
    private static String getComponentDataSourceIDFromInstanceName(String instanceName,
                                                                   Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap) {
        String componentDataSourceIDFound = null;
        for (Map.Entry<String, ComponentDataSourceRACInfo> e : componentDataSourceRACInfoMap.entrySet()) {
            final ComponentDataSourceRACInfo componentDataSourceRACInfo = e.getValue();
            if (componentDataSourceRACInfo != null &&
                instanceName.equalsIgnoreCase(componentDataSourceRACInfo.getInstanceName())) {
                componentDataSourceIDFound = e.getKey();
                break;
            }
        }
        return componentDataSourceIDFound;
    }

    /**
     * Returns every component on the given host, compared case-insensitively; the set is empty
     * when no entry matches or host names are still unknown.
     */
    public Set<String> getComponentDataSourceIDSetFromHostName(String hostName) {
        final Set<String> componentDataSourceIDSet = new HashSet<String>();
        Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
            ((CopyOnWriteDataSetForONS)copyOnWriteDataSet).getComponentDataSourceRACInfoMap();
        for (Map.Entry<String, ComponentDataSourceRACInfo> e : componentDataSourceRACInfoMap.entrySet()) {
            final ComponentDataSourceRACInfo componentDataSourceRACInfo = e.getValue();
            if (componentDataSourceRACInfo != null &&
                hostName.equalsIgnoreCase(componentDataSourceRACInfo.getHostName())) {
                componentDataSourceIDSet.add(e.getKey());
            }
        }
        return componentDataSourceIDSet;
    }

    /**
     * Copies flag and percent from each advisory entry onto the stored info with the same db
     * unique name and instance name (exact, case-sensitive). It updates in place, with no new data
     * set, then passes all stored infos to the selector. Returns immediately when no selector is
     * configured.
     */
    public void updateRACInfoFromONSRLBAdvisory(final ONSRLBAdvisory onsRLBAdvisory) {
        final CopyOnWriteDataSetForONS dataSet = (CopyOnWriteDataSetForONS) copyOnWriteDataSet;
        final DataSourceSelector dataSourceSelector = dataSet.getDataSourceSelector();
        if (dataSourceSelector == null) return;

        Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
            dataSet.getComponentDataSourceRACInfoMap();
        final List<ComponentDataSourceRACInfo> componentDataSourceRACInfoListFromONSRLBAdvisory =
                onsRLBAdvisory.getComponentDataSourceRACInfoList();
        final Collection<ComponentDataSourceRACInfo> componentDataSourceRACInfoList = componentDataSourceRACInfoMap.values();

        for (ComponentDataSourceRACInfo componentDataSourceRACInfoFromONSRLBAdvisory :
            componentDataSourceRACInfoListFromONSRLBAdvisory) {
            final String dbUniqueName = componentDataSourceRACInfoFromONSRLBAdvisory.getDbUniqueName();
            final String instanceName = componentDataSourceRACInfoFromONSRLBAdvisory.getInstanceName();
            assert dbUniqueName != null;
            assert instanceName != null;

            // Placeholder entries have null names and so never receive advisory values.
            for (ComponentDataSourceRACInfo componentDataSourceRACInfo : componentDataSourceRACInfoList) {
                if (dbUniqueName.equals(componentDataSourceRACInfo.getDbUniqueName()) &&
                    instanceName.equals(componentDataSourceRACInfo.getInstanceName())) {
                    componentDataSourceRACInfo.setFlag(componentDataSourceRACInfoFromONSRLBAdvisory.getFlag());
                    componentDataSourceRACInfo.setPercent(componentDataSourceRACInfoFromONSRLBAdvisory.getPercent());
                    // Only the first matching stored entry is updated for each advisory entry.
                    break;
                }
            }
        }

        ((ONSRLBDataSourceSelector)dataSourceSelector).update(componentDataSourceRACInfoList);
    }

    /**
     * First service name obtained from the RAC queries, or null if none succeeded yet.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * First database unique name obtained from the RAC queries, or null if none succeeded yet.
     */
    public String getDbUniqueName() {
        return dbUniqueName;
    }

    /**
     * Handlers are marked stopped first, then their ONS subscribers are closed. A handler that
     * setupONS did not create is skipped.
     */
    public void destroy() {
        stopONSFailoverEventHandler();
        stopONSRLBAdvisoryHandler();
        // Subscribers are closed only after both running flags have been cleared.
        stopONS();
        if (logger.isLoggable(JeusMessage_JDBC._489_LEVEL)) {
            // Reads the data source ID from whichever data set is current at destroy time.
            logger.log(JeusMessage_JDBC._489_LEVEL, JeusMessage_JDBC._489, copyOnWriteDataSet.getPoolInfo().getDataSourceId());
        }
    }

    private void stopONSFailoverEventHandler() {
        // Clearing the flag is the only stop signal sent here; the thread itself is not
        // interrupted or joined.
        if (onsFailoverEventHandler != null) onsFailoverEventHandler.setRunning(false);
    }

    private void stopONSRLBAdvisoryHandler() {
        if (onsRLBAdvisoryHandler != null) onsRLBAdvisoryHandler.setRunning(false);
    }

    private void stopONS() {
        // Each handler's own subscriber is closed; a handler that was never created is skipped.
        if (onsFailoverEventHandler != null) onsFailoverEventHandler.getSubscriber().close();
        if (onsRLBAdvisoryHandler != null) onsRLBAdvisoryHandler.getSubscriber().close();
    }

    /**
     * Adds the RAC map to the base data set, so each swap of copyOnWriteDataSet replaces pool
     * info, selector, current data source and map together.
     */
    private static class CopyOnWriteDataSetForONS extends ClusteredConnectionPool.CopyOnWriteDataSet {
        /** Set once during initialization;
         * After that, each value can be updated by ONS subscription */
        private final Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap;

        private CopyOnWriteDataSetForONS(ClusteredConnectionPool.CopyOnWriteDataSet dataSet, Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap) {
            super(dataSet.getPoolInfo(), dataSet.getDataSourceSelector(), dataSet.getCurrentDataSource());
            // The map reference is kept as given, and its value objects may later change in place
            // through the recompose and advisory methods.
            this.componentDataSourceRACInfoMap = componentDataSourceRACInfoMap;
        }

        private Map<String, ComponentDataSourceRACInfo> getComponentDataSourceRACInfoMap() {
            return componentDataSourceRACInfoMap;
        }
    }
}
