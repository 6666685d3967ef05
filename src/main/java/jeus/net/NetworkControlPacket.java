package jeus.net;

import java.io.Serializable;

/**
 * Control packet of the connection handshake. The connecting side sends a CONNECT packet with its
 * identity, its connection type and the piggybacked data of its listener; the accepting side's
 * listener answers by writing the packet back as ACCEPT, with its own data set in it.
 */
public class NetworkControlPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int CONNECT = 1;
	public static final int ACCEPT = 2;

	private int type;
	private final SocketID socketID;
	private final int connectionType;
	/**
	 * Not final: the accepting listener sets its own data in the packet it sends back.
	 */
	private Object data;

	public NetworkControlPacket(int type, SocketID socketID, int connectionType, Object data) {
		this.type = type;
		this.socketID = socketID;
		this.connectionType = connectionType;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	/**
	 * Package-private, so only code of this package can turn a CONNECT into an ACCEPT.
	 */
	void setType(int type) {
		this.type = type;
	}

	public SocketID getSocketID() {
		return socketID;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Any type other than CONNECT prints as ACCEPT.
		return "NetworkControlPacket(" + (type == CONNECT ? "CONNECT" : "ACCEPT") + ", " + socketID
				+ ", type=" + connectionType + ")";
	}
}
