/*
 * Remote RMI view of an SNMP agent: callers check that it is working, reach its SnmpServer,
 * register OID-to-MBean-attribute mappings and event listeners, manage named ObjectNames and send
 * traps. Every method can throw RemoteException.
 */
package jeus.management.snmp.agent;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.management.ObjectName;

import jeus.management.snmp.core.AsnNameValuePair;
import jeus.management.snmp.core.SnmpServer;

public interface SnmpAgentForRMI extends Remote {	
	public boolean isWorking()  throws RemoteException;
	public SnmpServer getSnmpServer() throws RemoteException;	
	public void putOID(String oid, String mbeanName, String attributeName) throws RemoteException;
	public void addEventListener(String mbeanName, String oid) throws RemoteException;

	public void putObjectName(String on, ObjectName val) throws RemoteException;
	public void removeObjectName(String on, ObjectName val) throws RemoteException;	
	
	public void sendTrap(String trapOid, AsnNameValuePair[] values) throws RemoteException;	
}
