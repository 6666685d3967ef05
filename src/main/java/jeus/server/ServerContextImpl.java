/*
 * Keeps the per-process server state: install-home directory paths fixed by the constructor,
 * server directory paths rebuilt by setServerName from the domain directory and server name,
 * listen and local addresses, mode flags, and a static JVM-wide map from server name to host and
 * base port. The domain must be known before setServerName, because initServerDirs builds paths
 * from getDomainName(). setListenAddress must precede setServerInfo, and both setServerInfo and
 * setListenPort should precede the first getLocalServerHostInfo, which caches its result. The
 * shared map is filled by ServerLifeCycleListener through addHostInfo and removeHostInfo and by
 * initializeHostInfoMap; lookups that miss it can fall back to the group membership service.
 */
package jeus.server;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.scf.MemberInfo;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.HostInfo;
import jeus.util.Runner;
import jeus.util.RuntimeContextImpl;
import jeus.util.message.JeusMessage_Server;
import jeus.util.net.NetworkConstants;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * This maintains the paths, addresses and modes shared within the Jeus Platform server.
 */
public class ServerContextImpl extends RuntimeContextImpl implements ServerContext {
	/**
	 * Install-home paths, assigned once by initDirs from the constructor.
	 */
	private String templatesDirPath;
	private String ejbTimerCommonsDirPath;
	private String systemAppsDirPath;
	private String sharedLibDirPath;
	private String setupDirPath;
	private String setupBinServerhomeWinDirPath;
	private String setupBinServerhomeUnixDirPath;

	/**
	 * libDirPath and webAdminPath come from initDirs; the others are rebuilt by initServerDirs on
	 * every setServerName, and serverLogDirPath may later be replaced by setServerLogDir.
	 */
	private String libDirPath;
	private String webAdminPath;
	private String serverDirPath;
	private String serverBinDirPath;
	private String serverNMDirPath;
	private String serverLogDirPath;
	private String serverWorkspaceDirPath;
	private String deployedDirPath;
	private String sessionDirPath;
	private String tmLogDirPath;
	private String mqJournalLogDirPath;
	private String timerdbDirPath;
	private String webNioDirPath;
	private String tmpDirPath;
	private String downloadedDirPath;
	private String deploymentplansDirPath;

	private String serverName;

	private SSLContext sslContext;

	/**
	 * Set through setListenPort; getLocalServerHostInfo pairs it with localAddress.
	 */
	private int listenPort;
	private String listenAddress;
	private InetAddress listenInetAddress; // This is listenAddress interfaced IP address
	private String localAddress;    //This can be different from listenAddress. If listenAddress is set as 0.0.0.0 (anylocal), then localaddress is different from listenaddress. 
	private String localHostName;
	private InetAddress localInetAddress;

	/**
	 * Static, so every instance in the JVM shares one name-to-address table; a ConcurrentHashMap
	 * allows the membership callbacks and the lookups to use it concurrently.
	 */
	private static final Map<String, HostInfo> server2HostInfoMap =
			new ConcurrentHashMap<String, HostInfo>();

	// If this server is created by rolling patch, it is true.
	private boolean isRollingPatch;
	// This is always true if this server is admin.
	private boolean isAdminServer;
	// Independent or dependent mode of this server.
	private ServerModeType serverMode;

	//the residing application server's runtime J2EEServer mbean's ObjectName for local MBeanServer invocation.
	private ObjectName serverMBeanObjectName;

	/**
	 * Can only be turned on through setCloudMode; nothing resets it to false.
	 */
	private boolean isCloudMode;

	public ServerContextImpl() {
		this.isCloudMode = false;

		// Server paths are left for setServerName, since they need the server and domain names.
		initDirs();
	}

	/**
	 * A server's domain is a web profile below the Standard edition of the licence.
	 */
	@Override
	protected Boolean heldWebProfile() {
		// Negates the licence check, so a failed check yields true.
		return !Runner.checkLicenseEdition(3);
	}

