package jeus.sessionmanager;

import javax.servlet.ServletContext;

/**
 * WebSessionConfig is the web session configuration interface.
 */
public interface WebSessionConfig extends SessionConfig {

    /**
     * Context of the web application these sessions belong to.
     */
    public ServletContext getServletContext();

    /**
     * Supports that dispatch session attribute events and session id change events to the
     * application's listeners.
     */
    public SessionAttributeListener getAttributeListenerSupport();
    public SessionIdListener getSessionIdListenerSupport();

}
