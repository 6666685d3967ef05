package jeus.sessionmanager.central;

import java.io.Serializable;

import jeus.util.cnet.NetUtil;

/**
 * Entry represents a session with a unique session key
 * and its content and other informations
 */
public class Entry implements Serializable, Comparable {

    public Object key;

    public byte[] contents;

    public long lastAccessTime;

    private int maxInactiveInterval;

    /**
     * Entry constructor.
     * Creates an instance of Entry with the given access time
     */
    public Entry(Object key, byte[] contents, long lastAccessTime) {
        this.key = key;
        this.contents = contents;
        this.lastAccessTime = lastAccessTime;
        this.maxInactiveInterval = readMaxInactiveInterval();
    }

    /**
     * The limit is read as an int at byte offset 16, so at least 20 bytes are needed; shorter or
     * null contents give 0.
     */
    private int readMaxInactiveInterval() {
        if (contents != null && contents.length >= 20) {
            return NetUtil.readInt(contents, 16);
        } else {
            return 0;
        }
    }

    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(int maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    /**
     * Checks whether input object is equal or same to 'this Entry'.
     *
     * @param obj object to be checked
     * @return whether two Entry are equal
     */
    public boolean equals(Object obj) {
        // Equality and hashCode depend on key only, so key must not be null and entries with equal
        // keys but different contents are equal.
        return (obj instanceof Entry) && key.equals(((Entry) obj).key);
    }

    /**
     * returns approximate byte size of this Entry
     */
    public int getSize() {
        // Only String keys count toward size; 8 is added for the access time. A 10-char key with
        // 100 bytes gives 118.
        String key = null;
        if (this.key instanceof String)
            key = (String) this.key;
        return 8
                + (key != null ? key.length() : 0)
                + (contents != null ? contents.length : 0);
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        return "[" + key + " : " + contents + "]";
    }

    public int compareTo(Object other) {
        // Orders larger entries first: sizes 50 and 200 make the 200-byte entry sort ahead.
        // Non-Entry arguments compare as equal.
        if (!(other instanceof Entry)) {
            return 0;
        }
        Entry otherEntry = (Entry) other;
        return otherEntry.getSize() - this.getSize();
    }

    public SortingEntry getSortingEntry() {
        return new SortingEntry(this);
    }
}
