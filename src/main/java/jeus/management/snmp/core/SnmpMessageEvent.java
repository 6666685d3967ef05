package jeus.management.snmp.core;

import java.net.InetAddress;
import java.util.EventObject;

/**
 * A message received by the SNMP server, with the address and port it came from, where the answer
 * goes.
 */
public class SnmpMessageEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so an event that is serialized and read back has a null address.
	 */
	private final transient InetAddress address;
	private final int port;

	public SnmpMessageEvent(InetAddress address, int port, SnmpMessage snmpMessage) {
		super(snmpMessage);
		this.address = address;
		this.port = port;
	}

	public SnmpMessage getSnmpMessage() {
		return (SnmpMessage) getSource();
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
