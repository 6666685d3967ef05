package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployToServerTask;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.ApplicationClusterTargetTypeModifyHandler;
import jeus.server.config.ApplicationPathTypeObserver;
import jeus.server.config.ApplicationServerTargetTypeModifyHandler;
import jeus.server.config.DeploymentPlanTypeObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.file.ZipUtility;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();

	private static ManagedThreadPool deployThreadPool;

	DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	private Map<String, DeploymentResult> distributeListInternal(Map<String, ApplicationDeploymentDescription> deploymentDescriptionMap, Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {
		List<String> targetServers = new ArrayList<String>();

		// Walks the results in map order. Every entry met before the first one that is successful
		// or carries no message is dropped from the descriptions, and that first entry supplies
		// the target server list used for the whole batch.
		for (Map.Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
			DeploymentResult deploymentResult = entry.getValue();
			if (deploymentResult.isSuccessful() || deploymentResult.getMessage() == null || deploymentResult.getMessage().isEmpty()) {
				targetServers = deploymentResult.getTargetServers();
				break;
			}

			deploymentDescriptionMap.remove(entry.getKey());
		}

		// Nothing left to send, or no server to send it to: each remaining application is failed
		// and its status set back from DISTRIBUTING to the state it had before.
		if (deploymentDescriptionMap.isEmpty() || targetServers.isEmpty()) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
				String applicationId = entry.getKey();
				DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				DASApplicationStatus previousState = deploymentResult.getPreviousState();
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);

				distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, applicationId),
						deploymentInformation.isAbsolutePath(), false);
			}

			return deploymentResultMap;
		}

		// One count per target server, and each DeployToServerTask is handed this latch. The wait
		// below therefore covers the tasks for all servers before any result is read.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
		for (String targetServer : targetServers) {
			deployThreadPool.schedule(new DeployToServerTask(targetServer, "distribute", deploymentDescriptionMap, SecurityCommonService.getCurrentSubject(), deploymentLatch, deploymentResultMap, concurrently));
		}

		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
		}

		List<String> succeededApplicationList = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();

		// Persisting to the domain XML, registering config listeners and deployment plan
		// bookkeeping happen only when persistent deploy is on and the configuration lock was
		// acquired.
		boolean tryLock = false;
		if (JeusAppProperties.PERSISTENT_DEPLOY && acquireConfigurationLock()) {
			tryLock = true;
		}
		for (Map.Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptionMap.entrySet()) {
			String applicationId = entry.getKey();
			DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);
			DeploymentInformation deploymentInformation = applications.get(applicationId);
			ApplicationDeploymentDescription deploymentDescription = deploymentDescriptionMap.get(applicationId);
			DASApplicationStatus previousState = deploymentResult.getPreviousState();

			if (deploymentResult.allTargetSuccessful()) {
				// update dependent libraries
				for (LibraryVersionInfo libraryVersionInfo : deploymentDescription.getDependentLibraries()) {
					deploymentInformation.addDependentLibrary(libraryVersionInfo);
					LibraryDeploymentInformation libraryDeploymentInformation =
							getLibraryDeploymentInformation(libraryVersionInfo.getLibraryId(), libraryVersionInfo.getVersion());
					libraryDeploymentInformation.addDependentApplication(deploymentInformation.getApplicationID());
				}

				Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
				for (String targetServer : targetServers) {
					applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);
				}

				if (deploymentDescription.isAllTarget()) {
					deploymentInformation.setAllTargetDeploy(true);
				} else {
					if (!deploymentDescription.getServerNames().isEmpty()) {
						deploymentInformation.setServerTargets(deploymentDescription.getServerNames());
					}

					if (!deploymentDescription.getClusterNames().isEmpty()) {
						deploymentInformation.setClusterTarget(deploymentDescription.getClusterNames());
					}
				}

				if (deploymentDescription.isExcludeDomainAdminServerFromAllTarget()) {
					deploymentInformation.setExcludeDomainAdminServerFromAllTarget(true);
				}

				deploymentInformation.setTargetModuleIDs(deploymentResult.getTargetModuleIDList());

				// Only a first-time distribution (previously INSTALLED) stores the description and
				// is written to the configuration. Redistributing an application that already
				// exists leaves its stored description as it is.
				if (previousState == DASApplicationStatus.INSTALLED) {
					deploymentInformation.setDeploymentDescription(deploymentDescription);

					if (tryLock) {
						try {
							writeApplicationToXML(deploymentInformation, changeList);
							succeededApplicationList.add(deploymentInformation.getApplicationID());
						} catch (Exception ex) {
							if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
								logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, ex);
							}
						}

						ConfigurationManagerAgentService.addDomainListener(new ApplicationPathTypeObserver(applicationId));
						ConfigurationManagerAgentService.addDomainListener(new DeploymentPlanTypeObserver(applicationId));
						ConfigurationManagerAgentService.addDomainListener(
								ObserverFactory.getObserver(new ApplicationServerTargetTypeModifyHandler(applicationId)));
						ConfigurationManagerAgentService.addDomainListener(
								ObserverFactory.getObserver(new ApplicationClusterTargetTypeModifyHandler(applicationId)));

						informDeploymentPlanApplied(deploymentDescription);
						setAutoRedeployTask(deploymentDescription, deploymentInformation.getApplicationPath(), deploymentInformation);
						deploymentInformation.setOnlyDistribute(true);
					}
				}

				if (deploymentDescription.isStagingMode()) {
					markStaging(applicationId);
				}

				// A RUNNING or DEPLOYED application returns to that state after redistribution.
				// Anything else ends as DISTRIBUTED.
				if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED) {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
				} else {
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, DASApplicationStatus.DISTRIBUTED);
				}

				distributeSucceeded(deploymentResult);
			} else {
				// A newly installed application that failed on some target is rolled back: its
				// per-server states are dropped and it is undistributed again.
				if (previousState == DASApplicationStatus.INSTALLED) {
					Map<String, ApplicationState> applicationStateMap = deploymentInformation.getAppStateInServers();
					for (String targetServer : targetServers) {
						applicationStateMap.remove(targetServer);
					}

					// undistribute only from servers where distribution did not fail
					for (Map.Entry<String, Throwable> entry2 : deploymentResult.getTargetExceptionTable().entrySet()) {
						// A NullThrowable entry marks a server where distribution worked, so only
						// those servers stay in the undistribute list.
						if (!(entry2.getValue() instanceof DeploymentResult.NullThrowable)) {
							targetServers.remove(entry2.getKey());
						}
					}

					// The latch is sized to the servers left. With zero servers the await returns
					// at once.
					deploymentLatch = new CountDownLatch(targetServers.size());
					for (String target : targetServers) {
						deployThreadPool.schedule(new DeployToServerTask(target, "undistribute", deploymentDescription, SecurityCommonService.getCurrentSubject(), deploymentLatch, new DeploymentResult()));
					}

					try {
						deploymentLatch.await();
					} catch (InterruptedException e) {
						logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", e);
					}

					distributeFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._419, applicationId),
							deploymentInformation.isAbsolutePath(), false);
				}

				// A failed application always returns to its previous status, whether or not a
				// rollback ran.
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.DISTRIBUTING, previousState);
			}
		}

		// A single XML update covers the whole batch. Its description lists only the applications
		// whose write succeeded.
		if (tryLock) {
			boolean result = updateToXML("distribute application " + succeededApplicationList);
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._60_LEVEL)) {
					logger.log(JeusMessage_Deploy._60_LEVEL, JeusMessage_Deploy._60, deploymentResultMap);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}

		return deploymentResultMap;
	}

	/**
	 * Creates an empty "staging" marker file at <staging dir>/<applicationId>/staging. An existing
	 * marker is left untouched, and a failure to create it is ignored.
	 */
	private void markStaging(String applicationId) {
		String stagingFileName = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + "staging";
		File stagingFile = new File(stagingFileName);

		if (!stagingFile.exists()) {
			stagingFile.getParentFile().mkdirs();

			try {
				stagingFile.createNewFile();
			} catch (IOException ex) {
			}
		}
	}

	private void informDeploymentPlanApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null) {
				deploymentPlanManagementService.addApplicationDeploymentPlanApplied
						(applicationDeploymentDescription.getDeploymentPlanName(),
								applicationDeploymentDescription.getApplicationId());
			}
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(JeusMessage_Deploy._364_LEVEL)) {
				logger.log(JeusMessage_Deploy._364_LEVEL, JeusMessage_Deploy._364, deploymentPlanManagementException);
			}
		}
	}

	private void informDeploymentPlanNotApplied(ApplicationDeploymentDescription applicationDeploymentDescription) {
		try {
			if (applicationDeploymentDescription.getDeploymentPlanName() != null) {
				deploymentPlanManagementService.removeApplicationDeploymentPlanApplied
						(applicationDeploymentDescription.getDeploymentPlanName(),
								applicationDeploymentDescription.getApplicationId());
			}
		} catch (DeploymentPlanManagementException deploymentPlanManagementException) {
			if (logger.isLoggable(JeusMessage_Deploy._364_LEVEL)) {
				logger.log(JeusMessage_Deploy._364_LEVEL, JeusMessage_Deploy._364, deploymentPlanManagementException);
			}
		}
	}

	/**
	 * Same as the full form with excludesDAS set to false.
	 */
	private String determineTargets(boolean allTarget, Set<String> tobeDistributedServerList, Set<String> tobeDistributedClusterList, List<String> targetServers, DeploymentResult deploymentResult) {
		return determineTargets(allTarget, tobeDistributedServerList, tobeDistributedClusterList, targetServers, deploymentResult, false);
	}

	/**
	 * Appends resolved server names to targetServers, skipping duplicates. Returns null when every
	 * target resolved. Otherwise it returns the message for the last problem found, because later
	 * problems overwrite earlier ones; per-target details go to deploymentResult.
	 */
	private String determineTargets(boolean allTarget, Set<String> tobeDistributedServerList,
									Set<String> tobeDistributedClusterList, List<String> targetServers, DeploymentResult deploymentResult, boolean excludesDAS) {
		if (allTarget) {
			tobeDistributedServerList.addAll(ManagedServerManager.allServerNamesInDomain());
			tobeDistributedClusterList.addAll(ManagedServerManager.allClusterNamesInDomain());

			// When excluding the admin server leaves no server and no cluster at all, this returns
			// at once without looking at anything else.
			if (excludesDAS) {
				boolean excluded = tobeDistributedServerList.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
				if (tobeDistributedServerList.isEmpty() && tobeDistributedClusterList.isEmpty() && excluded) {
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._378);
				}
			}
		}

		String errorMessage = null;

		if (!tobeDistributedClusterList.isEmpty()) {
			for (String clusterName : tobeDistributedClusterList) {
				 Set<String> aliveClusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
                // A null member set means the cluster is unknown, so it is skipped. An empty set
                // is only recorded as an error, and every member is then listed as not alive
                // below.
                if (aliveClusterMembers == null) {
                    deploymentResult.setTargetMessage(clusterName, "The cluster does not exist in this domain.");
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._308, clusterName);
                    continue;
                } else if (aliveClusterMembers.isEmpty()) {
                    deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
                    errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._310, clusterName);
                }

				List<String> allClusterMembers = Collections.unmodifiableList(ManagedServerManager.allServerNamesInCluster(clusterName));
				List<String> notAliveClusterMembers = new ArrayList<String>();

				for (String clusterMember : allClusterMembers) {
					if (!aliveClusterMembers.contains(clusterMember)) {
						notAliveClusterMembers.add(clusterMember);
					}
				}
				
				if (!notAliveClusterMembers.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, JeusMessageBundles.getMessage(JeusMessage_Deploy._340, notAliveClusterMembers));
				}

				// Starts from the alive members and keeps only those added to targetServers in
				// this pass. Members already targeted or whose service is down are removed from
				// it.
				List<String> allTargetServersInCluster = new ArrayList<String>();
				allTargetServersInCluster.addAll(aliveClusterMembers);

				for (String clusterMember : aliveClusterMembers) {
					if (!targetServers.contains(clusterMember) && ManagedServerManager.isServiceUp(clusterMember)) {
						targetServers.add(clusterMember);
					} else {
						allTargetServersInCluster.remove(clusterMember);
					}
				}

				// No member of this cluster was newly added, so the cluster is reported as having
				// no live members.
				if (allTargetServersInCluster.isEmpty()) {
					deploymentResult.setTargetMessage(clusterName, "No cluster members are alive.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._310, clusterName);
				}
			}
		}

		if (!tobeDistributedServerList.isEmpty()) {
			for (String serverName : tobeDistributedServerList) {
				// A server already picked up, for example through its cluster, is skipped without
				// a message.
				if (targetServers.contains(serverName)) {
					continue;
				}

				if (ManagedServerManager.getServerState(serverName).isUnkown()) {
					if (logger.isLoggable(JeusMessage_Deploy._7_LEVEL)) {
						logger.log(JeusMessage_Deploy._7_LEVEL, JeusMessage_Deploy._7, serverName);
					}

					deploymentResult.setTargetMessage(serverName, "The server does not exist in this domain.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._302, serverName);

					continue;
				}

				if (!ManagedServerManager.isServiceUp(serverName)) {
					if (logger.isLoggable(JeusMessage_Deploy._17_LEVEL)) {
						logger.log(JeusMessage_Deploy._17_LEVEL, JeusMessage_Deploy._17, serverName);
					}

					deploymentResult.setTargetMessage(serverName, JeusMessageBundles.getMessage(JeusMessage_Deploy._305, ManagedServerManager.getServerState(serverName)));
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._304, tobeDistributedServerList);

					continue;
				}

				// A server that belongs to a cluster is refused as a standalone target and must be
				// reached through its cluster.
				if (ManagedServerManager.getClusterName(serverName) != null) {
					deploymentResult.setTargetMessage(serverName,
							"The server is part of the cluster, so this server should be deployed to the cluster target only.");
					errorMessage = JeusMessageBundles.getMessage(JeusMessage_Deploy._306, serverName,
							ManagedServerManager.getClusterName(serverName));

					continue;
				}

				if (!targetServers.contains(serverName)) {
					targetServers.add(serverName);
				}
			}
		}

		return errorMessage;
	}

	/**
	 * Packs an exploded application directory into one archive under the staging directory and
	 * points the description's DAS path at that archive. Returns null on success, or an error
	 * message. Example: directory /apps/shop of type WAR becomes <staging
	 * dir>/<applicationId>/shop.war.
	 */
	private String processStaging(DeploymentInformation deploymentInformation, ApplicationDeploymentDescription deploymentDescription) {
		String applicationId = deploymentInformation.getApplicationID();
		String applicationPath = deploymentInformation.getApplicationPath();

		File applicationFile = new File(applicationPath);
		// Only exploded directories are staged. A packed file is refused.
		if (!applicationFile.isDirectory()) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, applicationId);
		}

		String archivedFilePath = JeusEnvironment.currentDomain().getStagingDirectoryPath() + File.separator + applicationId + File.separator + applicationFile.getName();
		JeusModuleType appType = deploymentDescription.getApplicationType();
		// Only EAR, EJB, WAR, RAR and CAR get an extension. A missing or other type is reported as
		// an error.
		if (appType == null) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);
		} else {
			if (appType == JeusModuleType.EAR) {
				archivedFilePath = archivedFilePath + ModuleType.EAR.getModuleExtension();
			} else if (appType == JeusModuleType.EJB) {
				archivedFilePath = archivedFilePath + ModuleType.EJB.getModuleExtension();
			} else if (appType == JeusModuleType.WAR) {
				archivedFilePath = archivedFilePath + ModuleType.WAR.getModuleExtension();
			} else if (appType == JeusModuleType.RAR) {
				archivedFilePath = archivedFilePath + ModuleType.RAR.getModuleExtension();
			} else if (appType == JeusModuleType.CAR) {
				archivedFilePath = archivedFilePath + ModuleType.CAR.getModuleExtension();
			} else {
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._180);
			}
		}

		File archivedFile = new File(archivedFilePath);
		// An archive left from an earlier staging is deleted first, so it is rebuilt from the
		// current directory contents.
		if (archivedFile.exists()) {
			archivedFile.delete();
		} else {
			archivedFile.getParentFile().mkdirs();
		}

		try {
			ZipUtility.compressFiles(applicationFile, archivedFile, null);
			// The archive gets the current time as its modification time rather than keeping the
			// time set while it was written.
			archivedFile.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._426, applicationId, e.getMessage());
		}

		// The description is changed only after compression succeeded. On failure it keeps the
		// original path.
		deploymentDescription.setDASApplicationPath(archivedFile.getAbsolutePath());

		return null;
	}

	/**
	 * Marks the result as failed with the given message. The application is dropped from the
	 * registry only when it was given by absolute path, has an id, and returnUnconditionally is
	 * false.
	 */
	private DeploymentResult distributeFailed(String applicationID, DeploymentResult deploymentResult, String message,
	                                          boolean isAbsolutePath, boolean returnUnconditionally) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		if (!returnUnconditionally && isAbsolutePath && applicationID != null) {
			applications.remove(applicationID);
		}

		return deploymentResult;
	}

	private DeploymentResult distributeSucceeded(DeploymentResult deploymentResult) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);

		return deploymentResult;
	}
}
