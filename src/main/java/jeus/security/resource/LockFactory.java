/*
 * Credential factory that holds no settings and returns a new Lock on every getCredential call,
 * reported as a public credential. Any two LockFactory instances are equal and share hash code 0,
 * which keeps hashCode consistent with that equality.
 */
package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;

public class LockFactory extends Properties implements CredentialFactory {

    public LockFactory() { }

    public Object getCredential() throws CredentialFactoryException {
        return new Lock();
    }

    public boolean isPublicCredential() {
        return true;
    }

    public boolean equals(Object another) {
        if ((another == null) || !(another instanceof LockFactory))
            return false;
        else
            return true;
    }

    public int hashCode() {
        return 0;
    }

}
