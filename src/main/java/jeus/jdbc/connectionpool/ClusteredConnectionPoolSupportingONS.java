/*
 * Tracks which Oracle RAC instance, host, service and database each component data source of a
 * clustered pool connects to, and starts an ONS event handler thread for failover. During
 * initializePool, each component pool opens one short-lived physical connection and runs a query
 * for its placement. The result is stored as a per-component record in a copy-on-write map; a
 * failed query stores a downed placeholder instead. ONS setup then runs at most once, guarded by a
 * lock and a volatile flag. Public lookups by instance or host name, together with updateRACInfo
 * and the retry method, let callers map RAC events to component ids and mark them downed or up.
 */
package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.ons.ONSFailoverEvent;
import jeus.jdbc.ons.ONSFailoverEventHandler;
import jeus.server.service.JDBCResourceService;
import jeus.util.CopyOnWriteMap;
import jeus.util.message.JeusMessage_JDBC;

import oracle.ons.ONS;
import oracle.ons.ONSException;

public class ClusteredConnectionPoolSupportingONS extends ClusteredConnectionPool {

    /**
     * Guards the one-time ONS setup in initializePool together with the volatile onsSetup flag.
     */
    Object onsLock = new Object();

    // ONS configuration
    private final String onsConfiguration;

    /**
     * Volatile so the unlocked first check in initializePool sees a true value written under the
     * lock by another thread.
     */
    private volatile boolean onsSetup;

    /**
     * Set by startONS; stays null if the ONS constructor throws.
     */
    private ONS ons;

    /**
     * Null when setup failed before the handler was created, which is why both stop methods test
     * it first.
     */
    private ONSFailoverEventHandler onsFailoverEventHandler;

    /**
     * Joined with the clustered data source id to name the handler thread, so each pool's thread
     * can be told apart.
     */
    private static final String ONS_FAILOVER_EVENT_HANDLER_NAME_PREFIX = "ONSFailoverEventHandler-";

    /**
     * Key: DataSource id (component's destination of clustered DataSource id); Value: ComponentDataSourceRACInfo
     * containing the information for a "component data source"
     */
    private Map<String, ComponentDataSourceRACInfo> componentDataSourceRACInfoMap =
            new CopyOnWriteMap<>();

    // This should be same for all component DataSources
    private String serviceName;

    /**
     * Like serviceName, this holds the value from the last component that answered, or null if
     * none did.
     */
    private String dbUniqueName;

    /**
     * Keys of the Properties that queryRACInfo fills and its callers read back.
     */
    private static final String DB_UNIQUE_NAME_KEY = "DB_UNIQUE_NAME";

    private static final String SERVICE_NAME_KEY = "SERVICE_NAME";

    private static final String INSTANCE_NAME_KEY = "INSTANCE_NAME";

    private static final String HOST_NAME_KEY = "HOST_NAME";

    /**
     * Returns one row with four columns in the order instance, host, service, database unique
     * name; queryRACInfo reads them by position 1 to 4, so reordering the columns needs matching
     * changes there.
     */
    private static final String QUERY_GETTING_RAC_INFO =
            "select sys_context('userenv', 'instance_name'),sys_context('userenv', 'server_host'),sys_context('userenv', 'service_name'),sys_context('userenv', 'db_unique_name') from dual";


    /**
     * Only stores the ONS configuration; nothing is queried or started until initializePool.
     */
    public ClusteredConnectionPoolSupportingONS(ClusterDSInfo info, Hashtable env, String onsConfiguration)
    throws ConnectionPoolException {
        super(info, env);
        this.onsConfiguration = onsConfiguration;
    }

    @Override
    public void initializePool() throws ConnectionPoolException {
        // If the parent initialization throws, neither RAC info nor ONS is set up.
        super.initializePool();

        // Compose service name and database unique
        // name. We find the connectionpool, and then the db datasource from
        // connectionpool.
        composeComponentDataSourceRACInfo();

        // onsSetup becomes true even when setupONS failed, because setupONS swallows every
        // Throwable, so a failed setup is not tried again on a later call.
        if (!onsSetup) {
            synchronized (onsLock) {
                if (!onsSetup) {
                    setupONS();
                }
                onsSetup = true;
            }
        }
    }

