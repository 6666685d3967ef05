/*
 * Boots, runs and stops one server process of the domain: a managed server, or the domain admin
 * server when mainMethod is called with isAdminServer true and builds a DomainAdminServer instead.
 * mainMethod builds the ServerContext, constructs the Server (the constructor publishes it in the
 * static server field), prepares keys, directories and class loaders, then start() brings up
 * transports, security, naming, JMX, boot services, the transaction manager, engines and system
 * applications and reaches STANDBY. startOnStandby then distributes registered libraries and
 * applications and moves to RUNNING. Every state change goes through changedServerState, which
 * also reports the new state to the admin server over SCF. start, startOnStandby, suspendServer,
 * resumeServer and downServer all use tryLock on serverStateLock, so a competing request is logged
 * and refused rather than queued, and the main thread waits on downSignal until a shutdown path
 * releases it.
 */
package jeus.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import jeus.corba.ORBManager;
import jeus.corba.ServerORBManager;
import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.RegisteredFileNotFoundException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.Utils;
import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.bind.TransactionManagerDescriptorJB;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.JNSServer;
import jeus.launcher.JeusMessage_Launcher;
import jeus.launcher.Launcher;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEDomainMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JTAResource;
import jeus.management.j2ee.JeusServerState;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.node.NodeManagerService;
import jeus.rmi.http.JEUSCheck;
import jeus.scf.SCFContext;
import jeus.scf.event.Event;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.security.base.Environment;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.admin.DomainAdminServer;
import jeus.server.admin.config.ConfigurationUtility;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.classloader.RootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.config.ClusterAddHandler;
import jeus.server.config.ClusterRemoveHandler;
import jeus.server.config.ClusterServerAddObserver;
import jeus.server.config.ClusterServerRemoveObserver;
import jeus.server.config.ClusterTypeObserver;
import jeus.server.config.ConnectorTypeAddAndRemoveHandler;
import jeus.server.config.ConnectorTypeObserver;
import jeus.server.config.HandlerTypeListModifyHandler;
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
import jeus.server.config.SystemLoggingTypeAddAndRemoveHandler;
import jeus.server.config.SystemLoggingTypeModifyHandler;
import jeus.server.config.TmConfigTypeObserver;
import jeus.server.config.UserLoggingTypeObserver;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.MultipleDomainsException;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.ClassFTPService;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.ThreadPoolManagementService;
import jeus.server.service.admin.WebContainerServiceMBean;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.server.service.internal.DomainBackupService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.server.service.util.JeusServiceList;
import jeus.server.service.util.ManagedServerServiceList;
import jeus.server.service.util.ManagedServerServiceListWebProfile;
import jeus.server.work.StatisticManagedThreadPoolFactory;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.shared.SharedLibraryManager;
import jeus.service.library.shared.SharedLibraryRef;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.CUtility;
import jeus.util.FileMonitor;
import jeus.util.HostInfo;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.JeusVersion;
import jeus.util.LeftTime;
import jeus.util.LicenseException;
import jeus.util.LicenseUtil;
import jeus.util.OS;
import jeus.util.StringUtil;
import jeus.util.UserLogger;
import jeus.util.console.ServerOptionParser;
import jeus.util.file.FileLockManager;
import jeus.util.logging.ConsoleHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_Domain;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.message.JeusMessage_Server;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.util.server.constants.SystemAppID;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.DependentLibraryType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.InvocationType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.LibraryTargetType;
import jeus.xml.binding.jeusDD.LibraryVersionType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;
import jeus.xml.binding.jeusDD.ResourcesType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * Implements FileMonitor only so that fileChanged can reload the domain configuration when the
 * domain config file changes; everything else is driven from mainMethod and the public lifecycle
 * methods.
 */
public class Server implements FileMonitor {
	// must run before any other static initialization of this class
	static {
		JeusLogger.UseAsyncFieldHolder.setUseAsyncLogging();
	}

	protected static final String fs = System.getProperty("file.separator");
	/**
	 * Both static loggers stay null until mainMethod fetches them after Launcher.initializeLogger,
	 * which is why sendMsgToDas and the main catch block test logger for null before using it.
	 */
	protected static JeusLogger domainLogger;
	protected static JeusLogger logger;
	/**
	 * Names of the boot services in start order, plus the services actually started; the
	 * constructor replaces it with the web-profile list when the current domain is a web profile.
	 * stopJeusLifeCycleServices relies on the started list keeping start order.
	 */
	protected JeusServiceList serviceList = new ManagedServerServiceList();
	/**
	 * Counted down once by downServer, exit or DownThread; mainMethod blocks on it after a
	 * successful boot, so releasing it is what lets the process reach System.exit.
	 */
	private static final CountDownLatch downSignal = new CountDownLatch(1);
	private static final CountDownLatch timeoutSignal = new CountDownLatch(1);
	/**
	 * Written only through changedServerState and read without holding serverStateLock by the is*
	 * queries, the retry task and the resync listener, hence volatile.
	 */
	private volatile JeusServerState serverState = JeusServerState.SHUTDOWN;
	private final String serverName;
	private final int listenPort;
	/**
	 * Set by initRootClassLoader; getClassLoader throws while it is still null, whereas
	 * getRootClassLoader simply returns null.
	 */
	private static ApplicationRootClassLoader rootClassLoader;
	/**
	 * Captured from the J2EEServer boot service in startJeusServicesOnBoot and set to null near
	 * the end of downServer; the notifications sent during start, engine creation and shutdown all
	 * go through it.
	 */
	private static J2EEServer serverMBean;
	private static JDBCResourceInternal jdbcResourceMBean;
	/**
	 * Archive over the server's deployed directory, created in init; getDeploymentHome and
	 * getArchiveFromDeploymentHome read it statically, so they only work after init has run.
	 */
	private static FileArchive deployedDirArchive;
	/**
	 * Embedded "_generated_" entry of the deployed-directory archive, looked up once in init.
	 */
	private FileArchive generatedDirArchive;

	/**
	 * Fails fast with IllegalStateException when called before initRootClassLoader has stored a
	 * loader.
	 */
	public static ApplicationRootClassLoader getClassLoader() {
		if (rootClassLoader == null)
			throw new IllegalStateException("PROGRAM ERROR");
		return rootClassLoader;
	}

