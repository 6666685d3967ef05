package jeus.jndi.jns.common;

import javax.naming.NameClassPair;

/**
 * A name and class pair of a listing that also carries the bound object, so a lister can use it
 * without another lookup, and whether it comes from the local repository of the client.
 */
public class JeusNameClassPair extends NameClassPair {

    private static final long serialVersionUID = 6392014583471280765L;

    private final Object reference;

    private final boolean local;

    public JeusNameClassPair(String name, String className, Object reference, boolean local) {
        super(name, className);
        this.reference = reference;
        this.local = local;
    }

    /**
     * Returns the bound object.
     */
    public Object getReference() {
        return reference;
    }

    public boolean isLocal() {
        return local;
    }
}
