package jeus.sessionmanager.session.monitor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * A class to hold an possible information of the session related infomation. Since this object is serializable, it can also be transferred to a different processor.
 *
 *
 */
public class SessionInfo implements Serializable {

	/**
	 * Monitoring snapshot filled through setters and read back elsewhere; nothing here computes or
	 * checks the values, so every field is whatever the last setter gave.
	 */
	private int localSessionSize;
	
	private int remoteSessionSize;
	
	private int remoteActiveSessionSize;
	private int remotePassivatedSessionSize;

	/**
	 * Starts at 1 so a receiver can tell the layout apart; setVersion overrides it.
	 */
	private int version=1;
	private String serverName;
	private String backupServerName;
	private String currentServerName;
	
	private boolean serverStatus;
	
	/**
	 * Held by reference, not copied, so changes to the passed table show through after
	 * serialization only if made before it.
	 */
	private Hashtable clusterNodeInfo;
	
	/**
	 * Both counts are stored as given; nothing keeps usedConnections at or below totalConnections.
	 */
	private int totalConnections;
	private int usedConnections;
	
	
	/**
	 * Sets the protocol version.
	 * @param v The protocol version.
	 */
	public void setVersion(int v){
		version=v;
	}
	
	/**
	 * Sets the server name.
	 * @param name Actual server name.
	 */
	public void setServerName(String name){
		serverName=name;
	}
	/**
	 * Sets the backup server name.
	 * @param name The server name.
	 */
	public void setBackupServerName(String name){
		backupServerName=name;
	}
	/**
	 * Sets the current connected server name.
	 * @param name The server name.
	 */
	public void setCurrentServerName(String name){
		currentServerName=name;
	}
	/**
	 * Sets the server status.
	 * @param status If the server is alive yet, true.
	 */
	public void setServerStatus(boolean status){
		this.serverStatus=status;
	}
	/**
	 * Sets the sum of total DB connections.
	 * @param num DB connections.
	 */
	public void setTotalConnections(int num){
		totalConnections=num;
	}
	/**
	 * Sets the sum of total used connections.
	 * @param num used connections.
	 */
	public void setUsedConnections(int num){
		usedConnections=num;
	}
	/**
	 * Sets the session size per each process.
	 * @param size Session size.
	 */
	public void setLocalSessionSize(int size){
		localSessionSize=size;
	}
	/**
	 * Sets the sum of remoteSessionSize from other processes.
	 * @param size Session size.
	 */
	public void setRemoteSessionSize(int size){
		remoteSessionSize=size;
	}
	/**
	 * Sets all http sessions hold by the primary server in all servers.
	 */
	public void setRemoteActiveSessionSize(int size){
		this.remoteActiveSessionSize=size;
	}
	/**
	 * Sets all filedb sessions hold by the primary server in all servers.
	 */
	public void setRemotePassivatedSessionSize(int size){
		this.remotePassivatedSessionSize=size;
	}
	/**
	 * Sets all server and session information.
	 */	
	public void setClusterNodeInfo(Hashtable nodeInfo){
		clusterNodeInfo=nodeInfo;
	}

	/**
	 * Gets the protocol version.
	 * @return The protocol version, 1 by default.
	 */
	public int getVersion(){
		return version;
	}
	
	/**
	 * Gets the server name.
	 * @return Actual server name.
	 */
	public String getServerName(){
		return serverName;
	}
	
	/**
	 * Gets the backup server name.
	 * @return Backup server name.
	 */
	public String getBackupServerName(){
		return backupServerName;
	}
	
	/**
	 * Gets the current connected server name.
	 * @return Server name.
	 */
	public String getCurrentServerName(){
		return currentServerName;
	}
	/**
	 * Gets the server status.
	 * @return if the server is alive yet, true.
	 */
	public boolean getServerStatus(){
		return serverStatus;
	}
	/**
	 * Gets the sum of total DB connections.
	 * @return DB connections.
	 */
	public int getTotalConnections(){
		return totalConnections;
	}
	/**
	 * Gets the sum of total used connections.
	 * @return Used connections.
	 */
	public int getUsedConnections(){
		return usedConnections;
	}
	/**
	 * Gets the current session count per each processor.
	 * @return Session size.
	 */
	public int getLocalSessionSize(){
		return localSessionSize;
	}
	/**
	 * Gets the sum of remoteSessionSize from other processes.
	 * @return Session size.
	 */
	public int getRemoteSessionSize(){
		return remoteSessionSize;
	}
	/**
	 * Gets all http sessions hold by the primary server in all servers.
	 * @return All in memory sessions in the primary server.
	 */
	public int getRemoteActiveSessionSize(){
		return this.remoteActiveSessionSize;
	}

	/**
	 * Gets all filedb sessions hold by the primary server in all servers.
	 * @return All filedb sessions in the primary server.
	 */	
	public int getRemotePassivatedSessionSize(){
		return this.remotePassivatedSessionSize;
	}
	
	/**
	 * Gets all server and session information.
	 */	
	public Hashtable getClusterNodeInfo(){
		return clusterNodeInfo;
	}
	
	/**
	 * Writes nothing; subclasses that want output must override it.
	 */
	public void printInfo(PrintWriter out){
	}

}
