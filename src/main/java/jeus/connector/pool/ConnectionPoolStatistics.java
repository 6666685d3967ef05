/*
 * Tracks a connection pool's sizes and usage counters, publishing them through statistic holders
 * while keeping a separate lock-free snapshot of the maximum, current and idle counts that decides
 * whether the pool is full. Each size-changing method reads the snapshot, builds a new one,
 * recomputes the full flag and installs it with compareAndSet, either retrying or giving up when
 * another thread wins the race. Only after a successful swap does it update the matching statistic
 * holder. When the replaced snapshot was full, the swap happens while holding fullPoolLock, and
 * leaving the full state signals fullPoolCondition, so threads waiting through the public lock,
 * await and signal wrappers are woken once capacity appears. Counters that play no part in
 * fullness are simply forwarded to their holders.
 */
package jeus.connector.pool;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.IntegerBoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;

/**
 * Fullness and the counts returned by the getters come from fullConditionDataRef, not from the
 * holders; the holders are updated after the snapshot swap and can briefly lag behind it under
 * contention.
 */
public class ConnectionPoolStatistics {
    /*****************************************
     * Statistic holders for each pool.
     *****************************************/

    private final IntegerBoundedRangeStatisticHolder minPoolSizeStat;
    private final IntegerBoundedRangeStatisticHolder maxPoolSizeStat;
    /**
     * Reporting copy of the current count in the snapshot; setMaxPoolSize moves its upper bound,
     * but fullness never reads this holder.
     */
    private final IntegerBoundedRangeStatisticHolder currentPoolSize;
    /**
     * Reporting copy of the idle count; it changes only after the idle count in the snapshot has
     * been swapped successfully.
     */
    private final IntegerBoundedRangeStatisticHolder freePoolSize;
    private final CountStatisticHolder createCount;
    private final CountStatisticHolder closeCount;
    private final RangeStatisticHolder waitingThreadCount;
    private final TimeStatisticHolder waitTimeStat;
    private final TimeStatisticHolder useTimeStat;
    private final RangeStatisticHolder disposableConnectionSizeStat;

    /*****************************************
     * For full pool condition await/signal
     *****************************************/
    private final ReentrantLock fullPoolLock = new ReentrantLock(false);
    /**
     * Condition tied to a non-fair lock; the size methods take the lock only when the snapshot
     * they replace is full, and because ReentrantLock is reentrant, a caller that already holds it
     * can call those methods without blocking itself.
     */
    private final Condition fullPoolCondition = fullPoolLock.newCondition();
    /**
     * Each update installs a new object, so compareAndSet compares snapshots by identity; a
     * snapshot must not be modified after it has been stored here.
     */
    protected AtomicReference<FullConditionData> fullConditionDataRef;

    /**
     * The minimum and maximum holders get the configured value for both bounds, while the current
     * and free holders are created with the configured maximum and zero as their two bounds.
     */
    public ConnectionPoolStatistics(ConnectionPoolInfo poolInfo) {
        minPoolSizeStat = new IntegerBoundedRangeStatisticHolder("MinPoolSize",
                "connection", "the size of minimum connections",
                poolInfo.getMinPoolSize(), poolInfo.getMinPoolSize());
        maxPoolSizeStat = new IntegerBoundedRangeStatisticHolder("MaxPoolSize",
                "connection", "the size of the maximum connections",
                poolInfo.getMaxPoolSize(), poolInfo.getMaxPoolSize());
        currentPoolSize = new IntegerBoundedRangeStatisticHolder("PoolSize",
                "connection", "the number of pooled connections",
                poolInfo.getMaxPoolSize(), 0);
        freePoolSize = new IntegerBoundedRangeStatisticHolder("FreePoolSize",
                "connection", "the number of free connections in the pool",
                poolInfo.getMaxPoolSize(), 0);
        createCount = new CountStatisticHolder("CreateCount", "connection",
                "the number of physical connections created");
        closeCount = new CountStatisticHolder("CloseCount", "connection",
                "the number of physical connections destroyed");
        waitingThreadCount = new RangeStatisticHolder("WaitingThreadCount",
                "thread", "the number of threads waiting for a connection");
        useTimeStat = new TimeStatisticHolder("UseTime", "millisecond",
                "the time spent using a connection");
        waitTimeStat = new TimeStatisticHolder("WaitTime", "millisecond",
                "the time spent waiting for a connection to be available");
        disposableConnectionSizeStat = new RangeStatisticHolder("DisposableConnectionSize",
                "connection", "the number of disposable connections");

        // The initial snapshot holds zero current and idle connections and checkFull is not called
        // on it, so isPoolFull reports false until the first size update recomputes the flag.
        fullConditionDataRef = new AtomicReference<FullConditionData>(new FullConditionData(poolInfo.getMaxPoolSize(), 0, 0));
    }

