package jeus.management.snmp.core;

import java.util.Observable;

/**
 * A protocol data unit of an SNMP message. The message type is the BER tag of the PDU (for
 * example 0xA0 for GetRequest, 0xA2 for Response); the PDU encodes itself to and from an
 * AsnSequence of that tag.
 */
public abstract class SnmpPdu extends Observable {
	/**
	 * Stays 0 until set; SnmpGetSetPdu sets it on construction and in init.
	 */
	private byte msgType;

	public byte getMsgType() {
		return msgType;
	}

	public void setMsgType(byte msgType) {
		this.msgType = msgType;
	}

	/**
	 * Encodes this PDU; the sequence carries the message type as its tag.
	 */
	public abstract AsnSequence createAsnSequence();

	/**
	 * Reads this PDU from a decoded sequence.
	 */
	public abstract void init(AsnSequence sequence);
}
