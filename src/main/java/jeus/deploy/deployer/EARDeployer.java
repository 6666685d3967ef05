/*
 * Deploys an enterprise application archive by reading its descriptors, building one class loader
 * shared by all its modules, and driving a deployer for each contained module through the
 * deployment phases. distribute1 applies any deployment plan, registers application security
 * objects, resolves module URIs and names, creates and pre-deploys a deployer per module type,
 * then distributes every module with the shared loader. preDistribute2, postDistribute2 and the
 * start and stop hooks then walk moduleDeployerTable in its current order, or run one type group
 * at a time on the deploy pool when the JEUS descriptor asks for concurrency and
 * initialize-in-order is off. undeployInternal undistributes modules in reverse order, then
 * unbinds the application's naming entries, removes security state, shuts Weld down and releases
 * the class loader. During graceful redeployment the new deployer reuses the old deployer's
 * representative MBeans and schedules the old one's retirement once it has started.
 */
package jeus.deploy.deployer;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.zip.ZipException;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.inject.spi.DefinitionException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;

import jeus.application.management.J2EEApplicationDelegate;
import jeus.cdi.util.CDIArchiveInfo;
import jeus.cdi.util.CDIScanner;
import jeus.cdi.weld.WeldContainer;
import jeus.connector.management.ResourceAdapterModuleInternal;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.EnvUtil;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.EnvironmentContext;
import jeus.container.namingenv.EnvironmentDescriptorProcessor;
import jeus.container.namingenv.EnvironmentException;
import jeus.container.namingenv.JndiEnvironmentMappingGroup;
import jeus.container.namingenv.JndiEnvironmentRefsGroup;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.ModuleDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.plan.EARDeploymentPlanApplier;
import jeus.deploy.util.ApplicationTypeJaxbHelper;
import jeus.deploy.util.ClassPathProcessor;
import jeus.deploy.util.ModuleNameResolver;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.SingletonInitializer;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.management.j2ee.AppClientModule;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.DeploymentException;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEModule;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PersistenceUnits;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.container.ear.ApplicationSecurity;
import jeus.server.Server;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.archive.ArchiveClassLoader;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.shared.SharedLibraryManager;
import jeus.service.library.shared.SharedLibraryRef;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.JeusProperties;
import jeus.util.LeftTime;
import jeus.util.StringUtil;
import jeus.util.XmlUtils;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.pool.WorkItem;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.Persistence;
import jeus.xml.binding.j2ee.WebType;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.SecurityPermissionType;

/**
 * Holds one ModuleDeployer per module of the application; distribute1 fills moduleDeployerTable
 * and the four per-type tables, and every later phase reads them.
 */
public class EARDeployer extends AbstractDeployer {

	/**
	 * Name under which the application class loader and the security subjects are registered and
	 * later removed; deployEARExploded sets it just before creating the loader.
	 */
	private String loaderModuleName;

	// <module-uri, module-name>
	private final Map<String, String> moduleNameTable = new LinkedHashMap<String, String>();

	// < module-uri, module >
	private Map<String, ModuleDeployer> moduleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

	/**
	 * Connector, EJB, web and client deployers are also kept by type, so concurrent phases can
	 * finish one whole group before starting the next; each table is keyed by module URI.
	 */
	private Map<String, ModuleDeployer> resourceAdapterModuleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

	private Map<String, ModuleDeployer> ejbModuleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

	private Map<String, ModuleDeployer> webModuleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

	private Map<String, ModuleDeployer> appClientModuleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

	/**
	 * Library directory used when application.xml has no library-directory element; an element
	 * with a blank value turns library-directory scanning off.
	 */
	public static final String DEFAULT_LIBRARY_DIRECTORY_PATH = "lib";

	/**
	 * Both APP-INF paths are always scanned before the library directory: the classes directory is
	 * added as a directory, and the lib directory contributes only its jar files.
	 */
	public static final String APP_LIBRARY_DIRECTORY_PATH = "APP-INF/lib";
	public static final String APP_LIBRARY_CLASSES_PATH = "APP-INF/classes";

	/**
	 * Taken from the deployment plan when it supplies one, otherwise read from the deployment root
	 * archive.
	 */
	private ApplicationType standardDD; // java EE deployment descriptor
	// <jeus-application> ~ </jeus-application>
	private jeus.xml.binding.jeusDD.ApplicationType jeusDD;

	/**
	 * Becomes true only when application.xml sets initialize-in-order to "true" or "yes"; it then
	 * forces sequential phases and keeps modules in descriptor order.
	 */
	private boolean initializeInOrder;
	/**
	 * Created in initJndiEnvRefsGroup; prepareJndiEnviroment binds its entries and
	 * undeployInternal unbinds them.
	 */
	private NamingEnvManager namingEnvManager;
	private NamingEnvironment namingEnvironment; // Naming environment of this
	// application
	private EnvironmentContext envContext;
	/**
	 * Built in initNamingEnvironment and attached to each CDI bean class scanned in
	 * processAnnotationOnCDIClass.
	 */
	private EnvironmentAnnotationProcessor envProcessor;

	// prefix used to resolve conflicting module names
	private static final String CONFLICT_NAME_PREFIX = "_";

	/**
	 * Collects the singleton session containers of all EJB modules; it is started only when their
	 * initialization order conflicts with the module order.
	 */
	private SingletonInitializer singletonInitializer = new SingletonInitializer();
	/**
	 * Holds the scheduled retirement job; undeployInternal takes it with getAndSet(null), so a
	 * given work item is cancelled at most once.
	 */
	private final AtomicReference<WorkItem> gracefulUndeployerWorkItem = new AtomicReference<WorkItem>();
	/**
	 * Non-null only between prepareGracefulUndeployer and the end of postStart; module creation
	 * reads it to copy representative MBeans from the old deployer.
	 */
	private EARGracefulUndeployerForRedeployment earGracefulUndeployer;

	/**
	 * Caches the META-INF/beans.xml lookup so the archive is checked only once.
	 */
	private boolean hasBeansXmlChecked;
	private boolean hasBeansXml;

	// relative path name to a library directory
	private String libDirectoryPath;

	public EARDeployer(J2EEDeployedObject j2EEDeployedObject) {
		super(j2EEDeployedObject);
	}

	/**
	 * Phase one of deployment for the whole application; isDeployed is set before any work, so it
	 * stays true even when deployment then fails.
	 */
	public void distribute1() throws JeusDeploymentException {
		isDeployed = true;

		targetModuleID = new TargetModuleIDImpl(j2EEDeployedObject.getObjectName(), Server.getMBeanInstance().getTarget(),
				applicationDeploymentDescription.getApplicationId(), getModuleType());

		// The graceful undeployer must exist before deployEARExploded, because each module
		// deployer created there looks up its old counterpart through it.
		if (getDeploymentContext().isGracefulRedeploymentProgressing()) {
			prepareGracefulUndeployer();
		}

		// The application's deployment context stays pushed for the whole exploded deployment and
		// is popped even when it throws.
		pushDeploymentContext();
		try {
			deployEARExploded();
		} finally {
			popDeploymentContext();
		}
	}

