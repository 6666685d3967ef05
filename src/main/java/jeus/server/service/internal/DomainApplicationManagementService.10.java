package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * Undeploys applications across the domain: preUndeploy validates and reserves the application,
 * and the list step runs the undeploy on every target server and then updates XML and in-memory
 * state.
 */
public class DomainApplicationManagementService extends JEUSService
	implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	private ResourcePermission undeployPermission;
	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();
	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
	private ApplicationsStatusInDASInfo appStatusInfo;

	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Moves the application from its current state to UNDISTRIBUTING. Every failure after that
	 * move puts the previous state back, so a rejected request leaves the status unchanged.
	 */
	public DeploymentResult preUndeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		String errorMessage = null;
		DeploymentInformation deploymentInformation = getApplication(applicationId, false);

		if (deploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL)) {
				logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);
			}
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
		}
		DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();

		// Status change is compare-and-set against the state read just above. A concurrent change
		// between the read and the set makes this request fail instead of overwriting.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState,
				DASApplicationStatus.UNDISTRIBUTING)) {
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId, previousState,
							DASApplicationStatus.UNDISTRIBUTING, "undeploy"));
		}

		// 1: old application only, 2: new application only, 3: old and new applications, 4: current application
		int undeployCase = 0;
		// Flags are tested in this order, so if several are set, "old only" wins over "new only",
		// which wins over "old and new".
		if (deploymentDescription.isFindingOldApplication()) {
			undeployCase = 1;
		} else if (deploymentDescription.isFindingNewApplication()) {
			undeployCase = 2;
		} else if (deploymentDescription.isUndeployOldAndNewApplication()) {
			undeployCase = 3;
		} else {
			undeployCase = 4;
		}

		errorMessage = checkUndeployOptions(deploymentDescription, deploymentInformation);

		if (errorMessage != null) {
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			return undeployFailed(deploymentResult, errorMessage);
		}

		// Only DISTRIBUTED, DEPLOYED and RUNNING applications can be undeployed. The previous
		// state is stored in the result so the list step can restore it if any target fails.
		switch (previousState) {
		case DISTRIBUTED:
		case DEPLOYED:
		case RUNNING:
			List<String> targetServers = getTargetServers(deploymentInformation);

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setPreviousState(previousState);
			deploymentResult.setTargetServers(targetServers);
			deploymentResult.setUndeployCase(undeployCase);
			break;
		default:
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			return undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316,
					applicationId, previousState, "undeploy"));
		}

		return deploymentResult;
	}

	private Map<String, DeploymentResult> undeployInternal(ApplicationDeploymentDescription deploymentDescription,
			DeploymentResult deploymentResult) {

		Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();
		deploymentDescriptionMap.put(deploymentDescription.getApplicationId(), deploymentDescription);
		deploymentResultMap.put(deploymentDescription.getApplicationId(), deploymentResult);

		return this.undeployListInternal(deploymentDescriptionMap, deploymentResultMap, false);
	}

	private Map<String, DeploymentResult> undeployListInternal(
			Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap,
			Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

		Set<String> targetServers = new HashSet<String>();
		// An entry proceeds when it succeeded or carries no message. A result with a message but
		// no success flag failed in preUndeploy, so its description is dropped and its servers are
		// not contacted.
		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
			if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null
					|| deploymentResult.getMessage().isEmpty()) {
				targetServers.addAll(deploymentResult.getTargetServers());
			} else {
				deploymentDescriptionMap.remove(entry.getKey());
			}
		}

		// With every application filtered out, no task is scheduled and the results are returned
		// as they are.
		if (deploymentDescriptionMap.isEmpty()) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
				String applicationId = entry.getKey();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				DeploymentInformation deploymentInformation = applications.get(applicationId);

				DASApplicationStatus previousState = deploymentResult.getPreviousState();
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, applicationId));
			}
			return deploymentResultMap;
		}

		// One count per distinct server, so an application set sharing servers sends one task per
		// server with the whole description map.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

		for (String targetName : targetServers) {
			// A server that is down gets no task to release its count, so it is counted down here.
			// Otherwise await would never return.
			if (!ManagedServerManager.isServiceUp(targetName)) {
				deploymentLatch.countDown();
				continue;
			}
			deployThreadPool.schedule(new DeployToServerTask(targetName, "undeploy", deploymentDescriptionMap,
					SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
		}

		// On interruption the wait ends early. Processing continues with whatever per-target
		// results exist at that point.
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		// Update XML

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		boolean tryLock = false;

		// XML is written only with persistent deploy and a held configuration lock. Without the
		// lock the in-memory undeploy still completes, but nothing is persisted.
		if (JeusAppProperties.PERSISTENT_DEPLOY) {
			if (acquireConfigurationLock()) {
				tryLock = true;
			}
		}
		boolean removeApp = false;

		for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
			String applicationId = entry.getKey();
			DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
			DeploymentInformation deploymentInformation = applications.get(applicationId);

			DASApplicationStatus previousState = deploymentResult.getPreviousState();

			int undeployCase = deploymentResult.getUndeployCase();

			if (deploymentResult.allTargetSuccessful()) {

				// Libraries are collected first and removed in a second loop, so the
				// dependent-library collection is not changed while it is being iterated.
				List<LibraryVersionInfo> removed = new ArrayList<LibraryVersionInfo>();
				for (LibraryVersionInfo libraryVersionInfo : deploymentInformation.getDependentLibraries()) {
					LibraryDeploymentInformation libraryDeploymentInformation = getLibraryDeploymentInformation(
							libraryVersionInfo.getLibraryId(), libraryVersionInfo.getVersion());
					libraryDeploymentInformation.removeDependentApplication(deploymentInformation.getApplicationID());
					removed.add(libraryVersionInfo);
				}
				// instead of ConcurrentModificationException
				for (LibraryVersionInfo libraryVersionInfo : removed) {
					deploymentInformation.getDependentLibraries().remove(libraryVersionInfo);
				}

				// Undeploying only the old application leaves the new one running.
				// undeploySucceeded then drops the rollback information.
				if (undeployCase == 1) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);

				} else if (undeployCase == 2) {

					// Case 2 relies on rollback information from a prior redeploy; the asserts
					// only check this when assertions are enabled.
					assert (deploymentInformation.getRollbackInformation() != null);
					assert (deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription() != null);

					String oldApplicationPath = deploymentInformation.getRollbackInformation()
							.getOldApplicationPath();
					String oldDeploymentPlan = deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription().getDeploymentPlanName();
					String newDeploymentPlan = deploymentInformation.getDeploymentDescription().getDeploymentPlanName();
					// Set when the plan names differ, treating null as a name. For example, old
					// null and new "p" gives true; "p" and "p" gives false.
					boolean shouldRollbackDeploymentPlan = false;

					if (oldDeploymentPlan == null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = false;
					} else if (oldDeploymentPlan == null && newDeploymentPlan != null) {
						shouldRollbackDeploymentPlan = true;
					} else if (oldDeploymentPlan != null && newDeploymentPlan == null) {
						shouldRollbackDeploymentPlan = true;
					} else if (!oldDeploymentPlan.equals(newDeploymentPlan)) {
						shouldRollbackDeploymentPlan = true;
					} else {
						shouldRollbackDeploymentPlan = false;
					}

					if (tryLock) {
						try {
							updateApplicationToXML(deploymentInformation, changeList, oldApplicationPath,
									oldDeploymentPlan, shouldRollbackDeploymentPlan);
							succeededApplicationList.add(applicationId);
						} catch (ConfigurationException e) {
							if (logger.isLoggable(JeusMessage_Deploy._55_LEVEL)) {
								logger.log(JeusMessage_Deploy._55_LEVEL, JeusMessage_Deploy._55, e);
							}
							// The undeploy on the servers already succeeded, so only the message
							// is set and the result stays successful.
							deploymentResult.setMessage(
									"An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
						}
					}

					// Plan notifications and the auto-redeploy task are switched from the new
					// description back to the old one before the rollback in undeploySucceeded.
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					informDeploymentPlanApplied(deploymentInformation.getRollbackInformation()
							.getOldApplicationDeploymentDescription());
					unsetAutoRedeployTask(deploymentInformation);
					setAutoRedeployTask(
							deploymentInformation.getRollbackInformation().getOldApplicationDeploymentDescription(),
							deploymentInformation.getRollbackInformation().getOldApplicationPath(),
							deploymentInformation);

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.RUNNING);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				} else if (undeployCase == 3
						|| undeployCase == 4) {
					// Full removal: targets, status tracking and all four configuration listeners
					// for this id are cleared before the XML entry is removed.
					deploymentInformation.getServerTargets().clear();
					deploymentInformation.getClusterTargets().clear();

					deploymentInformation.setAllTargetDeploy(false);
					deploymentInformation.setOnlyDistribute(false);

					if (appStatusInfo != null) {
						appStatusInfo.removeApplication(applicationId);
					}

					ConfigurationManagerAgentService
							.removeDomainListener(new ApplicationPathTypeObserver(applicationId));

					ConfigurationManagerAgentService
							.removeDomainListener(new DeploymentPlanTypeObserver(applicationId));

					Observer observer = ObserverFactory
							.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(observer);
					observer = ObserverFactory
							.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId));
					ConfigurationManagerAgentService.removeDomainListener(observer);

					if (tryLock) {
						try {
							removeApplicationFromXml(applicationId, changeList);
							succeededApplicationList.add(applicationId);
							removeApp = true;
						} catch (Exception e) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
							}
						}
					}

					// A failure to delete the staging copy is ignored, so it does not turn a
					// completed undeploy into a failure.
					if (deploymentInformation.getDeploymentDescription().isStagingMode()) {
						String stagingAppDirPath = JeusEnvironment.currentDomain().getStagingDirectoryPath()
								+ File.separator + applicationId;
						File stagingApplication = new File(stagingAppDirPath);
						try {
							FileUtils.deleteDirectoryRecursively(stagingAppDirPath);
						} catch (IOException ioe) {
						}

					}
					unsetAutoRedeployTask(deploymentInformation);
					informDeploymentPlanNotApplied(deploymentInformation.getDeploymentDescription());
					deploymentInformation.getDeploymentDescription().setDeploymentPlanName(null);
					// Cases 3 and 4 end at INSTALLED, not RUNNING. The entry stays in applications
					// unless undeploySucceeded removes it.
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
							DASApplicationStatus.INSTALLED);
					undeploySucceeded(applicationId, deploymentResult, deploymentInformation, undeployCase);
				}
			} else {
				// Any failed target restores the state saved in preUndeploy for this application,
				// even if other targets succeeded.
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNDISTRIBUTING,
						previousState);
				undeployFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._427, applicationId));
			}
		}

		// One save covers all applications in this call. removeApp is true if at least one
		// application was removed from XML, and it selects which log messages are written.
		if (tryLock) {
			boolean result = updateToXML("undeploy application " + succeededApplicationList);
			if (removeApp) {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._61_LEVEL)) {
						logger.log(JeusMessage_Deploy._61_LEVEL, JeusMessage_Deploy._61, succeededApplicationList);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
						logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
					}
				}
			} else {
				if (result) {
					if (logger.isLoggable(JeusMessage_Deploy._10_LEVEL)) {
						logger.log(JeusMessage_Deploy._10_LEVEL, JeusMessage_Deploy._10, "old applicatin path");
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL)) {
						logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
					}
				}
			}
		}
		return deploymentResultMap;
	}

	/**
	 * Writes the old path and plan back into the editing domain for a rollback. This does nothing
	 * when the application is not in the domain.
	 */
	private void updateApplicationToXML(DeploymentInformation deploymentInformation, List<String> changeList,
			String oldApplicationPath, String oldDeploymentPlan, boolean shouldRollbackDeploymentPlan) {
		String applicationId = deploymentInformation.getApplicationID();
		if (doesApplicationExist(applicationId)) {
			DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
			DeployedApplicationType deployedApplicationType;
			DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
			if (deployedApplicationsType != null) {
				List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType
						.getDeployedApplication();
				for (Iterator i = deployedApplicationTypeList.iterator(); i.hasNext();) {
					deployedApplicationType = (DeployedApplicationType) i.next();
					if (deployedApplicationType.getId().equals(applicationId)) {
						deployedApplicationType.setPath(oldApplicationPath);
						assert (deployedApplicationType.isSetPlan());
						deployedApplicationType.setPlan(oldDeploymentPlan);
						break;
					}
				}
			}
			// changeList is shared across all applications in the loop, so each save also carries
			// keys added for earlier applications.
			changeList.add(QueryFactory.getApplicationPath(applicationId));
			// The plan key is recorded only when the plan actually changed, although setPlan above
			// always runs.
			if (shouldRollbackDeploymentPlan) {
				changeList.add(QueryFactory.getDeploymentPlan(applicationId));
			}
			configurationManagerMBean.saveDomainType(domainType, changeList);
		}
	}

	private DeploymentResult undeployFailed(DeploymentResult deploymentResult, String message) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		return deploymentResult;
	}

	/**
	 * Case 1 discards rollback data. Case 2 restores any backed-up file, then rolls back. Cases 3
	 * and 4 drop the in-memory entry, but only for absolute-path applications with a non-null id.
	 */
	private DeploymentResult undeploySucceeded(String applicationID, DeploymentResult deploymentResult,
			DeploymentInformation deploymentInformation, int undeployCase) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(true);
		assert (deploymentInformation != null);
		if (undeployCase == 1) {
			deploymentInformation.setRollbackInformation(null);
		}

		if (undeployCase == 2) {
			if (deploymentInformation.getRollbackInformation() != null) {
				if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null) {
					restoreBackedUpApplicationFile(deploymentInformation);
				}
				deploymentInformation.rollback();
				deploymentInformation.setRollbackInformation(null);
			}
		}

		if (undeployCase == 3
				|| undeployCase == 4) {
			if (deploymentInformation.isAbsolutePath() && applicationID != null) {
				applications.remove(applicationID);
			}
		}
		return deploymentResult;
	}
}
