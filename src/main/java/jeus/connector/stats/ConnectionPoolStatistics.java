/*
 * Tracks a JCA connection pool's sizes, counts and timings, and holds the lock and condition that
 * threads wait on while the pool is full. Maximum, current and idle sizes live together in one
 * immutable FullConditionData snapshot held in an AtomicReference. Every change builds a new
 * snapshot from the old one, carrying the watermarks forward, and installs it with compareAndSet;
 * the three ConnectionPoolStatisticHolder instances read that same reference. After a successful
 * change that leaves the pool not full, the code takes fullPoolLock and signals fullPoolCondition.
 * Waiters call tryLockFullPoolLock, then awaitFullPoolCondition, then unlockFullPoolLock.
 */
package jeus.connector.stats;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.IntegerBoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;

/**
 * JCA Connection Pool Statistics
 */
public class ConnectionPoolStatistics {
    //for pool state
    private final IntegerBoundedRangeStatisticHolder minPoolSizeStat;
    /**
     * These three holders store no values of their own and read fullConditionDataRef on demand, so
     * snapshot updates show up in them without further calls; only their bounds have to be set.
     */
    private final ConnectionPoolStatisticHolder maxPoolSizeStat;
    private final ConnectionPoolStatisticHolder currentPoolSize;
    private final ConnectionPoolStatisticHolder freePoolSize;

    //for pool size flexibility
    private final CountStatisticHolder createCount;
    private final CountStatisticHolder closeCount;

    //for pool waiting
    private final RangeStatisticHolder waitingThreadCount;

    //for pool time
    private final TimeStatisticHolder waitTimeStat;
    private final TimeStatisticHolder useTimeStat;

    private final RangeStatisticHolder disposableConnectionSizeStat;

    /**
     * The single source of max, current and idle sizes. It is always replaced as a whole and never
     * mutated, so a reader sees all three values from the same moment.
     */
    protected final AtomicReference<FullConditionData> fullConditionDataRef;

    /**
     * Non-fair lock that guards only fullPoolCondition; the size counters themselves are updated
     * without it.
     */
    private final ReentrantLock fullPoolLock = new ReentrantLock(false);
    private final Condition fullPoolCondition = fullPoolLock.newCondition();

    public ConnectionPoolStatistics(ConnectionPoolInfo poolInfo) {
        // Current and idle start at zero, so the initial snapshot is full only when the configured
        // maximum is zero or less.
        fullConditionDataRef = new AtomicReference<>(new FullConditionData(poolInfo.getMaxPoolSize()));

        // Both bounds of the minimum-size statistic are set to the configured minimum.
        minPoolSizeStat = new IntegerBoundedRangeStatisticHolder("MinPoolSize", "connection",
                "the size of minimum connections", poolInfo.getMinPoolSize(), poolInfo.getMinPoolSize());
        maxPoolSizeStat =
                new ConnectionPoolStatisticHolder("MaxPoolSize", "connection", "the size of the maximum connections",
                        poolInfo.getMaxPoolSize(), poolInfo.getMaxPoolSize(), ConnectionPoolStatisticHolder.TYPE.MAX,
                        fullConditionDataRef);

        // The current and free sizes are bounded below by the minimum and above by the maximum;
        // setMinPoolSize later moves only the current holder's lower bound.
        currentPoolSize =
                new ConnectionPoolStatisticHolder("PoolSize", "connection", "the number of pooled connections",
                        poolInfo.getMaxPoolSize(), poolInfo.getMinPoolSize(), ConnectionPoolStatisticHolder.TYPE.CURRENT,
                        fullConditionDataRef);
        freePoolSize =
                new ConnectionPoolStatisticHolder("FreePoolSize", "connection",
                        "the number of free connections in the pool",
                        poolInfo.getMaxPoolSize(), poolInfo.getMinPoolSize(), ConnectionPoolStatisticHolder.TYPE.IDLE,
                        fullConditionDataRef);

        createCount = new CountStatisticHolder("CreateCount", "connection", "the number of physical connections created");
        closeCount = new CountStatisticHolder("CloseCount", "connection", "the number of physical connections destroyed");

        waitingThreadCount = new RangeStatisticHolder("WaitingThreadCount", "thread",
                "the number of threads waiting for a connection");

        useTimeStat = new TimeStatisticHolder("UseTime", "millisecond", "the time spent using a connection");
        waitTimeStat = new TimeStatisticHolder("WaitTime", "millisecond", "the time spent waiting for a connection to be available");

        disposableConnectionSizeStat = new RangeStatisticHolder("DisposableConnectionSize", "connection",
                "the number of disposable connections");
    }

