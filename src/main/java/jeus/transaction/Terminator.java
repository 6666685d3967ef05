package jeus.transaction;

import java.util.logging.Level;

import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.root.RootCoordinator;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusTMProperties;

/**
 * This class implements transaction commit and abort management.
 *
 * @see jeus.transaction.Coordinator
 */
public final class Terminator {
    /**
     * logger for this class
     */
    private static final transient JeusLogger logger = JeusLogger
            .getLogger("jeus.transaction");

    /**
     * This method is called when a transaction is committed.
     *
     * <li> If coord is not valid, throws IllegalStateException. </li>
     * <li> If rollback only is set, rolls back and throws RollbackException. </li>
     * <li> If no resource is enlisted, invokes afterCompletion(); if one resource is enlisted,
     *      commits it in one phase. </li>
     * <li> If more than one resources is enlisted, acts as two-phase commit protocol to commit. </li>
     *
     *
     * @param coord the coordinator of the transaction
     *
     * @throws java.lang.IllegalStateException this IllegalStateException is thrown when things are abnormal.
     * @throws javax.transaction.RollbackException this RollbackException is thrown when transaction was aborted.
     * @throws javax.transaction.HeuristicMixedException this HeuristicMixedException is thrown when transaction was partially commited and rolled back.
     */
    public static void commit(RootCoordinator coord)
            throws IllegalStateException, RollbackException,
            HeuristicMixedException {
        // The finally block always dissociates the transaction id from the thread, whether commit
        // succeeds or throws.
        try {
            // COMMIT THE TRANSACTION
            if (coord == null) {
                if (logger.isLoggable(JeusMessage_TM3._5101_LEVEL))
                    logger.logp(JeusMessage_TM3._5101_LEVEL, "Terminator",
                            "commit", JeusMessage_TM3._5101);
                try {
                    // A null argument means the coordinator bound to the calling thread is
                    // committed.
                    coord = (RootCoordinator) TMServer.getCoordinator();
                } catch (InvalidTransactionException ite) {

                    // The transaction has already timed out.

                    if (logger.isLoggable(JeusMessage_TM3._5102_LEVEL))
                        logger.logp(JeusMessage_TM3._5102_LEVEL, "Terminator",
                                "commit", JeusMessage_TM3._5102);
                    throw new IllegalStateException(
                            "this transaction is already timeout.");
                }
            } else {
                if (logger.isLoggable(JeusMessage_TM3._5103_LEVEL))
                    logger.logp(JeusMessage_TM3._5103_LEVEL, "Terminator",
                            "commit", JeusMessage_TM3._5103, coord);
            }
            // Reached when the thread has no coordinator at all.
            if (coord == null) {
                if (logger.isLoggable(JeusMessage_TM3._5104_LEVEL))
                    logger.logp(JeusMessage_TM3._5104_LEVEL, "Terminator",
                            "commit", JeusMessage_TM3._5104);
                throw new IllegalStateException(ErrorMsgManager
                        .getLocalizedString(JeusMessage_TM3._5104));
            }

            if (logger.isLoggable(JeusMessage_TM3._5105_LEVEL))
                logger.logp(JeusMessage_TM3._5105_LEVEL, "Terminator", "commit",
                        JeusMessage_TM3._5105, coord.getGTID());
            //begin to prepare phase, therefore cancel timer!
            coord.cancelActiveTimer();
            // Synchronization and RollbackOnly
            try {
                // Synchronizations run before any resource is touched, and the rollback-only check
                // below comes after them because a synchronization may set it.
                coord.beforeCompletion();
            } catch (IllegalStateException ise) {
                // Timer thread has just terminated.
                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                    logger.logp(JeusMessage_TM3._5106_LEVEL, "Terminator",
                            "commit", JeusMessage_TM3._5106, new String[]{
                            "commit()", coord.getGTID().toString(),
                            TxStatus.getState(coord.getStatus())}, ise);
                // The thread context is dropped before throwing because the coordinator is no
                // longer usable.
                TMServer.disconnectContext();// in abnormal case, this coord is
                // not valid now.
                // Synchronization has failed, so set result as failure.
                if  (coord.isRollbackOnlyBySystem()) {
                    SystemRollbackException systemRollbackException = new SystemRollbackException(JeusMessageBundles.getMessage(JeusMessage_TM3._5125,
                            TxStatus.getState(coord.getStatus())));
                    systemRollbackException.initCause(ise);
                    throw systemRollbackException;
                }
                RollbackException rollbackException = new RollbackException(JeusMessageBundles.getMessage(JeusMessage_TM3._5125,
                        TxStatus.getState(coord.getStatus())));
                rollbackException.initCause(ise);
                throw rollbackException;
            }

            // If RollbackOnly is set, fails
            if (coord.isRollbackOnly()) {
                GTID gtid = coord.getGTID();
                // timedOut only selects the message text; a null GTID counts as not timed out.
                boolean timedOut = gtid != null ? gtid.isActiveTimedOut()
                        : false;

                if (logger.isLoggable(JeusMessage_TM3._5107_LEVEL))
                    logger.logp(JeusMessage_TM3._5107_LEVEL, "Terminator",
                            "commit", JeusMessage_TM3._5107, new String[]{
                            gtid == null ? "null" : gtid.toString(),
                            String.valueOf(timedOut)});
                try {
                    // Rollback failures are ignored here because the outcome reported is rollback
                    // in any case.
                    coord.rollback();
                } catch (IllegalStateException ise) {
                    // Timer thread has just terminated.
                    // Ignore it
                } catch (TMException tme) {
                    // Resource(s) has been rolled back automatically.
                    // Ignore it
                }
                // The coordinator is destroyed before the exception is built; the
                // isRollbackOnlyBySystem check below still reads it after destroy.
                coord.destroy();

                String message;
                if (timedOut)
                    message = JeusMessageBundles.getMessage(JeusMessage_TM3._5406);
                else
                    message = JeusMessageBundles.getMessage(JeusMessage_TM3._5410);
                // Rollback-only was set by the system
                if (coord.isRollbackOnlyBySystem())
                    throw new SystemRollbackException(message);
                // default
                throw new RollbackException(message);
            }

            // Result codes used below: COMMIT committed, ROLLBACK rolled back,
            // ROLLBACK_IN_BEFORE_COMPLETION rolled back by the system, HEURISTIC heuristic; anything
            // else ends in IllegalStateException.
            byte coordResult = TxStatus.COMMIT;
            Throwable nestedException = null;
            // 0 resources: only synchronizations are completed. 1 resource: one-phase commit
            // unless USE_2PC_ALWAYS. 2 or more: prepare, then commit.
            switch (coord.getNumResources()) {
                case 0:
                    if (logger.isLoggable(JeusMessage_TM3._5108_LEVEL))
                        logger.logp(JeusMessage_TM3._5108_LEVEL, "Terminator",
                                "commit", JeusMessage_TM3._5108, coord.getGTID());
                    try {
                        // STATUS_COMMITTED, passed to afterCompletion here, is the same status
                        // value used on every successful-commit path in this class.
                        coord.afterCompletion(Status.STATUS_COMMITTED);
                        coordResult = TxStatus.COMMIT;
                    } catch (IllegalStateException ise) {
                        // Not active
                        // Ignore it, just commit
                        coordResult = TxStatus.COMMIT;
                    } catch (SystemException ste) {
                        // This is bad.
                        // There is no resource, so commit() will be called
                        // successfully. But failed, so HeuristicHazard.
                        coordResult = TxStatus.HEURISTIC;
                        nestedException = ste;
                    }
                    break;
                case 1:
                    // With USE_2PC_ALWAYS set, the case falls through into default so even a
                    // single resource is prepared first.
                    if (JeusTMProperties.USE_2PC_ALWAYS) {
                        // fall through to two-phase commit
                    } else {
                        if (logger.isLoggable(JeusMessage_TM3._5109_LEVEL))
                            logger.logp(JeusMessage_TM3._5109_LEVEL,
                                    "Terminator", "commit",
                                    JeusMessage_TM3._5109, coord.getGTID());
                        // call onePhaseCommit
                        coordResult = coord.onePhaseCommit();
                        break;
                    }
                default:
                    if (logger.isLoggable(JeusMessage_TM3._5110_LEVEL))
                        logger.logp(JeusMessage_TM3._5110_LEVEL, "Terminator",
                                "commit", JeusMessage_TM3._5110, coord.getGTID());
                    if (logger.isLoggable(JeusMessage_TM3._5111_LEVEL))
                        logger.logp(JeusMessage_TM3._5111_LEVEL, "Terminator",
                                "commit", JeusMessage_TM3._5111, coord.getGTID());
                    // prepare step
                    byte result = coord.prepare();

                    if (logger.isLoggable(JeusMessage_TM3._5112_LEVEL))
                        logger.logp(JeusMessage_TM3._5112_LEVEL, "Terminator",
                                "commit", JeusMessage_TM3._5112, new Object[]{
                                coord.getGTID(), TxStatus.getState(result)});
                    switch (result) {
                        case TxStatus.COMMIT:
                            if (logger.isLoggable(JeusMessage_TM3._5113_LEVEL))
                                logger.logp(JeusMessage_TM3._5113_LEVEL,
                                        "Terminator", "commit",
                                        JeusMessage_TM3._5113, coord.getGTID());
                            try {
                                coord.commit();
                                coordResult = TxStatus.COMMIT;
                            } catch (IllegalStateException ise) {
                                // Timer thread has just terminated or
                                // abnormal status
                                if (logger
                                        .isLoggable(JeusMessage_TM3._5106_LEVEL))
                                    logger
                                            .logp(
                                                    JeusMessage_TM3._5106_LEVEL,
                                                    "Terminator",
                                                    "commit",
                                                    JeusMessage_TM3._5106,
                                                    new String[]{
                                                            "commit()",
                                                            coord.getGTID()
                                                                    .toString(),
                                                            TxStatus
                                                                    .getState(coord
                                                                            .getStatus())},
                                                    ise);
                                // A commit failure after a successful prepare may leave resources
                                // split between outcomes, so it is counted as an incomplete commit
                                // and reported as heuristic.
                                coordResult = TxStatus.HEURISTIC;
                                nestedException = ise;
                                JTAStatisticsProvider
                                        .incrementIncompleteCommitCount();
                            } catch (TMException tme) {
                                // Unexpected error (maybe system error)
                                coordResult = TxStatus.HEURISTIC;
                                nestedException = tme;
                                JTAStatisticsProvider
                                        .incrementIncompleteCommitCount();
                            }
                            break;
                        case TxStatus.ROLLBACK:
                        case TxStatus.ROLLBACK_IN_BEFORE_COMPLETION:
                            if (logger.isLoggable(JeusMessage_TM3._5114_LEVEL))
                                logger.logp(JeusMessage_TM3._5114_LEVEL,
                                        "Terminator", "commit",
                                        JeusMessage_TM3._5114, coord.getGTID());
                            // rollback
                            try {
                                coord.rollback();
                            } catch (IllegalStateException ise) {
                                // Timer thread has just terminated.
                                // Ignore it
                            } catch (TMException tme) {
                                // Resource(s) has been rolled back
                                // automatically.
                                // Ignore it
                            }
                            // Keeps ROLLBACK versus ROLLBACK_IN_BEFORE_COMPLETION so the exception
                            // below shows whether the system caused the rollback.
                            coordResult = result;
                            break;
                        case TxStatus.READONLY:
                            if (logger.isLoggable(JeusMessage_TM3._5115_LEVEL))
                                logger.logp(JeusMessage_TM3._5115_LEVEL,
                                        "Terminator", "commit",
                                        JeusMessage_TM3._5115, coord.getGTID());
                            try {
                                // Read-only resources need no commit call; only synchronizations
                                // are completed.
                                coord.afterCompletion(Status.STATUS_COMMITTED);
                                coordResult = TxStatus.COMMIT;
                            } catch (IllegalStateException ise) {
                                // Timer thread has just terminated.
                                // This transaction will be committed, so treat
                                // like success
                                coordResult = TxStatus.COMMIT;
                            } catch (SystemException ste) {
                                // This is bad. All prepared resources are
                                // read only, but afterCompletion() failed,
                                // so HeuristicHazard.
                                coordResult = TxStatus.HEURISTIC;
                                nestedException = ste;
                            }
                            break;
                        default:
                            try {
                                coord.rollback();
                            } catch (IllegalStateException ise) {
                                // Timer thread has just terminated.
                                // Ignore it
                            } catch (TMException tme) {
                                // Resource(s) has been rolled back
                                // automatically.
                                // Ignore it
                            }
                            coordResult = result;
                            break;
                    }
            }

            if (logger.isLoggable(JeusMessage_TM3._5116_LEVEL))
                logger
                        .logp(JeusMessage_TM3._5116_LEVEL,
                                "Terminator", "commit", JeusMessage_TM3._5116,
                                new Object[]{coord.getGTID(),
                                        TxStatus.getState(coordResult)
                                });

            // Destroyed on every path that reaches here, before the result is turned into an
            // exception.
            coord.destroy();

            switch (coordResult) {
                case TxStatus.COMMIT:
                    break;
                case TxStatus.ROLLBACK:
                    throw new RollbackException();
                case TxStatus.ROLLBACK_IN_BEFORE_COMPLETION:
                    throw new SystemRollbackException();
                case TxStatus.HEURISTIC:
                    HeuristicMixedException heuristicMixedException = new HeuristicMixedException();
                    // The cause is null unless a failure was caught above.
                    heuristicMixedException.initCause(nestedException);
                    throw heuristicMixedException;
                default:
                    throw new IllegalStateException(
                            "jeus internal tx status is unknown");
            }
        } finally {
            ThreadContexts.dissociateTransactionID();
        }
    }


