/*
 * Keeps a size-bounded map in access order: each get or put moves its entry to the most recent
 * end, and once an insertion takes the size past maxSize the least recently used entry is evicted.
 * Eviction passes the evicted key to removeFromRepository, which calls closeActually on a cached
 * PreparedStatementWrapper and ignores any SQLException. The synchronized methods also count adds,
 * lookups, hits, misses and evictions for the getters.
 */
package jeus.jdbc.util;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.jdbc.stmt.PreparedStatementWrapper;

public class SimpleLRUCache<K, V> extends LinkedHashMap<K, V> implements RepositoryEvent<K> {

    private final int maxSize;
    private int hitCount;
    private int missCount;
    private int accessCount;
    private int addCount;
    private int removeCount;

    public SimpleLRUCache(int maxSize) {
        // The true flag selects access order instead of insertion order; maxSize is only the
        // initial capacity here, and the bound itself comes from removeEldestEntry.
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
        this.hitCount = 0;
        this.missCount = 0;
        this.accessCount = 0;
        this.addCount = 0;
        this.removeCount = 0;
    }

    public synchronized void addCacheEntry(K cacheKey, V cacheValue) {
        super.put(cacheKey, cacheValue);
        // Counts every put, including one that replaces the value of an existing key.
        addCount++;
    }
    
    public synchronized void removeCacheEntry(K cacheKey) {
        super.remove(cacheKey);
    }

    public synchronized V getCacheValue(K cacheKey) {
        accessCount++;
        // Checking containsKey first means a key mapped to null still counts as a hit.
        if (super.containsKey(cacheKey)) {
            hitCount++;
        } else {
            missCount++;
        }
        return super.get(cacheKey);
    }
 
    public synchronized void clear() {
        super.clear();
    }

    public synchronized int getCurrentSize() {
        return super.size();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // LinkedHashMap calls this after each insertion; with maxSize 2, a third distinct key
        // makes size 3 > 2, so the eldest entry is closed, counted and dropped.
        boolean removeEldestEntry = (size() > maxSize);
        if (removeEldestEntry) {
            removeCount++;
            removeFromRepository(eldest.getKey());
        }
        return removeEldestEntry;
     }

    public void removeFromRepository(K key) {
        V cacheValue = get(key);
        if (cacheValue != null && cacheValue instanceof PreparedStatementWrapper) {
            PreparedStatementWrapper preparedStatementWrapper = (PreparedStatementWrapper)cacheValue;
            try {
                preparedStatementWrapper.closeActually();
            } catch (SQLException ignored) {
            }
        }
    }
    
    public synchronized int getHitCount() {
        return hitCount;
    }
    
    public synchronized int getMissCount() {
        return missCount;
    }
    
    public synchronized int getAccessCount() {
        return accessCount;
    }
    
    public synchronized int getAddCount() {
        return addCount;
    }
    
    public synchronized int getRemoveCount() {
        return removeCount;
    }
}
