/*
 * Config whose four listener getters all return null, so callers must read null as no listener;
 * only the router, handed to AbstractSessionConfig, is set.
 */
package jeus.sessionmanager;

/**
 * If session manager does not need a configuration, <code>SessionConfig</code> will be set <code>DummySessionConfig</code>
 */
public class DummySessionConfig extends AbstractSessionConfig {
    public DummySessionConfig() {
        // The no-argument form leaves the router null.
        this(null);
    }

    public DummySessionConfig(Router router) {
        super(router);
    }

    public SessionListener getPostCreationListenerSupport() {
        return null;
    }

    public SessionListener getPreDestructionListenerSupport() {
        return null;
    }

    public SessionActivationListener getPostActivationListenerSupport() {
        return null;
    }

    public SessionActivationListener getPrePassivationListenerSupport() {
        return null;
    }
}
