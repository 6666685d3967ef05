package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import jeus.security.base.Subject;
import jeus.util.IOUtil;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * JMXConnectorWrapper that reconnects to its service url with its subject.
 */
public class JMXConnectorWrapperImpl extends AbstractJMXConnectorWrapper {

	private final JMXServiceURL url;
	private final Subject subject;
	private final Map<String, JMXConnector> userConnectors = new ConcurrentHashMap<String, JMXConnector>();
	
	/**
	 * Constructor with JMXConnector
	 * 
	 * @param connector
	 *            JMX standard JMXConnector
	 * @param url
	 *            JMX service url
	 * @param subject
	 *            subject used for JMX connection
	 * @throws IOException
	 *             if connection failed
	 */
	public JMXConnectorWrapperImpl(JMXConnector connector, JMXServiceURL url, Subject subject) throws IOException {
		super(connector);
		this.subject = subject;
		this.url = url;
		
	}

	private static Hashtable<String, Object> environment(Subject subject) {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put("jeus.subject", subject);
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
		
		SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
		if(sslConfig != null) {
			env.put("jeus.jmx.sslConfig", sslConfig);
		}
		return env;
	}

	/**
	 * The calls of another user than the connector's go over a connector of that user's own: the
	 * JMXMP library refuses every subject delegation on the JDKs of today, as the protection
	 * domain it gives the delegated subject has no permissions and no policy can grant any.
	 */
	@Override
	public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
		String user = delegationSubject.getPrincipal().getName();
		if (user.equals(subject.getPrincipal().getName())) {
			return getMBeanServerConnection();
		}
		JMXConnector userConnector = userConnectors.get(user);
		if (userConnector == null) {
			userConnector = JMXConnectorFactory.connect(url, environment(delegationSubject));
			JMXConnector other = userConnectors.putIfAbsent(user, userConnector);
			if (other != null) {
				userConnector.close();
				userConnector = other;
			}
		}
		return userConnector.getMBeanServerConnection();
	}

	@Override
	public void close() {
		super.close();
		for (JMXConnector userConnector : userConnectors.values()) {
			try {
				userConnector.close();
			} catch (IOException ignored) {
			}
		}
		userConnectors.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jeus.management.enterprise.agent.JMXConnectorWrapper#reconnect(java.lang
	 * .String)
	 */
	@Override
	public void reconnect(String previousConnectionId) throws IOException {
		if (logger.isLoggable(JeusMessage_JMXRemote._17_LEVEL))
			logger.log(JeusMessage_JMXRemote._17_LEVEL, JeusMessage_JMXRemote._17, this, previousConnectionId);
			
		connectorWriteLock.lock();

		try {
			// The id has changed only if another thread reconnected since the caller saw its
			// failure, so this call does nothing and the same broken connection is not reopened
			// twice. previousConnectionId must not be null.
			if (!previousConnectionId.equals(connectionId)) {
				if (logger.isLoggable(JeusMessage_JMXRemote._18_LEVEL))
					logger.log(JeusMessage_JMXRemote._18_LEVEL, JeusMessage_JMXRemote._18,
							new Object[] { this, previousConnectionId, connectionId });
			
				return;
			}
	
			// Safe to call under the write lock because it is reentrant.
			close();
	
			// If connect fails, the closed old connector and its id stay in place, so the next
			// reconnect with the same id tries again.
			this.connector = JMXConnectorFactory.connect(url, environment(subject));
			this.connectionId = connector.getConnectionId();
			
			if (logger.isLoggable(JeusMessage_JMXRemote._19_LEVEL))
				logger.log(JeusMessage_JMXRemote._19_LEVEL, JeusMessage_JMXRemote._19,
						new Object[] { this, connector, connectionId });
		} finally {
			connectorWriteLock.unlock();
		}
	}
}
