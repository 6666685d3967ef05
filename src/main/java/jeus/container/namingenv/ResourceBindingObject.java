package jeus.container.namingenv;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

/**
 * Abstract class for the resources in JEUS such as datasource, jms, etc. The objects that have this class as
 * super class will be bound to local ENC
 *
 */
public abstract class ResourceBindingObject implements Referenceable, Serializable {

    private static final long serialVersionUID = -2648324186358950362L;

    /**
     * Package-private fields, so subclasses in this package can read them directly.
     */
    Reference reference;
    ResourceInfo resourceInfo;

    public ResourceBindingObject(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    @Override
    public abstract Reference getReference() throws NamingException;
}
