/*
 * Tracks in-flight requests and per-session-container activity under one ReentrantLock, and wakes
 * waiters when activity ends. Callers pair increaseRequestCount with decreaseRequestCount, and
 * increaseSessionCount with decreaseSessionCount. Until a GracefulUndeployer is set, reaching zero
 * requests signals the condition that waitUntilCompleteCall waits on. Once one is set, its
 * signalNoMoreAccess is called instead, outside the lock, but only when the request count and the
 * session flag sum are both zero.
 */
package jeus.application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jeus.deploy.deployer.GracefulUndeployer;
import jeus.ejb.container3.SessionContainer;
import jeus.util.LeftTime;

public class RequestCountInfo {
    private volatile int requestCount = 0;
    /**
     * Values are flags of 0 or 1 rather than counts, and the helper below sums them into the
     * number of busy containers.
     */
    private volatile Map<SessionContainer, Integer> sessionCountMap = new HashMap<SessionContainer, Integer>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition completeCallCondition = lock.newCondition();

    private final AtomicReference<GracefulUndeployer> gracefulUndeployerRef = new AtomicReference<GracefulUndeployer>();

    public void increaseRequestCount() {
        lock.lock();
        try {
            requestCount++;
        } finally {
            lock.unlock();
        }
    }

    public void increaseSessionCount(SessionContainer sessionContainer) {
        lock.lock();
        try {
            // Sets the flag to 1 instead of adding to it, so two increases for one container
            // followed by a single decrease leave that container at 0.
            sessionCountMap.put(sessionContainer, 1);
        } finally {
            lock.unlock();
        }
    }

    public void decreaseRequestCount() {
        lock.lock();
        boolean shouldSignal = false;
        GracefulUndeployer gracefulUndeployer = gracefulUndeployerRef.get();
        try {
            requestCount--;
            if (requestCount == 0) {
                if (gracefulUndeployer == null) {
                    completeCallCondition.signalAll();
                } else {
                    // With an undeployer set, zero requests alone is not enough: every session
                    // container flag must also be 0.
                    if (getTheNumberOfSessionContainersCountIsNotZero() == 0) {
                        shouldSignal = true;
                    }
                }
            }
        } finally {
            lock.unlock();
        }

        // The undeployer is called only after the lock has been released, so its handling never
        // runs while this lock is held.
        if (shouldSignal) {
            gracefulUndeployer.signalNoMoreAccess();
        }
    }

    public void decreaseSessionCount(SessionContainer sessionContainer) {
        lock.lock();
        boolean shouldSignal = false;
        GracefulUndeployer gracefulUndeployer = gracefulUndeployerRef.get();
        try {
            // Clears the flag to 0, and the same zero checks as decreaseRequestCount follow, even
            // if no request just ended.
            sessionCountMap.put(sessionContainer, 0);
            if (requestCount == 0) {
                if (gracefulUndeployer == null) {
                    completeCallCondition.signalAll();
                } else {
                    if (getTheNumberOfSessionContainersCountIsNotZero() == 0) {
                        shouldSignal = true;
                    }
                }
            }
        } finally {
            lock.unlock();
        }

        if (shouldSignal) {
            gracefulUndeployer.signalNoMoreAccess();
        }
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public int getRequestAndSessionCount() {
        lock.lock();
        try {
            return requestCount + getTheNumberOfSessionContainersCountIsNotZero();
        } finally {
            lock.unlock();
        }
    }

    public void setGracefulUndeployer(GracefulUndeployer gracefulUndeployer) {
        gracefulUndeployerRef.set(gracefulUndeployer);
    }

    /**
     * Returns true once requestCount is zero or below, and false if the lock can't be taken within
     * the timeout or the await runs out of time. Example: with 1000 ms and the last request ending
     * after 300 ms, signalAll wakes the await, the loop rechecks the count and returns true.
     */
    public boolean waitUntilCompleteCall(long timeoutMillis) throws InterruptedException {
        LeftTime leftTime = new LeftTime(timeoutMillis);

        if (!lock.tryLock(leftTime.leftTime(), TimeUnit.MILLISECONDS)) {
            return false;
        }

        try {
            do {
                leftTime.check();
                // A negative count also counts as complete.
                if (requestCount <= 0) {
                    return true;
                }
            } while (completeCallCondition.await(leftTime.leftTime(), TimeUnit.MILLISECONDS));
        } finally {
            lock.unlock();
        }

        return false;
    }

    /**
     * Registers the container with flag 0, so it adds nothing to the sum until
     * increaseSessionCount runs.
     */
    public void addSessionContainer(SessionContainer sessionContainer) {
        sessionCountMap.put(sessionContainer, 0);
    }

    /**
     * Takes the lock again even when the caller already holds it, which a ReentrantLock allows for
     * the same thread.
     */
    private int getTheNumberOfSessionContainersCountIsNotZero() {
        lock.lock();
        try {
            int count = 0;
            for (Map.Entry<SessionContainer, Integer> entry : sessionCountMap.entrySet()) {
                count += entry.getValue();
            }
            return count;
        } finally {
            lock.unlock();
        }
    }
}
