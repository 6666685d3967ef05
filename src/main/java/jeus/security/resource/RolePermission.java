package jeus.security.resource;

import java.security.Permission;

import jeus.security.base.Role;

/**
 * The permission to act in a role. A policy grants it to principals; it implies a role permission
 * of the same role name.
 */
public class RolePermission extends Permission {

    static final long serialVersionUID = 3618741268839040213L;

    public RolePermission(String roleName) {
        super(roleName);
    }

    public RolePermission(Role role) {
        // The role must not be null; only its name is kept.
        this(role.getName());
    }

    public boolean implies(Permission anotherPermission) {
        // Exact name match with no wildcards. Any RolePermission subclass is accepted here, while
        // equals below needs the same class.
        return anotherPermission instanceof RolePermission && getName().equals(anotherPermission.getName());
    }

    public boolean equals(Object anotherObject) {
        if (anotherObject == this) {
            return true;
        }
        return anotherObject != null && anotherObject.getClass() == getClass()
                && getName().equals(((RolePermission) anotherObject).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String getActions() {
        // There are no actions: the role is either granted or not.
        return "";
    }
}
