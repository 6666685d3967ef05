package jeus.security.base;

/**
 * Thrown when a credential factory cannot make its credential.
 */
public class CredentialFactoryException extends Exception {

    public CredentialFactoryException(String message) {
        super(message);
    }

    /**
     * Keeps the error that stopped the credential from being made.
     */
    public CredentialFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
