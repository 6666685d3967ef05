/*
 * Serializable holder for distributed session clustering details: a server name, its backup's name
 * and a manager scope. Each field is a plain string, set and read through accessors with no
 * checks, so any field never set stays null.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

import jeus.sessionmanager.distributed.DistributedSessionServerInfo;

public class DistributedSessionServerInfoImpl
		implements Serializable, DistributedSessionServerInfo {

	private String serverName;

	private String backupName;

	private String managerScope;

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getManagerScope() {
		return managerScope;
	}

	public void setManagerScope(String scope) {
		this.managerScope = scope;
	}
}
