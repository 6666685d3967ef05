package jeus.server;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.management.ObjectName;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.launcher.JeusMessage_Launcher;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.security.base.SecurityCommonService;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.FileMonitor;
import jeus.util.HostInfo;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.LicenseUtil;
import jeus.util.console.ServerOptionParser;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduleTask;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.LibraryTargetType;
import jeus.xml.binding.jeusDD.LibraryVersionType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * Represents a JEUS server instance.
 */
public class Server implements FileMonitor {
	protected static JeusLogger logger;
	private static J2EEServer serverMBean;

    private final DomainContext domainContext;
    private final JeusServerPermissions permissions;

    /**
     * Volatile so state changes made on startup and retry threads are seen by readers such as
     * RetryOnStandByTask.
     */
    private volatile JeusServerState serverState = JeusServerState.SHUTDOWN;
    private volatile boolean hasPending;
	
	private final String serverName;
    private String loginUserName;
    private String loginPassword;

    private static AtomicBoolean webEngineOn;
    private static AtomicBoolean ejbEngineOn;
    private static AtomicBoolean jmsEngineOn;


// related with server start
    private static boolean engineInitOnStartup;
    private static boolean useWebEngine;
    private static boolean useEjbEngine;
    private static boolean useJmsEngine;
//===============================
// Properties for STANDBY
//===============================    
    private class RetryOnStandByTask extends ScheduleTask {
        private String serverName;
        private int maxRetryCount;
        private int currentRetryCount;
        private boolean isStartForce;
        private boolean invocationSuccessful;

        public RetryOnStandByTask(String serverName,
                                  boolean isStartForce,
                                  int maxRetryCount,
                                  boolean invocationSuccessful) {
            this.serverName = serverName;
            this.isStartForce = isStartForce;
            this.maxRetryCount = maxRetryCount;
            this.currentRetryCount = 1;
            this.invocationSuccessful = invocationSuccessful;
        }

        @Override
        public void run() {
            // Each scheduled run logs in with the code subject and always logs out in the finally
            // block, so no login outlives the run.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                // Another path may already have brought the server to RUNNING, so the task cancels
                // itself without trying again.
                if(Server.getInstance().getServerState() == JeusServerState.RUNNING) {
                    cancel();
                    return;
                }
                if (logger.isLoggable(JeusMessage_Server._253_LEVEL)) {
                    logger.log(JeusMessage_Server._253_LEVEL, JeusMessage_Server._253, serverName, currentRetryCount, maxRetryCount);
                }
                // Raised before the attempt, so the log above shows the number of the attempt
                // about to run.
                currentRetryCount++;
                boolean result = Server.getInstance().startOnStandby(isStartForce, invocationSuccessful);

                if (result) {
                    cancel();
                } else {
                	if (logger.isLoggable(JeusMessage_Server._250_LEVEL)) {
                		logger.log(JeusMessage_Server._250_LEVEL, JeusMessage_Server._250, serverName);
                	}
                }
                // Gives up only when this attempt failed, the limit is passed and the server is
                // still in STANDBY. Because the count is raised before the attempt, a limit of 3
                // allows attempts 1, 2 and 3 and cancels after the third failure.
                if (!result && currentRetryCount > maxRetryCount && Server.getInstance().isStandby()) {
                    cancel();
                    // Reports the ids of applications still undistributed once retries are used
                    // up; the list is copy-on-write, so reading it here is safe while distribution
                    // threads change it.
                    if (!failedToDistributeApplicationList.isEmpty() && logger.isLoggable(JeusMessage_Deploy._66_LEVEL)) {
                        List<String> failedAppIds = new ArrayList<String>();
                        for (ApplicationDeploymentDescription appDD : failedToDistributeApplicationList) {
                            failedAppIds.add(appDD.getApplicationId());
                        }
                        logger.log(JeusMessage_Deploy._66_LEVEL, JeusMessage_Deploy._66, failedAppIds,
                                maxRetryCount);
                    }
                }
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }

//===============================
// Properties for deploy
//===============================
    private Map<String, String> configModifyDayList = new Hashtable<String, String>();

    private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
    /*
     * applications which have failed to be distributed in STANDBY state
     */
    private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();
    private final List<LibraryDeploymentDescription> distributedLibraryList = new CopyOnWriteArrayList<LibraryDeploymentDescription>();
    private final List<LibraryDeploymentDescription> failedToDistributeLibraryList = new CopyOnWriteArrayList<LibraryDeploymentDescription>();

    private boolean selfdown = false;

