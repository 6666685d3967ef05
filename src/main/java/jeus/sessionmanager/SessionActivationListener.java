package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * If an object is registered activation listener of {@link Session},
 * <code>SessionActivationListener</code> notifies whether session will be active/inactive.
 */
public interface SessionActivationListener {
    /**
     * Receives the session right after it becomes active.
     */
    void notifySessionActivation(Session next);

    /**
     * Receives the session just before it is passivated.
     */
    void notifySessionPassivation(Session prev);
}
