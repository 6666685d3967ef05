package jeus.security.resource;

import java.util.Collection;
import java.util.List;

/**
 * A cache of the subjects, groups or policies of a domain, keyed by name.
 */
public interface SecurityCache {

    /**
     * Prepares the cache; called once before it is used.
     */
    void create();

    void start();

    void stop();

    /**
     * Empties the cache.
     */
    void destroy();

    Object get(Object key);

    /**
     * @return null if the value was stored
     */
    Object put(Object key, Object value);

    void remove(Object key);

    /**
     * Takes a String key, while get, put and remove take any Object.
     */
    boolean containsKey(String key);

    int size();

    Collection values();

    /**
     * The keys whose entries are still valid.
     */
    List getValidKeys();
}