	/**
	 * Binds application-level JNDI entries first, so module phase-two work can already resolve
	 * java:app names; singleton wiring and Weld start come after all modules have finished.
	 */
	protected void preDistribute2() throws JeusDeploymentException {
		prepareJndiEnviroment();

		List<EJBModuleDeployer> ejbModuleDeployerList = getEJBModuleDeployers();

		// A conflict between singleton initialization order and module order is fatal only under
		// initialize-in-order; otherwise it makes the singleton initializer take over startup.
		boolean isConflicted = checkConflictModuleAndSingletonBeanInitOrder(ejbModuleDeployerList);
		if (isConflicted && isInitializeInOrder()) {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._183));
		}



		try {
			// Concurrency is on only when the JEUS descriptor sets the element and its value is
			// true.
			boolean deployModulesConcurrently = false;
			if (jeusDD.isSetDeployModulesConcurrently() && jeusDD.getDeployModulesConcurrently()) {
				deployModulesConcurrently = true;
			}

			// Concurrent mode runs connectors, then EJB, web and client modules, each group in
			// parallel; only the first collected exception is rethrown.
			if (!initializeInOrder && deployModulesConcurrently) {
				final List<Exception> exs = new Predistribute2ModuleTask().compute();
				if (!exs.isEmpty()) throw exs.get(0);
			} else {
				for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
					innerSingleModulePreDistribute2(moduleDeployer);
				}
			}
		} catch (Throwable t) {
			// Every failure, including a JeusDeploymentException from a module, reaches the caller
			// wrapped in a new JeusDeploymentException.
			throw new JeusDeploymentException(t);
		}

		// This list includes EJB deployers embedded in web modules as well as standalone EJB
		// modules.
		if (ejbModuleDeployerList != null && ejbModuleDeployerList.size() > 0) {
			if (isConflicted) {
				singletonInitializer.startup(applicationName);
			}

			for (EJBModuleDeployer ejbModule : ejbModuleDeployerList) {
				// Every EJB module gets the same initializer, whether or not startup was delegated
				// to it; modules whose container is still null are skipped.
				if (ejbModule.module != null) {
					ejbModule.module.setSingletonInitializer(singletonInitializer);
				}
			}
		}

		// The application counts as CDI if the EAR itself is, or if any module is; the loop stops
		// at the first CDI module.
		boolean isCDIApplication = isCDIApplication();
		if (!isCDIApplication) {
			for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
				isCDIApplication = moduleDeployer.isCDIApplication();
				if (isCDIApplication) break;
			}
		}

		if (isCDIApplication) {
			startWeld();
		}
	}

	/**
	 * Runs preDistribute2 for one type group at a time; a group's futures are all awaited before
	 * the next group is submitted, so every connector finishes before any EJB module starts.
	 */
	private class Predistribute2ModuleTask {
		private final List<Exception> exs = new ArrayList<Exception>();

		List<Exception> compute() {
			concurrentPredistribute2Module(resourceAdapterModuleDeployerTable);
			concurrentPredistribute2Module(ejbModuleDeployerTable);
			concurrentPredistribute2Module(webModuleDeployerTable);
			concurrentPredistribute2Module(appClientModuleDeployerTable);

			return exs;
		}

		/**
		 * Submits the whole group first, then waits on each future in submission order, so the
		 * group runs in parallel while results are collected in table order.
		 */
		private void concurrentPredistribute2Module(Map<String, ModuleDeployer> deployers) {
			final List<Future<Exception>> futures = new ArrayList<Future<Exception>>();

			for (ModuleDeployer moduleDeployer : deployers.values()) {
				futures.add(deployPool.submit(new InnerPreDistribute2ModuleTask(moduleDeployer)));
			}

			try {
				for (Future<Exception> f : futures) {
					// Tasks report failures as returned values rather than thrown ones, so a
					// non-null result is the module's error.
					Exception ex = f.get();
					if (ex != null) exs.add(ex);
				}
			} catch (InterruptedException ignore) {
			} catch (ExecutionException ignore) {
			}
		}
	}

	/**
	 * Pool-thread wrapper: logs in the code subject so the module runs with a security identity,
	 * always logs out, and returns any Throwable wrapped in an Exception instead of throwing it.
	 */
	private class InnerPreDistribute2ModuleTask implements Callable<Exception> {
		private final ModuleDeployer moduleDeployer;

		InnerPreDistribute2ModuleTask(final ModuleDeployer moduleDeployer) {
			this.moduleDeployer = moduleDeployer;
		}

		public Exception call() {
			try {
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				innerSingleModulePreDistribute2(moduleDeployer);
			} catch (Throwable t) {
				return new Exception(t);
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
			return null;
		}
	}

	/**
	 * Runs one module's preDistribute2 inside that module's own deployment context; a
	 * JeusDeploymentException passes through unchanged, and any other exception is wrapped with
	 * message _183 and the module name.
	 */
	private void innerSingleModulePreDistribute2(ModuleDeployer moduleDeployer) throws Exception {
		try {
			moduleDeployer.pushDeploymentContext();
			try {
				moduleDeployer.preDistribute2();
			} catch (Exception e) {
				if (e instanceof JeusDeploymentException) {
					throw (JeusDeploymentException) e;
				}  else {
					throw new JeusDeploymentException(
							ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._183, moduleDeployer.getModuleName()), e);
				}
			}
		} finally {
			// Popping in finally keeps the context stack balanced on pool threads that are reused.
			moduleDeployer.popDeploymentContext();
		}
	}

	/**
	 * Mirrors preDistribute2's sequential and concurrent paths, except that a
	 * JeusDeploymentException is rethrown as it is instead of being wrapped again.
	 */
	protected void postDistribute2() throws Exception {
		try {
			boolean deployModulesConcurrently = false;
			if (jeusDD.isSetDeployModulesConcurrently() && jeusDD.getDeployModulesConcurrently()) {
				deployModulesConcurrently = true;
			}

			if (!initializeInOrder && deployModulesConcurrently) {
				final List<Exception> exs = new PostDistribute2ModuleTask().compute();
				if (!exs.isEmpty()) throw exs.get(0);
			} else {
				for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
					innerSingleModulePostDistribute2(moduleDeployer);
				}
			}
		} catch (Throwable t) {
			if (t instanceof JeusDeploymentException) {
				throw (JeusDeploymentException) t;
			} else {
				throw new JeusDeploymentException(t);
			}
		}
	}

	/**
	 * Same group-by-group parallel scheme as Predistribute2ModuleTask, applied to postDistribute2.
	 */
	private class PostDistribute2ModuleTask {
		private final List<Exception> exs = new ArrayList<Exception>();

		List<Exception> compute() {
			concurrentPostDistribute2Module(resourceAdapterModuleDeployerTable);
			concurrentPostDistribute2Module(ejbModuleDeployerTable);
			concurrentPostDistribute2Module(webModuleDeployerTable);
			concurrentPostDistribute2Module(appClientModuleDeployerTable);

			return exs;
		}

		private void concurrentPostDistribute2Module(Map<String, ModuleDeployer> deployers) {
			final List<Future<Exception>> futures = new ArrayList<Future<Exception>>();

			for (ModuleDeployer moduleDeployer : deployers.values()) {
				futures.add(deployPool.submit(new InnerPostDistribute2ModuleTask(moduleDeployer)));
			}

			try {
				for (Future<Exception> f : futures) {
					Exception ex = f.get();
					if (ex != null) exs.add(ex);
				}
			} catch (InterruptedException ignore) {
			} catch (ExecutionException ignore) {
			}
		}
	}

	/**
	 * Pool-thread wrapper for postDistribute2 with the same login, logout and exception-return
	 * rules as the phase-two pre task.
	 */
	private class InnerPostDistribute2ModuleTask implements Callable<Exception> {
		private final ModuleDeployer moduleDeployer;

		InnerPostDistribute2ModuleTask(final ModuleDeployer moduleDeployer) {
			this.moduleDeployer = moduleDeployer;
		}

		public Exception call() {
			try {
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				innerSingleModulePostDistribute2(moduleDeployer);
			} catch (Throwable t) {
				return new Exception(t);
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
			return null;
		}
	}

	/**
	 * Same context handling as the pre variant; non-deployment exceptions are wrapped with message
	 * _184 and the module name.
	 */
	private void innerSingleModulePostDistribute2(ModuleDeployer moduleDeployer) throws JeusDeploymentException {
		try {
			moduleDeployer.pushDeploymentContext();
			try {
				moduleDeployer.postDistribute2();
			} catch (Exception e) {
				if (e instanceof JeusDeploymentException) {
					throw (JeusDeploymentException) e;
				} else {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._184, moduleDeployer.getModuleName()), e);
				}
			}
		} finally {
			moduleDeployer.popDeploymentContext();
		}
	}

	/**
	 * Calls each module in moduleDeployerTable order, which is the rearranged type order unless
	 * initialize-in-order is set.
	 */
	protected void preStart() {
		for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
			moduleDeployer.preStart();
		}
	}

	/**
	 * After the new modules have run their post-start step, the old deployer from a graceful
	 * redeployment is marked RETIRING and its shutdown is scheduled.
	 */
	protected void postStart() {
		for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
			moduleDeployer.postStart();
		}

		if (earGracefulUndeployer != null) {
			AbstractDeployer oldEarDeployer = earGracefulUndeployer.getOldDeployer();
			oldEarDeployer.setState(ApplicationState.RETIRING);

			// Each old module deployer gets the undeployer as an HTTP session listener.
			Collection<ModuleDeployer> oldModuleDeployerTable = ((EARDeployer) oldEarDeployer).getModuleDeployerTable();
			// register the graceful undeployer with each old module deployer as an http session listener
			for (ModuleDeployer moduleDeployer : oldModuleDeployerTable) {
				moduleDeployer.registerGracefulUndeployerToHttpSessionListener(earGracefulUndeployer);
			}

			// The same work item is stored on both deployers, so undeploying either one cancels
			// the pending retirement.
			WorkItem workItem = deployPool.schedule(earGracefulUndeployer);

			setGracefulUndeployerWorkItem(workItem);
			oldEarDeployer.setGracefulUndeployerWorkItem(workItem);

			// Clearing the field makes the retirement happen only once; getGracefulUndeployer
			// returns null from here on.
			earGracefulUndeployer = null;
		}
	}

	/**
	 * Starts each module inside its own deployment context and logs before and after; a module
	 * that throws stops the loop, and later modules are not started.
	 */
	public void doStart() {
		for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
			if (logger.isLoggable(_403_LEVEL)) {
				logger.log(_403_LEVEL, _403, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
			}
			try {
				moduleDeployer.pushDeploymentContext();
				moduleDeployer.doStart();
			} finally {
				moduleDeployer.popDeploymentContext();
			}

			if (logger.isLoggable(_404_LEVEL)) {
				logger.log(_404_LEVEL, _404, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
			}
		}

		// Only after every module has started are the representative MBeans pointed at this
		// deployment's objects, so clients see the old ones until then.
		if (earGracefulUndeployer != null) {
			changeRepresentativeMBeanReference(getJ2EEDeployedObject());
			for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
				moduleDeployer.changeRepresentativeMBeanReference(moduleDeployer.getJ2EEDeployedObject());
			}
		}
	}

	/**
	 * Calls preStop in table order, logging each module first.
	 */
	protected void preStop() throws Exception {
		for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
			if (logger.isLoggable(_405_LEVEL)) {
				logger.log(_405_LEVEL, _405, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
			}

			moduleDeployer.preStop();
		}
	}

	/**
	 * Calls postStop in table order, logging each module after it returns.
	 */
	protected void postStop() throws Exception {
		for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
			moduleDeployer.postStop();

			if (logger.isLoggable(_406_LEVEL)) {
				logger.log(_406_LEVEL, _406, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
			}
		}
	}

	/**
	 * Cancels any pending old-version retirement, waits within gracefulTimeMillis for modules to
	 * finish work, shuts down singletons, undistributes modules in reverse order, and always
	 * clears application-level naming, security, CDI and class loader state in the finally block.
	 */
	protected void undeployInternal(long gracefulTimeMillis) throws Exception {
		WorkItem workItem = gracefulUndeployerWorkItem.getAndSet(null);
		if (workItem != null) {
			workItem.cancel();
		}

		// One countdown budget is shared by the wait, the singleton shutdown and every module's
		// undistribute, so time used by one step leaves less for the next.
		LeftTime leftTime = new LeftTime(gracefulTimeMillis);

		boolean needToWaitForModules = true;
		// Modules are not waited for when the application is only in the INSTALLED state.
		if (getState() == ApplicationState.INSTALLED) {
			needToWaitForModules = false;
		}

		// A budget of zero or less skips the wait entirely.
		if (needToWaitForModules && leftTime.leftTime() > 0) {
			EARGracefulUndeployer undeployer = new EARGracefulUndeployer(moduleDeployerTable.values(), leftTime);
			undeployer.waitForCompletion();
		}

		try {
			if (isSingletonInitialized()) {
				singletonInitializer.shutdownInApp(leftTime, applicationName);
			}

			// A reversed copy makes the last module in table order stop first; with the rearranged
			// order, client modules stop before web, EJB and connector modules.
			List<ModuleDeployer> moduleDeployerList = new LinkedList<ModuleDeployer>(moduleDeployerTable.values());
			Collections.reverse(moduleDeployerList);
			for (ModuleDeployer moduleDeployer : moduleDeployerList) {
				if (logger.isLoggable(_407_LEVEL)) {
					logger.log(_407_LEVEL, _407, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
				}

				// An OLD_UNDEPLOYMENT status on the caller's current context is copied to each
				// module's own context before it is undistributed.
				if (DeploymentContext.currentContext().getGracefulRedeploymentStatus() == DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT) {
					moduleDeployer.getDeploymentContext().setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT);
				}

				// The cast applies to check() before the division, so whole seconds are passed:
				// 2500 ms left gives 2, and 900 ms gives 0.
				moduleDeployer.undistribute((int) leftTime.check() / 1000);
				if (logger.isLoggable(_408_LEVEL)) {
					logger.log(_408_LEVEL, _408, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
				}
			}
		} finally {
			// The execution context tells the naming layer which application, as an EAR, the
			// unbinding is for; it is popped in the inner finally block.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jeus.jndi.app.name", applicationName);
			map.put("jeus.jndi.ear", true);
			ExecutionContext.push(map);

			try {
				namingEnvManager.unbindAllEntries();
				BindingLogicalNamespace.destroySubcontext("java:app/env", null);
			} catch (Exception ignore) {
				//ignore exception
			} finally {
				ExecutionContext.pop();
				map.clear();
			}

			// Each cleanup sits in its own try, so a failure in one step does not skip the steps
			// after it.
			try {
				ApplicationSecurity.removePolicy(appPolicy, securityDomainName, getApplicationIndex());
			} catch (Exception policyException) {
			}

			try {
				ApplicationSecurity.removeSubjects(securityDomainName, loaderModuleName);
			} catch (Exception subjectsException) {
			}

			// Weld is shut down with the application class loader as the thread context loader,
			// and the previous loader is restored afterwards.
			if (weldBootstrap != null) {
				ClassLoader oldTCCL = Thread.currentThread().getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(getClassLoader());
					weldBootstrap.shutdown();
				} finally {
					Thread.currentThread().setContextClassLoader(oldTCCL);
				}
			}

			// An isolated application owns its loader and clears it; a shared one is removed from
			// the server root loader under loaderModuleName.
			if (classLoading.equals(ClassLoading.ISOLATED)) {
				if (applicationClassLoader != null) {
					((ArchiveClassLoader) applicationClassLoader).clear();
				}

			} else {
				Server.getRootClassLoader().remove(loaderModuleName, getDeploymentContext().getGracefulRedeploymentStatus());
			}

			// Clearing both tables leaves this deployer with no modules, so later lookups return
			// null or empty collections.
			moduleDeployerTable.clear();
			moduleNameTable.clear();
		}
	}

	/**
	 * Does the real work of distribute1: resolves descriptors, registers security, builds the
	 * class path list, creates the module deployers, creates the shared class loader, prepares
	 * naming and persistence, then distributes every module; on failure it undoes the security
	 * registrations.
	 */
	private void deployEARExploded() throws JeusDeploymentException {
		assert Server.getRootClassLoader() != null;

		// These flags record which security registrations succeeded, so the catch block undoes
		// only those.
		boolean isSetAppPolicy = false;
		boolean isSetAppSubjects = false;
		// 0 means no loader yet, 1 means the loader exists and its lock is held, and 2 means
		// loadAllClasses was entered, after which the finally block leaves the lock alone.
		int loaderLockState = 0;
		ArchiveArrayClassLoader loader = null;

		try {
			// 0. apply deployment plan
			if (deploymentPlanApplier != null) {
				// JAXB trees produced by the plan take precedence over the descriptor files in the
				// archive.
				deploymentPlanApplier.apply();

				if (deploymentPlanApplier.getStandardDDJAXB() != null) {
					standardDD = (ApplicationType) deploymentPlanApplier.getStandardDDJAXB();
				}
				if (deploymentPlanApplier.getJEUSDDJAXB() != null) {
					jeusDD = (jeus.xml.binding.jeusDD.ApplicationType) deploymentPlanApplier.getJEUSDDJAXB();
				}
			}

			if (standardDD == null) {
				standardDD = getApplicationInfo(deploymentRootArchive);
			}

			// When the archive has no JEUS application descriptor file, a new empty descriptor is
			// used, so jeusDD is never null afterwards.
			if (jeusDD == null) {
				ApplicationRuntimeDDFile jeusApplicationDDFile = new ApplicationRuntimeDDFile();
				try {
					jeusDD = (jeus.xml.binding.jeusDD.ApplicationType) jeusApplicationDDFile.getDeploymentDescriptor(deploymentRootArchive);
				} catch (FileNotFoundException fileNotFoundException) {
					jeusDD = (jeus.xml.binding.jeusDD.ApplicationType) jeusApplicationDDFile.newDeploymentDescriptor();
				}
			}

			// 1. Initialize Application-wide Security Objects
			appPolicy = new Policy();
			ApplicationSecurity.addSubjects(securityDomainName, loaderModuleName,
					deploymentRootArchive.getArchiveUri() + File.separator + "META-INF");
			isSetAppSubjects = true;
			ApplicationSecurity.addPolicy(appPolicy, securityDomainName, jeusDD, getApplicationIndex());
			isSetAppPolicy = true;

			// The raw descriptor text is kept for reporting, and is an empty string when
			// application.xml is absent.
			setJ2EEDDString(readApplicationDescriptor(deploymentRootArchive));
			setJeusDeploymentPlan("\n" + XmlUtils.stripToString(jeusDD));

			// 2. Initialize Application Permission Collection
			PermissionCollection appPermissionCollection = null;
			// Permissions are built only when a security manager is installed; otherwise
			// appPermissionCollection stays null and no archive receives permissions.
			if (System.getSecurityManager() != null) {
				// Create the deployment-wide Permission Collection.
				SecurityPermissionType permissionType = jeusDD.getJavaSecurityPermission();
				if (permissionType != null) {
					appPermissionCollection =
							j2EEDeployedObject.getPermissions(permissionType.getSecurityPermissionSpec(), Server.getRootClassLoader());
				}

				appPermissionCollection = addJavaPermissionsToPermissionCollection(appPermissionCollection);
			}

			// 3. initialize Classpath archives.
			boolean isIsolated = classLoading.equals(ClassLoading.ISOLATED);

			// Class path order follows list order: APP-INF/classes, APP-INF/lib jars, library
			// directory jars, then module and library archives appended while modules are
			// processed.
			List<AbstractArchive> classPathArchiveList = new LinkedList<AbstractArchive>();
			processLibraryDirectory(deploymentRootArchive, classPathArchiveList, APP_LIBRARY_CLASSES_PATH, false, appPermissionCollection);
			processLibraryDirectory(deploymentRootArchive, classPathArchiveList, APP_LIBRARY_DIRECTORY_PATH, true, appPermissionCollection);

			// Resolution: no element gives "lib", a blank element gives "" (no library directory),
			// and any other value is used after one leading slash is removed, so "/libs" becomes
			// "libs".
			String libDirPath = null;
			if (standardDD.isSetLibraryDirectory()) {
				if (!standardDD.getLibraryDirectory().getValue().trim().equals("")) {
					libDirPath = standardDD.getLibraryDirectory().getValue();
				} else {
					libDirPath = "";
				}
			} else {
				libDirPath = DEFAULT_LIBRARY_DIRECTORY_PATH;
			}

			if (libDirPath.startsWith("/")) {
				libDirPath = libDirPath.substring(1);
			}

			// Stored for the CDI scan in processAnnotationOnCDIClass.
			libDirectoryPath = libDirPath;
			if (!libDirPath.equals("")) {
				processLibraryDirectory(deploymentRootArchive, classPathArchiveList, libDirPath, true, appPermissionCollection);
			}

			// 4. Deploy each Module in the Application
			determineModuleUriAndName();

			List<EJBModuleDeployer> ejbModuleDeployerList = new ArrayList<EJBModuleDeployer>();

			List<ResourceAdapterModuleDeployer> resourceAdapterModuleDeployerList = new ArrayList<ResourceAdapterModuleDeployer>();

			List<ModuleDeployer> webModuleDeployerList = new ArrayList<ModuleDeployer>();

			List<AppClientModuleDeployer> appClientModuleDeployerList = new ArrayList<AppClientModuleDeployer>();

			// Synchronized because concurrent distribute1 tasks append extra module URIs produced
			// by EJB modules.
			List<String> deployerList = Collections.synchronizedList(new ArrayList<String>());

			//moduleUri => module name
			for (Map.Entry<String, String> moduleUriAndModuleName : moduleNameTable.entrySet()) {
				String moduleUri = moduleUriAndModuleName.getKey();
				String moduleName = moduleUriAndModuleName.getValue();

				AbstractArchive moduleArchive = null;
				File moduleFile = null;
				ModuleDeployer moduleDeployer = null;

				ModuleDeploymentDescription moduleDeploymentDescription;
				ModuleType moduleType;

				try {
					// The embedded archive is opened only to find its type and location and is
					// closed in the finally block.
					moduleArchive = deploymentRootArchive.getEmbeddedArchive(moduleUri);

					moduleFile = new File(moduleArchive.getArchiveUri());

					// the module's own entry, not the directory an archive entry is unpacked into
					boolean moduleDirectory = FileUtils.isExploded(deploymentRootArchive.getArchiveUri(), moduleUri);

					moduleDeploymentDescription = new ModuleDeploymentDescription();
					moduleDeploymentDescription.setEARDeployer(this);
					moduleDeploymentDescription.setModuleUri(moduleUri);
					moduleDeploymentDescription.setModuleName(moduleName);
					moduleDeploymentDescription.setDirectoryMode(moduleDirectory);

					// A module whose type cannot be recognised fails the whole deployment.
					moduleType = ModuleTypeResolver.getModuleType(moduleArchive);
					if (moduleType == null) {
						throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._193));
					}
				} finally {
					if (moduleArchive != null) {
						moduleArchive.close();
					}
				}

				if (moduleType.getValue() == ModuleType.EJB.getValue()) {
					DeployerFactory ejbModuleDeployerFactory = DeploymentAdministrator.getInstance().getEjbModuleDeployerFactory();

					// The factory gets the application's MBean name and, when one exists, the
					// representative MBean name as the module's parent.
					moduleDeployer =
							(ModuleDeployer) ejbModuleDeployerFactory
									.createDeployer(moduleName, getApplicationTime(), j2EEDeployedObject.getObjectName(),
											representativeMBean != null ? representativeMBean.getObjectName() : null,
											deploymentContext.isGracefulRedeploymentProgressing());
					// In a graceful redeployment the new module reuses the representative MBean of
					// the old module with the same URI, so clients keep one stable MBean across
					// versions.
					if (earGracefulUndeployer != null) {
						ModuleDeployer oldModuleDeployer = ((EARDeployer) earGracefulUndeployer.getOldDeployer()).getModuleDeployer(moduleUri);
						if (oldModuleDeployer != null) {
							moduleDeployer.setRepresentativeMBean(oldModuleDeployer.getRepresentativeMBean());
						}
					}

					// initialize must come before extractModule, which reads the deployer's
					// workspace and deployment root archives.
					moduleDeployer.initialize(applicationDeploymentDescription, moduleDeploymentDescription, gracefulRedeploymentInformation);

					//ejb: check uri => copy from ear.deploymentroot.
					extractModule(moduleDeployer);
					// Adds the EJB module's generated classes, its root and any client view
					// archive to the class path.
					predeployEJBComponent(moduleUri, (EJBModuleDeployer) moduleDeployer, deploymentRootArchive, classPathArchiveList,
							appPermissionCollection);

					ejbModuleDeployerList.add((EJBModuleDeployer) moduleDeployer);
					ejbModuleDeployerTable.put(moduleDeployer.getModuleUri(), moduleDeployer);
				} else if (moduleType.getValue() == ModuleType.WAR.getValue()) {
					DeployerFactory webModuleDeployerFactory = DeploymentAdministrator.getInstance().getWebModuleDeployerFactory();

					moduleDeployer =
							(ModuleDeployer) webModuleDeployerFactory
									.createDeployer(moduleName, getApplicationTime(), j2EEDeployedObject.getObjectName(),
											representativeMBean != null ? representativeMBean.getObjectName() : null,
											deploymentContext.isGracefulRedeploymentProgressing());

					if (earGracefulUndeployer != null) {
						ModuleDeployer oldModuleDeployer = ((EARDeployer) earGracefulUndeployer.getOldDeployer()).getModuleDeployer(moduleUri);
						if (oldModuleDeployer != null) {
							moduleDeployer.setRepresentativeMBean(oldModuleDeployer.getRepresentativeMBean());
						}
					}

					moduleDeployer.initialize(applicationDeploymentDescription, moduleDeploymentDescription, gracefulRedeploymentInformation);

					extractModule(moduleDeployer);

					// The parsed application descriptor is made available through the deployment
					// context before the web module prepares itself.
					getDeploymentContext().setContextData("jeus.xml.binding.j2ee.ApplicationType", standardDD);
					moduleDeployer.processSpecificPreparation();

					webModuleDeployerList.add(moduleDeployer);
					webModuleDeployerTable.put(moduleDeployer.getModuleUri(), moduleDeployer);
				} else if (moduleType.getValue() == ModuleType.RAR.getValue()) {
					// Connector and client deployers are built directly around a new module MBean,
					// which is then linked back to its deployer.
					J2EEModule mbean = (ResourceAdapterModuleInternal) ResourceAdapterModuleInternal.createMBean(moduleName, j2EEDeployedObject.getObjectName());
					moduleDeployer = new ResourceAdapterModuleDeployer(mbean);
					mbean.setDeployer(moduleDeployer);

					moduleDeployer.initialize(applicationDeploymentDescription, moduleDeploymentDescription, gracefulRedeploymentInformation);
					extractModule(moduleDeployer);

					predeployConnectorComponent((ResourceAdapterModuleDeployer) moduleDeployer, appPermissionCollection, classPathArchiveList);
					resourceAdapterModuleDeployerList.add((ResourceAdapterModuleDeployer) moduleDeployer);
					resourceAdapterModuleDeployerTable.put(moduleDeployer.getModuleUri(), moduleDeployer);
				} else if (moduleType.getValue() == ModuleType.CAR.getValue()) {

					J2EEModule mbean = AppClientModule.createMBean(moduleName, j2EEDeployedObject.getObjectName());
					moduleDeployer = new AppClientModuleDeployer(mbean);
					mbean.setDeployer(moduleDeployer);

					moduleDeployer.initialize(applicationDeploymentDescription, moduleDeploymentDescription, gracefulRedeploymentInformation);
					extractModule(moduleDeployer);
					appClientModuleDeployerList.add((AppClientModuleDeployer) moduleDeployer);

					predeployClientComponent(moduleUri, (AppClientModuleDeployer) moduleDeployer, isIsolated, appPermissionCollection,
							classPathArchiveList);
					appClientModuleDeployerTable.put(moduleDeployer.getModuleUri(), moduleDeployer);
				}

				// Module descriptor text is read from the module path under the EAR root for
				// reporting.
				setModuleDDString(moduleType, moduleDeployer);

				moduleDeployer.setAppPolicy(appPolicy);
				moduleDeployer.setBootTime(isBootTime());
				// Each module inherits the application's graceful redeployment status.
				moduleDeployer.getDeploymentContext().setGracefulRedeploymentStatus(getDeploymentContext().getGracefulRedeploymentStatus());

				moduleDeployerTable.put(moduleDeployer.getModuleUri(), moduleDeployer);
				deployerList.add(moduleDeployer.getModuleUri());
			}

			// An application with no deployable module is rejected.
			if (moduleDeployerTable.isEmpty()) {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._194));
			}

			// Only "true" or "yes" in any letter case turns ordering on; any other value leaves
			// modules to be rearranged.
			if (standardDD.isSetInitializeInOrder()) {
				String initializeInOrderValue = standardDD.getInitializeInOrder().getValue();
				if (initializeInOrderValue.equalsIgnoreCase("true") || initializeInOrderValue.equalsIgnoreCase("yes")) {
					setInitializeInOrder();
				}
			}

			// Without ordering, the table is rebuilt as connectors, EJB, web, then client modules,
			// each group keeping descriptor order.
			if (!isInitializeInOrder()) {
				rearrangeModuleOrder(resourceAdapterModuleDeployerList, ejbModuleDeployerList, webModuleDeployerList, appClientModuleDeployerList);
			}

			// deployerList holds the module URIs, so scanPersistenceUnits can skip jars that are
			// modules themselves.
			scanPersistenceUnits(deploymentRootArchive, libDirPath, deployerList, classPathArchiveList);

			// Only EJB, connector and client modules add their bundled and installed libraries to
			// the shared class path here; web modules are left out of this step.
			for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
				if (moduleDeployer instanceof EJBModuleDeployer || moduleDeployer instanceof ResourceAdapterModuleDeployer ||
						moduleDeployer instanceof AppClientModuleDeployer) {
					moduleDeployer
							.processBundledLibraries(classPathArchiveList, moduleDeployer.getDeploymentRootArchive().getPermissionCollection());
					moduleDeployer
							.processInstalledLibraries(classPathArchiveList, moduleDeployer.getDeploymentRootArchive().getPermissionCollection());
				}
			}

			// process the libraries that is in app-level lib dir.
			processInstalledLibraries(classPathArchiveList, appPermissionCollection);

			// Among the modules, only EJB modules add shared libraries to the application class
			// path.
			for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
				if (moduleDeployer instanceof EJBModuleDeployer) {
					moduleDeployer.processSharedLibraries(classPathArchiveList, moduleDeployer.getDeploymentRootArchive().getPermissionCollection());
				}
			}

			processSharedLibraries(classPathArchiveList, appPermissionCollection);

			SharedLibraryManager.getInstance().addHibernateValidatorToClassPathList(classPathArchiveList, appPermissionCollection);


			// Creates Application Root ClassLoader.
			if (!gracefulRedeploymentInformation.isGracefulRedeploymentSupported()) {
				loaderModuleName = applicationName;
			} else {
				loaderModuleName =
						applicationName + "#" + FileUtils.makeFriendlyFileName(gracefulRedeploymentInformation.getApplicationPackagedTime());
			}

			// The loader's parent is the server root loader, and local-lib-first defaults to false
			// when the JEUS descriptor has no classloading element.
			loader = ArchiveArrayClassLoader.createClassLoader(loaderModuleName, classPathArchiveList.toArray(AbstractArchive.nullArray),
					Server.getRootClassLoader(), isIsolated, jeusDD.getClassloading() != null
							? jeusDD.getClassloading().getLocalLibFirst()
							: false, false, getDeploymentContext().getGracefulRedeploymentStatus(), false);

			// From here on the loader's lock is held and must be released by the catch or finally
			// block.
			loaderLockState = 1;

			setApplicationClassLoader(loader);
			addLibraryDependencies(loader);

			// The naming environment and annotation processor must exist before CDI classes are
			// processed and before environment references are read.
			initNamingEnvironment();

			this.processAnnotationOnCDIClass(loader, ejbModuleDeployerList);

			initJndiEnvRefsGroup(standardDD);

			processMessageDestination();

			// Persistence units found by scanPersistenceUnits are loaded before modules
			// distribute, so modules can resolve them.
			loadPersistenceUnits();

			try {
				boolean deployModulesConcurrently = false;
				if (jeusDD.isSetDeployModulesConcurrently() && jeusDD.getDeployModulesConcurrently()) {
					deployModulesConcurrently = true;
				}

				// Same switch as the phase-two methods; concurrent mode runs type groups in order
				// with the modules of each group in parallel.
				if (!initializeInOrder && deployModulesConcurrently) {
					final List<Exception> exs = new Distribute1ModuleTask(loader, deployerList).compute();
					if (!exs.isEmpty()) throw exs.get(0);
				} else {
					for (ModuleDeployer moduleDeployer : moduleDeployerTable.values()) {
						innerSingleModuleDistribute1(moduleDeployer, loader, deployerList);
					}
				}

				// register classes once all modules have been distributed
				if (!ejbModuleDeployerList.isEmpty()) {
					// Classes are registered only when at least one EJB module exists, and only
					// after every module has distributed.
					loader.registerClasses();
				}

			} catch (Throwable t) {
				// The lock is released here and rethrown; loaderLockState is still 1, so the
				// finally block calls releaseLock() a second time on this path.
				loader.releaseLock();
				throw t;
			}

			// A shared, non-parallel loader loads every class eagerly; the state becomes 2 first,
			// so the finally block does not release the lock itself.
			if (!isIsolated && !loader.isParallelLoading()) {
				loaderLockState = 2;
				loader.loadAllClasses();
			}

			// Before the commiting of web. collaborate with ejb
			if (!isIsolated && ((resourceAdapterModuleDeployerList.size() > 0) || (ejbModuleDeployerList.size() > 0))) {
				if (!isBootTime()) {
					ApplicationRootClassLoader.reloadWebContainer(webModuleDeployerList);
				}
			}

		} catch (Throwable e) {
			// Undo the policy first, then the subjects, each only if it had been registered;
			// failures here are logged or ignored so the original error is the one reported.
			if (isSetAppPolicy) {
				try {
					ApplicationSecurity.removePolicy(appPolicy, securityDomainName, getApplicationIndex());
				} catch (Exception e1) {
					if (logger.isLoggable(JeusMessage_JMX.JMX_26_LEVEL)) {
						logger.log(JeusMessage_JMX.JMX_26_LEVEL, JeusMessage_JMX.JMX_26, appPolicy, e1);
					}
				}
			}
			if (isSetAppSubjects) {
				try {
					ApplicationSecurity.removeSubjects(securityDomainName, loaderModuleName);
				} catch (Exception e1) {
				}
			}

			// CDI definition errors keep their own type; other errors that are not deployment
			// exceptions are wrapped with their message.
			if (e instanceof DefinitionException) {
				throw (RuntimeException) e;
			} else if (e instanceof JeusDeploymentException) {
				throw (JeusDeploymentException) e;
			} else {
				throw new JeusDeploymentException(e.getMessage(), e);
			}
		} finally {
			if (loaderLockState == 1) {
				loader.releaseLock();
			}
		}
	}

	/**
	 * Adds the archives of every library-ref in the JEUS descriptor to the class path list; jar
	 * archives also have their Class-Path and extension entries expanded, one unreadable entry is
	 * printed and skipped, and an unknown library fails deployment.
	 */
	public void processSharedLibraries(
			final List<AbstractArchive> classpathArchiveList, final PermissionCollection permissionCollection
	) throws JeusDeploymentException {
		final List<LibraryRef> libraryRefList = new ArrayList<LibraryRef>();

		if (jeusDD != null) {
			for (LibraryRefType libraryRefType : jeusDD.getLibraryRef()) {
				libraryRefList.add(new SharedLibraryRef(libraryRefType));
			}
		}

		SharedLibraryManager libraryManager = SharedLibraryManager.getInstance();

		// if libraryref is exists, refresh shared library
		if (libraryRefList.size() > 0) {
			libraryManager.refresh();
		}

		for (LibraryRef libraryRef : libraryRefList) {
			try {
				List<ClassPathEntry> entries = libraryManager.getClassPathEntries(libraryRef);
				// A reference that resolves to no entries adds nothing.
				if (entries == null) {
					continue;
				}

				for (ClassPathEntry path : entries) {
					try {

						AbstractArchive archive = path.openArchive();

						if (System.getSecurityManager() != null) {
							archive.addPermissions(permissionCollection);
						}

						classpathArchiveList.add(archive);

						if (archive instanceof InputJarArchive) {
							ClassPathProcessor.processClassPath(archive, classpathArchiveList, permissionCollection, null);
							ClassPathProcessor.processExtensionList(archive, classpathArchiveList, permissionCollection);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} catch (LibraryNotFoundException ex) {
				throw new JeusDeploymentException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Runs distribute1 per type group in parallel, finishing each group before the next; all
	 * modules share the same loader and deployerList.
	 */
	private class Distribute1ModuleTask {
		private final ArchiveArrayClassLoader loader;
		private final List deployerList;
		private final List<Exception> exs = new ArrayList<Exception>();

		Distribute1ModuleTask(ArchiveArrayClassLoader loader, final List deployerList) {
			this.loader = loader;
			this.deployerList = deployerList;
		}

		List<Exception> compute() {
			concurrentDistribute1Module(resourceAdapterModuleDeployerTable);
			concurrentDistribute1Module(ejbModuleDeployerTable);
			concurrentDistribute1Module(webModuleDeployerTable);
			concurrentDistribute1Module(appClientModuleDeployerTable);

			return exs;
		}

		private void concurrentDistribute1Module(Map<String, ModuleDeployer> deployers) {
			final List<Future<Exception>> futures = new ArrayList<Future<Exception>>();

			for (ModuleDeployer moduleDeployer : deployers.values()) {
				futures.add(deployPool.submit(new InnerDistribute1ModuleTask(moduleDeployer, loader, deployerList)));
			}

			try {
				for (Future<Exception> f : futures) {
					Exception ex = f.get();
					if (ex != null) exs.add(ex);
				}
			} catch (InterruptedException ignore) {
			} catch (ExecutionException ignore) {
			}
		}
	}

	/**
	 * Pool-thread wrapper for distribute1 that logs in the code subject and returns, rather than
	 * throws, any failure.
	 */
	private class InnerDistribute1ModuleTask implements Callable<Exception> {
		private final ModuleDeployer moduleDeployer;
		private final ArchiveArrayClassLoader loader;
		private final List deployerList;

		InnerDistribute1ModuleTask(
				ModuleDeployer moduleDeployer, ArchiveArrayClassLoader loader, List deployerList
		) {
			this.moduleDeployer = moduleDeployer;
			this.loader = loader;
			this.deployerList = deployerList;
		}

		public Exception call() {
			try {
				SecurityCommonService.loginCodeSubjectWithRuntimeException();
				innerSingleModuleDistribute1(moduleDeployer, loader, deployerList);
			} catch (Throwable t) {
				return new Exception(t);
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
			return null;
		}
	}

	//for singlemodule
	private void innerSingleModuleDistribute1(ModuleDeployer moduleDeployer, ArchiveArrayClassLoader loader, List deployerList) throws Exception {
		moduleDeployer.setApplicationClassLoader(loader);

		if (logger.isLoggable(_401_LEVEL)) {
			logger.log(_401_LEVEL, _401, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
		}

		moduleDeployer.distribute1();

		//register target module id
		if (moduleDeployer.getTargetModuleID() != null) {
			targetModuleID.addChildModuleID(moduleDeployer.getTargetModuleID());
		}

		// deploying ejb container may cause the create another ejb containers
		if (moduleDeployer instanceof EJBModuleDeployer) {

			EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) moduleDeployer;
			List additionalModuleList = ejbModuleDeployer.getAdditionalModuleUris();
			for (Object additionalModule : additionalModuleList) {
				String module = (String) additionalModule;
				// Only the part after the last platform separator is kept, so "gen" + separator +
				// "extra.jar" becomes "extra.jar".
				module = module.substring(module.lastIndexOf(File.separator) + 1);
				deployerList.add(module);
			}
		}

		if (logger.isLoggable(_402_LEVEL)) {
			logger.log(_402_LEVEL, _402, moduleDeployer.getModuleUri(), applicationDeploymentDescription.getApplicationId());
		}
	}

	/**
	 * In directory mode the application path itself is the deployment root and a separate
	 * workspace is created; an archived application uses one workspace path for both.
	 */
	protected void createDeploymentRootAndWorkspace() throws JeusDeploymentException {
		String deploymentRootPath;
		String workspacePath;

		if (applicationDeploymentDescription.isDirectoryMode()) {
			deploymentRootPath = applicationDeploymentDescription.getApplicationPath();
			workspacePath = makeWorkSpacePath();
		} else {
			deploymentRootPath = makeWorkSpacePath();
			workspacePath = deploymentRootPath;
		}

		// relative path is not allowed with absolute path archives.
		try {
			// Both paths are made canonical before the archives are created, since archives here
			// need absolute paths.
			deploymentRootPath = new File(deploymentRootPath).getCanonicalPath();
			workspacePath = new File(workspacePath).getCanonicalPath();

			// set ear deployment root archive
			setDeploymentRootArchive(FileArchiveFactory.createArchiveStatic(deploymentRootPath));

			// set ear workspace
			setWorkspaceArchive(FileArchiveFactory.createArchiveStatic(workspacePath));
		} catch (IOException ioException) {
			// Any IO failure while building the archives reports the deployment root path.
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._185, deploymentRootPath), ioException);
		}
	}

	/**
	 * Determines the uri and name of each module declared in the application descriptor
	 * and resolves conflicting module names.
	 * @throws IOException
	 * @throws JAXBException
	 * @throws JeusDeploymentException
	 */
	private void determineModuleUriAndName() throws IOException, JAXBException, JeusDeploymentException {

		// Each module element contributes one URI and name pair; ejb, java, web and connector are
		// checked in that order.
		List<jeus.xml.binding.j2ee.ModuleType> moduleTypeList = standardDD.getModule();

		String moduleUriDetermined = null;
		String moduleNameDetermined = null;

		for (jeus.xml.binding.j2ee.ModuleType moduleType : moduleTypeList) {
			PathType ejb = moduleType.getEjb();
			PathType java = moduleType.getJava();
			WebType web = moduleType.getWeb();
			PathType connector = moduleType.getConnector();

			if (ejb != null) {
				// determine moduleUri, moduleBaseName
				String moduleUri = ejb.getValue();
				moduleUriDetermined = determineModuleUri(moduleUri, ModuleType.EJB);
				moduleNameDetermined = determineModuleName(moduleUri, moduleUriDetermined, ModuleType.EJB);
			} else if (java != null) {
				String moduleUri = java.getValue();
				moduleUriDetermined = determineModuleUri(moduleUri, ModuleType.CAR);
				moduleNameDetermined = determineModuleName(moduleUri, moduleUriDetermined, ModuleType.CAR);
			} else if (web != null) {
				String moduleUri = web.getWebUri().getValue();
				moduleUriDetermined = determineModuleUri(moduleUri, ModuleType.WAR);
				moduleNameDetermined = determineModuleName(moduleUri, moduleUriDetermined, ModuleType.WAR);
			} else if (connector != null) {
				String moduleUri = connector.getValue();
				moduleUriDetermined = determineModuleUri(moduleUri, ModuleType.RAR);
				moduleNameDetermined = determineModuleName(moduleUri, moduleUriDetermined, ModuleType.RAR);
			}
			// Entries are put into a LinkedHashMap, so later steps see modules in descriptor
			// order.
			if (moduleUriDetermined != null && moduleNameDetermined != null) {
				moduleNameTable.put(moduleUriDetermined, moduleNameDetermined);
			}
		}

		// The resolver renames duplicate module names with the "_" prefix and returns conflicted
		// URI to original URI, which is only logged here.
		Map<String, String> conflictedUriAndOriginalUri =
				ModuleNameResolver.checkAndResolveConflictedModuleName(moduleNameTable, CONFLICT_NAME_PREFIX);

		if (conflictedUriAndOriginalUri != null && !conflictedUriAndOriginalUri.isEmpty()) {
			if (logger.isLoggable(_29_LEVEL)) {
				for (Map.Entry<String, String> entry : conflictedUriAndOriginalUri.entrySet()) {
					String conflictedUri = entry.getKey();
					String originalUri = entry.getValue();
					logger.log(_29_LEVEL, _29, new Object[]{conflictedUri, getModuleName(originalUri), getModuleName(conflictedUri), originalUri});
				}
			}
		}
	}

	/**
	 * Returns whichever of the declared URI and its extension-toggled alternative exists under the
	 * EAR root, trying the declared one first; "ejb1" also tries "ejb1.jar", and "web.war" also
	 * tries "web".
	 */
	private String determineModuleUri(String moduleUri, ModuleType moduleType) throws JeusDeploymentException {
		String moduleUriDetermined;
		String moduleUriAlternative;

		String extension = "";
		if (moduleType.getValue() == ModuleType.EJB.getValue()) {
			extension = ".jar";
		} else if (moduleType.getValue() == ModuleType.WAR.getValue()) {
			extension = ".war";
		} else if (moduleType.getValue() == ModuleType.RAR.getValue()) {
			extension = ".rar";
		} else if (moduleType.getValue() == ModuleType.CAR.getValue()) {
			extension = ".jar";
		} else {
			// Types other than the four module types are returned unchanged without checking the
			// file system.
			return moduleUri;
		}

		if (moduleUri.endsWith(extension)) {
			moduleUriAlternative = FileUtils.getPathWithoutExtension(moduleUri, extension);
		} else {
			moduleUriAlternative = FileUtils.getPathWithExtension(moduleUri, extension);
		}

		File moduleFile = new File(deploymentRootArchive.getArchiveUri(), moduleUri);
		File moduleFileAlternative = new File(deploymentRootArchive.getArchiveUri(), moduleUriAlternative);

		if (moduleFile.exists()) {
			moduleUriDetermined = moduleUri;
		} else if (moduleFileAlternative.exists()) {
			moduleUriDetermined = moduleUriAlternative;
		} else {
			// When neither form exists, the error names both URIs tried.
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._186, new Object[]{moduleUri, moduleUriAlternative}));
		}
		return moduleUriDetermined;
	}

	private String determineModuleName(
			String moduleURIInDescriptor, String actualModuleURI, ModuleType moduleType
	) throws JAXBException, IOException {
		return ModuleNameResolver.getModuleNameInEAR(deploymentRootArchive, moduleURIInDescriptor, actualModuleURI, moduleType);
	}

	/**
	 * Puts the client module's root archive on the shared class path; with a security manager, its
	 * permissions are merged into the application collection and granted to that archive.
	 */
	private void predeployClientComponent(
			String moduleUri,
			AppClientModuleDeployer appClientModuleDeployer,
			boolean isolated,
			PermissionCollection appPermissionCollection,
			List<AbstractArchive> classPathArchiveList) {
		FileArchive appclientArchive = appClientModuleDeployer.deploymentRootArchive;
		classPathArchiveList.add(appclientArchive);

		if (System.getSecurityManager() != null) {
			// add this car's permission
			PermissionCollection permissions = appClientModuleDeployer.getJ2EEDeployedObject().getPermissions((Permission[]) null);
			AppClientModule.addPermission(appPermissionCollection, permissions);

			appclientArchive.addPermissions(permissions);
		}
	}

	/**
	 * Puts all of the connector's archives on the class path; with a security manager, they first
	 * receive the connector's permissions, which are also merged into the application collection.
	 */
	private void predeployConnectorComponent(
			ResourceAdapterModuleDeployer resourceAdapterModuleDeployer,
			PermissionCollection appPermissionCollection,
			List<AbstractArchive> refJars
	) throws IOException, JeusDeploymentException {
		List<AbstractArchive> connectorArchives = resourceAdapterModuleDeployer.getConnectorArchives();

		if (System.getSecurityManager() != null) {
			// add this connector's permission
			PermissionCollection connectorPermissionCollection =
					resourceAdapterModuleDeployer.getJ2EEDeployedObject().getPermissions((Permission[]) null);
			ResourceAdapterModuleInternal.addPermission(appPermissionCollection, connectorPermissionCollection);

			for (AbstractArchive connectorArchive : connectorArchives) {
				connectorArchive.addPermissions(connectorPermissionCollection);
			}
		}
		refJars.addAll(connectorArchives);
	}

	/**
	 * Runs the EJB module's preDeploy, then adds its generated classes directory, its module root
	 * and any client view archive to the class path, in that order, so generated classes are found
	 * first.
	 */
	private void predeployEJBComponent(
			String moduleUri,
			EJBModuleDeployer ejbModuleDeployer,
			FileArchive eARDeploymentRootArchive,
			List<AbstractArchive> classPathArchiveList,
			PermissionCollection appPermissionCollection) throws JeusDeploymentException {


		// preDeploy runs after the EAR root is set as the module's parent archive.
		ejbModuleDeployer.parentArchiveOfModule = eARDeploymentRootArchive;

		ejbModuleDeployer.preDeploy();

		String clientViewPath = ejbModuleDeployer.getJeusEjbDD().getClientViewPath();

		boolean isExploded = ejbModuleDeployer.isDirectoryModeApplication();

		FileArchive moduleRoot = ejbModuleDeployer.getDeploymentRootArchive();

		//client view path entry of ejb class path.
		FileArchive clientViewArchive = null;

		try {
			String archiveUri = moduleUri;
			if (isExploded) {
				archiveUri += ".jar";
			}

			PermissionCollection ejbPermissionCollection = null;
			// The EJB's permission spec comes from its JEUS descriptor when present; a null spec
			// is still passed to getPermissions.
			if (System.getSecurityManager() != null) {
				// add this ejb's permission
				String ejbPermissionSpec = null;
				SecurityPermissionType permissionType = ejbModuleDeployer.getJeusEjbDD().getJavaSecurityPermission();
				if (permissionType != null) {
					ejbPermissionSpec = permissionType.getSecurityPermissionSpec();
				}

				ejbPermissionCollection =
						ejbModuleDeployer.getJ2EEDeployedObject().getPermissions(ejbPermissionSpec, Server.getRootClassLoader());
				EJBModule.addPermission(appPermissionCollection, ejbPermissionCollection);
			}

			FileArchive generatedClassesDir = ejbModuleDeployer.getEJBGeneratedClassesDirArchive();
			classPathArchiveList.add(generatedClassesDir);
			if (System.getSecurityManager() != null) {
				generatedClassesDir.addPermissions(ejbPermissionCollection);
			}

			classPathArchiveList.add(moduleRoot);
			if (System.getSecurityManager() != null) {
				moduleRoot.addPermissions(ejbPermissionCollection);
			}

			// The client view path is resolved inside the EAR root and added only if the same
			// archive is not already listed.
			if (clientViewPath != null) {
				clientViewArchive = (FileArchive) eARDeploymentRootArchive.getEmbeddedArchive(clientViewPath);
				if (!classPathArchiveList.contains(clientViewArchive)) {
					classPathArchiveList.add(clientViewArchive);
					if (System.getSecurityManager() != null) {
						clientViewArchive.addPermissions(ejbPermissionCollection);
					}
				}
			}
		} catch (IOException ex) {
			// close the client view archive and rethrow
			if (clientViewArchive != null) {
				try {
					clientViewArchive.close();
				} catch (IOException e) {
				}
			}
			throw new JeusDeploymentException(ex);
		}

	}

	/**
	 * Chooses the standard and JEUS descriptor readers by module type and stores both descriptor
	 * texts on the module deployer; any other type raises DeploymentException.
	 */
	private void setModuleDDString(ModuleType moduleType, ModuleDeployer moduleDeployer)
			throws InstanceAlreadyExistsException, IOException, JAXBException, JeusDeploymentException {
		DeploymentDescriptorFile jarDD;
		ConfigurationDeploymentDescriptorFile jeusDD;

		if (moduleType.equals(ModuleType.EJB)) {
			jarDD = new EjbDeploymentDescriptorFile();
			jeusDD = new EjbRuntimeDDFile();
		} else if (moduleType.equals(ModuleType.RAR)) {
			jarDD = new ConnectorDeploymentDescriptorFile();
			jeusDD = new ConnectorRuntimeDDFile();
		} else if (moduleType.equals(ModuleType.CAR)) {
			jarDD = new AppClientDeploymentDescriptorFile();
			jeusDD = new AppClientRuntimeDDFile();
		} else if (moduleType.equals(ModuleType.WAR)) {
			jarDD = new WebDeploymentDescriptorFile();
			// The web runtime descriptor reader is built with a null argument here.
			jeusDD = new WebRuntimeDDFile(null);
		} else {
			throw new DeploymentException();
		}

		String moduleFullPath = deploymentRootArchive.getArchiveUri() + File.separator + moduleDeployer.getModuleUri();
		moduleDeployer.setJ2EEDDString(jarDD.getDescriptorString(moduleFullPath));
		moduleDeployer.setJeusDeploymentPlan(jeusDD.getDescriptorString(moduleFullPath));
	}

	/**
	 * With an ejb-link that names a module, only that module is asked and the result is null when
	 * the module is unknown; otherwise the bean name, empty without a link, is tried on each EJB
	 * module and the first non-null JNDI name wins.
	 */
	public String getEJBJndiNameFrom(final String ejblink, final String beanInterface, final Boolean isRemote) {
		String beanName = "";

		if (!StringUtil.isNullOrEmpty(ejblink)) {
			String[] uriAndName = EnvUtil.getUriAndName(ejblink);
			String moduleUri = uriAndName[0];
			beanName = uriAndName[1];
			if (!moduleUri.equals("")) {
				ModuleDeployer refModule = getModuleDeployer(moduleUri);
				if (refModule != null) {
					return refModule.getBeanJndiName(beanName, beanInterface, isRemote);
				}
				return null;
			}
		}

		List<EJBModuleDeployer> modules = getEJBModuleDeployers();
		for (EJBModuleDeployer module : modules) {
			String jndiName = module.getBeanJndiName(beanName, beanInterface, isRemote);
			if (jndiName != null) {
				return jndiName;
			}
		}
		return null;
	}

	/**
	 * Resolves a message-destination-link through the application naming environment; only the
	 * name part of the link is used for the lookup, and a null link gives null.
	 */
	public String getMessageDestinationJndiNameWithLink(final String msgDestLink) {
		if (msgDestLink != null) {

			String[] uriAndName = EnvUtil.getUriAndName(msgDestLink);
			String moduleUri = uriAndName[0];
			String destName = uriAndName[1];
			String jndiName = namingEnvironment.getMessageDestinationJndiName(destName);
			if (jndiName != null) {
				return jndiName;
			}
		}
		return null;
	}

	/**
	 * With a module part, the path is canonicalized against the EAR root and the unit must exist
	 * in that archive; without one, an application-level unit is returned. Any miss throws
	 * PersistenceUnitNotFoundException.
	 */
	public PersistenceUnit lookupPersistenceUnit(final String qualifiedUnitName) throws PersistenceUnitNotFoundException {
		String[] uriAndName = EnvUtil.getUriAndName(qualifiedUnitName);
		String puUri = uriAndName[0];
		String unitName = uriAndName[1];

		if (!puUri.equals("")) {
			try {
				// A path that cannot be canonicalized, for example one leaving the root, is
				// treated as a missing unit.
				puUri = EnvUtil.getCanonicalPath(deploymentRootArchive.getArchiveUri(), puUri);
			} catch (IllegalArgumentException e) {
				throw new PersistenceUnitNotFoundException();
			}
			PersistenceUnits pus = getPersistenceUnits(puUri);
			if (pus == null) {
				throw new PersistenceUnitNotFoundException();
			}
			PersistenceUnit pu = pus.getPersistenceUnit(unitName);
			if (pu == null) {
				throw new PersistenceUnitNotFoundException();
			}
			return pu;
		} else {

			if (isPersistenceUnitDeclared()) {
				PersistenceUnit pu = getPersistenceUnit(unitName);
				if (pu != null) {
					return pu;
				}
			}

			if (isPersistenceUnitDeclared()) {
				PersistenceUnit pu = getPersistenceUnit(unitName);
				if (pu != null) {
					return pu;
				}
			}
			throw new PersistenceUnitNotFoundException();
		}
	}

	/**
	 * Looks the unit up only among application-level declarations under puUri and returns null
	 * instead of throwing when it is absent.
	 */
	public PersistenceUnit lookupPersistenceUnit(final String puUri, final String unitName) {

		PersistenceUnit pu = null;

		if (isPersistenceUnitDeclared()) {
			PersistenceUnits pus = getPersistenceUnits(puUri);
			if (pus != null) {
				pu = pus.getPersistenceUnit(unitName);
			}
			if (pu != null) {
				return pu;
			}
		}

		if (isPersistenceUnitDeclared()) {
			PersistenceUnits pus = getPersistenceUnits(puUri);
			if (pus != null) {
				pu = pus.getPersistenceUnit(unitName);
			}
		}
		return pu;
	}

	/**
	 * Delegates to the EJB server for the extended persistence context bound to the current call.
	 */
	public PhysicalEntityManagerWrapper getCurrentExtendedPersistenceContext(final PersistenceUnit pu) {
		return EJBServerUtils.getCurrentExtendedPersistenceContext(pu);
	}

	/**
	 * Returns the first managed bean JNDI name any module reports, searching in table order.
	 */
	public String getManagedBeanJndiName(final String managedBeanName) {

		Collection<ModuleDeployer> modules = moduleDeployerTable.values();
		for (Iterator iterator = modules.iterator(); iterator.hasNext(); ) {
			ModuleDeployer module = (ModuleDeployer) iterator.next();
			String jndiName = module.getManagedBeanJndiName(managedBeanName);
			if (jndiName != null) {
				return jndiName;
			}
		}
		return null;
	}

	/**
	 * Adds the same library class path entries that deployEARExploded builds, using the given
	 * archive and descriptor, but does not record libDirectoryPath.
	 */
	public void putAppLibraries(
			FileArchive earFileArchive, List<AbstractArchive> classPathArchiveList, PermissionCollection permissionCollection,
			ApplicationType applicationTypeJaxb)
			throws IOException, DeploymentException {
		processLibraryDirectory(earFileArchive, classPathArchiveList, EARDeployer.APP_LIBRARY_CLASSES_PATH, false, permissionCollection);
		processLibraryDirectory(earFileArchive, classPathArchiveList, EARDeployer.APP_LIBRARY_DIRECTORY_PATH, true, permissionCollection);

		String libDirPath = null;
		if (applicationTypeJaxb.isSetLibraryDirectory()) {
			if (!applicationTypeJaxb.getLibraryDirectory().getValue().trim().equals("")) {
				libDirPath = applicationTypeJaxb.getLibraryDirectory().getValue();
			} else {
				libDirPath = "";
			}
		} else {
			libDirPath = EARDeployer.DEFAULT_LIBRARY_DIRECTORY_PATH;
		}

		if (libDirPath.startsWith("/")) {
			libDirPath = libDirPath.substring(1);
		}

		if (!libDirPath.equals("")) {
			processLibraryDirectory(earFileArchive, classPathArchiveList, libDirPath, true, permissionCollection);
		}
	}

	// with includeJars, only the jar files directly in the library directory are added;
	// otherwise the directory itself is added to the class path.
	void processLibraryDirectory(
			FileArchive archive,
			List<AbstractArchive> classPathArchiveList, String libDirPath,
			boolean includeJars, PermissionCollection pc
	) throws IOException,
	         DeploymentException {

		// An empty path or a directory absent from the archive adds nothing.
		if (!libDirPath.equals("") && archive.contains(libDirPath)) {
			FileArchive dirArchive = (FileArchive) archive.getEmbeddedArchive(libDirPath);
			if (includeJars) {
				File dirFile = new File(dirArchive.getArchiveUri());
				File[] filesInLibDir = dirFile.listFiles();

				// Only regular files ending in ".jar" directly in the directory are used;
				// subdirectories are not searched.
				for (File fileInLibDir : filesInLibDir) {
					if (fileInLibDir.isFile() && fileInLibDir.getName().endsWith(".jar")) {
						InputJarArchive libJarArchive = null;

						try {
							libJarArchive = JarArchiveFactory.openArchiveStatic(fileInLibDir.getAbsolutePath());
						} catch (ZipException ze) {
							// An unreadable jar fails deployment with a message naming that file.
							throw new DeploymentException(
									ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._187, libDirPath + File.separator + fileInLibDir.getAbsolutePath()),
									ze);
						}

						if (System.getSecurityManager() != null) {
							libJarArchive.addPermissions(pc);
						}
						classPathArchiveList.add(libJarArchive);

						// process the embedded jar's
						ClassPathProcessor.processClassPath(libJarArchive, classPathArchiveList, pc, deploymentRootArchive);

						// Extension-List references of the jar are added as well.
						ClassPathProcessor.processExtensionList(libJarArchive, classPathArchiveList, pc);
					}
				}
			} else {
				if (System.getSecurityManager() != null) {
					dirArchive.addPermissions(pc);
				}

				classPathArchiveList.add(dirArchive);
			}
		}
	}

	/**
	 * Returns a new list, so callers may modify it without touching the table.
	 */
	public List<ModuleDeployer> getAllModuleDeployers() {
		List<ModuleDeployer> modules = new ArrayList<ModuleDeployer>();
		modules.addAll(moduleDeployerTable.values());
		return modules;
	}

	/**
	 * Besides standalone EJB modules, includes the EJB deployer embedded in each web module, when
	 * one exists.
	 */
	public List<EJBModuleDeployer> getEJBModuleDeployers() {
		List<EJBModuleDeployer> ejbModules = new ArrayList<EJBModuleDeployer>();
		for (ModuleDeployer module : moduleDeployerTable.values()) {
			if (module instanceof EJBModuleDeployer) {
				ejbModules.add((EJBModuleDeployer) module);
			} else if (JeusModuleType.WAR == module.getModuleType()) {
				EJBModuleDeployer ejbModule = (EJBModuleDeployer) module.getEmbeddedEJBModuleDeployer();
				if (ejbModule != null) {
					ejbModules.add(ejbModule);
				}
			}
		}
		return ejbModules;
	}

	/**
	 * returns EJBModuleDeployer list except ejb module of which parent is war
	 * module
	 *
	 * @return EJBModuleDeployer list
	 */
	public List<EJBModuleDeployer> getEJBModuleDeployersExceptEmbeddedEJBModuleDeployer() {
		List<EJBModuleDeployer> ejbModules = new ArrayList<EJBModuleDeployer>();
		for (ModuleDeployer module : moduleDeployerTable.values()) {
			if (module instanceof EJBModuleDeployer) {
				ejbModules.add((EJBModuleDeployer) module);
			}
		}
		return ejbModules;
	}

	/**
	 * Selects modules by type WAR, in table order.
	 */
	protected List<ModuleDeployer> getWebModuleDeployers() {
		List<ModuleDeployer> webModules = new ArrayList<ModuleDeployer>();
		for (ModuleDeployer module : moduleDeployerTable.values()) {
			if (JeusModuleType.WAR == module.getModuleType()) {
				webModules.add(module);
			}
		}

		return webModules;
	}

	// about Module

	private ApplicationType getApplicationInfo(AbstractArchive archive) throws JAXBException, IOException {
		// The helper receives whether the application is archived; in CTS mode the parsed
		// descriptor is written back to the archive, and failures there are only logged.
		ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
		ApplicationType applicationType = ApplicationTypeJaxbHelper.getApplicationInfo(archive, !isDirectoryModeApplication);

		// for certification
		if (JeusProperties.CTS_ENABLED) {
			try {
				file.serializeDescriptor(applicationType, archive);
			} catch (Exception ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(_135_LEVEL, _135, ex);
				}
			}
		}
		return applicationType;
	}

	/**
	 * Returns an empty string when the archive has no application descriptor file.
	 */
	private String readApplicationDescriptor(AbstractArchive archive) throws IOException {
		ApplicationDeploymentDescriptorFile file = new ApplicationDeploymentDescriptorFile();
		if (file.existsDescriptorFile(archive)) {
			return file.getDescriptorString(archive);
		}
		return "";
	}

	/**
	 * Scans the EAR for CDI archives, passing EJB module URIs and the library directory, then runs
	 * environment annotation processing in strict mode on bean classes not already checked by the
	 * naming environment.
	 */
	private void processAnnotationOnCDIClass(
			ArchiveArrayClassLoader loader,
			final List<EJBModuleDeployer> ejbModules
	) throws ValidationException {

		List<URI> ejbArchiveURIs = new ArrayList<URI>();
		for (EJBModuleDeployer ejbModule : ejbModules) {
			ejbArchiveURIs.add(ejbModule.getDeploymentRootArchive().getArchiveURI());
		}

		cdiArchiveInfo =
				CDIScanner.scanEar(deploymentRootArchive, loader, ejbArchiveURIs, libDirectoryPath,
						getInternalUniqueName());
		if (cdiArchiveInfo != null) {
			List<Class> classesToBeProcessed =
					cdiArchiveInfo.getClassesToBeProcessed(cdiArchiveInfo.getBeanClasses(), namingEnvironment.getCheckedClassList());

			// process for component annotations
			for (Class cls : classesToBeProcessed) {
				ClassAnnotationReader reader = new ClassAnnotationReader(cls);
				reader.addAnnotationProcessor(envProcessor);
				try {
					reader.process(true); // strict checks for environmental annotations
				} catch (ValidationException e) {
					// Annotation validation errors become CDI DefinitionExceptions, which
					// deployEARExploded rethrows unwrapped.
					throw new DefinitionException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Fails if the module URI is missing from the EAR root; an archived module file is unpacked
	 * into the module's workspace for a directory-mode application, or into its deployment root
	 * otherwise, unless the deployed image is reused.
	 */
	private void extractModule(ModuleDeployer moduleDeployer) throws IOException, JeusDeploymentException {
		String moduleUri = moduleDeployer.getModuleUri();

		if (!deploymentRootArchive.contains(moduleUri)) {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._188, moduleUri));
		}

		File moduleFile = deploymentRootArchive.getFile(moduleUri);

		if (isDirectoryModeApplication()) {
			if (!isUseDeployedImage() && !moduleFile.isDirectory()) {
				DeploymentAdministrator.extractArchivedApp(moduleFile.getAbsolutePath(), moduleDeployer.getWorkspaceArchive().getArchiveUri());
			}
		} else {
			if (!isUseDeployedImage() && !moduleFile.isDirectory()) {
				DeploymentAdministrator
						.extractArchivedApp(moduleFile.getAbsolutePath(), moduleDeployer.getDeploymentRootArchive().getArchiveUri());
			}
		}
	}

	/**
	 * Replaces moduleDeployerTable with a new ordered map: connectors, EJB modules, web modules,
	 * then client modules, each group in its list order.
	 */
	private void rearrangeModuleOrder(List<ResourceAdapterModuleDeployer> resourceAdapterModuleDeployerList,
									  List<EJBModuleDeployer> ejbModuleDeployerList, List<ModuleDeployer> webModuleDeployerList,
									  List<AppClientModuleDeployer> clientModuleDeployerList) {

		Map<String, ModuleDeployer> newModuleDeployerTable = new LinkedHashMap<String, ModuleDeployer>();

		for (ResourceAdapterModuleDeployer resourceAdapterModuleDeployer : resourceAdapterModuleDeployerList) {
			newModuleDeployerTable.put(resourceAdapterModuleDeployer.getModuleUri(), resourceAdapterModuleDeployer);
		}

		for (EJBModuleDeployer ejbModuleDeployer : ejbModuleDeployerList) {
			newModuleDeployerTable.put(ejbModuleDeployer.getModuleUri(), ejbModuleDeployer);
		}

		for (ModuleDeployer webModuleDeployer : webModuleDeployerList) {
			newModuleDeployerTable.put(webModuleDeployer.getModuleUri(), webModuleDeployer);
		}

		for (AppClientModuleDeployer appClientModuleDeployer : clientModuleDeployerList) {
			newModuleDeployerTable.put(appClientModuleDeployer.getModuleUri(), appClientModuleDeployer);
		}

		moduleDeployerTable.clear();
		moduleDeployerTable = newModuleDeployerTable;
	}

	/**
	 * Looks for persistence descriptors in EAR-root jars that are not modules and in jars of the
	 * library directory, registering the units found under their URI.
	 */
	private void scanPersistenceUnits(
			FileArchive earArchive, String libDirPath, List<String> moduleList,
			List<AbstractArchive> classPathArchiveList
	) throws DeploymentException {

		File earRoot = earArchive.getFile();
		// Only top-level names of the EAR directory are considered; for example "util.jar" is
		// scanned unless it is listed as a module.
		for (String entry : earRoot.list()) {
			if (entry.endsWith(".jar")) {
				boolean belongToModule = false;
				for (String moduleURI : moduleList) {
					if (entry.equals(moduleURI)) {
						belongToModule = true;
						break;
					}
				}
				if (belongToModule) {
					continue;
				}

				// persistence units in jar files at the ear root that are not modules

				AbstractArchive subArchive = null;
				try {
					subArchive = earArchive.getEmbeddedArchive(entry);
					Persistence puDescriptor = getPersistenceDescriptor(subArchive);
					if (puDescriptor != null) {
						if (logger.isLoggable(JeusMessage_JMX.JMX_133_LEVEL)) {
							logger.log(JeusMessage_JMX.JMX_133_LEVEL, JeusMessage_JMX.JMX_133, entry);
						}
						addPersistenceUnits(entry, puDescriptor);
						// A root jar that declares units is also added to the class path and kept
						// open, which is why subArchive is cleared before the finally block.
						classPathArchiveList.add(subArchive);
						subArchive = null; // kept open as a class path entry
					}
				} catch (ZipException ze) {
					throw new DeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._189, entry), ze);
				} catch (IOException ex) {
					throw new DeploymentException(ex);
				} finally {
					try {
						if (subArchive != null) {
							subArchive.close();
						}
					} catch (IOException ex) {
					}
				}
			}
		}
		if (!libDirPath.isEmpty() && earArchive.contains(libDirPath)) {
			AbstractArchive libDirArchive = null;
			// Kept outside the loop so a zip error can name the jar being read.
			String entry = null;
			try {
				libDirArchive = earArchive.getEmbeddedArchive(libDirPath);

				Enumeration enumeration = libDirArchive.entries();

				while (enumeration.hasMoreElements()) {
					entry = (String) enumeration.nextElement();

					if (entry.endsWith(".jar")) {

						AbstractArchive subArchive = libDirArchive.getEmbeddedArchive(entry);

						try {
							Persistence puDescriptor = getPersistenceDescriptor(subArchive);
							if (puDescriptor != null) {
								// Units from library jars are registered under the library path,
								// such as "lib/model.jar"; each jar is closed after reading.
								String uri = libDirPath + "/" + entry;
								if (logger.isLoggable(JeusMessage_JMX.JMX_133_LEVEL)) {
									logger.log(JeusMessage_JMX.JMX_133_LEVEL, JeusMessage_JMX.JMX_133, uri);
								}
								addPersistenceUnits(uri, puDescriptor);
							}
						} finally {
							try {
								subArchive.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} catch (ZipException ze) {
				throw new DeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._190, entry), ze);
			} catch (IOException ex) {
				throw new DeploymentException(ex);
			} finally {
				if (libDirArchive != null) {
					try {
						libDirArchive.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}


	/**
	 * Keeps an existing naming environment and builds the application naming manager and
	 * annotation processor around it.
	 */
	private void initNamingEnvironment() {
		if (namingEnvironment == null) {
			namingEnvironment = new NamingEnvironment();
		}

		// create application naming environment manager
		appNamingEnvManager = new ApplicationNamingEnvManager(namingEnvironment);

		// create annotation processor
		envProcessor = new EnvironmentAnnotationProcessor(namingEnvironment);
	}

	// initialize jndi binding information of this application(only EAR
	// level)
	private void initJndiEnvRefsGroup(ApplicationType appType) throws InvalidDescriptorException {
		JndiEnvironmentRefsGroup envRefs = new JndiEnvironmentRefsGroup();

		envRefs.simpleEnvEntryList = appType.getEnvEntry();
		envRefs.ejbRefList = appType.getEjbRef();
		envRefs.ejbLocalRefList = appType.getEjbLocalRef();
		envRefs.serviceRefList = appType.getServiceRef();
		envRefs.resourceRefList = appType.getResourceRef();
		envRefs.resourceEnvRefList = appType.getResourceEnvRef();
		envRefs.messageDestinationRefList = appType.getMessageDestinationRef();
		envRefs.persistenceContextRefList = appType.getPersistenceContextRef();
		envRefs.persistenceUnitRefList = appType.getPersistenceUnitRef();

		envRefs.messageDestinationList = appType.getMessageDestination();
		envRefs.dataSourceList = appType.getDataSource();
		envRefs.mailSessionList = appType.getMailSession();
		envRefs.jmsConnectionFactoryList = appType.getJmsConnectionFactory();
		envRefs.jmsDestinationList = appType.getJmsDestination();
		envRefs.connectionFactoryList = appType.getConnectionFactory();
		envRefs.administeredObjectList = appType.getAdministeredObject();

		EnvironmentDescriptorProcessor envDescProcessor = new EnvironmentDescriptorProcessor(namingEnvironment, applicationClassLoader, true);
		try {
			envDescProcessor.process(envRefs);
		} catch (InvalidDescriptorException e) {
			if (isCDIApplication()) {
				throw new DefinitionException(e.getMessage(), e);
			}
		}
		namingEnvironment = envDescProcessor.getNamingEnvironment();

		namingEnvManager = new NamingEnvManager();
		// The manager's environment root is the application name.
		namingEnvManager.setEnvRoot(applicationName);

		if (namingEnvironment != null) {
			namingEnvManager.setNamingEnvironment(namingEnvironment);
		}
	}

	/**
	 * Records each message destination of the JEUS descriptor as ref name to export name in the
	 * naming environment.
	 */
	private void processMessageDestination() {
		JndiRefType jndiRef = jeusDD.getMessageDestination();
		if (jndiRef != null) {
			List<JndiInfoType> jndiInfoList = jndiRef.getJndiInfo();
			for (JndiInfoType jndiInfo : jndiInfoList) {
				String jndiName = jndiInfo.getRefName();
				String exportName = jndiInfo.getExportName();
				namingEnvironment.addMessageDestination(jndiName, exportName);
			}
		}
	}

	/**
	 * Binds application-scoped entries with the application name pushed on the execution context;
	 * under CTS failures are printed instead of failing deployment.
	 */
	private void prepareJndiEnviroment() throws JeusDeploymentException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("jeus.jndi.app.name", applicationName);
		map.put("jeus.jndi.ear", true);
		ExecutionContext.push(map);
		try {
			// initialize application-wide EnvContext with jeus-application.xml
			// and bind to jndi
			initEnvironmentContext(jeusDD);
			bindAllEntries();
		} catch (Exception e) {

			if (JeusProperties.CTS_ENABLED) {
				e.printStackTrace();
			} else {
				throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._191), e);
			}
		} finally {
			// after binding, should pop "jeus.jndi.app.name" from
			// ExecutionContext for
			// exiting..
			ExecutionContext.pop();
		}
	}

	/**
	 * Builds the environment context from the JEUS descriptor's reference mappings, resolved
	 * relative to the EAR root archive.
	 */
	private void initEnvironmentContext(jeus.xml.binding.jeusDD.ApplicationType appType) {
		JndiEnvironmentMappingGroup mapping = new JndiEnvironmentMappingGroup();
		mapping.setSimpleEnvMapping(appType.getEnv());
		mapping.setEjbRefMapping(appType.getEjbRef());
		mapping.setResRefMapping(appType.getResRef());
		mapping.setResEnvMapping(appType.getResEnvRef());
		mapping.setMessageDistinationRefMapping(appType.getMessageDestinationRef());
		mapping.setServiceRefMapping(appType.getServiceRef());
		mapping.setMessageDistinationMapping(appType.getMessageDestination());
		envContext = new EnvironmentContext(this, mapping);
		envContext.setRootArchiveUri(deploymentRootArchive.getArchiveUri());
	}

	/**
	 * Does nothing when initJndiEnvRefsGroup has not created the manager yet.
	 */
	private void bindAllEntries() throws NamingException, EnvironmentException {
		if (namingEnvManager == null) {
			return;
		}
		namingEnvManager.bindAllEntries(envContext);
	}

	/**
	 * Checks whether the initialization order of singleton beans conflicts
	 * with the order of the ejb modules in the ear.
	 *
	 * @param ejbModules ejb module list in ear
	 * @return true if a conflict exists
	 */
	private boolean checkConflictModuleAndSingletonBeanInitOrder(final List<EJBModuleDeployer> ejbModules) {

		boolean isConflicted = false;

		List<SingletonSessionContainer> allSingletonContainersInApp = new ArrayList<SingletonSessionContainer>();
		for (EJBModuleDeployer ejbModule : ejbModules) {
			List<SingletonSessionContainer> singletonContainers = ejbModule.getSingletonContainers();
			if (singletonContainers.size() > 0) {
				allSingletonContainersInApp.addAll(singletonContainers);
			}
		}

		// With no singleton containers nothing is registered and the result is false.
		if (allSingletonContainersInApp.size() > 0) {
			singletonInitializer.addSingletonContainers(allSingletonContainersInApp);
			isConflicted = !singletonInitializer.checkConflictWithModuleOrder(ejbModules);
		}
		return isConflicted;
	}

	/**
	 * Starts Weld with the application class loader as the thread context loader, merging the CDI
	 * information of standalone EJB and connector modules into the EAR's and listing the EAR
	 * loader before each CDI web module's loader.
	 */
	private void startWeld() {
		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(applicationClassLoader);

		try {

			List<ClassLoader> cdiClassLoaders = new ArrayList<ClassLoader>();
			// setup EAR CDIArchiveInfo
			List<CDIArchiveInfo> ejbAndRarCdiArchiveInfos = new ArrayList<CDIArchiveInfo>();
			for (EJBModuleDeployer ejbModule : getEJBModuleDeployersExceptEmbeddedEJBModuleDeployer()) {
				if (ejbModule.isCDIApplication())
					ejbAndRarCdiArchiveInfos.add(ejbModule.getCDIArchiveInfo());
			}

			for (Map.Entry<String, ModuleDeployer> entry : moduleDeployerTable.entrySet()) {
				ModuleDeployer moduleDeployer = entry.getValue();
				if (moduleDeployer instanceof ResourceAdapterModuleDeployer) {
					if (moduleDeployer.isCDIApplication())
						ejbAndRarCdiArchiveInfos.add(moduleDeployer.getCDIArchiveInfo());
				}
			}

			// Without an EAR-level scan result, an empty EAR archive info is created so module
			// infos can still be merged into it.
			if (cdiArchiveInfo == null) {
				// no archive info was found for the ear itself
				cdiArchiveInfo =
						new CDIArchiveInfo(CDIArchiveInfo.ArchiveType.EAR, deploymentRootArchive.getArchiveUri(), new HashSet<>(),
								new HashSet<>(), applicationClassLoader, CDIArchiveInfo.ModuleType.EAR, getInternalUniqueName());
			}
			CDIArchiveInfo.merge(cdiArchiveInfo, ejbAndRarCdiArchiveInfos);
			cdiClassLoaders.add(applicationClassLoader);

			// setup WAR CDIArchiveInfo
			List<CDIArchiveInfo> warCdiArchiveInfos = new ArrayList<CDIArchiveInfo>();
			for (ModuleDeployer moduleDeployer : getWebModuleDeployers()) {
				if (moduleDeployer.isCDIApplication()) {
					warCdiArchiveInfos.add(moduleDeployer.getCDIArchiveInfo());
					cdiClassLoaders.add(moduleDeployer.getClassLoader());
				}
			}

			/* create Weld */
			weldBootstrap =
					WeldContainer.startWeld(applicationID, cdiArchiveInfo, warCdiArchiveInfos, cdiClassLoaders, getEJBModuleDeployers(),
							getWebModuleDeployers(), getInternalUniqueName());
		} finally {
			Thread.currentThread().setContextClassLoader(oldClassLoader);
		}
	}

	public JeusModuleType getModuleType() {
		return JeusModuleType.EAR;
	}

	private String getModuleName(String moduleUri) {
		return moduleNameTable.get(moduleUri);
	}

	//should given module uri as relative path format depending on the archive.

	public ModuleDeployer getModuleDeployer(String moduleUri) {
		return moduleDeployerTable.get(moduleUri);
	}

	/**
	 * Matches table keys with their extension removed, so "web" finds "web.war"; the first match
	 * in table order is returned.
	 */
	public ModuleDeployer getModuleDeployerWithoutExtension(String moduleUriWithoutExtension) {
		ModuleDeployer module = null;
		for (String moduleName : moduleDeployerTable.keySet()) {
			String moduleNameWithoutExtension = StringUtil.getNameWithoutExtension(moduleName);
			if (moduleNameWithoutExtension.equals(moduleUriWithoutExtension)) {
				module = moduleDeployerTable.get(moduleName);
				break;
			}
		}
		return module;
	}

	/**
	 * Returns a live view of the current table's values, unlike getModuleDeployerTable, which
	 * returns a read-only view.
	 */
	public Collection<ModuleDeployer> getModuleDeployers() {
		return moduleDeployerTable.values();
	}

	public ClassLoader getClassLoader() {
		return applicationClassLoader;
	} 

	protected boolean isInitializeInOrder() {
		return initializeInOrder;
	}

	protected void setInitializeInOrder() {
		this.initializeInOrder = true;
	}

	protected boolean isSingletonInitialized() { 
		return singletonInitializer.isInitialized();
	}

	public NamingEnvironment getAppNamingEnvironment() {
		return namingEnvironment;
	}

	/**
	 * Repoints the application's representative MBean at the given real MBean; does nothing when
	 * there is no representative.
	 */
	protected void changeRepresentativeMBeanReference(J2EEDeployedObjectMBean realMBeanRef) {
		if (representativeMBean != null) {
			((J2EEApplicationDelegate) representativeMBean).setRealMBeanReference((J2EEApplication) realMBeanRef);
		}
	}

	/**
	 * Points every module, then the application, back at this deployer's own MBeans, and only when
	 * a representative MBean exists.
	 */
	protected void rollbackComponentRepresentativeMBeanReferences() {
		if (representativeMBean != null) {
			for (ModuleDeployer deployer : moduleDeployerTable.values()) {
				deployer.rollbackComponentRepresentativeMBeanReferences();
				deployer.changeRepresentativeMBeanReference(deployer.getJ2EEDeployedObject());
			}
			changeRepresentativeMBeanReference(getJ2EEDeployedObject());
		}
	}

	/**
	 * Adds child object names and child descriptions, both keyed by module name, so a repeated
	 * name keeps only the last module's entry.
	 */
	public DeployedApplicationInformation createDeployedApplicationInformation() {
		DeployedApplicationInformation deployedAppInfo = super.createDeployedApplicationInformation();

		Map<String, ObjectName> childObjectNames = new HashMap<String, ObjectName>();
		for (ModuleDeployer moduleDeployer : getAllModuleDeployers()) {
			childObjectNames.put(moduleDeployer.getModuleName(), moduleDeployer.getJ2EEDeployedObject().getObjectName());
		}
		deployedAppInfo.setChildObjectNames(childObjectNames);

		Map<String, ApplicationDeploymentDescription> childDeploymentDescriptions = new HashMap<String, ApplicationDeploymentDescription>();
		for (ModuleDeployer moduleDeployer : getAllModuleDeployers()) {
			ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
			deploymentDescription.setApplicationName(moduleDeployer.getModuleName());
			deploymentDescription.setApplicationType(moduleDeployer.getModuleType());
			deploymentDescription.setRequestInfo(moduleDeployer.getRequestInfo());
			childDeploymentDescriptions.put(moduleDeployer.getModuleName(), deploymentDescription);
		}
		deployedAppInfo.setChildDeploymentDescriptions(childDeploymentDescriptions);
		return deployedAppInfo;
	}

	@Override
	protected void createDeploymentPlanApplier(AbstractDeployer deployer) {
		deploymentPlanApplier = new EARDeploymentPlanApplier(deployer);
	}


	/**
	 * An EAR has no module name of its own.
	 */
	public String getModuleName() {
		return null;
	}

	public Collection<ModuleDeployer> getModuleDeployerTable() {
		return Collections.unmodifiableCollection(moduleDeployerTable.values());
	}

	/**
	 * Captures the current security subject, so the later retirement job runs with the deploying
	 * identity and the old application's undeployment timeout.
	 */
	private void prepareGracefulUndeployer() {
		earGracefulUndeployer =
				new EARGracefulUndeployerForRedeployment(this, applicationDeploymentDescription.getOldApplicationUndeploymentTimeout(),
						SecurityCommonService.getCurrentSubject());
	}

	public void setGracefulUndeployerWorkItem(WorkItem gracefulUndeployerWorkItem) {
		this.gracefulUndeployerWorkItem.set(gracefulUndeployerWorkItem);
	}

	/**
	 * The answer is computed on the first call and cached in the two fields.
	 */
	public boolean hasBeansXml() {
		if (!hasBeansXmlChecked) {
			hasBeansXml = deploymentRootArchive.contains("META-INF/beans.xml");
			hasBeansXmlChecked = true;
		}

		return hasBeansXml;
	}

	public GracefulUndeployer getGracefulUndeployer() {
		return earGracefulUndeployer;
	}

	/**
	 * Reads the batch thread pool setting from the JEUS descriptor, which is set once
	 * deployEARExploded has loaded it.
	 */
	public DedicatedPoolType getBatchThreadPoolType() {
		return this.jeusDD.getBatchThreadPool();
	}
}
