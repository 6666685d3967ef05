package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * Factory can maintain objects as well as create objects.
 * This functions performed to create session object and to maintain session object in objectpool of SessionManager are defined here.
 */

public interface SessionFactory {
    /**
     * Creates a new session instance. This method must be used in {@link SessionManager}.
     * 
     * @param accessor
     *            the accessor is matched to SessionConfig. {@link Session#activate()} must be called after the paramter is set.
     */
    Session createSession(SessionConfig ssConfig, Object accessor);

    /**
     * Administrates Session instance as instance-pool objects that can be reused in {@link SessionManager} level.
     * This method is considered as the activation, not the instance-creation.
     */
    Session allocateSession(SessionConfig ssConfig);
}
