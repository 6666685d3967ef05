package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * SessionManager manages Session's life cycle, and the configuration of SessionManager
 * over all Session can be done.
 */
public interface SessionManager {
    /**
     * Returns the maximum time interval, in seconds, that
     * the Jeus Server will keep this session open between
     * client accesses.  After this interval, the Jeus Server
     * will invalidate the session.  The maximum time interval can be set with
     * the <code>setMaxInactiveInterval</code> method.
     * A negative time indicates the session will never timeout.
     * 
     * @return an integer specifying the number of
     * seconds this session remains open between client requests
     */
    int getMaxInactiveInterval();
    
    /**
     * A negative value means the session never times out.
     */
    void setMaxInactiveInterval(int interval);
    
    Session createSession();

    /**
     * Creates a new Session object managed by this Session manager.
     * There is no identifier and accessor accessing to this session.
     * 
     * @param sessionId
     *            the user defined Session Identifier. The Routing scheme is determined by this identifier.
     */
    Session createSession(String sessionId);
    
    /**
     * Creates a new Session object managed by this Session manager.
     * The object accesses to the session must match with the param <code>accessor</code>.
     * 
     * @param accessor
     *            the user deifined accessor. {@link Session#activate()} must be called
     * after this parameter is set.
     */
    Session createSession(Object accessor);
    
    /**
     * Creates a new session with the user defined session id and an accessor.
     * 
     * @param sessionId
     *            the user defined Session Identifier. The Routing scheme is determined by this identifier.
     * @param accessor
     *            the user deifined accessor. {@link Session#activate()} must be called
     * after this parameter is set.
     */
    Session createSession(String sessionId, Object accessor);
    
    Session createIndexedSession(int index, String sessionId);
    
    Session createIndexedSession(int index, String routingPolicy, Object accessor);
    
    Session createIndexedSession(int index, String sessionId, String classNameOfSession, Object accessor);
    
    void destroy(Session session);
    
    Session getSession(String value);
    
    /**
     * The boolean signals whether the session id changed, so the storage key may need updating.
     */
    void updateSession(Session session, boolean ssidChange) throws Exception;
    
    /*
     * Collects the session to the storage for the latter usage. This calling means the session isn't currently used, but will be used in the future.
     */
    void passivate();

    /**
     * The time is passed in by the caller, so one timestamp can apply to a whole sweep of expired
     * sessions.
     */
    void scavenge(long currentTime);
    
    /**
     * Delegates to the router so a stale sticky id can be rewritten for this request.
     */
    void reroute(Invocation inv);

    /**
     * backup local session, for session sync or backup.
     * 
     * @param sync
     *            true then backup synchronously
     */
    void backupLocalSessions(boolean sync);
    
    ManagerConfig getManagerConfig();
    
    Router getRouter();
    
    SessionConfig getSessionConfig();
    
    /**
     * set session manager name.
     * session manager name is used as sc name or store group name.
     * 
     * @param name
     *            session manager name
     */
    void setName(String name);
    
    /**
     * Also used as the sc name or store group name.
     */
    String getName();
    
    /*
     * Change session id
     */
    String changeSessionId(Session session);  
}
