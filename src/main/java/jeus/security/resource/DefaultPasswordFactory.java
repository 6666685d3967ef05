/*
 * Stores a password credential as string properties (the encoded password plus an optional
 * algorithm and seed) and rebuilds a Password object from them on request. The full constructor
 * encodes the raw password through Password.getEncodedPassword before storing it, so the
 * "password" entry holds the encoded form. getCredential reads the three entries back and passes
 * them to Password. Equality and hashing come from the inherited Properties contents, so two
 * factories holding the same entries are equal.
 */
package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class DefaultPasswordFactory extends Properties implements CredentialFactory {

    public static final String PASSWORD_PROPERTY_KEY = "password";

    public static final String ALGORITHM_PROPERTY_KEY = "algorithm";

    public static final String SEED_FOR_SHA = "seed";

    public DefaultPasswordFactory() { }

    public DefaultPasswordFactory(String password) {
        this(null, password);
    }

    public DefaultPasswordFactory(String algorithm, String password) {
        this(algorithm, password, null);
    }

    /**
     * Algorithm and seed are stored only when non-null, so getAlgorithm and the seed lookup later
     * return null for them. The password is encoded with the same, possibly null, algorithm and
     * seed.
     */
    public DefaultPasswordFactory(String algorithm, String password, String seed) {
        if(algorithm != null) {
            this.setProperty(ALGORITHM_PROPERTY_KEY, algorithm);
        }
        if(seed != null) {
            this.setProperty(SEED_FOR_SHA, seed);
        }
        this.setProperty(PASSWORD_PROPERTY_KEY, Password.getEncodedPassword(algorithm, password, seed));
    }

    public String getPassword() {
        return this.getProperty(PASSWORD_PROPERTY_KEY);
    }

    public String getAlgorithm() {
        return this.getProperty(ALGORITHM_PROPERTY_KEY);
    }

    public boolean equals(Object another) {
        if ((another == null) || !(another instanceof DefaultPasswordFactory))
            return false;

        if (this == another)
            return true;

        return super.equals(another);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Throws when no "password" entry exists. With the no-argument constructor this holds until
     * the entry is put in directly.
     */
    public Object getCredential() throws CredentialFactoryException {
        String password = this.getPassword();
        if (password == null)
            throw new CredentialFactoryException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._92));

        return new Password(this.getAlgorithm(), password, this.getProperty(SEED_FOR_SHA));
    }

    /**
     * Same as getCredential, but forceIgnoreAlgorithm is passed on to the Password constructor.
     */
    public Object getCredential(boolean forceIgnoreAlgorithm) throws CredentialFactoryException {
        String password = this.getPassword();
        if (password == null)
            throw new CredentialFactoryException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._92));
        return new Password(this.getAlgorithm(), password, this.getProperty(SEED_FOR_SHA), forceIgnoreAlgorithm);
    }

    /**
     * The Password credential is reported as private.
     */
    public boolean isPublicCredential() {
        return false;
    }

}
