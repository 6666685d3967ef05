package jeus.management.snmp.listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import jeus.management.snmp.adaptor.MbeanToOidTable;
import jeus.management.snmp.agent.ObjNameTableElement;
import jeus.management.snmp.agent.SnmpAgentImpl;
import jeus.management.snmp.util.UtilSnmpOidMaker;
import jeus.util.StringUtil;

/**
 * listen to each MBeanServer and then
 * if each MBeanServer registers or unregisters new MBeans at its side,
 * SnmpListener will receive these notifications and deal with the received notifications.
 *
 */
public class SnmpListener implements NotificationListener {

    /** SnmpAgentImpl which SnmpListener is going to use */
    private SnmpAgentImpl snmpAgent;
    /** Table which stores all of ObjNameTable for each MBeanServer of all nodes */
    private Hashtable objNameTablePerMserver;
    /** Table of the MBeans supported by SNMP and their attributes */
    private MbeanToOidTable snmpSupportMbeanTable;

    public SnmpListener(SnmpAgentImpl snmpAgent, Hashtable objNameTablePerMserver, MbeanToOidTable snmpSupportMbeanTable) {
        this.snmpAgent = snmpAgent;
        this.objNameTablePerMserver = objNameTablePerMserver;
        this.snmpSupportMbeanTable = snmpSupportMbeanTable;
    }

    /**
     * The function to listen for registering or unregistering mbean
     */
    public void handleNotification(Notification notif, Object handback) {

        // Any missing collaborator or handback turns the notification into a no-op instead of an
        // exception.
        if (snmpAgent == null || objNameTablePerMserver == null || snmpSupportMbeanTable == null || handback == null) {
            return;
        }

        if (!(handback instanceof HandbackElement)) {
            return;
        }

        HandbackElement handbackElm = (HandbackElement) handback;
        String mbeanServerName = handbackElm.getMbeanServerName();
        MBeanServerConnection msc = handbackElm.getMbeanServerConnection();
        if (mbeanServerName == null || msc == null) {
            return;
        }

        // The cast assumes SnmpFilter was registered with this listener; any other notification
        // type would throw ClassCastException here.
        MBeanServerNotification mbsNotification = (MBeanServerNotification) notif;

        String type = mbsNotification.getType();

        ObjectName objName = mbsNotification.getMBeanName();

        if (objName == null) {
            return;
        }

        String objStringName = objName.getCanonicalName();

        // The OID is computed before the type check so that registration and unregistration derive
        // the same key from the same canonical name.
        String uniqueId = UtilSnmpOidMaker.getSnmpOidByObjectName(objStringName);

        // type : "JMX.mbean.registered"
        if (type.equals("JMX.mbean.registered")) {

            //get object instance from mbean server
            ObjectInstance objInstance = null;
            try {
                // The MBean may already be gone or the connection may have dropped; either way the
                // registration is skipped quietly.
                objInstance = msc.getObjectInstance(objName);
            } catch (InstanceNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            }

            if (objInstance == null) {
                return;
            }

            //get class name
            String mbeanName = objInstance.getClassName();

            if (mbeanName != null) {
                mbeanName = StringUtil.getClassName(mbeanName);
            }

            //if mbean support for snmp
            ArrayList attrs = snmpSupportMbeanTable.getAttributes(mbeanName);
            // A null result means the class has no SNMP attributes, so nothing is tracked for it.
            if (attrs == null) {
                return;
            }

            // Looking up, checking and inserting under one lock keeps two notifications for the
            // same MBean from adding listeners twice.
            synchronized (objNameTablePerMserver) {
                Hashtable allObjNames = (Hashtable) objNameTablePerMserver.get(msc);

                //if the objectName is already contained in hashtable,
                //it doesn't anything.
                if (allObjNames != null) {
                    // A duplicate registration is ignored, so each MBean's listeners are added
                    // only once.
                    if (allObjNames.get(objStringName) != null) {
                        return;
                    }
                }

                //add an MBeanListener for each snmp attribute
                if (allObjNames == null) {
                    for (int i = 0; i < attrs.size(); i++) {
                        snmpAgent.addEventListener(mbeanName, (String) attrs.get(i), uniqueId, objStringName);
                    }
                }
                //else add snmp attribute MBeanListener
                else {

                    for (int i = 0; i < attrs.size(); i++) {
                        snmpAgent.addEventListener(mbeanName, (String) attrs.get(i), uniqueId, objStringName);
                    }
                }

                //register object name change object name <-> class name
                if (allObjNames == null) {
                    allObjNames = new Hashtable();
                }

                ObjNameTableElement objNameElm = new ObjNameTableElement(objName, mbeanName);
                allObjNames.put(objStringName, objNameElm);
                // The table is keyed by the connection, not the server name, so each connection
                // keeps its own set of object names.
                objNameTablePerMserver.put(msc, allObjNames);
            }

            //type : "JMX.mbean.unregistered"
        } else if (type.equals("JMX.mbean.unregistered")) {
            // Unregistration uses the class name stored at registration time, because the MBean
            // can no longer be queried.
            synchronized (objNameTablePerMserver) {
                //get allObjNames of hashtable from objNameTablePerMserver key by msc
                //objName check
                Hashtable allObjNames = (Hashtable) objNameTablePerMserver.get(msc);
                if (allObjNames == null) {
                    return;
                }

                //remove objName from allObjNames
                ObjNameTableElement objNameElm = (ObjNameTableElement) allObjNames.remove(objStringName);
                if (objNameElm == null) {
                    return;
                }

                //get className by getMbeanName()
                String mbeanName = objNameElm.getMbeanName();

                //get attributes of snmp support by mbeanTable for className
                ArrayList attrs = snmpSupportMbeanTable.getAttributes(mbeanName);
                if (attrs == null) {
                    return;
                }

                //Call snmpAgent.removeEventListener which can remove attribute listening each other
                for (int i = 0; i < attrs.size(); i++) {
                    // Listeners are removed by the same uniqueId used when they were added, so the
                    // MD5-based OID must stay stable for a given name.
                    snmpAgent.removeEventListener((String) attrs.get(i), uniqueId);
                }
            }
        }
    }

}
