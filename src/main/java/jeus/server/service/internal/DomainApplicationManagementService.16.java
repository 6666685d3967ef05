package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeployLibAction;
import jeus.deploy.DeployLibToServerTask;
import jeus.deploy.DeploymentResult;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.DeployedLibraryInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.management.JeusManagementException;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.LibraryClusterTargetTypeModifyHandler;
import jeus.server.config.LibraryServerTargetTypeModifyHandler;
import jeus.server.config.ObserverFactory;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.StringUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LibraryVersionType;

/**
 * DomainApplicationManagementService is {@link DomainApplicationManagementServiceMBean}'s implementation class.
 * <br>
 * Among others, this service undeploys libraries from the target servers or the target clusters,
 * uninstalls libraries and gives the information of the managed libraries.
 *
 * @see DomainApplicationManagementServiceMBean
 */
public class DomainApplicationManagementService extends JEUSService
	implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {

	private ResourcePermission undeployLibraryPermission;
	private ResourcePermission unInstallLibraryPermission;
	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();
	/**
	 * This maps each library id to its versions. An id is removed once its last version is
	 * uninstalled.
	 */
	private final ConcurrentMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> libraries = new ConcurrentHashMap<>();
	private static ManagedThreadPool deployThreadPool;
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Prepares undeploying a library from target servers or target clusters.
	 * <ul>
	 * <li>Check whether this library is able to be undeployed.</li>
	 * <li>Collect the target servers of this library into the result.</li>
	 * </ul>
	 *
	 * @param undeployLibOptions option for undeploying a library
	 * @return the result of the preparation
	 */
	public DeploymentResult preUndeploy(LibraryDeploymentDescription undeployLibOptions) {
		// The permission check comes first, so a caller without permission changes no status.
		SecurityCommonService.checkPermissionWithRuntimeException(undeployLibraryPermission);

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(undeployLibOptions.getLibraryId(),
				undeployLibOptions.getVersion());

		DeploymentResult deploymentResult = new DeploymentResult();

		if (libraryDeploymentInformation == null) {
			if (logger.isLoggable(JeusMessage_Deploy._696_LEVEL)) {
				logger.log(JeusMessage_Deploy._696_LEVEL, JeusMessage_Deploy._696, undeployLibOptions.getLibraryId());
			}
			return undeployFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._696, undeployLibOptions.getLibraryId()));
		}

		/*
		* Remember the current DASApplicationStatus and set the temporary status UNDISTRIBUTING
		* while checking whether the library can be undeployed.
		*/
		DASApplicationStatus previousState =
			libraryDeploymentInformation.getStatus().get();
		
		// The status stays UNDISTRIBUTING while dependent applications are checked, so every
		// failure path below must set it back from UNDISTRIBUTING to previousState.
		libraryDeploymentInformation.checkAndSetDASLibraryStatus(previousState, DASApplicationStatus.UNDISTRIBUTING);
		

		// check undeploy library option
		String errorMessage =
			checkUndeployLibraryOptions(undeployLibOptions, libraryDeploymentInformation);
		
		if (errorMessage != null) {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			
			return undeployFailed(deploymentResult, errorMessage);
		}

		// Only a library that was DISTRIBUTED, DEPLOYED or RUNNING can be undeployed. Any other
		// state restores the previous status and fails.
		switch (previousState) {
		case DISTRIBUTED:
		case DEPLOYED:
		case RUNNING:
			List<String> targetServers =
				getTargetServers(libraryDeploymentInformation);

			// undeployLibraryInternal reads this back to restore the status if not every target
			// succeeds.
			deploymentResult.setPreviousState(previousState);

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setTargetServers(targetServers);

			return deploymentResult;

		default:
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			
			return undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._719, libraryDeploymentInformation.getLibraryID(), previousState));
		}

	}

	/**
	 * Check the library is able to be undeployed. Check the application and library.
	 *
	 * @param undeployLibOptions library options for undeploy
	 * @param libraryDeploymentInformation library deployment information for UNDISTRIBUTING
	 * @return the faillure message. If the library can be undeployed, it returns {@code null}
	 */
	private String checkUndeployLibraryOptions(LibraryDeploymentDescription undeployLibOptions,
			LibraryDeploymentInformation libraryDeploymentInformation) {
		// A set is used so that a server listed directly and also reached through a cluster is
		// queried only once.
		Set<String> runningServers = new HashSet<String>();
		if (libraryDeploymentInformation.isAllTargetDeploy()) {
			List<String> allServerTargets = ManagedServerManager.aliveServerNamesInDomain();
			for(String serverName : allServerTargets) {
				if (ManagedServerManager.isServiceUp(serverName)) {
					runningServers.add(serverName);
				}
			}
		} else {
			if (!libraryDeploymentInformation.getServerTargets().isEmpty()) {
				for (String serverName : libraryDeploymentInformation.getServerTargets()) {
					if (ManagedServerManager.isServiceUp(serverName)) {
						runningServers.add(serverName);
					}
				}
			}
			if (!libraryDeploymentInformation.getClusterTargets().isEmpty()) {
				for (String clusterName : libraryDeploymentInformation.getClusterTargets()) {
					Set<String> clusterMembers = ManagedServerManager.aliveServerNamesInCluster(clusterName);
					for (String clusterMember : clusterMembers) {
						if (ManagedServerManager.isServiceUp(clusterMember)) {
							runningServers.add(clusterMember);
						}
					}
				}
			}
		}
		// The first running server that reports an application using this library aborts the
		// undeploy. A server whose deployment service throws JeusManagementException is treated as
		// having no such application.
		for (String server : runningServers) {
			try {
				ServerDeploymentServiceMBean serverDeploymentService = getServerDeploymentService(server);
				DeployedLibraryInformation libraryInformation = serverDeploymentService.getLibraryInformation(undeployLibOptions);
				if (libraryInformation.getApplicationDeploymentDescriptions() == null || libraryInformation.getApplicationDeploymentDescriptions().isEmpty()) {
					continue;
				}
				// There is the running application that is associated with library.
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._718, libraryDeploymentInformation.getLibraryID());
			} catch (JeusManagementException e) {
				continue;
			}
		}
		return null;
	}
	
	private List<String> getTargetServers(LibraryDeploymentInformation deploymentInformation) {
		List<String> targetServers = new ArrayList<String>();
		if (deploymentInformation.isAllTargetDeploy()) {
			targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
		} else {
			Set<String> serverTargets = deploymentInformation.getServerTargets();
			Set<String> clusterTargets = deploymentInformation.getClusterTargets();
			if (!serverTargets.isEmpty()) {
				targetServers.addAll(serverTargets);
			}
			if (!clusterTargets.isEmpty()) {
				for (String clusterName : clusterTargets) {
					targetServers.addAll(ManagedServerManager.aliveServerNamesInCluster(clusterName));
				}
			}
		}
		return targetServers;
	}

	/**
	 * Undeploy a library from the library deployment information.
	 *
	 * @param options option for undeploy library
	 * @param deploymentResult the result prepared by {@link #preUndeploy(LibraryDeploymentDescription)}
	 * @return the result of undeploy
	 */
	private DeploymentResult undeployLibraryInternal(
		LibraryDeploymentDescription options, DeploymentResult deploymentResult) {
		// A failed preparation that carries a message is returned unchanged and nothing is
		// scheduled.
		if (!deploymentResult.isSuccessful() && deploymentResult.getMessage() != null &&
			!deploymentResult.getMessage().isEmpty()) {
			return deploymentResult;
		}
		List<String> targetServers = deploymentResult.getTargetServers();
		// The latch count equals the number of targets. Servers that are not up count down here,
		// and every other server's latch slot goes to its scheduled task.
		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());

		// schedule UndeployLibTasks for each targets
		for (String targetName : targetServers) {
			if (!ManagedServerManager.isServiceUp(targetName)) {
				// skip servers that are not up
				deploymentLatch.countDown();
				continue;
			}

			deployThreadPool.schedule(
				new DeployLibToServerTask(targetName, DeployLibAction.UNDISTRIBUTE,
						options, SecurityCommonService.getCurrentSubject(),
						deploymentLatch, deploymentResult));
		}

		try {
			// An interrupt is only logged. The result is still evaluated with whatever the tasks
			// have recorded.
			deploymentLatch.await();
		} catch (InterruptedException exception) {
			logger.log(Level.FINE, "exception occurred during waiting to CountDownLatch", exception);
		}

		String libraryId = options.getLibraryId();
		String version = options.getVersion();
		List<String> libraryListSucceedToUndeploy = new ArrayList<String>();
		List<String> changeList = new ArrayList<String>();
		// The configuration lock is tried only when deployments are persistent. Without the lock,
		// the XML is never touched, but the in-memory state below still changes.
		boolean tryLock = JeusAppProperties.PERSISTENT_DEPLOY && acquireConfigurationLock();

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(libraryId, version);

		// status saved before the undeploy started
		DASApplicationStatus previousState = deploymentResult.getPreviousState();
		// Only full success clears the targets and drops the target-change listeners. The status
		// then moves from UNDISTRIBUTING to INSTALLED even if removing the library from the XML
		// throws.
		if (deploymentResult.allTargetSuccessful()) {
			libraryDeploymentInformation.getServerTargets().clear();
			libraryDeploymentInformation.getClusterTargets().clear();
			libraryDeploymentInformation.setAllTargetDeploy(false);
			ConfigurationManagerAgentService.removeDomainListener(ObserverFactory.getObserver(new LibraryServerTargetTypeModifyHandler(libraryId, version)));
			ConfigurationManagerAgentService.removeDomainListener(ObserverFactory.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryId, version)));
			if (tryLock) {
				try {
					removeLibraryFromXml(libraryDeploymentInformation, changeList);
					// The library is listed only when its XML entry was removed without an
					// exception. This list is what the log message reports.
					libraryListSucceedToUndeploy.add(libraryId);
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
						logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, ex);
					}
				}
			}
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING,
					DASApplicationStatus.INSTALLED);
			deploymentResult.setSuccessful(true);
		} else {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNDISTRIBUTING, previousState);
			undeployFailed(deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._720, libraryId));
		}

		// This runs on the failure path too, with an empty list, so the lock taken above is always
		// followed by an update.
		if (tryLock) {
			boolean result = updateToXML("undeploy library " + libraryListSucceedToUndeploy);
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._721_LEVEL)) {
					logger.log(JeusMessage_Deploy._721_LEVEL, JeusMessage_Deploy._721, libraryListSucceedToUndeploy);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}

		return deploymentResult;
	}

	
	private synchronized void removeLibraryFromXml(LibraryDeploymentInformation deploymentInformation, List<String> changeList) {
		if (!doesLibraryExist(deploymentInformation.getLibraryID(), deploymentInformation.getVersion())) {
			return;
		}
		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
		Iterator<DeployedLibraryType> deployedLibraryTypeIterator =
				deployedLibrariesType.getDeployedLibrary().iterator();
		while (deployedLibraryTypeIterator.hasNext()) {
			DeployedLibraryType deployedLibraryType = deployedLibraryTypeIterator.next();
			if (!deployedLibraryType.getId().equals(deploymentInformation.getLibraryID())) {
				continue;
			}
			List<LibraryVersionType> libraryVersionTypes = deployedLibraryType.getLibraryVersions();
			// A library with a single version entry is removed as a whole. Otherwise only the
			// entry whose version matches is removed.
			if (libraryVersionTypes.size() == 1) {
				deployedLibraryTypeIterator.remove();
				break;
			} else {
				Iterator<LibraryVersionType> libraryVersionTypeIterator = libraryVersionTypes.iterator();
				while (libraryVersionTypeIterator.hasNext()) {
					if (libraryVersionTypeIterator.next().getVersion().equals(deploymentInformation.getVersion())) {
						libraryVersionTypeIterator.remove();
						break;
					}
				}
			}
		}
		// When no library remains, the container is set to null rather than left as an empty
		// element.
		if (deployedLibrariesType.getDeployedLibrary().isEmpty()) {
			domainType.setDeployedLibraries(null);
		}
		// The change list names the deployed-library part of the domain, so the save knows what
		// was edited.
		changeList.add(QueryFactory.getDeployedLibraryList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	/**
	 * Uninstall a library
	 *
	 * @param uninstallLibOptions the option of uninstalling a library
	 * @return the uninstall result
	 */
	@Override
	public DeploymentResult uninstallLibrary(LibraryDeploymentDescription
																		 uninstallLibOptions) {
		SecurityCommonService.checkPermissionWithRuntimeException(unInstallLibraryPermission);

		if (logger.isLoggable(JeusMessage_Deploy._339_LEVEL)) {
			logger.log(JeusMessage_Deploy._339_LEVEL, JeusMessage_Deploy._339, uninstallLibOptions.getLibraryId());
		}

		DeploymentResult deploymentResult = new DeploymentResult();

		LibraryDeploymentInformation libraryDeploymentInformation =
			getLibraryDeploymentInformation(uninstallLibOptions.getLibraryId(), uninstallLibOptions.getVersion());

		if (libraryDeploymentInformation == null) {
			if(logger.isLoggable(JeusMessage_Deploy._696_LEVEL)) {
				logger.log(JeusMessage_Deploy._696_LEVEL, JeusMessage_Deploy._696, uninstallLibOptions.getLibraryId());
			}

			return uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._696, uninstallLibOptions.getLibraryId()));
		}
		
		/*
		* Remember the current DASApplicationStatus and set the temporary status UNINSTALLING
		* while the library is uninstalled.
		*/
		DASApplicationStatus previousState =
			libraryDeploymentInformation.getStatus().get();
		// If the status changed after it was read, nothing is deleted and uninstall fails with the
		// state it saw.
		if (!libraryDeploymentInformation.checkAndSetDASLibraryStatus(previousState, DASApplicationStatus.UNINSTALLING)) {
			return uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._725, uninstallLibOptions.getLibraryId(), previousState,
					DASApplicationStatus.UNINSTALLING, "uninstall"));
		}
		

		if (!libraryDeploymentInformation.isInstalled()) {
			// reset DASApplicationStatus to the previous value
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, previousState);
			
			uninstallFailed(deploymentResult,
				JeusMessageBundles.getMessage(JeusMessage_Deploy._727, libraryDeploymentInformation.getLibraryID()));
		} else {
			String libraryDirPath = getLibraryDirPath(libraryDeploymentInformation.getLibraryID(),
					libraryDeploymentInformation.getVersion());
			JeusEnvironment.currentDomain().getLibDeploymentDirPath();
			String uploadedPath = JeusEnvironment.currentDomain().getUploadDirPath() + File.separator
					+ libraryDeploymentInformation.getLibraryID() + File.separator + libraryDeploymentInformation.getVersion();

			try {
				File libraryDir = new File(libraryDirPath);
				if (libraryDir.exists()) {
					File parent = libraryDir.getParentFile();
					// If the version directory is the only entry under the library id directory,
					// the parent is deleted too. For example, deleting version 1.0 of a library
					// whose id directory holds only 1.0 also removes the id directory, so no empty
					// directory is left behind.
					if (parent.list().length == 1) {
						FileUtils.deleteDirectoryRecursively(parent);
					} else {
						FileUtils.deleteDirectoryRecursively(libraryDirPath);
					}
				}
				File uploadedFile = new File(uploadedPath);
				if (uploadedFile.exists()) {
					File parent = uploadedFile.getParentFile();
					// The same rule applies to the upload directory, which has the layout
					// upload/<libraryId>/<version>.
					if (parent.list().length == 1) {
						FileUtils.deleteDirectoryRecursively(parent);
					} else {
						FileUtils.deleteDirectoryRecursively(uploadedPath);
					}
				}

				if (logger.isLoggable(JeusMessage_Deploy._328_LEVEL)) {
					logger.log(JeusMessage_Deploy._328_LEVEL, JeusMessage_Deploy._328, libraryDeploymentInformation.getLibraryID());
				}

				// clear library deployment information and remove the library from libraries
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, DASApplicationStatus.UNINSTALLED);
				uninstallLibrarySucceeded(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._328, libraryDeploymentInformation.getLibraryID()),
					libraryDeploymentInformation, true);
			} catch (IOException ex) {
				if (logger.isLoggable(JeusMessage_Deploy._726_LEVEL)) {
					logger.log(JeusMessage_Deploy._726_LEVEL, JeusMessage_Deploy._726, libraryDeploymentInformation.getLibraryID(), ex);
				}

				// reset DASApplicationStatus to the previous value
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.UNINSTALLING, previousState);

				uninstallFailed(deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._726, libraryDeploymentInformation.getLibraryID()));
			}
		}

		return deploymentResult;
	}

	/**
	 * The layout is <lib deployment dir>/<libraryId>/<version>.
	 */
	private static String getLibraryDirPath(String libraryId, String version) {
		return JeusEnvironment.currentDomain().getLibDeploymentDirPath() + File.separator
				+ libraryId + File.separator + version;
	}

	/**
	 * Make the library uninstalled successfully
	 *
	 * @param deploymentResult result of uninstalling a library
	 * @param message success message
	 * @param libraryDeploymentInformation {@link LibraryDeploymentInformation} that be uninstalled
	 * @param clearLibraryInfo If {@code true}, it removes library deployment information
	 * @return uninstall result
	 */
	private DeploymentResult uninstallLibrarySucceeded(DeploymentResult deploymentResult,
		String message, LibraryDeploymentInformation libraryDeploymentInformation,
		boolean clearLibraryInfo) {

		// This is checked only when assertions are enabled.
		assert deploymentResult != null;

		deploymentResult.setSuccessful(true);
		deploymentResult.setMessage(message);

		if (clearLibraryInfo) {
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>
					libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap =
					libraries.get(libraryDeploymentInformation.getLibraryID());
			// When the last version of a library is removed, its id is dropped from libraries as
			// well.
			libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap.remove(libraryDeploymentInformation.getVersion());

			if (libraryDeploymentInformationCopyOnWriteHighestVersionObjectMap.isEmpty()) {
				libraries.remove(libraryDeploymentInformation.getLibraryID());
			}
		}

		return deploymentResult;
	}

	/**
	 * Gets the {@link Map} of libraries.
	 *
	 * @return the map of libraries
	 */
	@Override
	public Map<String, Collection<LibraryDeploymentInformation>> getLibraries() {
		// Library ids come back sorted by name, and each id's versions are sorted by
		// StringUtil.compareVersionString. Versions that compare as equal are kept only once.
		Map<String, Collection<LibraryDeploymentInformation>> libraryIdToVersionMap = new TreeMap<String, Collection<LibraryDeploymentInformation>>();
		for (Map.Entry<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> entry : libraries.entrySet()) {
			Collection<LibraryDeploymentInformation> sortedLibraryInfo = new TreeSet<LibraryDeploymentInformation>(new Comparator<LibraryDeploymentInformation>() {
				@Override
				public int compare(LibraryDeploymentInformation o1, LibraryDeploymentInformation o2) {
					return StringUtil.compareVersionString(o1.getVersion(), o2.getVersion());
				}
			});								 
			libraryIdToVersionMap.put(entry.getKey(), sortedLibraryInfo);
			sortedLibraryInfo.addAll(entry.getValue().values());
			for (LibraryDeploymentInformation libraryDeploymentInformation : sortedLibraryInfo) {
				// Reading the libraries also refreshes each library's status from the servers as a
				// side effect.
				gatheringServerState(libraryDeploymentInformation);
			}
		}
		return libraryIdToVersionMap;
	}
	
	/**
	 * This recomputes a library's status from the live servers. It only ever lowers a RUNNING
	 * status, to DISTRIBUTED or DEPLOYED. Any other status is left as it is.
	 */
	private void gatheringServerState(
			LibraryDeploymentInformation libraryDeploymentInformation) {
		ServerDeploymentServiceMBean serverDeploymentServiceMBean = null;

		DASApplicationStatus previousStatus = libraryDeploymentInformation.getStatus().get();
		
		List<String> targetServers = new ArrayList<String>();
		determineTargets(libraryDeploymentInformation.isAllTargetDeploy(), libraryDeploymentInformation.getServerTargets(), libraryDeploymentInformation.getClusterTargets(), targetServers, new DeploymentResult());
		// A RUNNING library that no longer has any target becomes DEPLOYED.
		if (targetServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
			libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
			return;
		}
		
		List<String> runningServers = new ArrayList<String>();
		
		for (String serverName : targetServers) {
			// Offline servers are skipped, and their entries in libStateInServers are left as they
			// were.
			if (!ManagedServerManager.isServiceUp(serverName)) {
				// check if a server is offline
				if (logger.isLoggable(JeusMessage_Deploy._8_LEVEL)) {
					logger.log(JeusMessage_Deploy._8_LEVEL, JeusMessage_Deploy._8, serverName);
				}
				continue;
			}

			try {
				serverDeploymentServiceMBean = getServerDeploymentService(serverName);
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_Deploy._260_LEVEL)) {
					logger.log(JeusMessage_Deploy._260_LEVEL, JeusMessage_Deploy._260, ex);
				}

				continue;
			}

			LibraryDeploymentDescription libraryDeploymentDescription = new LibraryDeploymentDescription();
			libraryDeploymentDescription.setLibraryId(libraryDeploymentInformation.getLibraryID());
			libraryDeploymentDescription.setVersion(libraryDeploymentInformation.getVersion());
			DeployedLibraryInformation deployedLibraryInformationForServer
					= serverDeploymentServiceMBean.getLibraryInformation(
					libraryDeploymentDescription);
			Map<String, ApplicationState> libStateInServersMap =
					libraryDeploymentInformation.getLibStateInServers();
			ApplicationState libStateInServer =
					deployedLibraryInformationForServer.getLibraryState();
			// Only DISTRIBUTED and RUNNING are recorded per server. Other states do not remove an
			// earlier entry.
			if (libStateInServer == ApplicationState.DISTRIBUTED || libStateInServer == ApplicationState.RUNNING) {
				libStateInServersMap.put(serverName, libStateInServer);

			}
			
			// A null or INSTALLED state on a server has no effect on the status.
			if (libStateInServer != null && libStateInServer != ApplicationState.INSTALLED) {
				if (libStateInServer == ApplicationState.RUNNING) {
					// A server's RUNNING state counts only while that server itself is running.
					if (ManagedServerManager.isRunning(serverName)) {
						libraryDeploymentInformation.setStatus(DASApplicationStatus.RUNNING);
						runningServers.add(serverName);
					}
				} else if (libStateInServer == ApplicationState.DISTRIBUTED){
					// Standby servers count here. The status drops from RUNNING to DISTRIBUTED
					// only if no server has counted yet. A later server in RUNNING state can still
					// set it back to RUNNING.
					if (ManagedServerManager.isRunning(serverName) || ManagedServerManager.getServerState(serverName).isStandby()) {
						if (runningServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
							libraryDeploymentInformation.setStatus(DASApplicationStatus.DISTRIBUTED);
						}
						runningServers.add(serverName);
					}					
				}
			}
		}
		// Reached with an empty list only when no target counted. Since adding at 557 makes the
		// list non-empty, a DISTRIBUTED result set above is never overwritten by this DEPLOYED.
		if (runningServers.isEmpty() && (previousStatus == DASApplicationStatus.RUNNING)) {
			libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
		}
	}

}
