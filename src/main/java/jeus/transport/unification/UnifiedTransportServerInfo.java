package jeus.transport.unification;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jeus.net.SocketID;

/**
 * What a management client is told of a shared listen port: its name, address and services.
 */
public class UnifiedTransportServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String address;
	private final boolean ssl;
	private final List<String> services;

	public UnifiedTransportServerInfo(UnifiedTransportServer server) {
		// A null server gives a not-found info with a null name.
		this(server, server != null ? server.getName() : null);
	}

	/**
	 * The listen port whose port is the base port of the node.
	 */
	public UnifiedTransportServerInfo(SocketID socketID) {
		// Looked up by port number only. The name is the SocketID text when no port matches.
		this(UnifiedTransportServer.getUnifiedTransportServer(socketID.getBasePort()), String.valueOf(socketID));
	}

	public UnifiedTransportServerInfo(InetSocketAddress address) {
		this(UnifiedTransportServer.getUnifiedTransportServer(address.getPort()), String.valueOf(address));
	}

	public UnifiedTransportServerInfo(String listenerName) {
		this(UnifiedTransportServer.getUnifiedTransportServer(listenerName), listenerName);
	}

	private UnifiedTransportServerInfo(UnifiedTransportServer server, String requested) {
		// With no match, the name is what was asked for, with no address and no services;
		// getSimpleInfo then says "not found".
		if (server == null) {
			this.name = requested;
			this.address = null;
			this.ssl = false;
			this.services = new ArrayList<String>();
		} else {
			this.name = server.getName();
			InetSocketAddress bound = server.getAddress();
			// The host as a numeric address, not a name, followed by the port.
			this.address = bound.getAddress().getHostAddress() + ":" + bound.getPort();
			this.ssl = server.getSSLContext() != null;
			// A snapshot taken at construction; later registrations do not change it.
			this.services = server.getServiceNames();
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * The address and security of the port in one line, or "not found" when no port matched.
	 */
	public String getSimpleInfo() {
		if (address == null) {
			return "not found";
		}
		return address + (ssl ? " (SSL)" : "");
	}

	@Override
	public String toString() {
		return name + "-" + getSimpleInfo() + (services.isEmpty() ? "" : " " + services);
	}
}