	/**
	 * Returns true when this server should deploy the application. For a clustered server only a
	 * cluster target counts: a direct server target is logged and refused, because a clustered
	 * member must be targeted through its cluster.
	 */
	private boolean verifyThisIsAppTarget(String applicationId, DeployedApplicationType targetsType) {
		// if targetsType is null, then this server is not a target of the application
		if (targetsType == null) {
			return false;
		}

		JEUSServerDescriptor serverDescriptor =
				JEUSConfigurationRoot.getInstance().getServerDescriptor();

		if (serverDescriptor.isClustered()) {
			List<ApplicationTargetType> targetClusters =
					targetsType.getTargetCluster();

			for (ApplicationTargetType targetCluster : targetClusters) {
				String targetClusterName = targetCluster.getName();
				if (targetClusterName.equals(serverDescriptor.getClusterType().getName())) {
					return true;
				}
			}
		} 
		// Also reached when no cluster target matched, so direct server targets are checked for
		// standalone and clustered servers alike.
		List<ApplicationTargetType> targetServers = targetsType.getTargetServer();
		for (ApplicationTargetType targetServer : targetServers) {
			String targetServerName = targetServer.getName();
			if (targetServerName.equals(serverName)) {
				// A clustered server named directly as a target is refused.
				if (serverDescriptor.isClustered()) {
					if (logger.isLoggable(JeusMessage_Server._312_LEVEL))
						logger.log(JeusMessage_Server._312_LEVEL, JeusMessage_Server._312,
								serverName, serverDescriptor.getClusterType().getName(), applicationId);
					return false;
				}
				return true;
			}
		} 
			
		return false;
    }

	/**
	 * Builds descriptions of the registered library versions that target this server. It also
	 * removes from failedToDistributeLibraryList any library whose id is no longer registered in
	 * the domain, so retries do not chase removed libraries.
	 */
	private List<LibraryDeploymentDescription> initializeRegisteredLibraryList() {
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

        List<LibraryDeploymentDescription> registerLibraryList = new ArrayList<>();
        for(DeployedLibraryType deployedLibraryType : domainDesc.getDeployedLibraryList()) {
            // The clone is filtered in place, so the shared domain descriptor keeps all its
            // versions.
            DeployedLibraryType cloned = (DeployedLibraryType)deployedLibraryType.clone();
            if(filteringDeployedLibraryType(cloned)) {
                List<LibraryDeploymentDescription> libraryDeploymentDescriptions = getLibraryDeploymentDescriptions(cloned);
                registerLibraryList.addAll(libraryDeploymentDescriptions);
            }
        }

        List<LibraryDeploymentDescription> unregisteredLibraryList = new ArrayList<LibraryDeploymentDescription>();
        boolean isRegistered;
        for (LibraryDeploymentDescription deploymentDescription : failedToDistributeLibraryList) {
            isRegistered = false;
            String failedLibraryId = deploymentDescription.getLibraryId();
            for(DeployedLibraryType deployedLibraryType : domainDesc.getDeployedLibraryList()) {
                String registeredLibraryId = deployedLibraryType.getId();
                if(failedLibraryId.equals(registeredLibraryId)) {
                    isRegistered = true;
                    break;
                }
            }
            if(!isRegistered) {
                unregisteredLibraryList.add(deploymentDescription);
            }
        }
        // Removed after the loop, not during it, so the list being iterated is never changed
        // mid-loop.
        failedToDistributeLibraryList.removeAll(unregisteredLibraryList);

        return registerLibraryList;
    }

    /**
     * Changes the given type by removing versions that neither target all servers nor target this
     * server. Returns false for null or when no version is left, so callers pass a clone to keep
     * the domain descriptor unchanged.
     */
    private boolean filteringDeployedLibraryType(DeployedLibraryType deployedLibraryType) {
        if(deployedLibraryType == null) {
            return false;
        }

        Iterator<LibraryVersionType> libraryVersionTypeIterator = deployedLibraryType.getLibraryVersions().iterator();
        while (libraryVersionTypeIterator.hasNext()) {
            LibraryVersionType libraryVersionType = libraryVersionTypeIterator.next();
            // keep only versions that target this server
            if ((!libraryVersionType.isSetTargetAllServers()) && (!verifyThisIsLibTarget(deployedLibraryType.getId(), libraryVersionType))) {
                libraryVersionTypeIterator.remove();
            }
        }
        return !deployedLibraryType.getLibraryVersions().isEmpty();
    }


