package jeus.net.impl;

import java.io.Serializable;

import jeus.net.SocketID;

/**
 * Address of a listening node: host, base port and, where the node's service shares the server's
 * listen port, the virtual id it is registered under.
 */
public class NodeInfo implements SocketID, Serializable {
	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;
	private final String virtualId;
	private int connectionType;
	private final boolean clientSide;

	public NodeInfo(String host, int port) {
		this(host, port, null, 0, false);
	}

	public NodeInfo(String host, int port, String virtualId) {
		this(host, port, virtualId, 0, false);
	}

	public NodeInfo(String host, int port, String virtualId, int connectionType) {
		this(host, port, virtualId, connectionType, false);
	}

	public NodeInfo(String host, int port, String virtualId, boolean clientSide) {
		this(host, port, virtualId, 0, clientSide);
	}

	/**
	 * @param clientSide whether a client made this address to reach the node, rather than the node
	 *                   for itself
	 */
	public NodeInfo(String host, int port, String virtualId, int connectionType, boolean clientSide) {
		this.host = host;
		this.port = port;
		this.virtualId = virtualId;
		this.connectionType = connectionType;
		this.clientSide = clientSide;
	}

	public String getHost() {
		return host;
	}

	public int getBasePort() {
		return port;
	}

	public String getVirtualID() {
		return virtualId;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public boolean isServer() {
		return true;
	}

	/**
	 * The node with the greater host, then port, then virtual id opens the connection.
	 */
	public boolean needConnect(SocketID socketID) {
		int result = String.valueOf(host).compareTo(String.valueOf(socketID.getHost()));
		if (result != 0) {
			return result > 0;
		}
		if (port != socketID.getBasePort()) {
			return port > socketID.getBasePort();
		}
		return String.valueOf(virtualId).compareTo(String.valueOf(socketID.getVirtualID())) > 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeInfo)) {
			return false;
		}
		NodeInfo other = (NodeInfo) obj;
		return port == other.port && String.valueOf(host).equals(String.valueOf(other.host))
				&& String.valueOf(virtualId).equals(String.valueOf(other.virtualId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(host).hashCode() * 31 + port + String.valueOf(virtualId).hashCode();
	}

	@Override
	public String toString() {
		return "NodeInfo(" + host + ":" + port + (virtualId != null ? "/" + virtualId : "")
				+ (clientSide ? ", client" : "") + ")";
	}
}
