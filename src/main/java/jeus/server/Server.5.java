package jeus.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.Environment;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.classloader.RootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.service.ClassFTPService;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.server.service.util.JeusServiceList;
import jeus.server.service.util.ManagedServerServiceList;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.shared.SharedLibraryManager;
import jeus.service.library.shared.SharedLibraryRef;
import jeus.util.FileMonitor;
import jeus.util.JeusRuntimeException;
import jeus.util.LeftTime;
import jeus.util.LicenseException;
import jeus.util.LicenseUtil;
import jeus.util.StringUtil;
import jeus.util.console.ServerOptionParser;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.InvocationType;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;

public class Server implements FileMonitor {
	protected static JeusLogger logger;

	protected JeusServiceList serviceList = new ManagedServerServiceList();

	private static ApplicationRootClassLoader rootClassLoader;

	private static J2EEServer serverMBean;
	private static JDBCResourceInternal jdbcResourceMBean;

	private final ServerContext serverContext;
	private final JeusServerPermissions permissions;

	private final String serverName;
	
	private Map<LifecycleInvocationType, Class> lifecycleClassMap = new HashMap<>();
	private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();

	/** Applications that have been distributed. */
	private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

	private void initializeSecurityKeyAndPasswords(DomainContext domainContext, ServerOptionParser serverOptionParser) throws JeusServerException {
		EncryptionUtil.init(domainContext.getSecurityDirPath(), CommonProcessInitializer.PROVIDER);

		String masterPassword = null;

		// Reading the password file is skipped entirely for license type 16, so masterPassword
		// stays null and only the property-supplied master password can apply below.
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
					// Each line is "key:value"; the value is everything after the prefix, with no
					// trimming, and a later line with the same key overwrites an earlier one.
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
						// The password file is deleted once read, whether reading succeeded or
						// failed, so its secrets are only on disk until the first boot attempt.
						tempFile.delete();
					}
				}
			}

			// A password given on the command line wins; the file's user password only fills the
			// gap when none was supplied.
			if (serverOptionParser.getPassword() == null) {
				serverOptionParser.setPassword(userPassword);
			}
		}

		if (EncryptionUtil.isProtected()) {
			String master = JeusSecurityProperties.MASTER_PASSWORD;

			// A master password set through the security properties takes precedence and is
			// validated first; the one from the password file is applied as already encoded and
			// without validation.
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
		// Runs whether or not the keys are protected, after any master password has been set, so
		// the cached encryption info reflects it.
		EncryptionUtil.cacheEncryptionInfo();		
	}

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

			// Only the local host and listen port of this server are registered, always as a
			// single-element list.
			String[] hostList = new String[1];
			int[] portList = new int[1];
			int i = 0;
			hostList[i] = JeusEnvironment.currentServerContext().getLocalHostName();
			portList[i] = JeusEnvironment.currentServerContext().getListenPort();

			// Configurate Remote Base Security Ports.
			env.remoteBaseSecurityPorts = portList;
			env.hostNames = hostList;
			// Security is on unless the system property jeus.security.enable is set to something
			// other than "true".
			env.securitySwitch = Boolean.valueOf(System.getProperty("jeus.security.enable", "true"));

			// now do everything it has to do from security's perspective
			SecurityInstaller.installSecurity(env);
		}catch (Throwable ex) {
			throw new JeusServerException(JeusMessage_Server._185, ex);
		}		
	}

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
				// Authentication alone does not allow boot; the subject must also hold the boot
				// permission. The finally block logs out on both success and failure, so no
				// subject stays attached after this check.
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
			// Both username and password must be known by now, either from options or from the
			// password file read earlier.
			throw new JeusServerException(JeusMessage_Server1._488);
		}
	}

	public void startJeusService(String serviceName) throws JeusServerException {
		Object instance = null;
		try {
			Class serviceClass = RootClassLoaderHelper.loader.loadClass(serviceName);		
			try {
			Method getInstanceMethod = serviceClass.getMethod("getInstance");
			
			instance = getInstanceMethod.invoke(null);
				
				// MBeans are created before startService so the service is registered under its
				// parent: parent type 0 has no parent, 1 uses the domain MBean, 2 uses this
				// server's MBean. Other values create no MBean.
				if (isServiceMBean(instance)) {
					// A JDBC resource returns here and is never started as a lifecycle service,
					// even if it is one.
					if (instance instanceof JDBCResourceInternal) {
					((JDBCResourceInternal) instance).createMBean(getServerName(), getObjectName());
					return;
					}

					if (((JEUSService) instance).getParentType() == 0)
						((JEUSService) instance).createMBean(null, null);
					else if (((JEUSService) instance).getParentType() == 1)
						((JEUSService) instance).createMBean(getServerName(), getDomainMBeanObjectName());
					else if (((JEUSService) instance).getParentType() == 2)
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
			// On any other failure the MBean created above is destroyed so a half-started service
			// leaves no registration behind.
			if (isServiceMBean(instance))
				((J2EEManagedObject) instance).destroyMBean();
			if (e instanceof JeusServerException)
				throw (JeusServerException) e;
			throw new JeusServerException(JeusMessage_Server._245, serviceName, e);
		}
	}

	protected boolean isServiceMBean(Object service) {
		return service instanceof JEUSService || service instanceof J2EEResource;
	}
	
	protected boolean isLifeCycle(Object service) {
		return service instanceof JeusLifeCycleService;
	}

	private void startJeusServicesOnBoot() throws JeusServerException {
		try {
			for (String service : serviceList.getServices()) {

				// start each services on booting
				Object instance = null;
				// Each service is resolved through its static getInstance, so startJeusService
				// receives the same singleton looked up here.
				Class serviceClass = RootClassLoaderHelper.loader.loadClass(service);	
				Method getInstanceMethod = serviceClass.getMethod("getInstance");
				instance = getInstanceMethod.invoke(null);
				// Services that are not lifecycle services always start; lifecycle services start
				// only if flagged to start on boot.
				if (instance != null && isStartOnBooting(instance)) {
					startJeusService(service);
					
					if (instance instanceof J2EEDomain) {
						setDomainMBean(instance);
					}
					if (instance instanceof J2EEServer) {
						serverMBean = (J2EEServer) instance;
						serverContext.setRuntimeObjectName(serverMBean.getObjectName());
					}
					if (instance instanceof JDBCResourceInternal) {
						jdbcResourceMBean = (JDBCResourceInternal) instance;
					}

				}
			}
		} catch (Exception e) {
			logger.log(JeusMessage_Server._241_LEVEL, JeusMessage_Server._241, e);
			// Any failure stops every service already started, in reverse order, before the error
			// is rethrown.
			stopJeusLifeCycleServices();
			if (e instanceof JeusServerException)
				throw (JeusServerException) e;
			throw new JeusServerException(JeusMessage_Server._241, e);
		}
	}

	protected void setDomainMBean(Object instance) {}
	
	protected boolean isStartOnBooting(Object service) {
		return service instanceof JeusLifeCycleService ? 
									((JeusLifeCycleService)service).isStartOnBoot() : 
									true;
	}

	private void filterServices(JEUSServerDescriptor serverDesc) {
		if(!serverDesc.isClassFTPEnabled())
			ClassFTPService.getInstance().setStartOnBoot(false);
	}

	private void stopJeusLifeCycleServices() throws JeusServerException {
		// stop all runnning jeus service reversely.
		List<JeusLifeCycleService> services = serviceList.getStartedServices();
		// Services stop in reverse of their start order, so a service is stopped before the ones
		// it was started after.
		for (int i = services.size(); i > 0; i--)
			stopJeusLifeCycleService(services.get(i - 1));
	}

	public void stopJeusLifeCycleService(String serviceName) throws JeusServerException {
		if (serviceName == null)
			return;
		List<JeusLifeCycleService> services = serviceList.getStartedServices();
		// Every started service with a matching name is stopped, not just the first.
		for (JeusLifeCycleService aService : services)
			if (serviceName.equals(aService.getServiceName()))
				stopJeusLifeCycleService(aService);
	}

	private void stopJeusLifeCycleService(JeusLifeCycleService service) throws JeusServerException {
		try {
			service.stopService();
			if (isServiceMBean(service))
				((JEUSService) service).destroyMBean();
			// Removal happens only after a successful stop; if stopService throws, the service
			// stays in the started list.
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
			// The first call adopts the engine container loader that already exists; later calls
			// clear the old loader and install a fresh one, so classes from earlier deployments
			// are released.
			if (!ApplicationRootClassLoader.isInitialized()) {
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

	private boolean invokeMethod(String invocationType) {
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
		JEUSServerDescriptor desc = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
		if (desc == null) {
			throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._824));
		}
		List<LifecycleInvocationType> invokeList = new ArrayList<LifecycleInvocationType>();
		// Domain-level invocations run before server-level ones, each in the order configured.
		invokeList.addAll(domainDesc.getLifecycleInvocationList());
		invokeList.addAll(desc.getLifecycleInvocationList());

		for (LifecycleInvocationType lifecycleInvocationType : invokeList) {
			String className = lifecycleInvocationType.getClassName();
			// Classes are cached per invocation entry, so a class is loaded once and reused for
			// every phase that names it.
			Class appClass = lifecycleClassMap.get(lifecycleInvocationType);
			List<InvocationType> invocationList = lifecycleInvocationType.getInvocation();
			for (InvocationType type : invocationList) {
				try {
					if(type.getInvocationType().value().equals(invocationType)) {
						if(appClass == null) {
							ClassLoader loader;
							// With library references the class is loaded from the shared
							// libraries, with the application root class loader as parent;
							// otherwise from the server root loader.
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
								// Only primitives, String and String[] are allowed as parameters,
								// because arguments are built from the configured strings.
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
						if(Modifier.isStatic(invokeMethod.getModifiers())) {
							invokeMethod.invoke(null, args);
						} else {
							// Instance methods get a new object on every invocation, through its
							// no-argument constructor.
							invokeMethod.invoke(appClass.newInstance(), args);
						}
					}
				} catch (Exception ex) {
					if (logger.isLoggable(JeusMessage_Server1._408_LEVEL))
						logger.log(JeusMessage_Server1._408_LEVEL, JeusMessage_Server1._408, ex);
					// A failing invocation aborts the remaining ones and reports false, unless the
					// server is configured to keep booting on invocation errors.
					if(!JeusServerProperties.KEEP_BOOT_ON_INVOCATION_ERROR)
						return false;
				}
			}
		}
		return true;
	}

	private ClassLoader createClassLoaderForLibrary(List<SharedLibraryRef> sharedLibraryRefList, String className) throws JeusDeploymentException {
		SharedLibraryManager sharedLibraryManager = SharedLibraryManager.getInstance();
		// Libraries are refreshed first so references to libraries added since the last lookup
		// resolve.
		sharedLibraryManager.refresh();
		ArrayList<AbstractArchive> classpathArchiveList = new ArrayList<AbstractArchive>();
		for (SharedLibraryRef sharedLibraryRef : sharedLibraryRefList) {
			try {
				List<ClassPathEntry> entries = sharedLibraryManager.getClassPathEntries(sharedLibraryRef);
				// A reference with no classpath entries is skipped; one that cannot be found stops
				// the whole load with a deployment error.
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

	public void suspendApplications() {
		// Applications are handled newest first, the reverse of distribution order; only RUNNING
		// ones are suspended and marked DISTRIBUTED.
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

	public void shutdownApplications(long shutdownTimeout) {
		// A positive timeout is in milliseconds and is turned into seconds, e.g. 30000 becomes 30;
		// zero or negative values pass through unchanged.
		long remainedTime = (shutdownTimeout > 0) ? (shutdownTimeout / 1000) : shutdownTimeout;
		LeftTime leftTime = new LeftTime(remainedTime);
		for (int i = distributedApplicationList.size(); i > 0; i--) {
			ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(i - 1);
			deploymentAdministrator.shutdownApplication(deploymentDescription, remainedTime);
			deploymentDescription.setApplicationState(ApplicationState.INSTALLED);
			remainedTime = leftTime.check();
			// Once a positive budget runs out, later applications get -1 instead of zero or a
			// negative leftover; with a zero timeout the leftover is passed on as is.
			if (shutdownTimeout != 0 && remainedTime <= 0)
				remainedTime = -1;
		}
	}

	public void waitUntilEjbRequestDone(long remainedTimeout) {
		LeftTime leftTime = new LeftTime(remainedTimeout);
		for (int i = distributedApplicationList.size(); i > 0; i--) {
			ApplicationDeploymentDescription deploymentDescription = distributedApplicationList.get(i - 1);
			// The applications share one wait budget: each gets whatever time the previous ones
			// left over.
			deploymentAdministrator.waitUntilEjbRequestDone(deploymentDescription, leftTime.leftTime());
			leftTime.check();
		}
	}
}
