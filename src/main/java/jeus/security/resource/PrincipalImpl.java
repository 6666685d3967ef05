package jeus.security.resource;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name: the user a subject stands for, and the base of group and role
 * principals. Principals of this family are equal when their names are, so a policy that grants a
 * role to the name of a group matches the group principal a subject holds.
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
        // Any subclass counts, so a RoleImpl and a RolePrincipalImpl of the same name are equal.
        if (!(another instanceof PrincipalImpl))
            return false;
        String otherName = ((PrincipalImpl) another).name;
        // A null name is allowed and equals only another null name.
        return name == null ? otherName == null : name.equals(otherName);
    }

    public int hashCode() {
        // Hashes by name alone, to match equals across subclasses.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // Null when the name is null.
        return name;
    }
}
