package jeus.management.snmp.listener;

import javax.management.MBeanServerConnection;

/**
 * The class to save information of MBeanServer.
 * This class performs the role of a handback.
 */
public class HandbackElement {

    /** the MBeanserverConnection of MBeanServer */
    private MBeanServerConnection msc;
    /** the name of MBeanServer */
    private String mbeanServerName;

    /**
     * Either argument may be null; SnmpListener checks both and drops the notification when either
     * is missing, so the constructor does not reject them.
     */
    public HandbackElement(MBeanServerConnection msc, String mbeanServerName) {
        this.msc = msc;
        this.mbeanServerName = mbeanServerName;
    }

    /**
     * Get the MBeanServerConnection of MBeanServer registered in listener
     */
    public MBeanServerConnection getMbeanServerConnection() {
        // Returns the connection from the constructor, which SnmpListener uses as the key of its
        // per-server table.
        return msc;
    }

    /**
     * Get the name of MBeanServer registered in listener
     */
    public String getMbeanServerName() {
        // Returns the name from the constructor; SnmpListener drops the notification when this is
        // null.
        return mbeanServerName;
    }
}
