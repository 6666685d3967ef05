/*
 * Runs the naming server for one server process. getJNSServer creates a single JNSServer and picks
 * its thread pool from the descriptor. export opens the client acceptor; on a clustered server it
 * first opens the cluster acceptor and registers for membership events. export also points this
 * JVM's default JNDI properties at the in-process naming server and installs a local client. As a
 * MembershipListener, the server pushes its direct bindings to each member that joins. ready
 * schedules replication of the dynamic link bindings this server exported and broadcasts
 * SERVER_READY to the cluster. unexport destroys the directory, calls handleDropDLR for every
 * other alive member, removes the listeners and closes the client acceptor. The static dirService
 * and jnsServerAcceptor fields are read by the nested Work classes and by broadcastToClients, so
 * they hold values only after export.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.jndi.Action;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.delegate.RemoteContextFactoryImpl;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.net.SocketStream;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.security.base.SecurityCommonService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;
import jeus.util.server.JeusEnvironment;

/**
 * This class takes charge of JNDI server's all functions. It consists of
 * JNSServerAcceptor and JNSServerClusterAcceptor. JNSServerAcceptor is listener
 * for JNDI connection and JNSServerClusterAcceptor is listener for JNDI
 * cluster connection.
 */
@SuppressWarnings({ "unused" })
public class JNSServer implements MembershipListener {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");

	private static JNSServer jnsServer;
	private static DirService dirService;
	private ManagedThreadPool jnsServerThreadPool;

	private SCFContext scfContext;
	// for cluster support;
	private ClusteringJNSServerListener clusteringJNSListener;

	private static JNSServerAcceptor jnsServerAcceptor;
	private static JNSServerClusterAcceptor jnsServerClusterAcceptor;

	protected static final String JNS_SERVER_MSG_COMPONENT_NAME = "JNSServer-Message";
	protected static final String JNS_SERVER_COMPONENT_NAME = "JNSServer";

	/**
	 * Constructor of JNSServer
	 *
	 * @param desc
	 */
	private JNSServer(JNDIServerDescriptor desc) {
		if (logger.isLoggable(JeusMessage_JNSServer._1_LEVEL))
			logger.log(JeusMessage_JNSServer._1_LEVEL, JeusMessage_JNSServer._1);

		// A descriptor with thread-pooling settings gets a dedicated "JNSServer" service pool. A
		// null descriptor, or one without those settings, falls back to the shared system pool.
		if (desc != null) {
			ThreadPoolingDescriptor threadPoolDesc = desc.getThreadPoolingDescriptor();
			if (threadPoolDesc != null)
				jnsServerThreadPool = ManagedThreadPoolFactory.createServiceThreadPool("JNSServer", threadPoolDesc);
			else
				jnsServerThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
		} else
			jnsServerThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

		if (logger.isLoggable(JeusMessage_JNSServer._9_LEVEL))
			logger.log(JeusMessage_JNSServer._9_LEVEL, JeusMessage_JNSServer._9);
	}

	// Only the first call's descriptor counts; later calls return the existing instance whatever
	// descriptor they pass.
	public static JNSServer getJNSServer(JNDIServerDescriptor desc) {
		// descriptor is used just for creating JNSServer now
		if (jnsServer == null)
			jnsServer = new JNSServer(desc);

		return jnsServer;
	}

	public void export() throws IOException {
		logger.log(JeusMessage_JNSServer._10_LEVEL, JeusMessage_JNSServer._10);

		jnsServerAcceptor = new JNSServerAcceptor(jnsServerThreadPool);

		JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
		// Only clustered servers create the cluster acceptor and register for membership events.
		// Elsewhere scfContext stays null, so broadcastToServers sends nothing and
		// deregisterClusteringJNSListener does nothing.
		if (serverDes.isClustered()) {
			jnsServerClusterAcceptor = new JNSServerClusterAcceptor();
			jnsServerClusterAcceptor.export();
			registerClusteringJNSListener();
		}
		jnsServerAcceptor.export();

		// Assigned only after both acceptors are exported. ReplicateDLRLink and unexport read this
		// static field, so they depend on export having finished.
		dirService = DirService.getDirService();

		// The server's own InitialContexts reach this naming server in process, and a remote client
		// that delegates (jeus.jndi.delegate) finds the delegate factory bound here.
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		// Each property is set only when it is still unset, so a value supplied earlier, for
		// example on the command line, wins.
		if (System.getProperty(Context.URL_PKG_PREFIXES) == null)
			System.setProperty(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		// Installs the local client, built from an empty environment table, as the JNDI client
		// used in this process.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		try {
			// A NamingException from exporting the delegate factory is wrapped in an IOException,
			// so export declares a single checked exception type.
			new RemoteContextFactoryImpl().export();
		} catch (NamingException e) {
			throw new IOException(e);
		}

		logger.log(JeusMessage_JNSServer._22_LEVEL, JeusMessage_JNSServer._22);
	}

