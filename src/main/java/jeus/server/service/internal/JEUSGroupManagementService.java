/*
 * Builds and holds, in static fields, the clustering framework instance (SCFBase) for this server
 * and a context for its domain. initializeSCF must run first: it gathers member addresses into the
 * shared SocketIDProviderImpl, fills an SCFConfig from both the runtime and the passed domain
 * descriptor, and creates the SCFBase and domain context; a second call does nothing while one
 * exists. startService then starts the framework, or logs and returns if none was built, and
 * stopService stops it and clears the field so it can be built again. The static member methods
 * keep the provider's name-to-address map current while the framework runs.
 */
package jeus.server.service.internal;

import static jeus.util.message.JeusMessage_Server1.*;

import com.tmax.jeus.spi.cloud.CloudServiceProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.scf.MemberInfo;
import jeus.scf.MemberType;
import jeus.scf.SCFBase;
import jeus.scf.SCFConfig;
import jeus.scf.SCFContext;
import jeus.scf.net.virtual.SocketIDProvider;
import jeus.server.CloudSupportProviderLoader;
import jeus.server.Server;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.LicenseUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemClusteringFrameworkType;

/**
 * JEUSGroupManagementService starts SCFBase of JEUS.
 *
 */
public class JEUSGroupManagementService implements JeusLifeCycleService {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.clustering");

	private static final JEUSGroupManagementService instance = new JEUSGroupManagementService();

	@Override
	public String getServiceName() {
		return this.getClass().getSimpleName();
	}

	public static JEUSGroupManagementService getInstance() {
		return instance;
	}

	/**
	 * Name of this server's cluster subgroup, or null; changeSubGroup replaces it and
	 * getClusterSCFContext() uses it.
	 */
	private static String clusterName;
	/**
	 * Shared with SCFBase at construction, so later add and remove calls change the member
	 * addresses it sees.
	 */
	public static SocketIDProviderImpl provider = new SocketIDProviderImpl();
	public final static long UNKNOWN_PID = -1L; 
	
	public static List<String> getAliveServers() {
		// The names are copied only while the framework exists and is running, otherwise the list
		// is empty; either way the caller gets a read-only list.
		List<String> result =
				(scf != null && scf.isRunning()) ?
						new ArrayList<>(domainContext.getCurrentAliveMemberNames()) :
							Collections.<String> emptyList();
		return Collections.unmodifiableList(result);
	}
	
	private static SCFBase scf; // multidomain scf context
	/**
	 * Context named after the domain, or after the random name chosen below; stopService does not
	 * clear it.
	 */
	private static SCFContext domainContext;

