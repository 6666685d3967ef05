package jeus.security.resource;

import jeus.security.base.Role;

/**
 * A role known by its name.
 */
public class RoleImpl extends PrincipalImpl implements Role {

    static final long serialVersionUID = -2047318864416213695L;

    public RoleImpl(String name) {
        // By the inherited equals, this is equal to any PrincipalImpl of the same name.
        super(name);
    }
}
