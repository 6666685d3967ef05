package jeus.jdbc.util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.util.lru.LruCache;

/**
 * CacheHashtable uses the LRU Algorithm to release least recently used cache entries,
 * An object in cache has correspoinding reference in hashtable.
 * When an entry is released and its value is a PreparedStatementWrapper, the statement is actually closed.
 * CacheHashtable is synchronized already.
 *
 */
public class CacheHashtable extends HashMap implements RepositoryEvent {

    private LruCache cache;
    
    public CacheHashtable(int max) {
        cache = new LruCache(max, this);
    }
    
    /**
     * The key is registered with the LRU cache before the map holds it, so an eviction triggered
     * here calls back removeFromRepository for an older key.
     */
    public synchronized Object put(Object key, Object value) {
        cache.addObject(key);
        return super.put(key, value);
    }
    
   public synchronized Object get(Object key) {
        Object obj = super.get(key);
        if (obj != null) {
            cache.getObject(key);
        }
        return obj;
    }
    
    public synchronized Object remove(Object key) {
        cache.delete(key);
        return super.remove(key);
    }
    
    /**
     * Called back by the LRU cache on eviction; unlike remove, a cached PreparedStatementWrapper
     * is really closed, and a close failure is ignored.
     */
    public synchronized void removeFromRepository(Object key) {
        Object obj = super.remove(key);
        if (obj != null && obj instanceof PreparedStatementWrapper) {
            PreparedStatementWrapper pstmt = (PreparedStatementWrapper)obj;
            try {
                pstmt.closeActually();
            } catch (SQLException ignored) {
            }
        }
    }
    
    public synchronized Set keySet() {
        return super.keySet();
    }
    
    /**
     * Clears the map first, so nothing cleared here goes through removeFromRepository and no
     * statement is closed.
     */
    public synchronized void clear() {
        super.clear();
        cache.clear();
    }
}
