package jeus.transport;

import jeus.transport.jeus.MessageTransportFactory;
import jeus.transport.unification.UnifiedTransportFactory;

/**
 * Makes the configurations, servers and client connections of one kind of transport: "jeus", the
 * message transport, or "unification", the shared listen port that serves many services by virtual
 * id.
 */
public abstract class TransportFactory {
	/**
	 * Only these two names are known. Any other name, null included, is refused.
	 */
	public static TransportFactory getTransportFactory(String name) throws TransportException {
		if ("jeus".equals(name)) {
			return MessageTransportFactory.getInstance();
		}
		if ("unification".equals(name)) {
			return UnifiedTransportFactory.getInstance();
		}
		throw new TransportException("unknown transport: " + name);
	}

	public abstract TransportConfig createTransportConfig();

	/**
	 * A configuration for an address "host:port", or "host:port/virtualId" where the transport has
	 * virtual ids.
	 */
	public TransportConfig createTransportConfig(String address) throws TransportException {
		TransportConfig config = createTransportConfig();
		String hostPort = address;
		// The first slash splits off the virtual id, so the id may contain slashes: "h:9736/a/b"
		// gives id "a/b". A refused id fails before the port is checked.
		int slash = address.indexOf('/');
		if (slash >= 0) {
			hostPort = address.substring(0, slash);
			setVirtualID(config, address.substring(slash + 1));
		}
		// The last colon splits host from port, so "::1:9736" gives host "::1" and port 9736. An
		// address without a colon is refused.
		int colon = hostPort.lastIndexOf(':');
		if (colon < 0) {
			throw new TransportException("the address must be host:port: " + address);
		}
		try {
			config.setPort(Integer.parseInt(hostPort.substring(colon + 1)));
		} catch (NumberFormatException e) {
			throw new TransportException("invalid port in " + address, e);
		}
		// An empty host, as in ":9736", is kept. The message transport server then binds all
		// interfaces.
		config.setHost(hostPort.substring(0, colon));
		config.setName(address);
		return config;
	}

	/**
	 * Sets the virtual id of an address; a transport without virtual ids refuses one.
	 */
	protected void setVirtualID(TransportConfig config, String virtualId) throws TransportException {
		// The default refuses every id. A factory whose transport has virtual ids overrides this.
		throw new TransportException("this transport has no virtual ids: " + virtualId);
	}

	/**
	 * Binds the listening side; it takes connections once started.
	 */
	public abstract TransportServer bind(TransportConfig config) throws TransportException;

	/**
	 * Makes the connecting side; it connects when started.
	 */
	public abstract Transport connect(TransportConfig config) throws TransportException;
}
