package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;

/**
 * Enumeration over a list of names (name and class pairs, or search results). The list stays
 * open to additions, so listings from the local repository and the server can be joined.
 */
public class NameEnumerationImpl implements NamingEnumeration, Serializable {

    private static final long serialVersionUID = -1850946298127314905L;

    private final List list;

    private int index;

    public NameEnumerationImpl(List list, boolean contextList) {
        // The given list is used, not copied, and null gives an empty enumeration.
        this.list = list == null ? new ArrayList() : list;
    }

    public List getList() {
        return list;
    }

    public boolean hasMore() {
        // The size is read on each call, so items added to the list later are still returned.
        return index < list.size();
    }

    public boolean hasMoreElements() {
        return hasMore();
    }

    public Object next() {
        if (!hasMore()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }

    public Object nextElement() {
        return next();
    }

    public void close() {
        // Ends the enumeration by moving past the current last item; the list itself is kept.
        index = list.size();
    }
}