	public void unexport() throws NamingServerException {
		if (logger.isLoggable(JeusMessage_JNSServer._23_LEVEL)) {
			logger.log(JeusMessage_JNSServer._23_LEVEL, JeusMessage_JNSServer._23);
		}

		dirService.destroy();

		if (logger.isLoggable(JeusMessage_JNSServer._27_LEVEL)) {
			logger.log(JeusMessage_JNSServer._27_LEVEL, JeusMessage_JNSServer._27);
		}

		deregisterClusteringJNSListener();

		jnsServerAcceptor.unexport();

		logger.log(JeusMessage_JNSServer._30_LEVEL, JeusMessage_JNSServer._30);
	}

	// The two overloads differ only in which SCF context they use: the default cluster context or
	// the named cluster's context. Both register this object and a new ClusteringJNSServerListener
	// on that context, and deregisterClusteringJNSListener removes both.
	public void registerClusteringJNSListener() {
		scfContext = JEUSGroupManagementService.getClusterSCFContext();
		clusteringJNSListener = new ClusteringJNSServerListener(scfContext);
		scfContext.registerListener(this);
		scfContext.registerListener(clusteringJNSListener);
	}

	public void registerClusteringJNSListener(String clusterName) {
		scfContext = JEUSGroupManagementService.getClusterSCFContext(clusterName);
		clusteringJNSListener = new ClusteringJNSServerListener(scfContext);
		scfContext.registerListener(this);
		scfContext.registerListener(clusteringJNSListener);
	}

