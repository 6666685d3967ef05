package jeus.server.service.internal;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.admin.ManagedServerState;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * Domain-level service that adds server and cluster targets to an application that is already
 * deployed.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
	private ResourcePermission addApplicationPermission;
	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	@Override
	public DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(addApplicationPermission);

		DeploymentResult deploymentResult = new DeploymentResult();

		DeploymentInformation deploymentInformation = getApplication(applicationId, false);
		if (deploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._16_LEVEL))
				logger.log(JeusMessage_Deploy._16_LEVEL, JeusMessage_Deploy._16, applicationId);

			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._314, applicationId));
		}

		Set<String> originalTargetServers = deploymentInformation.getServerTargets();
		Set<String> originalTargetClusters = deploymentInformation.getClusterTargets();
		Set<String> tobeDeployedTargetServers = deploymentDescription.getServerNames();
		Set<String> tobeDeployedTargetClusters = deploymentDescription.getClusterNames();
		String virtualHostName = deploymentDescription.getVirtualHostName();

		// Check targets
		List<String> tempServerList = new ArrayList<String>();
		List<String> targetServerList = new ArrayList<String>();
		for (String targetServer : tobeDeployedTargetServers) {
			ManagedServerState serverState = ManagedServerManager.getServerState(targetServer);
			// Any unknown, down or clustered server rejects the whole call before anything is
			// scheduled.
			if (serverState.isUnkown()) {
				if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL))
					logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, targetServer);

				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._302, targetServer));
			}

			if (!serverState.isServiceUp()) {
				if (logger.isLoggable(JeusMessage_Deploy._17_LEVEL))
					logger.log(JeusMessage_Deploy._17_LEVEL, JeusMessage_Deploy._17, targetServer);

				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._304, tobeDeployedTargetServers));
			}

			if (ManagedServerManager.getClusterName(targetServer) != null) {
				return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._306, targetServer, ManagedServerManager.getClusterName(targetServer)));
			}

			// A server that is already a target is not deployed again. It is also removed from the
			// requested set before the targets are stored.
			if (originalTargetServers.contains(targetServer)) {
				tempServerList.add(targetServer);
			} else {
				if (!targetServerList.contains(targetServer)) {
					targetServerList.add(targetServer);
				}
			}
		}

		List<String> tempClusterList = new ArrayList<String>();
		for (String targetCluster : tobeDeployedTargetClusters) {
			Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(targetCluster);
			// A cluster with no alive member fails the call. The message tells apart a cluster
			// with no members at all from one whose members are all down.
			if (clusterMembers == null || clusterMembers.isEmpty()) {
				if (ManagedServerManager.allServerNamesInCluster(targetCluster).isEmpty()) {
					return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._308, targetCluster));
				} else {
					return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._310, targetCluster));
				}
			}
			if (originalTargetClusters.contains(targetCluster)) {
				tempClusterList.add(targetCluster);
			} else {
				// Members already collected are skipped. Only members whose service is up are
				// added, so a new cluster contributes its live members.
				for (String clusterMember : clusterMembers) {
					// skip cluster member in target
					if (!(targetServerList.contains(clusterMember))) {
						if (ManagedServerManager.isServiceUp(clusterMember)) {
							targetServerList.add(clusterMember);
						}
					}
				}
			}
		}

		// If every requested target was already present, there is nothing to deploy and the call
		// fails.
		if (targetServerList.isEmpty()) {
			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._429));
		}

		// Example: original servers {s1}, requested servers {s1, s2}, new cluster c1 with up
		// members {s2, s3}. Then targetServerList is [s2, s3] and the requested servers shrink to
		// {s2}. Only new names are stored and persisted.
		for (String targetServer : tempServerList) {
			tobeDeployedTargetServers.remove(targetServer);
		}
		for (String targetCluster : tempClusterList) {
			tobeDeployedTargetClusters.remove(targetCluster);
		}

		/************************** Deploy into TargetServers **************************/
		// set up targets in deploy result
		deploymentResult.setupTargetTable(targetServerList);
		// One count per target server, so await waits until each scheduled task has counted down.
		// An interrupt ends the wait early, and the method goes on with whatever results have been
		// recorded.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServerList.size());
		AtomicReference<DASApplicationStatus> status = deploymentInformation.getStatus();

		switch (status.get()) {
		// A distributed-only application gets distribution on the new servers and no start.
		case DISTRIBUTED:
			for (String targetServer : targetServerList) {
				deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}
			try {
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
			}
			break;
		// Here the application is also started after distribution. Distribution uses the stored
		// description, while the start tasks use the caller's description.
		case DEPLOYED:
		case RUNNING:
		case STARTING:

			for (String targetServer : targetServerList) {
				deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentInformation.getDeploymentDescription(), SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
			}
			try {
				deploymentLatch.await();
			} catch (InterruptedException e) {
				logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
			}

			// Start is attempted only if every distribution succeeded. Otherwise control reaches
			// the failure path below.
			if (deploymentResult.allTargetSuccessful()) {
				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServerList) {
					applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
				}

				// the distribute latch is spent, so the start phase needs a fresh one
				deploymentLatch = new CountDownLatch(targetServerList.size());
				for (String targetServer : targetServerList) {
					if (ManagedServerManager.isRunning(targetServer)) {
						deployThreadPool.schedule(new DeployToServerTask(targetServer, "start", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResult));
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._18_LEVEL))
							logger.log(JeusMessage_Deploy._18_LEVEL, JeusMessage_Deploy._18, applicationId, targetServer);
						// A server that is not running gets no start task, so its count is
						// released here. Otherwise the await below would block on it.
						deploymentLatch.countDown();
					}
				}
				try {
					deploymentLatch.await();
				} catch (InterruptedException e) {
					logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
				}
			}
			break;
		// Any other status rejects the request without contacting a server.
		default:
			if (logger.isLoggable(JeusMessage_Deploy._19_LEVEL))
				logger.log(JeusMessage_Deploy._19_LEVEL, JeusMessage_Deploy._19, applicationId, deploymentInformation.getApplicationPath(), status.get());

			return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._316, applicationId, status.get(), "add application target"));
		}

		/************************** If deployment is successful, update state **************************/
		if (deploymentResult.allTargetSuccessful()) {
			// Holds the instance lock so concurrent target additions do not interleave state,
			// target and configuration updates.
			synchronized (this) {
				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServerList) {
					applicationStateMap.put(targetServer, ApplicationState.RUNNING);
				}

				deploymentInformation.setServerTargets(tobeDeployedTargetServers);
				deploymentInformation.setClusterTarget(tobeDeployedTargetClusters);

				// Persistence happens only when persistent deploy is on, the application exists
				// and the configuration lock is acquired. Otherwise the change lives in memory
				// only.
				if (JeusAppProperties.PERSISTENT_DEPLOY) {
					if (doesApplicationExist(applicationId) && acquireConfigurationLock()) {
						try {
							DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

							List<String> changeList = new ArrayList<String>();
							DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
							List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();
							for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
								if (deployedApplicationType.getId().equals(applicationId)) {
									// A change query is added for a target kind only when that
									// kind actually gained entries.
									if (!tobeDeployedTargetServers.isEmpty()) {
										changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, false));
									}
									if (!tobeDeployedTargetClusters.isEmpty()) {
										changeList.add(QueryFactory.getTargetsOfDeployedApplication(applicationId, true));
									}

									List<ApplicationTargetType> serverTargetList = deployedApplicationType.getTargetServer();
									for (String targetServer : tobeDeployedTargetServers) {
										ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
										ApplicationTargetType serverTarget = objectFactory.createApplicationTargetType();
										serverTarget.setName(targetServer);
										// The virtual host is set on each new target only when the
										// caller supplied one.
										if (virtualHostName != null) {
											serverTarget.setVirtualHost(virtualHostName);
										}
										serverTargetList.add(serverTarget);
									}

									List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
									for (String targetCluster : tobeDeployedTargetClusters) {
										ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
										ApplicationTargetType clusterTarget = objectFactory.createApplicationTargetType();
										clusterTarget.setName(targetCluster);
										if (virtualHostName != null) {
											clusterTarget.setVirtualHost(virtualHostName);
										}
										clusterTargetList.add(clusterTarget);
									}
									break;
								}
							}

							configurationManagerMBean.saveDomainType(domainType, changeList);
							boolean result = updateToXML("add [" + applicationId + "] to server " + tobeDeployedTargetServers + ", " + tobeDeployedTargetClusters);
							if (result) {
								if (!tobeDeployedTargetServers.isEmpty()) {
									if (logger.isLoggable(JeusMessage_Deploy._20_LEVEL))
										logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "servers", tobeDeployedTargetServers, applicationId);
								}

								if (!tobeDeployedTargetClusters.isEmpty()) {
									if (logger.isLoggable(JeusMessage_Deploy._20_LEVEL))
										logger.log(JeusMessage_Deploy._20_LEVEL, JeusMessage_Deploy._20, "clusters", tobeDeployedTargetClusters, applicationId);
								}
							} else {
								// A failed XML update is only logged, and the call still reports
								// success.
								if (logger.isLoggable(JeusMessage_Deploy._21_LEVEL))
									logger.log(JeusMessage_Deploy._21_LEVEL, JeusMessage_Deploy._21);
							}
						} catch (Exception e) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL))
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);

							// The result stays successful. The message warns that the targets were
							// not written to the configuration.
							deploymentResult.setMessage("An exception occurred while writing XML. This application will be not deployed when the target servers restart.");
						}
					}
				}
			}

			return addApplicationTargetSucceeded(deploymentResult);
		}

		// failed case, undeploy
		Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
		for (String targetServer : targetServerList) {
			applicationStateMap.remove(targetServer);
		}

		// Only servers whose entry is a NullThrowable, or that have no entry, stay in the list for
		// undeploy. Servers that recorded a real exception are dropped from it.
		for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
			if (!(entry.getValue() instanceof DeploymentResult.NullThrowable)) {
				targetServerList.remove(entry.getKey());
			}
		}

		// Undeploy outcomes go into a separate result so they never overwrite the deployment
		// result returned to the caller.
		DeploymentResult undeployResult = new DeploymentResult();

		// If the list is empty, the count is zero and await returns at once.
		deploymentLatch = new CountDownLatch(targetServerList.size());
		for (String target : targetServerList) {
			deployThreadPool.schedule(new DeployToServerTask(target, "undeploy", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, undeployResult));
		}
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting for CountDownLatch", e);
		}

		return addApplicationTargetFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._430));
	}

	/**
	 * Marks the shared result as failed with the given message and returns it, so callers can
	 * return in one step.
	 */
	private DeploymentResult addApplicationTargetFailed(DeploymentResult deploymentResult, String message) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		return deploymentResult;
	}

	/**
	 * Marks the shared result as successful and keeps any message already set on it.
	 */
	private DeploymentResult addApplicationTargetSucceeded(DeploymentResult deploymentResult) {
		assert (deploymentResult != null);
		deploymentResult.setSuccessful(true);
		return deploymentResult;
	}
}
