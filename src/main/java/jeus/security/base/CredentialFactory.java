package jeus.security.base;

import java.io.Serializable;

/**
 * Makes a credential of a subject from its properties. A subject keeps its factories beside the
 * credentials, so the repository can store and rebuild them.
 */
public interface CredentialFactory extends PropertyHolder, Serializable {

    /**
     * @return the credential made from the properties
     * @throws CredentialFactoryException if the properties make no credential
     */
    Object getCredential() throws CredentialFactoryException;

    /**
     * @return true if the credential goes among the public credentials of a subject, false for
     *         the private ones
     */
    boolean isPublicCredential();
}
