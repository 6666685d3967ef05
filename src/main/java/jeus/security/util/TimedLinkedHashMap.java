package jeus.security.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A linked hash map that holds at most a given number of entries: putting one more drops the
 * eldest (the least recently used one in access order), and a dropped {@link TimedEntry} is
 * destroyed.
 */
public class TimedLinkedHashMap extends LinkedHashMap {

    static final long serialVersionUID = 7338241526218466302L;

    private final int maxSize;

    public TimedLinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder, int maxSize) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    /**
     * LinkedHashMap calls this after each insertion. The check keeps at most maxSize entries, so a
     * maxSize of 0 or less drops each new entry at once.
     */
    protected boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > maxSize) {
            // Destroyed before the map removes it.
            if (eldest.getValue() instanceof TimedEntry) {
                ((TimedEntry) eldest.getValue()).destroy();
            }
            return true;
        }
        return false;
    }
}
