/*
 * A serializable Enumeration over a list filled through the package-private add, with a cursor
 * that only moves forward. Every method synchronizes on the instance, and elements added after
 * iteration starts are still returned.
 */
package jeus.ejb.container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class SerEnumeration implements Enumeration, Serializable {
    private int count = 0;
    private ArrayList elements = new ArrayList();

    synchronized void add(Object obj) {
        elements.add(obj);
    }

    public synchronized boolean hasMoreElements() {
        return count < elements.size();
    }

    public synchronized Object nextElement() {
        if (count < elements.size())
            return elements.get(count++);
        else
            throw new NoSuchElementException();
    }

    /**
     * Returns the number of elements included in this enumeration
     */
    public synchronized int size() {
        return elements.size();
    }

}