    /**
     * Same targeting rule as verifyThisIsAppTarget, applied to one library version.
     */
    private boolean verifyThisIsLibTarget(String libraryId, LibraryVersionType targetsType) {
        // if targetsType is null, then this server is not a target of the library
        if (targetsType == null) {
            return false;
        }

        JEUSServerDescriptor serverDescriptor =
                JEUSConfigurationRoot.getInstance().getServerDescriptor();

        if (serverDescriptor.isClustered()) {
            List<LibraryTargetType> targetClusters =
                    targetsType.getTargetCluster();

            for (LibraryTargetType targetCluster : targetClusters) {
                String targetClusterName = targetCluster.getName();
                if (targetClusterName.equals(serverDescriptor.getClusterType().getName())) {
                    return true;
                }
            }
        }
        List<LibraryTargetType> targetServers = targetsType.getTargetServer();
        for (LibraryTargetType targetServer : targetServers) {
            String targetServerName = targetServer.getName();
            if (targetServerName.equals(serverName)) {
                if (serverDescriptor.isClustered()) {
                    if (logger.isLoggable(JeusMessage_Server._317_LEVEL))
                        logger.log(JeusMessage_Server._317_LEVEL, JeusMessage_Server._317,
                                serverName, serverDescriptor.getClusterType().getName(), libraryId);
                    return false;
                }
                return true;
            }
        }

        return false;
    }
    
    /**
     * Submits one task per library and blocks until every task has counted down. An empty list
     * gives a latch of zero, and await returns at once. An interruption or submit failure ends the
     * wait early, and that exception is dropped.
     */
    private void distributeRegisteredLibrariesInParallel(List<LibraryDeploymentDescription> deployedLibraryTypeList) {
    	ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
    	
    	final CountDownLatch countDownLatch = new CountDownLatch(deployedLibraryTypeList.size());
    	try {
			for (final LibraryDeploymentDescription libraryDeploymentDescription : deployedLibraryTypeList) {
				systemThreadPool.submit(new InnerDistributeLibTask(libraryDeploymentDescription, countDownLatch));
			}
			
			countDownLatch.await();
		} catch (Exception ignore) {}
    	
    }
    
    /**
     * Distributes one library on a pool thread under the code subject and always counts the latch
     * down.
     */
    private class InnerDistributeLibTask implements Runnable {
    	private final LibraryDeploymentDescription libraryDeploymentDescription;
    	private final CountDownLatch countDownLatch;
    	
		InnerDistributeLibTask(LibraryDeploymentDescription libraryDeploymentDescription, CountDownLatch countDownLatch) {
			this.libraryDeploymentDescription = libraryDeploymentDescription;
			this.countDownLatch = countDownLatch;
		}
		
		@Override
		public void run() {
			 try {
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				try {
					innerSingleDistributeLibrary(libraryDeploymentDescription);
				} finally {
					SecurityCommonService.logoutWithRuntimeException();
				}
			} finally {
				// Counts down in the outermost finally, so a failed login or distribution still
				// releases the waiting thread.
				countDownLatch.countDown();
			}
		}
    }

    /**
     * Moves the description into distributedLibraryList on success or into
     * failedToDistributeLibraryList on any Throwable. Each list holds at most one copy. Several
     * pool threads call this at once, so the check and the add are two steps and are not atomic
     * together.
     */
    private void innerSingleDistributeLibrary(LibraryDeploymentDescription libraryDeploymentDescription) {
	    try {
            deploymentAdministrator.distributeLib(libraryDeploymentDescription, true);

	        if (!distributedLibraryList.contains(libraryDeploymentDescription)) {
	            distributedLibraryList.add(libraryDeploymentDescription);
	        }
	
	        if (failedToDistributeLibraryList.contains(libraryDeploymentDescription)) {
	            failedToDistributeLibraryList.remove(libraryDeploymentDescription);
	        }
	    } catch (Throwable t) {
	        if (!failedToDistributeLibraryList.contains(libraryDeploymentDescription)) {
	            failedToDistributeLibraryList.add(libraryDeploymentDescription);
	        }
	        if (logger.isLoggable(JeusMessage_Server1._404_LEVEL))
	            logger.log(JeusMessage_Server1._404_LEVEL, JeusMessage_Server1._404, libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion(), t);
	    }
    }

