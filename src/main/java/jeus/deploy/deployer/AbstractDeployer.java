/*
 * Drives one deployed application or module through an atomic state machine. initialize copies
 * settings from the deployment description. distribute builds the application, start and stop
 * switch it on and off, and undistribute or shutdown tear it down and may delete its on-disk
 * images. Subclasses supply the concrete steps through abstract hooks, while this class wraps each
 * phase in compare-and-set state changes, pushes the deployment context for the duration and puts
 * the state back on failure. It also handles the generation and workspace directories, the record
 * that decides whether a previous deployed image is reused, persistence units, permissions.xml
 * entries and links to shared libraries.
 */
package jeus.deploy.deployer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.cdi.util.CDIArchiveInfo;
import jeus.container.ExecutionModule;
import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.deploy.ApplicationAlreadyStartedException;
import jeus.deploy.ApplicationAlreadyStoppedException;
import jeus.deploy.DeployedApplicationInfo;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.io.PermissionsDescriptorFile;
import jeus.deploy.io.PersistenceDescriptorFile;
import jeus.deploy.plan.DeploymentPlanApplier;
import jeus.deploy.util.ClassPathProcessor;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.management.JMXUtility;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.DeploymentException;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.StateManageable;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PersistenceUnits;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.server.Server;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.archive.ArchiveClassLoader;
import jeus.service.archive.ClassLoaderLeakPreventer;
import jeus.service.archive.LibraryClassLoader;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.LeftTime;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.WorkItem;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.Permissions;
import jeus.xml.binding.j2ee.Persistence;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ServiceClientType;

import org.jboss.weld.bootstrap.WeldBootstrap;

/**
 * Concrete deployers fill in the abstract hooks. initialize must run before any lifecycle method,
 * because the rest read the fields and the graceful redeployment information it sets.
 */
public abstract class AbstractDeployer implements ExecutionModule {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

	/**
	 * J2EDeployedObject for this module
	 */
	protected J2EEDeployedObject j2EEDeployedObject;
	/**
	 * ApplicationDeploymentDescription information of this deployer
	 */
	protected ApplicationDeploymentDescription applicationDeploymentDescription;
	/**
	 * Application ID of this deployer
	 */
	protected String applicationID;
	/**
	 * Application path of this deployer
	 */
	protected String applicationPath;
	/**
	 * Application type of this deployer
	 */
	protected JeusModuleType applicationType;
	/**
	 * Application name of this deployer
	 */
	protected String applicationName;
	/**
	 * Class loading of this deployer
	 */
	protected ClassLoading classLoading;
	/**
	 * Whether fast deployed for this deployer
	 */
	protected boolean fastDeploy;
    /**
     * Whether keep CMP source and IIOP stub information
     */
	protected boolean keepGenerated;
	/**
	 * Security domain name for this deployer
	 */
	protected String securityDomainName;
	/**
	 * Whether application is in directory mode or not.
	 */
	protected boolean isDirectoryModeApplication;
	/**
	 * Archive containing deployment root of this deployer<br>
	 * It is set as the jar file or a directory.
	 */
	protected FileArchive deploymentRootArchive;
	/**
	 * This is an archive containing deployed root of this deployer.
	 * Deployed root is doployed image to which jars or resources are copied.
	 */
	protected FileArchive workspaceArchive;
	/**
	 * Generation directory.
	 */
	private File generationDirectory;
	/**
	 * Archive over the generation directory, created lazily by getGenerationDirectoryArchive or
	 * set from outside by setModuleGenerationDirectoryArchive.
	 */
	private FileArchive generationDirectoryArchive;
	/**
	 * TargetModuleID of this deployer
	 */
	protected TargetModuleIDImpl targetModuleID;
	/**
	 * Deployment Context of this deployer
	 */
	protected DeploymentContext deploymentContext = new DeploymentContext(this);
	/**
	 * ClassLoader object of this deployer
	 */
	protected ClassLoader applicationClassLoader;
	/**
	 * J2EE deployment descriptor string
	 */
	private String j2EEDDString = "";
	/**
	 * JEUS deployment descriptor string
	 */
	private String jeusDDString;
	/**
	 * Application State of this deployer
	 */
	protected final AtomicReference<ApplicationState> state = new AtomicReference<ApplicationState>(ApplicationState.INSTALLED);
	/**
	 * Is application undeployed
	 */
	private boolean isUndeployed;
	/**
	 * Is application deployed
	 */
	protected boolean isDeployed;
	/**
	 * Is this boot time
	 */
	protected boolean isBoot;
	/**
	 * If useDeployedImage is true, JEUS deploys application using the deployed image<br>
	 * generated from previous run.
	 */
	private boolean useDeployedImage;
	/**
	 * Archive last modified time
	 */
	private long lastModifiedTime;
	/**
	 * Server names in target cluster.
	 */
	private List<String> serverTargetsInCluster = new ArrayList<String>();
	/**
	 * Application Policy
	 */
	protected Policy appPolicy;
	/**
	 * Application Naming Environment Manager
	 */
	protected ApplicationNamingEnvManager appNamingEnvManager;
	/**
	 * Persistence Unit of this deployer
	 */
	protected Map<String, PersistenceUnits> persistenceUnits = new HashMap<String, PersistenceUnits>();
	/**
	 * CDI archive info
	 */
	public CDIArchiveInfo cdiArchiveInfo;
	/**
	 * Weld Bootstrap for this domain
	 */
	protected WeldBootstrap weldBootstrap;
	/**
	 * This field is used to give a unique or internal name to the application. This is given by combining the application name and 
	 * the index of the application. If the index is null, only the application name is assigned.
	 */
	String internalUniqueName;
	/**
	 * GracefulRedeploymentInformation contains information for graceful redepolyment
	 */
	protected GracefulRedeploymentInformation gracefulRedeploymentInformation;
	/**
	 * Representative mbean
	 */
	protected J2EEManagedObjectSupport representativeMBean;
	/**
	 * JEUS deployment plan applier
	 */
	protected DeploymentPlanApplier deploymentPlanApplier;
	/**
	 * Managed Thread Pool
	 */
	protected static final ManagedThreadPool deployPool = ManagedThreadPoolFactory.createManagedThreadPool("Deploy-Pool");

	/**
	 * Deployer Constructor
	 */
	public AbstractDeployer(J2EEDeployedObject j2EEDeployedObject) {
		// Only the managed object is stored here; every other field stays unset until initialize
		// runs.
		this.j2EEDeployedObject = j2EEDeployedObject;
	}

	/**
	 * Initialized Deployer.
	 * 
	 * @param applicationDeploymentDescription ApplicationDeploymentDescription data
	 * @param redeployInformation Graceful Redeployment Information
	 * @throws JeusDeploymentException when fail to initialize deployer
	 */
	public void initialize(ApplicationDeploymentDescription applicationDeploymentDescription,
			GracefulRedeploymentInformation redeployInformation) throws JeusDeploymentException {
		// Settings are copied into fields so that later phases read them without going back to the
		// description.
		this.applicationDeploymentDescription = applicationDeploymentDescription;
		this.applicationID = applicationDeploymentDescription.getApplicationId();
		this.applicationPath = applicationDeploymentDescription.getApplicationPath();
		this.applicationType = applicationDeploymentDescription.getApplicationType();
		this.applicationName = applicationDeploymentDescription.getApplicationName();
		this.fastDeploy = applicationDeploymentDescription.isFastDeploy();
		this.keepGenerated = applicationDeploymentDescription.isKeepGenerated();
		this.securityDomainName = applicationDeploymentDescription.getSecurityDomainName();
		// A missing security domain falls back to the default application domain, so
		// securityDomainName is never null after initialize.
		if (securityDomainName == null)
			this.securityDomainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		this.isDirectoryModeApplication = applicationDeploymentDescription.isDirectoryMode();
		this.gracefulRedeploymentInformation = redeployInformation;
		// An embedded deployed object always gets ISOLATED class loading, whatever the description
		// asks for.
		if (j2EEDeployedObject.isEmbedded())
			this.classLoading = ClassLoading.ISOLATED;
		else
			this.classLoading = applicationDeploymentDescription.getClassLoading();
		
		// Order matters: the unique name reads gracefulRedeploymentInformation, assigned just
		// above, so redeployInformation must not be null. The root, workspace and plan-applier
		// hooks run last because they may read any field set here.
		makeInternalUniqueName();
		createDeploymentRootAndWorkspace();
		createDeploymentPlanApplier(this);
	}

