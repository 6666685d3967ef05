/*
 * Writes a changed server-template list as a whole into the runtime domain configuration and
 * records a single activated ConfigurationChange under its query.
 */
package jeus.server.config;

import java.util.List;

import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerTemplateType;

public class ServerTemplatesTypeObserver implements Observer<List<ServerTemplateType>> {
    @Override
    public void update(Observable observable, List<ServerTemplateType> oldValue, List<ServerTemplateType> newValue) {
        String query = getQuery();

        ConfigurationChange rootChange = observable.getChange();
        // If a child change for this query already exists, it is reused so that repeated updates
        // share one node.
        ConfigurationChange currentChange = rootChange.getChildChange(query);
        if (currentChange == null) {
            currentChange = new ConfigurationChange(query);
            rootChange.addChildChange(currentChange);
        }

        // update runtimeDescriptor
        DomainType runtimeDescriptor = (DomainType) observable.getRootObject();
        Object resultJaxb = Utils.read(runtimeDescriptor, query);
        // create is used when the list is not yet in the runtime descriptor, and update is used
        // otherwise.
        if (resultJaxb == null) {
            Utils.create(runtimeDescriptor, query, newValue);
        } else {
            Utils.update(runtimeDescriptor, query, newValue);
        }
        // The change is marked activated only after the runtime descriptor has been written.
        currentChange.setActivated(oldValue, newValue, newValue);
    }

    @Override
    public String getQuery() {
        return "serverTemplates.serverTemplate";
    }
}
