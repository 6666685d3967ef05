package jeus.transport.jeus;

import jeus.transport.Transport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;

/**
 * Factory of the message transport, named "jeus".
 */
public class MessageTransportFactory extends TransportFactory {
	/**
	 * The one instance, returned by getTransportFactory("jeus").
	 */
	private static final MessageTransportFactory instance = new MessageTransportFactory();

	public static MessageTransportFactory getInstance() {
		return instance;
	}

	@Override
	public TransportConfig createTransportConfig() {
		return new JEUSTransportConfig();
	}

	/**
	 * The cast holds because createTransportConfig(String) gets its config from this factory.
	 * Unlike the default, this accepts any id.
	 */
	@Override
	protected void setVirtualID(TransportConfig config, String virtualId) {
		((JEUSTransportConfig) config).setVirtualID(virtualId);
	}

	@Override
	public TransportServer bind(TransportConfig config) throws TransportException {
		return new JEUSTransportServer(toJEUSConfig(config));
	}

	@Override
	public Transport connect(TransportConfig config) throws TransportException {
		return new JEUSClientTransport(toJEUSConfig(config));
	}

	/**
	 * The message transport's own settings, made from another transport's when needed.
	 */
	public static JEUSTransportConfig toJEUSConfig(TransportConfig config) {
		// The same object is returned, not a copy, so later changes reach the caller's config.
		if (config instanceof JEUSTransportConfig) {
			return (JEUSTransportConfig) config;
		}
		// Only the common settings carry over. The rest keep their defaults: no virtual id, no
		// ping and no retries.
		JEUSTransportConfig jeusConfig = new JEUSTransportConfig();
		jeusConfig.setName(config.getName());
		jeusConfig.setHost(config.getHost());
		jeusConfig.setPort(config.getPort());
		jeusConfig.setReadTimeout(config.getReadTimeout());
		jeusConfig.setSSLConfig(config.getSSLConfig());
		return jeusConfig;
	}
}
