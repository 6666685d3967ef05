package jeus.transport.unification;

import jeus.transport.Transport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.transport.jeus.JEUSClientTransport;
import jeus.transport.jeus.MessageTransportFactory;

/**
 * Factory of shared listen ports, named "unification". A connection made by it reaches the port's own
 * accept listener over the message transport.
 */
public class UnifiedTransportFactory extends TransportFactory {
	private static final UnifiedTransportFactory instance = new UnifiedTransportFactory();

	public static UnifiedTransportFactory getInstance() {
		return instance;
	}

	@Override
	public TransportConfig createTransportConfig() {
		return new UnifiedTransportConfig();
	}

	@Override
	public TransportServer bind(TransportConfig config) throws TransportException {
		// Only settings from createTransportConfig here can be bound; any other settings are
		// refused before a port is opened.
		if (!(config instanceof UnifiedTransportConfig)) {
			throw new TransportException("not a configuration of a shared listen port: " + config);
		}
		return new UnifiedTransportServer((UnifiedTransportConfig) config);
	}

	@Override
	public Transport connect(TransportConfig config) throws TransportException {
		// Converts the settings into message transport settings; no listen port is opened here.
		return new JEUSClientTransport(MessageTransportFactory.toJEUSConfig(config));
	}
}
