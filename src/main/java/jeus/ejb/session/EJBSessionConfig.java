/*
 * Gives the session manager its lifecycle listeners. Each of the four listener getters returns the
 * stateful session container held in the current ExecutionContext, cast to the required listener
 * interface. That container must therefore be registered under EC_SFSB_CONTAINER_KEY and implement
 * both listener interfaces.
 */
package jeus.ejb.session;

import jeus.sessionmanager.AbstractSessionConfig;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionListener;
import jeus.util.ExecutionContext;

public class EJBSessionConfig extends AbstractSessionConfig {

    /**
     * The same key is used by EJBSession when it reads content.
     */
    public static final String EC_SFSB_CONTAINER_KEY = "jeus.ejb.container";

    public EJBSessionConfig(Router router) {
        super(router);
    }

    public SessionListener getPostCreationListenerSupport() {
        return (SessionListener) getSFSBContianer();
    }

    public SessionListener getPreDestructionListenerSupport() {
        return (SessionListener) getSFSBContianer();
    }

    public SessionActivationListener getPostActivationListenerSupport() {
        return (SessionActivationListener) getSFSBContianer();
    }

    public SessionActivationListener getPrePassivationListenerSupport() {
        return (SessionActivationListener) getSFSBContianer();
    }

    /**
     * The lookup is repeated on each call, so the result follows whichever execution context is
     * current.
     */
    public Object getSFSBContianer() {
        return ExecutionContext.getExecutionContext().get(EJBSessionConfig.EC_SFSB_CONTAINER_KEY);
    }

}
