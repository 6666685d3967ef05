package jeus.connector.metadata;

import java.util.HashSet;
import java.util.Set;

/**
 * An administered object of a resource adapter: the interfaces it offers and its configuration
 * properties.
 */
public class AdministeredObjectMetadata extends ConfigPropertyMetadata {
    private static final long serialVersionUID = 3019236281436018312L;

    private Set<String> interfaces;

    public Set<String> getInterfaces() {
        // Created on first read, so the getter never returns null and callers can add to it;
        // setting null yields a new empty set next time.
        if (interfaces == null) {
            interfaces = new HashSet<String>();
        }
        return interfaces;
    }

    public void setInterfaces(Set<String> interfaces) {
        this.interfaces = interfaces;
    }
}
