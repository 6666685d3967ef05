package jeus.server.service.internal;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import javax.management.MalformedObjectNameException;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.DeployLibAction;
import jeus.deploy.DeployLibToServerTask;
import jeus.deploy.DeploymentResult;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.LibraryClusterTargetTypeModifyHandler;
import jeus.server.config.LibraryServerTargetTypeModifyHandler;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.properties.JeusAppProperties;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LibraryTargetType;
import jeus.xml.binding.jeusDD.LibraryVersionType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean,
		JeusLifeCycleService, FilenameFilter {
	/**
	 * {@link ResourcePermission} required to deploy a library
	 */
	private ResourcePermission deployLibraryPermission;

	/**
	 * apply configuration change
	 */
	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

	private final ConcurrentMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>> libraries = new ConcurrentHashMap<String, CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>>();

	/**
	 * Multi-threaded thread pool for work on libraries
	 */
	private static ManagedThreadPool deployThreadPool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	private void readXMLDeployedLibraries() {
		final JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		final List<DeployedLibraryType> deployedlibraryList = domainDesc.getDeployedLibraryList();

		for (DeployedLibraryType deployedLibraryType : deployedlibraryList) {
			final String libraryId = deployedLibraryType.getId();
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap = new CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation>();
			CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> mapPutResult = libraries.putIfAbsent(libraryId, innerMap);
			if (mapPutResult != null)
				innerMap = mapPutResult;
			for (LibraryVersionType libraryVersionType : deployedLibraryType.getLibraryVersions()) {
				final String version = libraryVersionType.getVersion();

				LibraryDeploymentInformation libraryDeploymentInformation = new LibraryDeploymentInformation();
				libraryDeploymentInformation.setLibraryID(libraryId);

				LibraryDeploymentInformation putResult = innerMap.putIfAbsent(version, libraryDeploymentInformation);
				if (putResult != null)
					libraryDeploymentInformation = putResult;
				libraryDeploymentInformation.setLibraryPath(libraryVersionType.getPath());
				libraryDeploymentInformation.setVersion(version);
				libraryDeploymentInformation.setStatus(DASApplicationStatus.DEPLOYED);
				LibraryDeploymentDescription libraryDeploymentDescription = new LibraryDeploymentDescription();
				libraryDeploymentInformation.setDeploymentDescription(libraryDeploymentDescription);

				libraryDeploymentDescription.setLibraryId(libraryId);
				libraryDeploymentDescription.setDasPath(libraryVersionType.getPath());

				if (libraryVersionType.isSetTargetAllServers()) {
					if (libraryVersionType.getTargetAllServers()) {
						libraryDeploymentDescription.setAllTarget(true);
						libraryDeploymentInformation.setAllTargetDeploy(true);
					}
				} else {
					final Set<String> serverNameList = new HashSet<String>();

					for (LibraryTargetType t : libraryVersionType.getTargetServer()) {
						final String serverName = t.getName();
						final String clusterName = ManagedServerManager.getClusterName(serverName);
						if (clusterName != null) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(JeusMessage_Deploy._716_LEVEL, JeusMessage_Deploy._716, serverName, clusterName, libraryId);
							}
							libraryDeploymentInformation.setTodoUndeploy(true);
							continue;
						}
						serverNameList.add(serverName);
					}

					libraryDeploymentInformation.setServerTargets(serverNameList);
					libraryDeploymentDescription.setServerNames(serverNameList);

					final Set<String> clusterNameList = new HashSet<String>();

					for (LibraryTargetType t : libraryVersionType.getTargetCluster()) {
						clusterNameList.add(t.getName());
					}

					libraryDeploymentInformation.setClusterTarget(clusterNameList);
					libraryDeploymentDescription.setClusterNames(clusterNameList);
				}
				// add observer

				final Observer serverTargetObserver = ObserverFactory
						.getObserver(new LibraryServerTargetTypeModifyHandler(libraryId, version));
				ConfigurationManagerAgentService.addDomainListener(serverTargetObserver);

				final Observer clusterTargetObserver = ObserverFactory
						.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryId, version));
				ConfigurationManagerAgentService.addDomainListener(clusterTargetObserver);
			}
		}
	}

	@Override
	public DeploymentResult deployLibrary(LibraryDeploymentDescription deploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(deployLibraryPermission);
		final DeploymentResult deploymentResult = distributeLibrary(deploymentDescription);
		if (!deploymentResult.isSuccessful()) {
			return deploymentResult;
		}

		final DeploymentResult startResult = startLibrary(deploymentDescription);
		for (String target : deploymentResult.getTargetMessageTable().keySet()) {
			startResult.setTargetMessage(target, (String) deploymentResult.getTargetMessageTable().get(target));
		}
		return startResult;
	}

	@Override
	public DeploymentResult distributeLibrary(LibraryDeploymentDescription libraryDeploymentDescription) {
		final LibraryDeploymentInformation deploymentInformation = this.getLibraryDeploymentInformation(
				libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());

		if (deploymentInformation == null) {
			final DeploymentResult deploymentResult = new DeploymentResult();
			deploymentResult.setSuccessful(false);
			deploymentResult.setMessage(
					JeusMessageBundles.getMessage(JeusMessage_Deploy._715, libraryDeploymentDescription.getLibraryId()));
			return deploymentResult;
		}
		deploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.INSTALLED,
				DASApplicationStatus.DISTRIBUTING);

		final DeploymentResult deploymentResult = new DeploymentResult();
		deploymentResult.setPreviousState(DASApplicationStatus.INSTALLED);
		final DeploymentResult preDeploymentResult = this.preDistributeLibrary(libraryDeploymentDescription,
				deploymentInformation, deploymentResult);

		if (preDeploymentResult.getTargetServers().isEmpty()) {
			return preDeploymentResult;
		}

		if (libraryDeploymentDescription.getDasPath() == null) {
			libraryDeploymentDescription.setDasPath(deploymentInformation.getLibraryPath());
		}

		if (libraryDeploymentDescription.getLibraryPath() == null) {
			libraryDeploymentDescription.setLibraryPath(deploymentInformation.getLibraryPath());
		}

		if (libraryDeploymentDescription.getVersion() == null) {
			libraryDeploymentDescription.setVersion(deploymentInformation.getVersion());
		}

		return this.distributeLibraryInternal(libraryDeploymentDescription, deploymentInformation,
				preDeploymentResult);
	}

	@Override
	public DeploymentResult startLibrary(LibraryDeploymentDescription deploymentDescription) {
		DeploymentResult deploymentResult = new DeploymentResult();
		deploymentResult.setSuccessful(true);
		return deploymentResult;
	}

	private DeploymentResult preDistributeLibrary(
			final LibraryDeploymentDescription libraryDeploymentDescription,
			final LibraryDeploymentInformation libraryDeploymentInformation,
			final DeploymentResult deploymentResult) {

		if (libraryDeploymentDescription.isAllTarget() == false
				&& libraryDeploymentDescription.getServerNames().isEmpty()
				&& libraryDeploymentDescription.getClusterNames().isEmpty()) {

			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
					deploymentResult.getPreviousState());
			this.distributeLibFailed(libraryDeploymentInformation, deploymentResult,
					JeusMessageBundles.getMessage(JeusMessage_Deploy._706, libraryDeploymentDescription.getLibraryId()));
			return deploymentResult;
		} else {
			List<String> targetServers = new ArrayList<String>();
			final String errorMessage = this.determineTargets(libraryDeploymentDescription.isAllTarget(),
					libraryDeploymentDescription.getServerNames(), libraryDeploymentDescription.getClusterNames(),
					targetServers,
					deploymentResult);

			if (errorMessage != null) {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						deploymentResult.getPreviousState());
				this.distributeLibFailed(libraryDeploymentInformation, deploymentResult, errorMessage);

				return deploymentResult;
			}

			deploymentResult.setupTargetTable(targetServers);
			deploymentResult.setTargetServers(targetServers);
		}
		return deploymentResult;
	}

	private DeploymentResult distributeLibraryInternal(
			final LibraryDeploymentDescription libraryDeploymentDescription,
			final LibraryDeploymentInformation libraryDeploymentInformation,
			final DeploymentResult deploymentResult) {
		if (logger.isLoggable(JeusMessage_Deploy._698_LEVEL)) {
			logger.log(JeusMessage_Deploy._698_LEVEL, JeusMessage_Deploy._698, libraryDeploymentDescription.getLibraryId(),
					libraryDeploymentDescription.getVersion());
		}

		final List<String> targetServers = deploymentResult.getTargetServers();

		CountDownLatch deploymentLatch = new CountDownLatch(targetServers.size());
		Subject currentSubject = SecurityCommonService.getCurrentSubject();
		for (String targetServer : targetServers) {
			deployThreadPool.schedule(new DeployLibToServerTask(targetServer, DeployLibAction.DISTRIBUTE,
					libraryDeploymentDescription, currentSubject, deploymentLatch, deploymentResult));
		}
		try {
			deploymentLatch.await();
		} catch (InterruptedException e) {
			if (logger.isLoggable(JeusMessage_Deploy._707_LEVEL)) {
				logger.log(JeusMessage_Deploy._707_LEVEL, JeusMessage_Deploy._707, e);
			}
		}

		boolean tryLock = JeusAppProperties.PERSISTENT_DEPLOY && this.acquireConfigurationLock();
		DASApplicationStatus previousState = deploymentResult.getPreviousState();

		if (deploymentResult.allTargetSuccessful()) {
			Map<String, ApplicationState> applicationStateMap = libraryDeploymentInformation
					.getLibStateInServers();

			for (String targetServer : targetServers)
				applicationStateMap.put(targetServer, ApplicationState.DISTRIBUTED);

			if (libraryDeploymentDescription.isAllTarget()) {
				libraryDeploymentInformation.setAllTargetDeploy(true);
			} else {
				if (!libraryDeploymentDescription.getServerNames().isEmpty()) {
					libraryDeploymentInformation.setServerTargets(libraryDeploymentDescription.getServerNames());
				}
				if (!libraryDeploymentDescription.getClusterNames().isEmpty()) {
					libraryDeploymentInformation.setClusterTarget(libraryDeploymentDescription.getClusterNames());
				}
			}

			if (previousState == DASApplicationStatus.INSTALLED) {
				libraryDeploymentInformation.setDeploymentDescription(libraryDeploymentDescription);
				if (tryLock) {
					final List<String> changeList = new ArrayList<String>();
					try {
						this.addLibraryToXml(libraryDeploymentInformation, changeList);

					} catch (Exception e) {
						if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
							logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57, e);
						}
					}
					ConfigurationManagerAgentService.addDomainListener(ObserverFactory
							.getObserver(new LibraryServerTargetTypeModifyHandler(libraryDeploymentDescription
									.getLibraryId(), libraryDeploymentDescription.getVersion())));

					ConfigurationManagerAgentService.addDomainListener(ObserverFactory
							.getObserver(new LibraryClusterTargetTypeModifyHandler(libraryDeploymentDescription
									.getLibraryId(), libraryDeploymentDescription.getVersion())));
				}
			}

			if (previousState == DASApplicationStatus.RUNNING || previousState == DASApplicationStatus.DEPLOYED) {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						previousState);
			} else {
				libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
						DASApplicationStatus.DISTRIBUTED);
			}
			this.distributeSucceeded(deploymentResult);
			if (logger.isLoggable(JeusMessage_Deploy._711_LEVEL)) {
				logger.log(JeusMessage_Deploy._711_LEVEL, JeusMessage_Deploy._711, libraryDeploymentDescription.getLibraryId(),
						libraryDeploymentDescription.getVersion());
			}
		} else {
			if (logger.isLoggable(JeusMessage_Deploy._712_LEVEL)) {
				logger.log(JeusMessage_Deploy._712_LEVEL, JeusMessage_Deploy._712,
						libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());
			}

			if (previousState == DASApplicationStatus.INSTALLED) {
				Map<String, ApplicationState> libraryStateMap = libraryDeploymentInformation
						.getLibStateInServers();

				for (String targetServer : targetServers) {
					libraryStateMap.remove(targetServer);
				}

				for (Map.Entry<String, Throwable> entry : deploymentResult.getTargetExceptionTable().entrySet()) {
					if (!(entry.getValue() instanceof DeploymentResult.NullThrowable)) {
						targetServers.remove(entry.getKey());
					}
				}

				deploymentLatch = new CountDownLatch(targetServers.size());
				for (String target : targetServers) {
					deployThreadPool.schedule(new DeployLibToServerTask(target, DeployLibAction.UNDISTRIBUTE,
							libraryDeploymentDescription, currentSubject, deploymentLatch, new DeploymentResult()));
				}
				try {
					deploymentLatch.await();
				} catch (InterruptedException e) {
					if (logger.isLoggable(JeusMessage_Deploy._707_LEVEL)) {
						logger.log(JeusMessage_Deploy._707_LEVEL, JeusMessage_Deploy._707, e);
					}
				}
				this.distributeLibFailed(libraryDeploymentInformation, deploymentResult,
						JeusMessageBundles.getMessage(JeusMessage_Deploy._708, libraryDeploymentDescription.getLibraryId(),
								libraryDeploymentDescription.getVersion()));
			}
			libraryDeploymentInformation.checkAndSetDASLibraryStatus(DASApplicationStatus.DISTRIBUTING,
					previousState);
		}

		if (tryLock) {
			boolean result = this.updateToXML(JeusMessageBundles.getMessage(JeusMessage_Deploy._709,
					libraryDeploymentDescription.getLibraryId()));
			if (result) {
				if (logger.isLoggable(JeusMessage_Deploy._710_LEVEL)) {
					logger.log(JeusMessage_Deploy._710_LEVEL, JeusMessage_Deploy._710, deploymentResult);
				}
			} else {
				if (logger.isLoggable(JeusMessage_Deploy._57_LEVEL)) {
					logger.log(JeusMessage_Deploy._57_LEVEL, JeusMessage_Deploy._57);
				}
			}
		}
		return deploymentResult;
	}

	private synchronized void addLibraryToXml(final LibraryDeploymentInformation deploymentInformation,
			final List<String> changeList) throws IOException, JAXBException, ApplicationAlreadyExistsException,
			InterruptedException, MalformedObjectNameException {

		// check duplicated version
		if (this.doesLibraryExist(deploymentInformation.getLibraryID(), deploymentInformation.getVersion())) {
			return;
		}

		final ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		final DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
		if (deployedLibrariesType == null) {
			deployedLibrariesType = objectFactory.createDeployedLibrariesType();
			domainType.setDeployedLibraries(deployedLibrariesType);
		}

		DeployedLibraryType deployedLibraryType = null;
		for (DeployedLibraryType dt : deployedLibrariesType.getDeployedLibrary()) {
			if (dt.getId().equals(deploymentInformation.getLibraryID())) {
				deployedLibraryType = dt;
				break;
			}
		}

		if (deployedLibraryType == null) {
			deployedLibraryType = objectFactory.createDeployedLibraryType();
			deployedLibraryType.setId(deploymentInformation.getLibraryID());
			deployedLibrariesType.getDeployedLibrary().add(deployedLibraryType);
		}

		LibraryVersionType libraryVersionType = objectFactory.createLibraryVersionType();
		deployedLibraryType.getLibraryVersions().add(libraryVersionType);

		libraryVersionType.setPath(deploymentInformation.getLibraryPath());
		libraryVersionType.setVersion(deploymentInformation.getVersion());

		final Set<String> serverTargets = deploymentInformation.getServerTargets();
		final Set<String> clusterTargets = deploymentInformation.getClusterTargets();

		if (deploymentInformation.isAllTargetDeploy()) {
			libraryVersionType.setTargetAllServers(true);
		} else {
			if (!serverTargets.isEmpty()) {
				List<LibraryTargetType> serverType = libraryVersionType.getTargetServer();

				for (String targetName : serverTargets) {
					LibraryTargetType serverTarget = objectFactory.createLibraryTargetType();
					serverTarget.setName(targetName);
					serverType.add(serverTarget);
				}
			}
			if (!clusterTargets.isEmpty()) {
				List<LibraryTargetType> clusterType = libraryVersionType.getTargetCluster();

				for (String targetName : clusterTargets) {
					LibraryTargetType clusterTarget = objectFactory.createLibraryTargetType();
					clusterTarget.setName(targetName);
					clusterType.add(clusterTarget);
				}
			}
		}
		changeList.add(QueryFactory.getDeployedLibraryList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	public void removeTargetFromDeploymentInformation(String libraryId, String version, String target,
			boolean isClustered) {
		final CopyOnWriteHighestVersionObjectMap<LibraryDeploymentInformation> innerMap = libraries.get(libraryId);
		if (innerMap == null) {
			return;
		}
		final LibraryDeploymentInformation libraryDeploymentInformation = innerMap.get(version);
		if (libraryDeploymentInformation != null) {
			if (isClustered) {
				final Set<String> clusterNames = libraryDeploymentInformation.getDeploymentDescription()
						.getClusterNames();
				if (clusterNames.remove(target)) {
					libraryDeploymentInformation.getClusterTargets().remove(target);
				}
			} else {
				final Set<String> serverNames = libraryDeploymentInformation.getDeploymentDescription()
						.getServerNames();
				if (serverNames.remove(target)) {
					libraryDeploymentInformation.getServerTargets().remove(target);
				}
			}
			final Set<String> serverTargets = libraryDeploymentInformation.getServerTargets();
			final Set<String> clusterTargets = libraryDeploymentInformation.getClusterTargets();

			if (!libraryDeploymentInformation.isAllTargetDeploy() && serverTargets.isEmpty()
					&& clusterTargets.isEmpty()) {
				libraryDeploymentInformation.setStatus(DASApplicationStatus.INSTALLED);
			}
		}
	}

	private DeploymentResult distributeLibFailed(
			final LibraryDeploymentInformation libraryDeploymentInformation,
			DeploymentResult deploymentResult,
			final String message) {
		assert deploymentResult != null;

		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);
		final DASApplicationStatus current = (DASApplicationStatus) libraryDeploymentInformation.getStatus().get();
		libraryDeploymentInformation.checkAndSetDASLibraryStatus(current,
				deploymentResult.getPreviousState());
		return deploymentResult;
	}

	@Override
	public DeploymentResult undeployLibrary(LibraryDeploymentDescription libraryDeploymentDescription) {
		DeploymentResult deploymentResult = preUndeploy(libraryDeploymentDescription);

		return undeployLibraryInternal(libraryDeploymentDescription, deploymentResult);
	}
}
