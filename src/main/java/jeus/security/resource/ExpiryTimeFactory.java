package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * Makes the expiry time of a subject, a public credential, from the "expires" property: the
 * absolute time in milliseconds.
 */
public class ExpiryTimeFactory extends Properties implements CredentialFactory {

    public static final String EXPIRES_PROPERTY_KEY = "expires";

    public ExpiryTimeFactory() { }

    public Object getCredential() throws CredentialFactoryException {
        String expires = getProperty(EXPIRES_PROPERTY_KEY);
        try {
            // A missing property makes getProperty return null and trim throw
            // NullPointerException. Text that is not a number, such as "12s", throws
            // NumberFormatException. Both become the CredentialFactoryException below.
            return new ExpiryTime(Long.parseLong(expires.trim()));
        } catch (RuntimeException e) {
            throw new CredentialFactoryException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._98), e);
        }
    }

    public boolean isPublicCredential() {
        return true;
    }

    public boolean equals(Object another) {
        // Only another ExpiryTimeFactory can be equal, and then only when it holds the same
        // properties.
        if (another == null || !(another instanceof ExpiryTimeFactory))
            return false;
        else if (this == another)
            return true;
        else
            return super.equals(another);
    }

    public int hashCode() {
        // Hashtable's hash follows the entries, so equal factories hash alike.
        return super.hashCode();
    }
}
