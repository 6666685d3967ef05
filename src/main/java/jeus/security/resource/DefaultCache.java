package jeus.security.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jeus.security.util.TimedEntry;
import jeus.security.util.TimedLinkedHashMap;

public class DefaultCache implements SecurityCache {

    private Map entryMap;

    private long defaultLifetime;

    private boolean threadSafe;

    private long now;
    /**
     * Used as the initial capacity of the map; max caps how many entries it keeps.
     */
    private int min = 20;
    private int max = 50;

    public DefaultCache() {
        // The default lifetime is 1800; its unit is whatever DefaultTimedEntry expects.
        this(1800L, false);
    }

    public DefaultCache(long defaultLifetime) {
        this(defaultLifetime, false);
    }

    public DefaultCache(long defaultLifetime, boolean threadSafe) {
        this.defaultLifetime = defaultLifetime;
        this.threadSafe = threadSafe;
    }
    
    public DefaultCache(long defaultLifetime, boolean threadSafe, int min, int max) {
        this.defaultLifetime = defaultLifetime;
        this.threadSafe = threadSafe;
        this.min = min;
        this.max = max;
    }

    /**
     * Unlike the other constructors, this one always makes the cache thread-safe.
     */
    public DefaultCache(int min, int max, long defaultLifetime) {
        this.defaultLifetime = defaultLifetime;
        this.threadSafe = true;
        this.min = min;
        this.max = max;
    }    

    /**
     * Must be called before any get, put or size, since the map is built only here.
     */
    public void create() {
       entryMap = threadSafe ? Collections.synchronizedMap(new
       TimedLinkedHashMap(min, 0.75f, true, max))
       : new TimedLinkedHashMap(min, 0.75f, true, max);
       now = System.currentTimeMillis();
    }

    public void start() {
    }

    public void stop() {
        // flush out current map
        flush();
    }

    public void destroy() {
        entryMap.clear();
    }

    public Object get(Object key) {
        TimedEntry entry = (TimedEntry) entryMap.get(key);
        if (entry == null)
            return null;

        now = System.currentTimeMillis();
        // An expired entry gets one chance to refresh; if that fails it is destroyed and dropped,
        // and the caller sees null.
        if (!entry.isCurrent(now)) {
            if (entry.refresh() == false) {
                entry.destroy();
                entryMap.remove(key);
                return null;
            }
        } else {
           // A current entry is re-initialised, so each get extends its lifetime from now.
           entry.init(now);
        }    

        return entry.getValue();
    }

    /**
     * Returns the value object associated with key, or null if there is no
     * such object.
     */
    public Object peek(Object key) {
        TimedEntry entry = null;
        Object value = null;

        // peek without changing the timestamp in entry
        entry = (TimedEntry) entryMap.get(key);
        if (entry != null) {
            value = entry.getValue();
        }
        return value;
    }

    public Object put(Object key, Object value) {
        // An existing key is never replaced; the given value is returned to show it was not
        // stored, and null means it was.
        if (this.entryMap.containsKey(key)){
            return value;
        }
        // creates DefaultTimedEntry if the value is not TimedEntry
        TimedEntry entry = (value instanceof TimedEntry) ? (TimedEntry) value
                : new DefaultTimedEntry(defaultLifetime, value);
        // Stamps with the cached now, which only moves on create, get or run, so a new entry can
        // start slightly in the past.
        entry.init(now);
        entryMap.put(key, entry);
        return null;

    }

    public void remove(Object key) {
        TimedEntry entry = (TimedEntry) entryMap.remove(key);
        if (entry != null)
            entry.destroy();
    }

    /**
     * Swaps in a new map under the lock, then destroys the old entries outside it, so callers are
     * not blocked while entries are torn down.
     */
    public void flush() {
        Map tmpMap;
        synchronized (this) {
            tmpMap = entryMap;
            if(threadSafe) {
                entryMap = Collections.synchronizedMap(new TimedLinkedHashMap(min, 0.75f, true, max));                
            } else {
                entryMap = new TimedLinkedHashMap(min, 0.75f, true, max);
            }
        }
        TimedEntry entry;
        Iterator iterator = tmpMap.values().iterator();
        while (iterator.hasNext()) {
            entry = (TimedEntry) iterator.next();
            entry.destroy();
        }
        tmpMap.clear();
    }

    /**
     * Returns the size of this cache. The calling of this method may return
     * bogus value if the cache is currently updated sequentially.
     * 
     * This class does not keep track of validity of each cached value until the
     * values are fetched for peek/get. so the entries that are not "current"
     * should be also included in this size.
     */
    public int size() {
        return entryMap.size();
    }

    /**
     * Returns 'ALL' values in this cache. Note that the entries per se are
     * passive and can be expired. So the value in the returned collection may
     * not be current values. You should check the validity of each entry using
     * get operation or peek with peekEntry.
     */
    public Collection values() {
        Map map = entryMap;
        Vector values;
        TimedEntry entry;

        synchronized (map) {
            values = new Vector(map.size());
            Iterator iterator = map.values().iterator();
            while (iterator.hasNext()) {
                entry = (TimedEntry) iterator.next();
                values.add(entry.getValue());
            }
        }
        return values;
    }

    /**
     * Returns all the valid keys in the cache. Returning only valid keys
     * enables Cache to selectively flush objects.
     */
    public List getValidKeys() {
        ArrayList validKeys = new ArrayList();
        // Iterating a synchronized map needs its monitor held; on the plain map this lock only
        // guards this loop.
        synchronized (entryMap) {
            Iterator iterator = entryMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                TimedEntry entry = (TimedEntry) mapEntry.getValue();
                // Validity is judged by the cached now, so entries may count as current a little
                // past their end until run updates it.
                if (entry.isCurrent(now)) {
                    validKeys.add(mapEntry.getKey());
                }
            }
        }
        return validKeys;
    }

    /**
     * Unlike remove(Object), this overload does not destroy the entry it removes.
     */
    public void remove(String key) {
        entryMap.remove(key);
    }

    public boolean containsKey(String key) {
        return entryMap.containsKey(key);
    }

    public long getDefaultLifetime() {
        return defaultLifetime;
    }

    /**
     * Takes an int, so lifetimes above the int range can only be set through the constructors.
     */
    public synchronized void setDefaultLifetime(int defaultLifetime) {
        this.defaultLifetime = defaultLifetime;
    }

    /*
     * refresh 'now' for entry timstamp. This allows 'current' entry faster due
     * to saved unnecessary calls to System.currentTimeMillis.
     */
    public void run() {
        now = System.currentTimeMillis();
    }

    public long currentTimeMillis() {
        return now;
    }

    public TimedEntry peekEntry(Object key) {
        return (TimedEntry) entryMap.get(key);
    }

}
