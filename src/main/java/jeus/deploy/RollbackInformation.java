/*
 * Holds the settings an application had before a redeploy: its deployment description, path,
 * graceful-redeploy, installed, absolute-path and distribute-only flags, and a backup path. A
 * rollback can restore these values. oldRollbackInformation links each record to the one it
 * replaced, so the records form a chain back through successive prior states, newest first. The
 * class is a plain holder: setters store values as given, with no checks, and nothing here fills
 * the fields, so unset references stay null and unset flags stay false.
 */
package jeus.deploy;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;

/**
 * Rollback information.
 */
public class RollbackInformation {
	
	private ApplicationDeploymentDescription oldApplicationDeploymentDescription;
	/**
	 * Record from the previous redeploy, or null at the oldest level; following it steps one more
	 * redeploy back.
	 */
	private RollbackInformation oldRollbackInformation;
	private String oldApplicationPath;
	private boolean oldSupportGracefulRedeploy;
	private boolean oldIsInstalled;
	private boolean oldAbsolutePath;
	/**
	 * Only written through setBackupApplicationPath; it is null if that setter is never called.
	 */
	private String backupApplicationPath;
	
	/**
	 * Whether the old application is only distribution deployment or not.
	 */
	private boolean oldOnlyDistribute;

	public void setOldApplicationPath(String oldApplicationPath) {
		this.oldApplicationPath = oldApplicationPath;
	}

	public String getOldApplicationPath() {
		return oldApplicationPath;
	}

	public boolean isOldSupportGracefulRedeploy() {
		return oldSupportGracefulRedeploy;
	}

	public void setOldSupportGracefulRedeploy(boolean oldSupportGracefulRedeploy) {
		this.oldSupportGracefulRedeploy = oldSupportGracefulRedeploy;
	}

	public boolean isOldIsInstalled() {
		return oldIsInstalled;
	}

	public void setOldIsInstalled(boolean oldIsInstalled) {
		this.oldIsInstalled = oldIsInstalled;
	}

	public boolean isOldAbsolutePath() {
		return oldAbsolutePath;
	}

	public void setOldAbsolutePath(boolean oldAbsolutePath) {
		this.oldAbsolutePath = oldAbsolutePath;
	}

	public boolean isOldOnlyDistribute() {
		return oldOnlyDistribute;
	}

	public void setOldOnlyDistribute(boolean onlyDistribute) {
		this.oldOnlyDistribute = onlyDistribute;
	}

	public ApplicationDeploymentDescription getOldApplicationDeploymentDescription() {
		return oldApplicationDeploymentDescription;
	}

	public void setOldApplicationDeploymentDescription(
			ApplicationDeploymentDescription oldApplicationDeploymentDescription) {
		this.oldApplicationDeploymentDescription = oldApplicationDeploymentDescription;
	}

	public String getBackupApplicationPath() {
		return backupApplicationPath;
	}

	public void setBackupApplicationPath(String backupApplicationPath) {
		this.backupApplicationPath = backupApplicationPath;
	}

	public RollbackInformation getOldRollbackInformation() {
		return oldRollbackInformation;
	}

	public void setOldRollbackInformation(RollbackInformation oldRollbackInformation) {
		this.oldRollbackInformation = oldRollbackInformation;
	}
}
