/*
 * Wraps a JMX connector that was looked up in JNDI, so that reconnect can get a new one by looking
 * up the same name again.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;

import javax.management.remote.JMXConnector;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDIJMXConnectorWrapper extends AbstractJMXConnectorWrapper {


	private final InitialContext initialContext;
	private final String jndiName;

	public JNDIJMXConnectorWrapper(JMXConnector connector, InitialContext initialContext, String jndiName)
			throws IOException {
		super(connector);

		this.initialContext = initialContext;
		this.jndiName = jndiName;
	}

	@Override
	public void reconnect(String connectionId) throws IOException {
		// Under the write lock, a caller holding an outdated connection id returns at once. If two
		// threads report the same failed id, the second finds it already replaced and does not
		// reconnect again.
		connectorWriteLock.lock();

		try {
			if (!connectionId.equals(this.connectionId)) {
				return;
			}

			close();

			connector = (JMXConnector) initialContext.lookup(jndiName);
			connector.connect();
			this.connectionId = connector.getConnectionId();
		} catch (NamingException e) {
			// Naming failures reach callers as IOException, the only checked exception reconnect
			// declares.
			throw new IOException(e);
		} finally {
			connectorWriteLock.unlock();
		}
	}
}
