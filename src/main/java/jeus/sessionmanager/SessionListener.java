package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * If an object is registered Session Listener of <code>Session</code>,
 * <code>SessionListener</code> notifies whether session is created or destroyed.
 */
public interface SessionListener {
    /**
     * Called once a session has been created.
     */
    void notifySessionCreation(Session ssc);

    /**
     * Called before a session is destroyed.
     */
    void notifySessionDestruction(Session ssc);
}
