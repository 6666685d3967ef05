/*
 * Presents several component data sources, each found by its JNDI export name, as one clustered
 * pool that hands out connections by failover, by failback or through a selector that balances
 * load. The routing state is an immutable CopyOnWriteDataSet holding the pool info, an optional
 * selector and the current component. Readers copy it from a volatile field, while failover
 * switches, manual failback and property updates replace it under writeLock. getConnection leads
 * to getConnection0, which picks one of three paths: the selector path when a selector exists, an
 * in-order scan when failback is on, or a sticky current-component path otherwise. With XA
 * affinity on and a transaction active, each path first tries components whose URL already joined
 * that transaction.
 */
package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.jdbc.helper.DataSourceSelector;
import jeus.jdbc.helper.DefaultRoundRobinDataSourceSelector;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.ClusterDataSourceInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.service.JDBCResourceService;
import jeus.transaction.GTID;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TransactionLocal;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

public class ClusteredConnectionPool {
    /**
     * Shared by every instance; the JeusMessage_JDBC codes pair each message with its own log
     * level.
     */
    protected final static JeusLogger logger =
            JeusLogger.getLogger("jeus.connectionpool.jdbc");

    // This map is for counting user tx participating DB.
    private static final TransactionLocal<Set<String>> xaAffinityMap = new XAAffinityTransactionLocal<>();
    /**
     * First component in the ID list, resolved lazily and cached to answer the DataSource-style
     * property calls such as log writer, login timeout, type and vendor. initializePool resets it
     * to null so it is looked up again against the new list.
     */
    private volatile DataSourceWrapper firstDataSource = null;
    /**
     * Replaced as a whole and never changed in place. A method copies it to a local once, so the
     * pool info, selector and current component it uses always belong to the same snapshot.
     */
    protected volatile CopyOnWriteDataSet copyOnWriteDataSet;
    /**
     * JNDI environment given to every InitialContext this class opens; the one-argument
     * constructor leaves it null, which InitialContext treats as the default environment.
     */
    protected final Hashtable env;
    /**
     * Serializes the code paths that publish a new copyOnWriteDataSet: the failover switch, manual
     * failback in failover-only mode, and updateProperties.
     */
    protected final Lock writeLock = new ReentrantLock();
    /**
     * Set by compareAndSet at the start of updateProperties, so a second concurrent update is
     * refused at once instead of queuing on writeLock.
     */
    protected final AtomicBoolean onUpdate = new AtomicBoolean();
    /**
     * Used only to learn whether the calling thread has a transaction, which is one of the two
     * conditions for XA affinity.
     */
    protected final static TransactionManager txManager = TxHelper.getTransactionManager();

    public ClusteredConnectionPool(ClusterDSInfo poolInfo) throws ConnectionPoolException {
        this(poolInfo, null);
    }

    /**
     * The first data set has only pool info, with no selector and no current component;
     * initializePool must run to fill them in before connections are requested.
     */
    public ClusteredConnectionPool(ClusterDSInfo properties, Hashtable env) throws ConnectionPoolException {
        copyOnWriteDataSet = new CopyOnWriteDataSet(new ClusterDataSourceInfo(properties), null, null);
        this.env = env;
    }

    public void initializePool() throws ConnectionPoolException {
        initializePool(copyOnWriteDataSet.getPoolInfo());
    }

