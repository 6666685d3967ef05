/*
 * Runs a small state machine around subclass hooks: start and stop are synchronized and final, set
 * the transitional state, call doStart or doStop, then record STARTED or STOPPED on success, or
 * FAILED on any Throwable before rethrowing it. state is volatile, so the is* queries read it
 * without taking the lock.
 */
package jeus.sessionmanager;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session4;

/**
 * Base class for new-{@link LifeCycle} implementation. It is designed to be thread-safe
 */
public abstract class LifeCycleSupport implements LifeCycle {
    private static final JeusLogger logger = Constants.SESSION_LOGGER;

    /* state of sessionManager */
    private transient volatile int state = STOPPED;

    protected abstract void doStart(Object[] statingParams) throws Throwable;

    protected abstract void doStop(Object[] stoppingParams) throws Throwable;

    public final synchronized void start(Object[] startingParams) throws Throwable {
        // Only STARTED returns early, so a start after FAILED or STOPPED runs doStart again.
        if (state == STARTED) {
            return;
        }

        try {
            state = STARTING;
            doStart(startingParams);
            if (logger.isLoggable(JeusMessage_Session4._49006_LEVEL)) {
                logger.log(JeusMessage_Session4._49006_LEVEL, JeusMessage_Session4._49006, this);
            }
            // STARTED is set only after doStart and the log call both return without throwing.
            state = STARTED;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Session4._49007_LEVEL)) {
                logger.log(JeusMessage_Session4._49007_LEVEL, JeusMessage_Session4._49007, this);
            }
            state = FAILED;
            throw t;
        }
    }

    public void start() throws Throwable {
        start(new Object[0]);
    }

    public final synchronized void stop(Object[] stoppingParams) throws Throwable {
        // state < STARTING covers FAILED (-1) and STOPPED (0), so a stop after a failed start or
        // stop does nothing and doStop is not called.
        if (state < STARTING) {
            return;
        }

        try {
            state = STOPPING;
            doStop(stoppingParams);
            if (logger.isLoggable(JeusMessage_Session4._49008_LEVEL)) {
                logger.log(JeusMessage_Session4._49008_LEVEL, JeusMessage_Session4._49008, this);
            }
            state = STOPPED;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Session4._49009_LEVEL)) {
                logger.log(JeusMessage_Session4._49009_LEVEL, JeusMessage_Session4._49009, this);
            }
            state = FAILED;
            throw t;
        }
    }

    public void stop() throws Throwable {
        stop(new Object[0]);
    }

    public boolean isRunning() {
        // A component still inside doStart already counts as running.
        return state == STARTED || state == STARTING;
    }

    public boolean isStarted() {
        return state == STARTED;
    }

    public boolean isStarting() {
        return state == STARTING;
    }

    public boolean isStopping() {
        return state == STOPPING;
    }

    public boolean isFailed() {
        return state == FAILED;
    }
}
