package jeus.management.snmp.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends SNMP messages, such as traps, to a manager over UDP. An authenticated version 3 message is
 * signed with the key and algorithm that it carries.
 */
public class SnmpClient {

	public void sendSnmpMessage(String host, int port, SnmpMessage snmpMessage) throws IOException {
		sendSnmpMessage(InetAddress.getByName(host), port, snmpMessage);
	}

	public void sendSnmpMessage(InetAddress address, int port, SnmpMessage snmpMessage) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole message is encoded first, since signing works over the finished bytes.
		snmpMessage.createAsnSequence(null).write(out);
		byte[] data = out.toByteArray();
		// Only version 3 messages in auth mode are signed, and a failed signature stops the send
		// instead of sending the message unsigned.
		if (snmpMessage.getSnmpVersion() == 3 && snmpMessage.isAuthMode()
				&& !Authenticator.doSnmpAuthentication(data, true, snmpMessage.getAuthAlgorithm(),
						snmpMessage.getAuthPassword(), null)) {
			throw new IOException("cannot sign the SNMP message to " + address + ":" + port);
		}
		// A new socket per message, closed even when sending fails.
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(new DatagramPacket(data, data.length, address, port));
		} finally {
			socket.close();
		}
	}
}
