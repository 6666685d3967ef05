package jeus.security.base;

import java.io.Serializable;

import jeus.security.util.NetworkUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;
import jeus.util.security.NameAndPathUtil;

/**
 * A NetworkMessage instance is a Java VM message sent from one Java VM
 * to another Java VM within a Security Service architecture.
 *
 */
public class NetworkMessage implements Serializable {

	static final long serialVersionUID = -6656725435294676389L;
	
	/**
	 * opcode is the message operation code.
	 */
	private byte opcode;
	/**
	 * subject is the subject performing the operation.
	 */
	private Subject subject;
	/**
	 * arguments is an array of objects involved in this operation.
	 */
	private Serializable[] arguments;

	/**
	 * timeStamp is the time when this message is generated.
	 */
	private long timeStamp = System.currentTimeMillis();

	/**
	 * host is the host name of the Java VM that created this message.
	 */
	private String host = NameAndPathUtil.getHostName();

	/**
	 * Whether this message is broadcasted.
	 */
	private boolean broadcasted;

	/**
	 * The broadcast type of this message.
	 */
	private int broadcastType;

	/**
	 * This is a shared reply carrying opcode 66 with no subject and no arguments. Its timestamp
	 * and host are fixed when the class loads.
	 */
	public static final NetworkMessage NULL_REPLY = new NetworkMessage(
			NetworkUtil.OPCODE_REPLY_NULL, null, null);

	/**
	 * Returns the string representation of this message.
	 *
	 * @return the string representation of this message
	 */
	public String toString() {
		return JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5045,
				NetworkMessage.class.getName(), opcode, broadcasted, broadcastType, subject, arguments);
	}

	/**
	 * This constructor sets no broadcast and broadcast type 0. The timestamp and host come from
	 * the field initializers at the moment of construction.
	 */
	public NetworkMessage(byte opcode, Subject subject, Serializable[] arguments) {
		this.opcode = opcode;
		this.subject = subject;
		this.broadcasted = false;
		this.broadcastType = 0;
		this.arguments = arguments;
	}

	/**
	 * This overload sets a broadcast type but still leaves broadcasted false; only the
	 * five-argument constructor or setBroadcasted turns it on.
	 */
	public NetworkMessage(byte opcode, Subject subject, int broadcastType, Serializable[] arguments) {
		this.opcode = opcode;
		this.subject = subject;
		this.broadcasted = false;
		this.broadcastType = broadcastType;
		this.arguments = arguments;
	}

	public NetworkMessage(byte opcode, Subject subject, boolean broadcasted, int broadcastType, Serializable[] arguments) {
		this.opcode = opcode;
		this.subject = subject;
		this.broadcasted = broadcasted;
		this.broadcastType = broadcastType;
		this.arguments = arguments;
	}

	/**
	 * Returns the opcode of the message.
	 * @return a byte representing the opcode of the message.
	 */
	public byte getOpcode() {
		return this.opcode;
	}

	/**
	 * Returns the subject of this message.
	 * @return a Subject representing the subject that sent this message.
	 */
	public Subject getSubject() {
		return this.subject;
	}

	/**
	 * Returns the arguments of this message.
	 * @return a Object array passed with this message.
	 */
	public Serializable[] getArguments() {
		// The array is returned as stored, so changes made by the caller are visible in this
		// message.
		return this.arguments;
	}

	/**
	 * Returns the host of the Java VM that this message originated from.
	 * @return a String representing the host of the Java VM that this message originated from.
	 */
	public String getVMHost() {
		return this.host;
	}

	/**
	 * Returns the timestamp of this message.
	 * @return the timestamp of this message.
	 */
	public long getTimeStamp() {
		return this.timeStamp;
	}

	/**
	 * Return broadcasted's value
	 * @return broadcasted
	 */
	public boolean isBroadcasted() {
		return broadcasted;
	}

	/**
	 * set broadcasted's value
	 * @param broadcasted <code>true</code> if message is broadcasted.
	 */
	public void setBroadcasted(boolean broadcasted) {
		this.broadcasted = broadcasted;
	}

	public int getBroadcastType() {
		return broadcastType;
	}

	public void setBroadcastType(int broadcastType) {
		this.broadcastType = broadcastType;
	}
}
