package jeus.jndi.jns.common;

import java.util.Properties;

import javax.naming.LinkRef;

/**
 * A link to another name that carries properties; when the link resolves to a PropertyReference,
 * the naming service sets these properties on it.
 */
public class PropertyLinkRef extends LinkRef {

    private static final long serialVersionUID = -6287021358347621473L;

    private Properties properties;

    public PropertyLinkRef(String linkName, Properties properties) {
        super(linkName);
        // Null becomes empty properties, so getProperties never returns null. A given object is
        // kept, not copied.
        this.properties = properties == null ? new Properties() : properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
