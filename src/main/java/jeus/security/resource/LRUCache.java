package jeus.security.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache whose entries do not expire: it holds at most max entries and drops the least recently
 * used one to make room for another.
 */
public class LRUCache implements SecurityCache {

    private final Map entryMap;

    /**
     * @param min        initial capacity
     * @param max        most entries kept
     * @param threadSafe whether the cache may be used by several threads at once
     */
    public LRUCache(int min, int max, boolean threadSafe) {
        final int maxSize = max;
        // The third argument, true, gives access order: get moves an entry to the end, so the
        // eldest entry is the least recently used.
        Map map = new LinkedHashMap(min, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Checked after each put. With max 100, the 101st put drops the least recently
                // used entry and leaves 100.
                return size() > maxSize;
            }
        };
        // The synchronized wrapper locks on itself, so locking entryMap below uses the same lock.
        // In access order a get also reorders the map, so shared use needs the wrapper even for
        // reads.
        entryMap = threadSafe ? Collections.synchronizedMap(map) : map;
    }

    public void create() {
    }

    public void start() {
    }

    /**
     * Keeps the entries; {@link #destroy()} drops them.
     */
    public void stop() {
    }

    public void destroy() {
        entryMap.clear();
    }

    public Object get(Object key) {
        return entryMap.get(key);
    }

    public Object put(Object key, Object value) {
        entryMap.put(key, value);
        // Always null, since every value is stored; any replaced value is not returned.
        return null;
    }

    public void remove(Object key) {
        entryMap.remove(key);
    }

    public boolean containsKey(String key) {
        return entryMap.containsKey(key);
    }

    public int size() {
        return entryMap.size();
    }

    public Collection values() {
        synchronized (entryMap) {
            // Copies under the lock so callers can iterate without holding it.
            return new ArrayList(entryMap.values());
        }
    }

    /**
     * Every key, since no entry expires.
     */
    public List getValidKeys() {
        synchronized (entryMap) {
            return new ArrayList(entryMap.keySet());
        }
    }
}
