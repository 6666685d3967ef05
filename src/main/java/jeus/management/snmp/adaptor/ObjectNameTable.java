package jeus.management.snmp.adaptor;

import java.util.Hashtable;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * The class to hold several objectnames from attribute query.
 * The Hashtable in hashtable list consists of 'Canonical, ObjectName'.
 * 'ObjectPattern, Hashtable' has objectnames from objectpattern queried from mbeanServer.
 *
 */
public class ObjectNameTable {
    Hashtable objectNameTable = null;

    // constructor
    public ObjectNameTable() {
        objectNameTable = new Hashtable();
    }

    /**
     * Puts the objectnames of the objectpattern into the objectNameTable,
     * HashTable of objectNames.
     *
     * @param  mbeanName   the ObjectPattern queried in MBeanServer
     * @param  objectName  the ObjectName that will be stored
     */
    public void put(String mbeanName, ObjectName objectName) {
        // objectPattern 'xch.groupid=*' makes 'xch.groupid=myGroup' found from mbeanserver
        Hashtable objectNameHashtable =
            (Hashtable) objectNameTable.get(mbeanName);

        // The inner table for a pattern is created on its first ObjectName.
        if (objectNameHashtable == null) {
            objectNameHashtable = new Hashtable();

            objectNameTable.put(mbeanName, objectNameHashtable);
        }

        // 'xch.groupid=myGroup' put in the hash table with 'CanonicalName' as key
        objectNameHashtable.put(objectName.getCanonicalName(), objectName);
    }

    /**
     * The objectName of the queried objectname from mbeanserver is removed.
     *
     * @param  mbeanName   the ObjectPattern queried in MBeanServer
     * @param  objectName  the ObjectName that will be removed
     */
    public void remove(String mbeanName, ObjectName objectName) {
        Hashtable objectNameHashtable =
            (Hashtable) objectNameTable.get(mbeanName);

        // Removing under an unknown pattern does nothing.
        if (objectNameHashtable == null) {
            // if it is null, let it pass
            return;
        }

        // remove
        objectNameHashtable.remove(objectName.getCanonicalName());

        // if its size is 0, the ObjectPattern, objectNameHashtable, is removed
        if (objectNameHashtable.size() == 0) {
            // Dropping the empty inner table keeps a pattern key present only while it still maps
            // to at least one ObjectName.
            objectNameTable.remove(mbeanName);
        }
    }

    /**
     * Returns a vector of ObjectNames from input objectPattern in objectNameTable.
     *
     * @param   mbeanName  the ObjectPattern queried in MBeanServer
     * @return             the vector of ObjectNames
     */
    public Vector getObjectNames(String mbeanName) {
        Hashtable objectNameHashtable =
            (Hashtable) objectNameTable.get(mbeanName);

        // An unknown pattern makes get return null, and the values call then throws
        // NullPointerException; callers need a prior put for this pattern. The Vector is a copy of
        // the current names.
        return new Vector(objectNameHashtable.values());
    }

    /**
     * All the objectPatterns and objectNameHashtables are cleared.
     */
    public void clear() {
        objectNameTable.clear();
    }
}