    /**
     * Rebuilds the whole map from the pool's data source id list, one placement query per
     * component, and then copies the last answered service and database names into the pool
     * fields.
     */
    private void composeComponentDataSourceRACInfo() {
        // Clearing first keeps ids no longer in the list from leaving stale entries.
        componentDataSourceRACInfoMap.clear();
        
        String instanceName = null;
        String serviceName = null;
        String hostName = null;
        String dbUniqueName = null;
        ComponentDataSourceRACInfo componentDataSourceRacInfo = null;
        
        JDBCConnectionPoolInfo connectionPoolInfo = null;
        Object dataSource = null;
        Properties racInfo = null;

        // The list order decides which component's service and database names end up in the pool
        // fields: the last one that answers wins.
        for (String componentDataSourceID : poolInfo.getDataSourceIdList()) {
            connectionPoolInfo =
                    JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(
                            componentDataSourceID);
            assert connectionPoolInfo != null;

            try {
                dataSource = DataSourceGenerator.getDataSource(connectionPoolInfo);
                assert dataSource != null;
                racInfo = queryRACInfo(dataSource, connectionPoolInfo);
            } catch (Throwable throwable ) {
                if (logger.isLoggable(JeusMessage_JDBC._484_LEVEL)) {
                    logger.log(JeusMessage_JDBC._484_LEVEL, JeusMessage_JDBC._484,
                            connectionPoolInfo.getConnectionPoolId(), throwable);
                }
                // Mark as downed and keep an entry in componentDataSourceRACInfoMap
                // for later recomposing.
                componentDataSourceRacInfo = new ComponentDataSourceRACInfo(null, null, null, null, true);
                // The placeholder has every name null and downed true, which is exactly what
                // recomposeComponentDataSourceRACInfoNotInitialized looks for when retrying.
                componentDataSourceRACInfoMap.put(componentDataSourceID, componentDataSourceRacInfo);
                continue;
            }

            dbUniqueName = racInfo.getProperty(DB_UNIQUE_NAME_KEY);
            serviceName = racInfo.getProperty(SERVICE_NAME_KEY);
            instanceName = racInfo.getProperty(INSTANCE_NAME_KEY);
            hostName = racInfo.getProperty(HOST_NAME_KEY);

            componentDataSourceRacInfo = new ComponentDataSourceRACInfo(dbUniqueName,
                    serviceName, instanceName, hostName, false);
            componentDataSourceRACInfoMap.put(componentDataSourceID, componentDataSourceRacInfo);
            if (logger.isLoggable(JeusMessage_JDBC._485_LEVEL)) {
                logger.log(JeusMessage_JDBC._485_LEVEL, JeusMessage_JDBC._485,
                        new Object[]{connectionPoolInfo.getConnectionPoolId(),
                        dbUniqueName, serviceName, instanceName, hostName});
            }
        }

        // The locals change only on success. With components A (answered service svc1) and B
        // (failed), the field becomes svc1; if none answered, it becomes null.
        this.serviceName = serviceName;
        this.dbUniqueName = dbUniqueName;
        // The pool id logged is that of the last component looped over, whether or not it
        // answered.
        if (logger.isLoggable(JeusMessage_JDBC._486_LEVEL)) {
            logger.log(JeusMessage_JDBC._486_LEVEL, JeusMessage_JDBC._486,
                    connectionPoolInfo.getConnectionPoolId(), dbUniqueName,
                    serviceName);
        }
    }
    
