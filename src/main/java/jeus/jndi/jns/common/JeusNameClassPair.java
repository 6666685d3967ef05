package jeus.jndi.jns.common;

import javax.naming.NameClassPair;

/**
 * A name and class pair of a listing that also carries the bound object, so a lister can use it
 * without another lookup.
 */
public class JeusNameClassPair extends NameClassPair {

    private static final long serialVersionUID = 6392014583471280765L;

    /**
     * Serialized with the pair, so a listing sent over the wire needs a serializable object here.
     */
    private final Object reference;

    public JeusNameClassPair(String name, String className, Object reference, boolean local) {
        super(name, className);
        this.reference = reference;
    }

    /**
     * Returns the bound object.
     */
    public Object getReference() {
        return reference;
    }
}
