/*
 * Holds a library's previous path, installed flag and deployment description so that a redeploy
 * can be undone. prepareRollbackInformation fills these values and links each record to the one it
 * replaces, so walking oldRollbackInformation steps back through successive prior states. The
 * backup path is filled separately through its own setter.
 */
package jeus.deploy;

import jeus.deploy.deployer.description.LibraryDeploymentDescription;

/**
 * Rollback information of Library.
 * 
 */
public class LibraryRollbackInformation {

	private LibraryDeploymentDescription oldLibraryDeploymentDescription;

	private String oldLibraryPath;

	/**
	 * Not filled by prepareRollbackInformation; it stays null unless set separately.
	 */
	private String backupApplicationPath;

	private boolean oldIsInstalled;
	
	/**
	 * Points to the record from the previous prepareRollbackInformation call, or null at the
	 * oldest level.
	 */
	private LibraryRollbackInformation oldRollbackInformation;

	public LibraryDeploymentDescription getOldLibraryDeploymentDescription() {
		return oldLibraryDeploymentDescription;
	}

	public void setOldLibraryDeploymentDescription(
			LibraryDeploymentDescription oldLibraryDeploymentDescription) {
		this.oldLibraryDeploymentDescription = oldLibraryDeploymentDescription;
	}

	public String getOldLibraryPath() {
		return oldLibraryPath;
	}

	public void setOldLibraryPath(String oldLibraryPath) {
		this.oldLibraryPath = oldLibraryPath;
	}

	public boolean isOldIsInstalled() {
		return oldIsInstalled;
	}

	public void setOldIsInstalled(boolean oldIsInstalled) {
		this.oldIsInstalled = oldIsInstalled;
	}

	public LibraryRollbackInformation getOldRollbackInformation() {
		return oldRollbackInformation;
	}

	public void setOldRollbackInformation(
			LibraryRollbackInformation oldRollbackInformation) {
		this.oldRollbackInformation = oldRollbackInformation;
	}

	public String getBackupApplicationPath() {
		return backupApplicationPath;
	}

	public void setBackupApplicationPath(String backupApplicationPath) {
		this.backupApplicationPath = backupApplicationPath;
	}
}
