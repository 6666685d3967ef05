package jeus.transport;

import jeus.util.protocol.ssl.SSLConfig;

/**
 * Settings of a transport: where it listens or connects, and how.
 */
public class TransportConfig {
	private String name;
	private String host;
	/**
	 * Port 0 makes a listening side bind any free port.
	 */
	private int port;
	/**
	 * Read timeout in milliseconds. Callers clamp negatives to 0, which means no timeout.
	 */
	private int readTimeout;
	private SSLConfig sslConfig;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public SSLConfig getSSLConfig() {
		return sslConfig;
	}

	public void setSSLConfig(SSLConfig sslConfig) {
		this.sslConfig = sslConfig;
	}

	@Override
	public String toString() {
		// A null host prints as "null:port".
		return getClass().getSimpleName() + "(" + name + ", " + host + ":" + port + ")";
	}
}
