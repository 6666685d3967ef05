/*
 * Base for metadata types that carry a set of config properties. The set is created lazily as a
 * HashSet, so whether two properties count as the same follows ResourceConfigurationProperty's own
 * equals and hashCode.
 */
package jeus.connector.metadata;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;

public abstract class ConfigPropertyMetadata implements Serializable {
    private static final long serialVersionUID = -5948195447962734536L;

    private Set<ResourceConfigurationProperty> configPropertyList;

    public void addConfigProperty(ResourceConfigurationProperty property) {
        Set<ResourceConfigurationProperty> configPropertyList = getConfigPropertyList();
        // A HashSet leaves an existing equal element in place on add, so removing it first lets
        // the newly passed instance replace it.
        if (configPropertyList.contains(property)) {
            configPropertyList.remove(property);
        }
        configPropertyList.add(property);
    }

    public Set<ResourceConfigurationProperty> getConfigPropertyList() {
        if (this.configPropertyList == null) {
            this.configPropertyList = new HashSet<ResourceConfigurationProperty>();
        }
        return this.configPropertyList;
    }

}
