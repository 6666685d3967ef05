package jeus.ejb.container;

/**
 * Lets a resource describe its own identity, compare itself against a given identity and supply a
 * hash code for that identity.
 */
public interface ActiveResourceManagable {
    public Object getIdentity();

    // used to check whether this object is same as getIdentity result
    public boolean isSame(Object info);

    public int getHashCode();
}
