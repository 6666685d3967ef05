/*
 * Identifies one distributed-session server node: its server name, the session manager name, host
 * and port, a socket id built for the node, and whether it plays the backup role. Three
 * constructors fill it in three ways: from explicit host info, from a manager config, or by
 * looking host info up from an engine id through the session manager descriptor. getSCAddress
 * wraps that lookup and returns null when nothing is found. Equality and hashing go by server name
 * only, and an address also equals a SocketID with the same host and base port.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import jeus.descriptor.sessionmanager.DistributedSessionManagerDescriptor;
import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.message.JeusMessage_Session3;

public class SCAddress implements Serializable {

	private String serverName;
	private HostInfo hostInfo = null;
	private String smName;
	private boolean backup;
	private SocketID socketId;
	
	/**
	 * A null session manager name falls back to the server name. The argument is rejected only
	 * when both are null.
	 */
	public SCAddress(String serverName, String smName, HostInfo hostInfo, boolean isPrimary){
		this.serverName = serverName;
		if(smName!=null){
			this.smName = smName;
		}else{
			this.smName = serverName;
		}
		this.hostInfo = hostInfo;
		
		if(this.smName == null){
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37035, "session manager name is null"));
		}
		
		// The socket id reuses the host and port from hostInfo under a fixed service name, so
		// hostInfo must be non-null here.
		this.socketId = new NodeInfo(hostInfo.getHostname(), hostInfo.getPort(), "DistributedSessionServer");
		setBackup(!isPrimary);
	}
	
	/**
	 * Lookup failures are printed and treated like a missing entry, giving null instead of an
	 * exception.
	 */
	public static SCAddress getSCAddress(String primarySroutId, String smName, boolean isPrimary) {
		HostInfo hostInfo = null;
		
		try {
			hostInfo = DistributedSessionManagerDescriptor.getHostInfoFromEngineId(primarySroutId);
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(hostInfo == null){
			return null;
		}	
		
		return new SCAddress(primarySroutId, smName, hostInfo, isPrimary);
	}
	
	public SCAddress(DistributedManagerConfig distManagerConfig, boolean isPrimary) {
		// isPrimary chooses between the config's primary and backup server id, and the same choice
		// picks the host info below. An address built with isPrimary false is marked as backup.
		this.serverName = isPrimary ? distManagerConfig.getServerId() : distManagerConfig.getBackupServerId();
		if(this.serverName == null){
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37035, "no primary node name"));
		}
		
		this.smName = distManagerConfig.getSessionManagerName();
		if(this.smName == null){
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37035, "session manager name is null"));
		}	
		
		this.hostInfo = isPrimary ? distManagerConfig.getServerHostInfo() : distManagerConfig.getBackupServerHostInfo();
		this.socketId = new NodeInfo(hostInfo.getHostname(), hostInfo.getPort(), "DistributedSessionServer");
		setBackup(!isPrimary);		
	}	
	
	public SCAddress(String primarySroutId, String smName, boolean isPrimary) {
		// The server name doubles as the engine id used to look up the host below.
		this.serverName = primarySroutId;
		if(smName!=null){
			this.smName = smName;
		}else{
			this.smName = serverName;
		}
		
		if(this.smName == null){
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37035, "session manager name is null"));
		}
		
		try {
			this.hostInfo = DistributedSessionManagerDescriptor.getHostInfoFromEngineId(serverName);
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    this.socketId = new NodeInfo(hostInfo.getHostname(), hostInfo.getPort(), "DistributedSessionServer");
		setBackup(!isPrimary);
	}

	public String getServerName() {
		return this.serverName;
	}
	
	public String getHost() {
		return hostInfo.getHostname();
	}

	public int getPort() {
		return hostInfo.getPort();
	}
	
	public String getSmName() {
		return smName;
	}
	
	public SocketID getSocketId() {
		return socketId;
	}

	public boolean isBackupAddress(){
		return backup;
	}
	
	@Override
	public int hashCode() {
		// Hashing uses only the server name, so addresses for the same server with different
		// manager names hash alike and, through equals, compare equal.
		return this.serverName.hashCode();
	}

	@Override
	public String toString() {
		return this.serverName.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SCAddress) {
			// Another SCAddress matches when its toString, which is its server name, is equal.
			return (this == obj) || toString().equals(obj.toString());
		} else if (obj instanceof SocketID) {
				SocketID target = (SocketID) obj;
				// A SocketID matches on port and host name; the host name must match exactly as a
				// string.
				if( hostInfo.getPort() == target.getBasePort() && hostInfo.getHostname().equals(target.getHost())){
					return true;
				}
		} 
		return false;
	}
	
	public void setBackup(boolean backup) {
		this.backup = backup;
	}
}