    /**
     * Retries the placement query only for entries that are downed and still have no instance
     * name, such as the placeholders compose leaves after a failure. On success, the existing
     * record is filled in place and marked up.
     */
    public void recomposeComponentDataSourceRACInfoNotInitialized() {
     
        String instanceName = null;
        String serviceName = null;
        String hostName = null;
        String dbUniqueName = null;
        ComponentDataSourceRACInfo componentDataSourceRacInfo = null;
        
        JDBCConnectionPoolInfo connectionPoolInfo = null;
        Object dataSource = null;
        Properties racInfo = null;

        // Ids to retry are gathered into a separate set first; an empty set means no query is made
        // at all.
        Set<String> componentDataSourceIDSet = new HashSet<>();
        
        for(String componentDataSourceID : componentDataSourceRACInfoMap.keySet()) {
            componentDataSourceRacInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
            if(componentDataSourceRacInfo.isDowned() && (componentDataSourceRacInfo.getInstanceName() == null)){
                componentDataSourceIDSet.add(componentDataSourceID);
            }
        }
        
        for (String componentDataSourceID : componentDataSourceIDSet) {
            connectionPoolInfo =
                    JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(
                            componentDataSourceID);
            assert connectionPoolInfo != null;

            try {
                dataSource = DataSourceGenerator.getDataSource(connectionPoolInfo);
                assert dataSource != null;
                racInfo = queryRACInfo(dataSource, connectionPoolInfo);
            } catch (Throwable throwable ) {
                if (logger.isLoggable(JeusMessage_JDBC._494_LEVEL)) {
                    logger.log(JeusMessage_JDBC._494_LEVEL,
                            JeusMessage_JDBC._494, connectionPoolInfo.getConnectionPoolId(), throwable);
                }
                continue;
            }

            dbUniqueName = racInfo.getProperty(DB_UNIQUE_NAME_KEY);
            serviceName = racInfo.getProperty(SERVICE_NAME_KEY);
            instanceName = racInfo.getProperty(INSTANCE_NAME_KEY);
            hostName = racInfo.getProperty(HOST_NAME_KEY);

            // The record is updated in place rather than replaced, so the map keeps the same
            // object under this id.
            componentDataSourceRacInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
            componentDataSourceRacInfo.setDbUniqueName(dbUniqueName);
            componentDataSourceRacInfo.setServiceName(serviceName);
            componentDataSourceRacInfo.setInstanceName(instanceName);
            componentDataSourceRacInfo.setHostName(hostName);
            componentDataSourceRacInfo.setDowned(false);
            
            if (logger.isLoggable(JeusMessage_JDBC._495_LEVEL)) {
                logger.log(JeusMessage_JDBC._495_LEVEL, JeusMessage_JDBC._495,
                        new Object[]{connectionPoolInfo.getConnectionPoolId(),
                        dbUniqueName, serviceName, instanceName, hostName});
            }
        }

        // When no retry succeeds, including the case where nothing needed retrying, the previously
        // known values are kept. A partial success keeps the values from the last component
        // that answered.
        if (racInfo != null) {
            this.serviceName = serviceName;
            this.dbUniqueName = dbUniqueName;
        }
        // With an empty retry set connectionPoolInfo is still null and nothing is logged.
        if (connectionPoolInfo != null && logger.isLoggable(JeusMessage_JDBC._486_LEVEL)) {
            logger.log(JeusMessage_JDBC._486_LEVEL, JeusMessage_JDBC._486,
                    connectionPoolInfo.getConnectionPoolId(), dbUniqueName,
                    serviceName);
        }
    }
    

