package jeus.security.resource;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name: the user a subject stands for, and the base of group principals.
 * Two principals are equal when they are of the same class and have the same name, so a user and
 * a group of the same name stay apart.
 */
public class PrincipalImpl implements Principal, Serializable {

    static final long serialVersionUID = 2389570218402134657L;

    private String name;

    public PrincipalImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object another) {
        if (this == another)
            return true;
        if (another == null || another.getClass() != getClass())
            return false;
        String otherName = ((PrincipalImpl) another).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
