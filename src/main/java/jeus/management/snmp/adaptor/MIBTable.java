package jeus.management.snmp.adaptor;

import java.util.Hashtable;

/**
 * The table for OID, MBean name and attribute name for accessing MBeanServer.
 *
 */
public class MIBTable {
    Hashtable mibTable = null;

    // constructor
    public MIBTable() {
        mibTable = new Hashtable();
    }

    /**
     * Puts the OID, the MBean name and the attribute name to the MIBTable.
     *
     * @param  oid            the object ID
     * @param  mbeanName      the name of the MBean
     * @param  attributeName  the name of the attribute
     */
    public void put(String oid, String mbeanName, String attributeName) {
        // Hashtable rejects a null oid by throwing NullPointerException; a second put with the
        // same oid replaces the earlier element.
        mibTable.put(oid, new MIBElement(mbeanName, attributeName));
    }

    /**
     * Gets the MBean name.
     *
     * @param  oid  the object ID in the MIBElement
     * @return      the MBean name, or null if the OID is not registered
     */
    public String getMbeanName(String oid) {
        try {
            // An unregistered OID makes get return null, and the NullPointerException from the
            // field access is caught here, so any failure yields null instead of an exception.
            return ((MIBElement) mibTable.get(oid)).mbeanName;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Gets the attribute name.
     *
     * @param  oid  the object ID in the MIBElement
     * @return      the attribute name, or null if the OID is not registered
     */
    public String getAttributeName(String oid) {
        try {
            // Same null-on-miss rule as getMbeanName: the catch turns a missing entry into a null
            // result.
            return ((MIBElement) mibTable.get(oid)).attributeName;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Removes by the object ID.
     *
     * @param  oid  the deleted object ID
     */
    public void remove(String oid) {
        mibTable.remove(oid);
    }

    /**
     * All the Hashtable in MIBTable is cleared.
     */
    public void clear() {
        mibTable.clear();
    }


    // the element classes for MIBTable  
    class MIBElement {
        public String mbeanName;
        public String attributeName;

        /**
         * The names are stored as given, with no null check, so a looked-up name can itself be
         * null.
         */
        public MIBElement(String mbeanName, String attributeName) {
            this.mbeanName = mbeanName;
            this.attributeName = attributeName;
        }
    }
}