    /**
     * Builds the selector and, when there is none, the current component. The new data set is
     * published only after every check passes, so a thrown exception leaves the previous snapshot
     * in place.
     */
    protected void initializePool(ClusterDataSourceInfo poolInfo) throws ConnectionPoolException {
        DataSourceSelector dataSourceSelector = setupDataSourceSelector(poolInfo);

        DataSourceWrapper ds = null;

        // Only the paths without a selector use a current component. This takes the first ID whose
        // lookup succeeds; for example, with [A, B, C] and A not bound in JNDI, B becomes current.
        if (dataSourceSelector == null) {
            for (int i = 0; i < poolInfo.getDataSourceIdList().size(); i++) {
                ds = getTargetDataSource(poolInfo.getDataSourceIdList().get(i));
                if (ds != null)
                    break;
            }

            // No ID in the list could be resolved, so initialization fails instead of publishing a
            // data set with a null current component.
            if (ds == null) {
                logger.log(JeusMessage_JDBC._321_LEVEL,
                        JeusMessage_JDBC._321, poolInfo.getDataSourceId());
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._321, poolInfo.getDataSourceId()));
            }
        }

        // Fast failover looks up every component in advance; lookup failures there are only logged
        // and never stop initialization.
        if (poolInfo.isUseFastFailOver()) {
            prepareFastFailOver(poolInfo);
        }
        copyOnWriteDataSet = new CopyOnWriteDataSet(poolInfo, dataSourceSelector, ds);
        // Forces the cached first component to be resolved again, since the ID list may have
        // changed.
        firstDataSource = null;
    }

    /**
     * Looks up each component's export name once and discards the result. A per-ID failure,
     * including an ID with no export name, is logged and the loop goes on; if the naming context
     * cannot be created, the method just returns.
     */
    protected void prepareFastFailOver(ClusterDataSourceInfo poolInfo) {
        InitialContext ctx;
        try {
            ctx = new InitialContext(env);
        } catch (NamingException e) {
            logger.log(JeusMessage_JDBC._300_LEVEL, JeusMessage_JDBC._300, e);
            return;
        }

        try {
            for (String dataSourceID : poolInfo.getDataSourceIdList()) {
                try {
                    String jndiExportName = getJNDIExportName(dataSourceID);
                    if (jndiExportName != null) {
                        ctx.lookup(jndiExportName);
                    } else {
                        throw new ConnectionPoolException(
                                ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._445, dataSourceID));
                    }
                } catch (Throwable e) {
                    logger.log(JeusMessage_JDBC._301_LEVEL,
                            JeusMessage_JDBC._301, dataSourceID, e);
                }
            }
        } finally {
            // The context is closed whether or not the lookups succeeded; a failure to close is
            // only logged.
            try {
                ctx.close();
            } catch (NamingException e) {
                logger.log(JeusMessage_JDBC._506_LEVEL, JeusMessage_JDBC._506,
                        e);
            }
        }
    }

    /**
     * Maps an ID to its export name through JDBCResourceService, then looks that name up in a
     * fresh context. It returns null for every failure: unknown ID, unbound name, or a bound
     * object that is not a DataSourceWrapper. checkFailed and the connection methods call this
     * repeatedly, so one request may do several lookups for the same ID.
     */
    protected DataSourceWrapper getTargetDataSource(String componentDataSourceID) {
        InitialContext ctx;
        try {
            ctx = new InitialContext(env);
        } catch (Throwable e) {
            logger.log(JeusMessage_JDBC._300_LEVEL, JeusMessage_JDBC._300, e);
            return null;
        }

        DataSourceWrapper dataSource;
        String jndiExportName = getJNDIExportName(componentDataSourceID);
        try {
            if (jndiExportName != null) {
                Object result = ctx.lookup(jndiExportName);

                // Anything other than a DataSourceWrapper is rejected through the catch block
                // below, so the caller sees null and not a ClassCastException.
                if (result instanceof DataSourceWrapper)
                    dataSource = (DataSourceWrapper) result;
                else
                    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._302,
                            new Object[]{componentDataSourceID, result}));
            } else
                throw new ConnectionPoolException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._445, componentDataSourceID));
        } catch (Throwable e) {
            logger.log(JeusMessage_JDBC._301_LEVEL,
                    JeusMessage_JDBC._301, componentDataSourceID, e);
            dataSource = null;
        } finally {
            try {
                ctx.close();
            } catch (NamingException e) {
                logger.log(JeusMessage_JDBC._506_LEVEL, JeusMessage_JDBC._506,
                        e);
            }
        }

        return dataSource;
    }

    /**
     * When the thread is bound to a global transaction, requests for that transaction are
     * serialized by locking its GTID. An invalidated transaction is refused before any pool is
     * touched.
     */
    public Connection getConnection(final String username, final String password, final boolean shareable)
            throws SQLException {
        final GTID gtid = ThreadContexts.getAssociatedTransactionID();
        if (gtid != null) {
            synchronized (gtid) {
                if (gtid.isInvalid()) {
                    if (logger.isLoggable(JeusMessage_JDBC._510_LEVEL)) {
                        logger.log(JeusMessage_JDBC._510_LEVEL, JeusMessage_JDBC._510, gtid);
                    }
                    throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._510, gtid));
                }
                return getConnection0(username, password, shareable);
            }

        } else {
            return getConnection0(username, password, shareable);
        }
    }

    /**
     * isXaAffinity needs both a live transaction and affinity enabled in the pool info. A selector
     * takes priority over failback, so with a selector set, the useFailback flag is not consulted
     * here.
     */
    public Connection getConnection0(final String username, final String password, final boolean shareable)
            throws SQLException {
        //Copy atomic values to local variable to eliminate repetitive heap load
        final CopyOnWriteDataSet dataSet = copyOnWriteDataSet;

        final DataSourceSelector dataSourceSelector = dataSet.getDataSourceSelector();
        final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();
        final boolean isXaAffinity;
        try {
            isXaAffinity = txManager.getTransaction() != null && poolInfo.isXaAffinity();
        } catch (SystemException e1) {
            throw new SQLException(e1);
        }

        if (dataSourceSelector != null) {
            return getConnectionUsingDataSourceSelector(username, password, shareable, dataSet, isXaAffinity);
        }

        Connection connection;
        if (poolInfo.useFailback()) {
            connection = getConnectionForFailoverAndFailback(username, password, shareable, dataSet, isXaAffinity);
        } else {
            // Unlike the other two paths, this one gets no snapshot, because it re-reads the field
            // itself on each retry.
            connection = getConnectionForFailoverOnly(username, password, shareable, isXaAffinity);
        }

        return connection;
    }

    /**
     * Tries each component whose URL is already recorded for the current transaction, skipping
     * failed ones, and returns the first connection obtained. Other errors are logged and the next
     * candidate is tried. A null return tells the caller to fall back to normal routing.
     * Candidates come from a HashSet, so they are not tried in list order.
     */
    protected Connection getConnectionWithTxAffinity(String username, String password, boolean shareable,
                                                     CopyOnWriteDataSet dataSet) throws SQLException {
        final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();
        final Set<String> dsIDSet = getDataSourceIdSetTXAffinityPossible(poolInfo.getXaAffinityMap());
        for (String dsID : dsIDSet) {
            if (checkFailed(dsID)) {
                if (logger.isLoggable(JeusMessage_JDBC._500_LEVEL)) {
                    logger.log(JeusMessage_JDBC._500_LEVEL, JeusMessage_JDBC._500, dsID);
                }
                continue;
            }
            final DataSourceWrapper componentDataSource = getTargetDataSource(dsID);
            if (componentDataSource != null) {
                try {
                    Connection connection = componentDataSource.getConnection(username, password, shareable);
                    if (logger.isLoggable(JeusMessage_JDBC._499_LEVEL)) {
                        logger.log(JeusMessage_JDBC._499_LEVEL, JeusMessage_JDBC._499, dsID);
                    }
                    return connection;
                } catch (Throwable th) {
                    // An exhausted component pool is reported to the caller at once as an
                    // SQLException instead of moving on to the next candidate.
                    if (th instanceof WaitTimeoutException) {
                        throw new SQLException(th.getMessage());
                    }
                    logger.log(JeusMessage_JDBC._303_LEVEL,
                            JeusMessage_JDBC._305, dsID);
                }
            }
        }

        if (logger.isLoggable(JeusMessage_JDBC._501_LEVEL)) {
            logger.log(JeusMessage_JDBC._501_LEVEL, JeusMessage_JDBC._501);
        }
        return null;
    }

    /**
     * Collects the data source IDs whose URL has already taken part in the current transaction.
     *
     * @param dsURLInfoMap map from data source ID to its URL
     * @return A Set that has a dataSourceID list which participated global tx
     */
    private static Set<String> getDataSourceIdSetTXAffinityPossible(
            Map<String, String /*URL*/> dsURLInfoMap) {
        // Example: if the transaction's URL set is {u1} and the map is {A: u1, B: u2, C: u1}, the
        // result is {A, C}. An empty URL set gives an empty result.
        Set<String> result = new HashSet<String>();
        final Set<String> urlInfoSetForTXAffinity = xaAffinityMap.get();

        for (String urlForTXAffinity : urlInfoSetForTXAffinity) {
            Set<Map.Entry<String, String>> entrySet = dsURLInfoMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (urlForTXAffinity.equals(entry.getValue())) {
                    result.add(entry.getKey());
                }
            }
        }
        return result;
    }

    /**
     * Returns null instead of throwing when the ID cannot be resolved or the component fails, so
     * callers can move on to another ID. The only exception is a wait timeout, which is thrown as
     * an SQLException.
     */
    protected Connection getConnection(final String componentDataSourceID, final CopyOnWriteDataSet dataSet,
                                       String username, String password,
                                       boolean shareable, boolean isXaAffinity) throws SQLException {
        final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();
        DataSourceWrapper componentDataSource = getTargetDataSource(componentDataSourceID);
        if (componentDataSource != null) {
            try {
                Connection connection = componentDataSource.getConnection(username, password, shareable);
                // Records this component's URL in the transaction's set, so later requests in the
                // same transaction prefer components on that URL. An ID that is absent from the
                // pool's XA affinity map records nothing.
                if (componentDataSource.isXADataSource() && isXaAffinity) {
                    final String URL = poolInfo.getXaAffinityMap().get(componentDataSourceID);
                    if (URL != null) {
                        final Set<String> urlSetForTXAffinity = xaAffinityMap.get();
                        urlSetForTXAffinity.add(URL);
                    }
                }
                return connection;
            } catch (Throwable th) {
                if (th instanceof WaitTimeoutException) {
                    throw new SQLException(th.getMessage());
                }
                logger.log(JeusMessage_JDBC._303_LEVEL,
                        JeusMessage_JDBC._305, componentDataSourceID);
                return null;
            }
        } else
            return null;
    }

    /**
     * Asks the selector for IDs until the number of distinct IDs that failed equals the list size.
     * Example: with [A, B, C] and round-robin giving A (marked failed), B (null connection), then
     * C (marked failed), the set reaches 3 and DataSourceFailedException is thrown. Any success
     * returns at once.
     */
    protected Connection getConnectionUsingDataSourceSelector(String username, String password, boolean shareable,
                                                              CopyOnWriteDataSet dataSet, boolean isXaAffinity) throws SQLException {
        if (isXaAffinity) {
            Connection connection = getConnectionWithTxAffinity(username, password, shareable, dataSet);
            if (connection != null)
                return connection;
        }

        Set<String> failedComponentDataSourceSet = new HashSet<String>();
        final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();
        final DataSourceSelector dataSourceSelector = dataSet.getDataSourceSelector();
        while (failedComponentDataSourceSet.size() < poolInfo.getDataSourceIdList().size()) {
            String componentDataSourceID = dataSourceSelector.selectDataSource();
            logger.log(JeusMessage_JDBC._405_LEVEL,
                    JeusMessage_JDBC._405, componentDataSourceID);
            if (checkFailed(componentDataSourceID)) {
                failedComponentDataSourceSet.add(componentDataSourceID);
                continue;
            }
            Connection connection = getConnection(componentDataSourceID, dataSet,
                    username, password, shareable, isXaAffinity);
            if (connection != null) {
                return connection;
            } else {
                failedComponentDataSourceSet.add(componentDataSourceID);
            }
        }
        throw new DataSourceFailedException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._304));
    }

    /**
     * Keeps using the current component until it fails, then moves to the next working ID in list
     * order and makes that the new current one. It never returns to an earlier component on its
     * own; failbackManually does that.
     */
    private Connection getConnectionForFailoverOnly(String username,
                                                    String password, boolean shareable, boolean isXaAffinity) throws SQLException {
        CopyOnWriteDataSet dataSet = copyOnWriteDataSet;  //Copy atomic values to local variable to eliminate repetitive heap load
        if (isXaAffinity) {
            Connection connection = getConnectionWithTxAffinity(username, password, shareable, dataSet);
            if (connection != null)
                return connection;
        }

        Connection connection;
        DataSourceWrapper ds = null;
        do {
            // Reading the field on every pass picks up a switch that another thread published
            // while this one was retrying.
            dataSet = copyOnWriteDataSet;
            final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();

            try {
                ds = dataSet.getCurrentDataSource();

                // A current component already marked failed is handled like a connection error, so
                // it goes through the same switch logic in the catch block.
                if (checkFailed(ds.getConnectionPool().getDataSourceId())) {
                    throw new DataSourceFailedException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._305, ds.getConnectionPool().getDataSourceId()));
                }
                connection = ds.getConnection(username, password, shareable);

                if (ds.isXADataSource() && isXaAffinity) {
                    final String URL = poolInfo.getXaAffinityMap().get(ds.getConnectionPool().getDataSourceId());
                    if (URL != null) {
                        final Set<String> urlSetForTXAffinity = xaAffinityMap.get();
                        urlSetForTXAffinity.add(URL);
                    }
                }

                return connection;
            } catch (Throwable e) {

                if (e instanceof WaitTimeoutException) {
                    throw new SQLException(e.getMessage());
                }

                // The switch happens under writeLock, against a fresh copy of the data set.
                try {
                    writeLock.lock();
                    dataSet = copyOnWriteDataSet;
                    // Another thread already moved away from ds while this one waited for the
                    // lock. The continue runs the finally block to release the lock, then retries
                    // with the new current component instead of switching a second time.
                    if (ds != dataSet.getCurrentDataSource()) {
                        continue;
                    }

                    ClusterDataSourceInfo currentPoolInfo = dataSet.getPoolInfo();
                    // The search starts from the failing component's position, so the components
                    // after it are tried before the ones before it.
                    final int initial = currentPoolInfo.getDataSourceIdList().indexOf(ds.getConnectionPool().getDataSourceId());


                    int index = initial;
                    while (true) {

                        // Wraps around the list. For a size of 3 and initial 1, it tries 2, then
                        // 0, then comes back to 1 and throws, so each other ID is tried once.
                        index = (index == currentPoolInfo.getDataSourceIdList().size() - 1) ? 0 : index + 1;

                        if (initial == index) {
                            throw new DataSourceFailedException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._304));
                        }
                        String componentDataSourceID = currentPoolInfo.getDataSourceIdList().get(index);

                        if (!checkFailed(componentDataSourceID)) {
                            connection = getConnection(componentDataSourceID, dataSet, username, password, shareable, isXaAffinity);
                            if (connection != null) {
                                DataSourceWrapper newCurrentDataSource = getTargetDataSource(componentDataSourceID);
                                // Publishes the working component as current while keeping the
                                // same pool info and selector, so later requests go straight to
                                // it.
                                copyOnWriteDataSet = new CopyOnWriteDataSet(dataSet.getPoolInfo(), dataSet.getDataSourceSelector(), newCurrentDataSource);
                                return connection;
                            }
                        }
                    }

                } finally {
                    writeLock.unlock();
                }
            }

        } while (true);

    }

    /**
     * Scans the list from the front on every request, so the first ID is preferred again as soon
     * as it is no longer marked failed; this is how failback happens without any switch. It takes
     * no lock and never replaces the data set.
     */
    private Connection getConnectionForFailoverAndFailback(String username,
                                                           String password, boolean shareable, CopyOnWriteDataSet dataSet, boolean isXaAffinity)
            throws SQLException {
        if (isXaAffinity) {
            Connection connection = getConnectionWithTxAffinity(username, password, shareable, dataSet);
            if (connection != null)
                return connection;
        }

        final ClusterDataSourceInfo poolInfo = dataSet.getPoolInfo();
        for (int i = 0; i < poolInfo.getDataSourceIdList().size(); i++) {
            String componentDataSourceID = poolInfo.getDataSourceIdList().get(i);
            if (!checkFailed(componentDataSourceID)) {
                Connection connection = getConnection(componentDataSourceID, dataSet, username, password, shareable, isXaAffinity);
                if (connection != null) {
                    // Without fast failover, once the ID at index i works, the pools of every ID
                    // after it are destroyed. For example, with [A, B, C], A failed and B working,
                    // C's pool is destroyed.
                    if (!poolInfo.isUseFastFailOver()) {
                        for (int j = i + 1; j < poolInfo.getDataSourceIdList().size(); j++) {
                            String backupDataSourceID = poolInfo.getDataSourceIdList().get(j);
                            ConnectionPoolManager.destroyConnectionPool(backupDataSourceID);
                        }
                    }
                    return connection;
                }
            }
        }
        throw new DataSourceFailedException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._304));
    }

    /**
     * An ID that cannot be resolved counts as failed. Every failed ID is logged, so callers that
     * skip failed components leave a log entry for each one.
     */
    protected boolean checkFailed(String componentDataSourceID) {
        boolean failed = true;
        DataSourceWrapper dataSource = getTargetDataSource(componentDataSourceID);
        if (dataSource != null)
            failed = dataSource.isFailed();

        if (failed && logger.isLoggable(JeusMessage_JDBC._305_LEVEL)) {
            logger.log(JeusMessage_JDBC._305_LEVEL, JeusMessage_JDBC._305,
                    componentDataSourceID);
        }
        return failed;
    }

    /**
     * Property calls go to the first listed component, not the current one, and its lookup is
     * cached until the next initializePool.
     */
    public PrintWriter getLogWriter() throws SQLException {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        firstDataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        firstDataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getLoginTimeout();
    }

    /**
     * Returns the cluster's own ID from the pool info, not a component's ID.
     */
    String getDataSourceId() {
        return copyOnWriteDataSet.getPoolInfo().getDataSourceId();
    }

    ConnectionPoolType getType() {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getType();
    }

    String getDriverVendorName() {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getDriverVendorName();
    }

    /**
     * Returns the component ID list in the string form kept by the pool info.
     */
    String getDataSourceList() {
        return copyOnWriteDataSet.getPoolInfo().getDataSourceIdListAsString();
    }

    /**
     * Refused under load balancing. In failback mode the first ID is the primary, and calling this
     * while the primary is not marked failed throws. Otherwise a new pooled connection is created
     * on the primary and passed to handleConnectionForFailOver, followed by forcedShrink. The data
     * set is not replaced here, since the failback path already scans from the front.
     */
    public void failbackManually() throws ConnectionPoolException {
        final ClusterDataSourceInfo poolInfo = copyOnWriteDataSet.getPoolInfo();

        if (poolInfo.useLoadBalancing()) {
            throw new ConnectionPoolException(JeusMessage_JDBC._63);
        }

        if (poolInfo.useFailback()) {
            String primaryDataSourceID = poolInfo.getDataSourceIdList().get(0);
            if (primaryDataSourceID == null)
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._14));

            if (!checkFailed(primaryDataSourceID))
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._39, poolInfo.getDataSourceId()));

            DataSourceWrapper primaryDataSource = getTargetDataSource(poolInfo.getDataSourceIdList().get(0));
            if (primaryDataSource == null)
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._301, primaryDataSourceID));

            JDBCPhysicalConnection jdbcPhysicalConnection;
            try {
                jdbcPhysicalConnection = primaryDataSource.getConnectionPool().createNewPooledConnection();
            } catch (SQLException e) {
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._305, primaryDataSource), e);
            }
            assert (jdbcPhysicalConnection != null);
            primaryDataSource.getConnectionPool().handleConnectionForFailOver(jdbcPhysicalConnection);
            primaryDataSource.getConnectionPool().forcedShrink();

            // Without fast failover, the pools of all backups (index 1 onward) are destroyed once
            // the primary has been revived.
            if (!poolInfo.isUseFastFailOver()) {
                for (int i = 1; i < poolInfo.getDataSourceIdList().size(); i++) {
                    String backupDataSourceID = poolInfo.getDataSourceIdList().get(i);
                    ConnectionPoolManager.destroyConnectionPool(backupDataSourceID);
                }
            }

        } else {
            // In failover-only mode the current component is switched back to the primary under
            // writeLock. This is refused when the primary is already current.
            try {
                writeLock.lock();
                CopyOnWriteDataSet dataSet = copyOnWriteDataSet;
                ClusterDataSourceInfo currentPoolInfo = dataSet.getPoolInfo();
                DataSourceWrapper currentDataSource = dataSet.getCurrentDataSource();

                String primaryDataSourceID = currentPoolInfo.getDataSourceIdList().get(0);
                if (primaryDataSourceID == null)
                    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._14));

                if (primaryDataSourceID.equals(currentDataSource.getConnectionPool().getDataSourceId()))
                    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._39, currentPoolInfo.getDataSourceId()));

                DataSourceWrapper primaryDataSource = getTargetDataSource(primaryDataSourceID);
                if (primaryDataSource == null)
                    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._301, primaryDataSourceID));

                // A primary that is not marked failed is only logged before the switch. A failed
                // one is revived as in failback mode and the backup pools are destroyed; both
                // cases then publish the primary as current.
                if (!checkFailed(primaryDataSourceID)) {
                    logger.log(JeusMessage_JDBC._324_LEVEL,
                            JeusMessage_JDBC._324, primaryDataSource.toString());
                } else {
                    JDBCPhysicalConnection jdbcPhysicalConnection;
                    try {
                        jdbcPhysicalConnection = primaryDataSource.getConnectionPool().createNewPooledConnection();
                    } catch (SQLException e) {
                        throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._305, primaryDataSource), e);
                    }
                    assert (jdbcPhysicalConnection != null);
                    primaryDataSource.getConnectionPool().handleConnectionForFailOver(jdbcPhysicalConnection);
                    primaryDataSource.getConnectionPool().forcedShrink();


                    if (!currentPoolInfo.isUseFastFailOver()) {

                        for (int i = 1; i < currentPoolInfo.getDataSourceIdList().size(); i++) {
                            String backupDataSourceID = currentPoolInfo.getDataSourceIdList().get(i);
                            ConnectionPoolManager.destroyConnectionPool(backupDataSourceID);
                        }
                    }

                    logger.log(JeusMessage_JDBC._324_LEVEL,
                            JeusMessage_JDBC._324, primaryDataSource.toString());
                }
                // Keeps the same pool info and selector and replaces only the current component,
                // so failover-only requests return to the primary.
                copyOnWriteDataSet = new CopyOnWriteDataSet(dataSet.getPoolInfo(),
                        dataSet.getDataSourceSelector(), primaryDataSource);
            } finally {

                writeLock.unlock();
            }
        }
    }

    /**
     * Like the other property calls, this answers from the first listed component and not from the
     * current one.
     */
    long getCheckQueryPeriod() {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getCheckQueryPeriod();
    }

    public Object getActualDataSourceInstance() {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.getConnectionPool().getActualDataSourceInstance();
    }

    public boolean supportXAEmulation() {
        if (firstDataSource == null)
            firstDataSource = getTargetDataSource(copyOnWriteDataSet.getPoolInfo().getDataSourceIdList().get(0));

        return firstDataSource.supportXAEmulation();
    }

    /**
     * Unlike the property calls above, this delegates to the current component of the snapshot.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return copyOnWriteDataSet.getCurrentDataSource().getParentLogger();
    }

    /**
     * Merges the given overrides into the current pool info, rebuilds it and re-runs
     * initializePool. Values are cast to String, so a non-String value ends as a
     * ConnectionPoolException carrying _206. A key that is absent keeps its previous value.
     */
    public void updateProperties(Map<String, Object> properties) throws ConnectionPoolException {
        if (!onUpdate.compareAndSet(false, true)) {
            throw new ConnectionPoolException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._415));
        }

        // The lock is taken only after the compareAndSet succeeds, so a refused caller never holds
        // it. The finally block releases it and clears onUpdate on every exit.
        writeLock.lock();
        final ClusterDataSourceInfo previousInfo = copyOnWriteDataSet.getPoolInfo();
        try {
            String jndiExportName = previousInfo.getJndiExportName();
            String dataSourceSelectorFQCN = previousInfo.getDataSourceSelectorFQCN();
            String dataSourceIdList = previousInfo.getDataSourceIdListAsString();
            final String onsConfig = previousInfo.getOnsConfiguration();

            boolean useFailback = previousInfo.useFailback();
            boolean useFastFailOver = previousInfo.isUseFastFailOver();
            boolean useLoadBalancing = previousInfo.useLoadBalancing();
            boolean xaAffinity = previousInfo.isXaAffinity();

            String value;
            // An empty string clears the selector class name, so setupDataSourceSelector falls
            // back to round-robin or to no selector, depending on load balancing.
            value = (String) properties.get("DataSourceSelector");
            if (value != null) {
                if (value.equals("")) {
                    dataSourceSelectorFQCN = null;
                } else {
                    dataSourceSelectorFQCN = value;
                }
            }

            value = (String) properties.get("DataSourceList");
            if (value != null) {
                // This tests the new value, so an update is refused when the new list is empty.
                if (value.equals("")) {
                    throw new ConnectionPoolException(
                            ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._416, previousInfo.getDataSourceId()));
                } else if (!dataSourceIdList.equals(value)) {
                    dataSourceIdList = value;
                }
            }

            // Boolean.parseBoolean gives true only for "true" in any letter case; any other string
            // turns the flag off.
            value = (String) properties.get("UseFastFailOver");
            if (value != null) {
                useFastFailOver = Boolean.parseBoolean(value);
            }
            value = (String) properties.get("UseFailback");
            if (value != null) {
                useFailback = Boolean.parseBoolean(value);
            }
            value = (String) properties.get("UseLoadbalancing");
            if (value != null) {
                useLoadBalancing = Boolean.parseBoolean(value);
            }

            // The JNDI export name, XA affinity and ONS configuration are carried over unchanged,
            // because no property key changes them.
            final ClusterDataSourceInfo newInfo =
                    new ClusterDataSourceInfo.Builder(previousInfo.getDataSourceId()).
                            jndiExportName(jndiExportName)
                            .dataSourceSelectorFQCN(dataSourceSelectorFQCN)
                            .dataSourceIDListAsString(dataSourceIdList)
                            .useFastFailOver(useFastFailOver)
                            .useFailBack(useFailback)
                            .useLoadBalancing(useLoadBalancing)
                            .xaAffinity(xaAffinity)
                            .onsConfiguration(onsConfig).build();
            // If this throws, copyOnWriteDataSet keeps the previous snapshot, because
            // initializePool publishes only at its end.
            initializePool(newInfo);
        } catch (Throwable t) {
            if (t instanceof ConnectionPoolException) {
                throw (ConnectionPoolException) t;
            } else {
                throw new ConnectionPoolException(JeusMessageBundles.getMessage
                        (JeusMessage_JDBC._206, previousInfo.getDataSourceId()), t);
            }
        } finally {
            writeLock.unlock();
            onUpdate.set(false);
        }
    }

    /**
     * An explicit class name takes priority. It is loaded with Class.forName, instantiated through
     * its no-argument constructor and given the ID list, and any failure becomes a
     * ConnectionPoolException. Without a name, load balancing gives round-robin over the list;
     * otherwise the result is null, meaning failover or failback routing.
     */
    protected DataSourceSelector setupDataSourceSelector(ClusterDataSourceInfo poolInfo) throws ConnectionPoolException {
        DataSourceSelector dataSourceSelector = null;

        if ((poolInfo.getDataSourceSelectorFQCN() != null) && (!poolInfo.getDataSourceSelectorFQCN().equals(""))) {
            try {
                Class dataSourceSelectorClass = Class.forName(poolInfo.getDataSourceSelectorFQCN());
                dataSourceSelector = (DataSourceSelector) dataSourceSelectorClass.newInstance();
                dataSourceSelector.setComponentDataSourceList(poolInfo.getDataSourceIdList());
            } catch (Exception e) {
                logger.log(JeusMessage_JDBC._404_LEVEL,
                        JeusMessage_JDBC._404, poolInfo.getDataSourceId());
                throw new ConnectionPoolException(
                        "Setting up the data source selector of the cluster data source: [{0}]", e);
            }
        } else {
            if (poolInfo.getDataSourceSelectorFQCN() == null) {
                dataSourceSelector = null;
            }
            if (poolInfo.useLoadBalancing()) {
                dataSourceSelector = new DefaultRoundRobinDataSourceSelector();
                dataSourceSelector.setComponentDataSourceList(poolInfo.getDataSourceIdList());
            }
        }
        return dataSourceSelector;
    }

    /**
     * Returns null when the resource service knows no pool by this ID; callers treat that as an ID
     * that cannot be resolved.
     */
    protected String getJNDIExportName(String dataSourceID) {
        final JDBCConnectionPoolInfo
                jdbcConnectionPoolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID);
        return jdbcConnectionPoolInfo != null ? jdbcConnectionPoolInfo.getJndiExportName() : null;
    }

    /**
     * This class owns no pools of its own, so nothing is released here and the component pools are
     * left untouched.
     */
    public void destroy() {/* DO_NOTHING */}

    /**
     * Immutable triple that is swapped in as a whole through the volatile field. A reader
     * therefore never pairs new pool info with an old current component. currentDataSource is null
     * in the constructor's first data set and whenever a selector is in use.
     */
    public static class CopyOnWriteDataSet {

        private final ClusterDataSourceInfo poolInfo;
        private final DataSourceSelector dataSourceSelector;
        private final DataSourceWrapper currentDataSource;

        protected CopyOnWriteDataSet(ClusterDataSourceInfo poolInfo,
                                     DataSourceSelector dataSourceSelector,
                                     DataSourceWrapper currentDataSource) {
            this.poolInfo = poolInfo;
            this.dataSourceSelector = dataSourceSelector;
            this.currentDataSource = currentDataSource;
        }

        public ClusterDataSourceInfo getPoolInfo() { return poolInfo; }

        public DataSourceSelector getDataSourceSelector() { return dataSourceSelector; }

        public DataSourceWrapper getCurrentDataSource() { return currentDataSource; }
    }
}
