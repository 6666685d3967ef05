/*
 * Keeps the administration-side state of one deployed library: its identity, path, version,
 * install flags, targets, per-server states and the applications that depend on it. The status
 * sits in an AtomicReference that starts at UNINSTALLED. checkAndSetDASLibraryStatus checks each
 * requested change against a fixed table of allowed predecessor states and then applies it with a
 * compare-and-set, so two threads cannot both win the same step. prepareRollbackInformation
 * records the current path, installed flag and description in a LibraryRollbackInformation linked
 * to the previous record, so each call adds one level of undo.
 */
package jeus.deploy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;

/**
 * Saved library deployment information
 * 
 */
public class LibraryDeploymentInformation implements Serializable {

	private static final long serialVersionUID = 6600112446481638649L;

	private String libraryID;

	private String libraryPath;

	private String version;

	private boolean installed;

	private boolean isRedeploy;

	/**
	 * getStatus hands out this reference itself, and setStatus writes it directly, so both bypass
	 * the transition table in checkAndSetDASLibraryStatus.
	 */
	private final AtomicReference<DASApplicationStatus> status = new AtomicReference<DASApplicationStatus>(
			DASApplicationStatus.UNINSTALLED);

	/**
	 * This class never acquires the lock; it only hands it out through getInstallLibraryLock, so
	 * callers decide what it guards. A deserialized ReentrantLock is always unlocked.
	 */
	private final Lock installLibraryLock = new ReentrantLock();

	/**
	 * Transient, so it is dropped on serialization and stays null after deserialization until
	 * prepareRollbackInformation runs again.
	 */
	private transient LibraryRollbackInformation rollbackInformation;

	private LibraryDeploymentDescription deploymentDescription;

	/**
	 * Returned directly by getLibStateInServers with no locking, so callers read and change this
	 * same map.
	 */
	private Map<String, ApplicationState> libStateInServers = new HashMap<String, ApplicationState>();

	/**
	 * Final, so it is never replaced; setServerTargets only adds to it, which means targets from
	 * earlier calls stay in the set.
	 */
	private final Set<String> serverTargets = new HashSet<String>();

	private final Set<String> clusterTargets = new HashSet<String>();

	private boolean allTargetDeploy;

	private boolean todoUndeploy;

	/**
	 * Guarded by this object's monitor in the add, remove and get methods. The getter returns the
	 * live set, however, so iteration by a caller happens outside that lock.
	 */
	private Set<String> dependentApplications = new HashSet<String>();
	
	public void setLibraryID(String libraryID) {
		this.libraryID = libraryID;
	}

	public String getLibraryID() {
		return libraryID;
	}

	public String getLibraryPath() {
		return libraryPath;
	}

	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isRedeploy() {
		return isRedeploy;
	}

	public void setIsRedeploy(boolean isRedeploy) {
		this.isRedeploy = isRedeploy;
	}

	public AtomicReference<DASApplicationStatus> getStatus() {
		return status;
	}

	public Lock getInstallLibraryLock() {
		return installLibraryLock;
	}

	public void setStatus(DASApplicationStatus status) {
		this.status.set(status);
	}

