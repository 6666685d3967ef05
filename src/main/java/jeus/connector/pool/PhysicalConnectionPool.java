/*
 * Keeps physical connections idle in one queue per connection group and hands them out, takes them
 * back, validates them and resizes the pool. Counts shared across threads live in the statistics
 * object: current size, idle count and waiters. That object's full-pool lock and condition let
 * callers wait when the pool is at its limit. A request polls its own group's queue first, then
 * steals from another queue, creates a connection within the maximum, or waits until space appears
 * or its wait time runs out. Returned connections go through connectionClosed or
 * connectionErrorOccurred, which either requeue or destroy them; a pool generation number, bumped
 * by refresh and purge, makes stale connections be destroyed on return. initialize must run before
 * any request: it builds the minimum set, schedules periodic resizing, validation and statistics
 * tasks, and starts a daemon thread that pre-creates connections when a queue has to grow.
 */
package jeus.connector.pool;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.resource.ResourceException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.jdbc.connectionpool.JDBCPhysicalConnectionGroupInfo;
import jeus.jdbc.connectionpool.WaitTimeoutException;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.IntegerBoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.transaction.TMCommonService;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionLocal;
import jeus.transaction.TxHelper;
import jeus.util.CopyOnWriteMap;
import jeus.util.ErrorMsgManager;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_ConnectionPool;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusServerProperties;

public abstract class PhysicalConnectionPool {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool");

    private static final boolean DEBUG_CONNECTION_COUNTS = false;

    protected static final ScheduledExecutor systemScheduler = ScheduledExecutor.getInstance();

    protected static final TransactionManager txManager = TxHelper.getTransactionManager();

    /**
     * Makes sure only one thread at a time builds the minimum connection set through
     * initializeMinPhysicalConnectionsInternally; it is non-fair.
     */
    private final ReentrantLock createLock = new ReentrantLock(false);
    /**
     * Held by refreshPool, purgeAllPhysicalConnections and destroy only while they drain the idle
     * queues into a list; the drained connections are destroyed after it is released, so slow
     * closes do not block other drains.
     */
    private final ReentrantLock drainPoolLock = new ReentrantLock(false);

    protected PhysicalConnectionFactory phyConnectionFactory;

    private ConnectionPoolInfo poolInfo;

    protected ConnectionPoolStatistics poolStats;

    /**
     * True after a successful initialize or enable, false after disable or destroy; while false,
     * checkWorkingNow rejects every request.
     */
    private volatile boolean isWorking;

    /**
     * True once the minimum connection set exists; refreshPool clears it while rebuilding and sets
     * it again in a finally block.
     */
    private volatile boolean initialized;

    /**
     * Flipped once by destroy. After that putPhysicalConnectionBack destroys instead of queuing,
     * full-pool waiters abort with an exception, and the queue-grow thread leaves its loop.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * A synchronized set, so code that iterates it, such as getPhysicalConnectionInfoArrayInternal
     * and putConnectionsBackForcibly, must hold the set's own monitor while doing so.
     */
    private final Set<PhysicalConnectionInfo> phyConnInfoSet = Collections.synchronizedSet(new HashSet<jeus.connector.pool.PhysicalConnectionInfo>());

    /**
     * Maps each group info to its idle queue. Queues are created on demand and the shown code
     * never removes one, so an empty queue stays in the map.
     */
    private final CopyOnWriteMap<PhysicalConnectionGroupInfo, PhysicalConnectionQueue> idleConnectionRepository = new CopyOnWriteMap<PhysicalConnectionGroupInfo, PhysicalConnectionQueue>();

    /**
     * Created in initialize only when local or JTA transactions are supported; it maps, per
     * transaction, each group info to the one connection shared within that transaction.
     */
    protected TransactionLocal<Map> matchingInfoToSharedConnMap;

    protected final PoolPeriodTask poolPeriodTask = new PoolPeriodTask();

    /**
     * Lets only one resizePool run at a time; a call made while another is running returns at once
     * without doing anything.
     */
    private final AtomicBoolean onResize = new AtomicBoolean(false);

    /**
     * Read once when the class loads. The value "default" (any case) selects
     * DefaultConnectionPoolResizer; any other value is a class name to load; when the property is
     * unset the pool has no resizer.
     */
    private static final String resizerQFCN = System.getProperty("jeus.connectionpool.resizer");

    private ConnectionPoolResizer poolResizer;

    protected ScheduleTask periodicConnectionValidator;

    protected ScheduleTask periodicConnectionPoolStatisticChecker;

    /**
     * Unbounded queue of groups whose idle queue should grow; QueueGrowHandler consumes it.
     * Refresh, resize, purge and destroy clear it.
     */
    private LinkedBlockingQueue<PhysicalConnectionGroupInfo> queueGrowRequestQueue = new LinkedBlockingQueue<PhysicalConnectionGroupInfo>();

    private volatile Thread queueGrowThread;

    private AtomicInteger activeCount = new AtomicInteger();

    /**
     * Pool-wide flag, so only one SynchronizationInMarkedRollbackOnlyTX is registered at a time;
     * its afterCompletion clears the flag again.
     */
    private volatile boolean enabledInMarkedRollbackTX;

    /**
     * While the requesting group's queue holds fewer than this many idle connections, growth goes
     * into that queue; once it has this many or more, growth goes to the poorest queue.
     */
    private static final int MINIMUM_QUEUE_BIAS = 5;

    /**
     * Leaves poolInfo null, which initialize asserts against, so a pool built this way needs its
     * fields set some other way before use.
     */
    protected PhysicalConnectionPool() {
    }

    protected PhysicalConnectionPool(ConnectionPoolInfo poolInfo, PhysicalConnectionFactory physicalConnectionFactory, ConnectionPoolStatistics poolStats) {
        this.poolInfo = poolInfo;
        phyConnectionFactory = physicalConnectionFactory;
        this.poolStats = poolStats;
    }

    /**
     * Must be set before initialize, which reads this field once to decide whether to schedule the
     * validator.
     */
    protected void setPeriodicConnectionValidator(ScheduleTask periodicConnectionValidator) {
        this.periodicConnectionValidator = periodicConnectionValidator;
    }

    protected void setPeriodicConnectionPoolStatisticChecker(ScheduleTask periodicConnectionPoolStatisticChecker) {
        this.periodicConnectionPoolStatisticChecker = periodicConnectionPoolStatisticChecker;
    }

