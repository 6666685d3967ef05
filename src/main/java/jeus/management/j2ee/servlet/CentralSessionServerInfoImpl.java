/*
 * Serializable snapshot of central session clustering: a primary and a backup server name plus a
 * list of per-server records. The snapshot can be handed across a management connection.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;
import java.util.Vector;

import jeus.sessionmanager.central.CentralSessionServerInfo;
import jeus.sessionmanager.central.RemoteCentralSessionServerInfo;

public class CentralSessionServerInfoImpl implements Serializable, CentralSessionServerInfo {
	private String primaryServerName;
	private String backupServerName;
	/**
	 * Starts as an empty Vector rather than null, so addCurrentServerInfo can append at once.
	 * getCurrentServerInfo returns this same Vector, so changes a caller makes to it show up here.
	 */
	private Vector currentServerInfo = new Vector();

	public String getBackupServerName() {
		return backupServerName;
	}

	public void setBackupServerName(String backupServerName) {
		this.backupServerName = backupServerName;
	}

	public String getPrimaryServerName() {
		return primaryServerName;
	}

	public void setPrimaryServerName(String primaryServerName) {
		this.primaryServerName = primaryServerName;
	}

	/**
	 * Appends in call order and does not check for duplicates or null, so the same record added
	 * twice appears twice.
	 */
	public void addCurrentServerInfo(RemoteCentralSessionServerInfo
			currentServerInfo) {
		this.currentServerInfo.add(currentServerInfo);
	}

	public Vector getCurrentServerInfo() {
		return currentServerInfo;
	}
}
