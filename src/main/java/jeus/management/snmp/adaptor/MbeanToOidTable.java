package jeus.management.snmp.adaptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The Class to manage an objectname and its attributes in following structure.
 * -   ObjectName1 - oid1, oid2, ... ("xch.id=0,xch.groupid=mygroup...")
 * -   ObjectName2 - oid3, oid4, ...
 * ...
 *
 */
public class MbeanToOidTable {
    private Hashtable mbeanToOidTable = new Hashtable();

    /**
     * When a new oid is added, it is put in to mbeanToOidTable.
     *
     * @param  mbeanName  the ObjectName.
     * @param  attr       the attribute name (not stored).
     * @param  oid        the object ID string.
     */
    public void putAttribute(String mbeanName, String attr, String oid) {
        // A null name is ignored silently, because Hashtable would throw on a null key.
        if (mbeanName == null) {
            return;
        }

        ArrayList attrs = (ArrayList)mbeanToOidTable.get(mbeanName);

        if (attrs == null) {
            attrs = new ArrayList();
            mbeanToOidTable.put(mbeanName, attrs);
        }

        // Duplicates are kept, so putting the same oid twice lists it twice and getAttributes
        // returns both.
        attrs.add(oid);
    }

    /**
     * When MBean is unregistered, it removes the attributes of an ObjectName.
     *
     * @param  mbeanName  the ObjectName
     */
    public void removeAttributes(String mbeanName) {
        if (mbeanName == null) {
            return;
        }

        ArrayList attrs = (ArrayList)mbeanToOidTable.get(mbeanName);
        if (attrs == null) {
            return;
        }
        
        // The list is emptied before removal, so any caller still holding the stored list sees it
        // empty.
        attrs.clear();
        mbeanToOidTable.remove(mbeanName);
    }

    /**
     * All the attribute and Hashtable are removed.
     */
    public void clear() {
        if (mbeanToOidTable.isEmpty()) {
            return;
        }

        Collection col = mbeanToOidTable.values();
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
            // Each stored list is emptied before the table is dropped, matching removeAttributes.
            ArrayList list = (ArrayList)iter.next();
            list.clear();
        }

        mbeanToOidTable.clear();
    }

    /**
     * Returns a copy of the list of OIDs registered for an ObjectName.
     *
     * @param   mbeanName  the ObjectName
     * @return             the copied list of OIDs, or null if none is registered
     */
    public ArrayList getAttributes(String mbeanName) {
        if (mbeanName == null) {
            return null;
        }

        ArrayList attrs = (ArrayList)mbeanToOidTable.get(mbeanName);

        if (attrs == null) {
            return null;
        }

        // A copy is returned so that callers iterating over it are not affected by later puts or
        // removals.
        return new ArrayList(attrs);        
    }
}
