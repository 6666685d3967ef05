package jeus.management.remote;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnectionServer;

import jeus.management.JeusMBeanServerAccessController;
import jeus.management.remote.generic.SynchroMessageNonblockingConnectionServerImpl;
import jeus.management.remote.jeusmp.UnifiedTransportConnectionServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.properties.JeusJMXPropertyValues;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

/**
 * This class provides a utility that exporting a connector server supporting JEUSMP protocol.
 */
public class JeusMPUtility {

	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management.remote");
	/**
	 * Create and Start a connector server by given arguments.
	 * @param   listenerRef  the reference of the listener to export on
	 * @param path the URL path of the jmxmp service URL.
	 * @return  the created connector server
	 * @exception IOException if cannot create and start the connector server
	 */
	public static JMXConnectorServer exportJeusMPConnector(
			String listenerRef, String path) throws IOException{

		// Defaults to the server's own listen address, used when no transport server is registered
		// under listenerRef.
		ServerContext context = JeusEnvironment.currentServerContext();
		String host = context.getListenInetAddress().getHostAddress();
		int port = context.getListenPort();

		UnifiedTransportServer uts =
			UnifiedTransportServer.getUnifiedTransportServer(listenerRef);
		// A registered unified transport server overrides host and port, so the published URL
		// matches the socket that actually accepts connections.
		if (uts != null) {
			InetSocketAddress isa = uts.getAddress();
			host = isa.getAddress().getHostAddress();
			port = isa.getPort();
		}
		JMXServiceURL url = new JMXServiceURL(
				"jmxmp", host, port, path);

		MessageConnectionServer mcs =
			new UnifiedTransportConnectionServer(url);
		
		// The JEUS profile and provider packages must be set before the connector server is
		// created, because the factory resolves them at construction.
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put("jmx.remote.profiles", "JEUS/PLAIN");
		env.put("jmx.remote.protocol.provider.pkgs", "jeus.management.remote.protocol");
		env.put("jmx.remote.profile.provider.pkgs", "jeus.management.remote.profile");
		env.put("jmx.remote.server.address.wildcard", "true");
		
		 // The synchro server wraps mcs and the same env map, so every env entry must already be
		 // in place when it is built.
		 env.put("com.sun.jmx.remote.generic.synchro.server",
           new SynchroMessageNonblockingConnectionServerImpl(mcs, env));
		
		JMXConnectorServer jmxConnectorServer = JMXConnectorServerFactory
                .newJMXConnectorServer(url, env, JeusJMXPropertyValues.mBeanServer);
		// The forwarder is installed before start so that no remote call reaches the MBean server
		// without passing the access controller.
		jmxConnectorServer.setMBeanServerForwarder(new JeusMBeanServerAccessController());
		jmxConnectorServer.start();
		if ( logger.isLoggable(JeusMessage_JMXRemote.JMX_138_LEVEL) ) {
			logger.log(JeusMessage_JMXRemote.JMX_138_LEVEL, JeusMessage_JMXRemote.JMX_138, url.toString());
		}
		
		return jmxConnectorServer;
	}

}
