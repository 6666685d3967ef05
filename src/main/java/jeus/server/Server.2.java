package jeus.server;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.config.ClusterAddHandler;
import jeus.server.config.ClusterRemoveHandler;
import jeus.server.config.ClusterServerAddObserver;
import jeus.server.config.ClusterServerRemoveObserver;
import jeus.server.config.ClusterTypeObserver;
import jeus.server.config.LifecycleInvocationTypeAddAndRemoveHandler;
import jeus.server.config.LifecycleInvocationTypeInClusterObserver;
import jeus.server.config.LifecycleInvocationTypeInClusterTypeAddAndRemoveHandler;
import jeus.server.config.LifecycleInvocationTypeInServerTypeAddAndRemoveHandler;
import jeus.server.config.LifecycleInvocationTypeObserver;
import jeus.server.config.ListenerTypeHandler;
import jeus.server.config.ListenersObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.config.SecurityManagerTypeObserver;
import jeus.server.config.ServerAddRemoveHandlerInMS;
import jeus.server.config.ServerTemplateTypeObserver;
import jeus.server.config.ServerTemplatesTypeObserver;
import jeus.server.config.ServerTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.FileMonitor;
import jeus.util.console.ServerOptionParser;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;

public class Server
		implements FileMonitor {
	/**
	 * The default logger for server
	 */
	protected static JeusLogger logger;

	/**
	 * Singleton instance of the server
	 */
	protected static Server server;

	/**
	 * Provides access to the {@code Server} MBean.
	 */
	private static J2EEServer serverMBean;

	/**
	 * This field has server context.
	 */
	private final ServerContext serverContext;

	/**
	 * Server name
	 */
	private final String serverName;

	/**
	 * Server login user name
	 */
	private String loginUserName;

	/**
	 * Server login password
	 */
	private String loginPassword;

	/**
	 * If true - engines (JEUS engines) are created on startup
	 */
	private static boolean engineInitOnStartup;

	/**
	 * If true - WebEngine is used
	 */
	private static boolean useWebEngine;

	/**
	 * If true - EJBEngine is used
	 */
	private static boolean useEjbEngine;

	/**
	 * If true - JMSEngine is used
	 */
	private static boolean useJmsEngine;

	/**
	 * A {@code ReentrantLock} object for Server's state
	 */
	private final ReentrantLock serverStateLock = new ReentrantLock();

	/**
	 * Transport server of the base listener
	 */
	private UnifiedTransportServer baseUnifiedTransportServer;

	/**
	 * Listening point is mapped to {@code TransportServer} object
	 */
	private Map<String, TransportServer> transportServers;

	/**
	 * Engines of this server
	 */
	private final List<JeusEngine> jeusEngines = new CopyOnWriteArrayList<JeusEngine>();

	/**
	 * The guide to Deployment Administrator of the deploy module
	 */
	private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();

	/**
	 * Applications being distributed.
	 */
	private final List<ApplicationDeploymentDescription> distributedApplicationList =
			new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

	/**
	 * Applications failed while being distributed.
	 */
	private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList =
			new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

	/**
	 * starts up JEUS Server
	 *
	 * @param serverOptionParser ServerOptionParser
	 * @throws JeusServerException if server start up is unsuccessful
	 */
	public void start(ServerOptionParser serverOptionParser)
			throws JeusServerException {
		// Only one thread may run start or startOnStandby at a time; a caller that loses tryLock
		// does not wait but logs the current state and returns.
		if (serverStateLock.tryLock()) {
			try {
				changedServerState(JeusServerState.STARTING);

				// Set before each phase and passed to handleException, so a failure is reported
				// against the last phase entered; it stays 0 for failures before the ORB phase.
				int processedStep = 0;

				initJeusServerLogger();
				printServerInfo();

				JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
				JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();
				JEUSServerDescriptor serverDesc = configurationRoot.getServerDescriptor();

				if (serverDesc == null) {
					throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
				}

				try {
					CommonProcessInitializer.init(serverDesc);
					transportServers = CommonProcessInitializer.startTransportServers(serverDesc.getServerType());
					// The base listener must be a unified transport server; its address becomes
					// the local inet address used for networking, so a base name that is absent
					// from the started servers fails here and aborts startup.
					baseUnifiedTransportServer = (UnifiedTransportServer) transportServers
							.get(serverDesc.getServerType().getListeners().getBase());
					NetworkConstants.setLocalInetAddress(baseUnifiedTransportServer.getAddress());
				} catch (Exception ex) {
					// A BindException (port already in use) gets its own message so it can be told
					// apart from other listener start failures.
					if (ex instanceof BindException) {
						throw new JeusServerException(JeusMessage_Server._631, ex);
					} else {
						throw new JeusServerException(JeusMessage_Server.MGR_395, ex);
					}
				}

				// register listener observers for all servers in domain
				for (String serverName : domainDesc.getAllServerNames()) {
					ListenersObserver observer = new ListenersObserver(serverName);
					observer.register(ObserverFactory.getObserver(new ListenerTypeHandler(serverName)));

					ConfigurationManagerAgentService.addDomainListener(observer);
				}

				installSecurity(domainDesc, serverDesc);

				/*****login to security service *****/
				String[] loginfo = login(serverOptionParser);
				// The login result is expected to be a two-element array of user name and
				// password; both are kept for the SYSTEM_DOMAIN login further down.
				loginUserName = loginfo[0];
				loginPassword = loginfo[1];

				/*****Initialize system provider if specified******/
				CloudSupportProviderLoader.getProvider().start();
				String serverName = getServerName();

				// initialize the Session Clustering Framework (SCF)
				initializeSCF(domainDesc);

				// add domain listener
				if (domainDesc.getDomainType().isSetClusters()) {
					for (ClusterType clusterType : domainDesc.getDomainType().getClusters().getCluster()) {
						String clusterName = clusterType.getName();

						ConfigurationManagerAgentService.addDomainListener(new ClusterServerRemoveObserver(clusterName));
						ConfigurationManagerAgentService.addDomainListener(new ClusterServerAddObserver(clusterName));
						ConfigurationManagerAgentService.addDomainListener(new ClusterTypeObserver(clusterName));
					}
				}

				// The code subject is logged in before JMX and services are set up; the finally
				// blocks log out on both the success and the failure path.
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				try {

					JMXManager.init(serverDesc.getJMXManagerDescriptor(), serverName);

					/** filter services of this server */
					filterServices(serverDesc);

					/** start services on boot */
					startJeusServicesOnBoot();

					/*****Initialize deploy module******/
					deploymentAdministrator.init(serverMBean);

					/*****Initialize LeakManager module *****/
					ResourceLeakManager.init(serverDesc.getInvocationManagerAction());

					// Second login, as the server's own user, so the ORB, transaction manager,
					// resource refs and deployment steps run under that subject; the inner finally
					// logs it out before the outer one runs.
					SecurityCommonService.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", loginUserName,
							loginPassword));

					try {
						processedStep = 3;
						initORBManager(serverDesc);
						startTransactionManagerService();

						processedStep = 4;

						processedStep = 5;

						processedStep = 6;

						processedStep = 7;

						processedStep = 8;

						initRootClassLoader();

						registerResourceRefs(serverDesc);

						boolean invocationSuccessful = true;

						// Each invokeMethod result is ANDed in, so one failing lifecycle phase
						// makes the flag false for the rest of startup; the flag decides between
						// STANDBY and RUNNING in startOnStandby.
						invocationSuccessful = invokeMethod("BOOT") && invocationSuccessful;

						serverMBean.sendNotification("jeus.enginecontainer.boot",
								"container started", serverName);

						// The engine flags are static and are overwritten on every start from the
						// server descriptor.
						engineInitOnStartup = serverDesc.isEngineInitOnStartup();
						useWebEngine = serverDesc.isUseWebEngine();
						useEjbEngine = serverDesc.isUseEjbEngine();
						useJmsEngine = serverDesc.isUseJmsEngine();

						// Engines are built now only when the descriptor asks for it; otherwise
						// the configuration is only validated.
						if (engineInitOnStartup) {
							createEngines(serverDesc);
						} else {
							validateEngines(serverDesc);
						}

						deploySystemApp();

						// Transaction recovery runs after system apps are deployed and before the
						// server reaches STANDBY.
						startTransactionRecovery();

						// started to register domain listener
						addDomainListeners();

						clearCloudServers(domainDesc);

						// STANDBY has to be set here because startOnStandby refuses to run unless
						// the server is in standby state.
						changedServerState(JeusServerState.STANDBY);

						if (!serverOptionParser.isStandby()) {
							invocationSuccessful = invokeMethod("BEFORE_DEPLOY") && invocationSuccessful;

							serverMBean.sendNotification("jeus.enginecontainer.prestart",
									"container starting", null);

							// startOnStandby calls tryLock again on the same thread; ReentrantLock
							// allows this, and the hold count goes back down when it returns.
							boolean result = startOnStandby(serverOptionParser.isStartForce(), invocationSuccessful);
							int retryCount = getMaxRetryOnStandByCount();

							// Retries are scheduled only when the first attempt failed and a
							// positive retry count is configured; the task repeats with the same
							// fixed interval as its first delay.
							if (!result && retryCount > 0) {
								long retryInterval = JeusServerProperties.STANDBY_RETRY_INTERVAL;

								if (logger.isLoggable(JeusMessage_Server._252_LEVEL)) {
									logger.log(JeusMessage_Server._252_LEVEL, JeusMessage_Server._252, serverName,
											retryCount, retryInterval);
								}

								ScheduledExecutor.getInstance()
										.scheduleWithFixedDelay(
												new RetryOnStandByTask(serverName, serverOptionParser.isStartForce(), retryCount,
														invocationSuccessful), retryInterval, retryInterval);
							}

							if (!result && logger.isLoggable(JeusMessage_Server._250_LEVEL)) {
								logger.log(JeusMessage_Server._250_LEVEL, JeusMessage_Server._250, serverName);
							}
						} else {
							if (logger.isLoggable(JeusMessage_Server._251_LEVEL)) {
								logger.log(JeusMessage_Server._251_LEVEL, JeusMessage_Server._251, serverName);
							}
						}
					} finally {
						SecurityCommonService.logoutWithRuntimeException();
					}
				} catch (Throwable ex) {
					changedServerState(JeusServerState.SHUTTING_DOWN);

					if (logger.isLoggable(JeusMessage_Server._243_LEVEL)) { // Server STARTING FAILED
						logger.log(JeusMessage_Server._243_LEVEL, JeusMessage_Server._243);
					}

					handleException(processedStep, ex);
				} finally {
					SecurityCommonService.logoutWithRuntimeException();
					// The config modify info is installed in finally, so it runs even when startup
					// fails.
					installConfigModifyInfo();
				}
			} finally {
				serverStateLock.unlock();
			}
		} else {
			// The lock was held by another start or startOnStandby, so this call does nothing
			// beyond logging.
			logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "start", serverName, server.getServerState());
		}
	}

	/**
	 * Returns true only when applications were distributed, the admin server could be reached and
	 * the server was moved to RUNNING or STANDBY from a full start; every other path leaves the
	 * server in STANDBY and returns false.
	 */
	public boolean startOnStandby(boolean force, boolean invocationSuccessful) {
		if (serverStateLock.tryLock()) {
			try {
				// single thread can pass starting method and it can pass when it is standby state
				if (!server.isStandby()) {
					logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "start", serverName, server.getServerState());
					return false;
				}
				changedServerState(JeusServerState.STARTING);

				try {
					// distribute JEUS-registered libs
					List<LibraryDeploymentDescription> registeredLibraryList = initializeRegisteredLibraryList();
					if (!registeredLibraryList.isEmpty()) {
						distributeRegisteredLibrariesInParallel(registeredLibraryList);
					}

					// distribute JEUS-registered applications
					List<DeployedApplicationType> registeredApplicationList = initializeRegisteredApplicationList();

					// if dummyApplication exists, deploy it
					JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
					if (configurationRoot != null) {
						SessionClusterDescriptor sessionClusterDescriptor = configurationRoot.getDomainDescriptor()
								.getSessionClusterDescriptor();

						// The session cluster descriptor is read with no null check; only the
						// dummy application it holds is optional.
						if (sessionClusterDescriptor.getDummyApplicationType() != null) {
							DeployedApplicationType dummyApp = sessionClusterDescriptor.getDummyApplicationType();
							ApplicationDeploymentDescription appDescriptor = getDeploymentDescription(dummyApp);
							deploymentAdministrator.deploy(appDescriptor);
						}
					}

					// distribute only when some registered applications are not distributed yet
					if (registeredApplicationList.size() != distributedApplicationList.size()) {
						if (JeusAppProperties.CONCURRENT_BOOT_DEPLOY) {
							List<ApplicationDeploymentDescription> appDDList = downloadDeploymentPlansAndApplications(registeredApplicationList);
							distributeRegisteredApplicationsInParallel(appDDList);
						} else {
							distributeRegisteredApplications(registeredApplicationList);
						}
					}

					// When the admin server cannot be reached, the server stays in STANDBY even if
					// every application was distributed.
					boolean dasRunning = updateApplicationStateToDASOnBootTime();

					// With force set, distribution failures do not stop applications from
					// starting.
					if (force || failedToDistributeApplicationList.isEmpty()) {
						if (dasRunning) {
							invocationSuccessful = postDistributeOnStart() && invocationSuccessful;
							UnifiedTransportServer.dumpUnifiedTransportServers();

							if (serverContext.isIndependentMode()) {
								logger.log(JeusMessage_Server._249_LEVEL, JeusMessage_Server._249);
							} else {
								logger.log(JeusMessage_Server._242_LEVEL, JeusMessage_Server._242);
							}

							// Failed lifecycle invocations keep the server in STANDBY unless the
							// start was forced.
							if (!force && !invocationSuccessful) {
								changedServerState(JeusServerState.STANDBY);
							} else {
								changedServerState(JeusServerState.RUNNING);
							}
							return true;
						} else {
							if (!failedToDistributeApplicationList.isEmpty()) {
								logger.log(JeusMessage_Server._300_LEVEL, JeusMessage_Server._300, failedToDistributeApplicationList);
							}

							changedServerState(JeusServerState.STANDBY);
							return false;
						}
					} else {
						// Don't start applications.
						logger.log(JeusMessage_Server._300_LEVEL, JeusMessage_Server._300, failedToDistributeApplicationList);

						changedServerState(JeusServerState.STANDBY);
						return false;
					}
				} catch (Exception e) {
					logger.log(JeusMessage_Server1._482_LEVEL, JeusMessage_Server1._482, e);

					changedServerState(JeusServerState.STANDBY);
					return false;
				}
			} finally {
				serverStateLock.unlock();
			}
		}
		logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "start", serverName, server.getServerState());
		return false;
	}

	private List<ApplicationDeploymentDescription> downloadDeploymentPlansAndApplications(
			List<DeployedApplicationType> registeredApplicationList) throws IOException, JeusDeploymentException {

		// Several applications can share one plan, so plan names are collected in a set to
		// download each one only once.
		Set<String> deploymentPlanNameSet = new HashSet<String>();
		for (DeployedApplicationType deployedApplicationType : registeredApplicationList) {
			if (deployedApplicationType.isSetPlan()) {
				deploymentPlanNameSet.add(deployedApplicationType.getPlan());
			}
		}
		Set<String> deploymentPlanNameSetDownloadFailed = deploymentAdministrator.downloadDeploymentPlans(
				deploymentPlanNameSet);
		// If any plan fails to download, the whole boot deploy fails; applications are not
		// deployed without their plans.
		if (!deploymentPlanNameSetDownloadFailed.isEmpty()) {
			throw new JeusServerException(JeusMessage_Deploy._409, deploymentPlanNameSetDownloadFailed.toString());
		}
		List<ApplicationDeploymentDescription> noDownloadAppList = new LinkedList<ApplicationDeploymentDescription>();
		List<ApplicationDeploymentDescription> downloadableAppList = new ArrayList<ApplicationDeploymentDescription>();
		List<String> orderedAppID = new ArrayList<String>();
		for (DeployedApplicationType appType : registeredApplicationList) {
			ApplicationDeploymentDescription appDD = getDeploymentDescription(appType);
			String applicationId = appDD.getApplicationId();
			ApplicationState state = ServerDeploymentService.getInstance().getApplicationState(applicationId);
			// Applications that are already DISTRIBUTED are added to distributedApplicationList at
			// most once and left out of orderedAppID, so they are not distributed again.
			if (state != null && state == ApplicationState.DISTRIBUTED) {
				if (!distributedApplicationList.contains(appDD)) {
					distributedApplicationList.add(appDD);
				}
				continue;
			}
			if (deploymentAdministrator.isDownloadAppFile(appDD)) {
				downloadableAppList.add(appDD);
			} else {
				ApplicationDeploymentDescription applicationDeploymentDescription = downloadApplication(appDD, false);
				noDownloadAppList.add(applicationDeploymentDescription);
			}
			// orderedAppID keeps the registration order, which DownloadAppTask uses to order its
			// result since downloads may finish in any order.
			orderedAppID.add(applicationId);
		}
		// When nothing needs a file from the admin server, the admin-server round trip is skipped.
		if (downloadableAppList.isEmpty()) {
			return noDownloadAppList;
		}
		DomainApplicationManagementServiceMBean domainAppMBean = getDomainApplicationManagementServiceMBean();
		DomainContext domainCtx = JeusEnvironment.currentDomain();
		String downloadedAppDir = domainCtx.getDownloadedAppDirName();
		Map<String, ApplicationFileInfo> appFileInfoMap = new HashMap<String, ApplicationFileInfo>();
		for (ApplicationDeploymentDescription appDD : downloadableAppList) {
			String appId = appDD.getApplicationId();
			ApplicationFileInfo appFileInfo = new ApplicationFileInfo();

			String appPathOnDAS = appDD.getDASApplicationPath();
			File appFileOnDAS = new File(appPathOnDAS);
			String applicationFileName = downloadedAppDir + File.separator + appId + File.separator + appFileOnDAS.getName();
			File appFile = new File(applicationFileName);
			if (!appFile.exists()) {
				// A missing local file is sent as an empty file info, so the admin server sees it
				// as absent and offers it for download.
				appFileInfoMap.put(appId, new ApplicationFileInfo());
				continue;
			}
			appFileInfo.setLastModifiedTime(appFile.lastModified());
			appFileInfo.setFilesize(appFile.length());
			appFileInfoMap.put(appId, appFileInfo);
		}
		List<ApplicationDeploymentDescription> appListFromDas = domainAppMBean.getDownloadableApplication(appFileInfoMap);

		// Applications the admin server leaves out of its answer are taken to have an up-to-date
		// local copy and are handled by downloadApplication without a new file.
		if (appListFromDas.size() < appFileInfoMap.size()) {
			for (ApplicationDeploymentDescription appDD : downloadableAppList) {
				int idx = appListFromDas.indexOf(appDD);
				if (idx < 0) {
					downloadApplication(appDD, false);
					noDownloadAppList.add(appDD);
				}
			}
		}
		return new DownloadAppTask(appListFromDas, noDownloadAppList, orderedAppID).compute();
	}

	private boolean postDistributeOnStart() throws Exception {
		// Applications are started before the AFTER_DEPLOY invocation and before listeners open,
		// so no request arrives before applications are ready.
		startupApplications();

		boolean invocationSuccessful = true;

		invocationSuccessful = invokeMethod("AFTER_DEPLOY") && invocationSuccessful;

		for (JeusEngine jeusEngine : jeusEngines) {
			if (!jeusEngine.isRunning()) {
				jeusEngine.startEngine();
			}
		}

		// Transport servers start only after engines run; an Error is wrapped in an Exception so
		// startOnStandby's catch logs it and returns to STANDBY.
		for (TransportServer server : transportServers.values()) {
			try {
				server.start();
			} catch (Throwable throwable) {
				if (throwable instanceof Exception) {
					throw (Exception) throwable;
				} else {
					throw new Exception(throwable);
				}
			}
		}

		serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);

		// return true only when the state of all LifecycleInvocations is true
		invocationSuccessful = invokeMethod("READY") && invocationSuccessful;

		return invocationSuccessful;
	}

	/**
	 * add domain listener
	 */
	public void addDomainListeners() {
		// server
		ConfigurationManagerAgentService.addDomainListener(new ServerTypeObserver());

		// MS only
		if (!isAdminServer()) {
			// Only managed servers watch for servers being added or removed through this handler.
			ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ServerAddRemoveHandlerInMS()));
		}

		//Cluster
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ClusterRemoveHandler()));
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new ClusterAddHandler()));

		//ServerTemplates
		ConfigurationManagerAgentService.addDomainListener(new ServerTemplatesTypeObserver());
		ConfigurationManagerAgentService.addDomainObserver(new ServerTemplateTypeObserver());

		// Security
		ConfigurationManagerAgentService.addDomainListener(new SecurityManagerTypeObserver());

		// LifecycleInvocation
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new LifecycleInvocationTypeAddAndRemoveHandler()));

		for (LifecycleInvocationType lifecycleInvocationType: JEUSConfigurationRoot.getInstance().getDomainDescriptor().getLifecycleInvocationList()) {
			// The quoted string is a path selector whose '%s' is filled with the class name, so
			// each lifecycle invocation gets its own observer.
			ConfigurationManagerAgentService.addDomainListener(new LifecycleInvocationTypeObserver("lifecycleInvocation.{? className == '%s' }",
					lifecycleInvocationType.getClassName()));
		}

		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new LifecycleInvocationTypeInServerTypeAddAndRemoveHandler()));

		for (LifecycleInvocationType lifecycleInvocationType: JEUSConfigurationRoot.getInstance().getServerDescriptor().getLifecycleInvocationList()) {
			ConfigurationManagerAgentService.addDomainListener(new LifecycleInvocationTypeObserver("servers.server.{? name == '%s' }.lifecycleInvocation.{? className == '%s' }",
					JeusEnvironment.getCurrentServerName(), lifecycleInvocationType.getClassName()));
		}

		addConnectorSourceObservers();

		String currentClusterName = JeusEnvironment.currentServerContext().getClusterName();

		// Cluster-level lifecycle observers are added only when this server belongs to a cluster;
		// the cluster type is then read from the server descriptor.
		if (currentClusterName != null) {
			ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new LifecycleInvocationTypeInClusterTypeAddAndRemoveHandler(currentClusterName)));

			ClusterType clusterType = JEUSConfigurationRoot.getInstance().getServerDescriptor().getClusterType();

			for (LifecycleInvocationType lifecycleInvocationType: clusterType.getLifecycleInvocation()) {
				ConfigurationManagerAgentService.addDomainListener(new LifecycleInvocationTypeInClusterObserver(
						currentClusterName, lifecycleInvocationType.getClassName()));
			}
		}
	}

	/**
	 * clear cloud servers remained
	 *
	 * @param domainDesc {@code JEUSDomainDescriptor}
	 */
	protected void clearCloudServers(JEUSDomainDescriptor domainDesc) {
		// do nothing
	}
}
