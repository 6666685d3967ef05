/*
 * Keeps the idle pooled JDBC connections of one data source in a FIFO list guarded by this
 * object's monitor, creating them from a ConnectionPoolDataSource or XADataSource and closing them
 * when they are surplus or stale. initConnectionQueue must run first: it picks an optional
 * resizer, fills the list to the minimum size and schedules a periodic task that calls resizePool.
 * getConnection takes from the head, grows the pool by the increase step up to the maximum, waits
 * for a returned connection, or hands out a disposable one, while putConnection adds at the tail
 * and wakes a waiter. A generation counter, raised by refreshQueue and purgeAllConnections, makes
 * putConnection close connections stamped with another generation. update parses new settings,
 * reschedules the periodic tasks and then writes the settings back under the lock, and destroy
 * empties the list and wakes waiters so they fail.
 */
package jeus.jdbc.queue;

import static jeus.util.message.JeusMessageBundles.getMessage;
import static jeus.util.message.JeusMessage_JDBC.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import jeus.descriptor.bind.DBDSBindInfoJB;
import jeus.ejb.util.LeftTime;
import jeus.jdbc.common.JeusCachePooledConnection;
import jeus.jdbc.common.JeusNonCachePooledConnection;
import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolResizer;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.connectionpool.WaitTimeoutException;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.info.CPInfo;
import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.info.DynamicPoolStatsAndInfo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.logging.JeusLogger;

/**
 * JDBCConnectionQueue has list of PooledConnection objects
 *
 */
public class JDBCConnectionQueue {
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");

    /**
     * Idle connections only: the head is handed out and returns go to the tail, so the
     * longest-idle connection is reused first. Every add and remove happens under this object's
     * monitor and is paired with an idle-count change in stats.
     */
    private final LinkedList<JeusPooledConnection> queue;

    private final ConnectionPoolImpl connectionPool;
    private final ConnectionPoolInfo poolInfo;
    private final DynamicPoolStatsAndInfo stats;

    /**
     * createPooledConnection appends the running create count, so data source "ds1" on its fifth
     * creation yields the id "ds1-5".
     */
    private final String idPrefix; //to distinguish pooledConnection

    /**
     * putConnection closes any returned connection whose stamped generation is neither -1 nor this
     * value. It starts at 0 in initConnectionQueue and is raised by refreshQueue and
     * purgeAllConnections.
     */
    private int generation;

    /**
     * Set by destroy under the lock; getConnection's wait loop reads it after each wake-up and
     * throws instead of waiting again.
     */
    private boolean destroyed = false;

    private static final ScheduledExecutor systemScheduler = ScheduledExecutor.getInstance();
    /**
     * One task instance for the queue's lifetime; update and destroy cancel it, and update
     * reschedules it.
     */
    private final PoolPeriodTask poolPeriodTask;

    public JDBCConnectionQueue(ConnectionPoolImpl cp, DynamicPoolStatsAndInfo statHolder) {
        queue = new LinkedList<JeusPooledConnection>();
        poolPeriodTask = new PoolPeriodTask();
        connectionPool = cp;
        stats = statHolder;
        poolInfo = cp.getConnectionPoolInfo();

        idPrefix = poolInfo.getDataSourceId() + "-";
    }

    /**
     * Read once when the class loads and shared by every queue; a per-data-source property checked
     * in initConnectionQueue takes precedence.
     */
    private static final String resizerQFCN = System.getProperty("jeus.jdbc.poolresizer");
    /**
     * Stays null when neither resizer property is set; when present, resizePool asks it how many
     * idle connections to close.
     */
    private ConnectionPoolResizer poolResizer;

    /**
     * this initializes ConnectionQueue to the minPoolSize.
     * note that multiple threads are not allowed here
     */
    public synchronized void initConnectionQueue() throws SQLException {
        // putConnection stamps unstamped connections with this value and rejects mismatches, so
        // the counter restarts at 0 before any connection is queued.
        generation = 0;

        // check pool resizer
        // no exception throws in initPoolResizer method
        String dataSourceSpecificResizer = System.getProperty("jeus.jdbc.poolresizer." + connectionPool.getName());
        if ( dataSourceSpecificResizer != null ) {
            // 1. If it's specified by jeus.jdbc.poolresizer.DATASOURCE_ID,
            //    the specified resizer will be used only for the specified pool.
            //    If the specified resizer is invalid, default connection pool resizer will not be used. 
            // 2. else use resizerQFCN as specified at SystemClassLoader level
            initPoolResizer(dataSourceSpecificResizer);
        } else if ( resizerQFCN != null ) {
            // if there's jeus.jdbc.poolresizer, use it.
            initPoolResizer(resizerQFCN);
        }

        // An SQLException from creation aborts initialization here, leaving the connections
        // already created queued and no periodic task scheduled.
        for (int i = 0; i < poolInfo.getMinPoolSize(); i++) {
            putConnection(createPooledConnection(null, null, false));
        }

        // The period serves as both the first delay and the repeat delay; zero or a negative value
        // means no periodic resizing.
        long poolPeriod = poolInfo.getPoolPeriod();
        if (poolPeriod > 0) {
            systemScheduler.scheduleWithFixedDelay(poolPeriodTask, poolPeriod, poolPeriod); //cancel on destory()
        }
    }

