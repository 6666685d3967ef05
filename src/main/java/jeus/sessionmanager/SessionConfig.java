package jeus.sessionmanager;

/**
 * <code>SessionConfig</code> provides Session with properties which it can use.
 * 
 * @see Session
 */

public interface SessionConfig {
    /**
     * Each getter may return null, as DummySessionConfig shows; check for null before notifying.
     */
    SessionListener getPostCreationListenerSupport();

    SessionListener getPreDestructionListenerSupport();

    SessionActivationListener getPostActivationListenerSupport();

    SessionActivationListener getPrePassivationListenerSupport();

    /**
     * May be null until setRouter is called.
     */
    Router getRouter();

    void setRouter(Router router);

    SessionManager getManager();

    void setManager(SessionManager manager);

    void destroy();
}
