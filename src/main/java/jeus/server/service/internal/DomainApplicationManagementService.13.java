package jeus.server.service.internal;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.AutoRedeployTask;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.admin.ManagedServerManager;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.DependentLibrariesType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;

/**
 * Keeps domain-wide deployment records keyed by application id, along with the registered
 * application repository directories.
 */
public class DomainApplicationManagementService
		extends JEUSService
		implements FilenameFilter, DomainApplicationManagementServiceMBean, JeusLifeCycleService {

	private ResourcePermission appInfoPermission;

	private final ConcurrentMap<String, DeploymentInformation> applications =
			new ConcurrentHashMap<>();

	private final List<String> applicationRepositoryList = new ArrayList<>();

	private final ConfigurationManagerMBean configurationManagerMBean = ConfigurationManager.getInstance();

	private static final ScheduledExecutor timer = ScheduledExecutor.getInstance();

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	@Override
	public List<ApplicationDeploymentDescription> updateApplicationStateInServer(String serverName,
																				 List<ApplicationDeploymentDescription> distributedApplicationList) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		List<ApplicationDeploymentDescription> applicationListInDAS = new ArrayList<>();

		for (ApplicationDeploymentDescription applicationDeploymentDescription : distributedApplicationList) {

			String applicationId = applicationDeploymentDescription.getApplicationId();

			DeploymentInformation deploymentInformation = applications.get(applicationId);
			// An id the domain does not know, or one still INSTALLED on the domain side, tells the
			// server to undeploy. The description passed in is changed in place and returned, not
			// copied.
			if (deploymentInformation == null ||
					deploymentInformation.getStatus().get() == DASApplicationStatus.INSTALLED) {
				applicationDeploymentDescription.setUndeployed(true);
			}
			// unknown to the domain: the server only needs the undeployed mark
			if (deploymentInformation == null) {
				applicationListInDAS.add(applicationDeploymentDescription);
				continue;
			}
			// A cluster member is recorded under its cluster name, and a standalone server under
			// its own name. The target sets and the description's name sets are both updated so
			// the two stay in step.
			String clusterName = ManagedServerManager.getClusterName(serverName);
            if (clusterName != null) {
                if (!deploymentInformation.getClusterTargets().contains(clusterName)) {
                    deploymentInformation.getClusterTargets().add(clusterName);
                }
                if (!deploymentInformation.getDeploymentDescription().getClusterNames().contains(clusterName)) {
                    deploymentInformation.getDeploymentDescription().getClusterNames().add(clusterName);
                }
            } else {
                if (!deploymentInformation.getServerTargets().contains(serverName)) {
                    deploymentInformation.getServerTargets().add(serverName);
                }
                if (!deploymentInformation.getDeploymentDescription().getServerNames().contains(serverName)) {
                    deploymentInformation.getDeploymentDescription().getServerNames().add(serverName);
                }
            }

			ApplicationState applicationStateInServer = applicationDeploymentDescription.getApplicationState();

			Map<String, ApplicationState> appStateInServersMap = deploymentInformation.getAppStateInServers();

			// A missing state counts as INSTALLED. The log shows both the reported value and the
			// stored one, so a null report prints as null then INSTALLED.
			if (applicationStateInServer == null || applicationStateInServer == ApplicationState.INSTALLED) {
				appStateInServersMap.put(serverName, ApplicationState.INSTALLED);
			} else {
				appStateInServersMap.put(serverName, applicationStateInServer);
			}

			if (logger.isLoggable(_376_LEVEL)) {
				logger.log(_376_LEVEL, _376, applicationId, serverName, applicationStateInServer, appStateInServersMap.get(serverName));
			}

			// The domain record decides distribute-only, overriding whatever flag the server sent.
			if (deploymentInformation.isOnlyDistribute()) {
				applicationDeploymentDescription.setOnlyDistribute(true);
			} else {
				applicationDeploymentDescription.setOnlyDistribute(false);
			}

			applicationListInDAS.add(applicationDeploymentDescription);
		}

		return applicationListInDAS;
	}

	@Override
	public List<ApplicationDeploymentDescription> updateApplicationStateInServerOnResynchTime(String serverName,
			List<ApplicationDeploymentDescription> applicationList,
			List<ApplicationDeploymentDescription> failedApplicationList) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		// Both lists get the same per-server state update. The loop below then skips every
		// application already present in either list, matched by ApplicationDeploymentDescription
		// equality.
		List<ApplicationDeploymentDescription> applicationListInDAS =
				updateApplicationStateInServer(serverName, applicationList);

		applicationList.addAll(
				updateApplicationStateInServer(serverName, failedApplicationList));

		String clusterName = ManagedServerManager.getClusterName(serverName);

		// Only clustered servers get extra entries here. Any application targeted at the server's
		// cluster that the server did not report is handed back, so a new cluster member learns of
		// it. Standalone servers get nothing beyond what they reported.
		for (DeploymentInformation deploymentInformation : applications.values()) {

			String applicationId = deploymentInformation.getApplicationID();

			ApplicationDeploymentDescription applicationDeploymentDescription =
					deploymentInformation.getDeploymentDescription();

			if (applicationDeploymentDescription == null) {
				applicationDeploymentDescription = new ApplicationDeploymentDescription();
				applicationDeploymentDescription.setApplicationId(applicationId);
			}

			if (clusterName != null) {
				Set<String> clusterTargets = applicationDeploymentDescription.getClusterNames();

				if (clusterTargets.contains(clusterName) &&
						!applicationList.contains(applicationDeploymentDescription) &&
						!failedApplicationList.contains(applicationDeploymentDescription)) {

					if (logger.isLoggable(_125_LEVEL)) {
						logger.log(_125_LEVEL, _125, applicationId, serverName);
					}

					applicationListInDAS.add(applicationDeploymentDescription);
				}
			}
		}

		return applicationListInDAS;
	}

	/**
	 * Drops only this server's state entry; target sets are kept.
	 */
	public void clearApplicationStateInServer(String serverName) {
		Set<Map.Entry<String, DeploymentInformation>> entrySet = applications.entrySet();
		for (Map.Entry<String, DeploymentInformation> entry : entrySet) {
			DeploymentInformation deploymentInformation = entry.getValue();

			Map<String, ApplicationState> applicationStateInServersMap = deploymentInformation.getAppStateInServers();
			applicationStateInServersMap.remove(serverName);
		}
	}

	/**
	 * All-target deploys cover only servers alive right now, minus the domain admin server when
	 * excluded. Named servers are added whether alive or not, and clusters expand to alive
	 * members. A server that is both named and in a target cluster appears twice.
	 */
	private List<String> getTargetServers(DeploymentInformation deploymentInformation) {
		List<String> targetServers = new ArrayList<>();

		if (deploymentInformation.isAllTargetDeploy()) {
			targetServers.addAll(ManagedServerManager.aliveServerNamesInDomain());
			if (deploymentInformation.isExcludeDomainAdminServerFromAllTarget()) {
				targetServers.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
			}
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

	private void setAutoRedeployTask(ApplicationDeploymentDescription deploymentDescription,
									 String applicationPath,
									 DeploymentInformation deploymentInformation) {

		long autoRedeployInterval = deploymentDescription.getAutoRedeployInterval();

		// An interval of zero or less means no auto redeploy. The same value serves as both the
		// initial delay and the period. Any failure is logged only, and no task is stored.
		if (autoRedeployInterval > 0) {
			try {
				AutoRedeployTask autoRedeployTask =
						new AutoRedeployTask(deploymentDescription.getApplicationId(), applicationPath,
								deploymentDescription.getApplicationType());

				// The baseline modification time is taken before scheduling, so the first check
				// compares against the file as it was at registration.
				autoRedeployTask.setModifiedTime();
				timer.scheduleWithFixedDelay(autoRedeployTask, autoRedeployInterval,
						autoRedeployInterval);

				deploymentInformation.setAutoRedeployTask(autoRedeployTask);

				if (logger.isLoggable(_226_LEVEL)) {
					logger.log(_226_LEVEL, _226, deploymentInformation.getApplicationID());
				}
			} catch (Exception e) {
				if (logger.isLoggable(_59_LEVEL)) {
					logger.log(_59_LEVEL, _59, e);
				}
			}
		}
	}

	private void unsetAutoRedeployTask(DeploymentInformation deploymentInformation) {
		AutoRedeployTask autoRedeployTask = deploymentInformation.getAutoRedeployTask();

		if (autoRedeployTask != null) {
			// Clearing the field makes a second call a no-op.
			autoRedeployTask.cancel();
			deploymentInformation.setAutoRedeployTask(null);
			if (logger.isLoggable(_227_LEVEL)) {
				logger.log(_227_LEVEL, _227, deploymentInformation.getApplicationID());
			}
		}
	}

	private synchronized boolean acquireConfigurationLock() {
		try {
			// A lock conflict is reported as false instead of an exception.
			configurationManagerMBean.tryLock();
		} catch (ConfigurationException e) {
			return false;
		}
		return true;
	}

	private synchronized void writeApplicationToXML(DeploymentInformation deploymentInformation,
													List<String> changeList)
			throws IOException, JAXBException, ApplicationAlreadyExistsException, InterruptedException,
			MalformedObjectNameException {

		// Existence is checked against the live domain descriptor, not the editing copy. A known
		// id is left unchanged.
		if (doesApplicationExist(deploymentInformation.getApplicationID()))
			return;

		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

		DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();

		if (deployedApplicationsType == null) {
			deployedApplicationsType = objectFactory.createDeployedApplicationsType();
			domainType.setDeployedApplications(deployedApplicationsType);
		}

		List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();

		DeployedApplicationType deployedAppType = objectFactory.createDeployedApplicationType();

		deployedAppTypeList.add(deployedAppType);

		deployedAppType.setId(deploymentInformation.getApplicationID());
		deployedAppType.setPath(deploymentInformation.getApplicationPath());
		String appType = deploymentInformation.getDeploymentDescription().getApplicationType().name();
		// The enum is mapped by constant name; valueOf throws IllegalArgumentException if the two
		// enums differ.
		deployedAppType.setType(ApplicationTypeType.valueOf(appType));

		Set<String> serverTargets = deploymentInformation.getServerTargets();
		Set<String> clusterTargets = deploymentInformation.getClusterTargets();

		// All-target entries carry no server or cluster lists. Otherwise every target gets the
		// same virtual host, if one is set.
		if (deploymentInformation.isAllTargetDeploy()) {
			deployedAppType.setTargetAllServers(true);
		} else {
			String virtualHostName = deploymentInformation.getDeploymentDescription().getVirtualHostName();
			if (!serverTargets.isEmpty()) {
				List<ApplicationTargetType> serverType = deployedAppType.getTargetServer();

				for (String targetName : serverTargets) {
					ApplicationTargetType serverTarget = objectFactory.createApplicationTargetType();
					serverTarget.setName(targetName);

					serverType.add(serverTarget);
					if (virtualHostName != null) {
						serverTarget.setVirtualHost(virtualHostName);
					}
				}
			}

			if (!clusterTargets.isEmpty()) {
				List<ApplicationTargetType> clusterType = deployedAppType.getTargetCluster();

				for (String targetName : clusterTargets) {
					ApplicationTargetType clusterTarget = objectFactory.createApplicationTargetType();
					clusterTarget.setName(targetName);

					clusterType.add(clusterTarget);
					if (virtualHostName != null) {
						clusterTarget.setVirtualHost(virtualHostName);
					}
				}
			}
		}

		ApplicationDeploymentDescription dd = deploymentInformation.getDeploymentDescription();

		if (dd.getSecurityDomainName() != null && !dd.getSecurityDomainName().isEmpty()) {
			deployedAppType.setSecurityDomainName(dd.getSecurityDomainName());
		}

		long autoRedeploy = dd.getAutoRedeployInterval();
		if (autoRedeploy > 0) {
			deployedAppType.setAutoRedeployInterval(autoRedeploy);
		}

		deployedAppType.setClassloading(ClassloadingType.valueOf(dd.getClassLoading().name()));
		deployedAppType.setUseFastDeploy(dd.isFastDeploy());
		deployedAppType.setKeepGenerated(dd.isKeepGenerated());
		deployedAppType.setShared(dd.isShared());
		deployedAppType.setPlan(dd.getDeploymentPlanName());
		deployedAppType.setContextPath(dd.getContextPath());
		deployedAppType.setNodeJavaContext(dd.isNodeJavaContext());

		if (!deploymentInformation.getDependentLibraries().isEmpty()) {
			DependentLibrariesType dependentLibrariesType = new DependentLibrariesType();
			deployedAppType.setDependentLibraries(dependentLibrariesType);
			List<DependentLibraryType> dependentLibraryTypes = new ArrayList<>();
			dependentLibrariesType.setDependentLibrary(dependentLibraryTypes);
			for (LibraryVersionInfo libraryVersionInfo : deploymentInformation.getDependentLibraries()) {
				DependentLibraryType dependentLibraryType = new DependentLibraryType();
				dependentLibraryType.setId(libraryVersionInfo.getLibraryId());
				dependentLibraryType.setVersion(libraryVersionInfo.getVersion());
				dependentLibraryTypes.add(dependentLibraryType);
			}
		}

		// The deployed-application query is appended to the caller's change list before saving.
		changeList.add(QueryFactory.getDeployedApplicationList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	private synchronized void removeApplicationFromXml(String applicationId, List<String> changeList)
			throws IOException, JAXBException, InterruptedException, MalformedObjectNameException {

		if (!doesApplicationExist(applicationId))
			return;

		DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();
		DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();

		List<DeployedApplicationType> deployedApplicationTypeList = deployedApplicationsType.getDeployedApplication();

		List<DeployedApplicationType> tempList =
				Collections.unmodifiableList(deployedApplicationTypeList);

		// The break right after the removal is required, because the loop walks a read-only view
		// of the same live list and would throw ConcurrentModificationException on the next step.
		// Only the first entry with a matching id is removed.
		for (DeployedApplicationType deployedApplicationType : tempList) {
			if (deployedApplicationType.getId().equals(applicationId)) {
				deployedApplicationTypeList.remove(deployedApplicationType);
				break;
			}
		}

		// An emptied list drops the whole deployed-applications element rather than saving an
		// empty one.
		if (deployedApplicationTypeList.isEmpty()) {
			deployedApplicationsType = null;
			domainType.setDeployedApplications(deployedApplicationsType);
		}

		changeList.add(QueryFactory.getDeployedApplicationList());
		configurationManagerMBean.saveDomainType(domainType, changeList);
	}

	private boolean doesApplicationExist(String applicationName)
			throws NullPointerException {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		return domainDesc.doesApplicationExist(applicationName);
	}

	private boolean doesLibraryExist(String libraryName, String version)
			throws NullPointerException {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		return domainDesc.doesLibraryExist(libraryName, version);
	}

	private synchronized boolean updateToXML(String description) {
		try {
			DomainType domainType = (DomainType) configurationManagerMBean.getEditingDomainType();

			if (description != null && !description.isEmpty()) {
				domainType.setDescription(description);
			}

			Map<ConfigurationType, ConfigurationChange> changeConfigResultMap;
			ConfigurationChange configurationChange;

			changeConfigResultMap = configurationManagerMBean.activate();
			configurationChange = changeConfigResultMap.get(ConfigurationType.DOMAIN_TYPE);
			// Activation that produced no domain-type change still counts as success. Child
			// results are logged only at FINE.
			if (configurationChange == null) {
				return true;
			}
			List<ConfigurationChange> childChanges = configurationChange.getChildChanges();
			if (!childChanges.isEmpty() && logger.isLoggable(Level.FINE)) {
				for (ConfigurationChange childChange : childChanges) {
					logger.log(childChange.getResult().toString());
					logger.log(childChange.getDetails());
				}
			}
			return true;
		} catch (ConfigurationException e) {
			if (logger.isLoggable(_55_LEVEL)) {
				logger.log(_55_LEVEL, _55, e);
			}
			return false;
		}
	}

	private ServerDeploymentServiceMBean getServerDeploymentService(String serverName) throws JeusManagementException {
		// The local server uses the in-process instance. Others get a JMX proxy found by these key
		// properties, without notification support.
		if (serverName.equals(JeusEnvironment.getCurrentServerName())) {
			return ServerDeploymentService.getInstance();
		} else {
			Hashtable<String, String> table = new Hashtable<>();
			table.put("j2eeType", "JeusService");
			table.put("jeusType", "ServerDeploymentService");
			table.put("J2EEServer", serverName);
			table.put("JMXManager", serverName);
			MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
			ObjectName objectName = JMXUtility.queryObjectNameWithTable(serverConnection, table);
			return MBeanServerInvocationHandler.newProxyInstance(serverConnection,
					objectName, ServerDeploymentServiceMBean.class, false);
		}
	}

	/**
	 * Returns the stored string rather than the argument, so removal can delete the exact list
	 * entry.
	 */
	public String hasThisApplicationRepository(String applicationRepositoryPath) {
		File addedAppRepositoryFile = new File(applicationRepositoryPath);
		for (String applicationRepository : applicationRepositoryList) {
			File appRepoFile = new File(applicationRepository);
			if (appRepoFile.equals(addedAppRepositoryFile)) {
				return applicationRepository;
			}
		}
		return null;
	}

	public void addApplicationsOfRepository(String appRepositoryPath) {
		// if there are same app repository already, do nothing
		String registeredPath = hasThisApplicationRepository(appRepositoryPath);
		if (registeredPath != null)
			return;

		File appRepository = new File(appRepositoryPath);
		appRepositoryPath = appRepository.getAbsolutePath();

		// if the application repository is not a usable directory, do nothing
		if (!appRepository.exists()) {
			return;
		}
		// This tests the path as given, not the absolutized string above, so a relative repository
		// path is always rejected.
		if (!appRepository.isAbsolute()) {
			return;
		}
		if (!appRepository.isDirectory()) {
			return;
		}

		List<String> addedApplications = new ArrayList<>();
		// This class acts as its own FilenameFilter, so accept decides which entries count as
		// applications. An id already in the map is logged with both paths and left to its first
		// owner.
		File[] appFiles = appRepository.listFiles(this);
		if (appFiles != null) {
			for (File appFile : appFiles) {
				String applicationId = appFile.getName();
				DeploymentInformation deploymentInformation = applications.get(applicationId);
				if (deploymentInformation == null) {
					addedApplications.add(applicationId);
				} else {
					if (logger.isLoggable(_5_LEVEL)) {
						logger.log(_5_LEVEL, _5, applicationId, deploymentInformation.getApplicationPath(), appFile.getAbsolutePath());
					}
				}
			}
		}

		// A warning is logged when listing fails or every entry clashes with a known id. The
		// repository is still registered in both cases. An empty directory gets no warning.
		if (appFiles == null || (appFiles.length > 0 && addedApplications.isEmpty())) {
			if (logger.isLoggable(_62_LEVEL)) {
				logger.log(_62_LEVEL, _62, appRepositoryPath);
			}
		}

		// Stored as an absolute path string; lookups compare File objects, not canonical paths.
		applicationRepositoryList.add(appRepositoryPath);
		return;
	}

	public void removeApplicationsOfRepository(String appRepositoryPath) {
		// if the given app repository is not registered, do nothing
		appRepositoryPath = hasThisApplicationRepository(appRepositoryPath);
		if (appRepositoryPath == null) {
			return;
		}

		File appRepository = new File(appRepositoryPath);
		appRepositoryPath = appRepository.getAbsolutePath();

		// If the directory has vanished, the repository stays registered and no application is
		// touched.
		if (!appRepository.exists()) {
			return;
		}
		if (!appRepository.isAbsolute()) {
			return;
		}
		if (!appRepository.isDirectory()) {
			return;
		}

		List<String> toBeRemoved = new ArrayList<>();
		for (DeploymentInformation deploymentInformation : applications.values()) {
			File applicationFile = new File(deploymentInformation.getApplicationPath());
			File appRepositoryFile = new File(appRepositoryPath);
			// Only applications directly inside the repository match, not ones in subdirectories.
			// INSTALLED ones are dropped from the map. Deployed ones stay and are flagged with
			// setAbsolutePath(true).
			if (appRepositoryFile.equals(applicationFile.getParentFile())) {
				DASApplicationStatus status = (DASApplicationStatus) deploymentInformation.getStatus().get();
				if (status == DASApplicationStatus.INSTALLED) {
					toBeRemoved.add(deploymentInformation.getApplicationID());
				} else {
					if (logger.isLoggable(_124_LEVEL)) {
						logger.log(_124_LEVEL, _124,
								deploymentInformation.getApplicationID(), status, appRepositoryPath);
					}
					deploymentInformation.setAbsolutePath(true);
				}
			}
		}

		// Ids are collected first and removed after the scan.
		applicationRepositoryList.remove(appRepositoryPath);
		for (String id : toBeRemoved) {
			applications.remove(id);
		}

		return;
	}

}
