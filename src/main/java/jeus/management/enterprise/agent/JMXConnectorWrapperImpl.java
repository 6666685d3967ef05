package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.Hashtable;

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

	/*
	 * (non-Javadoc)
	 * @see
	 * jeus.management.enterprise.agent.JMXConnectorWrapper#reconnect(java.lang
	 * .String)
	 */
	/**
	 * The subject the connection logged in with needs no delegation; the server refuses delegated
	 * calls on Java 17, where the subject's protection domain keeps its empty static permissions.
	 */
	@Override
	public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
		if (delegationSubject == subject)
			return getMBeanServerConnection();
		return super.getMBeanServerConnection(delegationSubject);
	}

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
	
			// reconnect.
			Hashtable<String, Object> env = new Hashtable<String, Object>();
			env.put("jeus.subject", subject);
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
			
			SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
			if(sslConfig != null) {
				env.put("jeus.jmx.sslConfig", sslConfig);
			}
	
			// If connect fails, the closed old connector and its id stay in place, so the next
			// reconnect with the same id tries again.
			this.connector = JMXConnectorFactory.connect(url, env);
			this.connectionId = connector.getConnectionId();
			
			if (logger.isLoggable(JeusMessage_JMXRemote._19_LEVEL))
				logger.log(JeusMessage_JMXRemote._19_LEVEL, JeusMessage_JMXRemote._19,
						new Object[] { this, connector, connectionId });
		} finally {
			connectorWriteLock.unlock();
		}
	}
}
