package jeus.server.service.internal;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.server.JeusEnvironment;

/**
 * Keeps track of the deployment plans of the domain on the domain admin server: a plan is
 * installed when its file is in the domain's deployment plan directory, and the service records
 * which applications a plan was applied to.
 */
public class DeploymentPlanManagementService implements JeusLifeCycleService {
	private static final DeploymentPlanManagementService instance = new DeploymentPlanManagementService();

	/**
	 * Plan name to the ids of the applications it was applied to. It is held only in memory, is
	 * guarded by its own lock, and is emptied on stop.
	 */
	private final Map<String, Set<String>> appliedApplications = new HashMap<String, Set<String>>();

	private boolean startOnBoot = true;

	public static DeploymentPlanManagementService getInstance() {
		return instance;
	}

	private DeploymentPlanManagementService() {
	}

	@Override
	public String getServiceName() {
		return getClass().getSimpleName();
	}

	@Override
	public void startService() throws JeusException {
		File dir = getDeploymentPlanDir();
		if (!dir.exists()) {
			// Creates the plan directory and its parents, so that later checks look in a real
			// directory.
			dir.mkdirs();
		}
	}

	@Override
	public void stopService() throws JeusException {
		synchronized (appliedApplications) {
			// Records of applied plans do not survive a stop.
			appliedApplications.clear();
		}
	}

	@Override
	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	@Override
	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}

	private File getDeploymentPlanDir() {
		return new File(JeusEnvironment.currentDomain().getDeploymentPlanDirPath());
	}

	public boolean isDeploymentPlanInstalled(String deploymentPlanName) {
		// Only a regular file of that name counts; a directory with the plan's name does not.
		return new File(getDeploymentPlanDir(), deploymentPlanName).isFile();
	}

	public void addApplicationDeploymentPlanApplied(String deploymentPlanName, String applicationId)
			throws DeploymentPlanManagementException {
		// Checked before taking the lock, so the file only has to exist at the time of the call.
		if (!isDeploymentPlanInstalled(deploymentPlanName)) {
			throw new DeploymentPlanManagementException("The deployment plan " + deploymentPlanName + " is not installed.");
		}
		synchronized (appliedApplications) {
			Set<String> applications = appliedApplications.get(deploymentPlanName);
			if (applications == null) {
				applications = new HashSet<String>();
				appliedApplications.put(deploymentPlanName, applications);
			}
			// A set, so applying the same plan to an application twice keeps one entry.
			applications.add(applicationId);
		}
	}

	public void removeApplicationDeploymentPlanApplied(String deploymentPlanName, String applicationId)
			throws DeploymentPlanManagementException {
		synchronized (appliedApplications) {
			Set<String> applications = appliedApplications.get(deploymentPlanName);
			// Removing a pair that is not recorded throws, including after a stop has cleared the
			// records.
			if (applications == null || !applications.remove(applicationId)) {
				throw new DeploymentPlanManagementException("The deployment plan " + deploymentPlanName
						+ " is not applied to " + applicationId + ".");
			}
			if (applications.isEmpty()) {
				// Empty sets are dropped, so every key has at least one application.
				appliedApplications.remove(deploymentPlanName);
			}
		}
	}
}