	/**
	 * Throws IllegalStateException before startJeusServicesOnBoot has captured the server MBean,
	 * and again after downServer has cleared it.
	 */
	public static J2EEServer getMBeanInstance() {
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

	/**
	 * Transport server registered under the base listener name; start sets it and uses its address
	 * as the local network address.
	 */
	private UnifiedTransportServer baseUnifiedTransportServer;

	public UnifiedTransportServer getBaseUnifiedTransportServer() {
		return baseUnifiedTransportServer;
	}
	/**
	 * Listener name to transport server, filled by CommonProcessInitializer.startTransportServers
	 * in start; null before that step, and later started, pre-stopped and stopped as a group.
	 */
	private Map<String, TransportServer> transportServers;

	/**
	 * Returns null for an unknown listener name and throws ClassCastException when the named
	 * listener is not a UnifiedTransportServer.
	 */
	public UnifiedTransportServer getUnifiedTransportServer(String listenerName) {
		return (UnifiedTransportServer) transportServers.get(listenerName);
	}


	/**
	 * Command-line entry for a managed server; the same boot path is shared through mainMethod,
	 * which subclasses can call with isAdminServer true.
	 */
	public static void main(String[] args) {
		mainMethod(args, false);
	}

	/**
	 * Whole process lifecycle: license check, option parsing, context creation, construction,
	 * init, start, then blocking on downSignal. Any Throwable during boot yields exit code 1; a
	 * self-initiated shutdown overrides the code with -50. System.exit is always reached, since
	 * even an interrupted wait is caught as a Throwable.
	 */
	protected static void mainMethod(String[] args, boolean isAdminServer) {
		// License type 16 is the same value that makes createServerRuntimeContext set cloud mode
		// and that suppresses the standard-error start and failure markers below; only the second
		// argument of checkLicense differs between the branches.
		if (LicenseUtil.getLicenseType() == 16) {
			LicenseUtil.checkLicense(isAdminServer, true);
		} else {
			LicenseUtil.checkLicense(isAdminServer, false);
		}
		// 0 for a normal run, 1 when boot or the wait throws, -50 when the server shut itself
		// down; the finally block applies -50 last, so it wins over 1.
		int exitCode = 0;
		PrintStream stderr = System.err;
		ServerOptionParser serverOptionParser = new ServerOptionParser();
		// Option parsing and logger setup sit outside the try, so a failure here is not caught by
		// the handler below and does not print the failure marker.
		serverOptionParser.checkArgumentsAndSetValues(args);
		String serverName = serverOptionParser.getServerName();
		Launcher.initializeLogger(serverName);
		logger = JeusLogger.getLogger("jeus");
		domainLogger = JeusLogger.getLogger("jeus.domain");
		try {
			String jeusHome = JeusBootstrapProperties.JEUS_HOME;
			// JEUS_HOME is a bootstrap property; without it nothing below can locate the
			// installation, so boot aborts before any context is built.
			if (jeusHome == null)
				throw new JeusServerException(JeusMessage_Server._5);
			// Creates the server context and loads the domain configuration; everything below that
			// calls JEUSConfigurationRoot.getInstance() depends on this having succeeded.
			ServerContext serverContext = createServerRuntimeContext(serverOptionParser, isAdminServer);
			DomainContext domain = serverContext.currentDomain();
			// On a case-insensitive file system a home path spelled with different case than its
			// canonical form, for example lower-case versus upper-case drive letter on Windows,
			// still resolves but is logged as a warning; an IOException from canonicalization only
			// skips the warning.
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

			// An explicitly supplied system property wins; otherwise the security manager's
			// default application domain is used, and "SYSTEM_DOMAIN" when none is configured.
			if (System.getProperty("jeus.security.default.domainName") == null) {
				SecurityManagerType securityManagerType = JEUSConfigurationRoot.getInstance()
						.getDomainDescriptor().getDomainType().getSecurityManager();
				if (securityManagerType != null && securityManagerType.getDefaultApplicationDomain() != null) {
					System.setProperty("jeus.security.default.domainName", securityManagerType.getDefaultApplicationDomain());
				} else {
					System.setProperty("jeus.security.default.domainName", "SYSTEM_DOMAIN");
				}
			}

			// Both flags are stored before the Server is built, because later steps (sendMsgToDas,
			// the admin-only rolling patch step) read them from the context.
			serverContext.setIndependentServerMode(serverOptionParser.isIndependentServerMode());
			serverContext.setRollingPatch(serverOptionParser.isRollingPatch());

			// Installs the statistics-collecting pool factory before the constructor runs, since
			// the constructor initializes the system thread pool from the server descriptor.
			initializeSystemThreadPoolFactory();
			Server server;
			// Only the admin-server entry builds a DomainAdminServer; both constructors end by
			// storing the instance in the static server field.
			if (isAdminServer) {
				server = new DomainAdminServer(serverContext);
			} else {
				server = new Server(serverContext);
			}

			// Runs before init and start: it may read the per-server password file, which fills in
			// the user password that login in start needs, and it sets up the master password used
			// to decrypt secrets.
			server.initializeSecurityKeyAndPasswords(domain, serverOptionParser);
			server.init();

			// Must run after init and before start: it installs the engine container class loader
			// that initRootClassLoader picks up during start.
			initializeClassLoader(domain);

			// Returns once the server is in STANDBY or RUNNING; any failure in start comes back as
			// a JeusServerException after handleException has torn down what was started.
			server.start(serverOptionParser);

			// Prints the start marker with the PID and the state opcode on the standard error
			// stream captured earlier; skipped for license type 16.
			if (LicenseUtil.getLicenseType() != 16) {
				stderr.println(makeStartSuccessMessage(server.getServerState()));
			}

			if (logger.isLoggable(JeusMessage_Server._401_LEVEL)) {
				logger.log(JeusMessage_Server._401_LEVEL, JeusMessage_Server._401, server.getUpTime());
			}

			// The console handler stays attached through boot so startup messages reach the
			// console, and is removed afterwards unless verbose output was requested.
			removeConsoleHandler(serverOptionParser.isVerbose());

			// Admin-server-only steps: signal the node manager, back up the domain on boot, and
			// push a rolling patch to managed servers when that option was given.
			if (isAdminServer) {
				NodeManagerService.getInstance().sendSignalToNodeMananager();
				DomainBackupService.getInstance().backupOnBoot();

				if (JeusEnvironment.currentServerContext().isRollingPatch()) {
					NodeManagerService.getInstance().rollingPatchToManagedServers();
				}
			}

			{
				JEUSServerDescriptor serverDesc = JEUSConfigurationRoot.getInstance().getServerDescriptor();
				// The naming server is declared ready only for clustered servers that actually
				// reached RUNNING; a server left in STANDBY skips this.
				if (serverDesc.isClustered() && server.isRunning()) {
					JNSServer jnsServer = JNSServer.getJNSServer(null);
					jnsServer.ready();
				}
			}

			CloudSupportProviderLoader.getProvider().notifyReady();

			// The main thread parks here for the life of the server; downServer, exit or
			// DownThread releases it.
			downSignal.await();
			logger.log(JeusMessage_Server._99_LEVEL, JeusMessage_Server._99, serverName);
		} catch (Throwable ex) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._102_LEVEL)) {
				logger.log(JeusMessage_Server._102_LEVEL, JeusMessage_Server._102, serverName, ex);
			}
			if (LicenseUtil.getLicenseType() != 16) {
				stderr.println("973630error");
				stderr.flush();
			}
			exitCode = 1;
		} finally {
			// Inside finally the name server resolves to the static field, because the local
			// variable was declared inside the try; it is whatever the constructor last assigned,
			// and null if no constructor completed.
			if (server != null && server.isSelfdown()) {
				exitCode = -50;
			}
		}
		System.exit(exitCode);
	}

	/**
	 * Removes only the first ConsoleHandler found on the "jeus" logger; verbose mode keeps console
	 * output for the whole run.
	 */
	private static void removeConsoleHandler(boolean isVerbose) {
		if (isVerbose) {
			return;
		}
		ConsoleHandler consoleHandler = null;
		Handler[] handlers = logger.getHandlers();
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

	/**
	 * Marker format is the fixed prefix, "ok(", the PID, ")", the state opcode in decimal and the
	 * fixed suffix; for PID 1234 and opcode 2 it reads 973630ok(1234)2973630.
	 */
	private static String makeStartSuccessMessage(JeusServerState serverState) {
		return "973630ok(" + CUtility.thisProcessPID + ")" + serverState.getOpcode() + "973630";
	}

	private static String makeStopSuccessMessage() {
		return new StringBuilder().append("973630stop(").append(CUtility.thisProcessPID).append(")").append("973630")
				.toString();
	}

	/**
	 * Requires the class loader that loaded Server to be a RootClassLoader, otherwise the cast
	 * throws. It adds the domain's application libraries to that loader and installs a fresh
	 * ApplicationRootClassLoader child as the engine container loader, which the first
	 * initRootClassLoader call adopts.
	 */
	private static void initializeClassLoader(DomainContext domain) throws Exception {
		RootClassLoaderHelper.loader = Server.class.getClassLoader();
		RootClassLoaderHelper.inServer = true;

		RootClassLoaderHelper.addDomainApplicationLibsToRootCL(domain.getName(), (RootClassLoader) RootClassLoaderHelper.loader);

		// inherit RootClassLoader.
		((RootClassLoader) RootClassLoaderHelper.loader)
				.setEngineContainerClassLoader(new ApplicationRootClassLoader(RootClassLoaderHelper.loader));
		// The class path is listed only when PRINT_CLASSPATH is set, and logged at SEVERE so it is
		// not hidden by ordinary level settings.
		URL[] srcURL = ((RootClassLoader) RootClassLoaderHelper.loader).getURLs();
		StringBuilder sb = new StringBuilder();
		if (JeusBootstrapProperties.PRINT_CLASSPATH) {
			sb.append("JEUS RootClassLoader Class Paths. \n");
			for (int i = 0; i < srcURL.length; i++) {
				URL url = srcURL[i];
				sb.append("jeus classpath : ").append(url).append("\n");
			}
			logger.log(Level.SEVERE, sb.toString());

		}
	}

	private static void initializeSystemThreadPoolFactory() {
		ManagedThreadPoolFactory.setDelegatedFactory(new StatisticManagedThreadPoolFactory());
	}

	/**
	 * Set at the end of the constructor; getInstance, the lifecycle listener, the enum
	 * SystemAppType and several static paths read it, so one Server per process is assumed.
	 */
	protected static Server server = null;
	private final ServerContext serverContext;
	private final DomainContext domainContext;
	private final JeusServerPermissions permissions;
	/**
	 * Taken when the class is initialized, not when start runs, so getUpTime and getStartedTime
	 * include the boot time before start.
	 */
	private static final long startedTime = System.currentTimeMillis();
	private volatile boolean hasPending;
	/**
	 * Server id from the descriptor, passed to the transaction manager as this server's identity.
	 */
	private final int idNumber;
	/**
	 * Name of the admin server; sendMsgToDas, isDasEvent, the domain MBean name and the admin
	 * MBean connection all use it.
	 */
	private String dasName;
	/**
	 * Credentials that passed the boot authorization in login; kept so the SYSTEM_DOMAIN subject
	 * can be rebuilt later, for example when communicateWithDas logs in after the admin server
	 * rejoins.
	 */
	private String loginUserName;
	private String loginPassword;
	/**
	 * Process-wide flags, one per engine type: createEngine sets them under the matching lock and
	 * downServer clears them, so at most one engine of each type is created per JVM.
	 */
	private static AtomicBoolean webEngineOn = new AtomicBoolean(false);
	private static AtomicBoolean ejbEngineOn = new AtomicBoolean(false);
	private static AtomicBoolean jmsEngineOn = new AtomicBoolean(false);
	/**
	 * Copied from the server descriptor during start; the SystemAppType constants read them to
	 * decide whether a system application may create its engine lazily.
	 */
	private static boolean engineInitOnStartup;
	private static boolean useWebEngine;
	private static boolean useEjbEngine;
	private static boolean useJmsEngine;
	private JeusEngine webEngine;
	private JeusEngine ejbEngine;
	private JeusEngine jmsEngine;
	/**
	 * One monitor per engine type, so creating different engine types never blocks on each other
	 * while two callers of the same type create it only once.
	 */
	private Object webEngineOnLock = new Object();
	private Object ejbEngineOnLock = new Object();
	private Object jmsEngineOnLock = new Object();
	/**
	 * Reentrant, so startOnStandby and downServer can take it again on a thread that already holds
	 * it (start and downServerForcibly do).
	 */
	private final ReentrantLock serverStateLock = new ReentrantLock();
	private boolean isJMXManagerStarted = false;
	/**
	 * Created on first registerResourceRefs call and reset to null by unregisterResourceRefs, so a
	 * later registration builds a new context.
	 */
	private InitialContext initialCtx;
	private List<JndiInfoType> resourceRefs;
	/**
	 * Caches the class loaded for each lifecycle-invocation descriptor element so each class is
	 * loaded once across BOOT, BEFORE_DEPLOY, AFTER_DEPLOY, READY and the undeploy phases; a plain
	 * HashMap, updated only from invokeMethod.
	 */
	private Map<LifecycleInvocationType, Class> lifecycleClassMap = new HashMap<>();

//===============================
// Properties for deploy
//===============================
    private Map<String, String> configModifyDayList = new Hashtable<String, String>();
	/**
	 * Registered by startTransactionManagerService and removed again by
	 * stopTransactionManagerService.
	 */
	private TmConfigTypeObserver tmObserver;
	/**
	 * Engines in creation order; shutdown and suspension walk it from the end, so the last engine
	 * created is the first one stopped.
	 */
	private final List<JeusEngine> jeusEngines = new CopyOnWriteArrayList<>();
	private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
	/**
	 * Applications successfully distributed to this server. Copy-on-write because pool threads add
	 * to it during parallel distribution while other code iterates it; membership tests use the
	 * description's equals, so a description from the admin server can match the local instance.
	 */
	private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<>();
	/**
	 * Applications whose download or distribution failed; startOnStandby keeps the server in
	 * STANDBY while it is non-empty unless start was forced, and resyncApplication retries its
	 * entries.
	 */
	private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<>();
	private final List<LibraryDeploymentDescription> distributedLibraryList = new CopyOnWriteArrayList<>();
	private final List<LibraryDeploymentDescription> failedToDistributeLibraryList = new CopyOnWriteArrayList<>();
	/**
	 * Lock file acquired by acquireServerLock; released and deleted by downServer and exit, and
	 * released by DownThread on timeout.
	 */
	private File lockFile;
	private static final FileLockManager lockManager = FileLockManager.getNIOFileLockManager(0L);
	/**
	 * Set by shutdown(boolean, long); turns the exit code into -50 in mainMethod and exit, and
	 * makes downServer ask the admin server to mark this server for restart.
	 */
	private boolean selfdown = false;

	public static Server getInstance() {
		return server;
	}

	/**
	 * Reads the server descriptor from the already loaded configuration, fixes the listen address
	 * and port in the context, and sizes the system thread pool. An unknown listen host becomes a
	 * JeusRuntimeException carrying the address.
	 */
	public Server(ServerContext contextServer) throws DomainDescriptorException, IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		this.serverContext = contextServer;
		this.domainContext = this.serverContext.currentDomain();
		this.permissions = new JeusServerPermissions(this.serverContext.getServerName());
		this.serverName = this.serverContext.getServerName();

		// Web-profile domains use a reduced boot service list.
		if (JeusEnvironment.currentDomain().isWebProfile()) {
			this.serviceList = new ManagedServerServiceListWebProfile();
		}

		JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
		this.dasName = configurationRoot.getDomainDescriptor().getAdminServerName();
		JEUSServerDescriptor serverDesc = configurationRoot.getServerDescriptor();
		if (serverDesc == null) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		this.listenPort = serverDesc.getListenPort();
		// Changes the process-wide base port only when the descriptor's port differs from the
		// current default base port.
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
		// Published last, so a constructor that throws leaves the static field unchanged and
		// mainMethod's finally sees no new instance.
		server = this;
	}

	/**
	 * Prepares the deployed and deployment-plans directories, the "_generated_" archive, user
	 * logging and the per-server bin scripts; each group of steps is wrapped in
	 * JeusServerException so a failure aborts boot before start.
	 */
	protected void init() throws JeusServerException {
		JEUSCheck.isJEUS = true;

		try {
			deployedDirArchive = FileArchiveFactory.createArchiveStatic(JeusEnvironment.currentServerContext().getDeployedDirPath());
			FileArchiveFactory.createArchiveStatic(JeusEnvironment.currentServerContext().getDeploymentplansDirPath());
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
			createServerBinScript();
		} catch (Throwable t) {
			throw new JeusServerException(JeusMessage_Server._60, t);
		}
	}

	/**
	 * starts up JEUS Server
	 *
	 * @param serverOptionParser ServerOptionParser
	 * @throws JeusServerException if server start up is unsuccessful
	 */
	public void start(ServerOptionParser serverOptionParser)
			throws JeusServerException {
		// tryLock never waits: if another thread is starting, stopping, suspending or resuming,
		// this call only logs the current state and returns without starting.
		if (serverStateLock.tryLock()) {
			try {
				// Reported to the admin server only if an SCF context already exists;
				// initializeSCF runs later in this method.
				changedServerState(JeusServerState.STARTING);

				// Tells handleException how much to tear down on failure: 0 tears down nothing
				// beyond the undeploy hooks, 3 stops boot services, the server MBean and JMX, and
				// 4 to 8 also stop the transaction manager. Steps 4 to 8 are assigned back to
				// back, so any failure after the transaction manager started is handled as 8.
				int processedStep = 0;

				// Also acquires the per-server lock file, so a second process using the same
				// server name fails here before any port is bound.
				initJeusServerLogger();
				printServerInfo();

				JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
				JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();
				JEUSServerDescriptor serverDesc = configurationRoot.getServerDescriptor();

				if (serverDesc == null) {
					throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
				}

				// Transport servers start first; a BindException maps to its own message so a port
				// conflict is reported distinctly from other startup errors.
				try {
					CommonProcessInitializer.init(serverDesc);
					transportServers = CommonProcessInitializer.startTransportServers(serverDesc.getServerType());
					baseUnifiedTransportServer = (UnifiedTransportServer) transportServers
							.get(serverDesc.getServerType().getListeners().getBase());
					NetworkConstants.setLocalInetAddress(baseUnifiedTransportServer.getAddress());
				} catch (Exception ex) {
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

				// Security must be installed before login, which authenticates the boot user and
				// checks the boot permission.
				installSecurity(domainDesc, serverDesc);

				/*****login to security service *****/
				String[] loginfo = login(serverOptionParser);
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

				// This code-subject login is undone in the outer finally; the SYSTEM_DOMAIN login
				// further down has its own logout in the inner finally.
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				try {
					// the naming server answers on the base listener before any service binds or looks up
					JNSServer.getJNSServer(serverDesc.getJNDIServerDescriptor()).export();

					// JMX is initialized before the boot services, which create their MBeans under
					// it.
					JMXManager.init(serverDesc.getJMXManagerDescriptor(), serverName);

					/** filter services of this server */
					filterServices(serverDesc);

					/** start services on boot */
					startJeusServicesOnBoot();

					/*****Initialize deploy module******/
					deploymentAdministrator.init(serverMBean);

					/*****Initialize LeakManager module *****/
					ResourceLeakManager.init(serverDesc.getInvocationManagerAction());

					// The rest of boot runs as the boot user in SYSTEM_DOMAIN, using the
					// credentials login already checked.
					SecurityCommonService.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", loginUserName,
							loginPassword));

					try {
						// From here a failure stops the boot services; once
						// startTransactionManagerService returns, the step jumps to 8 so
						// handleException also stops the transaction manager.
						processedStep = 3;
						initORBManager(serverDesc);
						startTransactionManagerService();

						processedStep = 4;

						processedStep = 5;

						processedStep = 6;

						processedStep = 7;

						processedStep = 8;

						// Replaces or adopts the application root class loader before resource
						// references, lifecycle classes and engines use it.
						initRootClassLoader();

						registerResourceRefs(serverDesc);

						boolean invocationSuccessful = true;

						// invokeMethod is evaluated first in the conjunction, so every phase still
						// runs its invocations even after an earlier phase failed; the flag only
						// remembers that something failed.
						invocationSuccessful = invokeMethod("BOOT") && invocationSuccessful;

						serverMBean.sendNotification("jeus.enginecontainer.boot",
								"container started", serverName);

						// Stored in static fields because the SystemAppType constants read them
						// when deploying system applications.
						engineInitOnStartup = serverDesc.isEngineInitOnStartup();
						useWebEngine = serverDesc.isUseWebEngine();
						useEjbEngine = serverDesc.isUseEjbEngine();
						useJmsEngine = serverDesc.isUseJmsEngine();

						// With init-on-startup all configured engines are created now; otherwise
						// they are only validated, and an engine is created later by createEngine
						// when a system application or caller first needs it.
						if (engineInitOnStartup) {
							createEngines(serverDesc);
						} else {
							validateEngines(serverDesc);
						}

						deploySystemApp();

						// Transaction recovery runs after engines and system applications are up
						// and before the server reports STANDBY.
						startTransactionRecovery();

						// started to register domain listener
						addDomainListeners();

						clearCloudServers(domainDesc);

						// STANDBY is reached even when start was requested with the standby
						// option; only the branch below moves on to distributing and starting
						// applications.
						changedServerState(JeusServerState.STANDBY);

						if (!serverOptionParser.isStandby()) {
							invocationSuccessful = invokeMethod("BEFORE_DEPLOY") && invocationSuccessful;

							serverMBean.sendNotification("jeus.enginecontainer.prestart",
									"container starting", null);

							// Called while this thread still holds serverStateLock; the lock is
							// reentrant, so the nested tryLock succeeds and its unlock releases
							// only the nested hold.
							boolean result = startOnStandby(serverOptionParser.isStartForce(), invocationSuccessful);
							int retryCount = getMaxRetryOnStandByCount();

							// A failed first attempt schedules RetryOnStandByTask with the retry
							// interval as both initial delay and period; the task cancels itself
							// on success, on RUNNING, or after the retry count is used up.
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
					// Runs whether boot succeeded or failed, recording the config file's
					// last-modified time.
					installConfigModifyInfo();
				}
			} finally {
				serverStateLock.unlock();
			}
		} else {
			logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "start", serverName, server.getServerState());
		}
	}

	/**
	 * Also called by RetryOnStandByTask. It proceeds only from STANDBY, distributes libraries and
	 * then applications, and starts applications only when the admin server answered (or the
	 * server is independent) and either force is set or nothing failed to distribute. A true
	 * result means distribution and startup ran; without force, failed lifecycle invocations still
	 * leave the state at STANDBY.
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
					// A configured dummy application is deployed on every call, including each
					// retry.
					if (configurationRoot != null) {
						SessionClusterDescriptor sessionClusterDescriptor = configurationRoot.getDomainDescriptor()
								.getSessionClusterDescriptor();

						if (sessionClusterDescriptor.getDummyApplicationType() != null) {
							DeployedApplicationType dummyApp = sessionClusterDescriptor.getDummyApplicationType();
							ApplicationDeploymentDescription appDescriptor = getDeploymentDescription(dummyApp);
							deploymentAdministrator.deploy(appDescriptor);
						}
					}

					// distribute only when some registered applications are not distributed yet
					if (registeredApplicationList.size() != distributedApplicationList.size()) {
						// Concurrent mode downloads plans and files up front and distributes in
						// parallel groups; otherwise applications are distributed one by one in
						// registration order.
						if (JeusAppProperties.CONCURRENT_BOOT_DEPLOY) {
							List<ApplicationDeploymentDescription> appDDList = downloadDeploymentPlansAndApplications(registeredApplicationList);
							distributeRegisteredApplicationsInParallel(appDDList);
						} else {
							distributeRegisteredApplications(registeredApplicationList);
						}
					}

					// True in independent mode or when the admin server accepted the state update;
					// false means the admin server could not be reached.
					boolean dasRunning = updateApplicationStateToDASOnBootTime();

					// Decision table: force or no failures, with the admin server reachable,
					// starts applications and returns true; unreachable admin server, or failures
					// without force, leaves STANDBY and returns false so the retry task tries
					// again.
					if (force || failedToDistributeApplicationList.isEmpty()) {
						if (dasRunning) {
							invocationSuccessful = postDistributeOnStart() && invocationSuccessful;
							UnifiedTransportServer.dumpUnifiedTransportServers();

							if (serverContext.isIndependentMode()) {
								logger.log(JeusMessage_Server._249_LEVEL, JeusMessage_Server._249);
							} else {
								logger.log(JeusMessage_Server._242_LEVEL, JeusMessage_Server._242);
							}

							// A failed lifecycle invocation keeps the server in STANDBY unless
							// start was forced; the method still returns true because startup
							// itself ran.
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

	/**
	 * Downloads every referenced deployment plan first and aborts with the failed plan names if
	 * any fails. Applications already DISTRIBUTED go straight to the distributed list and are left
	 * out of the result; others are split into files fetched from the admin server in parallel and
	 * ones resolved locally. The returned list follows registration order and may contain null for
	 * applications whose download failed; innerConcurrentDistribute skips those.
	 */
	private List<ApplicationDeploymentDescription> downloadDeploymentPlansAndApplications(
			List<DeployedApplicationType> registeredApplicationList) throws IOException, JeusDeploymentException {

		// A set, so a plan shared by several applications is downloaded once.
		Set<String> deploymentPlanNameSet = new HashSet<String>();
		for (DeployedApplicationType deployedApplicationType : registeredApplicationList) {
			if (deployedApplicationType.isSetPlan()) {
				deploymentPlanNameSet.add(deployedApplicationType.getPlan());
			}
		}
		Set<String> deploymentPlanNameSetDownloadFailed = deploymentAdministrator.downloadDeploymentPlans(
				deploymentPlanNameSet);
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
			if (state != null && state == ApplicationState.DISTRIBUTED) {
				if (!distributedApplicationList.contains(appDD)) {
					distributedApplicationList.add(appDD);
				}
				continue;
			}
			// Only applications reported by isDownloadAppFile are candidates for parallel
			// download; the rest are resolved right away, and a failed one adds null to the list.
			if (deploymentAdministrator.isDownloadAppFile(appDD)) {
				downloadableAppList.add(appDD);
			} else {
				ApplicationDeploymentDescription applicationDeploymentDescription = downloadApplication(appDD, false);
				noDownloadAppList.add(applicationDeploymentDescription);
			}
			orderedAppID.add(applicationId);
		}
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
			// A missing local copy is sent as an empty ApplicationFileInfo.
			if (!appFile.exists()) {
				appFileInfoMap.put(appId, new ApplicationFileInfo());
				continue;
			}
			appFileInfo.setLastModifiedTime(appFile.lastModified());
			appFileInfo.setFilesize(appFile.length());
			appFileInfoMap.put(appId, appFileInfo);
		}
		List<ApplicationDeploymentDescription> appListFromDas = domainAppMBean.getDownloadableApplication(appFileInfoMap);

		// When the admin server returns fewer applications than were asked about, each one it left
		// out is resolved locally; for example with 4 asked and 3 returned, the missing one goes
		// through downloadApplication and joins the no-download list.
		if (appListFromDas.size() < appFileInfoMap.size()) {
			for (ApplicationDeploymentDescription appDD : downloadableAppList) {
				int idx = appListFromDas.indexOf(appDD);
				if (idx < 0) {
					downloadApplication(appDD, false);
					noDownloadAppList.add(appDD);
				}
			}
		}
		// DownloadAppTask fetches the returned applications in parallel and merges everything back
		// into registration order.
		return new DownloadAppTask(appListFromDas, noDownloadAppList, orderedAppID).compute();
	}

	/**
	 * Order matters: applications start, AFTER_DEPLOY runs, engines not yet running start, and
	 * only then do the transport servers start; READY is invoked last. The result is false if
	 * AFTER_DEPLOY or READY reported a failure.
	 */
	private boolean postDistributeOnStart() throws Exception {
		startupApplications();

		boolean invocationSuccessful = true;

		invocationSuccessful = invokeMethod("AFTER_DEPLOY") && invocationSuccessful;

		for (JeusEngine jeusEngine : jeusEngines) {
			if (!jeusEngine.isRunning()) {
				jeusEngine.startEngine();
			}
		}

		// A transport server that fails to start aborts the rest; Errors and other non-Exception
		// throwables are wrapped so startOnStandby's catch sees them and falls back to STANDBY.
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
			// Only managed servers react to servers being added or removed through this handler.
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

		// One observer per domain-level lifecycle invocation class, given a query template and the
		// class name that selects that class's configuration entry.
		for (LifecycleInvocationType lifecycleInvocationType: JEUSConfigurationRoot.getInstance().getDomainDescriptor().getLifecycleInvocationList()) {
			ConfigurationManagerAgentService.addDomainListener(new LifecycleInvocationTypeObserver("lifecycleInvocation.{? className == '%s' }",
					lifecycleInvocationType.getClassName()));
		}

		ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(new LifecycleInvocationTypeInServerTypeAddAndRemoveHandler()));

		// Same for the lifecycle invocations configured on this server's own entry, selected by
		// server name and class name.
		for (LifecycleInvocationType lifecycleInvocationType: JEUSConfigurationRoot.getInstance().getServerDescriptor().getLifecycleInvocationList()) {
			ConfigurationManagerAgentService.addDomainListener(new LifecycleInvocationTypeObserver("servers.server.{? name == '%s' }.lifecycleInvocation.{? className == '%s' }",
					JeusEnvironment.getCurrentServerName(), lifecycleInvocationType.getClassName()));
		}

		addConnectorSourceObservers();

		String currentClusterName = JeusEnvironment.currentServerContext().getClusterName();

		// Cluster-level lifecycle observers apply only when this server belongs to a cluster; the
		// cluster's invocations come from this server's descriptor.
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

	/**
	 * One handler for connectors being added or removed, plus one observer per external-source
	 * connector already configured, keyed by its resource adapter module id.
	 */
	private void addConnectorSourceObservers() {
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory
				.getObserver(new ConnectorTypeAddAndRemoveHandler()));
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		DomainType domainType = domainDesc.getDomainType();
		if (domainType.isSetResources()) {
			ResourcesType resources = domainType.getResources();
			if (resources.isSetExternalSource()) {
				ExternalSourceType externalSources = resources.getExternalSource();
				for (ConnectorType connector : externalSources.getConnector()) {
					String resourceAdapterModuleId = connector.getResourceAdapterModuleId();
					ConfigurationManagerAgentService.addDomainListener(new ConnectorTypeObserver(resourceAdapterModuleId));
				}
			}
		}
	}
	
	/**
	 * System Clustering Framework 를 초기화하고 DAS 생명주기 리스너를 등록한다.
	 *
	 * @param domainDesc domain descriptor
	 *
	 * @throws JeusServerException if failed to start service
	 */
	protected void initializeSCF(JEUSDomainDescriptor domainDesc) throws JeusServerException {
		try {
			// initialize system clustering framework
			JEUSGroupManagementService.initializeSCF(domainDesc, false);
			JEUSGroupManagementService.getDomainSCFContext().registerListener(new AdminServerLifeCycleListener());
		} catch (Throwable t) {
			throw new JeusServerException("failed to initialize System Clustering Framework", t);
		}
	}

	/**
	 * descriptor 에 정의된 engine 들을 모두 생성한다.
	 *
	 * @throws JeusServerException if failed to create engine
	 */
	private void createEngines(JEUSServerDescriptor serverDesc) throws JeusServerException {
		// Engines are created in the descriptor's order, which is also the order jeusEngines keeps
		// for reverse shutdown.
		List<JeusEngineType> enginesList = serverDesc.getEngineTypeList();
		for (JeusEngineType engineType : enginesList) {
			createEngine(engineType);
		}
	}

	/**
	 * descriptor에 정의된 engine들을 모두 prevalidate한다.
	 *
	 * @param serverDesc 서버 디스크립터
	 *
	 * @throws JeusServerException 지정된 엔진을 검증하지 못했을때
	 */
	private void validateEngines(JEUSServerDescriptor serverDesc) throws JeusServerException {
		// Validates each configured engine type without keeping an engine; the first failure
		// aborts start.
		List<JeusEngineType> enginesList = serverDesc.getEngineTypeList();
		for (JeusEngineType engineType : enginesList) {
			validateEngines(engineType);
		}
	}

	/**
	 * engineType 에 지정된 engine 을 prevalidate 한다.
	 *
	 * @param engineType 쓰레드가 검증할 엔진타입
	 *
	 * @throws JeusServerException engine 을 검증하지 못한 경우
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void validateEngines(JeusEngineType engineType) throws JeusServerException {
		// A throwaway engine is instantiated reflectively only to run validateEngine, and only
		// when that engine type is not already on. An unsupported type throws inside the try and
		// is rewrapped by the catch as a validation failure.
		JeusEngine engine = null;
		try {
			// send the message that starting jeus engine validation
			serverMBean.sendNotification("jeus.engine.prevalidate", "engine is validating", engineType.toString());

			if (engineType == JeusEngineType.SERVLET) {
				if (!webEngineOn.get()) {
					Class<?> clazz = Class.forName("jeus.servlet.engine.WebContainer");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else if (engineType == JeusEngineType.EJB) {
				if (!ejbEngineOn.get()) {
					Class<?> clazz = Class.forName("jeus.ejb.EJBEngine");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else if (engineType == JeusEngineType.JMS) {
				if (!jmsEngineOn.get()) {
					Class clazz = Class.forName("jeus.jms.server.JMSEngine");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else {
				throw new JeusServerException(JeusMessage_Server._111, engineType.toString());
			}

			logger.log(JeusMessage_Server._113_LEVEL, JeusMessage_Server._113, engineType);

			serverMBean.sendNotification("jeus.engine.postvalidate.success", "succeeded to validate engine", engineType);
		} catch (Throwable t) {
			// If the failure notification itself fails it is only logged, so the original
			// validation failure is still the one thrown.
			try {
				serverMBean.sendNotification("jeus.engine.postvalidate.fail", "failed to validate engine",
						new Object[] { engineType, t });
			} catch (Throwable te) {
				logger.log(JeusMessage_Server1._470_LEVEL, JeusMessage_Server1._470, engineType, te);
			}
			throw new JeusServerException(JeusMessage_Server._154, engineType.toString(), t);
		}
	}

	/**
	 * engineType 에 지정된 engine 을 생성한다. - 현재 지원되는 엔진은 3가지이다 -> WEB, EJB, JMS 이들 엔진은 JVM 에서 하나의
	 * 엔진만 생성할수 있다 (엔진의 타입을 통해 관리)
	 *
	 * @param engineType 쓰레드가 띄울 엔진타입
	 *
	 * @return 생성된 JeusEngine 객체 (WEB, EJB 또는 JMS engine 중 하나) 또는 이미 생성된 객체
	 *
	 * @exception JeusServerException engine 을 생성하지 못한 경우
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public JeusEngine createEngine(JeusEngineType engineType) throws JeusServerException {
		// Creates the engine for a type at most once per JVM: the per-type lock and static flag
		// make a second caller return the engine already stored. The flag is set only after
		// createEngine succeeds, so a failed attempt leaves it false and a later call tries again.
		JeusEngine engine = null;
		try {
			// send the notification that jeus engine is booting
			serverMBean.sendNotification("jeus.engine.preboot", "engine is booting", engineType.toString());

			List<String> args = new ArrayList<String>();
			// First argument is the server name, "_" and the engine type, for example server1_
			// followed by the type's text; the web engine additionally receives the base transport
			// server's name.
			args.add(JeusEnvironment.getCurrentServerName() + "_" + engineType);
			if (engineType == JeusEngineType.SERVLET) {
				synchronized (webEngineOnLock) {
					if (!webEngineOn.get()) {
						Class<?> clazz = Class.forName("jeus.servlet.engine.WebContainer");
						engine = (JeusEngine) clazz.newInstance();
						args.add(getBaseUnifiedTransportServer().getName());
						engine.createEngine(args);
						// Set under the lock before the admin server is told, so a concurrent
						// caller that gets the lock next finds the flag already set.
						webEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						webEngine = engine;
						addEngine(engine);
					} else {
						engine = webEngine;
					}
				}
			} else if (engineType == JeusEngineType.EJB) {
				synchronized (ejbEngineOnLock) {
					if (!ejbEngineOn.get()) {
						Class<?> clazz = Class.forName("jeus.ejb.EJBEngine");
						engine = (JeusEngine) clazz.newInstance();
						engine.createEngine(args);
						ejbEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						ejbEngine = engine;
						addEngine(engine);
					} else {
						engine = ejbEngine;
					}
				}
			} else if (engineType == JeusEngineType.JMS) {
				synchronized (jmsEngineOnLock) {
					if (!jmsEngineOn.get()) {
						Class clazz = Class.forName("jeus.jms.server.JMSEngine");
						engine = (JeusEngine) clazz.newInstance();
						engine.createEngine(args);
						jmsEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						jmsEngine = engine;
						addEngine(engine);
					} else {
						engine = jmsEngine;
					}
				}
			} else {
				throw new JeusServerException(JeusMessage_Server._111, engineType.toString());
			}

			logger.log(JeusMessage_Server._112_LEVEL, JeusMessage_Server._112, engineType);

			// send the notification that jeus engine has started
			serverMBean.sendNotification("jeus.engine.postboot.success", "succeeded to start engine", engineType);

			return engine;
		} catch (Throwable t) {
			try {
				// send the notification that jeus engine failed to start
				serverMBean.sendNotification("jeus.engine.postboot.fail", "failed to start engine",
						new Object[] { engineType, t });
			} catch (Throwable te) {
				logger.log(JeusMessage_Server1._471_LEVEL, JeusMessage_Server1._471, engineType, te);
			}
			throw new JeusServerException(JeusMessage_Server._155, engineType.toString(), t);
		}
	}
	
	private void addEngine(JeusEngine engine){
		if(engine != null){
			jeusEngines.add(engine);
		}
	}

	/**
	 * 배포되었지만 deploy 가 아직 완료되지 않아 deployed state 는 아니지만 배포된 경우를 위하여 추가한다.
	 * 배포된 application 리스트를 업데이트하는 것은 여기서 하되, (그 외의 곳은 리스트 업데이트하지 말것)
	 * undeploy 하는 쪽에서는 distributed 리스트의 application 도 체크해야 한다.
	 * (deployed 리스트만 뒤질 경우 deploy가 아직 완료되지 않은 application 을 unlistenAll 하지 못할수있다.)
	 */
	public void addApplication(ApplicationDeploymentDescription applicationDesc) {
		// Idempotent by equals; a description that succeeds after an earlier failure is moved out
		// of the failed list and that recovery is logged.
		if (!distributedApplicationList.contains(applicationDesc)) {
			distributedApplicationList.add(applicationDesc);
		}
		if (failedToDistributeApplicationList.remove(applicationDesc)) {
            logger.log(JeusMessage_Server._301_LEVEL, JeusMessage_Server._301, applicationDesc.getApplicationId());
        }
	}

	/**
	 * undeploy 함으로써 리스트에서 application 을 없애는건 여기서 하되
	 * 그 외의 곳은 리스트 업데이트하지 말아야 한다.
	 */
	public void removeApplication(ApplicationDeploymentDescription applicationDesc) {
		// Removes the description from both lists so undeploy leaves no trace in either.
		distributedApplicationList.remove(applicationDesc);
		failedToDistributeApplicationList.remove(applicationDesc);

	}

	/**
	 * 배포된 library 리스트를 업데이트하는 것은 여기서 하되,
     * (그 외의 곳은 리스트 업데이트하지 말것)
	 */
	public void addLibrary(LibraryDeploymentDescription libraryDesc) {
		// Library counterpart of addApplication: marks the library distributed and clears any
		// earlier failure record.
		distributedLibraryList.add(libraryDesc);
		failedToDistributeLibraryList.remove(libraryDesc);
	}

	/**
	 * undeploy 함으로써 리스트에서 library 를 없애는건 여기서 하되,
     * (그 외의 곳은 리스트 업데이트하지 말아야 한다.)
	 */
	public void removeLibrary(LibraryDeploymentDescription libraryDesc) {
		distributedLibraryList.remove(libraryDesc);
		failedToDistributeLibraryList.remove(libraryDesc);
	}

	/**
	 * 서버 상태 변경을 DAS 에 알린다.
	 *
	 * @param newState 새 서버 상태
	 */
	public void changedServerState(JeusServerState newState) {
		// The volatile state is updated first and then reported; note that the opcode sent is read
		// back through the static instance rather than from newState.
		serverState = newState;
		if (logger.isLoggable(JeusMessage_Server._248_LEVEL)) {
			logger.log(JeusMessage_Server._248_LEVEL, JeusMessage_Server._248, newState);
		}

		// op 0: server state changed
		sendMsgToDas((byte) 0, new byte[] { server.getServerState().getOpcode() });
	}

	/**
	 * engine 상태 변경을 DAS 에 알린다.
     * <pre>
     *  알리기 위하여 scf message 를 전송한다.
	 * </pre>
	 *
	 * @param type 기동된 engine 타입
	 */
	private void notifyEngineStateToDAS(JeusEngineType type) {
		if (domainLogger.isLoggable(JeusMessage_Domain._201_LEVEL)) {
			domainLogger.log(JeusMessage_Domain._201_LEVEL, JeusMessage_Domain._201, type.getName(), server.getServerName());
		}
		// op 1: engine started
		sendMsgToDas((byte) 1, new byte[] { type.getOpcode() });
	}

	/**
	 * 새로운 DomainAdminServer(DAS) 설정을 적용한다.
	 *
	 * @param newDasName 새 DAS 이름
	 */
	private void setDasName(String newDasName) {
		this.dasName = newDasName;
	}

	/**
	 * dasName에 지정된 DomainAdminServer (DAS) 에 scf message 를 전송한다.
	 *
	 * @param op
	 *            0 이면 서버 상태 변경, 1 이면 engine 기동 메시지이다.
	 * @param message state or engine type in byte[]
	 */
	private void sendMsgToDas(byte op, byte[] message) {
		// Reporting is best effort: nothing is sent without a server context, in independent mode,
		// without an SCF context, or when the admin server is not an alive SCF member, and an
		// IOException is only logged, so a state change never fails because of it.
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		if (serverContext == null || serverContext.isIndependentMode()) {
			return;
		}
		SCFContext scfContext = JEUSGroupManagementService.getDomainSCFContext();
		if (scfContext == null) {
			return;
		}

		/* read dasName only once */
		String curDasName = dasName;

		if (scfContext.isMemberAlive(curDasName) == false) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._104_LEVEL)) {
				logger.log(JeusMessage_Server._104_LEVEL, JeusMessage_Server._104);
			}
			return;
		}

		// Wire layout is one op byte followed by the payload; a state change to opcode 3, for
		// example, is sent as {0, 3}.
		byte[] messages = new byte[message.length + 1];
		messages[0] = op;
		System.arraycopy(message, 0, messages, 1 , message.length);
		try {
			scfContext.sendMessage("DomainAdminServer", curDasName, messages);
			switch (op) {
			// Confirmations are logged only on managed servers; the admin server does not log
			// messages it sends to itself.
			case 0:
				if (domainLogger.isLoggable(JeusMessage_Domain._100_LEVEL) && !serverContext.isAdminServer()) {
					domainLogger.log(JeusMessage_Domain._100_LEVEL, JeusMessage_Domain._100, server.getServerName()
							, server.getServerState());
				}
				break;
			case 1:
				if (domainLogger.isLoggable(JeusMessage_Domain._112_LEVEL) && !serverContext.isAdminServer()) {
					// The single payload byte is turned back into an engine type for the log line.
					domainLogger.log(JeusMessage_Domain._112_LEVEL, JeusMessage_Domain._112, server.getServerName()
							, JeusEngineType.getEngineType(message[0]));
				}
				break;
			}
		} catch (IOException e) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._103_LEVEL)) {
				logger.log(JeusMessage_Server._103_LEVEL, JeusMessage_Server._103);
			}
		}
	}

    /**
     * Updates every matching entry in both lists by equals, because the instance stored there may
     * differ from the one passed in.
     */
    public void setOnlyDistributeApplication(
            ApplicationDeploymentDescription applicationDescriptor, boolean onlyDistribute) {
        for(ApplicationDeploymentDescription desc : distributedApplicationList) {
            if(desc.equals(applicationDescriptor)) {
                desc.setOnlyDistribute(onlyDistribute);
            }
        }
        for(ApplicationDeploymentDescription desc : failedToDistributeApplicationList) {
            if(desc.equals(applicationDescriptor)) {
                desc.setOnlyDistribute(onlyDistribute);
            }
        }
    }

    /**
     * Same matching rule as setOnlyDistributeApplication, applied to the application state.
     */
    public void setApplicationState(ApplicationDeploymentDescription physicalAppDesc, ApplicationState state) {
        for(ApplicationDeploymentDescription desc : distributedApplicationList) {
            if(desc.equals(physicalAppDesc)) {
                desc.setApplicationState(state);
            }
        }
        for(ApplicationDeploymentDescription desc : failedToDistributeApplicationList) {
            if(desc.equals(physicalAppDesc)) {
                desc.setApplicationState(state);
            }
        }
    }

    /**
     * Initialize the ORB manager. The initial states of the container ORB and
     * native ORB are set as needed.
     */
    private void initORBManager(JEUSServerDescriptor serverDesc) throws JeusException {
        EnableInteropType enableInteropType = serverDesc.getEnableInterop();
        // Interoperability is on exactly when the enable-interop element is present, and its SSL
        // configuration is passed only in that case.
        boolean enableInterop = enableInteropType != null;
        ServerORBManager.initContainerORB(enableInterop, (enableInterop ? enableInteropType.getInteropSslConfig() : null));
    }

    /**
     * Prints server information.
     */
    private void printServerInfo() {
        // The version line is always logged; Java runtime, server identity and PID lines only at
        // their configured levels.
        logger.log(JeusMessage_Server._0_LEVEL, JeusMessage_Server._0, JeusVersion.getVersion(), JeusVersion.getFullVersion());

        if (logger.isLoggable(JeusMessage_Server._1_LEVEL)) {
            String specVersion = System.getProperty("java.specification.version");
            String runtimeVersion = System.getProperty("java.runtime.version");
            String vendor = System.getProperty("java.vm.vendor");
            logger.log(JeusMessage_Server._1_LEVEL, JeusMessage_Server._1, new Object[]{specVersion, runtimeVersion, vendor});
        }

        if (logger.isLoggable(JeusMessage_Server._2_LEVEL)) {
            logger.log(JeusMessage_Server._2_LEVEL, JeusMessage_Server._2, new Object[]{getDomainName(), getServerName(), listenPort, CUtility.thisProcessPID});
        }

        logger.log(JeusMessage_Server._4_LEVEL, JeusMessage_Server._4, Calendar.getInstance().getTimeZone().getDisplayName());
    }

    /**
     * Handle exceptions throws while JEUS server boot process is running.
     */
    private void handleException(int processedStep, Throwable ex) throws JeusServerException {
        // The undeploy hooks run even when no application was deployed; their failure is logged
        // and does not stop the cleanup.
        if (!invokeMethod("BEFORE_UNDEPLOY")) {
            if (logger.isLoggable(JeusMessage_Server._72_LEVEL)) {
                logger.log(JeusMessage_Server._72_LEVEL, JeusMessage_Server._72);
            }
        }

        // -1 is also what downServer receives from downServerForcibly, so applications are shut
        // down without a waiting budget.
        shutdownApplications(-1L);

        if (!invokeMethod("AFTER_UNDEPLOY")) {
            if (logger.isLoggable(JeusMessage_Server._72_LEVEL)) {
                logger.log(JeusMessage_Server._72_LEVEL, JeusMessage_Server._72);
            }
        }

        // Worked cases: a failure while starting the transaction manager is step 3, so only boot
        // services, the server MBean and JMX are stopped; a failure in deploySystemApp is step 8,
        // so the transaction manager is stopped first and then the step-3 cleanup runs; a failure
        // before the ORB step is step 0 and skips both.
        switch (processedStep) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    stopTransactionManagerService();
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Server._75_LEVEL)) {
                        logger.log(JeusMessage_Server._75_LEVEL, JeusMessage_Server._75, t);
                    }
                }
                // fall through to stop the life cycle services as well

            case 3:
                try {
                    stopJeusLifeCycleServices();
                    if (serverMBean != null) {
                        serverMBean.destroyMBean();
                    }
                    if (isJMXManagerStarted) {
                        JMXManager.stop();
                    }
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_Server._76_LEVEL)) {
                        logger.log(JeusMessage_Server._76_LEVEL, JeusMessage_Server._76, t);
                    }
                } finally {
                    isJMXManagerStarted = false;
                }
                break;

            default:
                break;
        }

        // Ends in SHUTDOWN and always throws: the original JeusServerException is rethrown as is,
        // anything else is wrapped with the server name.
        logger.flush();
        changedServerState(JeusServerState.SHUTDOWN);

        if (ex instanceof JeusServerException) {
            throw (JeusServerException) ex;
        } else {
            throw new JeusServerException(JeusMessage_Server._79, serverName, ex);
        }
    }

    /**
     * Initialize and apply logger configuration of the JEUS server.
     *
     * @throws JeusServerException if any exception occurs
     */
    private void initJeusServerLogger() throws JeusServerException {
        // acquire lock
        acquireServerLock();

        // initialize the logger
        JEUSServerDescriptor serverDescriptor = JEUSConfigurationRoot.getInstance().getServerDescriptor();
        // acquireServerLock runs before this try, so a held lock surfaces as JeusRuntimeException
        // rather than being wrapped as a logger failure.
        try {
            if (serverDescriptor == null) {
                throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
            }

            // Each system-logging entry configures a logger of the same name: names starting with
            // "jeus" through JeusLogger, others through java.util.logging, all relative to the
            // canonical server log directory.
            List<SystemLoggingType> systemLogging = serverDescriptor.getSystemLoggingList();

            for (SystemLoggingType logging : systemLogging) {
                String loggerName = logging.getName();
                ServerContext serverCtx = JeusEnvironment.currentServerContext();
                String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
                // config the logger named same with jeus or manually created system logger
                if (loggerName.startsWith("jeus")) {
                    Logger logger = JeusLogger.getLogger(loggerName);
                    // 최상위 로거에 작업시에는 상태로거를 init시켜준다.
                    if (loggerName.equals("jeus")) {
                        Logger statusLogger =
                                JeusLogger.getLogger("jeus.logger.status");
                        JeusLoggerConfiguration.configLogger(statusLogger,
                                logging, RootClassLoaderHelper.loader,
                                baseDir);
                    }

                    JeusLoggerConfiguration.configLogger(logger, logging, RootClassLoaderHelper.loader, baseDir);
                } else
                    // config other loggers
                {
                    Logger logger = Logger.getLogger(loggerName);
                    JeusLoggerConfiguration.configLogger(logger, logging, RootClassLoaderHelper.loader, baseDir);
                }
                // Every configured logger gets an observer for its own settings and one for its
                // handler list; a single add-and-remove handler covers loggers added or removed
                // later.
                ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                        new SystemLoggingTypeModifyHandler(loggerName)));

                ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                        new HandlerTypeListModifyHandler(loggerName)));
            }

            ConfigurationManagerAgentService.addDomainListener(ObserverFactory.getObserver(
                    new SystemLoggingTypeAddAndRemoveHandler()));

            // Raw standard-output logging defaults to on and is turned off only when the server
            // entry sets it explicitly.
            boolean logStdoutToRawFormat = true;
            if (serverDescriptor.getServerType().isSetLogStdoutToRawFormat()) {
                logStdoutToRawFormat = serverDescriptor.isLogStdoutToRawFormat();
            }
            SimpleFormatter.setLogStdoutToRawFormat(logStdoutToRawFormat);
        } catch (Throwable e) {
            throw new JeusServerException("failed to initialize jeus logger", e);
        }
    }

    // Check if only one JEUS server is using its specific server name.
    private void acquireServerLock() {
        // The lock can be disabled by property; then no lock file is created and a second process
        // with the same server name is not stopped here.
        if (JeusServerProperties.DISABLE_SERVER_DOT_LCK) {
            // if disable lock file creation, then just return
            return;
        }
        String tmpDirPath = serverContext.getTmpDirPath();
        File tmpdir = new File(tmpDirPath);
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }

        // The lock file is named after the server, for example server1.lck in the server's tmp
        // directory, which is created if missing.
        lockFile = new File(tmpdir, serverName + ".lck");
        if (!lockManager.acquireLock(lockFile)) {
            throw new JeusRuntimeException(JeusMessage_Server._81, lockFile.getAbsolutePath());
        }
        if (logger.isLoggable(JeusMessage_Server._82_LEVEL)) {
            logger.log(JeusMessage_Server._82_LEVEL, JeusMessage_Server._82, lockFile);
        }
    }

    /**
     * <codE>ServerLifeCycleListener</code> is the listener class for receiving
     * JOIN and FAIL event from Administration Server.
     */
    private class AdminServerLifeCycleListener extends ServerLifeCycleListener {

        /**
         * Reacts only to failures of the member named by dasName; a dependent server then switches
         * to INDEPENDENT, which also stops sendMsgToDas from sending.
         */
        @Override
        public void doFailure(Fail event) {
            if (isDasEvent(event)) {
                if (domainLogger.isLoggable(JeusMessage_Domain._110_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._110_LEVEL, JeusMessage_Domain._110);
                }
                if (!serverContext.isIndependentMode()) {
                    serverContext.setServerMode(ServerModeType.INDEPENDENT);
                    if (domainLogger.isLoggable(JeusMessage_Domain._104_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._104_LEVEL, JeusMessage_Domain._104, serverName);
                    }
                }
            }
        }

        /**
         * On an admin-server join the server info is pushed to the admin's domain MBean, ignoring
         * any error. Full resynchronization happens only if this server had become independent or
         * the event is a rejoin.
         */
        @Override
        public void doJoin(Join event) {
            if (isDasEvent(event)) {
                try {
                    Object[] serverInfo = J2EEServer.getInstance().getServerInfo();
                    ObjectName objectName = getDomainMBeanObjectName();
                    MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
                    J2EEDomainMBean j2EEDomain = MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn, objectName, J2EEDomainMBean.class, false);
                    j2EEDomain.setServerInfo(serverName,serverInfo);
                } catch (Exception e) {
                    //ignores
                }

                if (serverContext.isIndependentMode() || event.isRejoin()) {
                    communicateWithDas(event.getConcerned().getAddress());
                }
            }
        }

        /**
         * A graceful leave of the admin server is handled like a failure, with a different log
         * message.
         */
        @Override
        public void doLeave(Leave event) {
            if (isDasEvent(event)) {
                if (domainLogger.isLoggable(JeusMessage_Domain._110_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._110_LEVEL, JeusMessage_Domain._110);
                }
                if (!serverContext.isIndependentMode()) {
                    serverContext.setServerMode(ServerModeType.INDEPENDENT);
                    if (domainLogger.isLoggable(JeusMessage_Domain._102_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._102_LEVEL, JeusMessage_Domain._102, serverName);
                    }
                }
            }
        }

        /**
         * The mode is set to DEPENDENT first because sendMsgToDas does nothing in independent
         * mode; then the current state is sent, configuration is resynchronized, and applications
         * are either resynchronized or just reported. Any failure puts the server back into
         * INDEPENDENT.
         */
        private void communicateWithDas(SocketID socketID) {
            serverContext.setServerMode(ServerModeType.DEPENDENT);
            if (domainLogger.isLoggable(JeusMessage_Domain._101_LEVEL)) {
                domainLogger.log(JeusMessage_Domain._101_LEVEL, JeusMessage_Domain._101, serverName);
            }

            // (1) send current server stage to DAS
            sendMsgToDas((byte) 0, new byte[]{server.getServerState().getOpcode()});

            // login
            SecurityCommonService.loginWithRuntimeException(
                    Subject.makeSubject(
                            "SYSTEM_DOMAIN",
                            loginUserName,
                            loginPassword));

            try {
                // (2) synchronize configuration with DAS
                resyncConfiguration(socketID);

                JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
                JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

                if (domainDesc.isEnableToResynchronizeApplications()) {
                    // (3) synchronize application with DAS by using deployment
                    // services.
                    if (domainLogger.isLoggable(JeusMessage_Domain._106_LEVEL)) {
                        domainLogger.log(JeusMessage_Domain._106_LEVEL, JeusMessage_Domain._106, serverName);
                    }
                    resyncApplication();
                } else {
                    updateApplicationStateToDASOnBootTime();
                }
            } catch (Exception e) {
                // synchronization application has failed abnormally
                if (domainLogger.isLoggable(JeusMessage_Domain._105_LEVEL)) {
                    domainLogger.log(JeusMessage_Domain._105_LEVEL, JeusMessage_Domain._105, serverName, e);
                }

                // change server mode to independent
                serverContext.setServerMode(ServerModeType.INDEPENDENT);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }

        /**
         * Compares the event member's name with the current dasName, so events about other servers
         * are ignored.
         */
        private boolean isDasEvent(Event event) {
            String serverName = event.getConcerned().getName();
            return serverName.equals(Server.this.dasName);
        }

        /**
         * Synchronize application
         */
        private void resyncApplication() {
            // Only a RUNNING server resynchronizes applications. Steps: refresh flags from the
            // admin server, undeploy what it undeployed, stop only-distribute applications, retry
            // failed ones, drop failed ones it undeployed, then redeploy applications whose plan
            // or file changed.
            if (!isRunning()) {
                return;
            }

            List<ApplicationDeploymentDescription> undeployedAppList = new ArrayList<>();
            // Refreshes the undeployed, only-distribute, staging and path values from the admin
            // server first, so the checks below see its current view.
            updateApplicationStateToDASOnReSynchTime();

            // If DAS has undeployed the application, application should be
            // undeployed.
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    if (deploymentDescription.isUndeployed()) {
                        Server.this.deploymentAdministrator.undeploy(deploymentDescription, false);

                        // Cannot remove application from distributeApplication
                        // array at the time,
                        // because this loop will do other works.
                        undeployedAppList.add(deploymentDescription);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_Server._302_LEVEL)) {
                        logger.log(JeusMessage_Server._302_LEVEL, JeusMessage_Server._302, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._302, deploymentDescription
                                .getApplicationId());
                    }
                }

                // If the application was "only distributed" application,
                // application should be stopped.
                try {
                    // An application marked only-distribute by the admin server must not keep
                    // running, so it is stopped here.
                    if (deploymentDescription.isOnlyDistribute()) {
                        if (logger.isLoggable(JeusMessage_Server._303_LEVEL)) {
                            logger.log(JeusMessage_Server._303_LEVEL, JeusMessage_Server._303, deploymentDescription
                                    .getApplicationId());
                        }
                        Server.this.deploymentAdministrator.stop(deploymentDescription);
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_Server._304_LEVEL)) {
                        logger.log(JeusMessage_Server._304_LEVEL, JeusMessage_Server._304, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._304, deploymentDescription
                                .getApplicationId());
                    }
                }
            }

            for (ApplicationDeploymentDescription deploymentDescription : undeployedAppList) {
                removeApplication(deploymentDescription);
            }

            // If failed to distribute applications are exist,
            // server will try to distribute these applications,
            // which have not been removed
            if (!failedToDistributeApplicationList.isEmpty()) {
                if (logger.isLoggable(JeusMessage_Server._305_LEVEL)) {
                    logger.log(JeusMessage_Server._305_LEVEL, JeusMessage_Server._305, failedToDistributeApplicationList);
                }
                // Collects the retries that succeeded; they are removed from the failed list only
                // after this loop finishes.
                List<ApplicationDeploymentDescription> distributedFailedAppList = new CopyOnWriteArrayList<>();

                // distribute all applications in failedToDistributeApplications
                for (ApplicationDeploymentDescription deploymentDescription : failedToDistributeApplicationList) {
                    try {
                        // If the application is is already removed,
                        // don't perform distribute operation
                        if (deploymentDescription.isUndeployed()) {
                            // An application the admin server has undeployed is not retried; the
                            // cleanup loop further down removes it.
                            continue;
                        }
                        Server.this.deploymentAdministrator.distribute(deploymentDescription);

                        // undeployed된 후 distribute가 실패한 application인 경우
                        if (!distributedApplicationList.contains(deploymentDescription)) {
                            distributedApplicationList.add(deploymentDescription);
                        }

                        distributedFailedAppList.add(deploymentDescription);
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Server._306_LEVEL)) {
                            logger.log(JeusMessage_Server._306_LEVEL, JeusMessage_Server._306, deploymentDescription.getApplicationId(), e);
                        } else {
                            logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._306,
                                    deploymentDescription.getApplicationId());
                        }
                    }
                }

                // Additional job performs for succeeded application distributes.
                for (ApplicationDeploymentDescription deploymentDescription : distributedFailedAppList) {
                    try {
                        // Remove succeeded application
                        failedToDistributeApplicationList.remove(deploymentDescription);

                        if (deploymentDescription.isOnlyDistribute()
                                && serverState == JeusServerState.RUNNING) {
                            Server.this.deploymentAdministrator.start(deploymentDescription);
                        }
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Server._307_LEVEL)) {
                            logger.log(JeusMessage_Server._307_LEVEL, JeusMessage_Server._307, deploymentDescription.getApplicationId(),
                                    e);
                        } else {
                            logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._307, deploymentDescription
                                    .getApplicationId());
                        }
                    }
                }
            }

            // If the application was failed to distribute and it is removed
            // in DAS site,
            // It should be removed from failed-to-distribute application list.
            for (ApplicationDeploymentDescription deploymentDescription : failedToDistributeApplicationList) {
                if (deploymentDescription.isUndeployed()) {
                    removeApplication(deploymentDescription);
                }
            }

            // If deployment-plan or application bination are changed,
            // application should be redeployed with new deployable file or
            // new deployment-plan.
            Set<String> changedDeploymentPlanSet = new HashSet<>();
            // A plan whose download reports a change is remembered by name, so every application
            // using that plan is redeployed below.
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    if (deploymentAdministrator.downloadDeploymentPlan(deploymentDescription)) {
                        changedDeploymentPlanSet.add(deploymentDescription.getDeploymentPlanName());
                    }
                } catch (Exception exception) {
                    if (logger.isLoggable(JeusMessage_Server._821_LEVEL)) {
                        logger.log(JeusMessage_Server._821_LEVEL, JeusMessage_Server._821, deploymentDescription.getDeploymentPlanName(), exception);
                    }
                }
            }

            List<ApplicationDeploymentDescription> changedAppList = new CopyOnWriteArrayList<>();
            for (ApplicationDeploymentDescription deploymentDescription : distributedApplicationList) {
                try {
                    // Redeploy when the application file changed or its plan changed. A
                    // JeusDeploymentException puts the application on the failed list; after the
                    // loop, applications that both changed and failed are removed from the
                    // distributed list, so such an application ends up only in the failed list.
                    boolean needToRedeploy = deploymentAdministrator.downloadAppFile(deploymentDescription)
                            || changedDeploymentPlanSet.contains(deploymentDescription.getDeploymentPlanName());
                    if (needToRedeploy) {
                        if (logger.isLoggable(JeusMessage_Server._815_LEVEL)) {
                            logger.log(JeusMessage_Server._815_LEVEL, JeusMessage_Server._815, deploymentDescription.getApplicationId());
                        }
                        changedAppList.add(deploymentDescription);
                        deploymentAdministrator.redeploy(deploymentDescription);
                    }
                } catch (Exception e) {
                    if (e instanceof JeusDeploymentException) {
                        failedToDistributeApplicationList.add(deploymentDescription);
                    }
                    if (logger.isLoggable(JeusMessage_Server._816_LEVEL)) {
                        logger.log(JeusMessage_Server._816_LEVEL, JeusMessage_Server._816, deploymentDescription.getApplicationId(), e);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, JeusMessage_Server._816, deploymentDescription.getApplicationId());
                    }
                }
            }

            changedAppList.stream()
                    .filter(failedToDistributeApplicationList::contains)
                    .forEach(distributedApplicationList::remove);
        }

        /**
         * Synchronize configuration
         *
         * @throws Exception in case of failure
         */
        private void resyncConfiguration(SocketID socketID) throws Exception {
            // The admin server is addressed by the host and base port of the joining member's
            // socket id.
            HostInfo dasHostInfo = new HostInfo(socketID.getHost(), socketID.getBasePort());

            ConfigurationUtility.resynchronizeWithDas(dasHostInfo);
            if (logger.isLoggable(JeusMessage_Server._308_LEVEL)) {
                logger.log(JeusMessage_Server._308_LEVEL, JeusMessage_Server._308);
            }
        }
    }

	/**
	 * Initializes encryption from the domain's security directory. Unless the license type is 16
	 * it reads "user_password:" and "master_password:" lines from the per-server password file
	 * (the last occurrence of each wins) and deletes that file afterwards, whether reading worked
	 * or not. A command-line password takes precedence over the file's user password.
	 */
	private void initializeSecurityKeyAndPasswords(DomainContext domainContext, ServerOptionParser serverOptionParser) throws JeusServerException {
		EncryptionUtil.init(domainContext.getSecurityDirPath(), CommonProcessInitializer.PROVIDER);

		String masterPassword = null;

		if(LicenseUtil.getLicenseType() != 16) {
			File tempFile = null;
			tempFile = new File(domainContext.getPasswordFilePath(serverName));
			String userPassword = null;
			FileReader fr = null;
			BufferedReader br = null;

			try {
				fr = new FileReader(tempFile);
				br = new BufferedReader(fr);

				String readLine = null;

				while ((readLine = br.readLine()) != null) {
					if (readLine.startsWith("user_password:")) {
						userPassword = readLine.substring("user_password:".length());
						continue;
					}

					if (readLine.startsWith("master_password:")) {
						masterPassword = readLine.substring("master_password:".length());
						continue;
					}
				}
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_Security._119_LEVEL)) {
					logger.log(JeusMessage_Security._119_LEVEL, JeusMessage_Security._119, tempFile.getPath(), e);
				}

				// An unreadable password file aborts boot; the finally still closes the readers
				// and deletes the file.
				throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Security._119));
			} finally {
				try {
					if (br != null) {
						br.close();
					}

					if (fr != null) {
						fr.close();
					}
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_Security._119_LEVEL)) {
						logger.log(JeusMessage_Security._119_LEVEL, JeusMessage_Security._119, tempFile.getPath());
					}
				}finally{
					if(tempFile != null && tempFile.exists()){
						tempFile.delete();
					}
				}
			}

			if (serverOptionParser.getPassword() == null) {
				serverOptionParser.setPassword(userPassword);
			}
		}

		// For protected encryption a master-password property wins and must validate, otherwise
		// boot fails; without the property the encoded value from the file is used when present.
		if (EncryptionUtil.isProtected()) {
			String master = JeusSecurityProperties.MASTER_PASSWORD;

			if (master == null) {
				if (masterPassword != null)
					EncryptionUtil.setMasterPasswordEncoded(masterPassword);
			} else {
				if (!EncryptionUtil.masterPasswordValidation(master)) {
					if (logger.isLoggable(JeusMessage_Security._53_LEVEL)) {
						logger.log(JeusMessage_Security._53_LEVEL,
								"[ERROR] The master password is incorrect. Unable to use the secret keys in {0}.", EncryptionUtil.getSecretKeyPath());
					}

					throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Security._53, EncryptionUtil.getSecretKeyPath()));
				}
				
				EncryptionUtil.setMasterPassword(master);
			}
		}
		EncryptionUtil.cacheEncryptionInfo();		
	}

	/**
	 * Copies the security manager settings (retries, each security domain's name and
	 * configuration) into the master security environment, advertises this server's host and
	 * listen port as its single remote security endpoint, and installs security. Security is on
	 * unless the jeus.security.enable property is "false"; any Throwable is wrapped.
	 */
	private void installSecurity(JEUSDomainDescriptor domainDesc, JEUSServerDescriptor serverDesc) throws JeusServerException {
		// setup security infra within process
		try {
			DomainType domainType = domainDesc.getDomainType();
			Environment env = Environment.getMasterConfiguration();
			SecurityManagerType securityManagerType = null;
			if (domainType != null && domainType.isSetSecurityManager()) {
				securityManagerType = domainType.getSecurityManager();
			}
			if (securityManagerType != null) {
				if (securityManagerType.isSetConnectRetries()) {
					env.setRetries(securityManagerType.getConnectRetries());
				}
				SecurityDomainsType securityDomainsType = securityManagerType.getSecurityDomains();
				if (securityDomainsType != null) {
					List<SecurityDomainType> domains = securityDomainsType.getSecurityDomain();
					Iterator<SecurityDomainType> iter = domains.iterator();
					List<String> domainNames = new ArrayList<String>();
					while (iter.hasNext()) {
						SecurityDomainType securityDomainType = iter.next();
						domainNames.add(securityDomainType.getName());
						env.getDomainsInfoMap().put(securityDomainType.getName(), securityDomainType);
					}
					env.domains = domainNames.toArray(new String[domainNames.size()]);
				}
			}

			String[] hostList = new String[1];
			int[] portList = new int[1];
			int i = 0;
			hostList[i] = JeusEnvironment.currentServerContext().getLocalHostName();
			portList[i] = JeusEnvironment.currentServerContext().getListenPort();

			// Configurate Remote Base Security Ports.
			env.remoteBaseSecurityPorts = portList;
			env.hostNames = hostList;
			env.securitySwitch = Boolean.valueOf(System.getProperty("jeus.security.enable", "true"));

			// now do everything it has to do from security's perspective
			SecurityInstaller.installSecurity(env);
		}catch (Throwable ex) {
			throw new JeusServerException(JeusMessage_Server._185, ex);
		}		
	}

	/**
	 * Both user name and password are required. The boot user logs into SYSTEM_DOMAIN and must
	 * hold the boot permission under the "default" policy; the session is always logged out, and
	 * the checked pair is returned for later logins.
	 */
	private String[] login(ServerOptionParser serverOptionParser) throws JeusServerException{
		String username = serverOptionParser.getUsername();
		String password = serverOptionParser.getPassword(); 
		if (username != null && password != null) {
			try {
				SecurityCommonService.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", username, password));
			} catch (Exception e) {
				throw new JeusServerException(JeusMessage_Security._83, e);
			} 
			try {
				AuthorizationService.authorize("default", permissions.boot, SecurityCommonService.getCurrentSubject());
			} catch (ServiceException e) {
				throw new JeusServerException(e.getMessage());
			} catch (jeus.security.base.SecurityException e) {
				throw new JeusServerException(e.getMessage());
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
			return new String[]{username, password};
		} else {
			throw new JeusServerException(JeusMessage_Server1._488);
		}
	}

	/**
	 * Loads the service class through the root class loader and takes its instance from a public
	 * static no-argument getInstance. MBean-capable services register under no parent, the domain
	 * MBean or the server MBean according to their parent type; JDBC resources register under the
	 * server MBean and stop there. Lifecycle services are started and then recorded in start
	 * order.
	 */
	public void startJeusService(String serviceName) throws JeusServerException {
		Object instance = null;
		try {
			Class serviceClass = RootClassLoaderHelper.loader.loadClass(serviceName);		
			try {
			Method getInstanceMethod = serviceClass.getMethod("getInstance");
			
			instance = getInstanceMethod.invoke(null);
				
				if (isServiceMBean(instance)) {
					if (instance instanceof JDBCResourceInternal) {
					((JDBCResourceInternal) instance).createMBean(getServerName(), getObjectName());
					return;
					}

					if (((JEUSService) instance).getParentType() == JEUSService.Null)
						((JEUSService) instance).createMBean(null, null);
					else if (((JEUSService) instance).getParentType() == JEUSService.DOMAIN)
						((JEUSService) instance).createMBean(getServerName(), getDomainMBeanObjectName());
					else if (((JEUSService) instance).getParentType() == JEUSService.SERVER)
						((JEUSService) instance).createMBean(getServerName(), getObjectName());
				}
				if (isLifeCycle(instance)) {
				
				((JeusLifeCycleService) instance).startService();
				serviceList.addStartedService((JeusLifeCycleService) instance);
				}
			if (logger.isLoggable(JeusMessage_Server._244_LEVEL))
				logger.log(JeusMessage_Server._244_LEVEL, JeusMessage_Server._244, serviceName);
			} catch (LicenseException e) {
				logger.log(Level.SEVERE, e.getMessage());
			}
		} catch (Exception e) {
			// On failure an MBean that may already have been created is destroyed before the
			// exception is rethrown or wrapped.
			if (isServiceMBean(instance))
				((J2EEManagedObject) instance).destroyMBean();
			if (e instanceof JeusServerException)
				throw (JeusServerException) e;
			throw new JeusServerException(JeusMessage_Server._245, serviceName, e);
		}
	}

	/**
	 * Protected so subclasses can widen or narrow which services get MBeans and lifecycle
	 * handling.
	 */
	protected boolean isServiceMBean(Object service) {
		return service instanceof JEUSService || service instanceof J2EEResource;
	}
	
	protected boolean isLifeCycle(Object service) {
		return service instanceof JeusLifeCycleService;
	}

	/**
	 * Walks the boot service list in order and starts each instance that wants to start on boot,
	 * capturing the domain, server and JDBC resource MBeans as they appear. Any failure stops the
	 * services already started, in reverse order, before rethrowing.
	 */
	private void startJeusServicesOnBoot() throws JeusServerException {
		try {
			for (String service : serviceList.getServices()) {

				// start each services on booting
				Object instance = null;
				Class serviceClass = RootClassLoaderHelper.loader.loadClass(service);	
				Method getInstanceMethod = serviceClass.getMethod("getInstance");
				instance = getInstanceMethod.invoke(null);
				if (instance != null && isStartOnBooting(instance)) {
					startJeusService(service);
					
					if (instance instanceof J2EEDomain) {
						setDomainMBean(instance);
					}
					if (instance instanceof J2EEServer) {
						serverMBean = (J2EEServer) instance;
						// The server's runtime object name becomes available to the context only
						// once the J2EEServer service has started.
						serverContext.setRuntimeObjectName(serverMBean.getObjectName());
					}
					if (instance instanceof JDBCResourceInternal) {
						jdbcResourceMBean = (JDBCResourceInternal) instance;
					}

				}
			}
		} catch (Exception e) {
			logger.log(JeusMessage_Server._241_LEVEL, JeusMessage_Server._241, e);
			stopJeusLifeCycleServices();
			if (e instanceof JeusServerException)
				throw (JeusServerException) e;
			throw new JeusServerException(JeusMessage_Server._241, e);
		}
	}

	/**
	 * No-op for a managed server; a subclass can keep the domain MBean.
	 */
	protected void setDomainMBean(Object instance) {}
	
	/**
	 * Objects that are not lifecycle services always count as start-on-boot.
	 */
	protected boolean isStartOnBooting(Object service) {
		return service instanceof JeusLifeCycleService ? 
									((JeusLifeCycleService)service).isStartOnBoot() : 
									true;
	}

	private void filterServices(JEUSServerDescriptor serverDesc) {
		if(!serverDesc.isClassFTPEnabled())
			ClassFTPService.getInstance().setStartOnBoot(false);
	}

	/**
	 * Stops started services from last to first, so a service stops before the ones started
	 * earlier; the first failure ends the loop with an exception.
	 */
	private void stopJeusLifeCycleServices() throws JeusServerException {
		// stop all runnning jeus service reversely.
		List<JeusLifeCycleService> services = serviceList.getStartedServices();
		for (int i = services.size(); i > 0; i--)
			stopJeusLifeCycleService(services.get(i - 1));
	}

	/**
	 * Stops every started service whose name matches; null is ignored.
	 */
	public void stopJeusLifeCycleService(String serviceName) throws JeusServerException {
		if (serviceName == null)
			return;
		List<JeusLifeCycleService> services = serviceList.getStartedServices();
		for (JeusLifeCycleService aService : services)
			if (serviceName.equals(aService.getServiceName()))
				stopJeusLifeCycleService(aService);
	}

	/**
	 * A service is removed from the started list only after it stopped and its MBean was
	 * destroyed; any Throwable becomes JeusServerException naming the service.
	 */
	private void stopJeusLifeCycleService(JeusLifeCycleService service) throws JeusServerException {
		try {
			service.stopService();
			if (isServiceMBean(service))
				((JEUSService) service).destroyMBean();
			serviceList.removeStartedService(service);
			if (logger.isLoggable(JeusMessage_Server._246_LEVEL))
				logger.log(JeusMessage_Server._246_LEVEL, JeusMessage_Server._246, service.getServiceName());
		} catch (Throwable e) {
			throw new JeusServerException(JeusMessage_Server._247, service.getServiceName(), e);
		}
	}

	/**
	 * Initializes the application root classloader on the first call. On later
	 * calls the previous root classloader is cleared and replaced with a new one.
	 * 
	 * @throws jeus.ejb.ejbserver.EJBServerException if the root classloader cannot be set up.
	 */
	public static void initRootClassLoader() throws EJBServerException {
		try {
			ApplicationRootClassLoader loader;
			if (!ApplicationRootClassLoader.isInitialized()) {
				// The first call adopts the loader that initializeClassLoader installed; later
				// calls detach and clear the current loader and install a new child of the
				// RootClassLoader, so classes loaded through the old one are no longer reachable
				// from here.
				loader = (ApplicationRootClassLoader) ((RootClassLoader) RootClassLoaderHelper.loader).getEngineContainerClassLoader();
				ApplicationRootClassLoader.setInitialized();
			} else {
				// already initialized: replace the previous loader with a new one
				loader = (ApplicationRootClassLoader) ((RootClassLoader) RootClassLoaderHelper.loader).unsetEngineContainerClassLoader();
				loader.clear();
				loader = new ApplicationRootClassLoader(RootClassLoaderHelper.loader);
				((RootClassLoader) RootClassLoaderHelper.loader).setEngineContainerClassLoader(loader);
			}
			rootClassLoader = loader;
		} catch (Throwable ex) {
			logger.log(JeusMessage_EJB8._5079_LEVEL, JeusMessage_EJB8._5079, ex);
			throw new EJBServerException(JeusMessage_EJB8._5079, ex);
		}
	}

	/**
	 * Runs every lifecycle method configured for the named phase, domain-level entries first, then
	 * this server's, using the runtime descriptors. Returns false on the first failure unless
	 * KEEP_BOOT_ON_INVOCATION_ERROR is set, in which case failures are only logged and the result
	 * is true.
	 */
	private boolean invokeMethod(String invocationType) {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
		JEUSServerDescriptor desc = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
		if (desc == null) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		List<LifecycleInvocationType> invokeList = new ArrayList<LifecycleInvocationType>();
		invokeList.addAll(domainDesc.getLifecycleInvocationList());
		invokeList.addAll(desc.getLifecycleInvocationList());

		for (LifecycleInvocationType lifecycleInvocationType : invokeList) {
			String className = lifecycleInvocationType.getClassName();
			Class appClass = lifecycleClassMap.get(lifecycleInvocationType);
			List<InvocationType> invocationList = lifecycleInvocationType.getInvocation();
			for (InvocationType type : invocationList) {
				try {
					// Matches the phase text exactly, for example "BOOT" or "AFTER_DEPLOY".
					if(type.getInvocationType().value().equals(invocationType)) {
						if(appClass == null) {
							ClassLoader loader;
							// A class with library references gets its own loader over those
							// shared libraries; otherwise the root helper loader is used. Either
							// way the class is cached for later phases.
							if (lifecycleInvocationType.isSetLibraryRef()) {
								List<LibraryRefType> list = lifecycleInvocationType.getLibraryRef();
								List<SharedLibraryRef> sharedLibraryRefList = new ArrayList<SharedLibraryRef>();
								for (LibraryRefType r : list) {
									sharedLibraryRefList.add(new SharedLibraryRef(r));
								}
								loader = createClassLoaderForLibrary(sharedLibraryRefList, className);
							} else {
								loader = RootClassLoaderHelper.loader;
							}
							appClass = loader.loadClass(className);
							lifecycleClassMap.put(lifecycleInvocationType, appClass);
						}
						MethodParamType method = type.getInvocationMethod();
						MethodParamsType paramsType = method.getMethodParams();
						Class[] paramClasses;
						if(paramsType != null) {
							List<String> params = paramsType.getMethodParam();
							paramClasses = new Class[params.size()];
							for (int k = 0; k < params.size(); k++) {
								String paramName = params.get(k);
								paramClasses[k] = StringUtil.getClassFromString(paramName, RootClassLoaderHelper.loader);
								// Parameters are limited to primitives, String and String[]; for
								// example int and java.lang.String pass, while java.util.List
								// throws, which the catch turns into a failed invocation.
								if(!paramClasses[k].isPrimitive() && paramClasses[k] != String.class &&
																(!paramClasses[k].isArray() ||
																 paramClasses[k].getComponentType() != String.class))
									throw new EJBServerException(JeusMessage_EJB8._5087, paramClasses[k].getName());
							}
						} else {
							paramClasses = new Class[0];
						}
						Method invokeMethod = appClass.getMethod(method.getMethodName(), paramClasses);
						Object[] args = jeus.ejb.util.StringUtil.getArgumentObjectsFromString(paramClasses, type.getInvocationArgument());
						// Static methods are called without an instance; otherwise a new instance
						// is created through the no-argument constructor on every call.
						if(Modifier.isStatic(invokeMethod.getModifiers())) {
							invokeMethod.invoke(null, args);
						} else {
							invokeMethod.invoke(appClass.newInstance(), args);
						}
					}
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Server1._408_LEVEL))
						logger.log(JeusMessage_Server1._408_LEVEL, JeusMessage_Server1._408, ex);
					if(!JeusServerProperties.KEEP_BOOT_ON_INVOCATION_ERROR)
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Refreshes the shared library registry, then opens every class path entry of each referenced
	 * library; entries that fail to open are skipped after printing the error, while a missing
	 * library aborts with JeusDeploymentException. The new loader's parent is the application root
	 * class loader.
	 */
	private ClassLoader createClassLoaderForLibrary(List<SharedLibraryRef> sharedLibraryRefList, String className) throws JeusDeploymentException {
		SharedLibraryManager sharedLibraryManager = SharedLibraryManager.getInstance();
		sharedLibraryManager.refresh();
		ArrayList<AbstractArchive> classpathArchiveList = new ArrayList<AbstractArchive>();
		for (SharedLibraryRef sharedLibraryRef : sharedLibraryRefList) {
			try {
				List<ClassPathEntry> entries = sharedLibraryManager.getClassPathEntries(sharedLibraryRef);
				if (entries == null)
					continue;
				for (ClassPathEntry path : entries) {
					try {
						AbstractArchive archive = path.openArchive();
						classpathArchiveList.add(archive);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (LibraryNotFoundException ex) {
				throw new JeusDeploymentException(ex.getMessage(), ex);
			}
		}
		ClassLoader loader = ArchiveArrayClassLoader.createClassLoader(className, classpathArchiveList.toArray(AbstractArchive.nullArray),
				rootClassLoader, true, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE, true);
		return loader;
	}

	/**
	 * Walks distributed applications from last to first, suspends those the deployment service
	 * reports as RUNNING, marks them DISTRIBUTED locally, then reports the result to the admin
	 * server.
	 */
	public void suspendApplications() {
		for (int i = distributedApplicationList.size(); i > 0; i--) {
			ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(i - 1);
			ApplicationState state = ServerDeploymentService.getInstance().getApplicationState(deploymentDescription.getApplicationId());
			if (state == ApplicationState.RUNNING) {
				deploymentAdministrator.suspendApplication(deploymentDescription);
				deploymentDescription.setApplicationState(ApplicationState.DISTRIBUTED);
			}
		}

		updateApplicationStateToDASOnBootTime();
	}

	/**
	 * A positive timeout is in milliseconds and is converted to whole seconds, for example 5000 to
	 * 5, which the first application receives. After each application the remaining time is taken
	 * from LeftTime.check(), and once a nonzero budget is used up every later application gets -1;
	 * applications go down in reverse distribution order.
	 */
	public void shutdownApplications(long shutdownTimeout) {
		long remainedTime = (shutdownTimeout > 0) ? (shutdownTimeout / 1000) : shutdownTimeout;
		LeftTime leftTime = new LeftTime(remainedTime);
		for (int i = distributedApplicationList.size(); i > 0; i--) {
			ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(i - 1);
			deploymentAdministrator.shutdownApplication(deploymentDescription, remainedTime);
			deploymentDescription.setApplicationState(ApplicationState.INSTALLED);
			remainedTime = leftTime.check();
			if (shutdownTimeout != 0 && remainedTime <= 0)
				remainedTime = -1;
		}
	}

	/**
	 * Waits per application in reverse order, giving each whatever is left of the shared budget.
	 */
	public void waitUntilEjbRequestDone(long remainedTimeout) {
		LeftTime leftTime = new LeftTime(remainedTimeout);
		for (int i = distributedApplicationList.size(); i > 0; i--) {
			ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(i - 1);
			deploymentAdministrator.waitUntilEjbRequestDone(deploymentDescription, leftTime.leftTime());
			leftTime.check();
		}
	}

    /**
     * Normal shutdown request; the timeout is in seconds.
     */
    public boolean shutdown(long shutdownTimeout) throws Throwable {
        return shutdown(false, shutdownTimeout);
    }

    /**
     * Requires the down permission for the code subject. The timeout is turned from seconds into
     * milliseconds (30 becomes 30000) and a DownThread watchdog starts before downServer runs on
     * this thread. Any Throwable is logged and reported as true.
     */
    public boolean shutdown(boolean selfdown, long shutdownTimeout) throws Throwable {
        this.selfdown = selfdown;
        SecurityCommonService.checkPermissionWithCodeSubject(getPermissions().down);

        try {
            shutdownTimeout = shutdownTimeout * 1000;
            DownThread downThread = new DownThread(this, shutdownTimeout, Thread.currentThread());
            downThread.start();
            return downServer(shutdownTimeout);
        } catch (Throwable th) {
            logger.log(JeusMessage_Server._559_LEVEL, JeusMessage_Server._559, th);
            return true;
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * Builds the admin server's J2EEDomain name in the "JEUS" domain with j2eeType, JMXManager
     * (the admin server name) and name (the domain name) keys.
     */
    private ObjectName getDomainMBeanObjectName() throws MalformedObjectNameException {
        Hashtable<String, String> props = new Hashtable<String, String>();
        props.put("j2eeType", "J2EEDomain");
        props.put("JMXManager", dasName);
        props.put("name", getDomainName());
        return new ObjectName("JEUS", props);
    }

    /**
     * The Class DownThread.
     */
    public static class DownThread extends Thread {

        /**
         * The server.
         */
        Server server;

        /**
         * The shutdown timeout.
         */
        long shutdownTimeout;

        /**
         * Thread that is running the shutdown; interrupted when the watchdog fires.
         */
        Thread downThreadInstance;

        /**
         * Instantiates a new down thread.
         *
         * @param s               the server
         * @param shutdownTimeout the shutdown timeout in millisecond.
         */
        public DownThread(Server s, long shutdownTimeout, Thread downThreadInstance) {
            super("Server Down Waiter");

            server = s;
            this.shutdownTimeout = shutdownTimeout;
            this.downThreadInstance = downThreadInstance;
        }

        /**
         * The run method of the DownThread.
         * Waits for the given shutdownTimeout, then logs the timeout, releases the lock file,
         * signals the down latch and interrupts the thread that is shutting the server down.
         */
        @Override
        public void run() {
            // The timeout is already in milliseconds here; zero or a negative value means wait
            // without limit.
            long actualTimeout = (shutdownTimeout > 0L) ? shutdownTimeout : Long.MAX_VALUE;

            try {
                // If the sleep is interrupted the watchdog logs and releases at once; if
                // downServer finishes first, its own countDown lets mainMethod reach System.exit,
                // which ends this thread too.
                Thread.sleep(actualTimeout);
            } catch (Exception e) {
                logger.log(JeusMessage_Server._560_LEVEL, JeusMessage_Server._560, e);
            }

            // After the timeout the lock file is released and the main thread is released
            // regardless of how far shutdown got, and the shutting-down thread is interrupted.
            logger.log(JeusMessage_Server._561_LEVEL, JeusMessage_Server._561, server.getServerName(), new Long(shutdownTimeout));
            if (server.lockFile != null) {
                lockManager.releaseLock(server.lockFile);
            }
            downSignal.countDown();
            downThreadInstance.interrupt();
        }
    }

    /**
     * Shuts the server down without a shutdown timeout.
     *
     * @throws Throwable the throwable
     */
    public boolean downServerForcibly() throws Throwable {
        // Waits for the lock instead of failing fast; because it is reentrant, downServer's
        // tryLock then succeeds on the same thread. -1 means no waiting budget.
        SecurityCommonService.checkPermissionWithCodeSubject(getPermissions().down);
        try {
            serverStateLock.lock();
            return downServer(-1);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * Ordered teardown: pre-stop transports, suspend engines and applications, run undeploy hooks,
     * shut applications and system applications down, destroy engines, release naming,
     * transactions and ORB, notify, stop services, pools, security, JMX and transports, then
     * SHUTDOWN. The finally always releases the lock file and downSignal, even when a hook failure
     * aborts the sequence.
     */
    private boolean downServer(long shutdownTimeout) throws Throwable {
        if (serverStateLock.tryLock()) {
            try {
                changedServerState(JeusServerState.SHUTTING_DOWN);

                // With any nonzero timeout, sockets are closed without waiting for a graceful
                // close; this is a static, process-wide setting.
                if (shutdownTimeout != 0) {
                    // do not close sockets with FIN packets gracefully.
                    SocketStream.GRACE_CLOSING_TIMEOUT = 0;
                }

                try {
                    for (TransportServer server : transportServers.values()) {
                        server.preStop();
                    }
                } catch (Throwable ignore) {
                }

                if (shutdownTimeout >= 0) {
                    logger.log(JeusMessage_Server._261_LEVEL, JeusMessage_Server._261, new Long(shutdownTimeout));
                } else {
                    logger.log(JeusMessage_Server._262_LEVEL, JeusMessage_Server._262);
                }

                // Clears any pending interrupt on this thread, so waits in the steps below are not
                // cut short by it.
                Thread.interrupted();

                try {


                    long remainedTime = preUndistributeOnShutdown(shutdownTimeout);

                    // announce application shutdown step
                    if (!this.invokeMethod("BEFORE_UNDEPLOY")) {
                        throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server._72));
                    }

                    shutdownApplications(remainedTime);

                    if (!this.invokeMethod("AFTER_UNDEPLOY")) {
                        throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server._72));
                    }

                    logger.flush();

                    shutdownSystemApps();

                    // destroy engines in reverse order, then clear the engine flags.
                    try {
                        // Engines are destroyed from last created to first, then all three static
                        // flags are cleared so a later createEngine would build new engines.
                        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
                            JeusEngine jeusEngine = jeusEngines.get(i);
                            jeusEngine.destroyEngine();
                        }

                        webEngineOn.compareAndSet(true, false);
                        ejbEngineOn.compareAndSet(true, false);
                        jmsEngineOn.compareAndSet(true, false);
                        unregisterResourceRefs();
                        try {
                            stopTransactionManagerService();
                        } catch (Throwable ex) {
                            if (logger.isLoggable(JeusMessage_Server._96_LEVEL)) {
                                logger.log(JeusMessage_Server._96_LEVEL, JeusMessage_Server._96, ex);
                            }
                        }

                        try {
                            ORBManager.destroy();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // A managed server that shut itself down, and is not independent, asks the
                        // admin server to mark it as needing a restart; errors are ignored.
                        if (selfdown && !isAdminServer() && !serverContext.isIndependentMode()) {
                            ObjectName objectName = getDomainMBeanObjectName();
                            MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
                            try {
                                J2EEDomainMBean j2EEDomain = MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn, objectName,
                                        J2EEDomainMBean.class, false);
                                j2EEDomain.setServerNeedToRestart(serverName, true);
                            } catch (Exception ex) {
                                //ignore
                            }
                        }

                        serverMBean.sendNotification("jeus.enginecontainer.poststop", "engine container stopped", JeusEnvironment.getCurrentServerName());

                        if (serverMBean != null) {
                            serverMBean = null;
                        }

                        // Only JeusServerException is caught around this block; other exceptions
                        // leave downServer through the finally blocks.
                        stopJeusLifeCycleServices();

                        ConnectionPoolManager.destroy();
                        ClusterDataSourceManager.destroy();

                        UserLogger.flush();
                        UserLogger.close();
                    } catch (JeusServerException e) {
                        logger.log(JeusMessage_Server1._501_LEVEL, JeusMessage_Server1._501, e);
                    }

                    // Cancels all scheduled tasks, including a pending RetryOnStandByTask.
                    ScheduledExecutor.getInstance().cancelAll();

                    try {
                        SecurityCommonService.securityDown();
                        logger.log(JeusMessage_Server._186_LEVEL, JeusMessage_Server._186);
                    } catch (Exception e) {
                        logger.log(JeusMessage_Server._187_LEVEL, JeusMessage_Server._187, e);
                    }

                    try {
                        JMXManager.stop();
                    } catch (JeusServerException e) {
                        logger.log(JeusMessage_Server1._501_LEVEL, JeusMessage_Server1._501, e);
                    }

                    try {
                        baseUnifiedTransportServer.stop();
                    } catch (Throwable ignore) {
                    }

                    try {
                        for (TransportServer server : transportServers.values()) {
                            server.stop();
                        }
                    } catch (Throwable ignore) {
                    }

                    CloudSupportProviderLoader.getProvider().stop();

                    changedServerState(JeusServerState.SHUTDOWN);

                    if (logger.isLoggable(JeusMessage_Server._265_LEVEL)) {
                        logger.log(JeusMessage_Server._265_LEVEL, JeusMessage_Server._265);
                    }
                    return true;
                } finally {
                    if (lockFile != null) {
                        lockManager.releaseLock(lockFile);
                        lockFile.delete();
                    }

                    downSignal.countDown();
                }
            } finally {
                serverStateLock.unlock();
            }
        }

        // Another lifecycle operation holds the lock, so shutdown is refused and false is
        // returned.
        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "shutdown", serverName, Server.server.getServerState());
        return false;
    }

    /**
     * Tells every engine that shutdown began, suspends engines within the timeout, sends the stop
     * notifications and suspends applications; returns what is left of the timeout for
     * shutdownApplications.
     */
    private long preUndistributeOnShutdown(long shutdownTimeout) {
        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            jeusEngine.notifyServerShutdown();
        }

        long remainedTime = suspendEngines(shutdownTimeout);
        serverMBean.sendNotification("jeus.enginecontainer.prestop", "container stopping", null);

        suspendApplications();

        serverMBean.sendNotification("jeus.container.down", "container is downed", null);
        return remainedTime;
    }

    /**
     * Two passes: every engine first stops accepting new requests, then each is stopped from last
     * to first with the remaining budget. For a 10000 budget, if the first engine stopped returns
     * 4000 and the next returns 0, later engines and the caller receive -1.
     */
    private long suspendEngines(long shutdownTimeout) {
        long remainedTimeout = shutdownTimeout;
        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            jeusEngine.blockNewRequests();
        }

        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            remainedTimeout = jeusEngine.stopEngine(remainedTimeout);

            if ((shutdownTimeout > 0) && (remainedTimeout <= 0L)) {
                remainedTimeout = -1L;
            }
        }

        return remainedTimeout;
    }

    /**
     * suspend specific server.
     */
    public boolean suspendServer(long suspendTimeout) {
        // Allowed only from RUNNING: SUSPENDING, engines suspended, applications suspended, then
        // SUSPENDED. The time left from suspendEngines is not used further.
        if (serverStateLock.tryLock()) {
            try {
                if (!server.isRunning()) {
                    logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "suspend", serverName, Server.server.getServerState());
                    return false;
                }

                changedServerState(JeusServerState.SUSPENDING);

                suspendEngines(suspendTimeout);

                suspendApplications();

                changedServerState(JeusServerState.SUSPENDED);

                return true;
            } finally {
                serverStateLock.unlock();
            }
        }

        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "suspend", serverName, Server.server.getServerState());
        return false;
    }

    /**
     * resume specific server.
     */
    public boolean resumeServer() {
        // Allowed only from SUSPENDED: applications not marked only-distribute are started again
        // and the state returns to RUNNING.
        if (serverStateLock.tryLock()) {
            try {
                if (!server.isSuspended()) {
                    logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "resume", serverName, Server.server.getServerState());
                    return false;
                }

                changedServerState(JeusServerState.RESUMING);

                startupApplications();

                changedServerState(JeusServerState.RUNNING);

                return true;
            } finally {
                serverStateLock.unlock();
            }
        }

        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "resume", serverName, Server.server.getServerState());
        return false;
    }

    /**
     * Gets the jeus Server's process ID.
     *
     * @return long PID
     */
    public static long getPID() {
        return CUtility.thisProcessPID;
    }

    /**
     * Gets the Server The value returned by this method returns the up time of JEUS server in milli seconds from
     * the start time.
     *
     * @return the up time
     */
    public long getUpTime() {
        // Clamped to 0 when the clock reads earlier than the class-load time.
        long time = System.currentTimeMillis() - startedTime;
        if (time <= 0)
            time = 0;

        return time;
    }

    /**
     * This returns the time of JEUS Server's started time.
     *
     * @return the started time
     */
    public static long getStartedTime() {
        return startedTime;
    }

    /**
     * Exits the process immediately after releasing the lock file and downSignal, without the
     * shutdown sequence; the exit code is 0, or -50 after a self-initiated shutdown.
     */
    public void exit() {
        SecurityCommonService.checkPermissionWithCodeSubject(permissions.down);

        try {
            if (lockFile != null) {
                lockManager.releaseLock(lockFile);
                lockFile.delete();
            }

            downSignal.countDown();

            int exitCode = ServerExitCode.NORMAL_EXIT;
            if (selfdown) {
                exitCode = ServerExitCode.SELF_DOWN;
            }
            System.exit(exitCode);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * Sequential distribution in registration order, skipping applications the deployment service
     * already reports as DISTRIBUTED or RUNNING. Success records the application once and clears
     * any old failure; any Throwable records it as failed. postDistribute runs once after all
     * attempts.
     */
    private void distributeRegisteredApplications(List<DeployedApplicationType> registeredApplicationList) {
        for (DeployedApplicationType deployedApplicationType : registeredApplicationList) {
            String applicationId = deployedApplicationType.getId();

            // if already started or DISTRIBUTED, SKIP it
            ApplicationState state = ServerDeploymentService.getInstance().getApplicationState(applicationId);
            if (state != null && (state == ApplicationState.DISTRIBUTED || state == ApplicationState.RUNNING)) {
                continue;
            }

            ApplicationDeploymentDescription applicationDeploymentDescription = getDeploymentDescription(deployedApplicationType);
            try {
                deploymentAdministrator.distribute(applicationDeploymentDescription);
                applicationDeploymentDescription.setApplicationState(ApplicationState.DISTRIBUTED);
                if (!distributedApplicationList.contains(applicationDeploymentDescription))
                    distributedApplicationList.add(applicationDeploymentDescription);

                if (failedToDistributeApplicationList.remove(applicationDeploymentDescription) &&
                        logger.isLoggable(JeusMessage_Server._309_LEVEL)) {
                    logger.log(JeusMessage_Server._309_LEVEL, JeusMessage_Server._309, applicationId);
                }
            } catch (Throwable t) {
                if (!failedToDistributeApplicationList.contains(applicationDeploymentDescription))
                    failedToDistributeApplicationList.add(applicationDeploymentDescription);

                if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
                    logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, applicationId, t);
                }
            }
        }
        deploymentAdministrator.postDistribute();
    }

    private void distributeRegisteredApplicationsInParallel(List<ApplicationDeploymentDescription> applicationDeploymentDescriptionList) {
        innerConcurrentDistribute(applicationDeploymentDescriptionList);
        deploymentAdministrator.postDistribute();
    }

    /**
     * Resource adapters are distributed first, one by one on the calling thread. All SHARED
     * class-loading applications then go into a single task in list order, and every other
     * application gets its own task. For [rar1, warA shared, ejbB shared, warC isolated], rar1
     * runs now, then [warA, ejbB] and [warC] run in parallel. Null entries from failed downloads
     * are skipped.
     */
    private void innerConcurrentDistribute(List<ApplicationDeploymentDescription> appDDlist) {
        LinkedList<ApplicationDeploymentDescription> group1 = new LinkedList<ApplicationDeploymentDescription>();
        LinkedList<ApplicationDeploymentDescription> group2 = new LinkedList<ApplicationDeploymentDescription>();
        LinkedList<ApplicationDeploymentDescription> group3 = new LinkedList<ApplicationDeploymentDescription>();

        for (ApplicationDeploymentDescription appDD : appDDlist) {
            if (appDD == null) continue;
            if (appDD.getApplicationType().equals(JeusModuleType.RAR))
                group1.add(appDD);
            else if (appDD.getClassLoading().equals(ClassLoading.SHARED))
                group2.add(appDD);
            else
                group3.add(appDD);
        }

        for (ApplicationDeploymentDescription appDD : group1) {
            innerSingleDistribute(appDD);
        }

        new DistributeAppTask(group2, group3).compute();
    }

    private class DistributeAppTask {
        private final LinkedList<ApplicationDeploymentDescription> group2;
        private final LinkedList<ApplicationDeploymentDescription> group3;
        private final ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

        DistributeAppTask(LinkedList<ApplicationDeploymentDescription> group2, LinkedList<ApplicationDeploymentDescription> group3) {
            this.group2 = group2;
            this.group3 = group3;
        }

        /**
         * Waits for every submitted task in order; an interruption or a task's exception ends the
         * wait silently, and failures are already recorded per application by
         * innerSingleDistribute.
         */
        void compute() {
            List<Future> tasks = new ArrayList<Future>();
            try {
                tasks.add(systemThreadPool.submit(new InnerDistributeAppTask(group2)));
                for (ApplicationDeploymentDescription appDD : group3) {
                    List<ApplicationDeploymentDescription> appList = new LinkedList<ApplicationDeploymentDescription>();
                    appList.add(appDD);
                    tasks.add(systemThreadPool.submit(new InnerDistributeAppTask(appList)));
                }

                for (Future task: tasks)
                    task.get();
            } catch (InterruptedException e) {
                // ignore
            } catch (ExecutionException e) {
                // ignore.
            }
        }
    }

    private class InnerDistributeAppTask implements Runnable {
        private final List<ApplicationDeploymentDescription> appList;
        InnerDistributeAppTask(List<ApplicationDeploymentDescription> appList) {
            this.appList = appList;
        }

        public void run() {
            // Each pool thread logs in the code subject for its own distribution work and logs out
            // afterwards.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                for (ApplicationDeploymentDescription appDD : this.appList)
                    innerSingleDistribute(appDD);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }

    private class DownloadAppTask {
        private final List<ApplicationDeploymentDescription> downloadApplicationList;
        private final List<ApplicationDeploymentDescription> noDownloadApplicationList;
        private final List<String> orderedAppID;
        private final ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

        /**
         * Constructor of DownloadAppTask.
         */
        DownloadAppTask(List<ApplicationDeploymentDescription> downloadAppList,
                               List<ApplicationDeploymentDescription> noDownloadAppList,
                               List<String> orderedAppID) {
            this.downloadApplicationList = downloadAppList;
            this.noDownloadApplicationList = noDownloadAppList;
            this.orderedAppID = orderedAppID;
        }

        /**
         * Compute ApplicationDeploymentDescription List.
         *
         * @return List of ApplicationDeploymentDescription
         */
        List<ApplicationDeploymentDescription> compute() {
            // Downloads in parallel with boot-time file synchronization sized to the number of
            // downloads. Whatever happens, the finally clears that state, resolves each downloaded
            // description in registration order, adds the locally resolved ones and builds the
            // result in registration order; an id without a result, such as a failed download,
            // contributes null.
            List<ApplicationDeploymentDescription> appDDListResult = new LinkedList<>();
            Map<String, ApplicationDeploymentDescription> downResult = new HashMap<>();
            List<Future<Map<String, ApplicationDeploymentDescription>>> appFutures = new LinkedList<>();

            SecurityCommonService.loginCodeSubjectWithRuntimeException();

            try {
                FileSynchronizer.bootTimeInit(downloadApplicationList.size(), JeusEnvironment.currentServerContext().getDasHostInfo());

                for (ApplicationDeploymentDescription appDD : downloadApplicationList) {
                    appFutures.add(systemThreadPool.submit(new InnerDownloadAppTask(appDD)));
                }

                for (Future<Map<String, ApplicationDeploymentDescription>> f : appFutures) {
                    downResult.putAll(f.get());
                }
            } catch (InterruptedException ignore) {

            } catch (ExecutionException ignore) {

            } catch (Throwable e) {
                throw e;
            } finally {
                postAppDown();
                for (String id : orderedAppID) {
                    ApplicationDeploymentDescription description = downResult.get(id);
                    if (description == null) {
                        continue;
                    }
                    try {
                        DeploymentAdministrator.getInstance().determineApplicationDeploymentDescription(description, false);
                    } catch (Exception e) {
                        handleExceptionOnDownloadApplication(e, description);
                    }
                }

                for (ApplicationDeploymentDescription app : noDownloadApplicationList) {
                    downResult.put(app.getApplicationId(), app);
                }

                for (String id : orderedAppID) {
                    appDDListResult.add(downResult.get(id));
                }

                SecurityCommonService.logoutWithRuntimeException();
            }

            return appDDListResult;
        }

        private void postAppDown() {
            FileSynchronizer.bootTimeClear();
        }
    }

    private class InnerDownloadAppTask implements Callable<Map<String, ApplicationDeploymentDescription>> {
        private final ApplicationDeploymentDescription appDD;

        InnerDownloadAppTask(ApplicationDeploymentDescription appDD) {
            this.appDD = appDD;
        }

        @Override
        public Map<String, ApplicationDeploymentDescription> call() {
            Map<String, ApplicationDeploymentDescription> result = new HashMap<>();
            ApplicationDeploymentDescription resultDD = null;

            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                resultDD = downloadApplicationOnly(appDD, true);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
            result.put(appDD.getApplicationId(), resultDD);
            return result;
        }
    }

    /**
     * Downloads the file and resolves the full description; on failure records the application as
     * failed and returns null.
     */
    private ApplicationDeploymentDescription downloadApplication(ApplicationDeploymentDescription appDD, boolean needToDownload) {
        try {
            deploymentAdministrator.downloadAppFile(appDD, true, needToDownload);
            return deploymentAdministrator.determineApplicationDeploymentDescription(appDD, false);
        } catch (Exception e) {
            handleExceptionOnDownloadApplication(e, appDD);
        }

        return null;
    }

    /**
     * Download only; the caller resolves the description later, as DownloadAppTask does in
     * registration order.
     */
    private ApplicationDeploymentDescription downloadApplicationOnly(ApplicationDeploymentDescription appDD, boolean needToDownload) {
        try {
            deploymentAdministrator.downloadAppFile(appDD, true, needToDownload);
            return appDD;
        } catch (Exception e) {
            handleExceptionOnDownloadApplication(e, appDD);
        }

        return null;
    }

    /**
     * Logs a failed download and records the application as failed to distribute.
     */
    private void handleExceptionOnDownloadApplication(Exception e, ApplicationDeploymentDescription appDD) {
        // Picks the log message by cause: a missing registered file, a descriptor that failed XML
        // binding (reported with an upgrade hint), or a generic download failure; the application
        // is added to the failed list once.
        if (e instanceof RegisteredFileNotFoundException) {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28, appDD.getApplicationId(), e.toString());
        } else if (e.getCause() instanceof JeusJAXBException) {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28, appDD.getApplicationId(), "WARNING: This application is a previous version. Deploy it using the upgrade(-u) option.");
        } else {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._27_LEVEL, JeusMessage_Deploy._27, appDD.getApplicationId(), e);
        }

        if (!failedToDistributeApplicationList.contains(appDD)) {
            failedToDistributeApplicationList.add(appDD);
        }

        if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
            logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, appDD.getApplicationId(), e);
        }
    }

    /**
     * handle distribute, distribute list entry and failed-distribute list entry
     */
    private void innerSingleDistribute(ApplicationDeploymentDescription appDD) {
        // Distributes one application and moves it between the lists; any Throwable is caught so
        // one failure never stops the other applications in the same group.
        try {
            deploymentAdministrator.distribute(appDD, true);
            appDD.setApplicationState(ApplicationState.DISTRIBUTED);

            if (!distributedApplicationList.contains(appDD)) {
                distributedApplicationList.add(appDD);
            }

            if (failedToDistributeApplicationList.remove(appDD)) {
                if (logger.isLoggable(JeusMessage_Server._309_LEVEL)) {
                    logger.log(JeusMessage_Server._309_LEVEL, JeusMessage_Server._309, appDD.getApplicationId());
                }
            }
        } catch (Throwable t) {
            if (!failedToDistributeApplicationList.contains(appDD)) {
                failedToDistributeApplicationList.add(appDD);
            }

            if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
                logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, appDD.getApplicationId(), t);
            }
        }
    }

    /**
     * System applications deployed with every server: MEJB everywhere it is enabled, and web
     * administration and JSON command only on the admin server. Each constant checks its
     * configuration and that the application is deployable, creates its engine lazily unless
     * engines were meant to exist from startup, and skips with a log line when its engine type is
     * disabled.
     */
    private enum SystemAppType {
        MEJB(SystemAppID.MEJB.id, JeusModuleType.EJB) {
            @Override
            void start() throws Exception {
                if (serverDes.useMEJB() && deploymentAdministrator.isDeployable(getAppID())) {
                    if (useEjbEngine) {
                        if (!ejbEngineOn.get()) {
                            // With init-on-startup the engine should already exist, so a missing
                            // one is an error rather than a reason to create it now.
                            if (engineInitOnStartup) {
                                // the ejb engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.EJB));
                            }
                            server.createEngine(JeusEngineType.EJB);
                        }
                        startupSystemApp(this);
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.EJB);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                if (useEjbEngine && serverDes.useMEJB() && deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        },
        WEBADMIN(SystemAppID.WEBADMIN.id, JeusModuleType.WAR) {
            @Override
            void start() throws Exception {
                if (domainDes.isEnableWebAdmin() && isAdminServer &&
                        deploymentAdministrator.isDeployable(getAppID())) {
                    if (useWebEngine) {
                        if (!webEngineOn.get()) {
                            if (engineInitOnStartup) {
                                // the web engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.SERVLET));
                            }
                            server.createEngine(JeusEngineType.SERVLET);
                        }


                        // In background mode a placeholder archive is deployed under the same id
                        // (not flagged as a system application), and a separate thread redeploys
                        // the real administration application afterwards.
                        if (!JeusServerProperties.BACKGROUND_WEBADMIN) {
                            startupSystemApp(this);
                        } else {
                            // deploy fake webadmin
                            startupSystemApp("fakeWebadmin.war", this, false);
                            final SystemAppType type = this;
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        SecurityCommonService.loginCodeSubjectWithRuntimeException();
                                        redeploySystemApp(type);
                                    } finally {
                                        SecurityCommonService.logoutWithRuntimeException();
                                    }
                                }
                            }, "Background Webadmin Deploy").start();
                        }
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.SERVLET);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                if (useWebEngine && domainDes.isEnableWebAdmin() && isAdminServer &&
                        deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        },
        JSONCOMMAND(SystemAppID.JSONCOMMAND.id, JeusModuleType.WAR) {
            @Override
            void start() throws Exception {
                if (domainDes.isEnableJsonCommand() && isAdminServer &&
                        deploymentAdministrator.isDeployable(getAppID())) {
                    if (useWebEngine) {
                        if (!webEngineOn.get()) {
                            if (engineInitOnStartup) {
                                // the web engine should already have been created on startup
                                throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._825, getAppID(), JeusEngineType.SERVLET));
                            }
                            server.createEngine(JeusEngineType.SERVLET);
                        }
                        startupSystemApp(this);
                    } else {
                        if (logger.isLoggable(JeusMessage_Server._824_LEVEL)) {
                            logger.log(JeusMessage_Server._824_LEVEL, JeusMessage_Server._824, getAppID(), JeusEngineType.SERVLET);
                        }
                    }
                }
            }

            @Override
            void shutdown() {
                if (useWebEngine && domainDes.isEnableJsonCommand() && isAdminServer &&
                        deploymentAdministrator.isUndeployable(getAppID())) {
                    shutdownSystemApp(getAppID());
                }
            }
        };

        /**
         * Evaluated once when the enum class is initialized, which first happens during start, so
         * it needs the Server instance already constructed; the two descriptors are refreshed
         * later by setRuntimeDD.
         */
        private static final boolean isAdminServer = getInstance().isAdminServer();
        private static final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
        private static JEUSServerDescriptor serverDes =
                JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
        private static JEUSDomainDescriptor domainDes =
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();

        private final String appID;
        private final String appFileName;
        private final JeusModuleType moduleType;

        /**
         * The file name is the application id plus the module type's extension, for example an id
         * followed by the WAR extension.
         */
        SystemAppType(String appID, JeusModuleType moduleType) {
            this.moduleType = moduleType;
            this.appID = appID;
            this.appFileName = appID + JeusModuleType.getModuleType(moduleType).getModuleExtension();
        }

        abstract void start() throws Exception;

        abstract void shutdown();

        String getAppID() {
            return appID;
        }

        String getAppFileName() {
            return appFileName;
        }

        JeusModuleType getModuleType() {
            return moduleType;
        }

        static void setRuntimeDD(JEUSServerDescriptor sDes, JEUSDomainDescriptor dDes) {
            serverDes = sDes;
            domainDes = dDes;
        }

        /**
         * Looks up the web container service by j2eeType "JeusService" and jeusType
         * "WebContainerService" on the given connection.
         */
        private static ObjectName queryWebContainerService(MBeanServerConnection connection) throws JeusManagementException {
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("j2eeType", "JeusService");
            table.put("jeusType", "WebContainerService");

            return JMXUtility.queryObjectNameWithTable(connection, table);
        }

        private static void startupSystemApp(SystemAppType type) throws Exception {
            startupSystemApp(type.getAppFileName(), type, true);
        }

        /**
         * Enables the administration context path first (only WEBADMIN has one), then builds the
         * description and deploys it.
         */
        private static void startupSystemApp(String systemAppFileName, SystemAppType type, boolean isSystemApp) throws Exception {
            enableAdminContextPath(type);
            ApplicationDeploymentDescription dd = createSystemAppDD(systemAppFileName, type, isSystemApp);
            deploymentAdministrator.deploy(dd);
        }

        private static void enableAdminContextPath(SystemAppType type) {
            String systemAppContextPath = getContextPath(type);
            if (systemAppContextPath != null) {
                MBeanServerConnection localMBeanServer =
                        MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                ObjectName objectName = null;
                try {
                    objectName = queryWebContainerService(localMBeanServer);
                } catch (JeusManagementException ignored) {
                }
                WebContainerServiceMBean webContainerServiceMBean =
                        MBeanServerInvocationHandler.newProxyInstance(
                                localMBeanServer, objectName, WebContainerServiceMBean.class, false);
                webContainerServiceMBean.enableAdminPurposeWebContext(systemAppContextPath);
            }
        }

        /**
         * Logging is switched off for this thread during the redeploy and always switched back on;
         * a failure is reported only when the server is not shutting down or already down.
         */
        private static void redeploySystemApp(SystemAppType type) {
            Exception exception = null;
            try {
                JeusLogger.setLogOffInThread();
                ApplicationDeploymentDescription dd = createSystemAppDD(type.getAppFileName(), type, true);
                deploymentAdministrator.redeploy(dd);
            } catch (Exception ex) {
                exception = ex;
            } finally {
                JeusLogger.unsetLogOffInThread();
                JeusServerState state = Server.getInstance().getServerState();
                if (exception == null) {
                    logger.log(JeusMessage_Server._822_LEVEL, JeusMessage_Server._822, type.getAppID());
                } else if (!state.isShuttingDown() && !state.isShutdown()) {
                    logger.log(JeusMessage_Server._820_LEVEL, JeusMessage_Server._820, type.getAppID());
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Shutdown needs only the application id, so a minimal description carries just that.
         */
        private static void shutdownSystemApp(String appID) {
            ApplicationDeploymentDescription dd = new ApplicationDeploymentDescription();
            dd.setApplicationId(appID);
            deploymentAdministrator.shutdownSystemApp(dd);
        }

        private static String getContextPath(SystemAppType type) {
            String contextPath = null;
            if (type == SystemAppType.WEBADMIN) {
                contextPath = JeusServerProperties.WEBADMIN_CONTEXT_PATH;
            }

            return contextPath;
        }

        /**
         * The description targets only this server and points at the archive inside the system
         * applications directory; both archives are closed in the finally even when building the
         * description fails.
         */
        private static ApplicationDeploymentDescription createSystemAppDD(String systemAppFileName,
                                                                          SystemAppType type,
                                                                          boolean isSystemApp) throws Exception {
            final ApplicationDeploymentDescription dd;
            final FileArchive systemAppArchive =
                    FileArchiveFactory.openArchiveStatic(
                            JeusEnvironment.currentServerContext().getSystemAppsDirPath());
            final AbstractArchive archive = systemAppArchive.getEmbeddedArchive(systemAppFileName);

            try {
                dd = new ApplicationDeploymentDescription();
                dd.setApplicationId(type.getAppID());
                dd.setDASApplicationPath(archive.getArchiveUri());
                dd.setApplicationType(type.getModuleType());

                Set<String> targetServer = new HashSet<String>();
                targetServer.add(Server.getInstance().serverName);
                dd.setServerNames(targetServer);
                dd.setSystemApp(isSystemApp);
                dd.setApplicationName(type.getAppID());

                String contextPath = getContextPath(type);
                if (contextPath != null) {
                    dd.setContextPath(contextPath);
                }
            } finally {
                systemAppArchive.close();
                if (archive != null) {
                    try {
                        archive.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return dd;
        }
    }

    /**
     * Constants start in declaration order, MEJB, WEBADMIN, JSONCOMMAND; the first exception
     * aborts start.
     */
    private void deploySystemApp() throws Exception {
        for (SystemAppType type : SystemAppType.values()) {
            type.start();
        }
    }

    /**
     * The enum's cached descriptors are refreshed first, so shutdown decisions use the current
     * runtime configuration.
     */
    private void shutdownSystemApps() {
        // refresh the runtime descriptors before shutting the system applications down
        SystemAppType.setRuntimeDD(
                JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor(),
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor());

        for (SystemAppType type: SystemAppType.values()) {
            type.shutdown();
        }
    }

    /**
     * Shuts MEJB down whenever it is undeployable, without the engine and configuration checks
     * that the enum's shutdown applies.
     */
    public void shutdownMEJB() {
        String appId = SystemAppType.MEJB.getAppID();
        if (deploymentAdministrator.isUndeployable(appId)) {
            SystemAppType.shutdownSystemApp(appId);
        }
    }

    /**
     * Method startupMEJB is to deploy MEJB.
     *
     * @throws Exception
     */
    public void startupMEJB() throws Exception {
        String appId = SystemAppType.MEJB.getAppID();
        if (deploymentAdministrator.isDeployable(appId)) {
            SystemAppType.startupSystemApp(SystemAppType.MEJB);
        }
    }

    /**
     * Web administration is deployed only on the admin server; unlike the boot path this does not
     * check or create the web engine.
     */
    public void startupWebAdmin() throws Exception {
        String appId = SystemAppType.WEBADMIN.getAppID();
        if (isAdminServer()) {
            if (deploymentAdministrator.isDeployable(appId)) {
                SystemAppType.startupSystemApp(SystemAppType.WEBADMIN);
            }
        }
    }

    public void startupJsonCommand() throws Exception {
        String appId = SystemAppType.JSONCOMMAND.getAppID();
        if (isAdminServer()) {
            if (deploymentAdministrator.isDeployable(appId)) {
                SystemAppType.startupSystemApp(SystemAppType.JSONCOMMAND);
            }
        }
    }

    /**
     * Converts a registered application entry into a deployment description. An unrecognized type
     * leaves the application type unset; a target-all-servers element set to false sets neither
     * all-servers nor explicit targets. When several targets carry a virtual host the last one
     * wins, so server target vh1 followed by cluster target vh2 gives vh2.
     */
    public ApplicationDeploymentDescription getDeploymentDescription(DeployedApplicationType deployedApplicationType) {
        // Step1. mapping main field
        final ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
        applicationDeploymentDescription.setApplicationId(deployedApplicationType.getId());
        applicationDeploymentDescription.setDASApplicationPath(deployedApplicationType.getPath());
        if (deployedApplicationType.getType().equals(ApplicationTypeType.EAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.EAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.EJB)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.EJB);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.WAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.WAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.RAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.RAR);
        } else if (deployedApplicationType.getType().equals(ApplicationTypeType.CAR)) {
            applicationDeploymentDescription.setApplicationType(JeusModuleType.CAR);
        }

        // Step2. mapping target field
        if (deployedApplicationType.isSetTargetAllServers()) {
            if (deployedApplicationType.getTargetAllServers()) {
                applicationDeploymentDescription.setAllTarget(true);
                // Get virtual-host
                String virtualHost = deployedApplicationType.getVirtualHost();
                if (virtualHost != null) {
                    applicationDeploymentDescription.setVirtualHostName(virtualHost);
                }
            }
        } else {
            Set<String> serverNames = new HashSet<String>();
            List<ApplicationTargetType> serverTargetList = deployedApplicationType.getTargetServer();
            for (ApplicationTargetType targetServer : serverTargetList) {
                serverNames.add(targetServer.getName());
                // Get virtual-host
                if (targetServer.isSetVirtualHost()) {
                    String virtualHostName = targetServer.getVirtualHost();
                    applicationDeploymentDescription.setVirtualHostName(virtualHostName);
                }
            }
            applicationDeploymentDescription.setServerNames(serverNames);

            Set<String> clusterNames = new HashSet<String>();
            List<ApplicationTargetType> clusterTargetList = deployedApplicationType.getTargetCluster();
            for (ApplicationTargetType targetCluster : clusterTargetList) {
                clusterNames.add(targetCluster.getName());
                // Get virtual-host
                if (targetCluster.isSetVirtualHost()) {
                    String virtualHostName = targetCluster.getVirtualHost();
                    applicationDeploymentDescription.setVirtualHostName(virtualHostName);
                }
            }
            applicationDeploymentDescription.setClusterNames(clusterNames);
        }

        // Step3. mapping optional field1
        if (deployedApplicationType.isSetClassloading()) {
            if (deployedApplicationType.getClassloading().equals(ClassloadingType.ISOLATED)) {
                applicationDeploymentDescription.setClassLoading(ClassLoading.ISOLATED);
            } else if (deployedApplicationType.getClassloading().equals(ClassloadingType.SHARED)) {
                applicationDeploymentDescription.setClassLoading(ClassLoading.SHARED);
            }
        }
        if (deployedApplicationType.isSetUseFastDeploy()) {
            applicationDeploymentDescription.setFastDeploy(deployedApplicationType.getUseFastDeploy());
        }
        if (deployedApplicationType.isSetKeepGenerated()) {
            applicationDeploymentDescription.setKeepGenerated(deployedApplicationType.getKeepGenerated());
        }
        if (deployedApplicationType.isSetShared()) {
            applicationDeploymentDescription.setShared(deployedApplicationType.getShared());
        }
        if (deployedApplicationType.isSetSecurityDomainName()) {
            applicationDeploymentDescription.setSecurityDomainName(deployedApplicationType.getSecurityDomainName());
        }
        if (deployedApplicationType.isSetAutoRedeployInterval()) {
            applicationDeploymentDescription.setAutoRedeployInterval(deployedApplicationType.getAutoRedeployInterval());
        }
        if (deployedApplicationType.isSetPlan()) {
            applicationDeploymentDescription.setDeploymentPlanName(deployedApplicationType.getPlan());
        }
        if (deployedApplicationType.isSetContextPath()) {
            applicationDeploymentDescription.setContextPath(deployedApplicationType.getContextPath());
        }
        if (deployedApplicationType.isSetNodeJavaContext()) {
            applicationDeploymentDescription.setNodeJavaContext(deployedApplicationType.getNodeJavaContext());
        }
        // Step4. mapping optional field2
        if (deployedApplicationType.isSetDependentLibraries()) {
            final List<LibraryVersionInfo> libraryVersionInfos = new ArrayList<LibraryVersionInfo>();
            for (DependentLibraryType dependentLibraryType : deployedApplicationType.getDependentLibraries()
                    .getDependentLibrary()) {
                libraryVersionInfos.add(new LibraryVersionInfo(dependentLibraryType.getId(), dependentLibraryType.getVersion()));
            }
            applicationDeploymentDescription.setDependentLibraries(libraryVersionInfos);
        }
        // When the property is set, the admin server is excluded from all-servers targeting.
        if (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET) {
            applicationDeploymentDescription.setExcludeDomainAdminServerFromAllTarget(true);
        }
        // Step5. set staging mode
        applicationDeploymentDescription.setStagingMode(Utils.isStagingApplication(deployedApplicationType.getId()));

        return applicationDeploymentDescription;
    }

    /**
     * Starts distributed applications in list order, skipping only-distribute ones and ones
     * already RUNNING; a failure is logged per application so the others still start. The
     * resulting states are then reported to the admin server.
     */
    private void startupApplications() {
        for (ApplicationDeploymentDescription applicationDeploymentDescription : this.distributedApplicationList) {
            try {
                if(applicationDeploymentDescription.isOnlyDistribute()) {
                    continue;
                }
                if (applicationDeploymentDescription.getApplicationState() != ApplicationState.RUNNING) {
                    this.deploymentAdministrator.start(applicationDeploymentDescription);
                    applicationDeploymentDescription.setApplicationState(ApplicationState.RUNNING);
                }
            } catch (Throwable tr) {
                if (logger.isLoggable(JeusMessage_Server1._406_LEVEL)) {
                    logger.log(JeusMessage_Server1._406_LEVEL, JeusMessage_Server1._406,
                            applicationDeploymentDescription.getApplicationId(), tr);
                }
            }
        }

        updateApplicationStateToDASOnBootTime();
    }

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

		if(JeusEnvironment.currentServerContext().isIndependentMode())
			return true;

		try {
			DomainApplicationManagementServiceMBean domainAppManagementService = getDomainApplicationManagementServiceMBean();
			// The failed list is sent in a second call only when non-empty, and the admin server's
			// replies are merged into one list.
			List<ApplicationDeploymentDescription> appListInDas = domainAppManagementService.updateApplicationStateInServer(serverName, distributedApplicationList);
			if (!failedToDistributeApplicationList.isEmpty()) {
				appListInDas.addAll(domainAppManagementService.updateApplicationStateInServer(serverName, failedToDistributeApplicationList));
			}

			for (ApplicationDeploymentDescription applicationDeploymentDescription : appListInDas) {
				// indexOf relies on equals, so the admin server's copy finds the local instance,
				// which is updated in place.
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
                        JeusMessage_Server._311, e);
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
			// One call carries both lists; an application the admin server knows but this server
			// has in neither list is, on a clustered server, added to the failed list so
			// resyncApplication's retry loop picks it up.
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
					deploymentDescription.setUndeployed(applicationDeploymentDescription.isUndeployed());
					deploymentDescription.setOnlyDistribute(applicationDeploymentDescription.isOnlyDistribute());
				} else {

                    if(logger.isLoggable(JeusMessage_Server._313_LEVEL)) {
                        logger.log(JeusMessage_Server._313_LEVEL, JeusMessage_Server._313, applicationDeploymentDescription.getApplicationId(), serverName);
                    }
                    
                    JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
                    JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();
                    JEUSServerDescriptor serverDesc = domainDesc.getServerDescriptor(serverName);

					if (serverDesc.isClustered()) {
						String clusterName = domainDesc.getClusterNameOf(serverName);
                        
                        if(logger.isLoggable(JeusMessage_Server._314_LEVEL)) {
                            logger.log(JeusMessage_Server._314_LEVEL,
                                    JeusMessage_Server._314,
                                    clusterName,
                                    applicationDeploymentDescription
                                            .getApplicationId());
                        }
						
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

	/**
	 * The admin server uses its local management service directly; a managed server gets a proxy
	 * to the admin server's MBean over its connection, so an unreachable admin server surfaces as
	 * IOException.
	 */
	private DomainApplicationManagementServiceMBean getDomainApplicationManagementServiceMBean() throws IOException{
		MBeanServerConnection mbeanServerConn;
		ObjectName objectName;
		DomainApplicationManagementServiceMBean domainAppManagementService;
        
        if (isAdminServer()) {
            domainAppManagementService = DomainApplicationManagementService.getInstance();
        } else {
            mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
            // get object name of DomainApplicationManagementService.
            objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConn);
            // ask for DomainApplicationManagementService instance.
            domainAppManagementService = MBeanServerInvocationHandler.newProxyInstance(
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
		// Binds each configured resource reference in the local naming environment as a LinkRef
		// from its reference name to its export name; the context and the list are kept so
		// unregisterResourceRefs can undo exactly these bindings.
		if (initialCtx == null) {
			Hashtable<String, String> envs = new Hashtable<String, String>();
			envs.put("jeus.jndi.jns.localbindings", "true");
			envs.put("jeus.jndi.jns.forcedbindings", "true");
			initialCtx = new InitialContext(envs);
		}
		
		if (resourceRefs == null) {
			resourceRefs = serverDesc.getResourceRefs();
		}
		
		for (JndiInfoType info : resourceRefs) {
			initialCtx.bind(info.getRefName(), new LinkRef(info.getExportName()));
		}
	}
	
	/**
	 * Unregisters resource references from this server's local naming environment.
	 */
	private void unregisterResourceRefs() {
		// Unbind errors are only logged at FINE; afterwards the context, the list and all local
		// bindings are reset.
		if ((initialCtx == null) || (resourceRefs == null))
			return;
		
		for (JndiInfoType info : resourceRefs) {
			try {
				initialCtx.unbind(info.getRefName());
			} catch (NamingException e) {
				logger.log(Level.FINE, "failed to unbind " + info.getRefName(), e);
			}
		}
		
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
		// A transaction log directory that is unset or equal to the default is replaced by the
		// server's transaction log path; one starting with the default has that prefix replaced,
		// so default plus "/sub" becomes the server path plus "/sub". Then the transaction manager
		// starts, the JTA MBean is created under the server MBean when one exists, and automatic
		// recovery starts for clustered servers.
		JEUSServerDescriptor desc = JEUSConfigurationRoot
				.getInstance().getServerDescriptor();
		if (desc == null) {
			throw new JeusServerException(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		TransactionManagerDescriptor tmDesc = desc.getTransactionManagerDescriptor();
		String txLogDir = tmDesc.getTxLogDir();
		String defaultTxLogDir = TransactionManagerDescriptorJB.defaultTxLogDir;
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
		// Reverses startTransactionManagerService using the runtime descriptor: stops automatic
		// recovery where it was started, destroys the transaction manager and removes the
		// configuration observer.
		JEUSServerDescriptor serverDesc = JEUSConfigurationRoot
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
		JEUSServerDescriptor serverDesc = JEUSConfigurationRoot
				.getInstance().getRuntimeServerDescriptor();
		if (serverDesc == null) {
			throw new TMException(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		
		// If AutomaticRecovery is set and this server is clustered, try to get lock 
		// for automated transaction recovery.
        TransactionManagerDescriptor tmDesc = serverDesc.getTransactionManagerDescriptor();
        // For a clustered server with automatic recovery, recovery runs while holding the
        // cluster-wide recovery lock, which the finally releases.
        Lock lock = null;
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
		return deployedDirArchive.getEmbeddedArchive(path);
	}
	
	/**
	 * Configures the user logger from the server's user-logging settings
	 * and registers an observer for its configuration changes.
	 */
	private void initUserLogging() throws Exception {
		// User logging is configured only when the descriptor defines it; the configuration
		// observer is registered either way.
		JeusLogger logger = JeusLogger.getLogger(UserLogger.USER_LOGGER_NAME);
		
		JEUSServerDescriptor desc = JEUSConfigurationRoot
		.getInstance().getRuntimeServerDescriptor();
		if (desc == null) {
			throw new Exception(
					JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		
        SystemLoggingType userLogging = desc.getUserLogging();
        if (userLogging != null) {
            ServerContext serverCtx = JeusEnvironment.currentServerContext();
            String baseDir = new File(serverCtx.getServerLogDirPath()).getCanonicalPath();
            JeusLoggerConfiguration.configLogger(logger, userLogging, RootClassLoaderHelper.loader, baseDir);
        }

        ConfigurationManagerAgentService.addDomainListener(new UserLoggingTypeObserver());
    }

	private void createServerBinScript() throws IOException {

		// Scripts are generated only when the server's bin directory is missing or empty, so
		// existing scripts are never overwritten. list() returns null for a missing directory,
		// which is why that case counts as empty.
		File file = new File(JeusEnvironment.currentServerContext().getServerBinDirPath());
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

				// The Windows stop script uses @server_name@ and @domain_name@ placeholders; the
				// Unix stop script below uses @@servername@@ only.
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
				
				String[] after = { serverName };
				String[] before = { "@@servername@@" };
				replaceFilterInFile(tempStopfileName, stopfileName, before,
						after);

			} else {
                // On other operating systems no scripts are generated, although the bin directory
                // has already been created.
                if(logger.isLoggable(JeusMessage_Server._814_LEVEL)) {
                    logger.log(JeusMessage_Server._814_LEVEL,
                            JeusMessage_Server._814);
                }
                return;
			}

			String[] after = { serverName, domainName };
			String[] before = { "@server_name@", "@domain_name@" };

			// The admin server gets the admin start script, every other server the managed-server
			// script.
			if (isAdminServer()) {
				replaceFilterInFile(tempJeusFileName, jeusFileName, before,
						after);
			} else {
				replaceFilterInFile(tempStartMSfileName, startMSfileName,
						before, after);
			}
			
			// The cloud start script exists only for license type 16; on Windows its template name
			// stays null and replaceFilterInFile does nothing.
			if (LicenseUtil.getLicenseType() == 16)
				replaceFilterInFile(tempStartCloudServerfileName, startCloudServerfileName,
									before, after);
		}
	}

	private void replaceFilterInFile(String tempFileName, String fileName,
			String[] before, String[] after) throws IOException {

		if (tempFileName == null)
			return;
		if (fileName == null)
			return;

		BufferedReader br;
		BufferedWriter bw;
		String str;

		FileReader fr = new FileReader(tempFileName);
		FileWriter fw = new FileWriter(fileName);
		br = new BufferedReader(fr);
		bw = new BufferedWriter(fw);

		do {
			str = br.readLine();
			if (str == null)
				break;

			for (int i = 0; i < before.length; i++) {
				str = str.replace(before[i], after[i]);
			}

			bw.write(str + "\n");
		} while (str != null);

		br.close();
		fr.close();
		bw.close();
		fw.close();
		// a script, runnable like its template
		new File(fileName).setExecutable(new File(tempFileName).canExecute());
	}

	/**
	 * This is configuration file monitor module. Whenever the domain configuration file
	 * is changed, configuration is reloaded.
	 */
    @Override
    public void fileChanged(File f) {
        // Only the domain configuration file triggers a reload; it runs as the code subject and
        // any failure is rethrown unchecked.
        DomainContext domainContext = JeusEnvironment.currentDomain();
        if (domainContext == null)
            return;

        String path = f.getAbsolutePath();
        if (path.equals(domainContext.getConfigFilePath())) {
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

        // Builds the list of registered applications that target this server, dropping duplicate
        // entries and, when the exclusion property is set, all-servers applications on the admin
        // server. It also drops failed-list entries no longer registered in the domain.
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

        List<DeployedApplicationType> registeredApplicationList = new CopyOnWriteArrayList<DeployedApplicationType>();

        for (DeployedApplicationType deployedApplicationType : domainDesc.getDeployedApplicationList()) {
            //It eliminates duplicated elements
            if (registeredApplicationList.contains(deployedApplicationType)) {
                continue;
            }

            boolean targetAllServers = false;
            if (deployedApplicationType.isSetTargetAllServers()) {
                targetAllServers = deployedApplicationType.getTargetAllServers();
            }
            if ((verifyThisIsAppTarget(deployedApplicationType.getId(), deployedApplicationType))
                    || targetAllServers) {
                if ((targetAllServers)
                        && (JeusEnvironment.currentServerContext().isAdminServer())
                        && (JeusServerProperties.EXCLUDE_DAS_FROM_APPLICATION_TARGET)) {
                    continue;
                }

                registeredApplicationList.add(deployedApplicationType);
            }
        }

        List<ApplicationDeploymentDescription> unregisteredAppList = new ArrayList<ApplicationDeploymentDescription>();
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
        failedToDistributeApplicationList.removeAll(unregisteredAppList);

        return registeredApplicationList;
    }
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
            // Starts at 1, so the first run logs attempt 1 of maxRetryCount.
            this.currentRetryCount = 1;
            this.invocationSuccessful = invocationSuccessful;
        }

        @Override
        public void run() {
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                // A server that reached RUNNING some other way ends the retries.
                if(Server.getInstance().getServerState() == JeusServerState.RUNNING) {
                    cancel();
                    return;
                }
                if (logger.isLoggable(JeusMessage_Server._253_LEVEL)) {
                    logger.log(JeusMessage_Server._253_LEVEL, JeusMessage_Server._253, serverName, currentRetryCount, maxRetryCount);
                }
                currentRetryCount++;
                boolean result = Server.getInstance().startOnStandby(isStartForce, invocationSuccessful);

                if (result) {
                    cancel();
                } else {
                	if (logger.isLoggable(JeusMessage_Server._250_LEVEL)) {
                		logger.log(JeusMessage_Server._250_LEVEL, JeusMessage_Server._250, serverName);
                	}
                }
                // With a maximum of 3, runs log attempts 1, 2 and 3, the count then reaches 4, and
                // a still-STANDBY server cancels the task and logs the ids still failing.
                if (!result && currentRetryCount > maxRetryCount && Server.getInstance().isStandby()) {
                    cancel();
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

	/**
	 * A clustered server is a target when the application names its cluster; naming the clustered
	 * server directly does not count and is logged. A non-clustered server is a target only when
	 * named directly.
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
		List<ApplicationTargetType> targetServers = targetsType.getTargetServer();
		for (ApplicationTargetType targetServer : targetServers) {
			String targetServerName = targetServer.getName();
			if (targetServerName.equals(serverName)) {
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

	private List<LibraryDeploymentDescription> initializeRegisteredLibraryList() {
        // Entries are cloned so removing versions that do not target this server never changes the
        // loaded configuration; each remaining version becomes its own description. Failed-list
        // entries no longer registered are dropped.
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

        List<LibraryDeploymentDescription> registerLibraryList = new ArrayList<>();
        for(DeployedLibraryType deployedLibraryType : domainDesc.getDeployedLibraryList()) {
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
        failedToDistributeLibraryList.removeAll(unregisteredLibraryList);

        return registerLibraryList;
    }

    /**
     * Keeps a version when it sets the all-servers element or targets this server, removes the
     * rest, and reports whether any version remains.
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
    
    private void distributeRegisteredLibrariesInParallel(List<LibraryDeploymentDescription> deployedLibraryTypeList) {
    	// The latch counts one per library and each task counts down in a finally, so the wait
    	// ends even when distributions fail; exceptions are ignored because failures are recorded
    	// per library.
    	ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
    	
    	final CountDownLatch countDownLatch = new CountDownLatch(deployedLibraryTypeList.size());
    	try {
			for (final LibraryDeploymentDescription libraryDeploymentDescription : deployedLibraryTypeList) {
				systemThreadPool.submit(new InnerDistributeLibTask(libraryDeploymentDescription, countDownLatch));
			}
			
			countDownLatch.await();
		} catch (Exception ignore) {}
    	
    }
    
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
				countDownLatch.countDown();
			}
		}
    }

    /**
     * Records a successful library once and clears any old failure; any Throwable records it as
     * failed with its id and version.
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
     * Produces one description per configured library version, with target servers and clusters
     * filled only when present.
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


    /**
     * Throws NullPointerException before the server MBean is captured at boot and after downServer
     * clears it.
     */
    public static ObjectName getObjectName() {
        return serverMBean.getObjectName();
    }

    private interface ServerExitCode {
    	/**
		 * when exits normally
		 */
		int NORMAL_EXIT = 0;
		int ABNORMAL_EXIT = 1;
    	int SELF_DOWN = -50;
    }

    /**
     * Records the config file's last-modified time as a date string keyed by its path; a missing
     * file reads as time 0.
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
	 * Order matters: the context is registered with JeusEnvironment before the domain context is
	 * created and the configuration loaded. Domain and server names are required; the admin entry
	 * must boot the configured admin server name and the managed entry must not. Base port, log
	 * directory and the per-server host map are then taken from the configuration.
	 */
	public static ServerContext createServerRuntimeContext(ServerOptionParser serverOptionParser, boolean isAdminServer) {
		ServerContext serverRuntimeContext = new ServerContextImpl();
		
		if(isAdminServer) {
			serverRuntimeContext.setAdminServer();
		}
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
        Map<String, HostInfo> hostInfoMap = initializeHostInfoMap(domainDes.getDomainType());
        if (!hostInfoMap.isEmpty()) {
            serverRuntimeContext.initializeHostInfoMap(hostInfoMap);
        }
		
		return serverRuntimeContext;
	}


    /**
     * Only servers whose base listener has a resolvable, specific address and a nonzero port get
     * an entry.
     */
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

    /**
     * STANDBY_RETRY_COUNT is the default; a clustered server that is not independent, has failed
     * applications and has no explicit retry-count property uses 5 instead.
     */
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
