/*
 * Limits how many remote calls run at once against one container and counts how many are in
 * progress. beforeInvoke blocks a caller until the active count is below the ticket limit, then
 * counts it in. afterInvoke counts it out, wakes one blocked caller, and wakes every
 * waitUntilEmpty caller once the count reaches zero. Both paths also record the calling thread
 * with the current ActiveManager, when there is one, and take or return its ticket. The count and
 * both conditions share one lock, and each successful beforeInvoke is expected to be matched by
 * one afterInvoke on the same thread.
 */
package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.EJBException;

import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.RemoteInvocationManager;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.ejbserver.EJBThread;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class RemoteInvocationManagerImpl implements RemoteInvocationManager {

    private static final JeusLogger rmiLogger =
            EJBLoggers.getLogger("jeus.ejb.rmi");

    private static final JeusLogger containerLogger =
            EJBLoggers.getLogger("jeus.ejb.container");

    private final ReentrantLock lock;
    /**
     * Signalled once per finished call, so one blocked beforeInvoke caller can recheck the limit.
     */
    private final Condition ticketCondition;
    /**
     * Signalled to all waiters when the active count drops to zero; waitUntilEmpty waits on it.
     */
    private final Condition emptyCondition;

    private final AbstractContainer container;
    private final String ejbId;
    /**
     * Maximum number of concurrent invocations; zero means no limit, because the wait loop in
     * beforeInvoke only runs when this is positive.
     */
    private final int maxTicket;

    /**
     * Number of calls that passed beforeInvoke and have not yet run afterInvoke; changed only
     * while holding lock.
     */
    private int count;

    /**
     * 600000 ms is ten minutes, the longest each wait for a ticket lasts before beforeInvoke gives
     * up with a RemoteException.
     */
    private static final long TICKET_MAX_WAIT_TIME = 600000L;

    public RemoteInvocationManagerImpl(AbstractContainer container,
                                       int max) {

        // A fair lock hands the lock to the longest-waiting thread, so blocked callers get in
        // roughly in arrival order.
        this.lock = new ReentrantLock(true);
        this.ticketCondition = lock.newCondition();
        this.emptyCondition = lock.newCondition();

        this.container = container;
        // Any non-positive max, such as -1, becomes 0, which turns the limit off.
        if (max <= 0) {
            maxTicket = 0;
        } else {
            this.maxTicket = max;
        }

        ejbId = container.getEJBId();
    }

    public void beforeInvoke() throws Exception {
        Thread currentThread = Thread.currentThread();
        ActiveManager activeManager = ActiveManager.currentActiveManager();
        // Built before locking so that, if getting a ticket fails, the same thread id can be
        // withdrawn from the ActiveManager in the catch block.
        EJBThread ejbThread = new EJBThread(currentThread, System.identityHashCode(container), System.currentTimeMillis());

        // record this thread as active
        if (activeManager != null)
            activeManager.addEJBThread(ejbThread);

        if (rmiLogger.isLoggable(JeusMessage_EJB12._9213_LEVEL))
            rmiLogger.log(JeusMessage_EJB12._9213_LEVEL, JeusMessage_EJB12._9213, new Object[]{ejbId, currentThread});

        try {
            // Interruptible, so a caller stuck behind the lock can be cancelled; the
            // InterruptedException then goes through the catch below.
            lock.lockInterruptibly();
            try {
                // A loop rather than an if, because another caller may take the freed slot first.
                // Example: with maxTicket 2 and count 2, a third caller waits here until an
                // afterInvoke drops count to 1.
                while (maxTicket > 0 && count >= maxTicket) {
                    if (rmiLogger.isLoggable(JeusMessage_EJB12._9201_LEVEL))
                        rmiLogger.log(JeusMessage_EJB12._9201_LEVEL, JeusMessage_EJB12._9201, new Object[]{ejbId, currentThread});

                    // await returns false when the time runs out without a signal; the lock is
                    // held again on return either way.
                    if (!ticketCondition.await(TICKET_MAX_WAIT_TIME, TimeUnit.MILLISECONDS)) {
                        // acquiring the ticket timed out
                        if (rmiLogger.isLoggable(JeusMessage_EJB12._9202_LEVEL))
                            rmiLogger.log(JeusMessage_EJB12._9202_LEVEL, JeusMessage_EJB12._9202, new Object[]{ejbId, currentThread});
                        throw new RemoteException("timeout - could not acquire thread ticket");
                    }
                }


                // The ActiveManager ticket is taken only after this caller has passed the local
                // limit.
                if (activeManager != null){
                    activeManager.getTicket();
                    //set the thread's state after successfully getting ticket
                    activeManager.setThreadStateToActive(currentThread.getId());
                }

                count++;

                if (rmiLogger.isLoggable(JeusMessage_EJB12._9214_LEVEL))
                    rmiLogger.log(JeusMessage_EJB12._9214_LEVEL, JeusMessage_EJB12._9214,
                            new Object[]{ejbId, currentThread, Integer.valueOf(count)});
            } finally {
                lock.unlock();
            }
        } catch (Exception e) {
            // On any failure, such as a timeout, an interrupt or an error from the ActiveManager,
            // the thread record added above is withdrawn before rethrowing, so no thread stays
            // listed as active for a call that never started.
            if (activeManager != null) {
                try {
                    activeManager.removeEJBThread(ejbThread.getThreadId());
                } catch (EJBException ejbEx) {
                    // Only printed, so the original exception is the one rethrown.
                    ejbEx.printStackTrace();
                }
            }
            throw e;
        }
    }

    /**
     * Looks the thread up by the current thread's id, so it must run on the thread that called
     * beforeInvoke.
     */
    public void afterInvoke() {
        Thread currentThread = Thread.currentThread();
        ActiveManager activeManager = ActiveManager.currentActiveManager();

        if (activeManager != null) {
            try {
                activeManager.removeEJBThread(currentThread.getId());
            } catch (EJBException ejbEx) {
                ejbEx.printStackTrace();
            }
        }

        if (rmiLogger.isLoggable(JeusMessage_EJB12._9215_LEVEL))
            rmiLogger.log(JeusMessage_EJB12._9215_LEVEL, JeusMessage_EJB12._9215, new Object[]{ejbId, currentThread});

        // Plain lock rather than lockInterruptibly, so an interrupted thread still decrements the
        // count and wakes waiters.
        lock.lock();
        try {
            // Any error from returning the ActiveManager ticket is printed and swallowed so the
            // count below is still decremented.
            try {
                if (activeManager != null)
                    activeManager.returnTicket();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            count--;
            assert count >= 0;


            if (rmiLogger.isLoggable(JeusMessage_EJB12._9216_LEVEL))
                rmiLogger.log(JeusMessage_EJB12._9216_LEVEL, JeusMessage_EJB12._9216,
                        new Object[]{ejbId, currentThread, Integer.valueOf(count)});

            // signal rather than signalAll: one call finished, so one slot is free for one waiting
            // caller.
            ticketCondition.signal();
            if (count == 0) {
                if (rmiLogger.isLoggable(JeusMessage_EJB12._9217_LEVEL))
                    rmiLogger.log(JeusMessage_EJB12._9217_LEVEL, JeusMessage_EJB12._9217, new Object[]{ejbId, currentThread});

                // Every waitUntilEmpty caller waits for the same zero state, so all of them are
                // woken.
                emptyCondition.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true if the active count reaches zero within timeoutMillis, including time spent
     * getting the lock. Returns false if the lock or the wait times out, or if the thread is
     * interrupted while waiting on the condition; an interrupt while waiting for the lock is
     * thrown.
     */
    public boolean waitUntilEmpty(long timeoutMillis) throws InterruptedException {
        LeftTime leftTime = new LeftTime(timeoutMillis);
        if (lock.tryLock(leftTime.leftTime(), TimeUnit.MILLISECONDS)) {
            if (containerLogger.isLoggable(JeusMessage_EJB12._9218_LEVEL))
                containerLogger.log(JeusMessage_EJB12._9218_LEVEL, JeusMessage_EJB12._9218);

            try {
                leftTime.check();

                // A loop rather than an if, because await can return spuriously or after another
                // invocation has started again.
                while (count > 0) {
                    if (containerLogger.isLoggable(JeusMessage_EJB12._9219_LEVEL))
                        containerLogger.log(JeusMessage_EJB12._9219_LEVEL, JeusMessage_EJB12._9219);

                    // The remaining time, not the full timeout, is passed to each wait, so
                    // repeated wakeups cannot stretch the total past timeoutMillis.
                    if (!emptyCondition.await(leftTime.check(), TimeUnit.MILLISECONDS)) {
                        if (containerLogger.isLoggable(JeusMessage_EJB12._9220_LEVEL))
                            containerLogger.log(JeusMessage_EJB12._9220_LEVEL, JeusMessage_EJB12._9220);

                        return false;
                    }
                }

                return true;
            } catch (InterruptedException ie) {
                // An interrupt during the wait is reported as not empty rather than rethrown.
                return false;
            } finally {
                lock.unlock();
            }
        } else {
            if (containerLogger.isLoggable(JeusMessage_EJB12._9221_LEVEL))
                containerLogger.log(JeusMessage_EJB12._9221_LEVEL, JeusMessage_EJB12._9221);

            return false;
        }
    }

    public int getMaxTicket() {
        return maxTicket;
    }

    public int getActiveCount() {
        return count;
    }
}