    /**
     * The name "default", in any letter case, builds the built-in resizer bound to this queue; any
     * other name is loaded through the root class loader and built with its no-arg constructor.
     * Every exception, including a ClassCastException for a class that is not a
     * ConnectionPoolResizer, is only logged, so initialization continues without rethrowing.
     */
    private void initPoolResizer(String resizerName) {
        try {
            if( resizerName.equalsIgnoreCase("default") ) {
                poolResizer = new DefaultConnectionPoolResizer(this);
            } else {
                Class cl = JeusRootClassLoader.loader.loadClass(resizerName);
                poolResizer = (ConnectionPoolResizer)cl.newInstance();
                // A loaded class that extends the default resizer gets this queue injected,
                // because its no-arg constructor has no queue to bind to.
                if ( poolResizer instanceof DefaultConnectionPoolResizer ) {
                    ((DefaultConnectionPoolResizer)poolResizer).setConnectionQueue(this);
                }
            }
            poolResizer.initialize(poolInfo.getDataSourceId());
        } catch (Exception e) {
            if (logger.isLoggable(_361_LEVEL)) {
                logger.log(_361_LEVEL, _361, e.getMessage());
            }
        }
    }

    /**
     * get connection from the queue
     * @param waiting
     * @param timeout if timeout is -1, it's same as !waiting
     * @param returnNullOnEmpty true if null returns when the connection is not available
     * @return
     * @throws SQLException
     */

    public JeusPooledConnection getConnection(boolean waiting, long timeout, boolean returnNullOnEmpty)
            throws SQLException {
        // Set when the pool is full and waiting is off or the timeout is negative; the disposable
        // connection is then created after the lock is released, so its creation does not block
        // other callers.
        boolean isDisposable = false;
        synchronized (this) {
            // Empty queue with room to grow. Example: current 8, max 10, step 5 gives 8 + 5 > 10,
            // so margin is 2; one connection is queued and one more is created and returned
            // directly, reaching 10.
            if (queue.isEmpty() && !returnNullOnEmpty) {
                int currentSize = stats.getCurrentPoolSize();
                int maxSize = poolInfo.getMaxPoolSize();
                if (currentSize < maxSize) {
                    int margin = ((currentSize + poolInfo.getIncreaseStep()) > maxSize) ? maxSize - currentSize : poolInfo.getIncreaseStep();

                    // One fewer than margin is queued because the connection returned below is
                    // created separately and never enters the queue; a margin of 1 queues nothing.
                    sizeUpQueue(margin -1); //will get(remove) one connection

                    return getSingleConnection(null, null, false);
                } else {
                    // Pool is full: wait for putConnection's notify, or the notifyAll from
                    // resizePool or destroy, bounded by the time still left.
                    if (waiting && timeout >= 0L) {
                        LeftTime leftTime = new LeftTime(timeout);
                        try {
                            do {
                                // After each wake-up the queue is checked again, since another
                                // thread may already have taken the connection that was put back;
                                // the loop waits again while time remains.
                                wait(leftTime.leftTime());
                                if (destroyed) { //connectionQueue is destroyed; if this is not added -> hang
                                    String error = ErrorMsgManager.getLocalizedString(
                                            _20, poolInfo.getDataSourceId());
                                    logger.log(_20_LEVEL, error);
                                    throw new SQLException(error);
                                }
                                leftTime.check();
                                if (!queue.isEmpty()) {
                                    return removeConnectionFromNonemptyQueue();
                                }
                            } while (leftTime.leftTime() > 0);

                            // Leaving the loop means the time ran out while the queue stayed
                            // empty.
                            throw new WaitTimeoutException("timeout occurred : " + poolInfo.getDataSourceId());
                        } catch (InterruptedException e) { //thrown by the wait()
                            // An interrupt during wait is wrapped into an SQLException carrying
                            // the data source id.
                            throw new JeusSQLException(getMessage(_367, poolInfo.getDataSourceId()), e);
                        }
                    } else { //return a disposable connection
                        isDisposable = true;
                    }
                }
            } else if (queue.isEmpty() && returnNullOnEmpty) { //wait == false && returnNull
                return null;
            }
            //reaches here only when queue isn't empty
            if (!isDisposable) {
                return removeConnectionFromNonemptyQueue();
            }
        }
        // Created outside the lock, marked disposable and stamped with the current generation.
        return getSingleConnection(null, null, true);
    }

    /**
     * Caller must hold the lock and have checked that the queue is non-empty; the idle count is
     * decremented before removal, so the two stay paired only when that precondition holds.
     */
    private JeusPooledConnection removeConnectionFromNonemptyQueue() {
        stats.decIdleConnections();
        return queue.removeFirst();
    }

