package jeus.descriptor.extresource;

import java.util.Hashtable;

import jeus.descriptor.DomainDescriptorException;

/**
 * An external resource of the domain: a name that components refer to, the class of the
 * resource and the properties it is created with.
 */
public class ExternalResourceDescriptor implements ExtResourceDescriptor {
    private static final long serialVersionUID = -5402180834201476921L;

    private String name;
    private String className;
    /**
     * Starts empty, not null, and getProperties returns this same table, so changes to it change
     * the descriptor. setProperties may replace it with null.
     */
    private Hashtable<String, String> properties = new Hashtable<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Hashtable<String, String> properties) {
        this.properties = properties;
    }

    public void validate() throws DomainDescriptorException {
        // A name of only spaces fails the same as a missing one. The class name is checked only
        // after the name passes.
        if (name == null || name.trim().length() == 0) {
            throw new DomainDescriptorException("An external resource needs a name.");
        }
        if (className == null || className.trim().length() == 0) {
            throw new DomainDescriptorException("The external resource " + name + " needs a class name.");
        }
    }

    @Override
    public String toString() {
        return "ExternalResource[" + name + ", " + className + "]";
    }
}
