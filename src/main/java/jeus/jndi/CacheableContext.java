package jeus.jndi;

import javax.naming.Referenceable;
import javax.naming.event.EventDirContext;

/**
 * A referenceable event directory context whose cached entries can be removed.
 */
public interface CacheableContext extends EventDirContext, Referenceable {
    /**
     * Removes the cache entry stored under the given url and returns what the call reports.
     */
    Object removeCache(String url);

    /**
     * Same as the one-argument form, with the object that was cached under the url also given.
     */
    Object removeCache(String url, Object obj);
}