	@Override
	public void setServerName(String serverName) {
		this.serverName = serverName;

		// Rebuilding resets serverLogDirPath to servers/<name>/logs, which discards any directory
		// chosen by setServerLogDir, so that call must come after this one.
		initServerDirs();
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * It tells independent server mode.
	 */
	@Override
	public boolean isIndependentMode() {
		// While serverMode is still null this returns false, so an unset mode reads as dependent.
		return ServerModeType.INDEPENDENT.equals(this.serverMode);
	}

	@Override
	public void setIndependentServerMode(boolean independentMode) {
		this.serverMode
				= independentMode ? ServerModeType.INDEPENDENT : ServerModeType.DEPENDENT;
	}

	@Override
	public void setServerMode(ServerModeType serverMode) {
		this.serverMode = serverMode;
	}

	@Override
	public void setCloudMode() {
		this.isCloudMode = true;
	}

	@Override
	public boolean isCloudMode() {
		return this.isCloudMode;
	}

	/**
	 * It tells admin server mode.
	 */
	@Override
	public void setAdminServer() {
		this.isAdminServer = true;
	}

	/**
	 * It tells admin server mode.
	 */
	public boolean isAdminServer() {
		return this.isAdminServer;
	}

	public boolean isRollingPatch() {
		return isRollingPatch;
	}

	public String getClusterName() {
		// Read from the server descriptor on every call; null when the server belongs to no
		// cluster.
		ClusterType clusterType = JEUSConfigurationRoot.getInstance().getServerDescriptor().getClusterType();
		if (clusterType != null) {
			return clusterType.getName();
		}

		return null;
	}

	@Override
	public void setRollingPatch(boolean rollingPatch) {
		this.isRollingPatch = rollingPatch;
	}

	public String getDomainName() {
		// currentDomain is inherited and stays null until a domain is known.
		if (currentDomain == null) {
			return null;
		}

		return currentDomain.getName();
	}

	public SSLContext getSSLContext() throws RuntimeException {
		// Fetched once from the running server's transport and then cached, so later changes there
		// are not seen here; unlike getSSLConfig, this needs Server.getInstance() to be non-null.
		if (sslContext == null) {
			sslContext = createSSLContext();
		}

		return sslContext;
	}

	/**
	 * Null in a launcher, whose process has no server and so no listener.
	 */
	public SSLConfig getSSLConfig() throws RuntimeException {
		Server server = Server.getInstance();
		return server == null ? null : server.getBaseUnifiedTransportServer().getConfig().getSSLConfig();
	}

	/**
	 * @return the residing application server's runtime J2EEServer mbean's ObjectName
	 *         for local MBeanServer invocation.
	 * @throws IllegalStateException if this method is referenced before J2EEServerMBean is initialized.
	 */
	public ObjectName getRuntimeObjectName() {
		// Guards the window before setRuntimeObjectName has been called.
		if (serverMBeanObjectName == null)
			throw new IllegalStateException("do not call this method until J2EEServerMBean is not ready");

		return serverMBeanObjectName;
	}

	public void setRuntimeObjectName(ObjectName objectName) {
		this.serverMBeanObjectName = objectName;
	}

	public String getSystemAppsDirPath() {
		return systemAppsDirPath;
	}

	public String getWebAdminPath() {
		return webAdminPath;
	}

	public String getSharedLibDirPath() {
		return sharedLibDirPath;
	}

	public String getTemplatesDirPath() {
		return templatesDirPath;
	}

	public String getEjbTimerCommonsDirPath() {
		return ejbTimerCommonsDirPath;
	}

	public String getServerNMDirPath() {
		return serverNMDirPath;
	}

	public String getServerLogDirPath() {
		return serverLogDirPath;
	}

	public String getServerBinDirPath() {
		return serverBinDirPath;
	}

	public String getSetupDirPath() {
		return setupDirPath;
	}

	public String getSetupBinServerhomeWinDirPath() {
		return setupBinServerhomeWinDirPath;
	}

	public String getSetupBinServerhomeUnixDirPath() {
		return setupBinServerhomeUnixDirPath;
	}

	public String getDeployedDirPath() {
		return deployedDirPath;
	}

	public String getSessionDirPath() {
		return sessionDirPath;
	}

	public String getTmLogDirPath() {
		return tmLogDirPath;
	}

	public String getJeusMqJournalLogDirPath() {
		return mqJournalLogDirPath;
	}

	public String getTimerdbDirPath() {
		return timerdbDirPath;
	}

	public String getWebNioDirPath() {
		return webNioDirPath;
	}

	public String getTmpDirPath() {
		return tmpDirPath;
	}

	public String getDownloadedDirPath() {
		return downloadedDirPath;
	}

	public String getDeploymentplansDirPath() {
		return deploymentplansDirPath;
	}

	@Override
	public void setListenPort(int listenport) {
		this.listenPort = listenport;
	}

	@Override
	public void setListenAddress(String address) {
		listenAddress = address;
	}

	public void setServerInfo() throws UnknownHostException {
		listenInetAddress = InetAddress.getByName(listenAddress);
		localAddress = listenInetAddress.isAnyLocalAddress() ? NetworkConstants.LOCAL_HOSTADDRESS : listenAddress;
		localInetAddress = InetAddress.getByName(localAddress);
		// getHostName may perform a reverse lookup of the local address.
		localHostName = localInetAddress.getHostName();
	}

	public void initializeHostInfoMap(Map<String, HostInfo> hostInfoMap) {
		// Entries already present, for instance from join events or getLocalServerHostInfo, are
		// kept, not overwritten.
		for (String serverName : hostInfoMap.keySet()) {
			if (server2HostInfoMap.get(serverName) == null) {
				server2HostInfoMap.put(serverName, hostInfoMap.get(serverName));
			}
		}
	}

	public HostInfo getServerHostInfo(String serverName) {
		// The server's own name is answered from the local entry without consulting the membership
		// service; a null name throws NullPointerException here.
		if (serverName.equals(this.serverName)) {
			return getLocalServerHostInfo();
		}

		HostInfo hostInfo = server2HostInfoMap.get(serverName);
		if (hostInfo == null) {
			// The value from the membership service is not stored in the map, so every later miss
			// queries the service again.
			MemberInfo info = JEUSGroupManagementService.getDomainSCFContext().getCurrentMemberInfo(serverName);
			if (info != null) {
				hostInfo = new HostInfo(info.getAddress().getHost(), info.getAddress().getBasePort());
			}
		}

		// Thrown when neither the map nor the membership service knows the server.
		if (hostInfo == null)
			throw new IllegalStateException("check out if " + serverName + " is ready. cannot find its address.");

		return hostInfo;
	}

	/**
	 * Polls only the static map, with no local-name shortcut and no membership fallback. With
	 * retry 10 it reads up to 10 times with a one-second sleep between reads, so it waits about
	 * nine seconds; with retry 0 or less it throws at once.
	 */
	public HostInfo getServerHostInfo(String serverName, int retry) {
		for (int i = 0; i < retry; i++) {
			HostInfo hostInfo = server2HostInfoMap.get(serverName);
			if (hostInfo != null) {
				return hostInfo;
			}

			// No sleep after the last attempt; the log message carries the 1-based number of the
			// failed attempt.
			if (i < retry - 1) {
				if (Server.logger.isLoggable(JeusMessage_Server._65_LEVEL))
					Server.logger.log(JeusMessage_Server._65_LEVEL, JeusMessage_Server._65, serverName, i + 1);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Catching the interrupt clears the thread's interrupted flag before it is
					// rethrown as IllegalStateException.
					throw new IllegalStateException("check out if " + serverName + " is ready. cannot find its address.", e);
				}
			}
		}

		throw new IllegalStateException("check out if " + serverName + " is ready. cannot find its address.");
	}

