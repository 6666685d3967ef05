/*
 * Keeps the set of observers in step with the connector list under
 * resources.externalSource.connector, whose elements are identified by resourceAdapterModuleId.
 * Adding a connector registers a ConnectorTypeObserver for its id as a domain listener, and
 * removing one unregisters an observer built from the same id. In both cases the connector query's
 * change node under the root change is found or created and marked pending.
 */
package jeus.server.config;

import jeus.server.config.observer.ListHandler;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ConnectorType;

public class ConnectorTypeAddAndRemoveHandler implements ListHandler<ConnectorType> {

    @Override
    public String getQuery() {
        return "resources.externalSource.connector";
    }

    @Override
    public String getId() {
        return "resourceAdapterModuleId";
    }

    @Override
    public void add(Observable observable, String id, ConnectorType type) {
        // register
        ConfigurationManagerAgentService.addDomainListener(new ConnectorTypeObserver(id));

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange childChange = rootChange.getChildChange(getQuery());

        // The node is created only when it is absent, so repeated additions or removals within one
        // change share a single pending node.
        if (childChange == null) {
            childChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(childChange);
        }

        childChange.setPending();
    }

    @Override
    public void remove(Observable observable, String id, ConnectorType type) {
        // unregister
        ConfigurationManagerAgentService.removeDomainListener(new ConnectorTypeObserver(id));

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange childChange = rootChange.getChildChange(getQuery());

        if (childChange == null) {
            childChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(childChange);
        }

        childChange.setPending();
    }
}
