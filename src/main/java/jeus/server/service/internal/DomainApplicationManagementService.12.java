package jeus.server.service.internal;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import jeus.application.das.ApplicationsStatusInDASInfo;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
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
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	/** permission object fields **/
	private ResourcePermission uninstallPermission;
	private ResourcePermission removeApplicationPermission;

	/** application data container **/
	private final ConcurrentMap<String, DeploymentInformation>	applications		= new ConcurrentHashMap<>();
	private final ConfigurationManagerMBean   configurationManagerMBean = ConfigurationManager.getInstance();
	private       ApplicationsStatusInDASInfo appStatusInfo;
	/**
	 * Static, so one undeploy pool is shared by every instance of the service.
	 */
	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	@Override
	public DeploymentResult removeApplicationTarget(String applicationName, ApplicationDeploymentDescription applicationDeploymentDescription) {
		
		SecurityCommonService.checkPermissionWithRuntimeException(removeApplicationPermission);
		
		DeploymentResult deploymentResult = new DeploymentResult();

		DeploymentInformation deploymentInformation = getApplication(applicationName, false);
		if (deploymentInformation == null) {
			if (logger.isLoggable(_16_LEVEL)) {
				logger.log(_16_LEVEL, _16, applicationName);
			}
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationName);
			return removeApplicationTargetFailed(deploymentResult, message);
		}

		Set<String> originalTargetServers  = deploymentInformation.getServerTargets();
		Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();
		Set<String> tobeUndeployedTargetServers  = applicationDeploymentDescription.getServerNames();
		Set<String> tobeUndeployedTargetClusters = applicationDeploymentDescription.getClusterNames();
		
		List<String> targetServerList = new ArrayList<>();
		for (String targetServer : tobeUndeployedTargetServers) {
			// Servers with an unknown state and servers that belong to a cluster are both
			// rejected. Clustered servers can only be removed through their cluster.
			if (ManagedServerManager.getServerState(targetServer).isUnkown()) {
				if (logger.isLoggable(_7_LEVEL)) {
					logger.log(_7_LEVEL, _7, targetServer);
				}
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._302, targetServer);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			String clusterName = ManagedServerManager.getClusterName(targetServer);
			if (clusterName != null) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._321, targetServer, clusterName);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			if (! originalTargetServers.contains(targetServer)) {
				// The message lists the whole requested server set, not just the server that is
				// not a current target.
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._323, tobeUndeployedTargetServers);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			
			// Each server is kept once, so the latch count matches the number of servers handled.
			if (! targetServerList.contains(targetServer)) {
				targetServerList.add(targetServer);
			}
		}
		for (String targetCluster : tobeUndeployedTargetClusters) {
			List<String> clusterMembers = ManagedServerManager.allServerNamesInCluster(targetCluster);
			// A cluster with no members, or a null member list, is rejected before any undeploy
			// starts.
			if ((clusterMembers == null) || clusterMembers.isEmpty()) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._308, targetCluster);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			if (! originalTargetClusters.contains(targetCluster)) {
				String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._323, tobeUndeployedTargetClusters);
				return removeApplicationTargetFailed(deploymentResult, message);
			}
			// The cluster is expanded into its member servers, and only those servers receive
			// undeploy tasks.
			for (String clusterMember : clusterMembers) {
				if (! targetServerList.contains(clusterMember)) {
					targetServerList.add(clusterMember);
				}
			}
		}
		if (targetServerList.isEmpty()) {
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._429);
			return addApplicationTargetFailed(deploymentResult, message);
		}

		deploymentResult.setupTargetTable(targetServerList);

		// The count is the full server list. Offline servers count down themselves in the loop
		// below, and every scheduled task is handed this latch.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());

		AtomicReference<DASApplicationStatus> status  = deploymentInformation.getStatus();
		// Only these states allow target removal. Any other state skips straight to the failure
		// message after the switch.
		switch (status.get()) {
			case DISTRIBUTED:
			case DEPLOYED:
			case RUNNING:
			case STARTING:
			case DISTRIBUTING:
				for (String targetServer : targetServerList) {
					if (! ManagedServerManager.isServiceUp(targetServer)) {
						deploymentLatch.countDown();
						// When every target is offline the latch reaches zero with no tasks
						// scheduled, and the result is marked successful here.
						if (deploymentLatch.getCount() == 0) {
							deploymentResult.setSuccessful(true);
						}
						continue;
					}

					deployThreadPool.schedule(new DeployToServerTask(targetServer, "undeploy",
							deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(),
							deploymentLatch, deploymentResult));
				}
				try {
					// On interruption the wait ends early and the code goes straight on to check
					// the per-target results.
					deploymentLatch.await();
				} catch (InterruptedException exception) {
					logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", exception);
				}
				
				// Targets are trimmed only when every server succeeded. Otherwise control falls to
				// the break and the status-failure message below is returned.
				if (deploymentResult.allTargetSuccessful()) {
					Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
					for (String targetServer : targetServerList) {
						applicationStateMap.remove(targetServer);
					}
					// The requested names are removed, not the expanded server list, so cluster
					// members are dropped only by removing their cluster.
					deploymentInformation.getServerTargets().removeAll(tobeUndeployedTargetServers);
					deploymentInformation.getClusterTargets().removeAll(tobeUndeployedTargetClusters);

					// Serializes edits to the editing domain. It persists only when persistent
					// deploy is on, the application still exists and the configuration lock is
					// obtained; otherwise only the in-memory state changes.
					synchronized (this) {
						if (JeusAppProperties.PERSISTENT_DEPLOY && doesApplicationExist(applicationName)
								&& acquireConfigurationLock()) {
							try {
								DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

								List<String> changeList = new ArrayList<>();

								DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
								List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

								for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
									if (deployedApplicationType.getId().equals(applicationName)) {
										// The in-memory targets were already trimmed above, so
										// this sees what remains after the removal. With nothing
										// left the whole deployed-application list is recorded as
										// changed; otherwise only the server or cluster target
										// lists that were touched.
										if (deploymentInformation.getServerTargets().isEmpty() &&
												deploymentInformation.getClusterTargets().isEmpty()) {
											changeList.add(QueryFactory.getDeployedApplicationList());
										} else {
											if (! tobeUndeployedTargetServers.isEmpty()) {
												changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationName, false));
											}
											if (! tobeUndeployedTargetClusters.isEmpty()) {
												changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationName, true));
											}
										}

										List<ApplicationTargetType> serverTargetList  = deployedApplicationType.getTargetServer();
										for (String targetServer : tobeUndeployedTargetServers) {
											Iterator<ApplicationTargetType> iterator = serverTargetList.iterator();
											while (iterator.hasNext()) {
												ApplicationTargetType applicationTargetType = iterator.next();
												if (applicationTargetType.getName().equals(targetServer)) {
													iterator.remove();
													break;
												}
											}
										}
										List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
										for (String targetCluster : tobeUndeployedTargetClusters) {
											Iterator<ApplicationTargetType> iterator = clusterTargetList.iterator();
											while (iterator.hasNext()) {
												ApplicationTargetType applicationTargetType = iterator.next();
												if (applicationTargetType.getName().equals(targetCluster)) {
													iterator.remove();
													break;
												}
											}
										}
										// The outer loop over the deployed-application list is
										// safe to modify here only because the break below ends
										// that loop right after the removal.
										if (serverTargetList.isEmpty() && clusterTargetList.isEmpty()) {
											deployedApplicationTypeList.remove(deployedApplicationType);
										}

										break;
									}
								}
								// Once the last application entry is gone, the
								// deployed-applications element is set to null rather than left as
								// an empty list.
								if (deployedApplicationTypeList.isEmpty()) {
									deployedApplicationsType = null;
									domainType.setDeployedApplications(deployedApplicationsType);
								}

								configurationManagerMBean.saveDomainType(domainType, changeList);

								boolean result = updateToXML("remove [" + applicationName + "] to server "
										+ tobeUndeployedTargetServers + ", " + tobeUndeployedTargetClusters);

								if (result) {
									if (logger.isLoggable(_56_LEVEL)) {
										logger.log(_56_LEVEL, _56, applicationName);
									}
								} else {
									if (logger.isLoggable(_57_LEVEL)) {
										logger.log(_57_LEVEL, _57, applicationName);
									}
								}
							} catch (Exception exception) {
								if (logger.isLoggable(_57_LEVEL)) {
									logger.log(_57_LEVEL, _57, exception);
								}
								// A failure while saving the XML does not undo the undeploy, and
								// the overall result stays successful; only this message is added
								// to it.
								deploymentResult.setMessage("An exception occurred while delete application information from  XML. " +
										"This application will be deployed after the target servers restart.");
							}
						}
					}

					// no targets remain: drop the listeners and return the application to installed
					if (! deploymentInformation.isAllTargetDeploy() &&
							deploymentInformation.getServerTargets().isEmpty() &&
							deploymentInformation.getClusterTargets().isEmpty()) {
						ConfigurationManagerAgentService.removeDomainListener(new ApplicationPathTypeObserver(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(new DeploymentPlanTypeObserver(applicationName));
						Observer serverTargetObserver = ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(serverTargetObserver);
						Observer clusterTargetObserver = ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationName));
						ConfigurationManagerAgentService.removeDomainListener(clusterTargetObserver);

						deploymentInformation.setStatus(DASApplicationStatus.INSTALLED);

						deploymentInformation.setOnlyDistribute(false);
						// Only entries with an absolute path are dropped from the map. Others stay
						// registered with status INSTALLED.
						if (deploymentInformation.isAbsolutePath()) {
							applications.remove(applicationName);
						}
						if (appStatusInfo != null) {
							appStatusInfo.removeApplication(applicationName);
						}
					}
					return removeApplicationTargetSucceeded(deploymentResult);
				}
				break;
			default:
				//do nothing
		}

		if (logger.isLoggable(_19_LEVEL)) {
			logger.log(_19_LEVEL, _19, applicationName, deploymentInformation.getApplicationPath(), status.get());
		}
		String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationName, status.get(),
				"remove application target");
		return removeApplicationTargetFailed(deploymentResult, message);
	}

	private DeploymentResult removeApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		return deploymentResult;
	}

	private DeploymentResult removeApplicationTargetSucceeded(DeploymentResult deploymentResult) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);

		return deploymentResult;
	}

	@Override
	public void prepareUninstall(String applicationId) {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		// Only the permission check and the existence lookup happen here. A missing application is
		// logged, and nothing is returned or thrown.
		DeploymentInformation deploymentInformation = applications.get(applicationId);
		if (deploymentInformation == null) {
			if (logger.isLoggable(_16_LEVEL)) {
				logger.log(_16_LEVEL, _16, applicationId);
			}
			deploymentResult.setSuccessful(false);
			String message = JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId);
			deploymentResult.setMessage(message);
			return;
		}
	}

	@Override
	public DeploymentResult uninstall(String applicationId) {
		List<String> applicationIdList = new ArrayList<>();
		applicationIdList.add(applicationId);

		// Every path in the list form stores an entry for each id, so this lookup finds a result
		// for the given id.
		Map<String, DeploymentResult> deploymentResultMap = uninstall(applicationIdList);

		return deploymentResultMap.get(applicationId);
	}

	public Map<String, DeploymentResult> uninstall(List<String> applicationIdList) {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		if (logger.isLoggable(_339_LEVEL)) {
			logger.log(_339_LEVEL, _339, applicationIdList);
		}
		Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<>();

		for (String applicationId : applicationIdList) {
			DeploymentResult deploymentResult = new DeploymentResult();
			DeploymentInformation deploymentInformation = getApplication(applicationId, false);
			if (deploymentInformation == null) {
				if (logger.isLoggable(_16_LEVEL)) {
					logger.log(_16_LEVEL, _16, applicationId);
				}
				deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId)));
				continue;
			}
			DASApplicationStatus previousState = deploymentInformation.getStatus().get();
			// The compare-and-set to UNINSTALLING fails if another operation changed the status
			// after it was read. In that case the status is left as it was.
			if (! deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
				deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId,
								previousState, DASApplicationStatus.UNINSTALLING, "uninstall")));
				continue;
			}
			// The result is stored before any work starts, so the not-installed branch below can
			// update this same object in place.
			deploymentResultMap.put(applicationId, deploymentResult);

			if (deploymentInformation.isInstalled()) {
				String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
				// Both the application repository copy and the uploaded copy are deleted, each
				// only if it exists.
				String filePath = appRepositoryPath + File.separator + applicationId;
				String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
				try {
					File appFile = new File(filePath);
					File uploadedFile = new File(uploadedPath);
					if (appFile.exists()) {
						FileUtils.deleteDirectoryRecursively(filePath);
					}
					if (uploadedFile.exists()) {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}

					if (logger.isLoggable(_328_LEVEL)) {
						logger.log(_328_LEVEL, _328, applicationId);
					}
					// UNINSTALLED is set only after both deletions succeed. On IOException the
					// status goes back to the state read before the uninstall.
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING,
								DASApplicationStatus.UNINSTALLED);
					// Passing true removes the entry from the applications map.
					deploymentResultMap.put(applicationId, uninstallSucceeded(deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._328, applicationId), applicationId, true));
				} catch (IOException exception) {
					logger.log(_329_LEVEL, _329, exception.getMessage(), exception);
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING, previousState);
					deploymentResultMap.put(applicationId, uninstallFailed(deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage())));
				}
			} else {
				// check and set previous state
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.UNINSTALLING, previousState);
				uninstallFailed(deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._331, applicationId));
			}
		}

		return deploymentResultMap;
	}

	private DeploymentResult uninstallFailed(DeploymentResult deploymentResult, String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		return deploymentResult;
	}

	/**
	 * The map entry is removed only when an id is given and clearApplicationInfo is true.
	 */
	private DeploymentResult uninstallSucceeded(DeploymentResult deploymentResult, String message, String applicationID, boolean clearApplicationInfo) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);
		deploymentResult.setMessage(message);

		if (applicationID != null) {
			if (clearApplicationInfo)
				applications.remove(applicationID);
		}
		return deploymentResult;
	}

	@Override
	public DeploymentResult uninstallAllApplications() {

		SecurityCommonService.checkPermissionWithRuntimeException(uninstallPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		// The overall result stays successful. Per-application problems appear only as target
		// messages and exceptions.
		deploymentResult.setSuccessful(true);

		if (logger.isLoggable(_339_LEVEL)) {
			logger.log(_339_LEVEL, _339, "all applications");
		}

		// This local name hides the field; the removal below uses this.applications.
		Collection<DeploymentInformation> applications = getApplications();
		for (DeploymentInformation deploymentInformation : applications) {
			String applicationId = deploymentInformation.getApplicationID();
			DASApplicationStatus status = deploymentInformation.getStatus().get();
			// Only INSTALLED applications are removed. Unlike the list form, no UNINSTALLING
			// status is set while the files are deleted.
			if (status != DASApplicationStatus.INSTALLED) {
				deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._327, status));
				deploymentResult.setTargetException(applicationId, new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._327, status)));
				continue;
			}
			if (deploymentInformation.isInstalled()) {
				String appRepositoryPath = JeusEnvironment.currentDomain().getAppDirPath();
				String filePath = appRepositoryPath + File.separator + applicationId;
				String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator + applicationId;
				try {
					File appFile = new File(filePath);
					File uploadedFile = new File(uploadedPath);
					if (appFile.exists()) {
						FileUtils.deleteDirectoryRecursively(filePath);
					}
					if (uploadedFile.exists()) {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}
					this.applications.remove(applicationId);
					deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._328, applicationId));
				} catch (IOException exception) {
					logger.log(Level.FINE, "exception occurred delete application file", exception);
					deploymentResult.setTargetMessage(applicationId, JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage()));
					deploymentResult.setTargetException(applicationId, new Exception(JeusMessageBundles.getMessage(JeusMessage_Deploy._329, exception.getMessage())));
				}
			}
		}
		return deploymentResult;
	}
}
