/*
 * Keeps one shared list of socket streams registered as cluster listeners and sends them
 * cluster-membership messages. It also answers lookups of a clustered EJB's live references.
 * getInstance creates the single instance on first use, and the constructor reads the cluster name
 * from the current server context. registerClusterListener and deregisterClusterListener edit the
 * list that sendMessage and destroy loop over; destroy announces that this server is being
 * removed. getClusterMembers builds a map from member name to address out of the cluster group
 * service's current alive members.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.NamingException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.container.ClusterableUnicastRef;
import jeus.jndi.Action;
import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.local.VersionedObjectWrapper;
import jeus.net.SocketStream;
import jeus.scf.MemberInfo;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;

public class JNDIServerClusterManager {
	private static JNDIServerClusterManager instance;

	/**
	 * Combined with clusterName by ClusterableUnicastRef.getClusterId to form the cluster id that
	 * heads every membership message.
	 */
	private final int domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
	private String clusterName;

	private List<SocketStream> clientConnections = new LinkedList<SocketStream>();

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster.server");

	private JNDIServerClusterManager() {
		clusterName = JeusEnvironment.currentServerContext().getClusterName();
	}

	public static JNDIServerClusterManager getInstance() {
		if (instance == null) {
			instance = new JNDIServerClusterManager();
		}
		return instance;
	}

	public void registerClusterListener(SocketStream clientConnection) {
		clientConnections.add(clientConnection);
	}

	public void deregisterClusterListener(SocketStream clientConnection) {
		clientConnections.remove(clientConnection);
	}

	/**
	 * Builds the name from the EJB id and this cluster's name, so ejbId "E" in cluster "C" lists
	 * "__liveRef@E#__cluster@C". Each VersionedObjectWrapper is replaced by its wrapped object
	 * through setObject, so the returned Binding instances are the ones listBindings produced, now
	 * changed.
	 */
	public List<Binding> handleMessage(String ejbId) throws NamingException {
		DirService dirService = DirService.getDirService();

		List<Binding> bindingList = dirService.listBindings("__liveRef@" + ejbId + "#__cluster@" + clusterName);
		List<Binding> unwrappedBindingList = new ArrayList<Binding>();

		for (Binding binding : bindingList) {
			Object obj = binding.getObject();
			if (obj instanceof VersionedObjectWrapper) {
				obj = ((VersionedObjectWrapper) obj).getObject();
			}
			binding.setObject(obj);
			unwrappedBindingList.add(binding);
		}
		return unwrappedBindingList;
	}

	/**
	 * Message layout: FIRST holds the cluster id, SECOND the action, slot 2 the server name, and
	 * slot 3 the address for ADD only. A failed write to one stream is printed and the loop goes
	 * on, so the remaining streams still receive the message.
	 */
	public void sendMessage(Action action, String serverName, String serverAddress) {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);

		Message msg = new Message(JNSCode.CLUSTER_MEMBER, null);
		msg.put(JNSConstants.FIRST, clusterId);
		msg.put(JNSConstants.SECOND, action);
		msg.put(2, serverName);
		if (action == Action.ADD) {
			msg.put(3, serverAddress);
		}

		for (SocketStream socketStream : clientConnections) {
			try {
				socketStream.write(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);

		// Same layout as a REMOVE from sendMessage, naming this server and carrying no address.
		Message msg = new Message(JNSCode.CLUSTER_MEMBER, null, clusterId, Action.REMOVE);
		msg.put(2, JeusEnvironment.getCurrentServerName());

		for (SocketStream socketStream : clientConnections) {
			try {
				socketStream.write(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Map<String, String> getClusterMembers() {
		Map<String, String> clusterMemberMap = new HashMap<String, String>();

		Set<MemberInfo> clusterMembers = JEUSGroupManagementService.getClusterSCFContext().getCurrentAliveMembers();
		for (MemberInfo clusterMember : clusterMembers) {
			String clusterMemberName = clusterMember.getName();
			String serverHost = clusterMember.getAddress().getHost();
			int serverPort = clusterMember.getAddress().getBasePort();
			// The address is composed from the member's host and base port. A member whose name
			// repeats overwrites the earlier entry in the map.
			String serverAddress = new HostInfo(serverHost, serverPort).composeServerAddress();

			clusterMemberMap.put(clusterMemberName, serverAddress);
		}
		return clusterMemberMap;
	}
}
