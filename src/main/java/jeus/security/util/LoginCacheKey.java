/*
 * Identifies a cache entry by a domain name and user name, basing equality and hashing on their
 * joined "prefix:postfix" text.
 */
package jeus.security.util;

public class LoginCacheKey {
    private String prefix;
    private String postfix;

    public LoginCacheKey(String domainName, String userName) {
        this.prefix = domainName;
        this.postfix = userName;
    }

    /**
     * Because only the joined text is compared, ("a:b", "c") equals ("a", "b:c").
     */
    public boolean equals(Object another) {
        if (another instanceof LoginCacheKey) {
            return toString().equals(another.toString());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String getKeyPrefix() {
        return prefix;
    }

    public String getKeyPostfix() {
        return postfix;
    }

    public String toString() {
        return prefix + ":" + postfix;
    }
}