	public static void initializeSCF(final JEUSDomainDescriptor domainDesc, final boolean isAdmin) {
		if(scf != null) return; // already initialized
		CloudServiceProvider cloudServiceProvider = CloudSupportProviderLoader.getProvider();

		JEUSDomainDescriptor descriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
		// With license type 16 a random UUID replaces the domain name as subgroup and context
		// name, so each initialization gets a distinct name.
		String domainName = LicenseUtil.getLicenseType() == 16 ?  
				UUID.randomUUID().toString() : descriptor.getDomainName(); 
		ClusterType clusterType = descriptor.getClusterTypeOf(JeusEnvironment.getCurrentServerName());
		clusterName = (clusterType == null) ? null : clusterType.getName();
		// Servers reported by the cloud provider are registered first; a later entry with the same
		// name, such as one from the domain's server list, replaces it.
		Map<String, HostInfo> hostInfoMap = cloudServiceProvider.getWasServerInfos();

		for (Map.Entry<String, HostInfo> entry : hostInfoMap.entrySet()) {
			SocketID socketID = createSocketID(entry.getValue().getHostname(), entry.getValue().getPort());
			provider.add(entry.getKey(), socketID);
		}
		SystemClusteringFrameworkType scfType = domainDesc.getDomainType().getSystemClusteringFramework();
		// Without multicast discovery the members are the other servers of the domain.
		if (scfType != null && Boolean.TRUE.equals(scfType.getUseVirtualMulticast())) {
			for (ServerType serverType : domainDesc.getDomainType().getServers().getServer()) {
				if (!serverType.getName().equals(JeusEnvironment.getCurrentServerName()))
					addMember(serverType.getName(), serverType);
			}
		}

		SCFConfig config = new SCFConfig();
		// A configured group id overrides the domain id; for domain id 7 with no property set, the
		// group name is "7".
		String groupName = JeusServerProperties.GROUP_ID_FOR_SCF;
		if(groupName == null) {
			groupName = Integer.toString(domainDesc.getDomainId());
		}

		config.setGroupName(groupName);
		config.setInstanceName(JeusEnvironment.getCurrentServerName());

		// The cluster subgroup is listed before the domain subgroup, for example {"c1", "d1"}.
		if (clusterName != null) {
			config.setSubGroupNames(new String[] { clusterName, domainName });
		} else {
			config.setSubGroupNames(new String[] { domainName });
		}

		Map<String, String> infos = cloudServiceProvider.getWasNodeInfos();
		String physicalInformation = null;
		if (infos != null) {
			physicalInformation = infos.get(JeusEnvironment.getCurrentServerName());
		}
		// Falls back to the local host address when the cloud provider returns no map or has no
		// entry for this server.
		if (physicalInformation == null) {
			physicalInformation = NetworkConstants.LOCAL_HOSTADDRESS;
		}

		config.setPhysicalInformation(physicalInformation);

		if (isAdmin) {
			config.setMemberType(MemberType.SPR);
		}

		if(LicenseUtil.getLicenseType() == 16) { 
			config.setCleanupFailed(true);
		}

		// Only settings present in the descriptor are copied; absent ones keep SCFConfig's
		// defaults.
		if(scfType != null) {
			if(scfType.isSetHeartbeatAddress()) {
				config.setMulticastAddr(scfType.getHeartbeatAddress());
			}
			if(scfType.isSetHeartbeatPort()) {
				config.setMulticastPort(scfType.getHeartbeatPort());
			}
			if(scfType.isSetMaxThreadPoolSize()) {
				config.setThreadPoolMax(scfType.getMaxThreadPoolSize());
			}
			if(scfType.isSetMinThreadPoolSize()) {
				config.setThreadPoolMin(scfType.getMinThreadPoolSize());
			}
			if(scfType.isSetUseVirtualMulticast()) {
				config.setUseVirtualMulticast(scfType.getUseVirtualMulticast());
			}
			if(scfType.isSetFailureDetectionTimeout()) {
				config.setDetectionTimeout(scfType.getFailureDetectionTimeout());
			}
			if(scfType.isSetFailureVerificationTimeout()) {
				config.setVerificationTimeout(scfType.getFailureVerificationTimeout());
			}
			if(scfType.isSetLeaderDiscoveryTimeout()) {
				config.setDiscoveryTimeout(scfType.getLeaderDiscoveryTimeout());
			}
		}

		InetAddress address = Server.getInstance().getBaseUnifiedTransportServer().getAddress().getAddress();
		// A wildcard (any-local) listen address is replaced by the local host address; otherwise
		// the transport's own address is used.
		if (address.isAnyLocalAddress()) {
			config.setInterfaceAddress(NetworkConstants.LOCAL_HOSTADDRESS); // localhost
		} else {
			config.setInterfaceAddress(address.getHostAddress());
		}
		config.setTcpPort(JeusEnvironment.currentServerContext().getListenPort());
		// The provider is passed in here, so members registered above are known before the
		// framework starts.
		scf = new SCFBase(config, provider);

		domainContext = scf.createContext(domainName);
	}

	public static SCFContext getMultiDomainSCFContext() {
		return scf;
	}

	public static SCFContext getDomainSCFContext() {
		return domainContext;
	}

	public static SCFContext getClusterSCFContext() {
		return getClusterSCFContext(clusterName);
	}
	
