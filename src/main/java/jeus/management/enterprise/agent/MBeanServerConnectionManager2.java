/*
 * Hands out MBeanServerConnection objects for JEUS servers through one shared instance, and
 * short-circuits to an in-process connection when the target is this server. A caller names a
 * server, which is resolved to a HostInfo. When the server context has an SSL configuration, that
 * configuration is put into the environment. get then compares the HostInfo with the one recorded
 * by putLocalMBeanServer and either wraps the registered MBeanServer with a login Subject or
 * defers to the superclass.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;

import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.HostInfo;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public final class MBeanServerConnectionManager2 extends AbstractMBeanServerConnectionManager {
	
	private static final MBeanServerConnectionManager2 managerInstance = new MBeanServerConnectionManager2();

	public static MBeanServerConnectionManager2 getInstance() {
		return managerInstance;
	}

	private MBeanServerConnectionManager2() {
	}

	public MBeanServerConnection getMBeanServerConnection(String serverName)
			throws JeusManagementException {
		return getMBeanServerConnection(serverName, null);
	}

	public MBeanServerConnection getMBeanServerConnection(String serverName,
			Hashtable<String, Object> env) throws JeusManagementException {
		try {
			HostInfo hostInfo = JeusEnvironment.currentServerContext().getServerHostInfo(serverName);

			SSLConfig sslConfig = JeusEnvironment.currentServerContext().getSSLConfig();
			if (sslConfig != null) {
				if (env == null) {
					env = new Hashtable<String, Object>();
				}
				// When the caller passed a table, this writes into it, so the SSL entry stays in
				// the caller's table after the call.
				env.put("jeus.jmx.sslConfig", sslConfig);
			}

			return get(hostInfo, env);
		} catch (Throwable t) {
			throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._206, serverName,
					t.getMessage()), t);
		}
	}

	public MBeanServerConnection getLocalMBeanServer() {
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		try {
			// Uses the same address and listen port that putLocalMBeanServer records, so once a
			// local MBeanServer is registered this takes the in-process branch of get.
			return get(new HostInfo(serverContext.getLocalAddress(), 
					serverContext.getListenPort()));
		} catch (IOException e) {
			return null;
		}
	}
	
	
	private MBeanServer mBeanServer;
	private HostInfo localHostInfo;
	
	public void putLocalMBeanServer(MBeanServer mBeanServer) {
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		int port = serverContext.getListenPort();
		this.localHostInfo = new HostInfo(serverContext.getLocalAddress(), port);
		this.mBeanServer = mBeanServer;
	}
	
	@Override
	public MBeanServerConnection get(HostInfo hostInfo,
			Hashtable<String, Object> environment) throws IOException {
		// Both fields are set only by putLocalMBeanServer; until it runs, every host, this one
		// included, goes to the superclass.
		if (mBeanServer != null && localHostInfo != null && localHostInfo.equals(hostInfo)) {
			// A Subject stored under jeus.subject in the environment wins; otherwise the calling
			// thread's current subject is used.
			Subject loginInfo = environment == null ? null : (Subject) environment.get("jeus.subject");
			if (loginInfo == null) {
				loginInfo = SecurityCommonService.getCurrentSubject();
			}
			return new LocalMBeanServerConnectionWrapper(mBeanServer, loginInfo);
		}
		
		return super.get(hostInfo, environment);
	}
}