    /**
     * if(disposable==true) create new connection
     * @param username
     * @param password
     * @param disposable
     * @return
     * @throws SQLException
     */
    public JeusPooledConnection getSingleConnection(String username, String password, boolean disposable)
            throws SQLException {
        // Always creates a fresh connection rather than taking one from the queue, and stamps it
        // with the current generation so putConnection accepts it later unless the generation has
        // changed meanwhile.
        JeusPooledConnection pcon = createPooledConnection(username, password, disposable);
        pcon.setGeneration(generation);
        return pcon;
    }

    /**
     * if possible(current size < max pool size), create a new connection
     * @return
     * @throws SQLException
     */

    public JeusPooledConnection createNewConnectionForFailOver() throws SQLException {
        synchronized (this) {
            // Under the lock, a poolable connection is made only while the pool is below its
            // maximum; otherwise a disposable one is created after the lock is released.
            if (stats.getCurrentPoolSize() < poolInfo.getMaxPoolSize()) { //if both are same, returns false
                return getSingleConnection(null, null, false);
            }
        }
        return getSingleConnection(null, null, true);
    }

    /**
     * Callers hold the lock. A margin of zero or less creates nothing; an SQLException stops the
     * loop and leaves the connections already queued in place.
     */
    private void sizeUpQueue(int margin) throws SQLException {
        for (int i = 0; i < margin; i++) {
            putConnection(createPooledConnection(null, null, false));            
        }
    }

    /**
     * put the connection into the queue
     * if the generation of the con is different from the generation of connectionQueue,
     * that con is returned to the pooledConnectionInstances and closed.
     * @param pcon
     * @return true if the puts the connection to queue; false if not
     */
    public synchronized boolean putConnection(JeusPooledConnection pcon) {
        try {
            // The check uses the idle list size, not the total pool size; a connection offered
            // while the list already holds the maximum is closed instead.
            if (queue.size() >= poolInfo.getMaxPoolSize()) {
                destroyConnection(pcon);
                logger.log(_345_LEVEL, _345, poolInfo.getDataSourceId());
                return false;
            }
            // -1 means not yet stamped, so the connection adopts the current generation. Any other
            // mismatch means it predates a refresh or purge: after purgeAllConnections raises the
            // generation from 3 to 4, a connection checked out at 3 is closed on return.
            if (pcon.getGeneration() == -1) {
                pcon.setGeneration(generation);
            } else if (pcon.getGeneration() != generation) {
                destroyConnection(pcon);
                return false;
            }

            // Records when the connection became idle.
            long currentTime = System.currentTimeMillis();
            pcon.setStateChangedTime(currentTime);
            stats.incIdleConnections();
            queue.addLast(pcon);
            return true;
        } finally {
            // Runs on every path, rejections included, waking at most one waiter in getConnection;
            // a waiter that finds the queue still empty waits again.
            notify();
        }
    }

    public synchronized int size() {
        return queue.size();
    }