	public static SCFContext getClusterSCFContext(String clusterName) {
		if (clusterName != null) {
			// Creates a context on each call rather than caching one; a null name yields null.
			return scf.createContext(clusterName);
		} else {
			return null;
		}
	}

	@Override
	public void startService() throws JeusException {
		if(scf == null) {
			// If SCF is not valid
			if (logger.isLoggable(_601_LEVEL)) {
				logger.log(_601_LEVEL, _601);
			}
			return;
		}
		try {
			scf.start();
		} catch (Exception e) {
			throw new JeusException(e);
		}
	}

	@Override
	public void stopService() throws JeusException {
		// The field is cleared only when stop succeeds; after a failure scf stays set and the
		// exception is wrapped in a JeusException.
		if(scf != null) {
			try {
				scf.stop();
				scf = null;
			} catch (Exception e) {
				throw new JeusException(e);
			}
		}
	}

	/* returns UNKNOWN_PID if SCF is not initialized or the member is unknown */
	public static long getMemberPid(String memberName){
		if(scf == null) {
			return UNKNOWN_PID;
		}
		MemberInfo memberInfo = scf.getCurrentMemberInfo(memberName);
		if(memberInfo == null) {
			return UNKNOWN_PID;
		}
		return memberInfo.getProcessID();
	}

	/* joins the given sub group, or leaves the current cluster's sub group if null */
	public static void changeSubGroup(String subGroupName) {
		// Adding a new subgroup does not remove the previous cluster's subgroup.
		if (subGroupName != null) {
			scf.addSubGroup(subGroupName);
		} else {
			scf.removeSubGroup(clusterName);
		}
		clusterName = subGroupName;
	}
	
	public static void addMember(String name, ServerType serverType) {
		// Only the listener whose name matches the server's base listener is registered; if none
		// matches nothing is added, and an existing entry for the name is replaced.
		List<ListenerType> listenerTypes = serverType.getListeners().getListener();
		for (ListenerType listenerType: listenerTypes) {
			if (listenerType.getName().equals(serverType.getListeners().getBase())) {
				SocketID socketId = createSocketID(listenerType.getListenAddress(),
						listenerType.getListenPort());
				provider.add(name, socketId);
				if (logger.isLoggable(_602_LEVEL))
					logger.log(_602_LEVEL, _602, name, socketId);
				break;
			}
		}
	}
	
	public static void removeMember(String name) {
		provider.remove(name);
		if (logger.isLoggable(_603_LEVEL))
			logger.log(_603_LEVEL, _603, name);
	}

	public static void modifyMember(String name, ListenerType baseListenetType) {
		SocketID socketId = createSocketID(baseListenetType.getListenAddress(), baseListenetType.getListenPort());
		// Overwrites the member's address, or adds the member if it was absent.
		provider.add(name, socketId);
	}
	
	private static SocketID createSocketID(String address, int port) {
		// port 0 falls back to this server's listen port
		return new NodeInfo(address, port != 0 ? port : Server.getInstance().getListenPort(), "SCF", false);
	}

	@Override
	public boolean isStartOnBoot() {
		return true;
	}

	@Override
	public void setStartOnBoot(boolean start) {
	}

	public static class SocketIDProviderImpl implements SocketIDProvider {
		/**
		 * ConcurrentHashMap lets the static member methods update entries while the framework
		 * reads them; it rejects null names and addresses with a NullPointerException.
		 */
		private Map<String, SocketID> members = new ConcurrentHashMap<String, SocketID>();

		SocketIDProviderImpl() {
		}

		public void add(String name, SocketID toAdd) {
			members.put(name, toAdd);
		}

		public void remove(String name) {
			members.remove(name);
		}

		public Map<String, SocketID> getCurrentInfos() {
			// Returns a snapshot copy, so later add or remove calls do not change a map already
			// handed out.
			return new HashMap<String, SocketID>(members);
		}
	}
}
