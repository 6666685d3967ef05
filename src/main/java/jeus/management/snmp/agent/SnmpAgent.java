/*
 * Contract for an SNMP agent: settable version, packet size, security flag and trap destination
 * addresses and ports, plus access to its MIB table and MBean server connection.
 */
package jeus.management.snmp.agent;

import java.io.IOException;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.snmp.adaptor.MIBTable;

public interface SnmpAgent {
	public long getSnmpVersion();
	public int getMaxPacketSize();
	public boolean isSecurityEnabled();
	public List<String> getTrapDemonIpAddress();
	public List<Integer> getTrapDemonPorts();

	public void setSnmpVersion(long snmpVersion);
	public void setMaxPacketSize(int maxPacketSize);;
	public void setSecurityEnable(boolean securityEnable);
	public void setTrapDemonIpAddresses(List<String> tdIpAddresses);
	public void setTrapDemonPorts(List<Integer> tdPorts);

	public MIBTable getMIBTable();

	public MBeanServerConnection getMBeanServerConnection();

	/**
	 * start may fail with IOException, while stop declares no checked exception.
	 */
	void start() throws IOException;
	void stop();
	void setMbeanName(ObjectName objectName);	
}