	public void deregisterClusteringJNSListener() {
		if (scfContext != null) {
			// Release all DynalinkRef objects in each clustering servers
			Set<String> clusterMembers = scfContext.getCurrentAliveMemberNames();
			// Calls handleDropDLR once for each alive member other than this server. A failure for
			// one member is printed and the loop continues, and the listeners are deregistered
			// afterwards in every case.
			for (String clusterMember : clusterMembers) {
				// Don't drop own bindings.
				if (clusterMember.equals(JeusEnvironment.getCurrentServerName()))
					continue;

				ServiceHandlerFromServer serviceHanelr = new ServiceHandlerFromServer();
				try {
					serviceHanelr.handleDropDLR(clusterMember);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			scfContext.deregisterListener(this);
			scfContext.deregisterListener(clusteringJNSListener);
		}
	}

	public void broadcastToServers(Message request) {
		if (scfContext != null) {
			try {
				// The request is serialized and sent under the JNS_SERVER_MSG_COMPONENT_NAME
				// component. On an IOException the trace is printed and the message is not sent.
				scfContext.sendMessage(JNS_SERVER_MSG_COMPONENT_NAME, new Serializer().serialize(request));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean broadcastToClients(SocketStream sockStream, Message request) {
		// An embedded container serves its local client only: no acceptor, no remote clients.
		return jnsServerAcceptor != null && jnsServerAcceptor.broadcastToClients(sockStream, request);
	}

	public static JeusLogger getLogger() {
		return logger;
	}

	public ManagedThreadPool getJnsServerThreadPool() {
		return jnsServerThreadPool;
	}

	public void memberJoined(Join event) {
		String memberToken = event.getConcerned().getName();

		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
		// check if this server is the member of cluster name;
		if (domainDesc.getClusterNameOf(JeusEnvironment.getCurrentServerName()) != null) {
			if (logger.isLoggable(JeusMessage_JNSServer._401_LEVEL)) {
				logger.log(JeusMessage_JNSServer._401_LEVEL, JeusMessage_JNSServer._401, memberToken);
			}
			if (!JeusEnvironment.getCurrentServerName().equals(memberToken)) {
				new SendDirectBindingsHandler(scfContext, memberToken).run();
			}
		}
	}

	// Leave and fail events are only logged; no bindings are changed here.
	public void memberLeft(Leave event) {
		if (logger.isLoggable(JeusMessage_JNSServer._402_LEVEL)) {
			logger.log(JeusMessage_JNSServer._402_LEVEL, JeusMessage_JNSServer._402, event.getConcerned().getName());
		}
	}

	public void memberFailed(Fail event) {
		if (logger.isLoggable(JeusMessage_JNSServer._403_LEVEL)) {
			logger.log(JeusMessage_JNSServer._403_LEVEL, JeusMessage_JNSServer._403, event.getConcerned().getName());
		}
	}

	public void ready() {
		ManagedThreadPool threadPool = ManagedThreadPoolFactory.getSystemThreadPool();
		// Replication runs asynchronously on the system pool, so SERVER_READY can reach the
		// cluster before the replication pass finishes.
		threadPool.schedule(new ReplicateDLRLink());
		Message readyMsg = new Message(JNSCode.SERVER_READY, null, JeusEnvironment.getCurrentServerName(), null);
		broadcastToServers(readyMsg);
	}

	public static class ReplicateDLRLink implements Work {
		public String getName() {
			return JeusMessageBundles.getMessage(JeusMessage_JNDI._83);
		}

		public void release() {
		}

		/**
		 * Logs in the code subject first and logs out in finally, so the subject is released even
		 * when listing or lookup throws.
		 */
		public void run() {
			SecurityCommonService.loginCodeSubjectWithRuntimeException();
			try {
				NameEnumerationImpl enumeration = dirService.listApp("");
				List bindingList = enumeration.getList();

				for (Object obj : bindingList) {
					NameClassPair nameClassPair = (NameClassPair) obj;
					String name = nameClassPair.getName();

					// A leading slash is stripped first, so "/ejb/Foo" becomes "ejb/Foo" before
					// DynamicLinkRef parses it.
					if (name.startsWith("/")) {
						name = name.substring(1);
					}

					// Names without a cluster export name are skipped. Of the rest, only those
					// whose export URL equals this server's local JNDI URL are looked up and
					// replicated to clients, with null for the other two arguments.
					if (DynamicLinkRef.getClusterExportName(name) == null) {
						continue;
					}

					if (DynamicLinkRef.getClusterExportUrl(name).equals(DynamicLinkRef.getLocalJndiServerUrl())) {
						ServiceHandlerFromServer serviceHandler = new ServiceHandlerFromServer();
						serviceHandler.replicateBindingToClientsExceptSource(name, dirService.lookup(name), null, null);
					}
				}
			} catch (Exception e) {
				// Any exception ends the whole pass, so the names after the failing one are not
				// replicated; the error is logged.
				logger.log(JeusMessageBundles.getMessage(JeusMessage_JNDI._84), e);
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
		}
	}

	// Work that tells the registered cluster listeners about a member. With add set it sends ADD
	// with the member's address; otherwise it sends REMOVE with no address. Both go through the
	// JNDIServerClusterManager instance.
	static class ReplicateServer implements Work {
		private String memberToken;
		private String hostInfo;
		private boolean add;

		public ReplicateServer(String memberToken, String hostInfo, boolean add) {
			this.memberToken = memberToken;
			this.hostInfo = hostInfo;
			this.add = add;
		}

		public String getName() {
			return "Replicate-Server";
		}

		public void release() {
		}

		public void run() {
			if (add) {
				JNDIServerClusterManager jndiServerClusterManager = JNDIServerClusterManager.getInstance();
				jndiServerClusterManager.sendMessage(Action.ADD, memberToken, hostInfo);
			} else {
				JNDIServerClusterManager jndiServerClusterManager = JNDIServerClusterManager.getInstance();
				jndiServerClusterManager.sendMessage(Action.REMOVE, memberToken, null);
			}
		}
	}
}
