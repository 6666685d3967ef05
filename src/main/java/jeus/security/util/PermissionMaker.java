package jeus.security.util;

import java.security.Permission;

import jeus.security.resource.ResourcePermission;

/**
 * Makes the permissions that policies and management objects name.
 */
public class PermissionMaker {

    private PermissionMaker() {
    }

    /**
     * Makes a permission of the named class from its name and actions. A class without a
     * one-argument constructor gets its (name, actions) constructor with null actions.
     *
     * @param className a subclass of java.security.Permission
     * @param name      the permission name (a resource or a role)
     * @param actions   the actions, or null for none
     */
    public static Permission makePermission(String className, String name, String actions) throws Exception {
        // A null actions value tries the one-argument constructor first. Non-null actions go
        // straight to the two-argument one.
        if (actions == null) {
            try {
                return (Permission) InstanceMaker.makeInstance(className, new Object[]{name});
            } catch (NoSuchMethodException e) {
                // the class wants actions as well
            }
        }
        // Reached with non-null actions, or when InstanceMaker reported no one-argument
        // constructor. The actions are then passed as null.
        return (Permission) InstanceMaker.makeInstance(className, new Object[]{name, actions});
    }

    /**
     * Makes the resource permission for an action on a named resource, such as
     * ("domain.server1", "control").
     */
    public static ResourcePermission makeResourcePermission(String name, String actions) {
        return new ResourcePermission(name, actions);
    }
}
