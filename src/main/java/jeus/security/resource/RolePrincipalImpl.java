package jeus.security.resource;

/**
 * The principal that stands for a role, the class a security domain names for its role principals.
 */
public class RolePrincipalImpl extends PrincipalImpl {

    static final long serialVersionUID = 4120516357209338437L;

    public RolePrincipalImpl(String name) {
        // Also equal to a user or group principal of the same name.
        super(name);
    }
}
