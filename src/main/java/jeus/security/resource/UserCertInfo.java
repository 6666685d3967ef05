package jeus.security.resource;

/**
 * Where the certificate of a user is kept in a key store: its alias, and the password of its key
 * when that differs from the key store password.
 */
public class UserCertInfo {

    private final String alias;

    private final char[] keyPassword;

    public UserCertInfo(String alias, char[] keyPassword) {
        this.alias = alias;
        // The array is kept, not copied, so clearing it from outside clears this password too.
        this.keyPassword = keyPassword;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * @return the key password, or null to use the key store password
     */
    public char[] getKeyPassword() {
        // Returns the same array, so a caller that clears it changes this object.
        return keyPassword;
    }
}
