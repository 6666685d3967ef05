package jeus.jndi.jns.common;

import java.util.Properties;

import javax.naming.Reference;

/**
 * A Reference that also carries properties. A PropertyLinkRef that points at it hands its own
 * properties on to it at lookup, so one resource can be looked up with per-reference settings.
 */
public class PropertyReference extends Reference {

    private static final long serialVersionUID = 4760139281473029836L;

    /**
     * Starts empty, and setProperties turns null into empty, so getProperties never returns null.
     */
    private Properties properties = new Properties();

    public PropertyReference(String className, String factory, String factoryLocation) {
        super(className, factory, factoryLocation);
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        // Replaces the whole set instead of merging; the caller's object is kept, not copied.
        this.properties = properties == null ? new Properties() : properties;
    }
}