	public HostInfo getLocalServerHostInfo() {
		// The first call caches an entry built from localAddress and listenPort, so both must
		// already be set; later changes to them are not reflected until removeHostInfo drops the
		// entry.
		HostInfo hostInfo = server2HostInfoMap.get(serverName);
		if (hostInfo == null) {
			hostInfo = new HostInfo(localAddress, listenPort);
			server2HostInfoMap.put(serverName, hostInfo);
		}
		return hostInfo;
	}

	public String getDomainAdminServerName() {
		return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAdminServerName();
	}

	public HostInfo getDasHostInfo() {
		// Polls up to 10 times because the admin server's entry may only arrive through a join
		// event.
		return getServerHostInfo(getDomainAdminServerName(), 10);
	}

	public int getListenPort() {
		return listenPort;
	}

	public String getListenAddress() {
		return listenAddress;
	}

	public InetAddress getListenInetAddress() {
		return listenInetAddress;
	}

	public InetAddress getLocalInetAddress() {
		return localInetAddress;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public String getLocalHostName() {
		return localHostName;
	}

	public String getServerWorkspaceDirPath() {
		return serverWorkspaceDirPath;
	}

	@Override
	public List<String> getServerNamesFromClusterName(String clusterName) {
		return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getServerNamesFromClusterName(clusterName);
	}

	private void initDirs() {
		// Each path is jeusHome joined with a relative name, for example "templates" gives
		// <jeusHome>/templates on Unix.
		templatesDirPath = composePath("templates");

		ejbTimerCommonsDirPath = composePath(DIR_TEMPLATES_EJB_TIMER);

		libDirPath = composePath("lib");
		systemAppsDirPath = composePath(DIR_SYSTEM_APPS);
		sharedLibDirPath = composePath(DIR_SHARED_LIB);

		webAdminPath = composePath(WEB_ADMIN);

		setupDirPath = composePath("setup");
		setupBinServerhomeWinDirPath = composePath(DIR_SETUP_BIN_SERVERHOME_WIN);
		setupBinServerhomeUnixDirPath = composePath(DIR_SETUP_BIN_SERVERHOME_UNIX);
	}

	private void initServerDirs() {
		// With server "s1": <domain dir>/servers/s1, logs at .../servers/s1/logs, and deployment
		// plans nested under deployed as .../s1/.workspace/deployed/deploymentplans.
		serverDirPath = getDomainNameDir(getDomainName()) + File.separator + "servers" + File.separator +
				serverName;
		serverNMDirPath = serverDirPath + File.separator + "nodemanager";
		serverLogDirPath = serverDirPath + File.separator + "logs";
		serverWorkspaceDirPath = serverDirPath + File.separator + ".workspace";
		serverBinDirPath = serverDirPath + File.separator + "bin";

		deployedDirPath = serverWorkspaceDirPath + File.separator + "deployed";
		sessionDirPath = serverWorkspaceDirPath + File.separator + "session";
		tmLogDirPath = serverWorkspaceDirPath + File.separator + "tmlog";
		mqJournalLogDirPath = serverWorkspaceDirPath + File.separator + "jeusmq";
		timerdbDirPath = serverWorkspaceDirPath + File.separator + "ejbtimerdb";
		webNioDirPath = serverWorkspaceDirPath + File.separator + "web-nio";
		tmpDirPath = serverWorkspaceDirPath + File.separator + "tmp";
		deploymentplansDirPath = deployedDirPath + File.separator + "deploymentplans";
		downloadedDirPath = serverWorkspaceDirPath + File.separator + "downloaded";
	}

	public String getServerRootPath() {
		return this.serverDirPath;
	}

	/**
	 * An explicit path wins, then the domain's log home; with neither, the path from
	 * initServerDirs stays. The server name is appended, so "/var/log/jeus" and server "s1" give
	 * /var/log/jeus/s1.
	 */
	void setServerLogDir(String path) {
		String defaultServerLogDirPath = serverLogDirPath;
		if (path != null) {    // If log-home attribute is set.
			File f = new File(path);
			serverLogDirPath = f.getAbsolutePath() + File.separator + serverName;
			File serverLogDir = new File(serverLogDirPath);
			// The result of mkdirs is ignored; only an unwritable directory is logged, and
			// serverLogDirPath keeps the new value anyway.
			serverLogDir.mkdirs();
			if (!serverLogDir.canWrite()) {
				if (Server.logger.isLoggable(JeusMessage_Server._64_LEVEL))
					Server.logger.log(JeusMessage_Server._64_LEVEL, JeusMessage_Server._64);
			}
		} else {
			JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
			JEUSDomainDescriptor domainDescriptor = configurationRoot.getDomainDescriptor();
			DomainType domainType = domainDescriptor.getDomainType();
			String domainLogHome = domainType.getDomainLogHome();
			if (domainLogHome != null) {  // If log-home attribute is set.
				File f = new File(domainLogHome);
				serverLogDirPath = f.getAbsolutePath() + File.separator + serverName;
				File serverLogDir = new File(serverLogDirPath);
				serverLogDir.mkdirs();
				if (!new File(serverLogDirPath).canWrite()) {
					if (Server.logger.isLoggable(JeusMessage_Server._63_LEVEL))
						Server.logger.log(JeusMessage_Server._63_LEVEL, JeusMessage_Server._63);
				}
			}
		}
	}

	private String composePath(String relativePath) {
		return jeusHome + File.separator + relativePath;
	}

	private SSLContext createSSLContext() throws RuntimeException {
		// Requires a running Server instance.
		return Server.getInstance().getBaseUnifiedTransportServer().getSSLContext();
	}

	static void addHostInfo(String serverName, String host, int port) {
		// Overwrites any earlier entry for the same name, unlike initializeHostInfoMap.
		server2HostInfoMap.put(serverName, new HostInfo(host, port));
	}

	static void removeHostInfo(String serverName) {
		server2HostInfoMap.remove(serverName);
	}
}