    /**
     * Copies the idle connections under the lock, in order from head to tail.
     */
    public synchronized <E > E[] toArray(E[] array)
    {
        return queue.toArray(array);
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * This makes the pool size the minimum size of it.
     *
     * @throws SQLException
     */
    public void shrinkPoolToMinimumSize() throws SQLException {
        // Forced mode skips the resizer, so every idle connection above the minimum count is
        // removed and closed.
        resizePool(true);
    }

    /**
     * this garbage-collects connections of this queue
     * @param forcedShrink used for pruning unused connection.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void resizePool(boolean forcedShrink) throws SQLException {
        // Connections to close are gathered under the lock and closed after it is released, so
        // slow close calls do not hold up getConnection or putConnection.
        ArrayList<JeusPooledConnection> toBeClosed = null;
        try {
            synchronized (this) {
                int currentSize = stats.getCurrentPoolSize();
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "pool resizer is triggered; name=" + poolInfo.getDataSourceId() +
                        ", current size=" + currentSize + ", forcedShrink=" + forcedShrink);
                }
                // Caps the count at the maximum so a lowered maximum still yields a sensible
                // margin.
                if (currentSize > poolInfo.getMaxPoolSize()) {
                    currentSize = poolInfo.getMaxPoolSize(); //in case max size is modified.
                }
                // Example: current 12, max 10, min 4: current is capped to 10 and margin is 6, so
                // up to 6 idle connections are removed. With current 2 and min 4, margin is -2 and
                // two connections are created.
                int margin = currentSize - poolInfo.getMinPoolSize(); //if margin < 0 => size up
                if (margin == 0) {
                    return;
                }
                try {
                    if (margin > 0) {
                        // Only the periodic, non-forced run consults the resizer, and its answer
                        // is used only when 0 <= result < margin, so it can lower but never raise
                        // the count: with margin 6, an answer of 2 closes 2, while 9 or -1 leaves
                        // 6.
                        if( poolResizer != null && !forcedShrink ) {
                            int resultOfResizer = poolResizer.getSizeToBeShrinked(
                                    poolInfo.getMinPoolSize(), poolInfo.getMaxPoolSize(), currentSize);
                            if ( resultOfResizer>=0 && resultOfResizer<margin ) {
                                margin = resultOfResizer;
                            }
                        }

                        //PLZ NOTE :: if margin is 0, nothing happens
                        toBeClosed = new ArrayList(margin);
                        // Stops early when the idle list runs out, so connections in use are never
                        // closed here.
                        for (int i = 0; i < margin && !queue.isEmpty(); i++) {
                            JeusPooledConnection pcon = removeConnectionFromNonemptyQueue();
                            toBeClosed.add(pcon);
                        }
                    } else {
                        // A creation failure propagates after the finally below has woken the
                        // waiters.
                        margin = -1 * margin;
                        sizeUpQueue(margin);
                    }
                } finally {
                    // Wakes every waiter because several connections may have been added at once.
                    notifyAll();
                }
            }
        } finally {
            // Runs even if the locked section threw, so removed connections are still closed.
            if (toBeClosed != null) {
                Iterator<JeusPooledConnection> it = toBeClosed.iterator();
                while (it.hasNext()) {
                    JeusPooledConnection pcon = it.next();
                    destroyConnection(pcon);
                    it.remove();
                }
            }
        }
    }

    /**
     * destroy the pooledConnection
     * (the reason why the call is 'destroy()' not 'destroyConnection(pcon)' is that
     * ConnectionQueue is where the pooledConnection is managed
     * if destroy() throws exception, queue's current will erroneously be bigger than actual one
     * but we think those little cases are acceptable
     * @param pcon
     */
    public void destroyConnection(JeusPooledConnection pcon) {
        // Close failures are logged and swallowed, and the close count rises either way. No lock
        // is taken here; resizePool and purgeAllConnections call it after releasing theirs.
        try {
            pcon.close();
        } catch (Exception e) { //must not occur even in stat
            logger.log(_352_LEVEL, _352, pcon, e);
        } finally {
            stats.incCloseCount();
        }
    }

    /**
     * if fail to delete used idle pooledconnection, then connectionsNotInQueue will increase
     * but those little cases are acceptable
     * @param pcon
     * @throws SQLException
     */

    public void replaceUsedConnection(JeusPooledConnection pcon) throws SQLException {
        // The old connection is closed first; then, even if that throws, a replacement is created
        // under the lock only while the pool is below its maximum. A creation failure propagates,
        // and putConnection may still close the replacement if the idle list is full.
        try {
            destroyConnection(pcon);
        } finally {
            synchronized (this) {
                if (stats.getCurrentPoolSize() < poolInfo.getMaxPoolSize()) {
                    JeusPooledConnection newPCon = createPooledConnection(null, null, false);
                    if( putConnection(newPCon) ) {
                        if ( logger.isLoggable(Level.FINEST) ) {
                            logger.log(Level.FINEST, "connection is replaced successfully");
                        }
                    }
                }
            }
        }
    }

    // must be called with CQ being locked
    private void clearQueue() throws SQLException {
        // Unlike resizePool, this closes each connection while still holding the lock.
        while (!queue.isEmpty()) {
            JeusPooledConnection pcon = removeConnectionFromNonemptyQueue();
            destroyConnection(pcon);
        }
    }

    /**
     * Applies the given pool properties dynamically; on error the periodic tasks are restored.
     */
    public void update(Map<String, Object> properties) throws ConnectionPoolException {
        // Every current setting is copied into locals, overlaid with the values present in the
        // map, and written back to poolInfo only after all parsing and validation succeed, so a
        // bad value leaves poolInfo unchanged.
        boolean autoCommit = poolInfo.getAutoCommitValue();
        boolean isAutoCommitUsed = poolInfo.isUseAutoCommit();
        int actionOnConnectionLeak = poolInfo.getActionOnConnectionLeak();
        long statementQueryTimeout = poolInfo.getStmtQueryTimeout();
        int minPoolSize = poolInfo.getMinPoolSize();
        int maxPoolSize = poolInfo.getMaxPoolSize();
        int poolSizeStep = poolInfo.getIncreaseStep();
        long poolPeriod = poolInfo.getPoolPeriod();
        boolean enableWait = poolInfo.isWaiting();
        long waitTime = poolInfo.getWaitTime();
        int maxUseCount = poolInfo.getMaxUseCount();
        boolean needConnectionValidation = poolInfo.needConnectionValidation();
        String checkQuery = poolInfo.getCheckQuery();
        long checkQueryPeriod = poolInfo.getCheckQueryPeriod();
        long checkQueryTimeout = poolInfo.getCheckQueryTimeout();
        long nonValidationInterval = poolInfo.getNonValidationInterval();
        int checkQueryRetrialCount = poolInfo.getCheckQueryRetrialCount();
        int destroyPolicyOnCheckQuery = poolInfo.getDestoryPolicyOnCheckQuery();
        int statementCacheSize = poolInfo.getStmtCachingSize();
        int statementFetchSize = poolInfo.getStmtFetchSize();
        boolean enableConnectionTrace = poolInfo.isConnectionTraceEnabled();
        boolean useSqlTrace = poolInfo.isSqlTraceEnabled();
        boolean useSetAutoCommitTrace = poolInfo.isUseSetAutoCommitTrace();
        boolean keepConnectionHandleOpen = poolInfo.isKeepConnectionHandleOpen();
        String nonTxDelegatedDataSourceName = poolInfo.getNonTxDelegatedDataSourceName();
        String initSql = poolInfo.getInitSql();
        DataSource nonTxDelegatedDataSource = connectionPool.getNonTxDelegatedDataSource();
        // These flags record which scheduled tasks were already changed, so the catch block
        // restores only those.
        boolean needToRollbackPoolPeriodTaskOnError = false;
        boolean needToRollbackCheckQueryPeriodTaskOnError = false;
        try {
            // update storable properties.
            // (1) dynamically changeable
            // (2) just overwriting value : null -> new value
            // AutoCommit
            String value = (String) properties.get("AutoCommit");
            if (value != null) {
                // An empty string turns the autocommit override off and keeps the stored value;
                // any other text is parsed, and anything but "true" in any case becomes false.
                if (value.equals("")) {
                    isAutoCommitUsed = false;
                } else {
                    autoCommit = Boolean.parseBoolean(value);
                    isAutoCommitUsed = true;
                }
            }

            // ActionOnConnectionLeak
            value = (String) properties.get("ActionOnConnectionLeak");
            if (value != null) {
                actionOnConnectionLeak = DBDSBindInfoJB.convertActionOnConnectionLeakToInt(value);
            }

            // StatementQueryTimeout(null -> new value, changeable)
            value = (String) properties.get("StatementQueryTimeout");
            if (value != null) {
                statementQueryTimeout = Long.parseLong(value);
            }

            // MinPoolSize(changeable)
            value = (String) properties.get("MinPoolSize");
            if (value != null) {
                minPoolSize = Integer.parseInt(value);
            }

            // MaxPoolSize(changeable)
            value = (String) properties.get("MaxPoolSize");
            if (value != null) {
                maxPoolSize = Integer.parseInt(value);
            }

            // PoolSizeStep(changeable)
            value = (String) properties.get("PoolSizeStep");
            if (value != null) {
                poolSizeStep = Integer.parseInt(value);
            }

            // PoolPeriod(changeable)
            value = (String) properties.get("PoolPeriod");
            if (value != null) {
                poolPeriod = Long.parseLong(value);
            }
            // Positive periods under one second are raised to 1000 ms, so 250 becomes 1000; zero
            // stays zero and later cancels the task.
            if (poolPeriod > 0 && poolPeriod < 1000L) { //min : 1 sec
                poolPeriod = 1000L;
            }

            // EnableWait(changeable)
            value = (String) properties.get("EnableWait");
            if (value != null) {
                enableWait = Boolean.parseBoolean(value);
            }

            // WaitTime(changeable)
            value = (String) properties.get("WaitTime");
            if (value != null) {
                waitTime = Long.parseLong(value);
            }

            // MaxUseCount(changeable)
            value = (String) properties.get("MaxUseCount");
            if (value != null) {
                maxUseCount = Integer.parseInt(value);
            }

            // CheckQuery
            value = (String) properties.get("CheckQuery");
            // Applied only when the default connection checker is used; an empty query turns
            // validation off, and any other text turns it on.
            if (value != null && poolInfo.isDefaultConnectionCheckerUsed()) {
                if (value.equals("")) {
                    needConnectionValidation = false;
                } else {
                    needConnectionValidation = true;
                }
                checkQuery = value;
            }

            // InitSql(dynamically changeable)
            value = (String) properties.get("InitSql");
            if (value != null) {
                initSql = value;
            }


            // CheckQueryPeriod(changeable)
            value = (String) properties.get("CheckQueryPeriod");
            if (value != null) {
                checkQueryPeriod = Long.parseLong(value);
            }

            // Validates the merged numeric settings before any task is rescheduled, so a failure
            // reaches the catch with both rollback flags still false. The properties parsed after
            // this call are not part of the check.
            DBDSBindInfo.validateNumerics(poolInfo.getDataSourceId(), minPoolSize, maxPoolSize, poolSizeStep, enableWait, waitTime,
                    poolPeriod, maxUseCount, checkQueryPeriod);

            // CheckQueryTimeout(changeable)
            value = (String) properties.get("CheckQueryTimeout");
            if (value != null) {
                checkQueryTimeout = Long.parseLong(value);
            }

            // NonValidationInterval(changeable)
            value = (String) properties.get("NonValidationInterval");
            if (value != null) {
                nonValidationInterval = Long.parseLong(value);
            }

            // CheckQueryRetrialCount(changeable)
            value = (String) properties.get("CheckQueryRetrialCount");
            if (value != null) {
                checkQueryRetrialCount = Integer.parseInt(value);
            }

            // DestroyPolicyOnCheckQuery(changeable)
            value = (String) properties.get("DestroyPolicyOnCheckQuery");
            if (value != null) {
                destroyPolicyOnCheckQuery = DBDSBindInfoJB.convertDestroyPolicyToInt(value);
            }

            // StatementCachingSize(changeable)
            value = (String) properties.get("StatementCachingSize");
            if (value != null) {
                statementCacheSize = Integer.parseInt(value);
            }

            // StatementFetchSize(changeable)
            value = (String) properties.get("StatementFetchSize");
            if (value != null) {
                statementFetchSize = Integer.parseInt(value);
            }

            // EnableConnectionTrace(changeable)
            value = (String) properties.get("EnableConnectionTrace");
            if (value != null) {
                enableConnectionTrace = Boolean.parseBoolean(value);
            }

            // UseSqlTrace(changeable)
            // this is also applied as the value of UseStatementWrapper.
            value = (String) properties.get("UseSqlTrace");
            if (value != null) {
                useSqlTrace = Boolean.parseBoolean(value);
            }

            // UseSetAutoCommitTrace(changeable)
            value = (String) properties.get("UseSetAutoCommitTrace");
            if (value != null) {
                useSetAutoCommitTrace = Boolean.parseBoolean(value);
            }

            // KeepConnectionHandleOpen
            value = (String) properties.get("KeepConnectionHandleOpen");
            if (value != null) {
                keepConnectionHandleOpen = Boolean.parseBoolean(value);
            }

            // DelegationDataSource
            value = (String) properties.get("DelegationDataSource");
            // A new non-empty name is looked up through JNDI only for pool types 2 and 3, and a
            // lookup failure aborts the update; for other types the name is logged and ignored.
            if (value != null && !value.equals("") && !value.equals(poolInfo.getNonTxDelegatedDataSourceName())) {
                if (poolInfo.getPoolType() == 3 ||
                    poolInfo.getPoolType() == 2 ) {
                    nonTxDelegatedDataSourceName = value;
                    nonTxDelegatedDataSource = (DataSource)new InitialContext().lookup(value);
                } else {
                    // this is inappropriate pool-type to set nonTxDelegatedDataSource
                    logger.log(_372_LEVEL, _372, poolInfo.getDataSourceId());
                }
            }

            // A changed positive period reschedules the task and zero cancels it; any other value
            // leaves the schedule as it is.
            if (poolPeriod > 0 && poolPeriod != poolInfo.getPoolPeriod()) {
                poolPeriodTask.cancel();
                systemScheduler.scheduleWithFixedDelay(poolPeriodTask, poolPeriod, poolPeriod); //cancel on destory()
                needToRollbackPoolPeriodTaskOnError = true;
            } else if (poolPeriod == 0) {
                poolPeriodTask.cancel();
                needToRollbackPoolPeriodTaskOnError = true;
            } // else: nothing happens
            // The checker restarts only when validation is on, the period is non-zero and the
            // period changed; with validation off or a zero period it is cancelled.
            if (needConnectionValidation && checkQueryPeriod != 0L) {
                if (checkQueryPeriod != poolInfo.getCheckQueryPeriod()) {
                    connectionPool.cancelPeriodicConnectionChecker();
                    connectionPool.startPeriodicChecker(checkQueryPeriod);
                    needToRollbackCheckQueryPeriodTaskOnError = true;
                }
            } else {
                connectionPool.cancelPeriodicConnectionChecker();
                needToRollbackCheckQueryPeriodTaskOnError = true;
            }
        } catch (Throwable th) {
            // poolInfo still holds the old settings because the write-back below has not run, so
            // the tasks are restored from it.
            if (needToRollbackPoolPeriodTaskOnError) {
                poolPeriodTask.cancel();
                if (poolInfo.getPoolPeriod() > 0) {
                    systemScheduler.scheduleWithFixedDelay(poolPeriodTask, poolInfo.getPoolPeriod(), poolInfo.getPoolPeriod());
                }
            }
            if (needToRollbackCheckQueryPeriodTaskOnError) {
                connectionPool.cancelPeriodicConnectionChecker();
                if (poolInfo.needConnectionValidation() && poolInfo.getCheckQueryPeriod() > 0) {
                    connectionPool.startPeriodicChecker(poolInfo.getCheckQueryPeriod());
                }
            }
            // Pool exceptions pass through unchanged; anything else is wrapped with the data
            // source id.
            if (th instanceof ConnectionPoolException) {
                throw (ConnectionPoolException)th;
            } else {
                throw new ConnectionPoolException(getMessage(_207, poolInfo.getDataSourceId()), th);
            }
        }
        // Written under the lock so code synchronized on this queue sees the whole set at once.
        // Changing min or max creates or closes nothing here; the next resizePool call moves the
        // pool toward the new bounds.
        synchronized (this) {
            poolInfo.setIsAutoCommitUsed(isAutoCommitUsed);
            poolInfo.setAutoCommitValue(autoCommit);
            poolInfo.setActionOnConnectionLeak(actionOnConnectionLeak);
            poolInfo.setStatementQueryTimeout(statementQueryTimeout);
            poolInfo.setMinPoolSize(minPoolSize);
            poolInfo.setMaxPoolSize(maxPoolSize);
            stats.setMinPoolSizeStat(minPoolSize);
            stats.setMaxPoolSizeStat(maxPoolSize);
            poolInfo.setIncreaseStep(poolSizeStep);
            poolInfo.setPoolPeriod(poolPeriod);
            poolInfo.setWaiting(enableWait);
            poolInfo.setWaitTime(waitTime);
            poolInfo.setNeedConnectionValidation(needConnectionValidation);
            poolInfo.setCheckQuery(checkQuery);
            poolInfo.setCheckQueryTimeout(checkQueryTimeout);
            poolInfo.setCheckQueryPeriod(checkQueryPeriod);
            poolInfo.setCheckQueryRetrialCount(checkQueryRetrialCount);
            poolInfo.setNonValidationInterval(nonValidationInterval);
            poolInfo.setDestoryPolicyOnCheckQuery(destroyPolicyOnCheckQuery);
            poolInfo.setInitSql(initSql);
            poolInfo.setStatementFetchSize(statementFetchSize);
            poolInfo.setStatementCacheSize(statementCacheSize);
            poolInfo.setMaxUseCount(maxUseCount);
            poolInfo.setConnectionTraceEnabled(enableConnectionTrace);
            poolInfo.setUseSQLTrace(useSqlTrace);
            poolInfo.setUseSetAutoCommitTrace(useSetAutoCommitTrace);
            // The SQL trace flag also sets the statement wrapper flag.
            poolInfo.setUseStatementWrapper(useSqlTrace);
            poolInfo.setKeepConnectionHandleOpen(keepConnectionHandleOpen);
            if (nonTxDelegatedDataSource == null) {
                poolInfo.setNonTxDelegatedDataSourceRequired(false);
            } else {
                poolInfo.setNonTxDelegatedDataSourceRequired(true);
            }
            poolInfo.setNonTxDelegatedDataSourceName(nonTxDelegatedDataSourceName);
            connectionPool.setNonTxDelegatedDataSource(nonTxDelegatedDataSource);
        }
        logger.log(_373_LEVEL, _373, poolInfo.getDataSourceId());
    }

    /**
     * Idle connections are closed and the generation is raised, so connections checked out now are
     * closed when returned; the queue is then refilled to the minimum. The resizer is refreshed
     * after the lock is released.
     */
    public void refreshQueue() throws SQLException {
        synchronized (this) {
            clearQueue();
            generation++;
            for (int i = 0; i < poolInfo.getMinPoolSize(); i++) {
                putConnection(createPooledConnection(null, null, false));
            }
        }
        if( poolResizer != null ) {
            poolResizer.refresh();
        }
    }

    /**
     * The resizer and periodic task are stopped before the queue is cleared; setting destroyed and
     * calling notifyAll makes every waiter in getConnection throw rather than hang.
     */
    public void destroy() throws Exception {
        if( poolResizer != null ) {
            poolResizer.destroy();
        }
        if (poolPeriodTask != null) {
            poolPeriodTask.cancel();
        }
        synchronized (this) {
            clearQueue();
            destroyed = true;
            notifyAll();
        }
    }

    /**
     * get stat information during creation time.
     * @param cpInfo
     */
    public synchronized void setCPInfo(CPInfo cpInfo) {
        stats.setCPInfo(cpInfo);
    }

    /**
     * Not synchronized. Every connection made here, disposable or not, runs the init SQL, and a
     * failure there closes it and throws.
     */
    private JeusPooledConnection createPooledConnection(String username, String password, boolean disposable) throws SQLException {
        JeusPooledConnection pcon;
        Object dataSrc = poolInfo.getDataSource();
        PooledConnection actualPooledConnection;

        // A null username selects the data source call that takes no credentials.
        int type = poolInfo.getPoolType();

        // pool types 1 and 3 use a ConnectionPoolDataSource, the others an XADataSource
        if (type == 1 || type == 3) {
            if (username == null) {
                actualPooledConnection = ((ConnectionPoolDataSource)dataSrc).getPooledConnection();
            } else {
                actualPooledConnection = ((ConnectionPoolDataSource)dataSrc).getPooledConnection(username, password);
            }
        } else {
            if (username == null) {
                actualPooledConnection = ((XADataSource)dataSrc).getXAConnection();
            } else {
                actualPooledConnection = ((XADataSource)dataSrc).getXAConnection(username, password);
            }
        }

        // The count is incremented before it is read, so the third creation for "ds" gets the id
        // "ds-3".
        stats.incCreateCount();
        long createCount = ((CountStatisticImpl)stats.getCreatCountStat()).getCount();
        logger.log(_310_LEVEL, _310, actualPooledConnection);

        // A positive statement cache size selects the caching wrapper; zero or less selects the
        // plain one.
        if (poolInfo.getStmtCachingSize() > 0) {
            pcon = new JeusCachePooledConnection(actualPooledConnection, idPrefix + createCount, stats, connectionPool, disposable);
        } else {
            pcon = new JeusNonCachePooledConnection(actualPooledConnection, idPrefix + createCount, stats, connectionPool, disposable);
        }

        String initsql = poolInfo.getInitSql();
        if ((initsql != null) && (!initsql.equals(""))) {
            executeInitSql(pcon, initsql);
        }
        return pcon;
    }

    /**
     * Runs the statement with autocommit on and restores the earlier autocommit value afterwards;
     * errors while closing the result set or statement are ignored.
     */
    private void executeInitSql(JeusPooledConnection pcon, String initsql) throws SQLException {
        Connection connectionHandle = null;
        Throwable throwable= null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean autoCommit = false;

        try {
            connectionHandle = pcon.getActualHandle();
            autoCommit = connectionHandle.getAutoCommit();
            connectionHandle.setAutoCommit(true);
            ps = connectionHandle.prepareStatement(initsql);
            // execute returns true when the statement produced a result set, which is fetched only
            // so it can be closed.
            boolean isResultSet = ps.execute();
            if (isResultSet) {
                rs = ps.getResultSet();
            }

            logger.log(_379_LEVEL, _379, pcon);
        } catch (Throwable th) {
            throwable = th;
        }
        if( rs!= null ) {
                try
                {
                    rs.close();
                }
                catch (Throwable ignore)
                {
                    // cannot do anything to close resultset, log will not required.
                }
            }
        if (ps != null)
            try
            {
                ps.close();
            } catch (Throwable ignore)
        {
            // cannot do anything to close stetement, log will not required.
        }

        if (connectionHandle != null)
        {
            try
            {
                connectionHandle.setAutoCommit(autoCommit);
                // The physical handle is closed after a failure, or always when handles are not
                // kept open; an error here is reported only if the init SQL itself succeeded.
                if (throwable != null || !poolInfo.isKeepConnectionHandleOpen())
                    pcon.closeActualHandleDirectly();
            }
            catch (Throwable ignore)
            {
                if (throwable == null)
                    throwable = ignore;
            }
        }
        // On any failure the pooled connection is closed and the error is rethrown wrapped, so
        // createPooledConnection never returns a connection whose init SQL failed.
        if (throwable != null)
        {
            try
            {
                pcon.close();
            }
            catch (Throwable ignore)
            {
                // cannot do any more here
            }
            throw new JeusSQLException(getMessage(_380), throwable);
        }
    }

    /**
     * purge all connections. This will lock the queue.
     * @param currentGeneration for consistent invalidation.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void purgeAllConnections(int currentGeneration) {
        // currentGeneration lets callers that saw the same failure purge only once. If two threads
        // pass 5 while the generation is 5, the first raises it to 6 and purges, and the second
        // sees 5 < 6 and returns. Connections checked out at 5 are closed later by putConnection.
        ArrayList<JeusPooledConnection> toBeClosed;
        synchronized( this ) {
            if ( currentGeneration < generation )
                return;

            // increase generation for consistent invalidation
            generation++;

            if( queue.isEmpty() )
                return;
            else
                toBeClosed = new ArrayList(queue.size());

            // Idle connections are moved out under the lock and closed after it is released, so
            // closing does not block other callers.
            while( !queue.isEmpty() ) {
                JeusPooledConnection pcon = removeConnectionFromNonemptyQueue();
                toBeClosed.add(pcon);
            }
        }

        Iterator<JeusPooledConnection> it = toBeClosed.iterator();
        while( it.hasNext() ) {
            JeusPooledConnection pcon = it.next();
            destroyConnection(pcon);
            it.remove();
        }
    }

    /**
     * get pooled connection directly.
     * Caller should reuse or close the connection acquired.
     */
    synchronized public JeusPooledConnection getPooledConnectionDirectly() {
        // Never grows the pool or waits: it returns null when no idle connection is queued.
        if (queue.isEmpty()) {
            return null;
        } else {
            return removeConnectionFromNonemptyQueue();
        }
    }

    /**
     * PoolPeriod Timertask
     * whenever its period passes, its run() is executed which calls resizePool()
     */
    private class PoolPeriodTask extends ScheduleTask {
        /**
         * Runs in non-forced mode so the resizer is consulted; any throwable is logged here rather
         * than propagated out of the scheduled run.
         */
        public void run() {
            try {
                resizePool(false);
            } catch (Throwable t) {
                if (logger.isLoggable(_334_LEVEL)) {
                    logger.log(_334_LEVEL, _334, poolInfo.getDataSourceId(), t);
                }
            }
        }
    }
}