    /**
     * This method is called when transaction is not able to be commied. <p/> This method will do the following: <li> If coord is not valid, throws IllegalStateException. </li>
     * <li> Rolls back the transaction while holding the lock of its GTID. </li>
     *
     * @throws java.lang.IllegalStateException this IllegalStateException is thrown when things are abnormal.
     */
    public static byte rollback(Coordinator coord)
            throws IllegalStateException {
        // ROLLBACK the transaction
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM3._5117_LEVEL))
                logger.logp(JeusMessage_TM3._5117_LEVEL, "Terminator",
                        "rollback", JeusMessage_TM3._5117);
            try {
                coord = TMServer.getCoordinator();
            } catch (InvalidTransactionException ite) {

                // The transaction has already timed out.

                if (logger.isLoggable(JeusMessage_TM3._5118_LEVEL))
                    logger
                            .logp(JeusMessage_TM3._5118_LEVEL, "Terminator",
                                    "rollback", JeusMessage_TM3._5118);

                throw new IllegalStateException(
                        "this transaction is already timeout");
            }
        } else {
            if (logger.isLoggable(JeusMessage_TM3._5119_LEVEL))
                logger
                        .logp(JeusMessage_TM3._5119_LEVEL, "Terminator",
                                "rollback", JeusMessage_TM3._5119, coord);
        }
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM3._5120_LEVEL))
                logger.logp(JeusMessage_TM3._5120_LEVEL, "Terminator",
                        "rollback", JeusMessage_TM3._5120);
            throw new IllegalStateException(ErrorMsgManager
                    .getLocalizedString(JeusMessage_TM3._5120));
        }

        GTID gtid = coord.getGTID();
        if (gtid != null) {
            // Locking on the GTID serializes this rollback with other code that synchronizes on
            // the same GTID object; with no GTID it runs unlocked.
            synchronized (gtid) {
                return rollback0(coord);
            }
        }
        return rollback0(coord);
    }


    /**
     * Calls rollback method of the coordinator and returns the resulting status.
     *
     * @throws java.lang.IllegalStateException this IllegalStateException is thrown when transaction is not able to be rolled back.
     */
    private static byte rollback0(Coordinator coord)
            throws IllegalStateException {
        try {
            if (logger.isLoggable(JeusMessage_TM3._5122_LEVEL))
                logger.logp(JeusMessage_TM3._5122_LEVEL, "Terminator",
                        "rollback", JeusMessage_TM3._5122, coord.getGTID());
            // cancel timer
            coord.cancelActiveTimer();
            byte result;
            try {
                coord.rollback();
                result = TxStatus.ROLLBACK;
            } catch (IllegalStateException ise) {
                // Timer thread has just terminated.
                if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                    logger.logp(JeusMessage_TM3._5106_LEVEL, "Terminator",
                            "rollback", JeusMessage_TM3._5106, new String[]{
                            "rollback()", coord.getGTID().toString(),
                            TxStatus.getState(coord.getStatus())}, ise);
                // On this early return destroy is skipped; only the thread context is dropped, and
                // ROLLBACK is still reported.
                TMServer.disconnectContext();// in abnormal case, this coord is
                // not valid now.
                return TxStatus.ROLLBACK;
            } catch (TMException tme) {
                // Unexpected error
                result = TxStatus.HEURISTIC;
            }

            coord.destroy();
            return result;
        } finally {
            ThreadContexts.dissociateTransactionID();
        }
    }


    /******* XASESSIONS ************/

    public static byte prepareForXA(RootCoordinator coord) {
        byte coordResult;
        int rc;

        if (coord == null)
            return XAException.XAER_NOTA;

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE,
                    "prepareForXA called for the GTID " + coord.getGTID());

        // cancel timer
        coord.cancelActiveTimer();
        // Synchronization and RollbackOnly
        try {
            coord.beforeCompletion();
        } catch (IllegalStateException ise) {
            // Timer thread has just terminated.
            if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                logger.logp(JeusMessage_TM3._5106_LEVEL, "Terminator",
                        "prepareForXA", JeusMessage_TM3._5106, new String[]{
                                "prepareForXA()", coord.getGTID().toString(),
                                TxStatus.getState(coord.getStatus())}, ise);

            TMServer.disconnectContext();// in abnormal case, this coord is
            // not valid now.
            // Synchronization has failed, so set result as failure.
            return XAException.XA_RBTIMEOUT;
        }

        // If RollbackOnly is set, fails
        if (coord.isRollbackOnly()) {
            try {
                coord.rollback();
            } catch (IllegalStateException ise) {
                // Timer thread has just terminated.
                // Ignore it
            } catch (TMException tme) {
                // Resource(s) has been rolled back automatically.
                // Ignore it
            }
            coord.destroy();

            return XAException.XA_RBROLLBACK;
        }

        // Any nonzero resource count is prepared; there is no one-phase shortcut here.
        switch (coord.getNumResources()) {
            case 0:
                if (logger.isLoggable(Level.FINE)) {
                    logger
                            .log(
                                    Level.FINE,
                                    "No resource for this tx, prepareForXA result is READ_ONLY for the GTID "
                                            + coord.getGTID());
                }
                rc = XAResource.XA_RDONLY;

                try {
                    coord.afterCompletion(Status.STATUS_COMMITTED);
                } catch (IllegalStateException ise) {
                    // Not active. Ignore it
                } catch (SystemException ste) {
                    // Synchronization failure turns read-only into an error code; the coordinator
                    // is still destroyed.
                    rc = XAException.XAER_RMERR;
                }

                // read only, or an error code
                coordResult = (byte) rc;

                coord.destroy();
                return coordResult;
            default:
                int result = coord.prepare();
                if (logger.isLoggable(JeusMessage_TM3._5124_LEVEL))
                    logger.logp(JeusMessage_TM3._5124_LEVEL, "Terminator",
                            "prepareForXA", JeusMessage_TM3._5124);
                switch (result) {
                    case TxStatus.COMMIT:
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, "prepareForXA result is "
                                    + "XA_OK for the GTID " + coord.getGTID());
                        // The coordinator is kept after a successful prepare so that commitForXA
                        // can complete it later.
                        return XAResource.XA_OK;
                    case TxStatus.ROLLBACK:
                    case TxStatus.ROLLBACK_IN_BEFORE_COMPLETION:
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "prepareForXA result is "
                                    + "ROLLBACK for the GTID " + coord.getGTID());
                        }
                        try {
                            coord.rollback();
                        } catch (IllegalStateException ise) {
                            // Timer thread has just terminated.
                            // Ignore it
                        } catch (TMException tme) {
                            // Resource(s) has been rolled back automatically.
                            // Ignore it
                        }
                        coord.destroy();

                        return XAException.XA_RBROLLBACK;
                    case TxStatus.READONLY:
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE,
                                    "prepareForXA result is READ_ONLY for the GTID " + coord.getGTID());
                        rc = XAResource.XA_RDONLY;

                        try {
                            coord.afterCompletion(Status.STATUS_COMMITTED);
                        } catch (IllegalStateException ise) {
                            // Timer thread has just terminated. This
                            // transaction will
                            // be committed, so treat like success
                        } catch (SystemException ste) {
                            // This is bad. All prepared resources are read
                            // only, but afterCompletion() failed.
                            rc = XAException.XAER_RMERR;
                        }

                        // read only, or an error code
                        coordResult = (byte) rc;

                        coord.destroy();
                        return coordResult;
                    default:
                        // An unknown prepare result returns without rollback or destroy.
                        return XAException.XAER_RMERR;
                }
        }
    }


    /**
     * Second phase after prepareForXA; returns COMMIT or HEURISTIC, and HEURISTIC also when coord
     * is null.
     */
    public static byte commitForXA(RootCoordinator coord) {
        int rc = TxStatus.COMMIT;

        if (coord == null)
            return TxStatus.HEURISTIC;

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE,
                    "commitForXA called for the GTID " + coord.getGTID());

        // cancel timer
        coord.cancelActiveTimer();

        // Zero resources only runs synchronizations; this path does not increment the
        // incomplete-commit count.
        switch (coord.getNumResources()) {
            case 0:
                try {
                    coord.afterCompletion(Status.STATUS_COMMITTED);
                    rc = TxStatus.COMMIT;
                } catch (IllegalStateException ise) {
                    // Not active. Ignore it, just commit
                    rc = TxStatus.COMMIT;
                } catch (SystemException ste) {
                    // This is bad. All resources are commited, but HeuristicHazard.
                    rc = TxStatus.HEURISTIC;
                }
                break;
            default:
                try {
                    coord.commit();
                    rc = TxStatus.COMMIT;
                } catch (IllegalStateException ise) {
                    // Timer thread has just terminated or abnormal status.
                    if (logger.isLoggable(JeusMessage_TM3._5106_LEVEL))
                        logger.logp(JeusMessage_TM3._5106_LEVEL, "Terminator",
                                "commitForXA", JeusMessage_TM3._5106, new String[]{
                                        "commitForXA()", coord.getGTID().toString(),
                                        TxStatus.getState(coord.getStatus())}, ise);

                    rc = TxStatus.HEURISTIC;
                    JTAStatisticsProvider.incrementIncompleteCommitCount();
                } catch (TMException tme) {
                    // Unexpected error (maybe system error)
                    rc = TxStatus.HEURISTIC;
                    JTAStatisticsProvider.incrementIncompleteCommitCount();
                }
        }
        // committed, or heuristic outcome
        byte coordResult = (byte) rc;

        // Destroyed on both success and heuristic paths.
        coord.destroy();
        return coordResult;
    }

    // XASESSION METHODS ENDS
}
