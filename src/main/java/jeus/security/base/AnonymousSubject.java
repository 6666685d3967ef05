package jeus.security.base;

import java.security.Principal;

import jeus.security.resource.PrincipalImpl;

/**
 * Subject representing an anonymous user.
 */
public final class AnonymousSubject extends Subject {

    /**
     * isAnonymous matches any subject whose principal has this name, not just instances of this
     * class.
     */
    public static final String ANONYMOUS_PRINCIPAL_NAME = "anonymous";

    public static final PrincipalImpl ANONYMOUS_PRINCIPAL = new PrincipalImpl(ANONYMOUS_PRINCIPAL_NAME);

    public final static Subject singleton = new AnonymousSubject(Domain.DEFAULT_APPLICATION_DOMAIN_NAME);

    /**
     * @param domainName a domain name which is security domain of AnonymousSubject
     */
    public AnonymousSubject(String domainName) {
        super(domainName, ANONYMOUS_PRINCIPAL);
    }

    public AnonymousSubject() {
        super(null, new PrincipalImpl(ANONYMOUS_PRINCIPAL_NAME));
    }

    /**
     * @param subj Subject created by server.
     * @return true if input subject is anonymous otherwise return false.
     */
    public static boolean isAnonymous(Subject subj) {
        // A null subject, or a principal with a null name, causes an exception here, and the
        // method answers false instead of throwing.
        try {
            if (subj instanceof AnonymousSubject) {
                return true;
            }

            Principal p = subj.getPrincipal();

            if (p != null && p.getName().equals(ANONYMOUS_PRINCIPAL_NAME)) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public byte[] serialize() {
        // An anonymous subject serializes to an empty array.
        return new byte[0];
    }
}
