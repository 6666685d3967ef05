package jeus.sessionmanager;

/**
 * If an object is registered sessionid listener of {@link Session},
 * SessionIdListener notifies whether session id is changed.
 */
public interface SessionIdListener {
    /**
     * Receives the session object and its previous id; the new id is read from the session itself.
     */
    void notifySessionIdChanged(Object originSession, String oldSessionId);
}
