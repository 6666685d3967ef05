package jeus.sessionmanager;

import javax.servlet.ServletContext;

/**
 * If web session manager does not need a configuration,
 * <code>WebSessionConfig</code> will be set <code>DummyWebSessionConfig</code>
 */

public class DummyWebSessionConfig extends DummySessionConfig implements WebSessionConfig {
    /**
     * Also passes a null router; the router must be set before use if one is needed.
     */
    public DummyWebSessionConfig() {
        this(null);
    }

    public DummyWebSessionConfig(Router router) {
        super(router);
    }

    /**
     * Has no servlet context; callers must handle null here as well as for both listener supports.
     */
    public ServletContext getServletContext() {
        return null;
    }

    public SessionAttributeListener getAttributeListenerSupport() {
        return null;
    }

    public SessionIdListener getSessionIdListenerSupport() {
        return null;
    }
}
