package jeus.server;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Handler;
import java.util.logging.Level;
import javax.naming.InitialContext;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.jndi.jns.server.JNSServer;
import jeus.launcher.Launcher;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.node.NodeManagerService;
import jeus.rmi.http.JEUSCheck;
import jeus.server.admin.DomainAdminServer;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.classloader.RootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.config.TmConfigTypeObserver;
import jeus.server.service.ThreadPoolManagementService;
import jeus.server.service.internal.DomainBackupService;
import jeus.server.service.util.JeusServiceList;
import jeus.server.service.util.ManagedServerServiceList;
import jeus.server.service.util.ManagedServerServiceListWebProfile;
import jeus.server.work.StatisticManagedThreadPoolFactory;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.CUtility;
import jeus.util.FileMonitor;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.LicenseUtil;
import jeus.util.OS;
import jeus.util.console.ServerOptionParser;
import jeus.util.file.FileLockManager;
import jeus.util.logging.ConsoleHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.SecurityManagerType;

public class Server implements FileMonitor {
	// must run before any other static initialization of this class
	static {
		JeusLogger.UseAsyncFieldHolder.setUseAsyncLogging();
	}

	protected static final String fs = System.getProperty("file.separator");
	protected static JeusLogger domainLogger;
	protected static JeusLogger logger;
	protected JeusServiceList serviceList = new ManagedServerServiceList();
	/**
	 * Released once to let mainMethod leave its wait and exit.
	 */
	private static final CountDownLatch downSignal = new CountDownLatch(1);
	private static final CountDownLatch timeoutSignal = new CountDownLatch(1);
	/**
	 * Starts as SHUTDOWN. It is volatile because other threads read the state without taking
	 * serverStateLock.
	 */
	private volatile JeusServerState serverState = JeusServerState.SHUTDOWN;
	private final String serverName;
	private final int listenPort;
	private static ApplicationRootClassLoader rootClassLoader;
	private static J2EEServer serverMBean;
	private static JDBCResourceInternal jdbcResourceMBean;
	private static FileArchive deployedDirArchive;
	private FileArchive generatedDirArchive;

	public static ApplicationRootClassLoader getClassLoader() {
		// Valid only after initializeClassLoader has run. Use getRootClassLoader for a
		// null-tolerant read.
		if (rootClassLoader == null)
			throw new IllegalStateException("PROGRAM ERROR");
		return rootClassLoader;
	}

	public static J2EEServer getMBeanInstance() {
		// Throws until the server MBean has been assigned.
		if (serverMBean == null)
			throw new IllegalStateException();
		return serverMBean;
	}

	public static JDBCResourceInternal getJdbcResourceMBean() {
		return jdbcResourceMBean;
	}

	public static ApplicationRootClassLoader getRootClassLoader() {
		return rootClassLoader;
	}

	private UnifiedTransportServer baseUnifiedTransportServer;

	public UnifiedTransportServer getBaseUnifiedTransportServer() {
		return baseUnifiedTransportServer;
	}
	private Map<String, TransportServer> transportServers;

	public UnifiedTransportServer getUnifiedTransportServer(String listenerName) {
		// The cast assumes every registered listener is a UnifiedTransportServer. An unknown name
		// returns null.
		return (UnifiedTransportServer) transportServers.get(listenerName);
	}


	public static void main(String[] args) {
		mainMethod(args, false);
	}

