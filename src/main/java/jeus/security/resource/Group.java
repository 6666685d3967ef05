package jeus.security.resource;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that holds other principals, in place of the JDK's removed java.security.acl.Group.
 */
public interface Group extends Principal {

    /**
     * Answers whether the call changed the membership, as the JDK interface it replaces did.
     */
    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
