/*
 * Callback interface whose snmpRequest method receives an SnmpPdu.
 */
package jeus.management.snmp.core;

import java.util.EventListener;

public interface SnmpServerListener extends EventListener {
    void snmpRequest(SnmpPdu snmpPdu);
}