    /**
     * Opens one physical connection from a ConnectionPoolDataSource or XADataSource, chosen by
     * pool type, and runs the placement query. It returns only the non-null columns as properties,
     * so an absent key later reads back as null from getProperty. SQL errors propagate to the
     * caller.
     */
    private Properties queryRACInfo(Object dataSource, JDBCConnectionPoolInfo connectionPoolInfo)
    throws SQLException {
        PooledConnection pooledConnection = null;
        Connection connection = null;
        Properties racInfo = new Properties();

        try {
            // If ConnectionPoolDataSource or XADataSource failed to get a
            // (Pooled)Connection, the RAC info gettings fails.
            if (connectionPoolInfo.getPoolType() == ConnectionPoolType.JDBC_CPDS_TYPE) {
                pooledConnection = ((ConnectionPoolDataSource) dataSource).getPooledConnection();
            } else if (connectionPoolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE) {
                pooledConnection = ((XADataSource) dataSource).getXAConnection();
            }
            connection = pooledConnection.getConnection();

            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(QUERY_GETTING_RAC_INFO);
            // Null columns are skipped so their key stays absent; if more than one row came back,
            // later non-null values would overwrite earlier ones.
            while (resultSet.next()) {
                String value = resultSet.getString(1);
                if ((value != null)) {
                    racInfo.setProperty(INSTANCE_NAME_KEY, value);
                }

                value = resultSet.getString(2);
                if ((value != null)) {
                    racInfo.setProperty(HOST_NAME_KEY, value);
                }

                value = resultSet.getString(3);
                if ((value != null)) {
                    racInfo.setProperty(SERVICE_NAME_KEY, value);
                }

                value = resultSet.getString(4);
                if ((value != null)) {
                    racInfo.setProperty(DB_UNIQUE_NAME_KEY, value);
                }
            }
        } finally {
            // The logical connection is closed before its pooled connection, and close failures
            // are ignored so they cannot hide the query result or an earlier exception.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }

            if (pooledConnection != null) {
                try {
                    pooledConnection.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }
        }

        return racInfo;
    }

    /**
     * Builds the ONS client from the configuration string; an ONSException reaches setupONS, and
     * the handler is then not started.
     */
    private void startONS() throws ONSException {
        ons = new ONS(onsConfiguration);
    }

    /**
     * The handler gets this pool and the clustered data source id; as a daemon thread it does not
     * keep the JVM alive.
     */
    private void startONSFailoverEventHandler() {
        onsFailoverEventHandler = new ONSFailoverEventHandler(this,
                poolInfo.getDataSourceId());
        onsFailoverEventHandler.setName(ONS_FAILOVER_EVENT_HANDLER_NAME_PREFIX
                + poolInfo.getDataSourceId());
        onsFailoverEventHandler.setDaemon(true);
        onsFailoverEventHandler.start();
        onsFailoverEventHandler.setRunning(true);
    }

    /**
     * Any Throwable from starting ONS or the handler is logged, not rethrown, so initializePool
     * still completes.
     */
    private void setupONS() {
        boolean setupFailed = false;

        try {
            startONS();
            startONSFailoverEventHandler();
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_JDBC._487_LEVEL)) {
                logger.log(JeusMessage_JDBC._487_LEVEL, JeusMessage_JDBC._487,
                        poolInfo.getDataSourceId(), e);
            }

            setupFailed = true;
        }

