package jeus.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.bind.TransactionManagerDescriptorJB;
import jeus.jndi.jns.local.Service;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JTAResource;
import jeus.security.base.SecurityCommonService;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.config.TmConfigTypeObserver;
import jeus.server.config.UserLoggingTypeObserver;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.util.FileMonitor;
import jeus.util.JeusRuntimeException;
import jeus.util.LicenseUtil;
import jeus.util.OS;
import jeus.util.UserLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public class Server implements FileMonitor {
	protected static JeusLogger logger;

	/********************     Member Variables    ********************/
	private static J2EEServer serverMBean;
	private static FileArchive deployedDirArchive;
	private FileArchive generatedDirArchive;
	private final ServerContext serverContext;
	private final DomainContext domainContext;
	private final String serverName;
	private final int listenPort;
	private final int idNumber;
	private String dasName;
	private InitialContext initialCtx;
	private List<JndiInfoType> resourceRefs;
	private TmConfigTypeObserver tmObserver;
	private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<>();
	private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<>();

	/**
	 * update application status to DAS on boot time.<br>
	 *
	 * 0. return if this server runs in independent mode. <br>
	 * 1. get applicationStatusInDas for the distributed and the failed application lists <br>
	 * 2. foreach (applicationStatusOfDAS in applicationStatusInDAS) <br>
	 * 2-1. if it is in the distributed list, set attributes of the local one <br>
	 * 2-2. if it is in the failed list, set only-distribute attribute of the local one <br>
	 * 2-3. otherwise print warning message only.
	 */
	private boolean updateApplicationStateToDASOnBootTime() {

		// An independent server has no DAS to report to, so there is nothing to do and the boot
		// counts as successful.
		if(JeusEnvironment.currentServerContext().isIndependentMode())
			return true;

		try {
			DomainApplicationManagementServiceMBean domainAppManagementService = getDomainApplicationManagementServiceMBean();
			// The DAS returns a list that is extended below, so it must be mutable; the failed
			// list is only sent when non-empty to avoid a second remote call.
			List<ApplicationDeploymentDescription> appListInDas = domainAppManagementService.updateApplicationStateInServer(serverName, distributedApplicationList);
			if (!failedToDistributeApplicationList.isEmpty()) {
				appListInDas.addAll(domainAppManagementService.updateApplicationStateInServer(serverName, failedToDistributeApplicationList));
			}

			for (ApplicationDeploymentDescription applicationDeploymentDescription : appListInDas) {
				// Entries are matched by equals, so the DAS copy may be a different object; the
				// local instance is updated in place rather than replaced, keeping references held
				// elsewhere valid.
				int index = distributedApplicationList.indexOf(applicationDeploymentDescription);
				if (index >= 0) {
					ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(index);
					deploymentDescription.setUndeployed(applicationDeploymentDescription.isUndeployed());
					deploymentDescription.setOnlyDistribute(applicationDeploymentDescription.isOnlyDistribute());
					deploymentDescription.setStagingMode(applicationDeploymentDescription.isStagingMode());
					deploymentDescription.setDASApplicationPath(applicationDeploymentDescription.getDASApplicationPath());
				} else if (failedToDistributeApplicationList.contains(applicationDeploymentDescription)) {
					int failedIndex = failedToDistributeApplicationList.indexOf(applicationDeploymentDescription);
					ApplicationDeploymentDescription deploymentDescription = failedToDistributeApplicationList.get(failedIndex);
					deploymentDescription.setOnlyDistribute(applicationDeploymentDescription.isOnlyDistribute());
				} else {
                    if(logger.isLoggable(JeusMessage_Server._313_LEVEL)) {
                        logger.log(JeusMessage_Server._313_LEVEL,
                                JeusMessage_Server._313,
                                applicationDeploymentDescription
                                        .getApplicationId(), serverName);
                    }
				}
			}
			return true;
		} catch (Exception e) {
            if(logger.isLoggable(JeusMessage_Server._311_LEVEL)) {
                logger.log(JeusMessage_Server._311_LEVEL,
                        JeusMessage_Server._311);
            }

            return false;
		}
	}

	/**
	 * update application status to DAS on resync time.<br>
	 * 1. get applicationStatusInDas for the distributed and the failed application lists <br>
	 * 2. foreach (applicationStatusOfDAS in applicationStatusInDAS) <br>
	 * 2-1. if it is in the distributed list, set attributes of the local one <br>
	 * 2-2. if it is in the failed list, set undeployed and only-distribute
	 * attributes of the local one <br>
	 * 2-3. otherwise print warning message, and if this server is clustered
	 * add it to the failed list.
	 */
	private void updateApplicationStateToDASOnReSynchTime() {
		try {
			DomainApplicationManagementServiceMBean domainAppManagementService = getDomainApplicationManagementServiceMBean();
			// Unlike boot time, both lists go to the DAS in one call, even when the failed list is
			// empty.
			List<ApplicationDeploymentDescription> appListInDas = domainAppManagementService.updateApplicationStateInServerOnResynchTime(serverName, distributedApplicationList, failedToDistributeApplicationList);

			for (ApplicationDeploymentDescription applicationDeploymentDescription : appListInDas) {
				int index = distributedApplicationList.indexOf(applicationDeploymentDescription);
				if (index >= 0) {
					ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(index);
					deploymentDescription.setUndeployed(applicationDeploymentDescription.isUndeployed());
					deploymentDescription.setOnlyDistribute(applicationDeploymentDescription.isOnlyDistribute());
					deploymentDescription.setStagingMode(applicationDeploymentDescription.isStagingMode());
					deploymentDescription.setDASApplicationPath(applicationDeploymentDescription.getDASApplicationPath());
				} else if (failedToDistributeApplicationList.contains(applicationDeploymentDescription)) {
					int failedIndex = failedToDistributeApplicationList.indexOf(applicationDeploymentDescription);
					ApplicationDeploymentDescription deploymentDescription = failedToDistributeApplicationList.get(failedIndex);
					// At resync time the undeployed flag is also taken for failed entries, unlike
					// boot time.
					deploymentDescription.setUndeployed(applicationDeploymentDescription.isUndeployed());
					deploymentDescription.setOnlyDistribute(applicationDeploymentDescription.isOnlyDistribute());
				} else {

                    if(logger.isLoggable(JeusMessage_Server._313_LEVEL)) {
                        logger.log(JeusMessage_Server._313_LEVEL, JeusMessage_Server._313, applicationDeploymentDescription.getApplicationId(), serverName);
                    }
                    
                    JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
                    JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();
                    JEUSServerDescriptor serverDesc = domainDesc.getServerDescriptor(serverName);

					// Only a clustered server keeps an application the DAS knows but this server
					// does not, by recording it as failed; a standalone server only logs the
					// warning.
					if (serverDesc.isClustered()) {
						String clusterName = domainDesc.getClusterNameOf(serverName);
                        
                        if(logger.isLoggable(JeusMessage_Server._314_LEVEL)) {
                            logger.log(JeusMessage_Server._314_LEVEL,
                                    JeusMessage_Server._314,
                                    clusterName,
                                    applicationDeploymentDescription
                                            .getApplicationId());
                        }
						
						// The failed list is copy-on-write, so adding during iteration over the
						// DAS list is allowed and does not disturb the loop.
						failedToDistributeApplicationList.add(applicationDeploymentDescription);
					}
				}
			}
		} catch (Exception e) {
            if(logger.isLoggable(JeusMessage_Server._311_LEVEL)) {
                logger.log(JeusMessage_Server._311_LEVEL,
                        JeusMessage_Server._311, e);
            } else {
                logger.log(Level.WARNING, JeusMessage_Server._311, e);
            }
		}
	}

	private DomainApplicationManagementServiceMBean getDomainApplicationManagementServiceMBean() throws IOException{
		MBeanServerConnection mbeanServerConn;
		ObjectName objectName;
		DomainApplicationManagementServiceMBean domainAppManagementService;
        
        // The admin server uses its local service instance directly; any other server reaches the
        // DAS through a JMX proxy, so each call on it can throw an IOException.
        if (isAdminServer()) {
            domainAppManagementService = DomainApplicationManagementService.getInstance();
        } else {
            mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
            // get object name of DomainApplicationManagementService.
            objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConn);
            // ask for DomainApplicationManagementService instance.
            domainAppManagementService = (DomainApplicationManagementServiceMBean) MBeanServerInvocationHandler.newProxyInstance(
                    mbeanServerConn,
                    objectName, 
                    DomainApplicationManagementServiceMBean.class,
                    false);
        }
		
		return domainAppManagementService;
	}

	public J2EEServer getServerMBean() {
		return serverMBean;
	}

	public ServerContext getRuntimeContext() {
		return serverContext;
	}

	public String getDomainName() {
		return domainContext.getName();
	}

	public String getServerName() {
		return this.serverName;
	}

	public int getListenPort() {
		return this.listenPort;
	}
	
	/**
	 * Registers resource references of the server
	 * into this server's local naming environment.
	 */
	private void registerResourceRefs(JEUSServerDescriptor serverDesc) throws NamingException, JeusServerException {
		if (initialCtx == null) {
			Hashtable<String, String> envs = new Hashtable<String, String>();
			// These two environment settings make the context bind locally and replace existing
			// names; they are set only the first time the context is created.
			envs.put("jeus.jndi.jns.localbindings", "true");
			envs.put("jeus.jndi.jns.forcedbindings", "true");
			initialCtx = new InitialContext(envs);
		}
		
		// The descriptor list is read once and kept, so unregisterResourceRefs later unbinds
		// exactly the names bound here.
		if (resourceRefs == null) {
			resourceRefs = serverDesc.getResourceRefs();
		}
		
		for (JndiInfoType info : resourceRefs) {
			// Each reference name is bound as a link to its export name, so a lookup resolves
			// through to the exported resource.
			initialCtx.bind(info.getRefName(), new LinkRef(info.getExportName()));
		}
	}
	
	/**
	 * Unregisters resource references from this server's local naming environment.
	 */
	private void unregisterResourceRefs() {
		// Nothing is unbound unless registration ran, since both fields are set only there.
		if ((initialCtx == null) || (resourceRefs == null))
			return;
		
		for (JndiInfoType info : resourceRefs) {
			try {
				initialCtx.unbind(info.getRefName());
			} catch (NamingException e) {
				logger.log(Level.FINE, "failed to unbind " + info.getRefName(), e);
			}
		}
		
		// Both fields are cleared so that a later registration builds a new context and rereads
		// the descriptor.
		initialCtx = null;
		resourceRefs = null;
		Service.clearLocalBindings();
	}
	
	/**
	 * Initializes the transaction manager server.<br>
	 * If this server is belongs some cluster and
	 * AutomaticRecovery option is set at configuration information, start
	 * <CODE>AutomatedTransactionRecoveryService</CODE>.<br>
	 *
	 * @exception 	JeusServerException
	 *				Thrown when the server descriptor is missing or
	 *				the transaction manager cannot be initialized.
	 */
	private void startTransactionManagerService() throws JeusServerException {
		JEUSServerDescriptor desc = (JEUSServerDescriptor) JEUSConfigurationRoot
				.getInstance().getServerDescriptor();
		if (desc == null) {
			throw new JeusServerException(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		TransactionManagerDescriptor tmDesc = desc.getTransactionManagerDescriptor();
		String txLogDir = tmDesc.getTxLogDir();
		String defaultTxLogDir = TransactionManagerDescriptorJB.defaultTxLogDir;
		// A missing or default log directory is mapped to the server's own TM log directory. A
		// path that extends the default keeps its suffix: with default "a" and value "a/x", the
		// result is the TM log directory path plus "/x".
		if (txLogDir == null || txLogDir.equals(defaultTxLogDir)) {
			tmDesc.setTxLogDir(JeusEnvironment.currentServerContext().getTmLogDirPath());
		} else if (txLogDir.startsWith(defaultTxLogDir)) {
			tmDesc.setTxLogDir(JeusEnvironment.currentServerContext()
							.getTmLogDirPath()
							+ txLogDir.substring(defaultTxLogDir.length()));
		}
		
		try {
			TMService.initTMServer(tmDesc, serverName, listenPort, idNumber);
		} catch (TMException ex) {
			throw new JeusServerException(JeusMessage_Server._69, ex);
		}
		
		
		// JTA mbean
		J2EEServer parent = serverMBean;
		if (parent != null) {
			try {
				JTAResource.createMBean(serverName, parent.getObjectName());
			} catch (InstanceAlreadyExistsException iaee) {
				throw new JeusServerException(JeusMessage_Server._69, iaee);
			}
		}

		// If AutomaticRecovery option is set then start
		// AutomatedTransactionRecoveryService.
		if (tmDesc != null && tmDesc.isAutomaticRecovery() && desc.isClustered()) {
			AutomatedTransactionRecoveryService automatedTxRecoveryService = AutomatedTransactionRecoveryService.getInstance();
			automatedTxRecoveryService.startService(null);
		}
		
		// The observer is kept in a field so that stopTransactionManagerService can remove the
		// same instance.
		tmObserver = new TmConfigTypeObserver();
		ConfigurationManagerAgentService.addDomainListener(tmObserver);
	}
	
	/**
	 * Destroys the transaction manager server.<br>
	 * If this server is belongs some cluster and
	 * AutomaticRecovery option is set at configuration information, stop
	 * <CODE>AutomatedTransactionRecoveryService</CODE>.<br>
	 */
	private void stopTransactionManagerService() {
		// This reads the runtime descriptor, whereas startup reads the configured one.
		JEUSServerDescriptor serverDesc = (JEUSServerDescriptor) JEUSConfigurationRoot
				.getInstance().getRuntimeServerDescriptor();
		if (serverDesc == null) {
			throw new JeusRuntimeException(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		
		// If AutomaticRecovery option is set then stop
		// AutomatedTransactionRecoveryService.
		TransactionManagerDescriptor tmDesc = serverDesc
				.getTransactionManagerDescriptor();
		if (tmDesc != null && tmDesc.isAutomaticRecovery() && serverDesc.isClustered()) {
			AutomatedTransactionRecoveryService automatedTxRecoveryService = AutomatedTransactionRecoveryService.getInstance();
			automatedTxRecoveryService.stopService();
		}
		
		// Destroy the transaction manager server
		TMService.destroyTMServer();
		ConfigurationManagerAgentService.removeDomainListener(tmObserver);
	}
	
	/**
	 * Start the transaction recovery processing
	 */
	private void startTransactionRecovery() throws TMException {
		JEUSServerDescriptor serverDesc = (JEUSServerDescriptor) JEUSConfigurationRoot
				.getInstance().getRuntimeServerDescriptor();
		if (serverDesc == null) {
			throw new TMException(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		
		// If AutomaticRecovery is set and this server is clustered, try to get lock 
		// for automated transaction recovery.
        TransactionManagerDescriptor tmDesc = serverDesc.getTransactionManagerDescriptor();
        Lock lock = null;
        // The recovery lock is only taken under the same condition that starts automated recovery;
        // otherwise recovery runs without a lock.
        if (tmDesc != null && tmDesc.isAutomaticRecovery() && serverDesc.isClustered()) {
            lock = AutomatedTransactionRecoveryService.getRecoveryLock(
                    JEUSGroupManagementService.getClusterSCFContext(), serverName);
        }
        
		try {
			TMService.startRecovery();
		} finally {
			if (lock != null) lock.unlock();
		}
	}
	
	/**
	 * Get File Archive of deployed directory.
	 * 
	 * @return Deployed Directory
	 */
	public static FileArchive getDeploymentHome() {
		return deployedDirArchive;
	}
	
	/**
	 * Get File Archive of generated directory.
	 * 
	 * @return generated Directory
	 */
	public FileArchive getGeneratedDirHome() {
		return generatedDirArchive;
	}
	
	/**
	 * Gets File Archive of underlying directories.
	 */
	public static AbstractArchive getArchiveFromDeploymentHome(String path)
			throws IOException {
		// This fails with a NullPointerException while the deployed directory archive is unset.
		return deployedDirArchive.getEmbeddedArchive(path);
	}
	
	/**
	 * Configures the user logger from the server's user-logging settings
	 * and registers an observer for its configuration changes.
	 */
	private void initUserLogging() throws Exception {
		JeusLogger logger = (JeusLogger) JeusLogger.getLogger(UserLogger.USER_LOGGER_NAME);
		
		JEUSServerDescriptor desc = (JEUSServerDescriptor) JEUSConfigurationRoot
		.getInstance().getRuntimeServerDescriptor();
		if (desc == null) {
			throw new Exception(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		
        SystemLoggingType userLogging = desc.getUserLogging();
        // Without a user-logging setting the logger keeps its current configuration, but the
        // observer is still registered so that later changes are picked up.
        if (userLogging != null) {
            ServerContext serverCtx = (ServerContext) JeusEnvironment.currentServerContext();
            // The base directory is made canonical before the logger is configured with it.
            String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
            JeusLoggerConfiguration.configLogger(logger, userLogging, RootClassLoaderHelper.loader, baseDir);
        }

        ConfigurationManagerAgentService.addDomainListener(new UserLoggingTypeObserver());
    }

	private void createServerBinScript() throws IOException {

		File file = new File(JeusEnvironment.currentServerContext().getServerBinDirPath());
		// Scripts are only generated when the bin directory is missing or empty, so existing or
		// edited scripts are never overwritten.
		if (file.list() == null || file.list().length == 0) {

			file.mkdirs();

			String serverName = JeusEnvironment.currentServerContext()
					.getServerName();
			String domainName = JeusEnvironment.currentServerContext()
					.getDomainName();

			String tempJeusFileName = null;
			String tempStartMSfileName = null;
			String tempStartCloudServerfileName = null;
			String tempStopfileName;

			String jeusFileName = null;
			String startMSfileName = null;
			String startCloudServerfileName = null;
			String stopfileName;

			if (OS.isWindows()) {

				// temp . script file..
				tempJeusFileName = JeusEnvironment.currentServerContext()
						.getSetupBinServerhomeWinDirPath()
						+ File.separator + "startDomainAdminServer.cmd";

				tempStartMSfileName = JeusEnvironment
						.currentServerContext()
						.getSetupBinServerhomeWinDirPath()
						+ File.separator + "startManagedServer.cmd";

				tempStopfileName = JeusEnvironment.currentServerContext()
						.getSetupBinServerhomeWinDirPath()
						+ File.separator + "stopServer.cmd";

				// script file..
				jeusFileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "startDomainAdminServer.cmd";

				startMSfileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "startManagedServer.cmd";

				stopfileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "stopServer.cmd";

				// On Windows the stop script uses the same placeholders as the start scripts.
				String[] after = { serverName, domainName };
				String[] before = { "@server_name@", "@domain_name@" };
				replaceFilterInFile(tempStopfileName, stopfileName, before,
						after);

			} else if (OS.isUNIX() || OS.isLinux()) {

				// temp . script file..
				tempJeusFileName = JeusEnvironment.currentServerContext()
						.getSetupBinServerhomeUnixDirPath()
						+ File.separator + "startDomainAdminServer";
				tempStartMSfileName = JeusEnvironment
						.currentServerContext()
						.getSetupBinServerhomeUnixDirPath()
						+ File.separator + "startManagedServer";
				tempStopfileName = JeusEnvironment.currentServerContext()
						.getSetupBinServerhomeUnixDirPath()
						+ File.separator + "stopServer";

				tempStartCloudServerfileName = JeusEnvironment.currentServerContext()
				.getSetupBinServerhomeUnixDirPath()
				+ File.separator + "startCloudServer";
				
				// script file..
				jeusFileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "startDomainAdminServer";
				startMSfileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "startManagedServer";
				stopfileName = JeusEnvironment.currentServerContext()
						.getServerBinDirPath()
						+ File.separator + "stopServer";
				
				startCloudServerfileName = JeusEnvironment.currentServerContext()
				.getServerBinDirPath()
				+ File.separator + "startCloudServer";
				
				// On UNIX and Linux the stop script uses a different placeholder and takes only
				// the server name.
				String[] after = { serverName };
				String[] before = { "@@servername@@" };
				replaceFilterInFile(tempStopfileName, stopfileName, before,
						after);

			} else {
                if(logger.isLoggable(JeusMessage_Server._814_LEVEL)) {
                    logger.log(JeusMessage_Server._814_LEVEL,
                            JeusMessage_Server._814);
                }
                return;
			}

			// Only one start script is written: the admin server script on the DAS, the managed
			// server script elsewhere.
			String[] after = { serverName, domainName };
			String[] before = { "@server_name@", "@domain_name@" };

			if (isAdminServer()) {
				replaceFilterInFile(tempJeusFileName, jeusFileName, before,
						after);
			} else {
				replaceFilterInFile(tempStartMSfileName, startMSfileName,
						before, after);
			}
			
			// The cloud script name is only set on UNIX and Linux; on Windows it stays null, and
			// replaceFilterInFile then returns without writing.
			if (LicenseUtil.getLicenseType() == 16)
				replaceFilterInFile(tempStartCloudServerfileName, startCloudServerfileName,
									before, after);
		}
	}

	private void replaceFilterInFile(String tempFileName, String fileName,
			String[] before, String[] after) throws IOException {

		// A null source or target path means no script applies, so the call does nothing.
		if (tempFileName == null)
			return;
		if (fileName == null)
			return;

		BufferedReader br;
		BufferedWriter bw;
		String str;

		FileReader fr = new FileReader(tempFileName);
		// The target file is created or truncated before any line is read.
		FileWriter fw = new FileWriter(fileName);
		br = new BufferedReader(fr);
		bw = new BufferedWriter(fw);

		do {
			str = (String) br.readLine();
			if (str == null)
				break;

			// Placeholders are replaced in array order, so before and after must match by index
			// and after must be at least as long as before.
			for (int i = 0; i < before.length; i++) {
				str = str.replace(before[i], after[i]);
			}

			// Every line ends with "\n" whatever the platform, including the last one.
			bw.write(str + "\n");
		} while (str != null);

		br.close();
		fr.close();
		bw.close();
		fw.close();
	}

	/**
	 * This is configuration file monitor module. Whenever the domain configuration file
	 * is changed, configuration is reloaded.
	 */
    @Override
    public void fileChanged(File f) {
        DomainContext domainContext = JeusEnvironment.currentDomain();
        // Changes are ignored until a domain context exists.
        if (domainContext == null)
            return;

        String path = f.getAbsolutePath();
        // Only the domain configuration file triggers a reload; other monitored files are ignored.
        if (path.equals(domainContext.getConfigFilePath())) {
            // The reload runs under a code subject login, and the logout in finally happens even
            // when loading fails.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                JEUSConfigurationRoot.getInstance().loadConfigurationIfChanged();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }

    private List<DeployedApplicationType> initializeRegisteredApplicationList() {

        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

        List<DeployedApplicationType> registeredApplicationList = new CopyOnWriteArrayList<DeployedApplicationType>();

        for (DeployedApplicationType deployedApplicationType : domainDesc.getDeployedApplicationList()) {
            //It eliminates duplicated elements
            if (registeredApplicationList.contains(deployedApplicationType)) {
                continue;
            }

            boolean targetAllServers = false;
            // The target-all-servers flag only counts when it is explicitly set.
            if (deployedApplicationType.isSetTargetAllServers()) {
                targetAllServers = deployedApplicationType.getTargetAllServers();
            }
            if ((verifyThisIsAppTarget(deployedApplicationType.getId(), deployedApplicationType))
                    || targetAllServers) {
                // When the property excludes the DAS, an application aimed at all servers is
                // skipped on the admin server, unless it also targets this server directly through
                // the check above.
                if ((targetAllServers)
                        && (JeusEnvironment.currentServerContext().isAdminServer())
                        && (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET)) {
                    continue;
                }

                registeredApplicationList.add(deployedApplicationType);
            }
        }

        List<ApplicationDeploymentDescription> unregisteredAppList = new ArrayList<ApplicationDeploymentDescription>();
        // Failed distributions whose ids no longer appear in the domain's deployed list are
        // dropped, so they are not retried or reported to the DAS. Ids are compared exactly.
        for (ApplicationDeploymentDescription deploymentDescription : failedToDistributeApplicationList) {
            boolean isRegistered = false;
            String failedAppId = deploymentDescription.getApplicationId();
            for (DeployedApplicationType deployedApplicationType : domainDesc.getDeployedApplicationList()) {
                String registeredAppId = deployedApplicationType.getId();
                if (failedAppId.equals(registeredAppId)) {
                    isRegistered = true;
                    break;
                }
            }

            if (!isRegistered) {
                unregisteredAppList.add(deploymentDescription);
            }
        }
        // Removal is done after the loop in one call, leaving the copy-on-write list unchanged
        // while it is being iterated.
        failedToDistributeApplicationList.removeAll(unregisteredAppList);

        return registeredApplicationList;
    }
}