	/**
	 * This method perform distribution by calling distribute1 and distribute2 method
	 * 
	 * @throws Exception when fail to do distribution
	 */
	public void distribute() throws Exception {
		// The context pushed here is popped on both the failure path and the normal path below,
		// which keeps the thread's context stack balanced.
		pushDeploymentContext();
		try {
			try {
				// The result is not checked, so the steps run in any state; only a start from
				// INSTALLED reaches DISTRIBUTED at the end.
				this.state.compareAndSet(ApplicationState.INSTALLED, ApplicationState.DISTRIBUTING);
				// A missing shared library aborts distribution before any subclass work begins.
				checkExistenceOfDependentLibrary();
				distribute1();
				distribute2();
				this.state.compareAndSet(ApplicationState.DISTRIBUTING, ApplicationState.DISTRIBUTED);
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Deploy._199_LEVEL)) {
        			logger.log(JeusMessage_Deploy._199_LEVEL, JeusMessage_Deploy._199, this.applicationID, e);
        		}

				// Partial output is rolled back with a 5-second graceful timeout. A failure in
				// that rollback is only logged, so the exception rethrown is the original one.
				try {
					//Rollback Generated Jar files
					undistribute(5);
				} catch (Exception e2) {
					if (logger.isLoggable(JeusMessage_Deploy._30_LEVEL)) {
						logger.log(JeusMessage_Deploy._30_LEVEL, JeusMessage_Deploy._30, this.applicationID, e2);
					}
				}
				// Returning to INSTALLED lets a later distribute start again from the beginning.
				this.state.compareAndSet(ApplicationState.DISTRIBUTING, ApplicationState.INSTALLED);
				throw e;
			}
		} catch(Throwable te) {
			// Runs for any Throwable, including errors the inner block does not catch, so
			// thread-local clearing and the context pop happen before it propagates.
			ClassLoader cl = null;
			try {
				// A NullPointerException from a subclass's getClassLoader is swallowed and the
				// clearing is skipped, so it cannot replace the exception being rethrown.
				cl = this.getClassLoader();
			} catch(NullPointerException ne) {
				//do nothing.
			}
			
			if (cl != null) {
				// An ArchiveClassLoader is marked open only while its thread locals are cleared.
				// The finally block restores the exact closed flag it had, so a loader closed by
				// the rollback goes back to closed.
				boolean originalValue = false;
				if (cl instanceof ArchiveClassLoader) {
					originalValue = ((ArchiveClassLoader)cl).isClosed();
					((ArchiveClassLoader)cl).setClosed(false);
				}
				
				try {
					ClassLoaderLeakPreventer.cleanupDeploymentThreadLocal(cl);
				} finally {
					if (cl instanceof ArchiveClassLoader) {
						((ArchiveClassLoader)cl).setClosed(originalValue);
					}
				}
			}
			
			popDeploymentContext();
			throw te;
		}
		
		// The same thread-local clearing as in the failure branch, here on the success path.
		ClassLoader cl = null;
		try {
			cl = this.getClassLoader();
		} catch(NullPointerException ne) {
			//do nothing.
		}
		
		if (cl != null) {
			boolean originalValue = false;
			if (cl instanceof ArchiveClassLoader) {
				originalValue = ((ArchiveClassLoader)cl).isClosed();
				((ArchiveClassLoader)cl).setClosed(false);
			}

			try {
				ClassLoaderLeakPreventer.cleanupDeploymentThreadLocal(cl);
			} finally {
				if (cl instanceof ArchiveClassLoader) {
					((ArchiveClassLoader)cl).setClosed(originalValue);
				}
			}
		}
		
		popDeploymentContext();
	}

	/**
	 * Abstract method which actually performs distribution.
	 * @throws JeusDeploymentException 
	 */
	public abstract void distribute1() throws JeusDeploymentException;

	/**
	 * This method performs step 2 of distribution by calling preDistribute2 and postDistribute2.
	 * 
	 * @throws Exception when fail to perform step 2 of distribution
	 */
	public void distribute2() throws Exception {
		// preDistribute2 must complete before postDistribute2; an exception from the first skips
		// the second.
		preDistribute2();
		postDistribute2();
	}

	/**
	 * This method recursively performs distribution and starts the application.
	 * 
	 * @throws Exception when fail to perform distribution and start recursively
	 */
	public void distribute2Recursive() throws Exception {
		// Step 2 runs recursively. preDistribute2 runs first, then every state-manageable child
		// whose "state" attribute is STOPPED or FAILED is started recursively over JMX, and postDistribute2
		// runs only after all of those children are started.
		MBeanServerConnection mejbUtility = J2EEManagedObject.getMBeanServerConnection();

		preDistribute2();

		ObjectName[] children = j2EEDeployedObject.getStateManageableChildren();
		for (ObjectName moName : children) {
			// The JMX state attribute is read as an Integer. Only STOPPED or FAILED children are
			// started, so children already running are left alone.
			int childState = ((Integer) mejbUtility.getAttribute(moName, "state")).intValue();
			if (childState == StateManageable.STOPPED || childState == StateManageable.FAILED)
				mejbUtility.invoke(moName, "startRecursive", J2EEDeployedObject.getDummyParam(),
						J2EEDeployedObject.getDummySignature());
		}

		// Reached only if every child start above succeeded, because a failed invoke propagates
		// out of the loop.
		postDistribute2();
	}

	/**
	 * Abstract methods which are called before distribution step 2. Actual step 2 of deployment are performed on subMethods.
	 * 
	 * @throws Exception when fail to perform step-2 of deployment
	 */
	abstract protected void preDistribute2() throws Exception;

	/**
	 * Abstract methods which are called after distribution step 2. Actual step 2 of deployment are performed on subMethods.
	 * 
	 * @throws Exception when fail to perform step-2 of deployment
	 */
	abstract protected void postDistribute2() throws Exception;

	/**
	 * This method start deployed modules.
	 * 
	 * @throws Exception when fail to start deployed module
	 */
	public final void start() throws Exception {
		// Preconditions: RUNNING gives ApplicationAlreadyStartedException, and any state other
		// than DISTRIBUTED gives a generic deployment error.
		ApplicationState currentState = this.state.get();

		if (currentState == ApplicationState.RUNNING)
			throw new ApplicationAlreadyStartedException(
					JeusMessageBundles.getMessage(JeusMessage_Deploy._97, applicationID, currentState));
		else if (currentState != ApplicationState.DISTRIBUTED)
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._161, currentState));

		// The compare-and-set catches a concurrent transition between the read above and this
		// point; losing that race throws instead of starting twice.
		if (this.state.compareAndSet(ApplicationState.DISTRIBUTED, ApplicationState.STARTING)) {
			pushDeploymentContext();
			try {
				preStart();
				doStart();
				// RUNNING is set before postStart, so the rollback to DISTRIBUTED below only takes
				// effect for failures in preStart or doStart.
				this.state.compareAndSet(ApplicationState.STARTING, ApplicationState.RUNNING);
				postStart();
			} catch (Exception e) {
				this.state.compareAndSet(ApplicationState.STARTING, ApplicationState.DISTRIBUTED);
				throw e;
			} finally {
				// Thread-local clearing and the context pop run on success and failure alike.
				ClassLoaderLeakPreventer.cleanupDeploymentThreadLocal(getClassLoader());
				popDeploymentContext();
			}
		} else {
			throw new JeusDeploymentException(
					ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._162, getApplicationID()));
		}
	}

	/**
	 * Empty hooks that subclasses may override; they run inside the pushed deployment context
	 * around doStart.
	 */
	protected void preStart() {
		// This doesn't do anything.
	}

	protected void postStart() {
		// This doesn't do anything.
	}

	/**
	 * Abstract method which actually performs starting.
	 */
	abstract protected void doStart();

	/**
	 * This method stops deployed modules.
	 * 
	 * @throws Exception When fail to stop deployed modules.
	 */
	public final void stop() throws Exception {
		// Only RUNNING or RETIRING may be stopped. DISTRIBUTED means the application is already
		// stopped, and every other state is rejected.
		ApplicationState currentState = this.state.get();

		if (currentState == ApplicationState.DISTRIBUTED)
			throw new ApplicationAlreadyStoppedException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._163));
		else if (currentState != ApplicationState.RUNNING && currentState != ApplicationState.RETIRING)
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._161, currentState));
		else if (!this.state.compareAndSet(ApplicationState.RUNNING, ApplicationState.STOPPING)
				&& !this.state.compareAndSet(ApplicationState.RETIRING, ApplicationState.STOPPING))
			throw new JeusDeploymentException(
					ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._164, getApplicationID()));

		pushDeploymentContext();
		try {
			preStop();
			postStop();
			// Both stop hooks must finish before the state returns to DISTRIBUTED, which is the
			// state start requires.
			this.state.compareAndSet(ApplicationState.STOPPING, ApplicationState.DISTRIBUTED);

		} catch (Exception e) {
			// Rolls back to whichever of RUNNING or RETIRING the stop began from.
			this.state.compareAndSet(ApplicationState.STOPPING, currentState);
			throw e;
		} finally {
			popDeploymentContext();
		}

	}

	/**
	 * preStop runs before postStop inside the pushed context; an exception from either restores
	 * the state that held before the stop.
	 */
	abstract protected void preStop() throws Exception;

	abstract protected void postStop() throws Exception;

	/**
	 * This method recursively undeploys applications.
	 * @throws Exception 
	 */
	public final void undistribute() throws Exception {
		// Uses the default graceful undeployment timeout, in seconds, from JeusAppProperties.
		undistribute(JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
	}

	/**
	 * This method recursively undeploys applications and stops and undeploys sub-modules, Connector JAR modules, 
	 * CMP JAR modules, EJB JAR modules, Web modules, etc. of the application by the timeout value specified as 
	 * the method argument.
	 * @throws Exception 
	 */
	public final void undistribute(int gracefulTimeSec) throws Exception {
		// With forced false, checkDeploy rejects system applications; a true result means nothing
		// more needs to be done.
		if (checkDeploy(false))
			return;

		// userRequest true marks a user-driven undeployment, which is also one of the conditions
		// for deleting deployed images in doUndistribute.
		doUndistribute(true, gracefulTimeSec);
	}

	/**
	 * This method recursively shuts down applications and stops and undeploys sub-modules, Connector JAR modules, 
	 * CMP JAR modules, EJB JAR modules, Web modules, etc. of the application gracefully.
	 * @throws Exception 
	 */
	public final void shutdown() throws Exception {
		// Shutdown passes forced true so that system applications may be torn down, and
		// userRequest false so that images on disk are kept.
		if (checkDeploy(true))
			return;

		doUndistribute(false, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
	}

	/**
	 * This method recursively shuts down applications and stops and undeploys sub-modules, Connector JAR modules, 
	 * CMP JAR modules, EJB JAR modules, Web modules, etc. of the application gracefully.
	 * 
	 * @param shutdownTimeout
	 * @throws Exception 
	 */
	public final void shutdown(int shutdownTimeout) throws Exception {
		// The same as shutdown() with a caller-given timeout in seconds.
		if (checkDeploy(true))
			return;

		doUndistribute(false, shutdownTimeout);
	}

	/**
	 * Teardown runs in a fixed order: mark UNDISTRIBUTING, refuse if a parent EAR is still
	 * deployed, notify preundeploy, close persistence units, let the subclass undeploy within the
	 * grace period, detach shared libraries, then set INSTALLED. The postundeploy notification and
	 * the MBean removal run even when undeployment fails.
	 */
	public void doUndistribute(boolean userRequest, int gracefulTimeSec) throws Exception {
		deploymentContext.setUndeploymentByUserRequest(userRequest);

		boolean isEjbEmbedContainerMode = false;
		// In embeddable EJB container mode no server notifications are sent, no MBeans are
		// destroyed and no files are deleted.
		Object data = deploymentContext.getContextData("EmbeddableEJBContainerMode");
		if (data != null) {
			isEjbEmbedContainerMode = (Boolean)data;
		}

		pushDeploymentContext();
		try {
			// The result is not checked; only a start from DISTRIBUTED passes through
			// UNDISTRIBUTING to INSTALLED at the end.
			this.state.compareAndSet(ApplicationState.DISTRIBUTED, ApplicationState.UNDISTRIBUTING);

			// Throws before any teardown when this module's parent EAR is still deployed. It also
			// sets isUndeployed, so a later call is refused by checkDeploy.
			prepareUndeploy();

			try {
				if (isEjbEmbedContainerMode == false) {
					Server.getMBeanInstance().sendNotification("jeus.deploy.preundeploy", "preundeploy",
							j2EEDeployedObject.getObjectName());
				}

				unloadPersistenceUnits();

				// Converts seconds to milliseconds, so 30 becomes 30000; any negative value
				// becomes 1000, a one-second grace.
				long gracefulTimeMillis = gracefulTimeSec * 1000;
				if (gracefulTimeSec < 0) {
					gracefulTimeMillis = 1000;
				}

				// Only a top-level deployer (an EAR, or a module with no owning EAR) passes the
				// timeout through LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero. Modules inside an
				// EAR keep the value computed above.
				if (this instanceof EARDeployer
						|| ((this instanceof ModuleDeployer) && ((ModuleDeployer) this).getEARDeployer() == null))
					gracefulTimeMillis = LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero(gracefulTimeMillis).leftTime();

				undeployInternal(gracefulTimeMillis);
				// Library links are removed only after the subclass has finished undeploying.
				removeLibraryDependencies();
				
				this.state.compareAndSet(ApplicationState.UNDISTRIBUTING, ApplicationState.INSTALLED);
			} finally {
				// postundeploy is sent and this object's MBean destroyed whether or not
				// undeployment succeeded; the representative MBean is removed only for a normal
				// undeployment.
				if (isEjbEmbedContainerMode == false) {
					j2EEDeployedObject.sendNotification("jeus.deploy.postundeploy", "postundeploy",
							j2EEDeployedObject.getObjectName());

					j2EEDeployedObject.destroyMBean();
					if (representativeMBean != null && deploymentContext.isNormalUndeployment()) {
						representativeMBean.destroyMBean();
					}
				}
			}

			// Disk deletion needs three conditions: the cleanup property is on, the container is
			// not in embedded EJB mode, and the request came from a user. A shutdown therefore
			// keeps the image.
			if (JeusAppProperties.CLEANUP_DEPLOYED_IMAGE && !isEjbEmbedContainerMode && userRequest) {
				clearGenerationAndApplicationRootDirectory();

				// After clearing, the per-application directories in the generated and deployed
				// homes are removed only if empty, since entries for other packaged times may
				// remain. listFiles returns null for a missing directory, which also skips the
				// delete.
				File applicationIDDirectoryInGeneratedHome = new File(
						Server.getInstance().getGeneratedDirHome().getArchiveUri(), this.applicationID);

				File[] files = applicationIDDirectoryInGeneratedHome.listFiles();
				if (files != null && files.length == 0) {
					applicationIDDirectoryInGeneratedHome.delete();
				}

				File applicationIDDirectoryInDeploymentHome = new File(JeusEnvironment.currentServerContext().getDeployedDirPath(),
						this.applicationID);

				files = applicationIDDirectoryInDeploymentHome.listFiles();
				if (files != null && files.length == 0) {
					applicationIDDirectoryInDeploymentHome.delete();
				}

				// While undeploying as part of a redeployment, the downloaded file and its
				// directories are kept.
				if (!getDeploymentContext().isUndeployingWhileRedeploying()) {
					
					clearDownloadFile();

					File applicationIDDirectoryInDownloadedAppHome = new File(JeusEnvironment.currentDomain().getDownloadedAppDirName(),
							this.applicationID);

					if (applicationIDDirectoryInDownloadedAppHome.exists()) {
						files = applicationIDDirectoryInDownloadedAppHome.listFiles();
						// The directory is deleted when empty or when its only entry ends in .lck.
						// For example, [x.lck] is removed but [app.ear, x.lck] is kept.
						if (files != null
								&& (files.length == 0 || (files.length == 1 && files[0].getName().endsWith(".lck")))) {
							FileUtils.deleteDirectoryRecursively(applicationIDDirectoryInDownloadedAppHome);
						}
					}

					File applicationIDDirectoryInDownloadedStagingHome = new File(
							JeusEnvironment.currentDomain().getDownloadedStagingDirName(), this.applicationID);

					if (applicationIDDirectoryInDownloadedStagingHome.exists()) {
						files = applicationIDDirectoryInDownloadedStagingHome.listFiles();
						if (files != null
								&& (files.length == 0 || (files.length == 1 && files[0].getName().endsWith(".lck")))) {
							FileUtils.deleteDirectoryRecursively(applicationIDDirectoryInDownloadedStagingHome);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure returns UNDISTRIBUTING to DISTRIBUTED. isUndeployed, set in
			// prepareUndeploy, stays true, so checkDeploy refuses another attempt.
			this.state.compareAndSet(ApplicationState.UNDISTRIBUTING, ApplicationState.DISTRIBUTED);
			throw e;
		} finally {
			popDeploymentContext();
		}
	}

	/**
	 * Subclass teardown; gracefulTimeMillis is the timeout already converted and adjusted by
	 * doUndistribute.
	 */
	protected abstract void undeployInternal(long gracefulTimeMillis) throws Exception;

	/**
	 * Returns true when the caller must stop without undeploying: for an embedded object, or when
	 * the application was never deployed, in which case it is marked undeployed and its MBeans are
	 * removed here. It throws for an unforced system application or a second undeployment. False
	 * means a full undeployment should run.
	 */
	protected boolean checkDeploy(boolean forced) throws DeploymentException {
		if (j2EEDeployedObject.isEmbedded()) {
			return true;
		}

		if (this.isSystemApp() && forced == false)
			throw new DeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._122, applicationID));
		else if (this.isUndeployed)
			throw new DeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._122, applicationID));
		else if (isDeployed == false) {
			this.isUndeployed = true;
			j2EEDeployedObject.destroyMBean();
			if (representativeMBean != null && deploymentContext.isNormalUndeployment()) {
				representativeMBean.destroyMBean();
			}
			return true;
		}
		return false;
	}

	/**
	 * The parent's ObjectName supplies the name key for the error message; a malformed name leaves
	 * it as unknown.
	 */
	private void prepareUndeploy() {
		if (isEarAppNotUndeployed()) {
			TargetModuleID parentModuleID = this.getTargetModuleID().getParentTargetModuleID();
			String name = "unknown";
			try {
				name = new ObjectName(parentModuleID.getModuleID()).getKeyProperty("name");
			} catch (MalformedObjectNameException e) {
				e.printStackTrace();
			}

			throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._165, name));
		}

		this.isUndeployed = true;
	}

	/**
	 * Closes every registered persistence unit group; nothing happens when none was added.
	 */
	protected void unloadPersistenceUnits() {
		if (isPersistenceUnitDeclared()) {
			if (logger.isLoggable(JeusMessage_Deploy._107_LEVEL)) {
				logger.log(JeusMessage_Deploy._107_LEVEL, JeusMessage_Deploy._107);
			}
			for (Iterator<PersistenceUnits> iter = getAllPersistenceUnits().iterator(); iter.hasNext();) {
				iter.next().close();
			}
		}
	}

	/**
	 * Only a standalone module or a non-module deployer deletes directories. A module inside an
	 * EAR leaves that to the EAR, whose generation directory contains the module's.
	 */
	protected void clearGenerationAndApplicationRootDirectory() {
		if (this instanceof ModuleDeployer) {
			ModuleDeployer module = (ModuleDeployer) this;
			if (module.getEARDeployer() == null) {
				clearGenerationDirectory();
				clearDeploymentRootAndWorkSpace();
			}
		} else {
			clearGenerationDirectory();
			clearDeploymentRootAndWorkSpace();
		}
	}

	/**
	 * Needs a non-null generation directory. Files that could not be deleted are logged in one
	 * entry, one absolute path per line; an IOException is logged, not thrown.
	 */
	public void clearGenerationDirectory() {
		File toBeDeleted = null;
		toBeDeleted = getGenerationDirectory();
		if (logger.isLoggable(JeusMessage_Deploy._108_LEVEL)) {
			logger.log(JeusMessage_Deploy._108_LEVEL, JeusMessage_Deploy._108, toBeDeleted);
		}

		if (toBeDeleted.exists())
		{
			try {
				List<File> remainedFiles = FileUtils.deleteDirectoryRecursively(toBeDeleted);
				if (!remainedFiles.isEmpty()) {
					if (logger.isLoggable(JeusMessage_Deploy._48_LEVEL)) {
						StringBuilder builder = new StringBuilder();
						Iterator<File> itor = remainedFiles.iterator();
						while (itor.hasNext()) {
							File file = itor.next();
							builder.append(file.getAbsolutePath()).append('\n');
						}
						logger.log(JeusMessage_Deploy._48_LEVEL, JeusMessage_Deploy._48, builder.toString());
					}
				}
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_Deploy._49_LEVEL)) {
					logger.log(JeusMessage_Deploy._49_LEVEL, JeusMessage_Deploy._49, toBeDeleted, e);
				}
			}
		} else {
			if (logger.isLoggable(JeusMessage_Deploy._109_LEVEL)) {
				logger.log(JeusMessage_Deploy._109_LEVEL, JeusMessage_Deploy._109, toBeDeleted);
			}
		}
	}

	/**
	 * This method clears generation and application root directory.<br>
	 * This should be executed only once.
	 */
	private void clearDeploymentRootAndWorkSpace() {
		String toBeDeleted = null;
		try {
			// In directory mode, only the workspace is deleted.
			if (isDirectoryModeApplication()) {
				toBeDeleted = getWorkspaceArchive().getArchiveUri();
				if (logger.isLoggable(JeusMessage_Deploy._126_LEVEL)) {
					logger.log(JeusMessage_Deploy._126_LEVEL, JeusMessage_Deploy._126, toBeDeleted);
				}
			} else {
				// With graceful redeployment, the parent archive one level above the deployment
				// root is deleted instead of the root alone.
				if (gracefulRedeploymentInformation.isGracefulRedeploymentSupported()) {
					toBeDeleted = getDeploymentRootArchive().getParentArchive().getArchiveUri();
				} else {
					toBeDeleted = getDeploymentRootArchive().getArchiveUri();
				}

				if (logger.isLoggable(JeusMessage_Deploy._111_LEVEL)) {
					logger.log(JeusMessage_Deploy._111_LEVEL, JeusMessage_Deploy._111, toBeDeleted);
				}
			}
			try {
				List<File> remainedFiles = FileUtils.deleteDirectoryRecursively(toBeDeleted);
				if (!remainedFiles.isEmpty()) {
					if (logger.isLoggable(JeusMessage_Deploy._48_LEVEL)) {
						StringBuilder builder = new StringBuilder();
						Iterator<File> itor = remainedFiles.iterator();
						while (itor.hasNext()) {
							File file = itor.next();
							builder.append(file.getAbsolutePath()).append('\n');
						}
						logger.log(JeusMessage_Deploy._48_LEVEL, JeusMessage_Deploy._48, builder.toString());
					}
				}
			} catch (IOException e) {
				// A FileNotFoundException is passed to the outer catch, which logs a different
				// message from the other delete errors.
				if (e instanceof FileNotFoundException)
					throw e;
				if (logger.isLoggable(JeusMessage_Deploy._49_LEVEL)) {
					logger.log(JeusMessage_Deploy._49_LEVEL, JeusMessage_Deploy._49, toBeDeleted, e);
				}
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Deploy._112_LEVEL)) {
				logger.log(JeusMessage_Deploy._112_LEVEL, JeusMessage_Deploy._112, toBeDeleted);
			}
		}
	}

	/**
	 * Only the top-level deployer removes the application file, and only when its canonical path
	 * lies under the downloaded or downloaded-staging directory.
	 */
	protected void clearDownloadFile() {
		boolean isStandaloneModuleOrEAR = false;
		if (this instanceof ModuleDeployer) {
			ModuleDeployer module = (ModuleDeployer) this;
			if (module.getEARDeployer() == null) {
				isStandaloneModuleOrEAR = true;
			}
		} else {
			isStandaloneModuleOrEAR = true;
		}

		if (isStandaloneModuleOrEAR) {
			if (isDownloadedApp(applicationPath) || isDownloadedStagingApp(applicationPath)) {
				// With graceful redeployment the file is deleted only if its last-modified time,
				// as a decimal string, equals the recorded packaged time. For example, a recorded
				// 12345 with a file time of 12345 deletes it; 12346 keeps it.
				if (gracefulRedeploymentInformation.isGracefulRedeploymentSupported()) {
					String applicationPackagedTime = gracefulRedeploymentInformation.getApplicationPackagedTime();
					String downloadFilePackaedTime = Long.toString(new File(applicationPath).lastModified());

					if (applicationPackagedTime.equals(downloadFilePackaedTime)) {
						new File(applicationPath).delete();
					}
				} else {
					new File(applicationPath).delete();
				}
			}
		}
	}

	/**
	 * A prefix test on the canonical path; an IOException while resolving the path counts as not
	 * downloaded.
	 */
	private boolean isDownloadedApp(String applicationPath) {
		File applicationFile = new File(applicationPath);
		try {
			return applicationFile.getCanonicalPath().startsWith(JeusEnvironment.currentDomain().getDownloadedAppDirName()) ? true
					: false;
		} catch (IOException iOException) {
			return false;
		}
	}

	/**
	 * The same prefix test as isDownloadedApp, against the downloaded staging directory.
	 */
	private boolean isDownloadedStagingApp(String applicationPath) {
		File applicationFile = new File(applicationPath);
		try {
			return applicationFile.getCanonicalPath().startsWith(
					JeusEnvironment.currentDomain().getDownloadedStagingDirName()) ? true : false;
		} catch (IOException iOException) {
			return false;
		}
	}

	/**
	 * This method returns the location in file system which has generated deployment image<br>
	 * The sub-directory is the application ID, combined with the application packaged time if it is set.
	 * 
	 * @return generation directory file object
	 */
	public File getGenerationDirectory() {
		// Computed once and cached. A module inside an EAR nests under the EAR's generation
		// directory, using the extract name of its module URI; otherwise the result is the
		// generated home plus combineApplicationNameAndIndex. With no Server instance it returns
		// null and caches nothing, so a later call tries again.
		if (generationDirectory == null) {
			if (this instanceof ModuleDeployer) {
				ModuleDeployer thisModule = (ModuleDeployer) this;
				EARDeployer app = thisModule.getEARDeployer();
				if (app != null) {
					String moduleDirPath = FileUtils.getExtractDirName(thisModule.getModuleUri());
					generationDirectory = new File(app.getGenerationDirectory(), moduleDirPath);
				} else {
					// If Server is not initialized, null is returned.
					if (Server.getInstance() != null) {
						generationDirectory = new File(Server.getInstance().getGeneratedDirHome().getFile(), combineApplicationNameAndIndex());
					}
				}
			} else {
				// If Server is not initialized, null is returned.
				if (Server.getInstance() != null) {
					generationDirectory = new File(Server.getInstance().getGeneratedDirHome().getFile(), combineApplicationNameAndIndex());
				}
			}
		}

		return generationDirectory;

	}

	/**
	 * This method returns the archive of the generation directory.
	 * 
	 * @return generation directory archive
	 */
	public FileArchive getGenerationDirectoryArchive() {
		// Created lazily from the absolute generation path. An IOException is printed and null is
		// returned, and the next call tries again.
		if (generationDirectoryArchive == null) {
			String dirPath = getGenerationDirectory().getAbsolutePath();

			if (logger.isLoggable(JeusMessage_Deploy._113_LEVEL)) {
				logger.log(JeusMessage_Deploy._113_LEVEL, JeusMessage_Deploy._113, getApplicationID(), dirPath);
			}

			try {
				generationDirectoryArchive = FileArchiveFactory.createArchiveStatic(dirPath);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return generationDirectoryArchive;
	}

	/**
	 * This method checks whether the EAR application is undeployed or not.
	 */
	public boolean isEarAppNotUndeployed() {
		// True only for a module with a parent target whose Undeployed MBean attribute is false.
		// Any JMX or cast failure becomes a JeusRuntimeException.
		try {
			return (getTargetModuleID() != null && getTargetModuleID().getParentTargetModuleID() != null && (!((Boolean) JMXUtility
					.getAttributeWithTargetModuleID(j2EEDeployedObject.getMbs(), getTargetModuleID()
							.getParentTargetModuleID(), "Undeployed")).booleanValue()));
		} catch (Exception ex) {
			throw new JeusRuntimeException(ex);
		}
	}

	/**
	 * This methods create deployed root and workspace. just after Deployer initialize
	 */
	abstract protected void createDeploymentRootAndWorkspace() throws JeusDeploymentException;

	/**
	 * This method decides JEUS whether to use deployed image or not.
	 * 
	 * @throws JeusDeploymentException
	 */
	public void checkDeploymentImageResuable() throws JeusDeploymentException {
		// The source file's last-modified time is kept for updateAppInfoFile and
		// getApplicationPackagedTime; a missing file gives 0, as File.lastModified does.
		File application = new File(applicationPath);
		this.lastModifiedTime = application.lastModified();

		useDeployedImage = false;

		File generationDirectory = getGenerationDirectory();
		boolean existing = generationDirectory.exists();
		// Reuse needs an existing generation directory whose stored info matches the name, path
		// and timestamp. Any IOException while reading it means no reuse.
		if (existing) {
			try {
				FileArchive dir = FileArchiveFactory.createArchiveStatic(generationDirectory.getAbsolutePath());
				DeployedApplicationInfo appInfo = DeployedApplicationInfo.load(dir);
				if (appInfo != null
						&& appInfo.isSameApplication(applicationName, applicationPath, this.lastModifiedTime))
					useDeployedImage = true;
			} catch (IOException ex) {
				if (logger.isLoggable(Level.FINEST))
					logger.log(JeusMessage_Deploy._128_LEVEL, JeusMessage_Deploy._128, ex);
			}
		}

		// For EAR at DirectoryMode, we do not use the DeployedImage.
		if (getModuleType() == JeusModuleType.EAR && isDirectoryModeApplication()) {
			if (logger.isLoggable(JeusMessage_Deploy._509_LEVEL))
				logger.log(JeusMessage_Deploy._509_LEVEL, JeusMessage_Deploy._509, this.applicationID);

			useDeployedImage = false;
		}

		// The deployment context records applicationChanged as the inverse of the reuse decision.
		if (useDeployedImage) {
			deploymentContext.setApplicationChanged(false);
		} else {
			deploymentContext.setApplicationChanged(true);
		}

		// Without reuse, the generation archive is created now so that new output has somewhere to
		// go.
		if (useDeployedImage == false)
			this.generationDirectoryArchive = getGenerationDirectoryArchive();
	}

	/**
	 * Writes the info that checkDeploymentImageResuable compares on the next deployment, and
	 * expects that method to have run first so that lastModifiedTime is set. Nothing is written
	 * when the old image was reused, and a store failure is only logged.
	 */
	public void updateAppInfoFile() {
		if (useDeployedImage == false) {
			FileArchive dir = getGenerationDirectoryArchive();
			DeployedApplicationInfo appInfo = new DeployedApplicationInfo(applicationName, applicationPath);
			appInfo.setSourceTimestamp(lastModifiedTime);
			appInfo.setDeploymentTimestamp(System.currentTimeMillis());
			try {
				appInfo.store(dir);
			} catch (IOException ex) {
				if (logger.isLoggable(JeusMessage_Deploy._120_LEVEL))
					logger.log(JeusMessage_Deploy._120_LEVEL, JeusMessage_Deploy._120, dir.getArchiveUri(), ex);
			}
		}
	}

	/*-----------------------Persistnece Units-------------------------*/
	protected void addPersistenceUnits(String puUri, Persistence puDescriptor) throws IOException {
		// For a null or empty URI the unit root is the deployment root itself; otherwise it is the
		// URI under the root with '/' turned into the platform separator, as in lib/pu.jar. Units
		// are keyed by URI, so a repeated URI replaces the earlier entry.
		File puFile;
		if (puUri != null && (!puUri.equals(""))) {
			puFile = new File(getDeploymentRootArchive().getArchiveUri(), puUri.replace('/', File.separatorChar));
		} else {
			puFile = new File(getDeploymentRootArchive().getArchiveUri());
		}

		PersistenceUnits pu = new jeus.persistence.container.PersistenceUnits(puUri, puFile, puDescriptor);
		persistenceUnits.put(puUri, pu);
	}

	/**
	 * With a name, the first group holding that unit wins, and null means no group matched.
	 * Without a name, more than one group or more than one unit throws, a single empty group gives
	 * null, and at least one group must exist.
	 */
	protected PersistenceUnit getPersistenceUnit(String unitName) throws PersistenceUnitNotFoundException {
		if (unitName != null && (!unitName.trim().equals(""))) {
			PersistenceUnit emf = null;
			for (PersistenceUnits pu : this.getAllPersistenceUnits()) {
				if ((emf = pu.getPersistenceUnit(unitName)) != null)
					return emf;
			}
		} else {
			// not search by unit name
			Collection<PersistenceUnits> pus = this.getAllPersistenceUnits();

			if (pus.size() > 1)
				throw new PersistenceUnitNotFoundException("There is more than one persistence unit. Provide a unitName.");

			PersistenceUnits pu = pus.iterator().next();
			Collection<PersistenceUnit> managers = pu.getPersistenceUnitCollection();
			if (managers.size() > 1)
				throw new PersistenceUnitNotFoundException("There is more than one persistence unit. Provide a unitName.");
			else if (managers.size() == 1)
				return managers.iterator().next();
		}
		return null;
	}

	/**
	 * Returns null when the archive has no persistence descriptor; any read or parse failure is
	 * wrapped in a DeploymentException.
	 */
	protected Persistence getPersistenceDescriptor(AbstractArchive puRootArchive) throws DeploymentException {
		Persistence persistence = null;
		try {
			PersistenceDescriptorFile descFile = new PersistenceDescriptorFile();

			if (descFile.existsDescriptorFile(puRootArchive) == false)
				return null;

			if (logger.isLoggable(JeusMessage_Deploy._115_LEVEL))
				logger.log(JeusMessage_Deploy._115_LEVEL, JeusMessage_Deploy._115);

			persistence = (Persistence) descFile.getDeploymentDescriptor(puRootArchive);

			if (logger.isLoggable(JeusMessage_Deploy._116_LEVEL))
				logger.log(JeusMessage_Deploy._116_LEVEL, JeusMessage_Deploy._116);
		} catch (Exception ex) {
			if (logger.isLoggable(JeusMessage_Deploy._119_LEVEL))
				logger.log(JeusMessage_Deploy._119_LEVEL, JeusMessage_Deploy._119);

			throw new DeploymentException(ex);
		}
		return persistence;
	}

	/**
	 * Every group is loaded with this deployer's class loader, in map order. The first
	 * DeploymentException is logged and rethrown, and the groups after it stay unloaded.
	 */
	protected void loadPersistenceUnits() throws DeploymentException {
		try {
			for (Iterator<String> iter = persistenceUnits.keySet().iterator(); iter.hasNext();) {
				PersistenceUnits pu = getPersistenceUnits(iter.next());
				if (logger.isLoggable(JeusMessage_Deploy._117_LEVEL))
					logger.log(JeusMessage_Deploy._117_LEVEL, JeusMessage_Deploy._117, pu
							.getPersistenceUnitRootFile().getAbsolutePath());

				pu.load(getClassLoader());
			}
		} catch (DeploymentException ex) {
			if (logger.isLoggable(JeusMessage_Deploy._118_LEVEL))
				logger.log(JeusMessage_Deploy._118_LEVEL, JeusMessage_Deploy._118, ex);

			throw ex;
		}
	}

	/*-----------------------Persistnece Units-------------------------*/

	/*---------------------------getter/setter-----------------------------*/
	@Override
	public void processPortComponentlink(ServiceClientType serviceClientType, ServiceRefType serviceRefType) {
	}

	public ApplicationDeploymentDescription getApplicationDeploymentDescription() {
		return applicationDeploymentDescription;
	}

	@Override
	public String getApplicationID() {
		return applicationID;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	abstract public JeusModuleType getModuleType();

	public void setApplicationType(JeusModuleType type) {
		applicationType = type;
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String name) {
		applicationName = name;
	}

	public ClassLoading getClassLoading() {
		return classLoading;
	}

	public void setClassLoading(ClassLoading classLoading) {
		this.classLoading = classLoading;
	}

	public boolean isFastDeploy() {
		return fastDeploy;
	}

	public void setFastDeploy(boolean fastDeploy) {
		this.fastDeploy = fastDeploy;
	}

	public boolean isBootTime() {
		return isBoot;
	}

	public void setBootTime(boolean bootTime) {
		this.isBoot = bootTime;
	}

	public boolean isKeepGenerated() {
		return keepGenerated;
	}

	public void setKeepGenerated(boolean keepGenerated) {
		this.keepGenerated = keepGenerated;
	}

	public boolean isDirectoryModeApplication() {
		return isDirectoryModeApplication;
	}

	public void setDirectoryModeApplication(boolean directoryModeApplication) {
		this.isDirectoryModeApplication = directoryModeApplication;
	}

	public String getSecurityDomainName() {
		return securityDomainName;
	}

	/**
	 * Depends on initialize having set the description.
	 */
	public boolean isSystemApp() {
		return applicationDeploymentDescription.isSystemApp();
	}

	@Override
	public FileArchive getDeploymentRootArchive() {
		return deploymentRootArchive;
	}

	public void setDeploymentRootArchive(FileArchive deploymentRootArchive) {
		this.deploymentRootArchive = deploymentRootArchive;
	}

	public void setModuleGenerationDirectoryArchive(FileArchive archive) {
		this.generationDirectoryArchive = archive;
	}

	abstract public ClassLoader getClassLoader();

	/**
	 * Separate from getClassLoader, which subclasses supply; this returns only what
	 * setApplicationClassLoader stored.
	 */
	public ClassLoader getApplicationClassLoader() {
		return applicationClassLoader;
	}

	public void setApplicationClassLoader(ClassLoader loader) {
		applicationClassLoader = loader;
	}

	/**
	 * Clustered only when running in a real server, not embedded, and the runtime domain
	 * descriptor names a cluster for the current server.
	 */
	public boolean isClusteredApplication() {
		if (JeusEnvironment.isEmbeddedContainer() == false && JeusEnvironment.isRunningInServer() == true) {
			String clusterName = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getClusterNameOf(
					JeusEnvironment.getCurrentServerName());
			if (clusterName != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A read-only view of the live list; addTargetServer appends without removing duplicates.
	 */
	public List<String> getServerTargets() {
		return Collections.unmodifiableList(serverTargetsInCluster);
	}

	public void addTargetServer(String targetServerName) {
		serverTargetsInCluster.add(targetServerName);
	}

	public DeploymentContext getDeploymentContext() {
		return deploymentContext;
	}

	/**
	 * Each push must be matched by popDeploymentContext on the same thread, as the lifecycle
	 * methods do in their finally or catch blocks.
	 */
	public void pushDeploymentContext() {
		DeploymentContext.pushContext(deploymentContext);
	}

	public void popDeploymentContext() {
		DeploymentContext.popContext();
	}

	public ApplicationState getState() {
		return state.get();
	}

	/**
	 * Sets the state unconditionally, bypassing the compare-and-set checks that the lifecycle
	 * methods rely on.
	 */
	public void setState(ApplicationState state) {
		this.state.set(state);
	}

	public Policy getAppPolicy() {
		return appPolicy;
	}

	/**
	 * Stores a new Policy that holds the given one, rather than the argument itself.
	 */
	public void setAppPolicy(Policy appPolicy) {
		Policy policy = new Policy();
		policy.add(appPolicy);
		this.appPolicy = policy;
	}

	public J2EEDeployedObject getJ2EEDeployedObject() {
		return j2EEDeployedObject;
	}

	public boolean isUndeployed() {
		return isUndeployed;
	}

	public TargetModuleID getTargetModuleID() {
		return targetModuleID;
	}

	public void setAppNamingEnvManager(ApplicationNamingEnvManager appNamingEnvManager) {
		this.appNamingEnvManager = appNamingEnvManager;
	}

	public ApplicationNamingEnvManager getAppNamingEnvManager() {
		return appNamingEnvManager;
	}

	protected PersistenceUnits getPersistenceUnits(String puUri) {
		return persistenceUnits.get(puUri);
	}

	public void setPersistenceUnits(Map<String, PersistenceUnits> unitsMap) {
		this.persistenceUnits = unitsMap;
	}

	/**
	 * True as soon as addPersistenceUnits or setPersistenceUnits has supplied at least one entry.
	 */
	public boolean isPersistenceUnitDeclared() {
		return persistenceUnits.size() > 0 ? true : false;
	}

	public Map<String, PersistenceUnits> getPersistenceUnits() {
		return this.persistenceUnits;
	}

	protected Collection<PersistenceUnits> getAllPersistenceUnits() {
		// Unmodifiable view; later changes to the map still show through it.
		return Collections.unmodifiableCollection(this.persistenceUnits.values());
	}

	/**
	 * CDI is decided only by whether cdiArchiveInfo has been set.
	 */
	public boolean isCDIApplication() {
		return cdiArchiveInfo != null;
	}

	public CDIArchiveInfo getCDIArchiveInfo() {
		return this.cdiArchiveInfo;
	}

	public String getdeploymentDescriptor() throws Exception {
		return j2EEDDString;
	}

	public void setJ2EEDDString(String desc) {
		this.j2EEDDString = desc;
	}

	public String getjeusDeploymentPlan() throws Exception {
		return jeusDDString;
	}

	public void setJeusDeploymentPlan(String plan) {
		this.jeusDDString = plan;
	}

	// combine applicationID and packaged time of this application to make a unique
	// dir structure.
	// this method is shared by both application and module.
	private String combineApplicationNameAndIndex() {
		// Example: ID app1 with a packaged time gives app1, a separator, then that time passed
		// through makeFriendlyFileName; without a packaged time the result is just app1. The
		// redeployment information must not be null.
		if (gracefulRedeploymentInformation.getApplicationPackagedTime() != null) {
			return applicationID
					+ File.separator
					+ FileUtils.makeFriendlyFileName(gracefulRedeploymentInformation
							.getApplicationPackagedTime());
		}
		return applicationID;
	}
	
	public String getApplicationIndex() {
		// Unlike getApplicationTime, this accepts missing redeployment information and returns
		// null for it.
		return gracefulRedeploymentInformation == null ? null : gracefulRedeploymentInformation.getApplicationIndex();
	}

	public String getApplicationTime() {
		return gracefulRedeploymentInformation.getApplicationPackagedTime();
	}

	void makeInternalUniqueName() {
		// Example: name shop with index 2 gives _shop_2; with no index the result is _shop.
		StringBuilder builder = new StringBuilder();
		builder.append("_").append(applicationName);

		if (gracefulRedeploymentInformation.getApplicationIndex() != null) {
			builder.append("_").append(gracefulRedeploymentInformation.getApplicationIndex());
		}

		internalUniqueName = builder.toString();
	}

	public String getInternalUniqueName() {
		return internalUniqueName;
	}

	public String getUniqueSessionScope() {
		// Drops the leading underscore, so _shop_2 becomes shop_2.
		if (internalUniqueName.startsWith("_")) {
			return internalUniqueName.substring(1, internalUniqueName.length());
		} else {
			return internalUniqueName;
		}
	}

	/**
	 * This method provides a policy id for servlet
	 * 
	 * @return policy id
	 */
	public String getPolicyIdForServlet() {
		// With CTS_JACC_ENABLED the id is a slash plus the name, as in /shop; otherwise it is the
		// internal unique name, as in _shop_2.
		if (JeusProperties.CTS_JACC_ENABLED) {
			return "/" + applicationName;
		} else {
			return this.getInternalUniqueName();
		}
	}

	/**
	 * Returns the source file time captured by checkDeploymentImageResuable, not the packaged time
	 * string from the redeployment information, and 0 before that method runs.
	 */
	public long getApplicationPackagedTime() {
		return lastModifiedTime;
	}

	public GracefulRedeploymentInformation getGracefulRedeploymentInformation() {
		return gracefulRedeploymentInformation;
	}

	public void setRepresentativeMBean(J2EEManagedObjectSupport representativeMBean) {
		this.representativeMBean = representativeMBean;
	}

	public J2EEManagedObjectSupport getRepresentativeMBean() {
		return representativeMBean;
	}

	/**
	 * Default no-op that subclasses may override.
	 */
	protected void changeRepresentativeMBeanReference(J2EEDeployedObjectMBean realMBeanRef) {
		return;
	}

	protected void rollbackComponentRepresentativeMBeanReferences() {
		return;
	}

	/**
	 * For a WAR, this deployer is cast to ModuleDeployer and its request info is written into the
	 * shared description before attaching it, so the description object itself changes. Null or
	 * empty server and cluster lists are left out.
	 */
	public DeployedApplicationInformation createDeployedApplicationInformation() {
		DeployedApplicationInformation deployedAppInfo = new DeployedApplicationInformation();
		ApplicationDeploymentDescription deploymentDescription = getApplicationDeploymentDescription();
		if (applicationType == JeusModuleType.WAR) {
			deploymentDescription.setRequestInfo(((ModuleDeployer) this).getRequestInfo());
		}
		deployedAppInfo.setDeploymentDescription(deploymentDescription);
		deployedAppInfo.setApplicationState(getState());
		deployedAppInfo.setObjectName(this.getJ2EEDeployedObject().getObjectName());
		deployedAppInfo.setApplicationTime(this.getApplicationTime());

		if (deploymentDescription.isAllTarget()) {
			deployedAppInfo.setAllTarget();
		}

		if (deploymentDescription.getServerNames() != null && !deploymentDescription.getServerNames().isEmpty()) {
			deployedAppInfo.setServerTargets(deploymentDescription.getServerNames());
		}

		if (deploymentDescription.getClusterNames() != null && !deploymentDescription.getClusterNames().isEmpty()) {
			deployedAppInfo.setClusterTargets(deploymentDescription.getClusterNames());
		}

		if (deploymentDescription.isExcludeDomainAdminServerFromAllTarget()) {
			deployedAppInfo.setExcludesDomainAdminServerFromAllTarget(true);
		}

		return deployedAppInfo;
	}

	protected final String makeWorkSpacePath() {
		// Example: deployed directory D and ID app1 give D/app1/friendly-packaged-time/root-name
		// when graceful redeployment is on, and D/app1/root-name when it is off; root-name comes
		// from the application path.
		String workspacePath = JeusEnvironment.currentServerContext().getDeployedDirPath()
				+ File.separator + this.applicationID;
		if (gracefulRedeploymentInformation.isGracefulRedeploymentSupported()) {
			workspacePath = workspacePath
					+ File.separator
					+ FileUtils.makeFriendlyFileName(gracefulRedeploymentInformation
							.getApplicationPackagedTime());
		}
		workspacePath = workspacePath + File.separator
				+ FileUtils.getDeploymentRootName(applicationDeploymentDescription.getApplicationPath());
		return workspacePath;
	}

	public WeldBootstrap getWeldBootstrap() {
		return weldBootstrap;
	}

	public FileArchive getWorkspaceArchive() {
		return workspaceArchive;
	}

	public void setWorkspaceArchive(FileArchive workspaceArchive) {
		this.workspaceArchive = workspaceArchive;
	}

	/**
	 * Flag whether the image in deployed directory is reused or not.<br>
	 * This can be true if same application is already deployed.
	 * 
	 * @return flag whether the image in deployed directory is reused or not
	 */
	public boolean isUseDeployedImage() {
		return useDeployedImage;
	}

	/**
	 * Called at the end of initialize with this deployer.
	 */
	protected abstract void createDeploymentPlanApplier(AbstractDeployer deployer);

	public abstract void setGracefulUndeployerWorkItem(WorkItem gracefulUndeployerWorkItem);

	public DeploymentPlanApplier getDeploymentPlanApplier() {
		return deploymentPlanApplier;
	}

	/**
	 * Something is added only when permissions.xml yields entries; a null input is then replaced
	 * by the deployed object's default-plus-application collection. With no entries the argument
	 * comes back unchanged, even when it is null.
	 */
	public final PermissionCollection addJavaPermissionsToPermissionCollection(PermissionCollection permissions) {
		Collection<Permission> permissionsInPermissionsXml = getJavaPermissionsInXml();
		if (permissionsInPermissionsXml.size() > 0) {
			if (permissions == null) {
				permissions = this.j2EEDeployedObject.getPermissionsWithDefaultPcAndAppPc();
			}
			Iterator<Permission> itor = permissionsInPermissionsXml.iterator();
			while (itor.hasNext()) {
				Permission permission = itor.next();
				permissions.add(permission);
			}
		}
		return permissions;
	}

	private Collection<Permission> getJavaPermissionsInXml() {
		Collection<Permission> permissionCollection = new ArrayList<Permission>();
		// META-INF is checked first and WEB-INF only if that is absent; with neither, an empty
		// list comes back.
		PermissionsDescriptorFile permissionsDescriptorFile = new PermissionsDescriptorFile("META-INF");
		if (permissionsDescriptorFile.existsDescriptorFile(this.deploymentRootArchive) == false) {
			permissionsDescriptorFile = new PermissionsDescriptorFile("WEB-INF");
			if (permissionsDescriptorFile.existsDescriptorFile(this.deploymentRootArchive) == false) {
				return permissionCollection;
			}
		}

		// Any failure, including one while building a permission object, is logged, and the
		// entries built so far are returned.
		try {
			Permissions javaPermissionsInXml = (Permissions) permissionsDescriptorFile
					.getDeploymentDescriptor(this.deploymentRootArchive);

			for (Permissions.Permission permissionInXml : javaPermissionsInXml.getPermission()) {
				Permission permissionObject = createPermission(permissionInXml.getClassName(), permissionInXml
						.getName(), permissionInXml.getActions());
				permissionCollection.add(permissionObject);
			}
		} catch (Exception fileEx) {
			if (logger.isLoggable(JeusMessage_Deploy._500_LEVEL))
				logger.log(JeusMessage_Deploy._500_LEVEL, JeusMessage_Deploy._500, fileEx);
		}
		return permissionCollection;
	}

	private static Permission createPermission(FullyQualifiedClassType className, jeus.xml.binding.j2ee.String name,
			jeus.xml.binding.j2ee.String actions) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException {
		// Permission classes come from the server's root class loader, with the class name
		// trimmed. The constructor depends on which values are present: no name uses the
		// no-argument one, a name without actions uses (String), and both use (String, String).
		ClassLoader classLoader = Server.getRootClassLoader();
		if (name == null) {
			return (Permission) classLoader.loadClass(className.getValue().trim()).newInstance();
		}

		if (actions == null) {
			return (Permission) classLoader.loadClass(className.getValue().trim()).getConstructor(
					new Class[] { String.class }).newInstance(new Object[] { name.getValue() });
		}

		return (Permission) classLoader.loadClass(className.getValue().trim()).getConstructor(
				new Class[] { String.class, String.class }).newInstance(new Object[] { name.getValue(),
				actions.getValue() });
	}

	/**
	 * Default answer for deployers that do not override it.
	 */
	public boolean hasBeansXml() throws DeploymentException, IOException {
		return false;
	}

	public void processInstalledLibraries(List<AbstractArchive> classPathArchiveList,
			PermissionCollection permissionCollection) throws IOException {
		// Entries from the deployment root's extension list are added to the class path list and
		// the permission collection.
		ClassPathProcessor.processExtensionList(deploymentRootArchive, classPathArchiveList, permissionCollection);
	}

	public abstract void processSharedLibraries(List<AbstractArchive> classPathArchiveList,
			PermissionCollection permissionCollection) throws JeusDeploymentException;

	/**
	 * Runs at the start of distribute. The first dependent library not found aborts, with a
	 * message that omits or includes the requested version depending on whether one was given.
	 */
	private void checkExistenceOfDependentLibrary() throws JeusDeploymentException {
		if (applicationDeploymentDescription == null
				|| applicationDeploymentDescription.getDependentLibraries().isEmpty())
			return;

		for (LibraryVersionInfo libraryVersionInfo : applicationDeploymentDescription.getDependentLibraries()) {
			String libraryId = libraryVersionInfo.getLibraryId();
			String version = libraryVersionInfo.getVersion();

			LibraryDeployer libraryDeployer = DeploymentAdministrator.getInstance().getLibraryDeployer(libraryId,
					version);
			if (libraryDeployer == null) {
				if (version == null) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._723,
							this.applicationID, libraryId));
				} else {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._724, libraryId,
							version));
				}
			}
		}
	}

	/**
	 * Unlike the check in distribute, a missing library here is only logged and skipped. Each
	 * library found has its class loader collected in declared order and the application
	 * registered with it, which removeLibraryDependencies later undoes.
	 */
	public void addLibraryDependencies(ArchiveArrayClassLoader classLoader) {
		if (applicationDeploymentDescription == null
				|| applicationDeploymentDescription.getDependentLibraries().isEmpty())
			return;

		List<LibraryClassLoader> libraryClassLoaders = new ArrayList<LibraryClassLoader>();
		for (LibraryVersionInfo libraryVersionInfo : applicationDeploymentDescription.getDependentLibraries()) {
			String libraryId = libraryVersionInfo.getLibraryId();
			String version = libraryVersionInfo.getVersion();

			LibraryDeployer libraryDeployer = DeploymentAdministrator.getInstance().getLibraryDeployer(libraryId,
					version);
			if (libraryDeployer == null) {
				if (version == null) {
					if (logger.isLoggable(JeusMessage_Deploy._713_LEVEL)) {
						logger.log(JeusMessage_Deploy._713_LEVEL, JeusMessage_Deploy._713, this.applicationID,
								libraryId);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._714_LEVEL)) {
						logger.log(JeusMessage_Deploy._714_LEVEL, JeusMessage_Deploy._714, this.applicationID,
								libraryId, version);
					}
				}
				continue;
			}

			libraryClassLoaders.add((LibraryClassLoader) libraryDeployer.getClassLoader());
			libraryDeployer.addApplicationDescription(applicationDeploymentDescription);
			if (logger.isLoggable(JeusMessage_Deploy._729_LEVEL)) {
				logger.log(JeusMessage_Deploy._729_LEVEL, JeusMessage_Deploy._729, libraryId, version,
						this.applicationID);
			}
		}
		// All library loaders are handed to the class loader in one call after the loop.
		classLoader.addLibraryClassLoaders(libraryClassLoaders);
	}

	/**
	 * Mirrors addLibraryDependencies during undeployment; libraries no longer present are skipped.
	 */
	public void removeLibraryDependencies() {
		if (applicationDeploymentDescription == null
				|| applicationDeploymentDescription.getDependentLibraries().isEmpty())
			return;

		for (LibraryVersionInfo libraryVersionInfo : applicationDeploymentDescription.getDependentLibraries()) {
			String libraryId = libraryVersionInfo.getLibraryId();
			String version = libraryVersionInfo.getVersion();

			LibraryDeployer libraryDeployer = DeploymentAdministrator.getInstance().getLibraryDeployer(libraryId,
					version);
			if (libraryDeployer == null) {
				continue;
			}

			libraryDeployer.removeApplicationDescription(applicationDeploymentDescription);
		}
	}
}