        // The success message is logged only when both steps completed without throwing.
        if (!setupFailed) {
            if (logger.isLoggable(JeusMessage_JDBC._488_LEVEL)) {
                logger.log(JeusMessage_JDBC._488_LEVEL, JeusMessage_JDBC._488,
                        poolInfo.getDataSourceId());
            }
        }
    }

    /**
     * Scans the map and returns the first id whose instance name matches ignoring case, or null if
     * none does. Entries with a null instance name never match, because equalsIgnoreCase(null) is
     * false. The argument must not be null.
     */
    public String getComponentDataSourceIDFromInstanceName(String instanceName) {
        String componentDataSourceIDFound = null;
        ComponentDataSourceRACInfo componentDataSourceRACInfo = null;
        
        for (String componentDataSourceID : componentDataSourceRACInfoMap.keySet()) {
            componentDataSourceRACInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
            if ((componentDataSourceRACInfo != null) && (instanceName.equalsIgnoreCase(componentDataSourceRACInfo.getInstanceName()))) {
                componentDataSourceIDFound = componentDataSourceID;
                break;
            }
        }

        return componentDataSourceIDFound;
    }

    /**
     * Several components can share a host, so every id whose host name matches ignoring case is
     * collected; the result is an empty set when none match.
     */
    public Set<String> getComponentDataSourceIDSetFromHostName(String hostName) {
        Set<String> componentDataSourceIDSet = new HashSet<>();
        ComponentDataSourceRACInfo componentDataSourceRACInfo = null;

        for (String componentDataSourceID : componentDataSourceRACInfoMap.keySet()) {
            componentDataSourceRACInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
            if ((componentDataSourceRACInfo != null) && (hostName.equalsIgnoreCase(componentDataSourceRACInfo.getHostName()))) {
                componentDataSourceIDSet.add(componentDataSourceID);
            }
        }

        return componentDataSourceIDSet;
    }

    /**
     * Fills only the fields still null from the event, so names learned earlier are never
     * overwritten, then always sets the downed flag. For example, a placeholder with all names
     * null that receives an event for instance inst1 with downed false gets the event's names and
     * is marked up.
     */
    public void updateRACInfo(String componentDataSourceID, ONSFailoverEvent onsFailoverEvent , boolean downed) {
        ComponentDataSourceRACInfo componentDataSourceRACInfo = componentDataSourceRACInfoMap.get(componentDataSourceID);
        // The id must already be a key in the map; with assertions disabled, an unknown id fails
        // on the next line's use of the record.
        assert componentDataSourceRACInfo != null;

        String dbUniqueName = onsFailoverEvent.getDbUniqueName();
        String serviceName = onsFailoverEvent.getServiceName();
        String instanceName = onsFailoverEvent.getInstanceName();
        String hostName = onsFailoverEvent.getHostName();

        if (componentDataSourceRACInfo.getDbUniqueName() == null) {
            componentDataSourceRACInfo.setDbUniqueName(dbUniqueName);
        }

        if (componentDataSourceRACInfo.getServiceName() == null) {
            componentDataSourceRACInfo.setServiceName(serviceName);
        }

        if (componentDataSourceRACInfo.getInstanceName() == null) {
            componentDataSourceRACInfo.setInstanceName(instanceName);
        }

        if (componentDataSourceRACInfo.getHostName() == null) {
            componentDataSourceRACInfo.setHostName(hostName);
        }

        componentDataSourceRACInfo.setDowned(downed);
    }

    /**
     * Value from the last compose, or from a retry where at least one component answered; null
     * when no component has answered.
     */
    public String getServiceName() {
        return serviceName;
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    /**
     * Stops the handler thread before closing its subscriber, then logs that ONS support for this
     * pool is shut down.
     */
    @Override
    public void destroy() {
        stopONSFailoverEventHandler();
        stopONS();
        
        if (logger.isLoggable(JeusMessage_JDBC._489_LEVEL)) {
            logger.log(JeusMessage_JDBC._489_LEVEL, JeusMessage_JDBC._489,
                    poolInfo.getDataSourceId());
        }
    }

    /**
     * Only sets the handler's running flag to false; when the thread actually ends is up to the
     * handler.
     */
    private void stopONSFailoverEventHandler() {
        // The handler is absent when ONS setup failed
        if (onsFailoverEventHandler != null) {
            onsFailoverEventHandler.setRunning(false);
        }
    }

    /**
     * Closes the subscriber obtained from the handler, and does nothing when the handler was never
     * created.
     */
    private void stopONS() {
        if (onsFailoverEventHandler != null) {
            onsFailoverEventHandler.getSubscriber().close();
        }
    }

    /**
     * Per-component record of placement names and the downed flag. Instances are changed in place
     * by the retry method and by updateRACInfo, not replaced.
     */
    private class ComponentDataSourceRACInfo {

        String dbUniqueName;
        
        String serviceName;
        
        String instanceName;
        
        String hostName;
        
        /**
         * Volatile so a change to the flag made on one thread is visible to readers on other
         * threads.
         */
        volatile boolean downed;

        ComponentDataSourceRACInfo(String dbUniqueName, String serviceName,
                String instanceName, String hostName, boolean downed) {
            this.dbUniqueName = dbUniqueName;
            this.serviceName = serviceName;
            this.instanceName = instanceName;
            this.hostName = hostName;
            this.downed = downed;
        }

        String getDbUniqueName() {
            return dbUniqueName;
        }

        void setDbUniqueName(String dbUniqueName) {
            this.dbUniqueName = dbUniqueName;
        }

        String getServiceName() {
            return serviceName;
        }

        void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        String getInstanceName() {
            return instanceName;
        }

        void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        String getHostName() {
            return hostName;
        }

        void setHostName(String hostName) {
            this.hostName = hostName;
        }

        void setDowned(boolean downed) {
            this.downed = downed;
        }

        boolean isDowned() {
            return downed;
        }
    }

}
