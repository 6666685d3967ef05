package jeus.security.util;

/**
 * A user name with its password, as read from the login cache.
 */
public class UsernameAndPassword {

    private final String username;

    private final String password;

    /**
     * Both values are fixed here and can be null.
     */
    public UsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
