/*
 * Blocks an EAR undeploy until every module reports it can be undeployed or the graceful timeout
 * runs out. waitForCompletion registers this object with each module, then sleeps on a condition.
 * Modules call signalNoMoreAccess to wake it so it can recheck them. The lock makes registration
 * and each recheck atomic with respect to those signals.
 */
package jeus.deploy.deployer;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.util.LeftTime;

class EARGracefulUndeployer implements GracefulUndeployer {
    /**
     * Held across registration and the checks, so a signal sent between a check and the await
     * blocks until await releases the lock and cannot be lost.
     */
    private final Lock checkLock = new ReentrantLock();
    private final Condition noMoreAccessCondition = checkLock.newCondition();

    private final Collection<ModuleDeployer> moduleDeployers;
    private final LeftTime gracefulTimeoutLeftTime;

    EARGracefulUndeployer(Collection<ModuleDeployer> moduleDeployers, LeftTime gracefulTimeoutLeftTime) {
        this.moduleDeployers = moduleDeployers;
        this.gracefulTimeoutLeftTime = gracefulTimeoutLeftTime;
    }

    @Override
    public void signalNoMoreAccess() {
        checkLock.lock();
        try {
            noMoreAccessCondition.signal();
        } finally {
            checkLock.unlock();
        }
    }

    @Override
    public void signalAllServerSideSessionsAreDestroyed() {
        // completion is decided by the modules' undeployable state only
    }

    public void waitForCompletion() {
        checkLock.lock();
        try {
            for (ModuleDeployer moduleDeployer : moduleDeployers) {
                moduleDeployer.setGracefulUndeployerRef(this);
            }

            // Every module is rechecked after each wake-up, because a signal from one module, a
            // timeout or a spurious wake-up does not mean all modules are done.
            while (true) {
                boolean allModulesAreUndeployable = true;
                for (ModuleDeployer moduleDeployer : moduleDeployers) {
                    if (!moduleDeployer.isUndeployable()) {
                        allModulesAreUndeployable = false;
                        break;
                    }
                }

                if (!allModulesAreUndeployable) {
                    try {
                        // The wait is bounded by the remaining graceful time, so the loop also
                        // progresses without any signal.
                        noMoreAccessCondition.await(gracefulTimeoutLeftTime.leftTime(), TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        gracefulTimeoutLeftTime.check();
                        return;
                    }

                    gracefulTimeoutLeftTime.check();
                }

                // Exits once all modules are undeployable or no time is left, whichever comes
                // first.
                if (allModulesAreUndeployable || gracefulTimeoutLeftTime.leftTime() <= 0) {
                    break;
                }
            }
        } finally {
            checkLock.unlock();
        }
    }

    @Override
    public AbstractDeployer getOldDeployer() {
        return null;
    }
}