    /**
     * Retries until compareAndSet installs a snapshot built from the one just read. If another
     * thread swapped in a snapshot in between, the new values are recomputed from fresh data. The
     * signal is sent only after the loop succeeds.
     */
    public void incrementCurrentPoolSize() {
    // Only when compareAndSet() is successful will the operation end!
        FullConditionData current, newData;
        do {
            current = fullConditionDataRef.get();
            newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize() + 1, current.getIdleConnSize(), current);
        } while (!fullConditionDataRef.compareAndSet(current, newData));

        // A waiter is woken only if the new state is not full. For example, with max 10 and idle
        // 0, raising current from 9 to 10 makes the pool full, so no signal is sent.
        if (!newData.isFull()) {
            signalWhenFullLockBlocking();
        }
    }

    /**
     * Like incrementCurrentPoolSize, but refuses to pass the maximum. With max 10 and current 10,
     * the candidate 11 fails the check and false is returned with the snapshot untouched; with
     * current 9 the call succeeds at 10.
     */
    public boolean incrementCurrentPoolSizeBounded() {
    // Only when compareAndSet() is successful will the operation end!
        FullConditionData current, newData;
        do {
            current = fullConditionDataRef.get();
            newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize() + 1, current.getIdleConnSize(), current);
            // Checked inside the loop so that each retry tests against the freshest snapshot.
            if (newData.getMaxPoolSize() < newData.getCurrentPoolSize()) {
                return false;
            }
        } while (!fullConditionDataRef.compareAndSet(current, newData));

        if (!newData.isFull()) {
            signalWhenFullLockBlocking();
        }

        return true;
    }

    /**
     * Has no lower check, so repeated calls can push the count below zero; the Bounded variant
     * stops at zero instead.
     */
    public void decrementCurrentPoolSize() {
    // Only when compareAndSet() is successful will the operation end!
        FullConditionData current, newData;
        do {
            current = fullConditionDataRef.get();
            newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize() - 1, current.getIdleConnSize(), current);
        } while (!fullConditionDataRef.compareAndSet(current, newData));

        if (!newData.isFull()) {
            signalWhenFullLockBlocking();
        }
    }

    /**
     * Returns false and leaves the snapshot unchanged when the result would be negative, for
     * example when current is already 0.
     */
    public boolean decrementCurrentPoolSizeBounded() {
    // Only when compareAndSet() is successful will the operation end!
    FullConditionData current, newData;
        do {
            current = fullConditionDataRef.get();
            newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize() - 1, current.getIdleConnSize(), current);
            if (0 > newData.getCurrentPoolSize()) {
            return false;
            }
        } while (!fullConditionDataRef.compareAndSet(current, newData));

        if (!newData.isFull()) {
        signalWhenFullLockBlocking();
        }

        return true;
    }

    public int getCurrentPoolSize() {
    return fullConditionDataRef.get().getCurrentPoolSize();
    }

    public int getNumberOfIdleConnections() {
        return fullConditionDataRef.get().getIdleConnSize();
    }

    /**
     * Makes a single attempt with no retry. It returns false if the current size is not expect, or
     * if another thread replaced the snapshot between the read and the compareAndSet. On success
     * it wakes every waiter rather than just one.
     */
    public boolean compareAndSetCurrentPoolSize(int expect, int update) {
        FullConditionData current = fullConditionDataRef.get();
        if (current.getCurrentPoolSize() != expect) {
            return false;
        }
        FullConditionData newData = new FullConditionData(current.getMaxPoolSize(), update, current.getIdleConnSize(), current);
        boolean casResult = fullConditionDataRef.compareAndSet(current, newData);
        if (casResult && !newData.isFull()) {
            signalAllWhenFullLockBlocking();
        }
        return casResult;
    }

    public StatisticHolder getPoolSizeStatistic() {
        return currentPoolSize;
    }

    /**
     * Idle connections count toward not-full, so a snapshot with current at max but idle above
     * zero is not full and triggers a signal.
     */
    public void incrementNumberOfIdleConnections() {
        FullConditionData current, newData;
            do {
                current = fullConditionDataRef.get();
                newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), current.getIdleConnSize() + 1, current);
            } while (!fullConditionDataRef.compareAndSet(current, newData));

            if (!newData.isFull()) {
                signalWhenFullLockBlocking();
            }
    }

    public boolean incrementNumberOfIdleConnectionsBounded() {
        FullConditionData current, newData;
            do {
                current = fullConditionDataRef.get();
                newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), current.getIdleConnSize() + 1, current);
                // Caps idle at the maximum pool size, not at the current size: with max 10, idle
                // may reach 10 even while current is lower.
                if (newData.getMaxPoolSize() < newData.getIdleConnSize()) {
                return false;
                }
            } while (!fullConditionDataRef.compareAndSet(current, newData));

            if (!newData.isFull()) {
                signalWhenFullLockBlocking();
            }

            return true;
    }

    public void decrementNumberOfIdleConnections() {
        FullConditionData current, newData;
        do {
            current = fullConditionDataRef.get();
            newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), current.getIdleConnSize() - 1, current);
        } while (!fullConditionDataRef.compareAndSet(current, newData));

        if (!newData.isFull()) {
            signalWhenFullLockBlocking();
        }
    }

    /**
     * Subtracts amount in one step and wakes all waiters. Amount is not checked, so a negative
     * amount raises the idle count.
     */
    public void decrementNumberOfIdleConnections(int amount) {
        FullConditionData current, newData;
            do {
                current = fullConditionDataRef.get();
                newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), current.getIdleConnSize() - amount, current);
            } while (!fullConditionDataRef.compareAndSet(current, newData));

            if (!newData.isFull()) {
                signalAllWhenFullLockBlocking();
            }
    }

    /**
     * Returns false without any change when idle would drop below zero.
     */
    public boolean decrementNumberOfIdleConnectionsBounded() {
        FullConditionData current, newData;
            do {
                current = fullConditionDataRef.get();
                newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), current.getIdleConnSize() - 1, current);
                if (0 > newData.getIdleConnSize()) {
                return false;
                }
            } while (!fullConditionDataRef.compareAndSet(current, newData));

            if (!newData.isFull()) {
                signalWhenFullLockBlocking();
            }

            return true;
    }

    /**
     * Same single-attempt behaviour as compareAndSetCurrentPoolSize, applied to the idle count.
     */
    public boolean compareAndSetNumberOfIdleConnections(int expect, int update) {
        FullConditionData current = fullConditionDataRef.get();
        if (current.getIdleConnSize() != expect) {
            return false;
        }
        FullConditionData newData = new FullConditionData(current.getMaxPoolSize(), current.getCurrentPoolSize(), update, current);
        boolean casResult = fullConditionDataRef.compareAndSet(current, newData);
        if (casResult && !newData.isFull()) {
            signalAllWhenFullLockBlocking();
        }
        return casResult;
    }

    public StatisticHolder getFreePoolSizeStatistic() {
        return freePoolSize;
    }

    /**
     * Disposable connections are counted by a separate holder, outside the snapshot, and changing
     * them signals no waiter.
     */
    public void incrementNumberOfDisposableConnections() {
        disposableConnectionSizeStat.increase();
    }

    public void decrementNumberOfDisposableConnections() {
        disposableConnectionSizeStat.decrease();
    }

    /**
     * Narrows the holder's current value to int with a cast.
     */
    public int getNumberOfDisposableConnections() {
        return (int) disposableConnectionSizeStat.getCurrent();
    }

    /**
     * Returns the incremented count narrowed to int.
     */
    public int incrementAndGetCreateCount() {
        return (int) createCount.incrementAndGet();
    }

    public CountStatisticHolder getCreateCountStatistic() {
        return createCount;
    }

    public void incrementCloseCount() {
        closeCount.increase();
    }

    public CountStatisticHolder getCloseCountStatistic() {
        return closeCount;
    }

    public void incrementWaitingThreadCount() {
        waitingThreadCount.increase();
    }

    public void decrementWaitingThreadCount() {
        waitingThreadCount.decrease();
    }

    public RangeStatisticHolder getWaitingThreadCountStatistic() {
        return waitingThreadCount;
    }

    public IntegerBoundedRangeStatisticHolder getMinSizeStatistic() {
        return minPoolSizeStat;
    }

    /**
     * Changes only the minimum statistic and the current-size holder's lower bound. The snapshot
     * holds no minimum, so no waiter is signalled.
     */
    public void setMinPoolSize(int minPoolSize) {
        minPoolSizeStat.setBounds(minPoolSize, minPoolSize);
        currentPoolSize.setLowerBound(minPoolSize);
    }

    public StatisticHolder getMaxSizeStatistic() {
        return maxPoolSizeStat;
    }

    /**
     * First installs the new maximum in the snapshot, then updates the holders' bounds. The bounds
     * are plain field writes, so a reader can briefly see the new snapshot alongside the old
     * bounds.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        FullConditionData current, newData;
        do {
                current = fullConditionDataRef.get();
                newData = new FullConditionData(maxPoolSize, current.getCurrentPoolSize(), current.getIdleConnSize(), current);
            } while (!fullConditionDataRef.compareAndSet(current, newData));
            // For example, raising max from 10 to 12 with current 10 and idle 0 turns full into
            // not full, so every waiting thread is woken.
            if (!newData.isFull()) {
                signalAllWhenFullLockBlocking();
            }

        maxPoolSizeStat.setBounds(maxPoolSize, maxPoolSize);
        currentPoolSize.setUpperBound(maxPoolSize);
        freePoolSize.setUpperBound(maxPoolSize);
    }

    public TimeStatisticHolder getWaitTimeStatistic() {
        return waitTimeStat;
    }

    public TimeStatisticHolder getUseTimeStatistic() {
        return useTimeStat;
    }

    /**
     * startTime must be a System.currentTimeMillis value; the sample recorded is the elapsed
     * milliseconds.
     */
    public void addToUseTimeStat(long startTime) {
        useTimeStat.addData(System.currentTimeMillis() - startTime);
    }

    /**
     * Unlike addToUseTimeStat, time is already a duration and is recorded as given.
     */
    public void addToWaitTimeStat(long time) {
        waitTimeStat.addData(time);
    }

    public RangeStatisticHolder getDisposableConnectionSizeStatistic() {
        return disposableConnectionSizeStat;
    }

    /**
     * Reads only the latest snapshot, so the answer may already be out of date by the time the
     * caller acts on it.
     */
    public boolean isPoolFull() {
        return fullConditionDataRef.get().isFull();
    }

    /**
     * First step of the wait protocol. The caller must hold this lock before calling
     * awaitFullPoolCondition, and must call unlockFullPoolLock only if this returned true.
     */
    public boolean tryLockFullPoolLock(long waitTime, TimeUnit timeUnit) throws InterruptedException {
        return fullPoolLock.tryLock(waitTime, timeUnit);
    }

    public void unlockFullPoolLock() {
        fullPoolLock.unlock();
    }

    /**
     * Condition.await releases fullPoolLock while waiting and reacquires it before returning. It
     * returns false when the time runs out without a signal, and throws
     * IllegalMonitorStateException if the caller does not hold the lock.
     */
    public boolean awaitFullPoolCondition(long time, TimeUnit unit) throws InterruptedException {
        return fullPoolCondition.await(time, unit);
    }

    /**
     * Takes fullPoolLock itself because Condition.signal requires the lock to be held; since the
     * lock is reentrant, a caller already holding it is also fine. Wakes at most one waiter.
     */
    public void signalWhenFullLockBlocking() {
        final ReentrantLock fullLock = this.fullPoolLock;
        fullLock.lock();
        try {
            fullPoolCondition.signal();
        } finally {
            fullLock.unlock();
        }
    }

    /**
     * Same as signalWhenFullLockBlocking, but wakes every thread waiting on fullPoolCondition.
     */
    public void signalAllWhenFullLockBlocking() {
        final ReentrantLock fullLock = this.fullPoolLock;
        fullLock.lock();
        try {
            fullPoolCondition.signalAll();
        } finally {
            fullLock.unlock();
        }
    }

    public ConnectionPoolMonitoringInfo getPoolMonitoringInfo(ConnectionPoolInfo poolInfo, boolean isWorking, boolean initialized) {
        ConnectionPoolMonitoringInfo cpInfo = new ConnectionPoolMonitoringInfo();

        // Basic info
        cpInfo.setMin(poolInfo.getMinPoolSize());
        cpInfo.setStep(poolInfo.getPoolSizeStep());

        // One snapshot read keeps active, idle and max consistent with each other: current 8 and
        // idle 3 give active 5.
        FullConditionData snapshot = this.fullConditionDataRef.get();

        int idleCount = snapshot.getIdleConnSize();
        cpInfo.setActive(snapshot.getCurrentPoolSize() - idleCount);
        cpInfo.setIdle(idleCount);

        // The maximum comes from the snapshot, so it reflects setMaxPoolSize, while the minimum
        // set above comes from poolInfo.
        cpInfo.setMax(snapshot.getMaxPoolSize());
        cpInfo.setAverageOfActiveConnectionPerTime(poolInfo.getAverageOfActiveConnectionPerTime());
        cpInfo.setMaximumActiveConnectionNumber(poolInfo.getMaximumActiveConnectionNumber());
        cpInfo.setDisposable(getNumberOfDisposableConnections());
        cpInfo.setResizingPeriod(poolInfo.getPoolPeriod());

        // Pool info
        cpInfo.setPoolId(poolInfo.getConnectionPoolId());
        cpInfo.setJndiExportName(poolInfo.getJndiExportName());

        // Waiting info
        cpInfo.setWaiting(poolInfo.shouldWaitForConnection());
        // The waiting time is set only when waiting is enabled; otherwise the object keeps its
        // default.
        if (poolInfo.shouldWaitForConnection()) {
            cpInfo.setWaitingTime(poolInfo.getWaitTimeoutInMillis());
        }

        // Connection pool states
        cpInfo.setWorking(isWorking);
        cpInfo.setInitialized(initialized);

        return cpInfo;
    }

    /**
     * Active connections are pooled minus idle, both taken from a single snapshot.
     */
    public int getActiveConnectionNumber() {
        FullConditionData snapshot = fullConditionDataRef.get();
        int idleCount = snapshot.getIdleConnSize();
        return snapshot.getCurrentPoolSize() - idleCount;
    }

    /**
     * Immutable snapshot of the max, current and idle sizes with their watermarks, plus a
     * precomputed full flag; instances are replaced, never changed.
     */
    static class FullConditionData {
        private final IntegerRangeValues maxPoolSize;
        private final IntegerRangeValues idleConnSize;
        private final IntegerRangeValues currentPoolSize;
        private final boolean full;

        public FullConditionData(int maxPoolSize) {
            this.maxPoolSize = new IntegerRangeValues(maxPoolSize);
            idleConnSize = new IntegerRangeValues(0);
            currentPoolSize = new IntegerRangeValues(0);
            full = currentPoolSize.current >= this.maxPoolSize.current;
        }

        /**
         * Each new range value derives its watermarks from the matching one in prevData, so the
         * chain of snapshots carries high and low forward.
         */
        public FullConditionData(int maxPoolSize, int currentPoolSize, int idleConnSize, FullConditionData prevData) {
            this.maxPoolSize = new IntegerRangeValues(maxPoolSize, prevData.maxPoolSize);
            this.currentPoolSize = new IntegerRangeValues(currentPoolSize, prevData.currentPoolSize);
            this.idleConnSize = new IntegerRangeValues(idleConnSize, prevData.idleConnSize);
            // Full means current is at or above max and no connection is idle. Max 10, current 10,
            // idle 0 is full; with idle 1 it is not.
            this.full = currentPoolSize >= maxPoolSize && idleConnSize == 0;
        }

        public int getMaxPoolSize() {
            return maxPoolSize.current;
        }

        public int getCurrentPoolSize() {
            return currentPoolSize.current;
        }

        public int getIdleConnSize() {
            return idleConnSize.current;
        }

        public boolean isFull() {
            return full;
        }

        public IntegerRangeValues getMaxRangeValues() {
            return maxPoolSize;
        }
        public IntegerRangeValues getCurrentRangeValues() {
            return currentPoolSize;
        }
        public IntegerRangeValues getIdleRangeValues() {
            return idleConnSize;
        }

        /**
         * A value with high and low watermarks. Both read 0 until the value first moves: high is
         * set when it rises, and low when it first falls, which also marks it as started.
         */
        static class IntegerRangeValues {
            private final int high;
            private final int low;
            private final int current;
            private final boolean isStarted;

            public IntegerRangeValues(int current) {
                this.current = current;
                this.high = 0;
                this.low = 0;
                this.isStarted = false;
            }
            /**
             * Before the first fall, a new value is compared with prev.current; after it, with
             * prev.high and prev.low. Trace from 0: 1 sets high to 1; 2 sets high to 2; 1 is a
             * fall, so it starts with low 1; 0 lowers low to 0; 3 raises high to 3.
             */
            public IntegerRangeValues(int current, IntegerRangeValues prev) {
                int high = prev.high;
                int low = prev.low;
                boolean isStarted = prev.isStarted;

                if (!prev.isStarted) {
                    if (current > prev.current) {
                        high = current;
                    }
                    if (current < prev.current) {
                        isStarted = true;
                        low = current;
                    }
                } else {
                    if (current > prev.high) {
                        high = current;
                    }
                    if (current < prev.low) {
                        low = current;
                    }
                }
                this.high = high;
                this.low = low;
                this.current = current;
                this.isStarted = isStarted;
            }

            public int getHigh() {
                return high;
            }

            public int getLow() {
                return low;
            }

            public int getCurrent() {
                return current;
            }
        }
    }
}