    /**
     * Makes one description per library version, all sharing the library id. Server and cluster
     * name sets are filled only when the version sets them, and there are no versions if
     * getLibraryVersions is unset.
     */
    public List<LibraryDeploymentDescription> getLibraryDeploymentDescriptions(DeployedLibraryType deployedLibraryType) {
        List<LibraryDeploymentDescription> allVersionDescription = new ArrayList<LibraryDeploymentDescription>();
        if (deployedLibraryType.isSetLibraryVersions()) {
            for (LibraryVersionType libraryVersionType : deployedLibraryType.getLibraryVersions()) {
                LibraryDeploymentDescription libraryDeploymentDescription = new LibraryDeploymentDescription();

                libraryDeploymentDescription.setLibraryId(deployedLibraryType.getId());
                libraryDeploymentDescription.setLibraryPath(libraryVersionType.getPath());
                libraryDeploymentDescription.setVersion(libraryVersionType.getVersion());

                if (libraryVersionType.isSetTargetAllServers()) {
                    libraryDeploymentDescription.setAllTarget(true);
                }
                if (libraryVersionType.isSetTargetServer()) {
                    Set<String> targetServers = new HashSet<String>();
                    for (LibraryTargetType libraryTargetType : libraryVersionType.getTargetServer()) {
                        targetServers.add(libraryTargetType.getName());
                    }
                    libraryDeploymentDescription.setServerNames(targetServers);
                }

                if (libraryVersionType.isSetTargetCluster()) {
                    Set<String> targetClusters = new HashSet<String>();
                    for (LibraryTargetType libraryTargetType : libraryVersionType.getTargetCluster()) {
                        targetClusters.add(libraryTargetType.getName());
                    }
                    libraryDeploymentDescription.setClusterNames(targetClusters);
                }

                allVersionDescription.add(libraryDeploymentDescription);
            }
        }
        return allVersionDescription;
    }


    public static ObjectName getObjectName() {
        return serverMBean.getObjectName();
    }

    /**
     * Exit status values used by the server process. SELF_DOWN marks a shutdown the server started
     * itself.
     */
    private interface ServerExitCode {
    	/**
		 * when exits normally
		 */
		int NORMAL_EXIT = 0;
		int ABNORMAL_EXIT = 1;
    	int SELF_DOWN = -50;
    }

    /**
     * Records the main config file's last-modified time as Date text. A missing file gives time 0
     * from File.lastModified. Failures are logged and do not stop startup.
     */
    private void installConfigModifyInfo() {
    	try {
	        String jeusMain_xml = domainContext.getConfigFilePath();
	        File f = new File(jeusMain_xml);
	
	        Date cal = new Date(f.lastModified());
	        configModifyDayList.put(jeusMain_xml, cal.toString());
    	} catch (Exception e) {
    		if (logger.isLoggable(JeusMessage_Server1._508_LEVEL)) {
        		logger.log(JeusMessage_Server1._508_LEVEL, JeusMessage_Server1._508, e);
        	}
    	}
    }
    
    //===============================
    // External Interface Methods
    //===============================

    public JeusServerPermissions getPermissions(){
        return this.permissions;
    } 
    
    
    public boolean isRunning() {
    	return serverState.isRunning();
    }

	public boolean isStandby() {
        return serverState.isStandby();
	}
	
	public boolean isShutdown() {
		return serverState.isShutdown();
	}
	
	public boolean isSuspended() {
		return serverState.isSuspended();
	}

	public List<String> getAliveServerListInCluster() {
		return JEUSGroupManagementService.getAliveServers();
	}


	public JeusServerState getServerState() {
		return serverState;
	}
	
	
	public boolean isAdminServer() {
		return JeusEnvironment.currentServerContext().isAdminServer();
	}
	/**
	 * Builds and registers the server context before loading configuration, because
	 * JEUSConfigurationRoot needs the domain and server name. Throws JeusRuntimeException when the
	 * domain or server name is missing, the domain does not exist, loading fails, or the server is
	 * absent. When more than one domain matches, the exception is ignored and startup continues.
	 */
	public static ServerContext createServerRuntimeContext(ServerOptionParser serverOptionParser, boolean isAdminServer) {
		ServerContext serverRuntimeContext = new ServerContextImpl();
		
		if(isAdminServer) {
			serverRuntimeContext.setAdminServer();
		}
		// License type 16 switches the context to cloud mode.
		if(LicenseUtil.getLicenseType() == 16) {
			serverRuntimeContext.setCloudMode();
		}
		
		JeusEnvironment.init(serverRuntimeContext, JeusEnvironment.ContextType.ServerContext);
		
		String domainName = serverOptionParser.getDomainName();
        if (domainName == null) {
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._483));
        }

