/*
 * Adds file store figures to SessionInfo: the byte size and session count of the local store and
 * of the backup store, plus a connection status table. It has only plain fields with getters and
 * setters. LightSessionManager fills both pairs of figures from its one local store and sets the
 * status table to null.
 */
package jeus.sessionmanager.session.monitor;

import java.util.Hashtable;

public class SessionInfo3 extends SessionInfo{

	private Hashtable connectionStatus;
	
	
	
	private long fileDBSize;
	private int fileDBSessionCount;
	
	private long backupFileDBSize;
	private int backupFileDBSessionCount;
	
	public Hashtable getConnectionStatus(){
		return this.connectionStatus;
	}
	
	public void setConnectionStatus(Hashtable connectionStatus){
		this.connectionStatus=connectionStatus;
	}
	
	
	public int getBackupFileDBSessionCount(){
		return backupFileDBSessionCount;
	}
	
	public void setBackupFileDBSessionCount(int backupFileDBSessionCount){
		this.backupFileDBSessionCount=backupFileDBSessionCount;
	}	
	
	public long getBackupFileDBSize(){
		return backupFileDBSize;
	}
	
	public void setBackupFileDBSize(long backup_fileDBSize){
		this.backupFileDBSize=backup_fileDBSize;
	}
	
	public int getFileDBSessionCount(){
		return fileDBSessionCount;
	}
	
	public void setFileDBSessionCount(int fileDBSessionCount){
		this.fileDBSessionCount=fileDBSessionCount;
	}	
	
	public long getFileDBSize(){
		return fileDBSize;
	}
	
	public void setFileDBSize(long fileDBSize){
		this.fileDBSize=fileDBSize;
	}
	
	
}
