/*
 * Handles adding and removing lifecycle invocations in the domain's top-level lifecycleInvocation
 * list, where each entry is identified by its class name. The base class receives the list query
 * and a per-entry filter. An addition registers an observer for the new entry and reports pending;
 * a removal drops the entry's filtered query from the observable and reports activated.
 */
package jeus.server.config;

import jeus.server.config.util.AbstractSimpleAddAndRemoveHandler;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class LifecycleInvocationTypeAddAndRemoveHandler extends AbstractSimpleAddAndRemoveHandler<LifecycleInvocationType> {
    protected static final String QUERY_FORMAT = "lifecycleInvocation";
    /**
     * Filled with a class name through the inherited subQuery; for example, com.x.Foo gives {?
     * className == 'com.x.Foo' }.
     */
    protected static final String SUBQUERY_FORMAT = "{? className == '%s' }";

    public LifecycleInvocationTypeAddAndRemoveHandler() {
        super(QUERY_FORMAT, SUBQUERY_FORMAT);
    }

    @Override
    public String getId() {
        return "className";
    }

    @Override
    protected ConfigurationChange.RESULT doAdd(Observable observable, String id, LifecycleInvocationType target) {
        observable.add(new LifecycleInvocationTypeObserver("lifecycleInvocation.{? className == '%s' }", id));
        return ConfigurationChange.RESULT.PENDING;
    }

    @Override
    protected ConfigurationChange.RESULT doRemove(Observable observable, String id, LifecycleInvocationType target) {
        observable.remove(String.format(subQuery, id));
        return ConfigurationChange.RESULT.ACTIVATED;
    }
}
