/*
 * Holds an activation spec's class name and the names of its required config properties, on top of
 * the config property set inherited from ConfigPropertyMetadata.
 */
package jeus.connector.metadata;

import java.util.ArrayList;
import java.util.List;

public class ActivationSpecMetadata extends ConfigPropertyMetadata {

    private String activationSpecClassName;

    private List<String> requiredConfigPropertyList;

    public String getActivationSpecClassName() {
        return activationSpecClassName;
    }

    public void setActivationSpecClassName(String activationSpecClassName) {
        this.activationSpecClassName = activationSpecClassName;
    }

    public void addRequiredConfigProperty(String property) {
        getRequiredConfigPropertyList().add(property);
    }

    /**
     * Creates the list on the first call and returns that same list afterwards, so entries keep
     * their insertion order, duplicates are kept, and edits made through the result change this
     * object.
     */
    public List<String> getRequiredConfigPropertyList() {
        if (requiredConfigPropertyList == null) {
            requiredConfigPropertyList = new ArrayList<String>();
        }

        return requiredConfigPropertyList;
    }

}