	/**
	 * Returns false without touching the status when the pair is not in the table. For example,
	 * (UNINSTALLED, STARTING) fails because STARTING allows only DISTRIBUTED, DEPLOYED or RUNNING
	 * as the predecessor. A null nextStatus throws NullPointerException at the switch. A state
	 * with no case here skips the check and goes straight to the compare-and-set.
	 */
	public boolean checkAndSetDASLibraryStatus(DASApplicationStatus expectedStatus,
			DASApplicationStatus nextStatus) {
		switch (nextStatus) {
		case INSTALLING:
			if (expectedStatus != DASApplicationStatus.UNINSTALLED && expectedStatus != DASApplicationStatus.INSTALLED && expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
				return false;
			}
			break;
		case DISTRIBUTING:
			if (expectedStatus != DASApplicationStatus.INSTALLED && expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
				return false;
			}
			break;
		case STARTING:
			if (expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
				return false;
			}
			break;
		case STOPPING:
			if (expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
				return false;
			}
			break;
		case UNDISTRIBUTING:
			if (expectedStatus != DASApplicationStatus.DISTRIBUTED && expectedStatus != DASApplicationStatus.DEPLOYED && expectedStatus != DASApplicationStatus.RUNNING) {
				return false;
			}
			break;
		case UNINSTALLING:
			// Uninstall can only begin from INSTALLED, so a distributed or running library must
			// first step back to INSTALLED.
			if (expectedStatus != DASApplicationStatus.INSTALLED) {
				return false;
			}
			break;
		case UNINSTALLED:
			if (expectedStatus != DASApplicationStatus.UNINSTALLING) {
				return false;
			}
			break;
		case INSTALLED:
			// INSTALLED is the landing state for each in-progress operation except STARTING and
			// STOPPING.
			if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING && expectedStatus != DASApplicationStatus.UNDISTRIBUTING && expectedStatus != DASApplicationStatus.UNINSTALLING) {
				return false;
			}
			break;
		case DISTRIBUTED:
			if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING && expectedStatus != DASApplicationStatus.UNDISTRIBUTING) {
				return false;
			}
			break;
		case DEPLOYED:
			if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING && expectedStatus != DASApplicationStatus.UNDISTRIBUTING && expectedStatus != DASApplicationStatus.UNINSTALLING) {
				return false;
			}
			break;
		case RUNNING:
			if (expectedStatus != DASApplicationStatus.INSTALLING && expectedStatus != DASApplicationStatus.DISTRIBUTING && expectedStatus != DASApplicationStatus.STARTING && expectedStatus != DASApplicationStatus.STOPPING && expectedStatus != DASApplicationStatus.UNDISTRIBUTING) {
				return false;
			}
			break;
		}
		// Succeeds only if the current status is still expectedStatus. If another thread has
		// already moved it, for example from RUNNING to STOPPING, this returns false and the
		// status is left as is.
		return status.compareAndSet(expectedStatus, nextStatus);
	}

	public LibraryRollbackInformation getRollbackInformation() {
		return rollbackInformation;
	}

	public LibraryDeploymentDescription getDeploymentDescription() {
		return deploymentDescription;
	}

	public void setDeploymentDescription(
			LibraryDeploymentDescription deploymentDescription) {
		this.deploymentDescription = deploymentDescription;
	}

	/**
	 * The new record holds the same description object rather than a copy, and its backup path is
	 * left unset. Calling this twice before a rollback chains two levels: the newer record points
	 * to the older one.
	 */
	public void prepareRollbackInformation() {
		LibraryRollbackInformation _rollbackInformation = new LibraryRollbackInformation();
		_rollbackInformation.setOldLibraryPath(this.libraryPath);
		_rollbackInformation.setOldIsInstalled(this.installed);
		_rollbackInformation.setOldLibraryDeploymentDescription(this.deploymentDescription);
		_rollbackInformation.setOldRollbackInformation(this.rollbackInformation);
		rollbackInformation = _rollbackInformation;
	}

	public Map<String, ApplicationState> getLibStateInServers() {
		return libStateInServers;
	}

	public Set<String> getServerTargets() {
		return serverTargets;
	}
	
	/**
	 * Adds rather than replaces, so it merges with existing targets and ignores duplicates. A null
	 * argument throws NullPointerException from addAll.
	 */
	public void setServerTargets(Set<String> targets) {
		serverTargets.addAll(targets);
	}

	public Set<String> getClusterTargets() {
		return clusterTargets;
	}

	/**
	 * Like setServerTargets, this merges into the existing cluster set rather than replacing it.
	 */
	public void setClusterTarget(Set<String> clusterTargets) {
		this.clusterTargets.addAll(clusterTargets);
	}

	public boolean isAllTargetDeploy() {
		return allTargetDeploy;
	}

	public void setAllTargetDeploy(boolean allTargetDeploy) {
		this.allTargetDeploy = allTargetDeploy;
	}

	public boolean isTodoUndeploy() {
		return todoUndeploy;
	}

	public void setTodoUndeploy(boolean todoUndeploy) {
		this.todoUndeploy = todoUndeploy;
	}

	public synchronized void addDependentApplication(String applicationId) {
		dependentApplications.add(applicationId);
	}

	public synchronized void removeDependentApplication(String applicationId) {
		dependentApplications.remove(applicationId);
	}

	/**
	 * Synchronization covers only the return of the reference; the caller gets the live set, not a
	 * copy.
	 */
	public synchronized Set<String> getDependentApplications() {
		return dependentApplications;
	}
}
