package jeus.security.util;

import java.security.Identity;

/**
 * The identity of an EJB caller, known by the name of its principal (EJBContext.getCallerIdentity).
 */
@SuppressWarnings("removal")
public class IdentityImpl extends Identity {

    static final long serialVersionUID = -1208370167343911024L;

    public IdentityImpl(String name) {
        // The caller principal's name. java.security.Identity is marked for removal, which the
        // class annotation silences.
        super(name);
    }
}
