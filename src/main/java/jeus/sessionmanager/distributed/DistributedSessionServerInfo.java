/*
 * Holds a manager scope, a backup name and a server name as getter and setter pairs.
 */
package jeus.sessionmanager.distributed;

public interface DistributedSessionServerInfo {
	public String getManagerScope();
	public void setManagerScope(String managerScope);
	public String getBackupName();
	public void setBackupName(String backupName);
	public String getServerName();
	public void setServerName(String serverName);
}
