/*
 * Builds a group-membership configuration for the current server from its GMS and group
 * communication settings. Loopback is always allowed and the caller's node priority is applied.
 * Failure detection and discovery values are copied only when they are set, so unset ones keep
 * GMSConfig's own values. With virtual multicast on, servers in the domain are listed by their
 * listen addresses. The bind address and TCP port come from the local server's transport and
 * listen port, and the pool sizes and read timeout come from clustering properties.
 */
package jeus.server.service.util;

import java.net.InetAddress;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.gms.GMSConfig;
import jeus.server.Server;
import jeus.util.net.NetworkConstants;
import jeus.util.properties.JeusClusteringProperties;
import jeus.xml.binding.jeusDD.GmsType;
import jeus.xml.binding.jeusDD.GroupCommunicationInfoType;

public class JEUSGMSUtil {
	
	public static GMSConfig createProperties(GmsType gmsType, GroupCommunicationInfoType groupInfoType, int nodePriority) {
		JEUSConfigurationRoot configRoot = JEUSConfigurationRoot.getInstance();

		JEUSServerDescriptor localServerDesc = configRoot.getServerDescriptor();
		
		GMSConfig config = new GMSConfig();

		config.setLoopbackAllowed(true);
		config.setNodePriority(nodePriority);
		
		if(gmsType.isSetFailureDetectionTries()){
			config.setFailureDetectionRetries(gmsType.getFailureDetectionTries());
		}
		
		if(gmsType.isSetFailureDetectionTimeout()){
			config.setFailureDetectionTimeout(gmsType.getFailureDetectionTimeout());
		}
		
		if(gmsType.isSetFailureVerificationTimeout()){
			config.setFailureVerificationTimeout(gmsType.getFailureVerificationTimeout());
		}
		
		if(gmsType.isSetDiscoveryTimeout()){
			config.setDiscoveryTimeout(gmsType.getDiscoveryTimeout());
		}
		
		// Entries are joined by commas as address:port|name, for example
		// hostA:9736|server1,hostB:9736|server2; a server with no descriptor adds no entry, and an
		// empty list leaves the setting untouched.
		if (groupInfoType.getUseVirtualMulticast()) {
			String virtualMulticastList = "";
			JEUSDomainDescriptor domainDesc = configRoot.getDomainDescriptor();

			for (String serverName : domainDesc.getAllServerNames()) {
				if (virtualMulticastList.length() > 0) {
					virtualMulticastList += ",";
				}

				JEUSServerDescriptor serverDesc = configRoot.getServerDescriptor(serverName);
				if(serverDesc != null) {
					virtualMulticastList += serverDesc.getListenAddress() + ":" + serverDesc.getListenPort() + "|" + serverName;
				}
			}

			if (!virtualMulticastList.isEmpty()) {
				config.setVirtualMulticastList(virtualMulticastList);
			}
		}

		if(groupInfoType.isSetHeartbeatAddress()) {
			config.setMulticastAddress(groupInfoType.getHeartbeatAddress());
		}

		if(groupInfoType.isSetHeartbeatPort()) {
			config.setMulticastPort(groupInfoType.getHeartbeatPort());
		}
		
		InetAddress address = Server.getInstance().getBaseUnifiedTransportServer().getAddress().getAddress();
		
		// A wildcard address is swapped for the local address constant, so a concrete host address
		// is what gets configured as the bind interface.
		if(address.isAnyLocalAddress()) {
			address = NetworkConstants.LOCAL_INETADDRESS;
		}

		config.setBindInterfaceAddress(address.getHostAddress());

		int basePort = -1;
		
		config.setPoolMinSize(JeusClusteringProperties.GMS_POOL_MIN);
		config.setPoolMaxSize(JeusClusteringProperties.GMS_POOL_MAX);
		config.setPoolQueueSize(JeusClusteringProperties.GMS_POOL_QUEUE);
		config.setReadTimeout(JeusClusteringProperties.GMS_READ_TIMEOUT);

		// Without a local server descriptor, basePort stays -1 and the TCP port is not set.
		if (localServerDesc != null) {
			basePort = localServerDesc.getListenPort();
		}

		if (basePort != -1) {
			config.setTCPPort(basePort);
		}

		return config;
	}
}