    public void initialize() throws ConnectionPoolException {
        assert poolInfo != null;

        // The generation is bumped before any connection is created, so connections stamped during
        // this initialization belong to the new generation.
        getPoolInfo().incrementGeneration();

        try {
            if (getPoolInfo().isLocalTxSupported() || getPoolInfo().isJtaSupported()) {
                matchingInfoToSharedConnMap = new PhysicalConnectionPoolTransactionLocal();
            }

            initializeMinPhysicalConnections();

            // A resizer that fails to load, to be created or to initialize is only logged;
            // initialization goes on.
            if (resizerQFCN != null) {
                try {
                    if (resizerQFCN.equalsIgnoreCase("default")) {
                        poolResizer = new DefaultConnectionPoolResizer(this);
                    } else {
                        Class cl = RootClassLoaderHelper.loader.loadClass(resizerQFCN);
                        poolResizer = (ConnectionPoolResizer) cl.newInstance();

                        // newInstance uses the no-argument constructor, so a reflectively created
                        // default resizer gets its pool through setConnectionQueue instead.
                        if (poolResizer instanceof DefaultConnectionPoolResizer) {
                            ((DefaultConnectionPoolResizer) poolResizer).setConnectionQueue(this);
                        }
                    }
                    poolResizer.initialize(getPoolInfo().getConnectionPoolId());
                } catch (Exception e) {

                    logger.log(JeusMessage_ConnectionPool._8_LEVEL, JeusMessage_ConnectionPool._8, e.getMessage());
                }
            }

            // A pool period of zero or less means no periodic resizing; the same rule applies to
            // the validation period below.
            long resizingPeriod = getPoolInfo().getPoolPeriod();
            if (resizingPeriod > 0) {
                systemScheduler.scheduleWithFixedDelay(poolPeriodTask, resizingPeriod, resizingPeriod);
            }

            long connValidationPeriod = getPoolInfo().getConnectionValidationPeriod();
            if (periodicConnectionValidator != null && connValidationPeriod > 0) {
                systemScheduler.scheduleWithFixedDelay(periodicConnectionValidator, connValidationPeriod, connValidationPeriod);
            }

            if (periodicConnectionPoolStatisticChecker != null) {
                // The statistics checker runs at once and then every five seconds, whatever the
                // configured periods are.
                systemScheduler.scheduleAtFixedRate((Runnable) periodicConnectionPoolStatisticChecker, 0l, 5l, TimeUnit.SECONDS);
            }

            // The thread is built inside doPrivileged so creating it works under a security
            // manager. It is a daemon, so it does not keep the JVM alive, and it carries the pool
            // class's own class loader.
            queueGrowThread = AccessController.doPrivileged(new PrivilegedAction<Thread>() {
                public Thread run() {
                    Thread t = new Thread(new QueueGrowHandler(), getPoolInfo().getJndiExportName() + "-queueResizer");
                    t.setDaemon(true);
                    t.setContextClassLoader(PhysicalConnectionPool.class.getClassLoader());
                    return t;
                }
            });
            queueGrowThread.start();

            // Set only after every task and the thread have started; any earlier failure leaves
            // the pool not working.
            isWorking = true;

        } catch (Throwable th) {
            // On failure the pool period task and the validator are cancelled, and the cause is
            // wrapped in a ConnectionPoolException.
            poolPeriodTask.cancel();
            if (periodicConnectionValidator != null) {
                periodicConnectionValidator.cancel();
            }
            throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1001, getPoolInfo().getConnectionPoolId()), th);
        }
    }

    public void initializeMinPhysicalConnections() throws SQLException, ResourceException, InterruptedException {
        // The first check avoids taking the lock in the common case. The second check, under the
        // lock, covers a thread that finished building while this one waited. lockInterruptibly
        // lets a waiting thread leave with InterruptedException.
        if (initialized) {
            return;
        }

        createLock.lockInterruptibly();
        try {
            if (initialized) {
                return;
            }

            initialized = initializeMinPhysicalConnectionsInternally(null);
        } finally {
            createLock.unlock();
        }
    }

    /**
     * Returns whether the minimum set now exists. It gets a null group from
     * initializeMinPhysicalConnections and the requesting group from waitAndGetPhysicalConnection;
     * callers hold createLock.
     */
    protected abstract boolean initializeMinPhysicalConnectionsInternally(PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws SQLException, ResourceException;

    /**
     * Takes each idle connection out of every queue, validates it, and puts survivors back at the
     * tail. Failures are destroyed and counted per generation. Callers must keep the pool working,
     * or checkWorkingNow throws.
     */
    public void validateIdlePhysicalConnections() throws SQLException, ResourceException, InterruptedException {
        checkWorkingNow();

        int initialCount = getCalculatedValidationRetrialCount();

        Map<Integer, Integer> conGenerationMap = new HashMap<Integer, Integer>();

        for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
            // The loop is capped at the queue size taken before the scan, so connections added
            // during it are not scanned. Meeting the first connection again means the queue has
            // cycled once, so the scan stops there.
            int queueCount = queue.size();
            PhysicalConnection firstPhyConn = null;
            for (int i = 0; i < queueCount; i++) {
                PhysicalConnection phyConn = pollConnection(queue);
                if (phyConn == null)
                    break;
                if (firstPhyConn == null) {
                    firstPhyConn = phyConn;
                } else if (firstPhyConn == phyConn) {
                    putPhysicalConnectionBack(phyConn);
                    break;
                }

                try {
                    validateIdlePhysicalConnection(phyConn);
                } catch (Exception e) {
                    logger.log(JeusMessage_ConnectionPool._9_LEVEL, JeusMessage_ConnectionPool._9, phyConn, e);
                    // connectionErrorOccurred cleans up and destroys the failed connection, so it
                    // never goes back into the queue.
                    connectionErrorOccurred(phyConn);

                    // Failed validations are counted per generation. Any success in that
                    // generation resets the count to the initial value. For example, with destroy
                    // policy ALL_CONNECTIONS and a retrial count of 1, the initial count is 3, and
                    // three failures in a row in one generation purge that whole generation.
                    Integer generationTryCount = conGenerationMap.get(phyConn.getGeneration());
                    int tryCount;
                    if (generationTryCount == null) {
                        tryCount = initialCount;
                    } else {
                        tryCount = generationTryCount;
                    }

                    conGenerationMap.put(phyConn.getGeneration(), --tryCount);

                    // Only destroy policy ALL_CONNECTIONS purges all idle connections. The counter
                    // is then reset so the next round of failures starts fresh.
                    if (tryCount == 0 && getPoolInfo().getDestroyPolicyOnConnectionValidation() == ConnectionPoolInfo.ALL_CONNECTIONS) {
                        purgeAllPhysicalConnections(phyConn.getGeneration());

                        conGenerationMap.put(phyConn.getGeneration(), initialCount);
                    }

                    continue;
                }
                // A success resets its generation's count, so only consecutive failures within one
                // generation lead to a purge.
                conGenerationMap.put(phyConn.getGeneration(), initialCount);

                putPhysicalConnectionBack(phyConn);
            }
        }
        logger.log(JeusMessage_ConnectionPool._12_LEVEL, JeusMessage_ConnectionPool._12, getPoolInfo().getConnectionPoolId());
    }

    protected void validateIdlePhysicalConnection(PhysicalConnection phyConn) throws SQLException, ResourceException {
        if (!getPoolInfo().needConnectionValidation()) {
            return;
        }

        // Example: with an interval of 30000 ms and a last valid time 20000 ms ago, the check is
        // skipped. At 31000 ms the time is stamped first and then the check runs, so the stamp
        // stays even if that check fails.
        long interval = getPoolInfo().getNonValidationInterval();
        if (interval > 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - phyConn.getLastValidTime() < interval) {
                if (logger.isLoggable(JeusMessage_ConnectionPool._20_LEVEL)) {
                    logger.log(JeusMessage_ConnectionPool._20_LEVEL, JeusMessage_ConnectionPool._20, phyConn);
                }

                return;
            }

            phyConn.setLastValidTime(currentTime);
        }

        validateIdlePhysicalConnectionInternal(phyConn);
    }

    protected abstract void validateIdlePhysicalConnectionInternal(PhysicalConnection phyConn) throws SQLException, ResourceException;

    /**
     * Serves raw requests: no sharing, no transaction checks and no null-on-empty. If a failure
     * comes after a connection was obtained, that connection is destroyed directly, without
     * cleanup. An interrupt restores the thread's interrupt flag before being wrapped in a
     * ResourceException.
     */
    protected final PhysicalConnection getRawPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws SQLException, ResourceException {
        checkWorkingNow();

        PhysicalConnection phyConn = null;

        poolStats.incrementWaitingThreadCount();
        try {
            try {
                phyConn = waitAndGetPhysicalConnection(physicalConnectionGroupInfo, false);
                if (phyConn != null) {
                    phyConn = preparePhysicalConnectionAndHandle(phyConn, false, true);
                }
                return phyConn;
            } catch (SQLException e) {
                if (phyConn != null) {
                    destroyPhysicalConnection(phyConn);
                }
                throw e;
            } catch (ResourceException e) {
                if (phyConn != null) {
                    destroyPhysicalConnection(phyConn);
                }
                throw e;
            } catch (RuntimeException e) {
                if (phyConn != null) {
                    destroyPhysicalConnection(phyConn);
                }
                throw e;
            } catch (InterruptedException e) {
                if (phyConn != null) {
                    destroyPhysicalConnection(phyConn);
                }
                Thread.currentThread().interrupt();
                throw new ResourceException(e);
            } catch (Throwable th) {
                if (phyConn != null) {
                    destroyPhysicalConnection(phyConn);
                }
                throw new ResourceException(th);
            }
        } finally {
            poolStats.decrementWaitingThreadCount();
        }
    }

    public final PhysicalConnection getPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean shareable, boolean returnNullIfEmpty, boolean getDisposableOnly) throws SQLException, ResourceException {
        checkWorkingNow();
        checkTransactionTimeout();

        try {
            // A local-transaction pool may hand out only shareable connections inside a
            // transaction; a non-shareable request is refused.
            if (txManager.getTransaction() != null && getPoolInfo().isLocalTxSupported() && !shareable) {
                throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1508));
            }
        } catch (SystemException e) {
            throw new ResourceException(e);
        }

        PhysicalConnection phyConn = null;
        long startTime = 0;

        // Disposable-only requests never wait, so they leave startTime at zero and add nothing to
        // the wait-time statistic.
        if (!getDisposableOnly) {
            startTime = System.currentTimeMillis();
        }
        poolStats.incrementWaitingThreadCount();
        try {
            if (shareable) {
                // A connection already shared in the current transaction is returned as it is,
                // without a call to preparePhysicalConnectionAndHandle.
                phyConn = getAlreadySharedConnection(physicalConnectionGroupInfo);
            }

            if (phyConn == null) {
                if (getDisposableOnly) {
                    phyConn = createPhysicalConnection(physicalConnectionGroupInfo, true);
                } else {
                    phyConn = waitAndGetPhysicalConnection(physicalConnectionGroupInfo, returnNullIfEmpty, startTime);
                }

                if (phyConn != null) {
                    phyConn = preparePhysicalConnectionAndHandle(phyConn, shareable, false);
                }
            }
        } catch (SQLException e) {
            // Failures here go through connectionErrorOccurred, which runs cleanup for non-raw
            // connections before destroying them.
            if (phyConn != null) {
                connectionErrorOccurred(phyConn);
            }
            throw e;
        } catch (ResourceException e) {
            if (phyConn != null) {
                connectionErrorOccurred(phyConn);
            }
            throw e;
        } catch (RuntimeException e) {
            if (phyConn != null) {
                connectionErrorOccurred(phyConn);
            }
            throw e;
        } catch (Throwable th) {
            if (phyConn != null) {
                connectionErrorOccurred(phyConn);
            }
            throw new ResourceException(th);
        } finally {
            // Being in finally, the wait time is recorded for failed requests too.
            if (!getDisposableOnly) {
                poolStats.addToWaitTimeStat(System.currentTimeMillis() - startTime);
            }

            poolStats.decrementWaitingThreadCount();
        }
        return phyConn;
    }

    /**
     * Does not wait, does not check the working flag and does not touch the waiting-thread count;
     * any exception gives null, as an empty pool does.
     */
    protected PhysicalConnection getPhysicalConnectionDirectly() {
        try {
            if (isEmpty()) {
                return null;
            }
            return removeConnectionFromAnyAvailableQueue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Two threads may build queues at once. putIfAbsent keeps one, and this returns the instance
     * that is stored.
     */
    private PhysicalConnectionQueue getConnectionQueueByGroupInfo(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean createIfAbsent) {
        PhysicalConnectionQueue physicalConnectionQueue = idleConnectionRepository.get(physicalConnectionGroupInfo);
        if (physicalConnectionQueue == null && createIfAbsent) {
            physicalConnectionQueue = new PhysicalConnectionQueue(physicalConnectionGroupInfo);
            idleConnectionRepository.putIfAbsent(physicalConnectionGroupInfo, physicalConnectionQueue);
            physicalConnectionQueue = idleConnectionRepository.get(physicalConnectionGroupInfo);
        }
        return physicalConnectionQueue;
    }

    protected PhysicalConnection waitAndGetPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean returnNullIfEmpty) throws Exception {
        return waitAndGetPhysicalConnection(physicalConnectionGroupInfo, returnNullIfEmpty, 0l);
    }

    protected PhysicalConnection waitAndGetPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean returnNullIfEmpty, long timeTick) throws Exception {
        PhysicalConnection phyConn = null;
        // Each check() result is used as the milliseconds left; zero or less counts as a timeout.
        boolean waiting = getPoolInfo().shouldWaitForConnection();
        long originalWaitTime = getPoolInfo().getWaitTimeoutInMillis();
        LeftTime waitLeftTime = LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero(originalWaitTime);

        // If the minimum set was never built, it is built now for the requesting group, under
        // createLock.
        if (!initialized) {
            createLock.lockInterruptibly();
            try {

                initialized = initializeMinPhysicalConnectionsInternally(physicalConnectionGroupInfo);
            } finally {
                createLock.unlock();
            }
        }

        PhysicalConnectionQueue physicalConnectionQueue = getConnectionQueueByGroupInfo(physicalConnectionGroupInfo, true);
        // Stamps the queue's last access time (the caller's start time, or now) and its use count;
        // the poor-queue and rich-queue selection use that time to break ties.
        physicalConnectionQueue.used(timeTick);

        // Each pass polls the group's own queue. If it is empty, the pass returns null (when
        // allowed and nothing is idle), waits for space, steals an idle connection, or creates
        // one. continue starts the next attempt.
        while (true) {
            if (phyConn == null) {

                phyConn = pollConnection(physicalConnectionQueue);
                if (phyConn == null) {
                    if (returnNullIfEmpty && isEmpty()) {
                        return null;
                    } else if (poolStats.isPoolFull()) {

                        long remainingWaitTime = waitLeftTime.check();

                        // With waiting turned off, a full pool yields a disposable connection that
                        // is outside the pool size, instead of a wait.
                        if (!waiting) {
                            return createPhysicalConnection(physicalConnectionGroupInfo, true);
                        }

                        if (remainingWaitTime <= 0) {
                            throwWaitTimeoutException();
                        } else {

                            // Only one thread at a time waits on the full-pool condition. Not
                            // getting the lock within the remaining time counts as a timeout.
                            if (!poolStats.tryLockFullPoolLock(remainingWaitTime, TimeUnit.MILLISECONDS)) {
                                throwWaitTimeoutException();
                            }
                        }

                        try {

                            remainingWaitTime = waitLeftTime.check();
                            if (remainingWaitTime <= 0) {
                                throwWaitTimeoutException();

                            } else {
                                // The loop checks fullness again after every wake-up, because the
                                // condition can return early or another thread may take the freed
                                // slot. A destroyed pool aborts the wait.
                                while (poolStats.isPoolFull()) {

                                    poolStats.awaitFullPoolCondition(remainingWaitTime, TimeUnit.MILLISECONDS);
                                    if (destroyed.get()) {

                                        logger.log(JeusMessage_ConnectionPool._10_LEVEL, JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._10, getPoolInfo().getConnectionPoolId()));

                                        throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._10, getPoolInfo().getConnectionPoolId()));
                                    }

                                    remainingWaitTime = waitLeftTime.check();
                                    if (remainingWaitTime <= 0) {
                                        break;
                                    }
                                }

                                if (remainingWaitTime <= 0) {
                                    throwWaitTimeoutException();
                                }
                            }
                        } finally {
                            poolStats.unlockFullPoolLock();
                        }
                        // Once space appears the loop starts over at the poll, so this thread can
                        // still lose the slot to another thread and wait again.
                        continue;
                    } else {

                        if (!isEmpty()) {
                            // Other groups have idle connections, so one is taken from them; a
                            // null result just leads to another pass.
                            phyConn = stealConnectionFromAvailableQueue(physicalConnectionGroupInfo);

                            assert (phyConn == null || !phyConn.isDisposable());

                            continue;
                        }

                        // Nothing is idle and the pool is not full, so a connection is created
                        // within the maximum. Example: with current size 8 and maximum 10, one is
                        // created and the grow thread is asked to pre-create more for this group.
                        int currentSize = poolStats.getCurrentPoolSize();
                        int maxSize = getPoolInfo().getMaxPoolSize();
                        if (currentSize < maxSize) {
                            phyConn = createPhysicalConnection(physicalConnectionGroupInfo, false, true);

                            assert (phyConn == null || !phyConn.isDisposable());
                            if (phyConn != null) {
                                requestToGrowQueue(physicalConnectionGroupInfo);
                            }
                        }
                        continue;
                    }
                }
            }
            assert !phyConn.isDisposable();
            break;
        }
        return phyConn;
    }

    private void growPoorQueues(PhysicalConnectionGroupInfo groupInfo) throws InterruptedException {
        // Works out how many connections to add for a grow request. Below the minimum it fills up
        // to the minimum; otherwise it adds the step size minus one (matching the connection the
        // requester just created), capped at the maximum. A group with no queue is ignored.
        PhysicalConnectionQueue physicalConnectionQueue = getConnectionQueueByGroupInfo(groupInfo, false);
        if (physicalConnectionQueue == null) {
            return;
        }

        int currentSize = poolStats.getCurrentPoolSize();
        int minSize = getPoolInfo().getMinPoolSize();
        int maxSize = getPoolInfo().getMaxPoolSize();
        int margin = 0;
        boolean growToMin = false;
        if (currentSize < minSize) {
            margin = minSize - currentSize;
            growToMin = true;
        } else if (currentSize < maxSize) {
            // Example: min 5, max 20, step 4. At size 3 the margin is 2 and growth is toward the
            // minimum. At size 10, 10+3=13 fits, so the margin is 3. At size 18, 18+3=21 exceeds
            // 20, so the margin is 20-18=2.
            margin = currentSize + getPoolInfo().getPoolSizeStep() - 1 > maxSize ? (maxSize - currentSize) : getPoolInfo().getPoolSizeStep() - 1;
        }
        if (margin > 0) {
            growPoorQueuesByMargin(physicalConnectionQueue, margin, growToMin);
        }
    }

    private void growPoorQueuesByMargin(PhysicalConnectionQueue physicalConnectionQueue, int margin, boolean growToMin) throws InterruptedException {
        // Growth above the minimum happens only when no group has an idle connection; growth
        // toward the minimum always goes ahead.
        if (!growToMin && !isEmpty()) {
            return;
        }

        for (int i = 0; i < margin; i++) {
            PhysicalConnectionQueue poorPhysicalConnectionQueue;
            if (physicalConnectionQueue.size() < MINIMUM_QUEUE_BIAS) {
                poorPhysicalConnectionQueue = physicalConnectionQueue;
            } else {
                poorPhysicalConnectionQueue = selectPoorQueue();
            }

            if (poorPhysicalConnectionQueue == null) {
                poorPhysicalConnectionQueue = physicalConnectionQueue;
            }

            PhysicalConnectionGroupInfo physicalConnectionGroupInfoToBeAdded = poorPhysicalConnectionQueue.getPhysicalConnectionGroupInfo();
            // Checking for interruption before each creation lets destroy, which interrupts the
            // grow thread, stop a long growth loop.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            try {

                // A null result means the bounded size reservation failed (the pool is at its
                // maximum), which ends the growth. A creation that throws is skipped, and the loop
                // goes on to the next iteration.
                PhysicalConnection phyConn = createPhysicalConnection(physicalConnectionGroupInfoToBeAdded, false, true);
                if (phyConn == null)
                    return;

                putPhysicalConnectionBack(phyConn);

            } catch (Exception e) {

            }
        }
    }

    private void requestToGrowQueue(PhysicalConnectionGroupInfo groupInfo) {
        // Offering to an unbounded queue does not fail for capacity reasons; QueueGrowHandler
        // merges repeated requests for the same group.
        queueGrowRequestQueue.offer(groupInfo);
    }

    protected boolean isEmpty() {
        // Reads the idle counter in the statistics, not the queue sizes, so it is right only while
        // every queue change also updates that counter.
        return getNumberOfIdleConnections() <= 0;
    }

    /**
     * Enlists the connection's XA resource with the current transaction, marks it as associated
     * and registers a synchronization that releases it at completion. For a shareable request, the
     * first connection for a group in this transaction becomes that group's shared connection. Its
     * handle is made non-closable even when another connection is already shared.
     */
    protected void enlistJTAResourceToTransactionManager(PhysicalConnection phyConn, boolean shareable) throws Exception {
        TransactionImpl tx = (TransactionImpl) txManager.getTransaction();

        if (tx != null && getPoolInfo().isJtaSupported()) {
            phyConn.enlistXAResource(tx);
            phyConn.setAssociatedWithTransaction(true, tx.getGTID());
            tx.registerSynchronization(new XAConnectionSynchronization(phyConn));

            if (shareable) {
                Map matchingInfoToConnMap = matchingInfoToSharedConnMap.get();
                if (matchingInfoToConnMap.get(phyConn.getPhysicalConnectionGroupInfo()) == null) {
                    matchingInfoToConnMap.put(phyConn.getPhysicalConnectionGroupInfo(), phyConn);
                    phyConn.setShared(true);
                }

                phyConn.setHandleClosable(false);
            } else {
                phyConn.setShared(false);
            }
        }
    }

    /**
     * The local-transaction version always registers the connection as shareable; there is no
     * shareable flag.
     */
    protected void enlistLocalTxResourceToTxManager(PhysicalConnection phyConn) throws Exception {
        TransactionImpl tx = (TransactionImpl) txManager.getTransaction();

        if (tx != null && getPoolInfo().isLocalTxSupported()) {
            phyConn.enlistLocalTransaction(tx);
            phyConn.setAssociatedWithTransaction(true, tx.getGTID());
            tx.registerSynchronization(new XAConnectionSynchronization(phyConn));

            Map matchingInfoToConnMap = matchingInfoToSharedConnMap.get();
            if (matchingInfoToConnMap.get(phyConn.getPhysicalConnectionGroupInfo()) == null) {
                matchingInfoToConnMap.put(phyConn.getPhysicalConnectionGroupInfo(), phyConn);
                phyConn.setShared(true);
            }

            phyConn.setHandleClosable(false);
        }
    }

    /**
     * Enlists a connection with the current transaction unless canSkipEnlistConn says it may skip.
     * Local-transaction pools require the pool's shared setting and then run the
     * enlisted-transaction hook. The connection is then registered as shared, except in a
     * non-shared pool without local transactions.
     */
    public void enlistTxConnectionToTxManager(PhysicalConnection phyConn) throws Exception {
        TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
        boolean isLocalTX = getPoolInfo().isLocalTxSupported();
        boolean isGlobalTX = getPoolInfo().isJtaSupported();

        if (canSkipEnlistConn(phyConn, tx)) {
            return;
        }

        if (isLocalTX) {

            if (!getPoolInfo().getShared()) {
                throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1508));
            }
            checkEnlistedLocalTransaction(tx);
            phyConn.enlistLocalTransaction(tx);
        } else if (isGlobalTX) {
            phyConn.enlistXAResource(tx);
        }

        if (!getPoolInfo().getShared() && !isLocalTX) {
            phyConn.setShared(false);
        } else {

            Map matchingInfoToConnMap = matchingInfoToSharedConnMap.get();
            if (matchingInfoToConnMap.get(phyConn.getPhysicalConnectionGroupInfo()) == null) {
                matchingInfoToConnMap.put(phyConn.getPhysicalConnectionGroupInfo(), phyConn);
                phyConn.setShared(true);
            }

            phyConn.setHandleClosable(false);
        }

        phyConn.setAssociatedWithTransaction(true, tx.getGTID());

        tx.registerSynchronization(new XAConnectionSynchronization(phyConn));
    }

    /**
     * Returns true when the pool supports no transactions, when there is no transaction, or when
     * the connection is already tied to this transaction's GTID. GTIDs are compared by reference.
     * A connection tied to another transaction causes an SQLException.
     */
    protected boolean canSkipEnlistConn(PhysicalConnection phyConn, TransactionImpl tx) throws SQLException, RollbackException, SystemException {
        if (!getPoolInfo().isLocalTxSupported() && !getPoolInfo().isJtaSupported()) {
            return true;
        }

        if (tx == null || tx.getGTID() == phyConn.getAssociatedTxIdInPhyConn()) {
            return true;
        }

        if (phyConn.getAssociatedTxIdInPhyConn() == null || tx.getGTID() == phyConn.getAssociatedTxIdInPhyConn()) {

            if (tx.isAfterCompleting()) {

                return true;
            }

            // When CTS_ENABLED is on, a JTA transaction marked rollback-only skips enlistment; the
            // pool-wide flag makes sure only one synchronization is registered to reset it.
            if (JeusServerProperties.CTS_ENABLED && tx.getStatus() == Status.STATUS_MARKED_ROLLBACK && getPoolInfo().isJtaSupported()) {

                if (!enabledInMarkedRollbackTX) {
                    tx.registerSynchronization(new SynchronizationInMarkedRollbackOnlyTX(phyConn));
                    enabledInMarkedRollbackTX = true;
                }

                return true;
            }
        } else {

            if (phyConn.getAssociatedTxIdInPhyConn() != null && tx.getGTID() != phyConn.getAssociatedTxIdInPhyConn()) {

                throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._15, tx.getGTID(), phyConn.getAssociatedTxIdInPhyConn()));
            }

            return false;
        }

        return false;
    }

    /**
     * Returns null when transactions are unsupported or none is active. For local-transaction
     * pools the enlisted-transaction hook runs first and may throw.
     */
    private PhysicalConnection getAlreadySharedConnection(PhysicalConnectionGroupInfo physicalConnectionGroupingInfo) throws SystemException, SQLException {
        PhysicalConnection phyConn = null;

        if (getPoolInfo().isLocalTxSupported() || getPoolInfo().isJtaSupported()) {
            TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
            if (tx != null) {
                if (getPoolInfo().isLocalTxSupported()) {
                    checkEnlistedLocalTransaction(tx);
                }

                Map matchingInfoToConnMap = matchingInfoToSharedConnMap.get();
                phyConn = (PhysicalConnection) matchingInfoToConnMap.get(physicalConnectionGroupingInfo);
            }
        }
        return phyConn;
    }

    /**
     * raw is true only from getRawPhysicalConnection. When this throws, the callers destroy the
     * connection they passed in.
     */
    protected abstract PhysicalConnection preparePhysicalConnectionAndHandle(PhysicalConnection phyConn, boolean shareable, boolean raw) throws SQLException, ResourceException;

    /**
     * Does nothing here; subclasses may override it to throw SQLException when a local
     * transaction's state does not allow another connection.
     */
    protected void checkEnlistedLocalTransaction(TransactionImpl tx) throws SQLException {
    }

    /**
     * Called whenever the wait budget is spent; every caller discards its return value.
     */
    protected abstract PhysicalConnection throwWaitTimeoutException() throws ConnectionWaitTimeoutException, WaitTimeoutException;

    protected void createAndAddPhysicalConnections(int sizeToBeAdded, PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws SQLException, ResourceException {
        // Each creation is bounded, so at the maximum the attempt yields null and is skipped; the
        // loop still runs sizeToBeAdded times.
        for (int i = 0; i < sizeToBeAdded; i++) {
            PhysicalConnection phyConn = createPhysicalConnection(physicalConnectionGroupInfo, false, true);
            if (phyConn != null) {
                putPhysicalConnectionBack(phyConn);
            }
        }
    }

    /**
     * Runs when the group's own poll came up empty while other idle connections exist. If the
     * group's queue is missing or empty, a connection is taken from the richest queue. A queue
     * found non-empty here was refilled by another thread since the poll.
     */
    private PhysicalConnection stealConnectionFromAvailableQueue(PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws ResourceException, SQLException, InterruptedException {
        PhysicalConnection phyConn = null;

        PhysicalConnectionQueue queue = getConnectionQueueByGroupInfo(physicalConnectionGroupInfo, false);
        if (queue == null || queue.isEmpty()) {
            queue = selectRichQueue();
            if (queue != null) {

                phyConn = stealPhysicalConnectionFrom(queue, physicalConnectionGroupInfo);
            }
        } else if (getPoolInfo().isConnectionMatchNeeded()) {
            // With matching enabled, the first idle connection that matches is chosen. No match
            // means either a disposable connection, if allowed, or an exception. The matched
            // connection is removed from the queue here.
            for (PhysicalConnection idlePhyConn : queue) {
                phyConn = matchPhysicalConnection(idlePhyConn, physicalConnectionGroupInfo);
                if (phyConn != null) {
                    // remove can fail when another thread has just polled the same connection; the
                    // search then goes on, and the idle counter is decremented only on a
                    // successful removal.
                    if (queue.remove(idlePhyConn)) {
                        poolStats.decrementNumberOfIdleConnections();
                        break;
                    }
                    phyConn = null;
                }
            }
            if (phyConn == null) {
                if (getPoolInfo().isAllowDisposableConnectionWhenMatchFailed()) {
                    return createPhysicalConnection(physicalConnectionGroupInfo, true);
                }

                logger.log(JeusMessage_ConnectionPool._11_LEVEL, JeusMessage_ConnectionPool._11, getPoolInfo().getConnectionPoolId());
                throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._11, getPoolInfo().getConnectionPoolId()));
            }
        } else {
            phyConn = pollConnection(queue);
            return phyConn;
        }
        return phyConn;
    }

    private PhysicalConnection stealPhysicalConnectionFrom(PhysicalConnectionQueue physicalConnectionQueue, PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws ResourceException, SQLException {
        // Takes a connection from a queue for the requesting group. Within the same group that is
        // a plain poll. Across groups it destroys the other group's idle connection and creates
        // one for the requester, so the pool size does not change.
        if (physicalConnectionQueue.getPhysicalConnectionGroupInfo().equals(physicalConnectionGroupInfo)) {
            return pollConnection(physicalConnectionQueue);
        }
        PhysicalConnection physicalConnectionToDestroy = pollConnection(physicalConnectionQueue);
        PhysicalConnection physicalConnectionToCreate = null;

        if (physicalConnectionToDestroy == null) {
            return null;
        }
        // Destroying first lowers the current pool size, so the bounded creation that follows has
        // room even when the pool is at its maximum.
        destroyPhysicalConnection(physicalConnectionToDestroy);

        try {
            physicalConnectionToCreate = createPhysicalConnection(physicalConnectionGroupInfo, false, true);
            String dataSourceID = getPoolInfo().getConnectionPoolId();

            String userForPhysicalConnectionToDestroy = "unkown";
            String userForPhysicalConnectionToCreate = "unkown";
            if (physicalConnectionQueue.getPhysicalConnectionGroupInfo() instanceof JDBCPhysicalConnectionGroupInfo) {
                userForPhysicalConnectionToDestroy = ((JDBCPhysicalConnectionGroupInfo) physicalConnectionQueue.getPhysicalConnectionGroupInfo()).getUser();
            }
            if (physicalConnectionGroupInfo instanceof JDBCPhysicalConnectionGroupInfo) {
                userForPhysicalConnectionToCreate = ((JDBCPhysicalConnectionGroupInfo) physicalConnectionGroupInfo).getUser();
            }

            if (logger.isLoggable(JeusMessage_ConnectionPool._25_LEVEL)) {
                logger.log(JeusMessage_ConnectionPool._25_LEVEL, JeusMessage_ConnectionPool._25, new Object[]{dataSourceID, userForPhysicalConnectionToCreate, userForPhysicalConnectionToDestroy});
            }
            return physicalConnectionToCreate;
        } catch (SQLException sqlException) {

            if (logger.isLoggable(JeusMessage_ConnectionPool._23_LEVEL)) {
                logger.log(JeusMessage_ConnectionPool._23_LEVEL, JeusMessage_ConnectionPool._23, sqlException);
            }
            throw sqlException;
        } finally {
            // Also runs when creation returned null or threw something other than SQLException. It
            // tries to put a replacement for the destroyed connection back into its original
            // group, so that group does not lose one.
            if (physicalConnectionToCreate == null) {

                PhysicalConnection physicalConnectionToRestore = null;
                try {
                    physicalConnectionToRestore = createPhysicalConnection(physicalConnectionToDestroy.getPhysicalConnectionGroupInfo(), false, true);
                } catch (SQLException sqlException) {
                    if (logger.isLoggable(JeusMessage_ConnectionPool._24_LEVEL)) {
                        logger.log(JeusMessage_ConnectionPool._24_LEVEL, JeusMessage_ConnectionPool._24, sqlException);
                    }
                }

                if (physicalConnectionToRestore != null) {
                    putPhysicalConnectionBack(physicalConnectionToRestore);
                }
            }
        }
    }

    private PhysicalConnection removeConnectionFromAnyAvailableQueue() {
        PhysicalConnectionQueue queue = selectAnyAvailableQueue();
        if (queue == null) {
            return null;
        }
        return pollConnection(queue);
    }

    private PhysicalConnection removeConnectionFromRichQueue() {
        PhysicalConnectionQueue queue = selectRichQueue();
        if (queue == null) {
            return null;
        }
        return pollConnection(queue);
    }

    private PhysicalConnection pollConnection(PhysicalConnectionQueue physicalConnectionQueue) {
        // Every queue removal in this class goes through here or through drainConnectionQueueTo,
        // which keeps the idle counter in step with the queues.
        PhysicalConnection phyConn = physicalConnectionQueue.poll();
        if (phyConn != null) {
            poolStats.decrementNumberOfIdleConnections();
        }
        return phyConn;
    }

    private void drainConnectionQueueTo(PhysicalConnectionQueue physicalConnectionQueue, Collection<PhysicalConnection> target) {
        // The target may already hold connections from earlier queues, so only the size difference
        // is subtracted from the idle counter.
        int initialTargetSize = target.size();
        physicalConnectionQueue.drainTo(target);
        int drainedCount = target.size() - initialTargetSize;
        poolStats.decrementNumberOfIdleConnections(drainedCount);
    }

    int[] debugFreeQueueSizes() {
        // Slots: 0 is the sum of the queue sizes, 1 the idle counter, 2 the current pool size, 3
        // creations, 4 closes, 5 disposable connections, and 6 repeats slot 2. Slots 0 and 1 show
        // the queues and the counter side by side.
        int[] sizes = new int[7];
        for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
            sizes[0] += queue.size();
        }
        sizes[1] = getNumberOfIdleConnections();
        sizes[2] = getCurrentPoolSize();
        sizes[3] = (int) poolStats.getCreateCountStatistic().getCount();
        sizes[4] = (int) poolStats.getCloseCountStatistic().getCount();
        sizes[5] = (int) poolStats.getDisposableConnectionSizeStatistic().getCurrent();
        sizes[6] = sizes[2];
        return sizes;
    }

    /**
     * Picks the queue with the fewest idle connections; ties go to the more recently accessed
     * queue. Example: sizes 2, 0, 0 with access times 100, 300, 200 select the second queue. It
     * returns null only when no queue exists.
     */
    private PhysicalConnectionQueue selectPoorQueue() {
        int size = Integer.MAX_VALUE;
        PhysicalConnectionQueue poorQueue = null;
        for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
            int queueSize = queue.size();
            if (queueSize < size) {
                size = queueSize;
                poorQueue = queue;
            } else if (queueSize == size && poorQueue != null) {
                if (poorQueue.getLastAccessTime() < queue.getLastAccessTime()) {
                    poorQueue = queue;
                }
            }
        }

        return poorQueue;
    }

    private PhysicalConnectionQueue selectRichQueue() {
        // The search starts at size 0 with a strict greater-than, so an empty queue is never
        // chosen and null comes back when every queue is empty. Ties go to the queue accessed
        // least recently.
        int size = 0;
        PhysicalConnectionQueue richQueue = null;

        for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
            int queueSize = queue.size();

            if (queueSize > size) {
                size = queueSize;
                richQueue = queue;
            } else if (queueSize == size && richQueue != null) {
                if (richQueue.getLastAccessTime() > queue.getLastAccessTime()) {
                    richQueue = queue;
                }
            }
        }

        return richQueue;
    }

    /**
     * Returns the first non-empty queue in the map's iteration order, with no weighting by size or
     * age.
     */
    private PhysicalConnectionQueue selectAnyAvailableQueue() {
        for (PhysicalConnectionQueue physicalConnectionQueue : idleConnectionRepository.values()) {
            if (physicalConnectionQueue.size() > 0) {
                return physicalConnectionQueue;
            }
        }
        return null;
    }

    /**
     * Here every idle connection matches; an override can return null to reject one, which makes
     * stealConnectionFromAvailableQueue keep searching.
     */
    protected PhysicalConnection matchPhysicalConnection(PhysicalConnection idlePhyConn, PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws ResourceException {
        return idlePhyConn;
    }

    protected void putPhysicalConnectionBack(PhysicalConnection phyConn) {
        assert !phyConn.isDisposable();

        // After destroy, returned connections are closed instead of queued.
        if (destroyed.get()) {
            destroyPhysicalConnection(phyConn);
            return;
        }

        int idleConnNum = getNumberOfIdleConnections();
        // Once the idle count reaches the maximum pool size, a returned connection is destroyed
        // instead of queued.
        if (idleConnNum >= getPoolInfo().getMaxPoolSize()) {
            logger.log(JeusMessage_ConnectionPool._21_LEVEL, JeusMessage_ConnectionPool._21, idleConnNum);
            destroyPhysicalConnection(phyConn);
            return;
        }
        phyConn.setStateChangedTime(System.currentTimeMillis());
        PhysicalConnectionQueue physicalConnectionQueue = getConnectionQueueByGroupInfo(phyConn.getPhysicalConnectionGroupInfo(), true);
        // The counter goes up before the offer. Otherwise another thread could poll the connection
        // and decrement first, leaving the counter briefly below the queue contents.
        poolStats.incrementNumberOfIdleConnections();
        if (!physicalConnectionQueue.offer(phyConn)) {
            poolStats.decrementNumberOfIdleConnections();
            destroyPhysicalConnection(phyConn);
            return;
        }
        // A generation of NEWLY_CREATED_CONNECTION marks a connection that has not yet been
        // stamped. It takes the pool's current generation only after it is safely queued.
        if (phyConn.getGeneration() == PhysicalConnection.NEWLY_CREATED_CONNECTION) {
            phyConn.setGeneration(getPoolInfo().getGeneration());
        }
    }

    protected PhysicalConnection createPhysicalConnectionForFailOver(PhysicalConnection phyConn) throws SQLException, ResourceException, InterruptedException {
        // Tries a bounded pooled connection first; if the pool is at its maximum, it returns a
        // disposable connection instead.
        PhysicalConnection newConn = createPhysicalConnection(phyConn.getPhysicalConnectionGroupInfo(), false, true);
        if (newConn == null) {

            return createPhysicalConnection(phyConn.getPhysicalConnectionGroupInfo(), true);
        }

        return newConn;
    }

    protected PhysicalConnection createPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable) throws SQLException, ResourceException {
        return createPhysicalConnection(physicalConnectionGroupInfo, isDisposable, false);
    }

    private PhysicalConnection createPhysicalConnection(PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable, boolean checkUpperBound) throws SQLException, ResourceException {
        // The creation count goes up on every call, including bounded calls that create nothing
        // because the pool is full.
        long creationCount = poolStats.incrementAndGetCreateCount();

        PhysicalConnection newPhyConn = null;

        // Disposable connections are counted separately and not in the current pool size, so they
        // may exceed the maximum.
        if (isDisposable) {
            newPhyConn = phyConnectionFactory.createPhysicalConnection(this, physicalConnectionGroupInfo, isDisposable, Long.toString(creationCount));
            poolStats.incrementNumberOfDisposableConnections();
        } else {
            boolean created = false;

            if (checkUpperBound) {
                // A bounded creation first reserves a slot and returns null if none is left.
                // Example: with max 10 and size 10 it returns null; the unbounded branch below
                // would grow the size to 11.
                if (poolStats.incrementCurrentPoolSizeBounded()) {
                    try {
                        newPhyConn = phyConnectionFactory.createPhysicalConnection(this, physicalConnectionGroupInfo, isDisposable, Long.toString(creationCount));
                        created = true;
                    } finally {
                        // The reserved slot is released if the factory throws, so a failed
                        // creation does not inflate the pool size.
                        if (!created) {
                            poolStats.decrementCurrentPoolSize();
                        }
                    }
                }
            } else {
                poolStats.incrementCurrentPoolSize();
                try {
                    newPhyConn = phyConnectionFactory.createPhysicalConnection(this, physicalConnectionGroupInfo, isDisposable, Long.toString(creationCount));
                    created = true;
                } finally {
                    if (!created) {
                        poolStats.decrementCurrentPoolSize();
                    }
                }
            }

            assert (newPhyConn == null || !newPhyConn.isDisposable());
        }

        return newPhyConn;
    }

    public void destroyConnectionDirectly(PhysicalConnection phyConn) {
        destroyPhysicalConnection(phyConn);
    }

    private void destroyPhysicalConnection(PhysicalConnection phyConn) {
        // The closed flag is switched atomically, so a second destroy of the same connection only
        // logs and leaves the counters as they are.
        if (!phyConn.compareAndSetClosed(false, true)) {
            logger.log(JeusMessage_ConnectionPool._2_LEVEL, JeusMessage_ConnectionPool._2, phyConn);
            return;
        }

        try {
            phyConn.destroy();
        } catch (Throwable th) {

            logger.log(JeusMessage_ConnectionPool._14_LEVEL, JeusMessage_ConnectionPool._14, phyConn, th);
        } finally {
            // The counters change even when destroy throws: the close count goes up, and either
            // the disposable count or the pool size goes down.
            poolStats.incrementCloseCount();

            if (phyConn.isDisposable()) {
                poolStats.decrementNumberOfDisposableConnections();
            } else {
                poolStats.decrementCurrentPoolSize();
            }
        }
    }

    /**
     * Takes a connection back when its handle closes. It decides whether to destroy it, keep it
     * with an active transaction, or requeue it, applying the max-use and generation rules on the
     * way.
     */
    public void connectionClosed(PhysicalConnection phyConn) {
        if (phyConn.isClosed()) {
            logger.log(JeusMessage_ConnectionPool._2_LEVEL, JeusMessage_ConnectionPool._2, phyConn);
            return;
        } else if (!phyConn.changeToIdle()) {
            boolean skipRemainingTask = true;
            try {
                checkTransactionTimeout();
                checkThreadInterrupted();
            } catch (Exception exception) {
                skipRemainingTask = false;
            }

            if (skipRemainingTask) {
                logger.log(JeusMessage_ConnectionPool._15_LEVEL, JeusMessage_ConnectionPool._15, phyConn);
                return;
            }
        }
        if (!phyConn.isRawConnection()) {
            phyConn.cleanup();
        }

        if (phyConn.isDisposable() || phyConn.shouldForciblyClosed()) {
            destroyPhysicalConnection(phyConn);
            return;
        }

        // A shared connection stays out of the pool while its transaction is active; the
        // transaction's synchronization deals with it at completion.
        if (!phyConn.isRawConnection() && phyConn.isShared() && TxHelper.isTransactionActive()) {
            return;
        }
        // A use for validation only clears that flag and does not count toward the use limit.
        if (phyConn.isUsedForValidationOnly()) {
            phyConn.setUseForValidationOnly(false);
        } else {
            phyConn.incrementUseCount();
        }

        int maxUseCount = getPoolInfo().getMaxUseCount();
        int phyConnGeneration = phyConn.getGeneration();

        // Example: with max use count 100, the return that brings the count to 100 destroys the
        // connection. A limit of zero turns the rule off, and generation -1 is exempt from it.
        if (maxUseCount > 0 && phyConnGeneration != -1) {
            if (phyConn.getUseCount() >= maxUseCount) {
                destroyPhysicalConnection(phyConn);
                return;
            }
        }

        // Generations discard stale connections. refreshPool and purgeAllPhysicalConnections bump
        // the pool generation, so a connection created before that bump is destroyed when
        // returned, not pooled again. An unstamped connection (NEWLY_CREATED_CONNECTION) is
        // adopted into the current generation.
        if (phyConnGeneration == PhysicalConnection.NEWLY_CREATED_CONNECTION) {

            phyConn.setGeneration(getPoolInfo().getGeneration());
        } else if (phyConn.getGeneration() != getPoolInfo().getGeneration()) {
            destroyPhysicalConnection(phyConn);
            return;
        }
        // The raw flag is cleared before requeuing, so the connection does not keep it into its
        // next handout.
        phyConn.setRawConnection(false);
        putPhysicalConnectionBack(phyConn);
    }

    /**
     * Never requeues: a connection that is still open is cleaned up, unless raw, and destroyed.
     */
    public void connectionErrorOccurred(PhysicalConnection phyConn) {
        if (phyConn.isClosed()) {
            logger.log(JeusMessage_ConnectionPool._2_LEVEL, JeusMessage_ConnectionPool._2, phyConn);
            return;
        } else {
            if (!phyConn.isRawConnection()) {
                phyConn.cleanup();
            }
            destroyPhysicalConnection(phyConn);
        }
    }

    protected void checkTransactionTimeout() throws ResourceException, SQLException {
        // Only pools with local or JTA transaction support check for timeout; other pools pass
        // through.
        if ((getPoolInfo().isLocalTxSupported() || getPoolInfo().isJtaSupported()) && TMCommonService.isTxTimeout()) {
            logger.log(JeusMessage_ConnectionPool._16_LEVEL, JeusMessage_ConnectionPool._16, ThreadContexts.getAssociatedTransactionID(), getPoolInfo().getConnectionPoolId());

            throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._16, ThreadContexts.getAssociatedTransactionID(), getPoolInfo().getConnectionPoolId()));
        }
    }

    protected void checkThreadInterrupted() throws ResourceException, SQLException {
        // Applies only when the server's CHECK_INTERRUPTED_STATUS setting is on; it reads the
        // interrupt flag without clearing it.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.currentThread().isInterrupted()) {
            throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_ConnectionPool._22));
        }
    }

    protected void checkWorkingNow() throws ResourceException, SQLException {
        if (!isWorking) {
            logger.log(JeusMessage_ConnectionPool._17_LEVEL, JeusMessage_ConnectionPool._17, getPoolInfo().getConnectionPoolId());
            throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._17, getPoolInfo().getConnectionPoolId()));
        }
    }

    public int getCurrentPoolSize() {
        return poolStats.getCurrentPoolSize();
    }

    public int getNumberOfIdleConnections() {
        return poolStats.getNumberOfIdleConnections();
    }

    public ConnectionPoolInfo getPoolInfo() {
        return poolInfo;
    }

    public void addPhysicalConnectionInfo(PhysicalConnectionInfo info) {
        phyConnInfoSet.add(info);
    }

    public boolean removePhysicalConnectionInfo(PhysicalConnectionInfo info) {
        return phyConnInfoSet.remove(info);
    }

    /**
     * Sets each info's state time to the milliseconds since its last state change, measured once
     * for the whole call.
     */
    public PhysicalConnectionInfo[] getPhysicalConnectionInfoArray() {
        List<PhysicalConnectionInfo> infoArray = getPhysicalConnectionInfoArrayInternal();
        long currentTime = System.currentTimeMillis();
        for (PhysicalConnectionInfo physicalConnectionInfo : infoArray) {
            physicalConnectionInfo.setStateTime(currentTime - physicalConnectionInfo.getStateChangedTime());
        }
        return infoArray.toArray(new PhysicalConnectionInfo[infoArray.size()]);
    }

    protected List<PhysicalConnectionInfo> getPhysicalConnectionInfoArrayInternal() {
        List<PhysicalConnectionInfo> infoList;

        // Iterating a synchronized set needs its monitor, so a copy is made under the lock and
        // handed out.
        synchronized (phyConnInfoSet) {
            infoList = new ArrayList<PhysicalConnectionInfo>(phyConnInfoSet);
        }
        return infoList;
    }

    public ConnectionPoolMonitoringInfo getPoolMonitoringInfo() {
        return poolStats.getPoolMonitoringInfo(getPoolInfo(), isWorking, initialized);
    }

    private boolean isConnectorPool() {
        return getPoolInfo().getPoolType() == ConnectionPoolType.CONNECTOR_TYPE;
    }

    /**
     * Sets new bounds, bumps the generation and destroys every idle connection, then rebuilds the
     * minimum set. Connections in use belong to the old generation, so connectionClosed destroys
     * them on return. Example: refreshPool(2, 10) on a pool at generation g closes all idle
     * connections and moves to generation g+1.
     */
    public void refreshPool(int min, int max) throws SQLException, ResourceException, InterruptedException {
        if (!initialized) {
            throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1537));
        }

        ArrayList<PhysicalConnection> toBeClosed = null;
        drainPoolLock.lock();
        try {

            clearQueueGrowRequests();

            toBeClosed = new ArrayList<PhysicalConnection>(poolStats.getNumberOfIdleConnections());

            getPoolInfo().setMinPoolSize(min);
            getPoolInfo().setMaxPoolSize(max);
            getPoolInfo().incrementGeneration();

            if (poolResizer != null) {
                poolResizer.refresh();
            }

            for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
                drainConnectionQueueTo(queue, toBeClosed);
            }
        } finally {
            drainPoolLock.unlock();
        }

        for (PhysicalConnection pcon : toBeClosed)
            destroyPhysicalConnection(pcon);

        // initialized is cleared so that initializeMinPhysicalConnections rebuilds. The finally
        // sets it back even when the rebuild fails, so callers no longer retry lazily.
        initialized = false;
        try {
            initializeMinPhysicalConnections();
        } finally {
            initialized = true;
        }
    }

    /**
     * Moves the pool toward its minimum. Above it, idle connections are taken from the richest
     * queues and closed; below it, non-connector pools create connections. The margin counts
     * connections in use, but only idle ones can be removed.
     */
    public void resizePool(boolean forcedShrink) throws SQLException, ResourceException, InterruptedException {
        if (!onResize.compareAndSet(false, true)) {
            return;
        }
        ArrayList<PhysicalConnection> toBeClosed = null;
        try {
            clearQueueGrowRequests();

            int currentSize = poolStats.getCurrentPoolSize();
            int margin = currentSize - getPoolInfo().getMinPoolSize();
            if (margin == 0) {
                return;
            } else if (margin > 0) {
                if (poolResizer != null && !forcedShrink) {
                    // Without a forced shrink, the resizer may lower the margin. Example: size 12
                    // and min 5 give a margin of 7; a result of 3 closes 3, while a negative
                    // result or one of 7 or more keeps 7.
                    int resultOfResizer = poolResizer.getSizeToBeShrinked(getPoolInfo().getMinPoolSize(), getPoolInfo().getMaxPoolSize(), currentSize);
                    if (resultOfResizer >= 0 && resultOfResizer < margin) {
                        margin = resultOfResizer;
                    }
                }


                toBeClosed = new ArrayList<PhysicalConnection>(margin);
                for (int i = 0; i < margin; i++) {
                    PhysicalConnection pcon = removeConnectionFromRichQueue();
                    if (pcon == null)
                        break;
                    toBeClosed.add(pcon);
                }
            } else {
                // Example: size 3 and min 5 give a margin of -2, so two connections are created
                // toward the minimum, starting with the poorest queue.
                margin = -1 * margin;
                if (!isConnectorPool()) {
                    PhysicalConnectionQueue poorQueue = selectPoorQueue();
                    if (poorQueue != null) {
                        growPoorQueuesByMargin(poorQueue, margin, true);
                    }
                }
                return;
            }
        } finally {
            onResize.set(false);
        }
        // Reached only from the shrinking branch, since the other branches return first, so the
        // list is set. Destruction happens after onResize is released.
        for (PhysicalConnection pcon : toBeClosed)
            destroyPhysicalConnection(pcon);
    }

    protected void purgeAllPhysicalConnections(int currentGeneration) {
        ConnectionPoolInfo info = getPoolInfo();
        ArrayList<PhysicalConnection> toBeClosed = null;
        drainPoolLock.lock();
        try {
            clearQueueGrowRequests();

            // The generation moves only if it still equals the failed connection's generation, so
            // several failures in one generation purge only once. The generation is bumped even
            // when nothing is idle.
            if (!info.compareAndIncrementGeneration(currentGeneration)) {
                return;
            }

            if (isEmpty()) {
                return;
            } else {
                toBeClosed = new ArrayList<PhysicalConnection>(getNumberOfIdleConnections());
            }

            if (poolResizer != null) {
                poolResizer.refresh();
            }

            for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
                drainConnectionQueueTo(queue, toBeClosed);
            }

        } finally {
            drainPoolLock.unlock();
        }

        for (PhysicalConnection pcon : toBeClosed)
            destroyPhysicalConnection(pcon);
    }

    /**
     * Uses the first info whose id matches; an unknown id does nothing. Any failure while forcing
     * the handle closed is logged and rethrown.
     */
    public void putPooledConnectionBackForcibly(String connectionId) throws ConnectionPoolException {
        PhysicalConnection phyConnFound = null;
        for (PhysicalConnectionInfo phyConnInfo : getPhysicalConnectionInfoArrayInternal()) {
            if (phyConnInfo.getConnectionId().equals(connectionId)) {
                phyConnFound = phyConnInfo.getPhysicalConnection();
                break;
            }
        }

        if (phyConnFound != null) {
            try {
                phyConnFound.closeConnectionHandleForcibly();
            } catch (Exception e) {
                logger.log(JeusMessage_JCA0._1522_LEVEL, JeusMessage_JCA0._1522, connectionId, e);
                throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1522, connectionId), e);
            }
        }
    }

    public List<String> putConnectionsBackForcibly(List<String> toBeReturnedConnectionIdList) {
        HashMap<String, PhysicalConnectionInfo> connIdMap = new HashMap<String, PhysicalConnectionInfo>();

        // The id map is built under the set's monitor; infos without an id are left out.
        synchronized (phyConnInfoSet) {
            for (PhysicalConnectionInfo phyConn : phyConnInfoSet) {
                if (phyConn.getConnectionId() != null) {
                    connIdMap.put(phyConn.getConnectionId(), phyConn);
                }
            }
        }

        List<String> failedList = new ArrayList<String>(toBeReturnedConnectionIdList.size());
        for (String connId : toBeReturnedConnectionIdList) {

            // Ids that match no connection are skipped and are not reported; the returned list
            // holds only ids whose forced close threw.
            PhysicalConnectionInfo phyConnInfo = connIdMap.get(connId);
            if (phyConnInfo == null)
                continue;

            PhysicalConnection phyConn = phyConnInfo.getPhysicalConnection();

            try {
                phyConn.closeConnectionHandleForcibly();

            } catch (Exception e) {
                failedList.add(connId);
                logger.log(JeusMessage_JCA0._1522_LEVEL, JeusMessage_JCA0._1522, connId, e);
            }
        }

        if (!failedList.isEmpty()) {
            logger.log(JeusMessage_JCA0._1524_LEVEL, JeusMessage_JCA0._1524, failedList.toString());
        }

        return failedList;
    }

    public void destroyConnectionForcibly(String connectionId) {
        List<PhysicalConnectionInfo> phyConnInfos = getPhysicalConnectionInfoArrayInternal();

        for (PhysicalConnectionInfo phyConnInfo : phyConnInfos) {

            // Only an active connection with a matching id is destroyed, and the search stops at
            // the first one.
            if (phyConnInfo.getConnectionId().equals(connectionId) && phyConnInfo.isActive()) {
                PhysicalConnection phyConn = phyConnInfo.getPhysicalConnection();
                phyConn.destroyPhysicalConnectionForcibly();
                break;
            }
        }
    }

    public List<String> destroyConnectionsForcibly(List<String> toBeDestroyedConnectionIdList) {
        List<PhysicalConnectionInfo> phyConnInfos = getPhysicalConnectionInfoArrayInternal();

        for (PhysicalConnectionInfo phyConnInfo : phyConnInfos) {
            String connectionId = phyConnInfo.getConnectionId();
            // Every active connection whose id is in the list is destroyed.
            if (toBeDestroyedConnectionIdList.contains(connectionId) && phyConnInfo.isActive()) {
                PhysicalConnection phyConn = phyConnInfo.getPhysicalConnection();
                phyConn.destroyPhysicalConnectionForcibly();
            }
        }

        return new ArrayList<String>();
    }

    /**
     * Runs once. It disables the pool, stops the grow thread, cancels the tasks (ignoring each
     * failure so later steps still run) and destroys the idle connections. Connections returned
     * later are destroyed by putPhysicalConnectionBack.
     */
    public void destroy() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }

        disable();

        if (queueGrowThread != null) {
            Thread t = queueGrowThread;
            // The field is nulled before the interrupt, so the woken handler sees null at the top
            // of its loop and exits.
            queueGrowThread = null;
            t.interrupt();
        }
        clearQueueGrowRequests();

        try {
            phyConnInfoSet.clear();
        } catch (Throwable th) {
        }
        try {
            if (poolPeriodTask != null) {
                poolPeriodTask.cancel();
            }
        } catch (Throwable th) {
        }
        try {
            if (periodicConnectionValidator != null) {
                periodicConnectionValidator.cancel();
            }
        } catch (Throwable th) {
        }
        try {
            if (periodicConnectionPoolStatisticChecker != null) {
                periodicConnectionPoolStatisticChecker.cancel();
            }
        } catch (Throwable th) {
        }
        try {
            if (poolResizer != null) {
                poolResizer.destroy();
            }
        } catch (Throwable th) {
        }
        ArrayList<PhysicalConnection> toBeClosed = null;
        drainPoolLock.lock();
        try {
            toBeClosed = new ArrayList<PhysicalConnection>(getNumberOfIdleConnections());
            for (PhysicalConnectionQueue queue : idleConnectionRepository.values()) {
                drainConnectionQueueTo(queue, toBeClosed);
            }
        } finally {
            drainPoolLock.unlock();
        }
        for (PhysicalConnection pcon : toBeClosed) {
            destroyPhysicalConnection(pcon);
        }
    }

    public boolean isWorking() {
        return isWorking;
    }

    /**
     * Only flips the working flag; the scheduled tasks and the grow thread are not touched.
     */
    public void enable() {
        isWorking = true;
    }

    public void disable() {
        isWorking = false;
    }

    public ConnectionPoolStatistics getConnectionPoolStatistics() {
        return poolStats;
    }

    public StatisticHolder getPoolSizeStatistic() {
        return poolStats.getPoolSizeStatistic();
    }

    public StatisticHolder getFreePoolSizeStatistic() {
        return poolStats.getFreePoolSizeStatistic();
    }

    public CountStatisticHolder getCreateCountStatistic() {
        return poolStats.getCreateCountStatistic();
    }

    public CountStatisticHolder getCloseCountStatistic() {
        return poolStats.getCloseCountStatistic();
    }

    public RangeStatisticHolder getWaitingThreadCountStatistic() {
        return poolStats.getWaitingThreadCountStatistic();
    }

    public IntegerBoundedRangeStatisticHolder getMinSizeStatistic() {
        return poolStats.getMinSizeStatistic();
    }

    public StatisticHolder getMaxSizeStatistic() {
        return poolStats.getMaxSizeStatistic();
    }

    public TimeStatisticHolder getWaitTimeStatistic() {
        return poolStats.getWaitTimeStatistic();
    }

    public TimeStatisticHolder getUseTimeStatistic() {

        return poolStats.getUseTimeStatistic();
    }

    public StatisticHolder getDisposableConnectionSizeStatistic() {
        return poolStats.getDisposableConnectionSizeStatistic();
    }

    protected int getCalculatedValidationRetrialCount() {
        int tryCount;
        if (getPoolInfo().getDestroyPolicyOnConnectionValidation() == ConnectionPoolInfo.ALL_CONNECTIONS) {
            // Policy ALL_CONNECTIONS allows one extra failure before the purge. For example, a
            // retrial count of 2 gives 4 under ALL_CONNECTIONS and 3 under any other policy.
            tryCount = 2 + getPoolInfo().getValidationRetrialCount();
        } else {
            tryCount = 1 + getPoolInfo().getValidationRetrialCount();
        }

        return tryCount;
    }

    /**
     * Registered for each connection enlisted with a transaction. At completion, whatever the
     * status, a shared connection's handle is closed, and the transaction association and XA
     * wrapper are cleared. Exceptions are not passed to the transaction manager.
     */
    public class XAConnectionSynchronization implements Synchronization {

        private PhysicalConnection phyConn;

        public XAConnectionSynchronization(PhysicalConnection phyConn) {
            this.phyConn = phyConn;
        }

        public void beforeCompletion() {
        }

        public void afterCompletion(int status) {
            try {
                if (phyConn.isShared()) {

                    phyConn.closeConnectionHandleAfterTxCompletion();
                }

                phyConn.setAssociatedWithTransaction(false, null);
                phyConn.setXAResourceWrapper(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the pool-wide flag when its rollback-only transaction ends, so the next such
     * transaction registers a fresh instance.
     */
    private class SynchronizationInMarkedRollbackOnlyTX implements Synchronization {
        private PhysicalConnection phyConn;

        public SynchronizationInMarkedRollbackOnlyTX(PhysicalConnection phyConn) {
            this.phyConn = phyConn;
        }

        public void beforeCompletion() {
        }

        public void afterCompletion(int status) {
            enabledInMarkedRollbackTX = false;
        }
    }

    /**
     * Scheduled with the pool period; runs an unforced resize, and errors are logged, not
     * rethrown.
     */
    public class PoolPeriodTask extends ScheduleTask {
        protected PoolPeriodTask() {
        }

        public void run() {
            try {

                resizePool(false);
            } catch (Throwable th) {
                logger.log(JeusMessage_ConnectionPool._19_LEVEL, JeusMessage_ConnectionPool._19, getPoolInfo().getConnectionPoolId(), th);
            }
        }
    }

    /**
     * Waits for grow requests and grows one group per round. After taking a request it drops the
     * consecutive duplicates that follow and keeps the first different one for the next round.
     * Example: requests A, A, B, A grow A, then B, then A. Exceptions and interrupts are
     * swallowed; the loop ends only when the pool is destroyed or the thread field is cleared.
     */
    private class QueueGrowHandler implements Runnable {
        public void run() {
            PhysicalConnectionGroupInfo polledGroupInfo = null;
            for (; ; ) {
                try {
                    if (destroyed.get() || queueGrowThread == null)
                        break;
                    PhysicalConnectionGroupInfo groupInfo = null;

                    if (polledGroupInfo != null) {
                        groupInfo = polledGroupInfo;
                    } else {
                        groupInfo = queueGrowRequestQueue.take();
                    }

                    do {
                        polledGroupInfo = queueGrowRequestQueue.poll();

                    } while (polledGroupInfo != null && polledGroupInfo.equals(groupInfo));

                    growPoorQueues(groupInfo);
                } catch (InterruptedException e) {
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Drops pending grow requests so that a drain or resize is not followed by queued growth.
     */
    void clearQueueGrowRequests() {
        queueGrowRequestQueue.clear();
    }

    /**
     * Builds a string of the stack frames from startIndex on, each on a new line indented four
     * spaces; a start index past the end gives an empty string.
     */
    public static String getConnectionTraceAsString(Throwable trace, int startIndex) {
        StringBuilder strBuffer = new StringBuilder(256);
        StackTraceElement[] traces = trace.getStackTrace();
        for (int i = startIndex; i < traces.length; i++)
            strBuffer.append("\n    ").append(traces[i]);
        return strBuffer.toString();
    }

    /**
     * An unbounded LinkedBlockingQueue of idle connections for one group, plus the time it was
     * last requested and a request count used for queue selection.
     */
    private class PhysicalConnectionQueue extends LinkedBlockingQueue<PhysicalConnection> {
        private final PhysicalConnectionGroupInfo physicalConnectionGroupInfo;
        private int useCount;
        private long lastAccessed;

        PhysicalConnectionQueue(PhysicalConnectionGroupInfo physicalConnectionGroupInfo) {
            this.physicalConnectionGroupInfo = physicalConnectionGroupInfo;
        }

        PhysicalConnectionGroupInfo getPhysicalConnectionGroupInfo() {
            return physicalConnectionGroupInfo;
        }

        int getUseCount() {
            return useCount;
        }

        long getLastAccessTime() {
            return lastAccessed;
        }

        /**
         * A positive timeTick (the requester's start time) is used as is; raw requests pass 0 and
         * get the current time.
         */
        void used(long timeTick) {
            lastAccessed = (timeTick > 0) ? timeTick : System.currentTimeMillis();
            useCount++;
        }
    }
}
