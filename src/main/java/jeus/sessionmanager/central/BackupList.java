/*
 * Buffers pending backup entries under a lock, keyed so that a later add for the same key replaces
 * the earlier one. get hands over the whole batch by swapping in a fresh table and returning the
 * old values as a Vector.
 */
package jeus.sessionmanager.central;

import java.util.Hashtable;
import java.util.Vector;

public class BackupList {

    private Hashtable target = new Hashtable(1000);

    public synchronized void add(Object key, Object entry) {
        target.put(key, entry);
    }

    public synchronized void clear() {
        target.clear();
    }

    public synchronized Vector get() {
        Hashtable oldTarget = target;
        target = new Hashtable(1000);
        return new Vector(oldTarget.values());
    }

    public synchronized int getSize() {
        return target.size();
    }

    public synchronized boolean containsKey(Object key) {
        return target.containsKey(key);
    }
}
