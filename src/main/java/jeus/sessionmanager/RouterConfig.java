package jeus.sessionmanager;

/**
 * <code>RouterConfig</code> provides Router with the properties which can use in router.
 * 
 * @see Router
 */

public interface RouterConfig {
    /**
     * Separates the session id from the routing suffix, as in "id.worker".
     */
    char separatorChar = '.';
    String separator = ".";
}