    /*****************************************
     * Pool size methods.
     *****************************************/

    public void incrementCurrentPoolSize() {
        // A failed compareAndSet means another thread installed a newer snapshot, so the next pass
        // rebuilds the update from that one.
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize() + 1, fullExpect
                    .getIdleConnSize());
            // The flag has to be set before the swap publishes the snapshot, because readers only
            // call isFull; e.g. max 10, current 9 becoming 10 with idle 0 yields full.
            fullUpdate.checkFull();

            // Leaving the full state is done under the lock so that waiters can be signalled
            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                // Only the thread whose swap succeeds leaves the loop; the finally block also runs
                // after a failed swap and releases the lock taken for this pass.
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        // The holder is stepped only after the swap, so it can briefly trail getCurrentPoolSize.
        currentPoolSize.increase();
    }

    /**
     * Returns false and changes nothing when one more connection would exceed the maximum; e.g.
     * with max 10, current 10 would become 11 and is refused, while current 9 becomes 10 and the
     * method returns true.
     */
    public boolean incrementCurrentPoolSizeBounded() {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize() + 1, fullExpect
                    .getIdleConnSize());
            if (fullUpdate.getMaxPoolSize() < fullUpdate.getCurrentPoolSize()) {
                return false;
            }
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        currentPoolSize.increase();
        return true;
    }

    public void decrementCurrentPoolSize() {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize() - 1, fullExpect
                    .getIdleConnSize());
            // Shrinking the current count can end the full state because the count then drops
            // below the maximum.
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    // Example: max 10, current 10, idle 0 is full; decrementing to 9 is not, so
                    // one waiter is signalled while the lock is still held.
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        currentPoolSize.decrease();
    }

    /**
     * Refuses to go below zero: with current 0 the candidate is -1, and false is returned with
     * neither the snapshot nor the holder touched.
     */
    public boolean decrementCurrentPoolSizeBounded() {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize() - 1, fullExpect
                    .getIdleConnSize());
            if (0 > fullUpdate.getCurrentPoolSize()) {
                return false;
            }
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        currentPoolSize.decrease();
        return true;
    }

    /**
     * Read from the snapshot so the value matches the one fullness was computed from.
     */
    public int getCurrentPoolSize() {
        return fullConditionDataRef.get().getCurrentPoolSize();
    }

    /**
     * Makes a single attempt and never retries: returns false if the count is not expect or if
     * another thread swaps first. E.g. expect 10, update 7 with max 10 and idle 0 turns a full
     * pool non-full.
     */
    public boolean compareAndSetCurrentPoolSize(int expect, int update) {
        FullConditionData fullExpect = fullConditionDataRef.get();

        if (fullExpect.getCurrentPoolSize() != expect) {
            return false;
        }

        FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), update, fullExpect.getIdleConnSize());
        fullUpdate.checkFull();

        if (fullExpect.isFull()) {
            lockFullPoolLock();
        }

        try {
            if (!fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {
                return false;
            }
        } finally {
            if (fullExpect.isFull()) {
                if (!fullUpdate.isFull()) {
                    // All waiters are woken because the jump can free several slots at once, as in
                    // 10 to 7 under max 10.
                    signalAllFullPoolCondition();
                }

                unlockFullPoolLock();
            }
        }

        // The holder is set to the exact value rather than stepped, matching the jump in the
        // snapshot.
        currentPoolSize.set(update);

        return true;
    }

    public IntegerBoundedRangeStatisticHolder getPoolSizeStatistic() {
        return this.currentPoolSize;
    }

    public int getNumberOfIdleConnections() {
        // A non-zero idle count alone is enough to make the pool not full.
        return fullConditionDataRef.get().getIdleConnSize();
    }

    /*****************************************
     * Free Pool Size Methods
     *****************************************/

    public void incrementNumberOfIdleConnections() {
        // Adding an idle connection can end the full state, since full requires an idle count of
        // zero; e.g. max 10, current 10, idle 0 becoming idle 1 signals one waiter.
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), fullExpect
                    .getIdleConnSize() + 1);
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        freePoolSize.increase();

    }

    /**
     * The idle count is capped by the maximum pool size, not by the current count; with max 10 and
     * idle 10 the increment is refused and false is returned.
     */
    public boolean incrementNumberOfIdleConnectionsBounded() {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), fullExpect
                    .getIdleConnSize() + 1);
            if (fullUpdate.getMaxPoolSize() < fullUpdate.getIdleConnSize()) {
                return false;
            }
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        freePoolSize.increase();

        return true;
    }

    public void decrementNumberOfIdleConnections() {
        // Taking the last idle connection while current is at the maximum makes the pool full
        // again (idle 1 to 0); no signal follows, and the lock is taken only if the old snapshot
        // was already full.
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), fullExpect
                    .getIdleConnSize() - 1);
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }
        freePoolSize.decrease();

    }

    /**
     * Removes delta idle connections in one swap and one holder update; unlike
     * decrementNumberOfIdleConnectionsBounded, it performs no check against going below zero.
     */
    public void decrementNumberOfIdleConnections(int delta) {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), fullExpect
                    .getIdleConnSize() - delta);
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {
                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        // All waiters are woken because a change of several at once can free more
                        // than one slot.
                        signalAllFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }
        freePoolSize.decrease(delta);

    }

    /**
     * Returns false when no idle connection is left to remove, i.e. when idle 0 would become -1.
     */
    public boolean decrementNumberOfIdleConnectionsBounded() {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), fullExpect
                    .getIdleConnSize() - 1);
            if (0 > fullUpdate.getIdleConnSize()) {
                return false;
            }
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {

                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }
        freePoolSize.decrease();

        return true;
    }

    /**
     * Same single-attempt contract as compareAndSetCurrentPoolSize, applied to the idle count;
     * e.g. expect 0, update 2 on a full pool clears fullness and wakes all waiters.
     */
    public boolean compareAndSetNumberOfIdleConnections(int expect, int update) {
        FullConditionData fullExpect = fullConditionDataRef.get();

        if (fullExpect.getIdleConnSize() != expect) {
            return false;
        }

        FullConditionData fullUpdate = new FullConditionData(fullExpect.getMaxPoolSize(), fullExpect.getCurrentPoolSize(), update);
        fullUpdate.checkFull();

        if (fullExpect.isFull()) {
            lockFullPoolLock();
        }

        try {
            if (!fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {
                return false;
            }
        } finally {
            if (fullExpect.isFull()) {
                if (!fullUpdate.isFull()) {
                    signalAllFullPoolCondition();
                }

                unlockFullPoolLock();
            }
        }

        freePoolSize.set(update);

        return true;
    }

    public IntegerBoundedRangeStatisticHolder getFreePoolSizeStatistic() {
        return freePoolSize;
    }

    /*****************************************
     * Disposable Connection Size Methods
     *****************************************/

    public void incrementNumberOfDisposableConnections() {
        // Disposable connections are counted only in this holder and never affect the full
        // snapshot.
        disposableConnectionSizeStat.increase();

    }

    public void decrementNumberOfDisposableConnections() {
        disposableConnectionSizeStat.decrease();

    }

    public int getNumberOfDisposableConnections() {
        // The holder's current value is narrowed to int by the cast.
        return (int) disposableConnectionSizeStat.getCurrent();
    }

    /*****************************************
     * Create Count Methods
     *****************************************/

    public int incrementAndGetCreateCount() {
        // Returns the new total narrowed to int by a cast, so a total above Integer.MAX_VALUE
        // would wrap.
        return (int) createCount.incrementAndGet();
    }

    public CountStatisticHolder getCreateCountStatistic() {
        return createCount;
    }

    /*****************************************
     * Close Count Methods
     *****************************************/

    public void incrementCloseCount() {
        closeCount.increase();
    }

    public CountStatisticHolder getCloseCountStatistic() {
        return closeCount;
    }

    /*****************************************
     * Waiting thread count methods
     *****************************************/

    public void incrementWaitingThreadCount() {
        waitingThreadCount.increase();
    }

    public void decrementWaitingThreadCount() {
        waitingThreadCount.decrease();
    }

    public RangeStatisticHolder getWaitingThreadCountStatistic() {
        return waitingThreadCount;
    }

    /*****************************************
     * Minimum pool size methods
     *****************************************/

    public IntegerBoundedRangeStatisticHolder getMinSizeStatistic() {
        return minPoolSizeStat;
    }

    public void setMinPoolSize(int minPoolSize) {
        // Only the reported bounds change; the minimum takes no part in fullness.
        minPoolSizeStat.setBounds(minPoolSize, minPoolSize);
    }

    /*****************************************
     * Maximum pool size methods
     *****************************************/

    public IntegerBoundedRangeStatisticHolder getMaxSizeStatistic() {
        return maxPoolSizeStat;
    }

    /**
     * A new maximum can start or end the full state without any connection moving; e.g. current
     * 10, idle 0 with max raised from 10 to 12 ends fullness and wakes all waiters, while lowering
     * it to 10 from 12 makes the pool full.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        for (; ; ) {
            FullConditionData fullExpect = fullConditionDataRef.get();
            FullConditionData fullUpdate = new FullConditionData(maxPoolSize, fullExpect.getCurrentPoolSize(), fullExpect.getIdleConnSize());
            fullUpdate.checkFull();

            if (fullExpect.isFull()) {
                lockFullPoolLock();
            }

            try {
                if (fullConditionDataRef.compareAndSet(fullExpect, fullUpdate)) {
                    break;
                }
            } finally {
                if (fullExpect.isFull()) {
                    if (!fullUpdate.isFull()) {
                        signalAllFullPoolCondition();
                    }

                    unlockFullPoolLock();
                }
            }
        }

        // The holders are adjusted after the snapshot, so reporting briefly trails the new limit;
        // the free holder's bounds are left as they are.
        maxPoolSizeStat.setBounds(maxPoolSize, maxPoolSize);
        currentPoolSize.setUpperBound(maxPoolSize);
    }

    /*****************************************
     * Time Statistic methods
     *****************************************/

    public TimeStatisticHolder getWaitTimeStatistic() {
        return waitTimeStat;
    }

    public TimeStatisticHolder getUseTimeStatistic() {
        return useTimeStat;
    }

    public void addToUseTimeStat(long startTime) {
        // startTime must be a System.currentTimeMillis value, since the elapsed milliseconds are
        // computed against the clock here.
        useTimeStat.addData(System.currentTimeMillis() - startTime);
    }

    public void addToWaitTimeStat(long time) {
        // Unlike addToUseTimeStat, the argument is an already measured duration and is recorded as
        // given.
        waitTimeStat.addData(time);
    }

    /*****************************************
     * Disposable Connection Size Statistic
     *****************************************/

    public RangeStatisticHolder getDisposableConnectionSizeStatistic() {
        return this.disposableConnectionSizeStat;
    }

    /*****************************************
     * Full Pool Status methods
     *****************************************/

    public boolean isPoolFull() {
        // Returns the flag stored at the last successful swap; nothing is recomputed here.
        FullConditionData fullExpect = fullConditionDataRef.get();

        return fullExpect.isFull();
    }

    /*****************************************
     * Full Pool Lock and Condition variable methods
     *****************************************/
    public boolean tryLockFullPoolLock(long waitTime, TimeUnit timeUnit) throws InterruptedException {
        // Returns false if the lock was not acquired within the wait, in which case the caller
        // must not call unlockFullPoolLock.
        return fullPoolLock.tryLock(waitTime, timeUnit);
    }

    public void lockInterruptiblyFullPoolLock() throws InterruptedException {
        // An interrupt while waiting for the lock throws InterruptedException, and the lock is not
        // held afterwards.
        fullPoolLock.lockInterruptibly();
    }

    public void lockFullPoolLock() {
        fullPoolLock.lock();
    }

    public void unlockFullPoolLock() {
        // Must be called by the thread that holds the lock; ReentrantLock throws
        // IllegalMonitorStateException otherwise.
        fullPoolLock.unlock();
    }

    public boolean awaitFullPoolCondition(long time, TimeUnit unit) throws InterruptedException {
        // The caller must hold fullPoolLock; await releases it while waiting, reacquires it before
        // returning, and returns false when the time ran out. Wakeups can be spurious, so
        // isPoolFull should be checked again afterwards.
        return fullPoolCondition.await(time, unit);
    }

    public void signalFullPoolCondition() {
        // Wakes at most one waiter, and the caller must hold fullPoolLock, as the size methods do
        // when they call it.
        fullPoolCondition.signal();
    }

    public void signalAllFullPoolCondition() {
        fullPoolCondition.signalAll();
    }

    /**
     * Snapshot of the three counts plus the derived full flag; an instance stored in
     * fullConditionDataRef is replaced, never edited.
     */
    static class FullConditionData {
        private int maxPoolSize;

        private int currentPoolSize;

        private int idleConnSize;

        private boolean full;

        /**
         * The full flag stays false here; checkFull has to run before the snapshot is published.
         */
        public FullConditionData(int maxPoolSize, int currentPoolSize, int idleConnSize) {
            this.maxPoolSize = maxPoolSize;
            this.currentPoolSize = currentPoolSize;
            this.idleConnSize = idleConnSize;
        }

        /**
         * Copies the counts but not the flag, so the copy also needs checkFull before use.
         */
        public FullConditionData(FullConditionData fullConditionData) {
            this.maxPoolSize = fullConditionData.maxPoolSize;
            this.currentPoolSize = fullConditionData.currentPoolSize;
            this.idleConnSize = fullConditionData.idleConnSize;
        }

        public boolean checkFull() {
            // Full means there is no room to create a connection (current at or above max) and
            // nothing idle to hand out; e.g. max 10, current 10, idle 0 is full, while idle 1 or
            // current 9 is not.
            full = currentPoolSize >= maxPoolSize && idleConnSize == 0;

            return full;
        }

        public int getMaxPoolSize() {
            return maxPoolSize;
        }

        public int getCurrentPoolSize() {
            return currentPoolSize;
        }

        public int getIdleConnSize() {
            return idleConnSize;
        }

        public boolean isFull() {
            return full;
        }
    }
}
