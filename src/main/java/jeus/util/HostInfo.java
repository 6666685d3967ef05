package jeus.util;

import java.io.Serializable;

/**
 * A server's address: host name (or IP address) and listen port. Its text form is "host:port",
 * with an IPv6 address in brackets ("[::1]:9736").
 */
public class HostInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String hostname;
	private final int port;

	public HostInfo(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String composeServerAddress() {
		return composeServerAddress(hostname, port);
	}

	public static String composeServerAddress(String host, int port) {
		// Only a host that has a colon and no bracket gets brackets. ("::1", 9736) gives
		// "[::1]:9736", and a null host gives "null:9736".
		if (host != null && host.indexOf(':') >= 0 && !host.startsWith("["))
			host = "[" + host + "]";
		return host + ":" + port;
	}

	/**
	 * Parses "host:port", "[v6address]:port" or a host alone, which gets the default port. A
	 * scheme ("jeus://") and a path after the port are left out.
	 */
	public static HostInfo fromServerAddressToHostInfo(String address, int defaultPort) {
		String s = address.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0)
			s = s.substring(scheme + 3);
		int slash = s.indexOf('/');
		if (slash >= 0)
			s = s.substring(0, slash);
		String host;
		String portPart = null;
		if (s.startsWith("[")) {
			int close = s.indexOf(']');
			// The brackets are dropped here; composeServerAddress puts them back.
			host = s.substring(1, close);
			if (close + 1 < s.length() && s.charAt(close + 1) == ':')
				portPart = s.substring(close + 2);
		} else {
			int colon = s.indexOf(':');
			// Exactly one colon splits host and port. "host:" keeps the default port.
			if (colon >= 0 && colon == s.lastIndexOf(':')) {
				host = s.substring(0, colon);
				portPart = s.substring(colon + 1);
			} else {
				// no port, or an IPv6 address without brackets
				host = s;
			}
		}
		int port = defaultPort;
		if (portPart != null && portPart.length() > 0)
			port = Integer.parseInt(portPart.trim());
		return new HostInfo(host, port);
	}

	public static HostInfo fromServerAddressToHostInfo(String address) {
		// A host given alone takes the base port from EnvironmentCall.
		return fromServerAddressToHostInfo(address, EnvironmentCall.getJeusBasePort());
	}

	/**
	 * The address in its full "host:port" form.
	 */
	public static String fromServerAddress(String address) {
		return fromServerAddressToHostInfo(address).composeServerAddress();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof HostInfo))
			return false;
		HostInfo other = (HostInfo) o;
		// Host names compare with case, so "Host" and "host" differ.
		return port == other.port && (hostname == null ? other.hostname == null : hostname.equals(other.hostname));
	}

	@Override
	public int hashCode() {
		return (hostname == null ? 0 : hostname.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return composeServerAddress();
	}
}
