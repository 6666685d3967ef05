/*
 * Tracks the transactions still open against a container so that a caller can wait for all of them
 * to finish. associateTransaction registers a Dissociator the first time a transaction is seen.
 * When the transaction completes, its afterCompletion removes the transaction from the set and,
 * once the set is empty, wakes every waitUntilEmpty caller. The set and its condition share one
 * lock.
 */
package jeus.ejb.container;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import jeus.ejb.EJBLoggers;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class TransactionAssociationManager {

    private static final JeusLogger logger =
            EJBLoggers.getLogger("jeus.ejb.container");

    /**
     * HashSet keeps each transaction at most once, judged by its equals and hashCode, so it gets
     * only one Dissociator.
     */
    private final Set<Transaction> transactions = new HashSet<Transaction>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition emptyCondition = lock.newCondition();

    public void associateTransaction(Transaction tx) {
        if (logger.isLoggable(JeusMessage_EJB12._9222_LEVEL))
            logger.log(JeusMessage_EJB12._9222_LEVEL, JeusMessage_EJB12._9222, tx);

        lock.lock();
        try {
            // A transaction already in the set is skipped so that it does not get a second
            // synchronization.
            if (!transactions.contains(tx)) {
                if (logger.isLoggable(JeusMessage_EJB12._9223_LEVEL))
                    logger.log(JeusMessage_EJB12._9223_LEVEL, JeusMessage_EJB12._9223, tx);

                try {
                    // Registration comes before add. If registerSynchronization throws, the
                    // transaction never enters the set, so no waiter is left expecting an
                    // afterCompletion for it.
                    tx.registerSynchronization(new Dissociator(tx));
                    transactions.add(tx);

                    if (logger.isLoggable(JeusMessage_EJB12._9224_LEVEL))
                        logger.log(JeusMessage_EJB12._9224_LEVEL, JeusMessage_EJB12._9224, tx);
                } catch (Exception e) {
                    // The failure is only logged; the caller carries on without the association.
                    if (logger.isLoggable(JeusMessage_EJB12._9225_LEVEL))
                        logger.log(JeusMessage_EJB12._9225_LEVEL, JeusMessage_EJB12._9225, tx, e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reached from Dissociator.afterCompletion. Removing a transaction that is not in the set
     * changes nothing, and waiters are woken whenever the set is empty after the removal.
     */
    void dissociateTransaction(Transaction tx) {
        if (logger.isLoggable(JeusMessage_EJB12._9226_LEVEL))
            logger.log(JeusMessage_EJB12._9226_LEVEL, JeusMessage_EJB12._9226, tx);

        lock.lock();
        try {
            transactions.remove(tx);
            if (transactions.size() == 0) {
                if (logger.isLoggable(JeusMessage_EJB12._9227_LEVEL))
                    logger.log(JeusMessage_EJB12._9227_LEVEL, JeusMessage_EJB12._9227, tx);

                emptyCondition.signalAll();
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns true if no transactions remain within timeoutMillis, including time spent getting
     * the lock, and false if the lock or the wait times out. An interrupt while waiting is thrown
     * to the caller.
     */
    boolean waitUntilEmpty(long timeoutMillis) throws InterruptedException {
        if (logger.isLoggable(JeusMessage_EJB12._9228_LEVEL))
            logger.log(JeusMessage_EJB12._9228_LEVEL, JeusMessage_EJB12._9228);

        LeftTime leftTime = new LeftTime(timeoutMillis);
        if (lock.tryLock(leftTime.leftTime(), TimeUnit.MILLISECONDS)) {
            if (logger.isLoggable(JeusMessage_EJB12._9230_LEVEL))
                logger.log(JeusMessage_EJB12._9230_LEVEL, JeusMessage_EJB12._9230);

            try {
                // An already empty set returns at once without waiting.
                if (transactions.size() == 0) {
                    if (logger.isLoggable(JeusMessage_EJB12._9231_LEVEL))
                        logger.log(JeusMessage_EJB12._9231_LEVEL, JeusMessage_EJB12._9231);
                    return true;
                }

                if (logger.isLoggable(JeusMessage_EJB12._9232_LEVEL))
                    logger.log(JeusMessage_EJB12._9232_LEVEL, JeusMessage_EJB12._9232);

                leftTime.check();

                // The set is rechecked after every wakeup, so a spurious wakeup or a new
                // association keeps the wait going within the remaining time.
                while (transactions.size() != 0) {
                    // A false result means the remaining time ran out with transactions still
                    // open.
                    if (!emptyCondition.await(leftTime.check(), TimeUnit.MILLISECONDS)) {
                        if (logger.isLoggable(JeusMessage_EJB12._9233_LEVEL))
                            logger.log(JeusMessage_EJB12._9233_LEVEL, JeusMessage_EJB12._9233);
                        return false;
                    }
                }

                if (logger.isLoggable(JeusMessage_EJB12._9234_LEVEL))
                    logger.log(JeusMessage_EJB12._9234_LEVEL, JeusMessage_EJB12._9234);
                return true;
            } finally {
                lock.unlock();
            }
        } else {
            if (logger.isLoggable(JeusMessage_EJB12._9229_LEVEL))
                logger.log(JeusMessage_EJB12._9229_LEVEL, JeusMessage_EJB12._9229);
            return false;
        }
    }

    // ==== inner classes ==== //


    private class Dissociator implements Synchronization {

        private Transaction tx;

        Dissociator(Transaction tx) {
            this.tx = tx;
        }

        /**
         * Nothing is needed before completion; only the end of the transaction matters.
         */
        public void beforeCompletion() {
        }

        /**
         * The status is ignored, so a commit and a rollback both remove the transaction from the
         * set.
         */
        public void afterCompletion(int status) {
            if (logger.isLoggable(JeusMessage_EJB12._9235_LEVEL))
                logger.log(JeusMessage_EJB12._9235_LEVEL, JeusMessage_EJB12._9235, tx);

            dissociateTransaction(tx);
        }
    }
}