        try {
            serverRuntimeContext.createDomainContext(domainName, null);
        } catch (DomainNotExistException e) {
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._484));
        } catch (MultipleDomainsException e) {
            // Do nothing
        }
        
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        String serverName = serverOptionParser.getServerName();
        if (serverName == null) {
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._485, domainName));
        }
        configurationRoot.setServerName(serverName);
        serverRuntimeContext.setServerName(serverName);
        
        
        try {
            configurationRoot.loadConfiguration();
        } catch (Exception e) {
            throw new JeusRuntimeException(JeusMessage_Launcher._20, e);
        }
        
        JEUSDomainDescriptor domainDes = configurationRoot.getDomainDescriptor();
        // The admin launch must name the domain's admin server, and a non-admin launch must not
        // name it.
        if (isAdminServer) {
            // jeusAdmin으로 구동하는데, server이름이 adminServerName과 다른 경우
            if (!domainDes.getAdminServerName().equals(serverName)) {
                throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._486, serverName));
            }
        } else {
            // jeus로 구동하는데, server이름이 adminServerName과 같은 경우
            if (domainDes.getAdminServerName().equals(serverName)) {
                throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._487, serverName));
            }
        }
        
        JEUSServerDescriptor desc = configurationRoot.getServerDescriptor();
        if (desc == null) {
            throw new JeusRuntimeException(JeusMessage_Launcher._10, serverName);
        }
        JeusPort.setBasePort(desc.getListenPort());
        ((ServerContextImpl) serverRuntimeContext).setServerLogDir(desc.getServerType().getLogHome());
        // Servers without a usable base listener are left out, and the context map is set only
        // when at least one server qualifies.
        Map<String, HostInfo> hostInfoMap = initializeHostInfoMap(domainDes.getDomainType());
        if (!hostInfoMap.isEmpty()) {
            serverRuntimeContext.initializeHostInfoMap(hostInfoMap);
        }
		
		return serverRuntimeContext;
	}


    private static Map<String, HostInfo> initializeHostInfoMap(DomainType domainType) {
        Map<String, HostInfo> server2HostInfoMap = new ConcurrentHashMap<String, HostInfo>();

        for (ServerType serverType : domainType.getServers().getServer()) {
            HostInfo hostInfo = getHostInfo(serverType);
            if (hostInfo != null) {
                server2HostInfoMap.put(serverType.getName(), hostInfo);
            }
        }

        return server2HostInfoMap;
    }

    /**
     * Looks up the listener named as the base and returns null when it is missing, has no address,
     * has port 0, resolves to no host, or resolves to a wildcard address. Only a concrete address
     * and port can reach a server.
     */
    private static HostInfo getHostInfo(ServerType serverType) {
        int listenPort = 0;
        String listenAddress = null;
        if (serverType.isSetListeners() && serverType.getListeners().isSetBase()) {
            for (ListenerType listenerType : serverType.getListeners().getListener()) {
                if (listenerType.getName().equals(serverType.getListeners().getBase())) {
                    listenPort = listenerType.getListenPort();
                    listenAddress = listenerType.getListenAddress();
                    break;
                }
            }
        }

        if (listenAddress == null || listenPort == 0) {
            return null;
        }

        InetAddress listenInetAddress = null;
        try {
            // May do a DNS lookup, so startup can block here for hosts that are slow to resolve.
            listenInetAddress = InetAddress.getByName(listenAddress);
        } catch (UnknownHostException e) {
            return null;
        }

        if (listenInetAddress.isAnyLocalAddress()) {
            return null;
        }

        return new HostInfo(listenAddress, listenPort);
    }

    public String getLoginUserName() {
        return loginUserName;
    }
    
    public String getLoginPassword() {
        return loginPassword;
    }

    public boolean isSelfdown() {
        return selfdown;
    }
    
    /**
     * @param pending the hasPending to set
     */
    public void setHasPending(boolean pending) {
        hasPending = pending;
    }

	/**
	 * @return the hasPending
	 */
	public boolean getHasPending() {
	    return hasPending;
    }
	
	
    public boolean isWebEngineOn() {
        return webEngineOn.get();
    }

    public boolean isJmsEngineOn() {
        return jmsEngineOn.get();
    }

    public boolean isEjbEngineOn() {
        return ejbEngineOn.get();
    }
    
    
    public boolean isEngineInitOnStartup() {
        return engineInitOnStartup;
    }

    public boolean isUseEjbEngine() {
        return useEjbEngine;
    }

    public boolean isUseWebEngine() {
        return useWebEngine;
    }

    public boolean isUseJmsEngine() {
        return useJmsEngine;
    }

    private int getMaxRetryOnStandByCount() {
        int retryCount = JeusServerProperties.STANDBY_RETRY_COUNT;
        JEUSServerDescriptor serverDesc = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();

        if (serverDesc.isClustered() && !JeusEnvironment.currentServerContext().isIndependentMode()) {
            if (System.getProperty("jeus.server.standby.retrycount") == null) {
                if (!failedToDistributeApplicationList.isEmpty()) {
                    retryCount = 5;
                }
            }
        }

        return retryCount;
    }
}