	protected static void mainMethod(String[] args, boolean isAdminServer) {
		// License type 16 passes true as the second argument; every other type passes false.
		if (LicenseUtil.getLicenseType() == 16) {
			LicenseUtil.checkLicense(isAdminServer, true);
		} else {
			LicenseUtil.checkLicense(isAdminServer, false);
		}
		int exitCode = 0;
		PrintStream stderr = System.err;
		ServerOptionParser serverOptionParser = new ServerOptionParser();
		serverOptionParser.checkArgumentsAndSetValues(args);
		String serverName = serverOptionParser.getServerName();
		Launcher.initializeLogger(serverName);
		logger = (JeusLogger) JeusLogger.getLogger("jeus");
		domainLogger = (JeusLogger) JeusLogger.getLogger("jeus.domain");
		try {
			String jeusHome = JeusBootstrapProperties.JEUS_HOME;
			if (jeusHome == null)
				throw new JeusServerException(JeusMessage_Server._5);
			ServerContext serverContext = createServerRuntimeContext(serverOptionParser, isAdminServer);
			DomainContext domain = serverContext.currentDomain();
			// Warns when the JEUS home path differs from its canonical form on a case-insensitive
			// file system. IOException is ignored because this is only a warning.
			if (logger.isLoggable(JeusMessage_Server._6_LEVEL) && OS.hasCaseInsensitiveFileSystem()) {
				File file = new File(jeusHome);
				String canonicalPath;

				try {
					canonicalPath = file.getCanonicalPath();
					if (!jeusHome.equals(canonicalPath)) {
						logger.log(JeusMessage_Server._6_LEVEL, JeusMessage_Server._6, jeusHome);
					}
				} catch (IOException ignored) {
				}
			}

			// A value already supplied as a system property takes precedence. Otherwise the
			// descriptor's default application domain is used, falling back to SYSTEM_DOMAIN.
			if (System.getProperty("jeus.security.default.domainName") == null) {
				SecurityManagerType securityManagerType = JEUSConfigurationRoot.getInstance()
						.getDomainDescriptor().getDomainType().getSecurityManager();
				if (securityManagerType != null && securityManagerType.getDefaultApplicationDomain() != null) {
					System.setProperty("jeus.security.default.domainName", securityManagerType.getDefaultApplicationDomain());
				} else {
					System.setProperty("jeus.security.default.domainName", "SYSTEM_DOMAIN");
				}
			}

			serverContext.setIndependentServerMode(serverOptionParser.isIndependentServerMode());
			serverContext.setRollingPatch(serverOptionParser.isRollingPatch());

			// The delegated pool factory must be installed before the Server constructor, because
			// the constructor initializes the system thread pool.
			initializeSystemThreadPoolFactory();
			Server server;
			if (isAdminServer) {
				server = new DomainAdminServer(serverContext);
			} else {
				server = new Server(serverContext);
			}

			server.initializeSecurityKeyAndPasswords(domain, serverOptionParser);
			server.init();

			// This runs after init() and before start(), so that domain application libraries are
			// on the root loader before any engine or application loads classes.
			initializeClassLoader(domain);

			server.start(serverOptionParser);

			// The stderr start line is suppressed for license type 16, matching the error line in
			// the catch block below.
			if (LicenseUtil.getLicenseType() != 16) {
				stderr.println(makeStartSuccessMessage(server.getServerState()));
			}

			if (logger.isLoggable(JeusMessage_Server._401_LEVEL)) {
				logger.log(JeusMessage_Server._401_LEVEL, JeusMessage_Server._401, server.getUpTime());
			}

			// Console output stops only after startup has finished, so start-up messages still
			// reach the console. In verbose mode the handler is kept.
			removeConsoleHandler(serverOptionParser.isVerbose());

			if (isAdminServer) {
				NodeManagerService.getInstance().sendSignalToNodeMananager();
				DomainBackupService.getInstance().backupOnBoot();

				// Rolling patch is pushed to managed servers only by the admin server, after the
				// boot backup.
				if (JeusEnvironment.currentServerContext().isRollingPatch()) {
					NodeManagerService.getInstance().rollingPatchToManagedServers();
				}
			}

			{
				JEUSServerDescriptor serverDesc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
				// The JNS server is signalled ready only for clustered servers that actually
				// reached the running state.
				if (serverDesc.isClustered() && server.isRunning()) {
					JNSServer jnsServer = JNSServer.getJNSServer(null);
					jnsServer.ready();
				}
			}

			CloudSupportProviderLoader.getProvider().notifyReady();

			// The main thread blocks here for the whole server lifetime. Once the latch is
			// released, the stop is logged and the process exits with the computed code.
			downSignal.await();
			logger.log(JeusMessage_Server._99_LEVEL, JeusMessage_Server._99, serverName);
		} catch (Throwable ex) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._102_LEVEL)) {
				logger.log(JeusMessage_Server._102_LEVEL, JeusMessage_Server._102, serverName, ex);
			}
			if (LicenseUtil.getLicenseType() != 16) {
				// The failure counterpart of the start and stop lines. It is flushed at once
				// because System.exit follows right after.
				stderr.println("973630error");
				stderr.flush();
			}
			exitCode = 1;
		} finally {
			// This reads the static field set by the Server constructor, not the local inside the
			// try, so it is still visible here. If the server asked for its own shutdown, exit
			// code -50 replaces both 0 and 1.
			if (server != null && server.isSelfdown()) {
				exitCode = -50;
			}
		}
		System.exit(exitCode);
	}

	private static void removeConsoleHandler(boolean isVerbose) {
		if (isVerbose) {
			return;
		}
		ConsoleHandler consoleHandler = null;
		Handler[] handlers = logger.getHandlers();
		// Only the first ConsoleHandler found on the "jeus" logger is removed.
		for (Handler handler : handlers) {
			if (handler instanceof ConsoleHandler) {
				consoleHandler = (ConsoleHandler) handler;
				break;
			}
		}
		if (consoleHandler != null) {
			logger.removeHandler(consoleHandler);
		}
	}

	private static String makeStartSuccessMessage(JeusServerState serverState) {
		// The start line on stderr is framed by the same marker text on both sides and carries
		// this process's PID and the state opcode. Keep the layout unchanged so whatever reads
		// stderr can still parse it.
		return "973630ok(" + CUtility.thisProcessPID + ")" + serverState.getOpcode() + "973630";
	}

	private static String makeStopSuccessMessage() {
		return new StringBuilder().append("973630stop(").append(CUtility.thisProcessPID).append(")").append("973630")
				.toString();
	}

	private static void initializeClassLoader(DomainContext domain) throws Exception {
		RootClassLoaderHelper.loader = Server.class.getClassLoader();
		RootClassLoaderHelper.inServer = true;

		// The cast assumes this class was loaded by a RootClassLoader. Under any other loader a
		// ClassCastException ends startup.
		RootClassLoaderHelper.addDomainApplicationLibsToRootCL(domain.getName(), (RootClassLoader) RootClassLoaderHelper.loader);

		// inherit RootClassLoader.
		((RootClassLoader) RootClassLoaderHelper.loader)
				.setEngineContainerClassLoader(new ApplicationRootClassLoader(RootClassLoaderHelper.loader));
		URL[] srcURL = ((RootClassLoader) RootClassLoaderHelper.loader).getURLs();
		StringBuilder sb = new StringBuilder();
		if (JeusBootstrapProperties.PRINT_CLASSPATH) {
			sb.append("JEUS RootClassLoader Class Paths. \n");
			for (int i = 0; i < srcURL.length; i++) {
				URL url = srcURL[i];
				sb.append("jeus classpath : ").append(url).append("\n");
			}
			// Logged at SEVERE only so the class path shows at the default log level. It is
			// printed only when PRINT_CLASSPATH is set.
			logger.log(Level.SEVERE, sb.toString());

		}
	}

	private static void initializeSystemThreadPoolFactory() {
		ManagedThreadPoolFactory.setDelegatedFactory(new StatisticManagedThreadPoolFactory());
	}

	protected static Server server = null;
	private final ServerContext serverContext;
	private final DomainContext domainContext;
	private final JeusServerPermissions permissions;
	/**
	 * Set when the class is initialized, and used as the reference point for uptime.
	 */
	private static final long startedTime = System.currentTimeMillis();
	private volatile boolean hasPending;
	private final int idNumber;
	private String dasName;
	private String loginUserName;
	private String loginPassword;
	private static AtomicBoolean webEngineOn = new AtomicBoolean(false);
	private static AtomicBoolean ejbEngineOn = new AtomicBoolean(false);
	private static AtomicBoolean jmsEngineOn = new AtomicBoolean(false);
	private static boolean engineInitOnStartup;
	private static boolean useWebEngine;
	private static boolean useEjbEngine;
	private static boolean useJmsEngine;
	private JeusEngine webEngine;
	private JeusEngine ejbEngine;
	private JeusEngine jmsEngine;
	private Object webEngineOnLock = new Object();
	private Object ejbEngineOnLock = new Object();
	private Object jmsEngineOnLock = new Object();
	private final ReentrantLock serverStateLock = new ReentrantLock();
	private boolean isJMXManagerStarted = false;
	private InitialContext initialCtx;
	private List<JndiInfoType> resourceRefs;
	private Map<LifecycleInvocationType, Class> lifecycleClassMap = new HashMap<>();
	private Map<String, String> configModifyDayList = new Hashtable<>();
	private TmConfigTypeObserver tmObserver;
	/**
	 * Copy-on-write lists allow iteration while other threads register engines or deployment
	 * results.
	 */
	private final List<JeusEngine> jeusEngines = new CopyOnWriteArrayList<>();
	private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
	private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<>();
	private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<>();
	private final List<LibraryDeploymentDescription> distributedLibraryList = new CopyOnWriteArrayList<>();
	private final List<LibraryDeploymentDescription> failedToDistributeLibraryList = new CopyOnWriteArrayList<>();
	private File lockFile;
	/**
	 * A single NIO lock manager is shared by all instances.
	 */
	private static final FileLockManager lockManager = FileLockManager.getNIOFileLockManager(0L);
	private boolean selfdown = false;

	public static Server getInstance() {
		return server;
	}

	public Server(ServerContext contextServer) throws DomainDescriptorException, IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		this.serverContext = contextServer;
		this.domainContext = this.serverContext.currentDomain();
		this.permissions = new JeusServerPermissions(this.serverContext.getServerName());
		this.serverName = this.serverContext.getServerName();

		// Web profile domains replace the default service list chosen in the field initializer.
		if (JeusEnvironment.currentDomain().isWebProfile()) {
			this.serviceList = new ManagedServerServiceListWebProfile();
		}

		JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
		this.dasName = configurationRoot.getDomainDescriptor().getAdminServerName();
		JEUSServerDescriptor serverDesc = configurationRoot.getServerDescriptor();
		// Construction fails without a server descriptor, because the listen port, address and id
		// all come from it.
		if (serverDesc == null) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		this.listenPort = serverDesc.getListenPort();
		// A listen port other than the default base becomes the new base port, so derived ports
		// shift with it.
		if (this.listenPort != JeusPort.JeusBase)
			JeusPort.setBasePort(this.listenPort);
		try {
			this.serverContext.setListenAddress(serverDesc.getListenAddress());
			this.serverContext.setListenPort(serverDesc.getListenPort());
			this.serverContext.setServerInfo();
		} catch (UnknownHostException e) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._481,
					serverDesc.getListenAddress()));
		}
		ThreadPoolManagementService.initSystemThreadPool(serverDesc);
		this.idNumber = serverDesc.getServerId();
		// The static instance is published only after every final field is set. A constructor that
		// throws leaves the previous value in place.
		server = this;
	}

	protected void init() throws JeusServerException {
		JEUSCheck.isJEUS = true;

		try {
			// The deployment plans directory archive is created only for its side effect; the
			// result is not kept. Any failure here becomes message 60.
			deployedDirArchive = FileArchiveFactory.createArchiveStatic(JeusEnvironment.currentServerContext().getDeployedDirPath());
			FileArchiveFactory.createArchiveStatic(JeusEnvironment.currentServerContext().getDeploymentplansDirPath());
			// Generated files live in the "_generated_" entry embedded in the deployed directory
			// archive.
			generatedDirArchive = (FileArchive) deployedDirArchive.getEmbeddedArchive("_generated_");
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessage_Server._60, t);
		}

		try {
			initUserLogging();

			if (logger.isLoggable(JeusMessage_Server._61_LEVEL)) {
				logger.log(JeusMessage_Server._61_LEVEL, JeusMessage_Server._61);
			}
		} catch (Throwable ex) {
			throw new JeusServerException(JeusMessage_Server._62, ex);
		}

		try {
			// Script creation failures reuse message 60, the same as archive setup.
			createServerBinScript();
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessage_Server._60, t);
		}
	}

}
