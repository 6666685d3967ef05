package jeus.server.admin.config;

import jeus.security.base.Subject;
import jeus.security.impl.login.CommonLoginService;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;

/**
 * Holds at most one subject as the configuration editor; holders are compared by principal, so two
 * sessions of the same user both count as holding the lock. Waiters block on the
 * ConfigurationManager instance, not on this object.
 */
public class ConfigurationLock {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.config.admin");
    /**
     * Null means unlocked. Volatile makes a set or clear visible to other threads, but
     * check-then-set in tryLock is not atomic.
     */
    private volatile Subject lockHolderUser;

    /**
     * checks if current user has already possessed this configuration lock
     *
     * @return true if current user has lock, otherwise false
     */
    public boolean currentUserHasLock() {
        // The real subject is unwrapped before comparing, so a wrapping subject and its real
        // subject are matched by the same principal.
        Subject subject = CommonLoginService.doGetCurrentSubject();
        if (subject != null) {
            subject = subject.getRealSubject();
        }

        if (lockHolderUser != null && subject != null) {
            if (lockHolderUser.getPrincipal().equals(subject.getPrincipal())) {
                return true;
            }
        }

        // Logs the holder (if any) and the caller, with "nobody" when no subject is bound to the
        // thread.
        if (logger.isLoggable(JeusMessage_Configuration._100_LEVEL)) {
            if (lockHolderUser != null) {
                logger.log(JeusMessage_Configuration._100_LEVEL, JeusMessage_Configuration._100, lockHolderUser.getPrincipal().getName());
            }

            logger.log(JeusMessage_Configuration._101_LEVEL, JeusMessage_Configuration._101, subject == null ? "nobody" : subject.getPrincipal().getName());
        }

        return false;
    }

    /**
     * non-exclusive try lock method.
     *
     * @return if lock acquired, return true, otherwise false.
     * @see {@link #tryLock(boolean)}
     */
    public boolean tryLock() {
        return tryLock(false);
    }

    /**
     * try lock configuration
     *
     * @param isExclusive - if true, fail when the lock is already held, even by the current user
     * @return true if successful lock acquired. Otherwise false
     */
    public synchronized boolean tryLock(boolean isExclusive) {
        Subject subject = CommonLoginService.doGetCurrentSubject();
        if (subject != null) {
            subject = subject.getRealSubject();
        }

        // First caller takes the lock. A null current subject never becomes the holder.
        if (lockHolderUser == null && subject != null) {
            lockHolderUser = subject;

            if (logger.isLoggable(JeusMessage_Configuration._102_LEVEL)) {
                logger.log(JeusMessage_Configuration._102_LEVEL, JeusMessage_Configuration._102, lockHolderUser.getPrincipal().getName());
            }

            return true;
        } else {
            if (isExclusive) {
                return false;
            } else {
                // Non-exclusive re-entry succeeds only when the caller's principal equals the
                // holder's; no count is kept, so one unlock releases it for every re-entry.
                return currentUserHasLock();
            }
        }
    }

    /**
     * non-exclusive try lock method with timeout.
     *
     * @param milliTimeout - lock timeout milliseconds
     * @return if lock acquired, return true, otherwise false.
     * @throws InterruptedException - if interrupted while waiting for the lock
     */
    public boolean tryLock(long milliTimeout) throws InterruptedException {
        return tryLock(milliTimeout, false);
    }

    /**
     * try lock configuration with timeout option
     *
     * @param milliTimeout - lock timeout milli seconds. 0 or negative means return immediately
     * @param isExclusive  - if true, fail when the lock is already held, even by the current user
     * @return return true if successfully locked, otherwise return false
     * @throws InterruptedException - if interrupted while waiting for the lock
     */
    public boolean tryLock(long milliTimeout, boolean isExclusive) throws InterruptedException {

        // Fast path: no waiting when the lock is free or already held by this principal.
        boolean acquiredLock = tryLock(isExclusive);

        if (acquiredLock) {
            return true;
        }

        if (milliTimeout <= 0) {
            return false;
        }

        long currentTimeout = milliTimeout;

        // Must use the same monitor that unlock notifies; waiting on any other object would only
        // end by timeout.
        synchronized (ConfigurationManager.getInstance()) {
            long before, after;
            // Loop guards against spurious wakeups and notifies that another thread wins first.
            while (lockHolderUser != null) {
                if(currentTimeout <= 0) {
                    break;
                }
                before = System.currentTimeMillis();
                ConfigurationManager.getInstance().wait(currentTimeout);
                after = System.currentTimeMillis();
                // Remaining time shrinks by the elapsed wall time, e.g. 5000 ms timeout, woken
                // after 1200 ms, waits again for at most 3800 ms.
                currentTimeout -= (after - before);
            }
            if (logger.isLoggable(JeusMessage_Configuration._104_LEVEL)) {
                logger.log(JeusMessage_Configuration._104_LEVEL, JeusMessage_Configuration._104);
            }

            // Final attempt even after timeout, since the lock may have been freed right as the
            // wait ended.
            return tryLock(isExclusive);
        }
    }

    /**
     * should be called after finish configuration editing.
     */
    public void unlock() {
        // Unlocking an unheld lock is a no-op. The caller's identity is not checked, so any caller
        // can release another user's lock.
        if(lockHolderUser == null) {
            return;
        }
        
        if (logger.isLoggable(JeusMessage_Configuration._106_LEVEL)) {
            logger.log(JeusMessage_Configuration._106_LEVEL, JeusMessage_Configuration._106, lockHolderUser.getPrincipal().getName());
        }
        
        // Cleared before notifying, so a woken waiter sees the null holder when its loop condition
        // is rechecked.
        lockHolderUser = null;
        synchronized (ConfigurationManager.getInstance()) {
            // notify wakes one waiter only; others keep waiting until their own timeout or the
            // next unlock.
            ConfigurationManager.getInstance().notify();
        }
    }

    /**
     * does nothing.
     */
    public void interruptToLockHoder() {

    }

    /**
     * get this lock's lock holder user. if no one locked this lock, return is null.
     *
     * @return lock holder's username or null if no one locked this lock.
     */
    public String getLockHolder() {
        // Null when unlocked or when the holder has no principal.
        if (lockHolderUser != null && lockHolderUser.getPrincipal() != null) {
            return lockHolderUser.getPrincipal().getName();
        }
        return null;
    }
}
