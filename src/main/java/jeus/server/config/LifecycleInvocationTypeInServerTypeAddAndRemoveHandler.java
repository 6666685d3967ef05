/*
 * Adds and removes lifecycle invocations in the current server's own lifecycleInvocation list,
 * keyed by class name. The server name comes from the environment both when the handler is built
 * and again on each addition. An addition registers an observer for the new entry and reports
 * pending; a removal drops the entry's query and reports activated.
 */
package jeus.server.config;

import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class LifecycleInvocationTypeInServerTypeAddAndRemoveHandler extends AbstractSimpleAddAndRemoveHandler<LifecycleInvocationType> {
    protected static final String QUERY_FORMAT = "servers.server.{? name == '%s' }.lifecycleInvocation";
    protected static final String SUBQUERY_FORMAT = "{? className == '%s' }";

    public LifecycleInvocationTypeInServerTypeAddAndRemoveHandler() {
        // The list query is bound to the server this handler is created on.
        super(QUERY_FORMAT, SUBQUERY_FORMAT, JeusEnvironment.getCurrentServerName());
    }

    @Override
    public String getId() {
        return "className";
    }

    @Override
    protected ConfigurationChange.RESULT doAdd(Observable observable, String id, LifecycleInvocationType target) {
        observable.add(new LifecycleInvocationTypeObserver("servers.server.{? name == '%s' }.lifecycleInvocation.{? className == '%s' }", JeusEnvironment.getCurrentServerName(), id));
        return ConfigurationChange.RESULT.PENDING;
    }

    @Override
    protected ConfigurationChange.RESULT doRemove(Observable observable, String id, LifecycleInvocationType target) {
        observable.remove(String.format(subQuery, id));
        return ConfigurationChange.RESULT.ACTIVATED;
    }
}
