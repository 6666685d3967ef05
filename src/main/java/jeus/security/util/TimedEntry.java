package jeus.security.util;

/**
 * A cache entry with a lifetime. The cache stamps it with the current time when it is stored or
 * used, and asks it whether it is still current.
 */
public interface TimedEntry {

    /**
     * Starts the lifetime of the entry at the given time (milliseconds).
     */
    void init(long now);

    /**
     * @return true while the entry has not outlived its lifetime at the given time
     */
    boolean isCurrent(long now);

    /**
     * Asked when the entry is no longer current.
     *
     * @return true if the entry made itself current again and may stay in the cache
     */
    boolean refresh();

    /**
     * Releases what the entry holds; called when it leaves the cache.
     */
    void destroy();

    /**
     * The value the cache hands out for this entry.
     */
    Object getValue();
}
