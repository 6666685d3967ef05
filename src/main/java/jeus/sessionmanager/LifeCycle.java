package jeus.sessionmanager;

/**
 * Base abstraction interface for SessionManeger or several components. <p>
 * Defines a common behavior of lifecycle methods and state
 */
public interface LifeCycle {
    /**
     * Lifecycle states; STARTING and STARTED both count as running, and start/stop compare states
     * by order.
     */
    int FAILED = -1;

    int STOPPED = 0;

    int STARTING = 1;

    int STARTED = 2;

    int STOPPING = 3;

    void start() throws Throwable;

    void stop() throws Throwable;

    boolean isRunning();

    boolean isStarted();

    boolean isStarting();

    boolean isStopping();

    boolean isFailed();
}
