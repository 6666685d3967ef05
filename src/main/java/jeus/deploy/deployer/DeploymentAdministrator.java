/*
 * Keeps this server's registry of application and library deployers and drives their lifecycle:
 * distribute, start, stop, undeploy and redeploy, either graceful or by replacing the old version.
 * Distribution takes a per-id fence, locates or downloads the file, fills in the description from
 * the archive and its deploy.properties, and reads the manifest to decide graceful support. It
 * then builds a deployer through the type factories, extracts the archive and registers the
 * deployer. Each application id maps to a holder whose lock guards a list with the newest deployer
 * at index 0; during a graceful redeployment the old version sits at index 1. Libraries are kept
 * per id and version, and the name, index and fence maps are shared by every caller of the single
 * instance.
 */
package jeus.deploy.deployer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.connector.management.ResourceAdapterModuleInternal;
import jeus.deploy.ApplicationNotExistException;
import jeus.deploy.DeployedApplicationInfo;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.JeusRedeploymentException;
import jeus.deploy.NoSuchLibraryException;
import jeus.deploy.RegisteredFileNotFoundException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.ModuleDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.deployer.util.CopyOnWriteHighestVersionObjectMap;
import jeus.deploy.service.ApplicationCleanerService;
import jeus.deploy.util.ModuleNameResolver;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.management.j2ee.AppClientModule;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.library.LibraryModule;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.server.identity.JeusEngineType;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.net.NetworkConstants;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.JeusJAXBException;

/**
 * This class mainly deploys an application; It can deploy EJB, Web, and EAR applications. it can also undeploy or
 * redeploy an application.
 */
public class DeploymentAdministrator {
	/**
	 * Shared by every instance method and handed to other deployment classes through getLogger().
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

	/**
	 * The constructor is private, so every caller of getInstance() shares this object and the
	 * registries below.
	 */
	private static final DeploymentAdministrator INSTANCE = new DeploymentAdministrator();

	/**
	 * Set through setEjbModuleDeployerFactory; while null, makeDeployer and
	 * getEjbModuleDeployerFactory try to start the EJB engine before reading it again.
	 */
	private DeployerFactory ejbModuleDeployerFactory;
	/**
	 * Set through setWebModuleDeployerFactory; while null, makeDeployer and
	 * getWebModuleDeployerFactory try to start the servlet engine before reading it again.
	 */
	private DeployerFactory webModuleDeployerFactory;
	/**
	 * EAR deployers need no engine check, so this factory exists from construction on.
	 */
	private final DeployerFactory earDeployerFactory = new EARDeployerFactory();

	/**
	 * Set by init(); makeDeployer and makeLibraryDeployer read its ObjectName, so init must run
	 * before the first distribution.
	 */
	private J2EEServer j2EEServer;

	/**
	 * Application id to its deployers. Index 0 of a holder's list is the newest version; a second
	 * entry exists only while a graceful redeployment keeps the old version alive.
	 */
	private final ConcurrentMap<String, DeployerListHolder> deployersMap
			= new ConcurrentHashMap<String, DeployerListHolder>();

	/**
	 * Library id to a per-version map of holders; getLibraryDeployer falls back to the highest
	 * version when no version is asked for.
	 */
	private final ConcurrentMap<String, CopyOnWriteHighestVersionObjectMap<DeployerListHolder>> libraryDeployerMap
			= new ConcurrentHashMap<String, CopyOnWriteHighestVersionObjectMap<DeployerListHolder>>();

	/**
	 * Last graceful-redeployment index given to each application name;
	 * determineGracefulRedeploymentInformation adds one to it, and undistribute drops it once no
	 * deployer remains for the id.
	 */
	private final ConcurrentMap<String, Integer> applicationNameToIndexMap
			= new ConcurrentHashMap<String, Integer>();

	/**
	 * Application ids whose distribute call is in progress; a second concurrent distribute for the
	 * same id is rejected instead of waiting.
	 */
	private final ConcurrentMap<String, Object> distributeFenceMap
			= new ConcurrentHashMap<String, Object>();

	/**
	 * Keys of the form libraryId#version whose library distribution is in progress.
	 */
	private final ConcurrentMap<String, Object> distributeLibFenceMap
			= new ConcurrentHashMap<String, Object>();

	/**
	 * Application ids whose redeploy is in progress; guards redeploy the way distributeFenceMap
	 * guards distribute.
	 */
	private final ConcurrentMap<String, Object> redeployFenceMap
			= new ConcurrentHashMap<String, Object>();

	/**
	 * Application names reserved by isAppNameAlreadyUsed during the current distribution;
	 * postDistribute clears the whole map.
	 */
	private final ConcurrentMap<String, Object> appNameFenceMap
			= new ConcurrentHashMap<String, Object>();

	/**
	 * Placeholder value for the fence maps, which only use their keys; ConcurrentHashMap does not
	 * accept null values.
	 */
	private final Object dummy = new Object();

	/**
	 * Name of the optional properties entry looked up at the root of an application archive.
	 */
	public static final String DEPLOY_PROPERTIES_FILE_NAME = "deploy.properties";

	/**
	 * Keys read from deploy.properties in determineApplicationDeploymentDescription; each fills
	 * its option only when the description has not set it.
	 */
	private static final String KEEP_GENERATED = "keep-generated";
	private static final String CLASSLOADING = "classloading";
	private static final String FAST_DEPLOY = "fast-deploy";
	private static final String AUTO_REDEPLOY_INTERVAL = "auto-deploy-check-interval";
	private static final String SECURITY_DOMAIN = "security-domain-name";

	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private DeploymentAdministrator() {
	}

	public static DeploymentAdministrator getInstance() {
		return INSTANCE;
	}

	public static JeusLogger getLogger() {
		return logger;
	}

	/**
	 * Must be called before any distribution, because the deployer factories and MBean creation
	 * need this server's ObjectName.
	 */
	public void init(J2EEServer server) {
		j2EEServer = server;
	}

	/**
	 * Distribute an application
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @return deployer corresponding with the application
	 * @throws Exception error deploying an application
	 */
	public AbstractDeployer distribute(
			ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		// The boolean overload never downloads at boot time, so this entry point passes false to
		// request a download.
		try {
			return distribute(applicationDeploymentDescription, false);
		} finally {
			// Runs even on failure, releasing every application name reserved while the name was
			// being resolved.
			postDistribute();
		}
	}
	
	/**
	 * Distribute an application. This method will be executed one at a time for an application.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @param isBootTime
	 *         whether deploy the application at boot time or not
	 * @return deployer corresponding with the application
	 * @throws Exception when deploying fails
	 */
	@SuppressWarnings("deprecation")
	public AbstractDeployer distribute(ApplicationDeploymentDescription applicationDeploymentDescription,
			boolean isBootTime) throws Exception {
		// determineApplicationDeploymentDescription updates and returns the same object, so this
		// variable differs from the argument only in name; at boot time that step is skipped.
		ApplicationDeploymentDescription descriptionDetermined = applicationDeploymentDescription;
		GracefulRedeploymentInformation redeployInformation = null;
		AbstractDeployer deployer = null;

		if (logger.isLoggable(JeusMessage_Deploy._95_LEVEL)) {
			logger.log(JeusMessage_Deploy._95_LEVEL, JeusMessage_Deploy._95,
					applicationDeploymentDescription.getApplicationId());
		}

		// If an application with same application id is being deployed now, throw Exception.
		if (distributeFenceMap.putIfAbsent(applicationDeploymentDescription.getApplicationId(), dummy) != null) {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Deploy._170, applicationDeploymentDescription.getApplicationId()));
		}

		// The fence was taken before this try, so a call rejected by the fence never removes the
		// entry of the call that owns it; the owner removes it in the finally below.
		try {
			try {
				// If an application with same application id is distributed, throw Exception.
				if (getDeployer(applicationDeploymentDescription) != null) {
					// Covers an id that is already registered, as opposed to one still being
					// distributed, which the fence catches.
					throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
							JeusMessage_Deploy._171,
							applicationDeploymentDescription.getApplicationId()));
				}

				// To not download the application file here, this method must be invoked with isBootTime=true.
				if (!isBootTime) {
					// Sets the application path in the description to the local file to use,
					// downloading it first when needed.
					downloadAppFile(applicationDeploymentDescription);
					downloadDeploymentPlan(applicationDeploymentDescription);
					descriptionDetermined = determineApplicationDeploymentDescription(applicationDeploymentDescription, false);
				}
				// At boot time, copy the deployment plan into the deployed directory of the application.
				if (isBootTime && applicationDeploymentDescription.getDeploymentPlanName() != null) {
					// The plan is copied from the server's deployment plan directory into
					// deployed/<application id>/, next to the extracted application.
					final String deploymentPlanSourcePath =
							JeusEnvironment.currentServerContext().getDeploymentplansDirPath()
									+ File.separator + applicationDeploymentDescription.getDeploymentPlanName();

					final String deploymentPlanDestinationPath =
							JeusEnvironment.currentServerContext().getDeployedDirPath()
									+ File.separator + applicationDeploymentDescription.getApplicationId()
									+ File.separator + applicationDeploymentDescription.getDeploymentPlanName();

					// A missing source plan is skipped without error at boot time.
					if (new File(deploymentPlanSourcePath).exists()) {
						FileUtils.copyWithLastModified(deploymentPlanSourcePath, deploymentPlanDestinationPath);
					}
				}

				// Determine whether graceful redeployment is supported, the application index and packaged time.
				redeployInformation = determineGracefulRedeploymentInformation(descriptionDetermined);

				// Graceful redeployment keeps two versions loaded at once, which is refused when
				// the application asks for SHARED class loading.
				if (redeployInformation.isGracefulRedeploymentSupported() &&
						(descriptionDetermined.getClassLoading() == ClassLoading.SHARED)) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(
							JeusMessage_Deploy._372, descriptionDetermined.getApplicationId()));
				}
				// Prepare application distribution.
				// Deployer is made and the application image file will be copied under deployed directory.
				deployer = prepareDistribution(descriptionDetermined, redeployInformation, isBootTime, false);
			} catch (Exception e) {
				// A missing registered file and a JAXB failure are logged as a short message
				// without the stack trace; anything else is logged with the exception. Every case
				// is rethrown unchanged.
				if (e instanceof RegisteredFileNotFoundException) {
					logger.log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28,
							applicationDeploymentDescription.getApplicationId(), e.toString());
				}
				else if (e.getCause() instanceof JeusJAXBException) {
					logger.log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28,
							applicationDeploymentDescription.getApplicationId(),
							"WARNING: This application is a previous version. Deploy it using the upgrade(-u) option.");
				}
				else {
					logger.log(JeusMessage_Deploy._27_LEVEL, JeusMessage_Deploy._27,
							applicationDeploymentDescription.getApplicationId(), e);
				}
				throw e;
			}

			// Distribute the application and add the deployer.
			deployer.distribute();
			// update application info file
			deployer.updateAppInfoFile();
			// Registration happens only after distribute and the app info update succeed, so an
			// exception from either leaves no entry in deployersMap for this id.
			addDeployer(descriptionDetermined.getApplicationId(), deployer);
			// Records the index only for graceful-capable applications, so the next graceful
			// redeployment of the same name gets the following index.
			updateApplicationNameToIndexMap(redeployInformation, descriptionDetermined);
		} finally {
			// OK or Not, It must finished distributing
			distributeFenceMap.remove(applicationDeploymentDescription.getApplicationId());
		}

		// The fence is already released at this point, so logging cannot hold up another
		// distribution of the same id.
		if (logger.isLoggable(JeusMessage_Deploy._96_LEVEL))
			logger.log(JeusMessage_Deploy._96_LEVEL, JeusMessage_Deploy._96,
					applicationDeploymentDescription.getApplicationId());
		return deployer;
	}

	/**
	 * Start the specified application. If the application corresponding with the application id exists, then start it;
	 * otherwise throw Exception.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @throws Exception Error needs to be handled
	 */
	public void start(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		if (logger.isLoggable(JeusMessage_Deploy._98_LEVEL))
			logger.log(JeusMessage_Deploy._98_LEVEL, JeusMessage_Deploy._98,
					applicationDeploymentDescription.getApplicationId());
		// Without finding flags in the description this returns the newest deployer; with the
		// new-application flag it returns index 0 only when two versions exist.
		AbstractDeployer deployer = getDeployer(applicationDeploymentDescription);
		if (deployer == null) {
			// The flag selects a different message: the new version of a redeployed pair is
			// missing, rather than the application as a whole.
			if (applicationDeploymentDescription.isFindingNewApplication()) {
				throw new ApplicationNotExistException(JeusMessageBundles.getMessage(JeusMessage_Deploy._46,
						applicationDeploymentDescription.getApplicationId()));
			}
			throw new ApplicationNotExistException(JeusMessageBundles.getMessage(JeusMessage_Deploy._31,
					applicationDeploymentDescription.getApplicationId()));
		}
		// The server-side state is set to RUNNING only after start returns; if start throws, this
		// line is not reached.
		deployer.start();
		Server.getInstance().setApplicationState(applicationDeploymentDescription, ApplicationState.RUNNING);
		if (logger.isLoggable(JeusMessage_Deploy._99_LEVEL)) {
			// The log text is the id, followed by the application time when one is set.
			StringBuilder builder = new StringBuilder(deployer.getApplicationID());
			if (deployer.getApplicationTime() != null) {
				builder.append(", ").append(deployer.getApplicationTime());
			}
			logger.log(JeusMessage_Deploy._99_LEVEL, JeusMessage_Deploy._99, builder.toString());
		}
	}

	/**
	 * Stop the specified application
	 * @param applicationDeploymentDescription deployment information
	 * @throws Exception occurred when the application cannot be stopped
	 */
	public void stop(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		if (logger.isLoggable(JeusMessage_Deploy._101_LEVEL)) {
			logger.log(JeusMessage_Deploy._101_LEVEL, JeusMessage_Deploy._101,
					applicationDeploymentDescription.getApplicationId());
		}

		// The lookup follows the description's finding flags, so with the old-application flag
		// this stops the old version of a redeployed pair.
		AbstractDeployer deployer = getDeployer(applicationDeploymentDescription);
		if (deployer == null) {
			throw new ApplicationNotExistException(JeusMessageBundles.getMessage(JeusMessage_Deploy._31,
					applicationDeploymentDescription.getApplicationId()));
		}

		// The state registered with the server is not changed here, unlike start.
		deployer.stop();
		if (logger.isLoggable(JeusMessage_Deploy._102_LEVEL)) {
			logger.log(JeusMessage_Deploy._102_LEVEL, JeusMessage_Deploy._102,
					applicationDeploymentDescription.getApplicationId());
		}
	}

	/**
	 * A timeout of 0 selects the plain undistribute; any other value uses the timed variant.
	 * Failures are logged and not rethrown, so callers undeploying several deployers continue with
	 * the next one.
	 */
	private void undistribute(AbstractDeployer deployer, int gracefulTimeoutInSec) {
		try {
			if (gracefulTimeoutInSec == 0) {
				deployer.undistribute();
			} else {
				deployer.undistribute(gracefulTimeoutInSec);
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_Deploy._30_LEVEL, JeusMessage_Deploy._30, deployer.getApplicationID(), th);
		} finally {
			// The name index is kept while another deployer for the id is still registered, so
			// numbering of graceful versions continues; once the id is gone the index starts over
			// at 1.
			if (deployersMap.containsKey(deployer.getApplicationID()) == false) {
				applicationNameToIndexMap.remove(deployer.getApplicationName());
			}
		}
	}

	/**
	 * distribute and start an application
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @throws Exception occurred when the application cannot be deployed
	 */
	public void deploy(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		// distribute() also clears name reservations; if start fails, the application stays
		// distributed and registered.
		AbstractDeployer abstractDeployer = distribute(applicationDeploymentDescription);
		abstractDeployer.start();
	}

	/**
	 * undeploy the specified application. If there is more than one deployer for the application, the description
	 * determines whether the new, the old or both versions of the redeployed application are undeployed.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @param isUndeployingWhileRedeploying
	 *         whether the undeployment is a part of a redeployment
	 * @throws Exception occurred when the application cannot be undeployed
	 */
	public void undeploy(ApplicationDeploymentDescription applicationDeploymentDescription, boolean isUndeployingWhileRedeploying) throws Exception {
		// The description's finding flags decide which deployers are taken: the new one
		// (rollback), the old one (finishing a graceful redeployment) or all of them.
		String applicationId = applicationDeploymentDescription.getApplicationId();

		// Cleanup is invoked first, before the id is checked or looked up.
		ApplicationCleanerService.getInstance().cleanup(applicationDeploymentDescription);

		if (logger.isLoggable(JeusMessage_Deploy._103_LEVEL)) {
			logger.log(JeusMessage_Deploy._103_LEVEL, JeusMessage_Deploy._103,
					applicationDeploymentDescription.getApplicationId());
		}

		// A null id cannot be looked up, so it is refused before touching deployersMap.
		if (applicationId == null) {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Deploy._172));
		}

		// With no holder, the server's own entry for the application is still removed before the
		// missing-application exception, so the server does not keep a reference to it.
		DeployerListHolder deployerListHolder = deployersMap.get(applicationId);
		if (deployerListHolder == null) {
			// Remove the application from the server even though no deployer exists for it.
			Server.getInstance().removeApplication(applicationDeploymentDescription);
			throw new ApplicationNotExistException(JeusMessageBundles.getMessage(JeusMessage_Deploy._31, applicationId));
		}

		// Collect the deployers to be undeployed while holding the lock of the holder.
		Collection<AbstractDeployer> toBeUndeployedList = new ArrayList<AbstractDeployer>();
		// The lock is held only while the list is edited; stop and undistribute run after it is
		// released, so lookups through getDeployer are not blocked by a slow undeployment.
		deployerListHolder.lock.lock();
		try {
			// Roll back a graceful redeployment by undeploying the new version.
			if (applicationDeploymentDescription.isFindingNewApplication()) {
				// Rolling back needs both versions; a single deployer means there is no graceful
				// redeployment to undo.
				if ((deployerListHolder.deployerList.isEmpty())
					|| (deployerListHolder.deployerList.size() == 1)) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._39, applicationId));
				}

				// Removing index 0 shifts the old version to index 0, which is why the next lookup
				// reads get(0) rather than get(1).
				AbstractDeployer newDeployer = deployerListHolder.deployerList.remove(0);
				newDeployer.getDeploymentContext()
						.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.ROLLBACK_TO_OLD);
				toBeUndeployedList.add(newDeployer);

				AbstractDeployer oldDeployer = deployerListHolder.deployerList.get(0);
				// The old version becomes the running one again as soon as the new one leaves the
				// list.
				oldDeployer.setState(ApplicationState.RUNNING);

				// When the new version shares the old version's representative MBean, the MBean is
				// pointed back to the old version's deployed object and the old version's
				// component references are restored.
				J2EEManagedObjectSupport representativeMBean = newDeployer.getRepresentativeMBean();
				if (representativeMBean != null) {
					newDeployer.changeRepresentativeMBeanReference(oldDeployer.getJ2EEDeployedObject());
					oldDeployer.rollbackComponentRepresentativeMBeanReferences();
				}
			} else if (applicationDeploymentDescription.isFindingOldApplication()) {
				// Finishing a graceful redeployment also needs both versions registered.
				if ((deployerListHolder.deployerList.isEmpty()) || (deployerListHolder.deployerList.size() == 1)) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._38, applicationId));
				}

				// The old version may be dropped only after the new one at index 0 has reached
				// RUNNING.
				AbstractDeployer newDeployer = deployerListHolder.deployerList.get(0);
				if (ApplicationState.RUNNING != newDeployer.getState()) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(
							JeusMessage_Deploy._195, applicationId));
				}
				// This status on the remaining new version makes redeploy refuse until it is reset
				// to NONE after the old version is undistributed.
				newDeployer.getDeploymentContext()
						.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT_NEW);

				// Index 1 holds the old version while both are registered.
				AbstractDeployer oldDeployer = deployerListHolder.deployerList.remove(1);
				oldDeployer.getDeploymentContext()
						.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT);
				toBeUndeployedList.add(oldDeployer);
			}  else {
				// An empty list can only be a holder left behind, so it is reported as a missing
				// application.
				if (deployerListHolder.deployerList.isEmpty()) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._31, applicationId));
				}

				// Several deployers are undeployed together only when both old and new versions are requested.
				if (!applicationDeploymentDescription.isUndeployOldAndNewApplication() &&
						deployerListHolder.deployerList.size() > 1) {
					// Example: a list of two deployers without the old-and-new flag fails here
					// with _40, leaving both versions untouched.
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._40, applicationId));
				}

				// The list is emptied so that the holder is removed just below and a new
				// distribute of this id can start from scratch.
				toBeUndeployedList.addAll(deployerListHolder.deployerList);
				deployerListHolder.deployerList.clear();

				for (AbstractDeployer deployer : toBeUndeployedList) {
					deployer.getDeploymentContext()
							.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE);
				}
			}

			// Remove the holder from deployersMap when no deployer is left.
			if (deployerListHolder.deployerList.isEmpty()) {
				// Removed inside the lock, so addDeployer, which also locks the holder, sees
				// either the old holder with its list or no holder at all.
				deployersMap.remove(applicationId);
			}
		} finally {
			deployerListHolder.lock.unlock();
		}


		// Outside the lock, each collected deployer is stopped, marked with the redeploy flag and
		// undistributed, then removed from the local list.
		Iterator<AbstractDeployer> iterator = toBeUndeployedList.iterator();
		while(iterator.hasNext()) {
			AbstractDeployer deployer = iterator.next();

			// stop.
			try {
				// A stop failure is ignored so that undistribute still releases the application's
				// resources.
				deployer.stop();
			} catch (Exception e) {}

			// undistribute.
			deployer.getDeploymentContext().setUndeployingWhileRedeploying(isUndeployingWhileRedeploying);
			// The graceful timeout from the description is passed on; 0 selects the untimed
			// undistribute.
			undistribute(deployer, applicationDeploymentDescription.getGracefulUndeploymentTimeoutInSec());
			iterator.remove();
		}

		// If redeploy rollback, then change old deployer status.
		if (!deployerListHolder.deployerList.isEmpty()) {
			// After the old version of a pair is dropped, the remaining new version loses its
			// OLD_UNDEPLOYMENT_NEW status here, which lets a later redeploy proceed.
			AbstractDeployer newDeployer = deployerListHolder.deployerList.get(0);
			newDeployer.getDeploymentContext()
					.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE);
		}

		if (logger.isLoggable(JeusMessage_Deploy._104_LEVEL)) {
			logger.log(JeusMessage_Deploy._104_LEVEL, JeusMessage_Deploy._104,
					applicationDeploymentDescription.getApplicationId());
		}
	}

	/**
	 * Redeploy the specified application. If:
	 * <ol>
	 * <li>
	 * the deployed application supports graceful redeploy</li>
	 * <li>
	 * the new application supports graceful redeploy</li> </ol>
	 * the new version of the application is deployed using the graceful redeploy policy.
	 * Otherwise, undeploy an old version and deploy a new version of the application.
	 *
	 * @param newDeploymentDescription application to be redeployed
	 * @return message describing the result of the redeployment
	 * @throws Exception if it fails to redeploy an application
	 */
	@SuppressWarnings("unchecked")
	public String redeploy(ApplicationDeploymentDescription newDeploymentDescription) throws Exception {
		AbstractDeployer newApplicationDeployer = null;
		if (logger.isLoggable(JeusMessage_Deploy._105_LEVEL)) {
			logger.log(JeusMessage_Deploy._105_LEVEL, JeusMessage_Deploy._105, newDeploymentDescription.getApplicationId());
		}
		
		// A concurrent redeploy of the same id fails at once; the entry is removed in the
		// outermost finally.
		if(redeployFenceMap.putIfAbsent(newDeploymentDescription.getApplicationId(), dummy) != null) {
			throw new JeusRedeploymentException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_Deploy._173, newDeploymentDescription.getApplicationId()));	
		}
		
		try {
			// Redeploy needs a registered application; a fresh one must go through distribute.
			DeployerListHolder deployerListHolder = deployersMap.get(newDeploymentDescription.getApplicationId());
			if (deployerListHolder == null) {
			    throw new JeusRedeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._32, newDeploymentDescription.getApplicationId()));
			}

			AbstractDeployer oldApplicationDeployer;
			deployerListHolder.lock.lock();
			try {
				// Refuses while a graceful pair is still registered (two deployers), or while the
				// single deployer is still marked OLD_UNDEPLOYMENT_NEW by an undeploy in progress.
				if ((deployerListHolder.deployerList.size() > 1) ||
						(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT_NEW.equals(
								deployerListHolder.deployerList.get(0).getDeploymentContext().getGracefulRedeploymentStatus()))) {
					throw new JeusRedeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._41,
							newDeploymentDescription.getApplicationId()));
				}

				// The holder's lock is reentrant, so getDeployer can take it again from this
				// thread; a plain description returns the deployer at index 0.
				oldApplicationDeployer = getDeployer(newDeploymentDescription);
				if (oldApplicationDeployer == null) {
					throw new JeusRedeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._32,
							newDeploymentDescription.getApplicationId()));
				}

			} finally {
				deployerListHolder.lock.unlock();
			}
	
	        // isRedeploy=true skips the name-collision search, so the new version keeps the name
	        // given or resolved from its archive. Any failure here is reported as a redeployment
	        // error.
	        try {
	        	downloadAppFile(newDeploymentDescription);
				downloadDeploymentPlan(newDeploymentDescription);
				determineApplicationDeploymentDescription(newDeploymentDescription, true);
			} catch (Exception e) {
				throw new JeusRedeploymentException(e.getMessage(), e);
			}
			
			// The old deployer keeps the description and graceful information it was distributed
			// with; these decide which redeployment path is taken.
			ApplicationDeploymentDescription oldDeploymentDescription = oldApplicationDeployer.getApplicationDeploymentDescription();
	    	GracefulRedeploymentInformation oldRedeploymentInformation =
	    			oldApplicationDeployer.getGracefulRedeploymentInformation();
	    	// Changing the module type (for example from WAR to EAR) is not allowed by
	    	// redeployment.
	    	if (oldDeploymentDescription.getApplicationType() != newDeploymentDescription.getApplicationType()) {
                throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._33,
						newDeploymentDescription.getApplicationName()));
			}

	    	// A new description without dependent libraries inherits those of the old version.
	    	if (newDeploymentDescription.getDependentLibraries().isEmpty()){
				newDeploymentDescription.setDependentLibraries(oldDeploymentDescription.getDependentLibraries());
			}

			try {
				// Graceful redeployment is considered only when the running version was itself
				// distributed with graceful support.
				if (oldRedeploymentInformation.isGracefulRedeploymentSupported()) {
					GracefulRedeploymentInformation newRedeployInformation = 
						determineGracefulRedeploymentInformation(newDeploymentDescription);
					 
					// Both versions must support it and the caller must not force a normal
					// redeployment.
					if (newDeploymentDescription.isForceNormalRedeployment() == false && 
							newRedeployInformation.isGracefulRedeploymentSupported()) {
						// Two versions may run side by side only if the old one is RUNNING.
						if (ApplicationState.RUNNING != oldApplicationDeployer.getState()) {
							throw new JeusDeploymentException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._196, newDeploymentDescription.getApplicationId()));
						}
						
						// An equal packaged time means the same archive was submitted again, which
						// is refused.
						if (oldApplicationDeployer.getApplicationPackagedTime() ==
								Long.valueOf(newRedeployInformation.getApplicationPackagedTime())) {
							throw new JeusDeploymentException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._37, newDeploymentDescription.getApplicationName()));
						} else if ((oldDeploymentDescription.getApplicationType() != JeusModuleType.WAR) &&
								(oldDeploymentDescription.getApplicationType() != JeusModuleType.EJB) &&
								(oldDeploymentDescription.getApplicationType() != JeusModuleType.EAR)) {
							// Only WAR, EJB and EAR applications can be redeployed gracefully.
							throw new JeusDeploymentException(
									JeusMessageBundles.getMessage(JeusMessage_Deploy._197));
						}

						// Deploy the new version next to the old one, sharing its representative MBean.
						newApplicationDeployer = prepareDistribution(newDeploymentDescription,
								newRedeployInformation, false, true);
						// REDEPLOY_PROGRESSING marks the new version while it is distributed and
						// started next to the old one; it is reset to NONE further down.
						newApplicationDeployer.getDeploymentContext()
								.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING);
						// The new version takes over the old version's representative MBean so
						// that clients keep one management object across the switch.
						newApplicationDeployer.setRepresentativeMBean(oldApplicationDeployer.getRepresentativeMBean());
						newApplicationDeployer.distribute();
						// update application info file
						newApplicationDeployer.updateAppInfoFile();
						// addDeployer puts the new version at index 0, pushing the old one to
						// index 1, where undeploy with the old-application flag later finds it.
						addDeployer(newDeploymentDescription.getApplicationId(), newApplicationDeployer);
						updateApplicationNameToIndexMap(newRedeployInformation, newDeploymentDescription);

						String message = null;
						// With distribute-only, the new version is registered but not started, and
						// a different message tells the caller so.
						if (newDeploymentDescription.isDistributeOnlyOnRedeploy() == true) {
							message = JeusMessageBundles.getMessage(JeusMessage_Deploy._44);
						} else {
							newApplicationDeployer.start();
							message = JeusMessageBundles.getMessage(JeusMessage_Deploy._42);
						}
				
						newApplicationDeployer.getDeploymentContext()
								.setGracefulRedeploymentStatus(DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE);
						if (logger.isLoggable(JeusMessage_Deploy._106_LEVEL)) {
							logger.log(JeusMessage_Deploy._106_LEVEL, JeusMessage_Deploy._106, 
									newDeploymentDescription.getApplicationId());
						}
						
						return message;
					} else {
						// The old version supports graceful redeployment but the new one does not,
						// or the caller forced it: a forced call logs and continues normally,
						// otherwise the mismatch is an error.
						if (newDeploymentDescription.isForceNormalRedeployment()) {
							logger.log(JeusMessage_Deploy._35_LEVEL, JeusMessage_Deploy._35,
									newDeploymentDescription.getApplicationName());
						} else if (newDeploymentDescription.isForceNormalRedeployment() == false) {
							throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._34,
									newDeploymentDescription.getApplicationName()));
						}

						// The returned deployer is assigned only when this call succeeds; a
						// failure inside it does its own cleanup, so the catch below finds this
						// variable still null.
						newApplicationDeployer = redeployNonGracefulApp(oldDeploymentDescription, newDeploymentDescription);
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._43);
					}
				} else {
					// The old version does not support graceful redeployment, so it is replaced by
					// undeploying and then distributing the new version.
					newApplicationDeployer = redeployNonGracefulApp(oldDeploymentDescription, newDeploymentDescription);
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._43);
				}
			} catch (Throwable th) {
				// Every failure is logged here, whichever path raised it.
				logger.log(JeusMessage_Deploy._36_LEVEL, JeusMessage_Deploy._36, th);

				// Undistribute the new deployer and restore the references of the old one.
				if (newApplicationDeployer != null) {
					// The new deployer is taken out of the list under the lock, so lookups return
					// the old version again.
					deployerListHolder.lock.lock();
					try {
						deployerListHolder.deployerList.remove(newApplicationDeployer);
					} finally {
						deployerListHolder.lock.unlock();
					}
					try {
						newApplicationDeployer.undistribute();
					} catch (Throwable ignored) {
					} finally {
						// Undistribute failures are ignored, but the MBean references are still
						// handed back to the old version in this finally.
						J2EEManagedObjectSupport representativeMBean = newApplicationDeployer.getRepresentativeMBean();
						if (representativeMBean != null) {
							newApplicationDeployer.changeRepresentativeMBeanReference(
									oldApplicationDeployer.getJ2EEDeployedObject());
							oldApplicationDeployer.rollbackComponentRepresentativeMBeanReferences();
						}
					}
				}

				// Throw an exception thrown at redeploying.
				if (th instanceof JeusDeploymentException) {
					// Other throwables are wrapped so that callers get a single exception type
					// from a failed redeployment.
					throw (JeusDeploymentException) th;
				} else {
					throw new JeusDeploymentException(th);
				}
			}
		} finally {
			// Released on every outcome, including the early checks, so the next redeploy of this
			// id is not blocked.
			redeployFenceMap.remove(newDeploymentDescription.getApplicationId());
		}
	}

	/**
	 * Replaces an application by undeploying the old version and then distributing, and usually
	 * starting, the new one. If a step fails, the new version is undeployed and the original
	 * exception is rethrown; the old version stays undeployed.
	 */
	private AbstractDeployer redeployNonGracefulApp(
			ApplicationDeploymentDescription oldDeploymentDescription,
			ApplicationDeploymentDescription newDeploymentDescription) throws Exception {
    	AbstractDeployer newDeployer = null;

    	// Undeploy old one and deploy new one.
    	try {
			if (newDeploymentDescription.getDependentLibraries().isEmpty()){
				newDeploymentDescription.setDependentLibraries(oldDeploymentDescription.getDependentLibraries());
			}

    		// The old version's undeployment uses the timeout the new description asks for.
    		oldDeploymentDescription.setGracefulUndeploymentTimeoutInSec(
    				newDeploymentDescription.getOldApplicationUndeploymentTimeout() );

    		// true marks the undeployment as part of a redeployment in each undeployed deployer's
    		// context.
    		undeploy(oldDeploymentDescription, true);

    		// The public distribute also clears the name reservations made while resolving the new
    		// version's name.
    		newDeployer = distribute(newDeploymentDescription);
			// With distribute-only, the new version is left distributed but not started.
			if (newDeploymentDescription.isDistributeOnlyOnRedeploy() == false) {
				newDeployer.start();
			}
    	}catch (Exception e) {
	        // Undeploying the new description removes whatever was registered for it; its own
	        // failure (for example nothing registered) is swallowed so the original exception
	        // reaches the caller.
	        try {
				/* Undistribute deployer created by redeployment.
				 * should catch Exception occurring by this method. */
	            undeploy(newDeploymentDescription, false);
	        }catch(Exception ex) {}

	        //Throw an exception thrown at undeploying old application or starting new application.
	        throw e;
	    }
    	// redeploy non-graceful application end.

		if (logger.isLoggable(JeusMessage_Deploy._106_LEVEL)) {
			logger.log(JeusMessage_Deploy._106_LEVEL, JeusMessage_Deploy._106, 
					newDeploymentDescription.getApplicationId());
		}
	    return newDeployer;
	}

	/**
	 * Download an application file from DAS to TAR.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @throws Exception occurred when the file is not downloaded
	 */
	public boolean downloadAppFile(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
        // Delegates with isBootTime false, which then downloads as needed.
        return downloadAppFile(applicationDeploymentDescription, false);
	}

	/**
	 * This callback method returns true when the application file has to be downloaded otherwise returns false.
	 * @param applicationDeploymentDescription deployment information
	 * @return returns true when the application file has to be downloaded otherwise returns false.
	 */
	public boolean isDownloadAppFile(ApplicationDeploymentDescription applicationDeploymentDescription) {
		// Returns false in each case where the file on this server can be used: admin or
		// independent server, same host as the DAS, directory application, shared application, or
		// a staging copy already present.
		ServerContext serverCtx = JeusEnvironment.currentServerContext();
		if (serverCtx.isAdminServer() || serverCtx.isIndependentMode()) {
			return false;
		}
		if (isSameMachineWithDAS()) {
			return false;
		}

		// Only the path as known on the DAS is used, not the path resolved on this server.
		String applicationPath = applicationDeploymentDescription.getDASApplicationPath();

		File appFile = new File(applicationPath);

		if (appFile.isDirectory()) {
			return false;
		}
		if (applicationDeploymentDescription.isShared()) {
			return false;
		}

		// Empty for types without a module extension, in which case no staging name is formed
		// outside staging mode.
		String extension = getModuleExtensionString(applicationDeploymentDescription.getApplicationType());

		// Set staging location.
		String stagingFileName = null;
		File stagingFile = null;
		// In staging mode the staging copy keeps the file's name; otherwise the type's extension
		// is appended to it.
		if (applicationDeploymentDescription.isStagingMode()) {
			stagingFileName = JeusEnvironment.currentDomain().getDownloadedStagingDirName() + File.separator +
					applicationDeploymentDescription.getApplicationId() + File.separator + appFile.getName();
		}else if(!extension.isEmpty()){
			stagingFileName = JeusEnvironment.currentDomain().getDownloadedStagingDirName() + File.separator +
					applicationDeploymentDescription.getApplicationId() + File.separator + appFile.getName() + extension;
		}
		if (stagingFileName != null) {
			stagingFile = new File(stagingFileName);
		}

		// An existing staging copy means nothing has to be fetched.
		if (stagingFile != null && stagingFile.exists()) {
			return false;
		}

		return true;
	}

	/**
	 * This callback method determines if a server of TAR server is deployed in same machine of DAS.
	 *
	 * @return true if server of TAR server is deployed in same machine of DAS, otherwise false
	 */
	public boolean isSameMachineWithDAS() {
		// Compares the DAS hostname text with this server's local address text; unlike
		// downloadAppFile, neither side is resolved to an InetAddress first.
		ServerContext serverCtx = JeusEnvironment.currentServerContext();
		String dasHostInfo = serverCtx.getDasHostInfo().getHostname();
		String serverHostInfo = serverCtx.getLocalAddress();
		return dasHostInfo.equals(serverHostInfo);
	}

	/**
	 * Download an application file from DAS to TAR when either a application file is not in DAS or
	 * the application file has been modified.
	 *
	 * @param applicationDeploymentDescription deployment information
	 * @return true if modified file is downloaded successfully, otherwise false.
	 * @throws Exception occurred when the file is not downloaded
	 */
	@SuppressWarnings("unchecked")
	public boolean downloadAppFile(ApplicationDeploymentDescription applicationDeploymentDescription,
			boolean isBootTime) throws Exception {
		// Delegates with needToDownload true, so the file is fetched whenever the checks allow it.
		return downloadAppFile(applicationDeploymentDescription, isBootTime, true);
	}

	/**
	 * Maps the server's module type to the JSR-88 ModuleType extension (".ear", ".jar", ".war",
	 * ".rar" and so on); other types give an empty string.
	 */
	private String getModuleExtensionString(JeusModuleType appType){
		String extension ="";
		if(appType == JeusModuleType.EAR){
			extension = ModuleType.EAR.getModuleExtension();
		}else if(appType == JeusModuleType.EJB){
			extension = ModuleType.EJB.getModuleExtension();
		}else if(appType == JeusModuleType.WAR){
			extension = ModuleType.WAR.getModuleExtension();
		}else if(appType == JeusModuleType.RAR){
			extension = ModuleType.RAR.getModuleExtension();
		}else if(appType == JeusModuleType.CAR){
			extension = ModuleType.CAR.getModuleExtension();
		}
		return extension;
	}

	
	/**
	 * If TAR and DAS are in the same machine, the method does not perform file download,
	 * since two servers share the same file system. In other cases, downloading an application file from
	 * DAS to TAR is performed.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @return true if modified file is downloaded successfully, otherwise false.
	 * @throws Exception occurred when the file is not downloaded
	 */
	@SuppressWarnings("unchecked")
	public boolean downloadAppFile(ApplicationDeploymentDescription applicationDeploymentDescription,
			boolean isBootTime, boolean needToDownload) throws Exception {
		// Sets the application path in the description to the file this server must use, and
		// returns whether a file was received or, on the same host, whether the DAS copy changed
		// since it was deployed.
		String applicationId	= applicationDeploymentDescription.getApplicationId();
		DomainContext domainCtx	= JeusEnvironment.currentDomain();
		ServerContext serverCtx = JeusEnvironment.currentServerContext();

		String dasApplicationPath = applicationDeploymentDescription.getDASApplicationPath();
		File appFile = new File(dasApplicationPath);

		// Backslashes are normalised so that the last separator is found for either path style;
		// for example C:\apps\shop.ear gives shop.ear. A separator at index 0 falls back to
		// File.getName.
		String appPath = dasApplicationPath.replace("\\", "/");
		int fileNameIdx = appPath.lastIndexOf("/");

		String applicationFileName;
		if (fileNameIdx > 0) {
			applicationFileName = appPath.substring(fileNameIdx + 1);
		} else {
			applicationFileName = appFile.getName();
		}

		// Creates only the last directory level, and the result is not checked; a later write into
		// it fails if its parent is missing.
		File downloadDir = new File(domainCtx.getDownloadedAppDirName());
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		// Used below to give the staging copy an archive extension.
		String extension = getModuleExtensionString(applicationDeploymentDescription.getApplicationType());

		// Set staging location.
		String stagingFileName = null;
		File stagingFile = null;
		// Staging copies live under <downloaded staging dir>/<application id>/; for an EAR named
		// shop, the extension is appended to give shop.ear, while Shop.EAR already ends with it
		// case-insensitively and is kept.
		if (applicationDeploymentDescription.isStagingMode()) {
			if (logger.isLoggable(JeusMessage_Deploy._237_LEVEL)) {
				logger.log(JeusMessage_Deploy._237_LEVEL, JeusMessage_Deploy._237, applicationId);
			}
			stagingFileName = domainCtx.getDownloadedStagingDirName() + File.separator +
					applicationId + File.separator + applicationFileName;

			if(!extension.isEmpty()){
				if(!stagingFileName.toLowerCase().endsWith(extension)){
					stagingFileName += extension;
				}
			}

			stagingFile = new File(stagingFileName);
			applicationFileName = stagingFile.getName();
		}

		// An independent server never downloads. The path is chosen in this order: shared DAS
		// path, existing staging copy, exploded directory, existing file, earlier downloaded copy,
		// deployed copy; if none of these exists, the call fails. Every branch that does not throw
		// returns true.
		if (serverCtx.isIndependentMode()) {
			if (applicationDeploymentDescription.isShared()) {
				applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			} else if (stagingFile != null && stagingFile.exists()) {
				applicationDeploymentDescription.setApplicationPath(stagingFileName);
				applicationDeploymentDescription.setStagingMode(true);
			} else if (appFile.isDirectory()) {
				applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			} else if (appFile.exists()){
				if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
					logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, JeusEnvironment.getCurrentServerName());
				}
				applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			} else {
				String downloadedPath = domainCtx.getDownloadedAppDirName() + File.separator +
						applicationId + File.separator + applicationFileName;
				String deployedPath = serverCtx.getDeployedDirPath() + File.separator +
						applicationId + File.separator + FileUtils.getDeploymentRootName(dasApplicationPath);

				File downloadedFile = new File(downloadedPath);
				File deployedFile = new File(deployedPath);

				if (downloadedFile.exists()) {
					if (logger.isLoggable(JeusMessage_Deploy._130_LEVEL)) {
						logger.log(JeusMessage_Deploy._130_LEVEL, JeusMessage_Deploy._130, applicationId);
					}
					applicationDeploymentDescription.setApplicationPath(downloadedPath);
				} else if (deployedFile.exists()) {
					if (logger.isLoggable(JeusMessage_Deploy._130_LEVEL)) {
						logger.log(JeusMessage_Deploy._130_LEVEL, JeusMessage_Deploy._130, applicationId);
					}
					applicationDeploymentDescription.setApplicationPath(deployedPath);
				} else {
					throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
							JeusMessage_Deploy._174));
				}
			}
			return true;
		}

		// The admin server uses the DAS file directly and receives nothing.
		if (serverCtx.isAdminServer()) {
			if (logger.isLoggable(JeusMessage_Deploy._132_LEVEL)) {
				logger.log(JeusMessage_Deploy._132_LEVEL, JeusMessage_Deploy._132, serverCtx.getServerName());
			}
			applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			return false;
		}

		// An existing staging copy is reused when the caller does not ask for a download.
		if ((stagingFile != null && stagingFile.exists()) && (needToDownload == false)) {
			applicationDeploymentDescription.setApplicationPath(stagingFileName);
			applicationDeploymentDescription.setStagingMode(true);
			return false;
		}

		// An exploded directory outside staging mode is deployed in place.
		if (appFile.isDirectory() && !applicationDeploymentDescription.isStagingMode()) {
			if (logger.isLoggable(JeusMessage_Deploy._201_LEVEL)) {
				logger.log(JeusMessage_Deploy._201_LEVEL, JeusMessage_Deploy._201);
			}
			applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			return false;
		}

		// A shared application is read from the same DAS path on every server.
		if (applicationDeploymentDescription.isShared()) {
			if (logger.isLoggable(JeusMessage_Deploy._133_LEVEL)) {
				logger.log(JeusMessage_Deploy._133_LEVEL, JeusMessage_Deploy._133);
			}
			applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			return false;
		}

		// Both hosts are resolved to InetAddress, so different host names for the same machine
		// compare equal.
		JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
		String currentServerName = JeusEnvironment.getCurrentServerName();
		String dasName = configurationRoot.getDomainDescriptor().getAdminServerName();
		HostInfo dasHostInfo = serverCtx.getServerHostInfo(dasName);
		HostInfo localHostInfo = serverCtx.getLocalServerHostInfo();
		InetAddress dasAddress = NetworkConstants.getByName(dasHostInfo.getHostname());
		InetAddress localAddress = NetworkConstants.getByName(localHostInfo.getHostname());

		if (logger.isLoggable(JeusMessage_Deploy._508_LEVEL)) {
			logger.log(JeusMessage_Deploy._508_LEVEL, JeusMessage_Deploy._508,
					new Object[]{dasName, dasHostInfo, dasAddress, currentServerName, localHostInfo, localAddress});
		}

		// If the current server is in the same machine with DAS.
		if (localAddress.equals(dasAddress)) {
			// On the same machine the DAS file is used in place; the result only reports whether
			// it changed since the deployed image was generated.
			if (logger.isLoggable(JeusMessage_Deploy._134_LEVEL)) {
				logger.log(JeusMessage_Deploy._134_LEVEL, JeusMessage_Deploy._134, dasName,
						dasHostInfo, currentServerName, localHostInfo);
			}

			// The path is set before the lookup, so the description is complete whichever way this
			// branch returns.
			applicationDeploymentDescription.setApplicationPath(dasApplicationPath);
			AbstractDeployer deployer = getDeployer(applicationDeploymentDescription);

			// Without a registered deployer or saved app info, false is returned: there is nothing
			// to compare against.
			if (deployer != null) {

				File genDir = deployer.getGenerationDirectory();
				FileArchive dir = FileArchiveFactory.createArchiveStatic(genDir.getAbsolutePath());

				DeployedApplicationInfo appInfo = DeployedApplicationInfo.load(dir);

				if (appInfo != null) {
					// Example: saved source time 1000 and file time 2000 differ, so true tells the
					// caller that the file changed since the deployed image was made.
					long sourceTimeStamp = appInfo.getSourceTimestamp();
					File appFileInDAS = new File(dasApplicationPath);
					long appFileInDASTimeStamp = appFileInDAS.lastModified();

					if(appFileInDASTimeStamp != sourceTimeStamp){
						return true;
					}
				}
			}

			return false;
		}

		// From here on this server is on another host and works on a local copy under the domain's
		// download directories.
		String destinationPath = null;
		// Staging is used when requested, or when a staging copy is already present.
		if (applicationDeploymentDescription.isStagingMode() || (stagingFile != null && stagingFile.exists()))  {
			File appIDDirInDownloadedStagingHome = new File(domainCtx.getDownloadedStagingDirName(), applicationId);

			String existingAppFileName = null;
			// listFiles returns null for an unreadable directory, so that case falls through to
			// the DAS file name.
			if (appIDDirInDownloadedStagingHome.exists() && appIDDirInDownloadedStagingHome.listFiles() != null) {
				for (File existingAppFile : appIDDirInDownloadedStagingHome.listFiles()) {
					if (existingAppFile.getName().endsWith(".ear") ||
					    existingAppFile.getName().endsWith(".rar") ||
					    existingAppFile.getName().endsWith(".jar") ||
					    existingAppFile.getName().endsWith(".war") ) {
						existingAppFileName = existingAppFile.getName();
						break;
					}
				}
			}
			
			// The first .ear, .rar, .jar or .war file already in the directory is reused as the
			// target, so a later download overwrites that same file even if the DAS file name
			// changed.
			if (existingAppFileName != null) {
				destinationPath = domainCtx.getDownloadedStagingDirName() + File.separator +
				applicationId + File.separator + existingAppFileName;	
			} else {
				destinationPath = domainCtx.getDownloadedStagingDirName() + File.separator +
				applicationId + File.separator + applicationFileName;
			}

			// Staging copies need the staging file name computed above.
			if (stagingFile == null) {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(
						JeusMessage_Deploy._131, applicationId));
			}
			// The remote source is addressed as the staging entry of this domain instead of the
			// DAS file path.
			dasApplicationPath = "jeus:/domains/" + 
					serverCtx.getDomainName() + "/.staging/" + applicationId + "/" + applicationFileName;

			applicationDeploymentDescription.setApplicationPath(destinationPath);
			applicationDeploymentDescription.setStagingMode(true);
		} else {
			// Outside staging the local copy goes to <downloaded app dir>/<application id>/, with
			// the same reuse of an existing archive name.
			File appIDDirInDownloadedHome = new File(domainCtx.getDownloadedAppDirName(), applicationId);
			
			String existingAppFileName = null;
			if (appIDDirInDownloadedHome.exists() && appIDDirInDownloadedHome.listFiles() != null) {
				for (File existingAppFile : appIDDirInDownloadedHome.listFiles()) {
					if (existingAppFile.getName().endsWith(".ear") ||
						existingAppFile.getName().endsWith(".rar") ||
						existingAppFile.getName().endsWith(".jar") ||
						existingAppFile.getName().endsWith(".war") ) {
						existingAppFileName = existingAppFile.getName();
						break;
					}
				}
			}
			
			if (existingAppFileName != null) {
				destinationPath = domainCtx.getDownloadedAppDirName() + File.separator +
				applicationId + File.separator + existingAppFileName;	
			} else {
				destinationPath = domainCtx.getDownloadedAppDirName() + File.separator +
				applicationId + File.separator + applicationFileName;
			}

			applicationDeploymentDescription.setApplicationPath(destinationPath);
		}

		// The system property jeus.domain.disable-download-apps turns off the transfer; the path
		// is set either way, and false is returned when nothing is received.
		if (needToDownload == true) {
			if (!JeusProperties.getBooleanSystemProperty(
					"jeus.domain.disable-download-apps", false)) {
				FileSynchronizer fileSynchronizer = FileSynchronizer
						.getInstance(dasHostInfo, SecurityCommonService.getCurrentSubject(), isBootTime);

				return fileSynchronizer.receiveFile(dasApplicationPath, destinationPath, applicationId, false);
			}
		}

		return false;
	}
	
	/**
	 * Download an deployment plan from DAS to TAR.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @throws Exception occurred when the file is not downloaded
	 *
	 */
	public boolean downloadDeploymentPlan(ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		// Without a plan name there is nothing to fetch.
		String deploymentPlanName = applicationDeploymentDescription.getDeploymentPlanName();
		if (deploymentPlanName == null) {
			return false;
		}
		
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		DomainContext domainContext = JeusEnvironment.currentDomain();
		
		// Plans for one application are kept in deployed/<application id>/ on this server.
		File deploymentPlanInThisServer = new File(serverContext.getDeployedDirPath() + File.separator +
				applicationDeploymentDescription.getApplicationId() + File.separator + deploymentPlanName);
		HostInfo dASHostInfo = serverContext.getServerHostInfo(JEUSConfigurationRoot.getInstance()
				.getDomainDescriptor().getAdminServerName());
		// This server's local address text is compared with the DAS hostname text to decide
		// whether the plan directory can be read locally.
		String localAddress = serverContext.getLocalAddress();
		// In independent mode the plan is copied only from a DAS on the same host, and the method
		// returns false even after copying; a local copy is the fallback whenever the DAS copy
		// cannot be read.
		if (serverContext.isIndependentMode()) {
			if (localAddress.equals(dASHostInfo.getHostname())) {
				File deploymentPlanInDAS = new File(domainContext.getDeploymentPlanDirPath() + File.separator +
						deploymentPlanName);
				if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
					logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, JeusEnvironment.getCurrentServerName());
				}
				if (deploymentPlanInDAS.exists()) {
					// Equal modification times are taken to mean the plan on this server is
					// current, so no copy is made.
					if (deploymentPlanInThisServer.exists() &&
							deploymentPlanInDAS.lastModified() == deploymentPlanInThisServer.lastModified()) {
						if (logger.isLoggable(JeusMessage_Deploy._203_LEVEL)) {
							logger.log(JeusMessage_Deploy._203_LEVEL, JeusMessage_Deploy._203, deploymentPlanName);
						}
						return false;
					} else {
						try {
							if (logger.isLoggable(JeusMessage_Deploy._204_LEVEL)) {
								logger.log(JeusMessage_Deploy._204_LEVEL, JeusMessage_Deploy._204, deploymentPlanName);
							}
							FileUtils.copyWithLastModified(
									deploymentPlanInDAS, deploymentPlanInThisServer);
							return false;
						} catch (IOException iOException) {
							// A failed copy is tolerated while an older copy exists on this
							// server.
							if (deploymentPlanInThisServer.exists()) {
								if (logger.isLoggable(JeusMessage_Deploy._205_LEVEL)) {
									logger.log(JeusMessage_Deploy._205_LEVEL, JeusMessage_Deploy._205, deploymentPlanName);
								}
								return false;
							} else {
								throw new JeusDeploymentException(ErrorMsgManager
										.getLocalizedString(JeusMessage_Deploy._206, deploymentPlanName), iOException);
							}
						}
					}
				} else {
					// No plan on the DAS side: an existing local copy is used, otherwise the call
					// fails.
					if (deploymentPlanInThisServer.exists()) {
						if (logger.isLoggable(JeusMessage_Deploy._207_LEVEL)) {
							logger.log(JeusMessage_Deploy._207_LEVEL, JeusMessage_Deploy._207, deploymentPlanName);
						}
						return false;
					} else {
						throw new JeusDeploymentException(ErrorMsgManager
								.getLocalizedString(JeusMessage_Deploy._208, deploymentPlanName));
					}
				}
			} else {
				// On a different host an independent server cannot fetch anything, so only a local
				// copy is accepted.
				if (deploymentPlanInThisServer.exists()) {
					if (logger.isLoggable(JeusMessage_Deploy._209_LEVEL)) {
						logger.log(JeusMessage_Deploy._209_LEVEL, JeusMessage_Deploy._209, deploymentPlanName);
					}
					return false;
				} else {
				throw new JeusDeploymentException(ErrorMsgManager
						.getLocalizedString(JeusMessage_Deploy._208, deploymentPlanName));
				}
			}
		}

		// Outside independent mode, a DAS on the same host is read directly; a missing plan there
		// or a failed copy is an error, and a successful copy returns true.
		if (localAddress.equals(dASHostInfo.getHostname())) {
			File deploymentPlanInDAS = new File(domainContext.getDeploymentPlanDirPath() + File.separator +
					deploymentPlanName);
			if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
				logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, deploymentPlanName);
			}
			if (deploymentPlanInDAS.exists()) {
				if (deploymentPlanInThisServer.exists() &&
						deploymentPlanInDAS.lastModified() == deploymentPlanInThisServer.lastModified()) {
					if (logger.isLoggable(JeusMessage_Deploy._203_LEVEL)) {
						logger.log(JeusMessage_Deploy._203_LEVEL, JeusMessage_Deploy._203, deploymentPlanName);
					}
					return false;
				} else {
					try {
						if (logger.isLoggable(JeusMessage_Deploy._204_LEVEL)) {
							logger.log(JeusMessage_Deploy._204_LEVEL, JeusMessage_Deploy._204, deploymentPlanName);
						}
						FileUtils.copyWithLastModified(
								deploymentPlanInDAS, deploymentPlanInThisServer);
						return true;
					} catch (IOException iOException) {
						throw new JeusDeploymentException(ErrorMsgManager
								.getLocalizedString(JeusMessage_Deploy._216, deploymentPlanName), iOException);
					}
				}
			} else {
				throw new JeusDeploymentException(ErrorMsgManager
						.getLocalizedString(JeusMessage_Deploy._202, deploymentPlanName));
			}
		} else {
			// On a different host the plan is fetched through FileSynchronizer under a
			// deploymentplan:/ name and the transfer result is returned.
			if (logger.isLoggable(JeusMessage_Deploy._217_LEVEL)) {
				logger.log(JeusMessage_Deploy._217_LEVEL, JeusMessage_Deploy._217, deploymentPlanName);
			}
			FileSynchronizer fileSynchronizer = FileSynchronizer
					.getInstance(dASHostInfo, SecurityCommonService.getCurrentSubject());
			return fileSynchronizer
					.receiveFile("deploymentplan:/" + deploymentPlanName, deploymentPlanInThisServer.getAbsolutePath());
		}
	}
	
	/**
	 * Download an deployment plans from DAS to TAR.
	 *
	 * @param deploymentPlanNameSet
	 *         deployment plan name set
	 * @return names of the deployment plans that could not be obtained
	 */
	public Set<String> downloadDeploymentPlans(Set<String> deploymentPlanNameSet) {
		// Runs the same decisions as downloadDeploymentPlan for a whole set, but targets the
		// server's deploymentplans directory, never throws, and collects in the result the names
		// whose copy or transfer was logged as failed.
		Set<String> deploymentPlanNameSetDownloadFailed = new HashSet<String>();
		for (String deploymentPlanName : deploymentPlanNameSet) {
			// The contexts are read again for every plan name, so each iteration sees the current
			// server and domain.
			ServerContext serverContext = JeusEnvironment.currentServerContext();
			DomainContext domainContext = JeusEnvironment.currentDomain();

			File deploymentPlanInThisServer = new File(serverContext.getDeploymentplansDirPath() + File.separator +
					deploymentPlanName);
			HostInfo dASHostInfo = serverContext.getServerHostInfo(JEUSConfigurationRoot.getInstance()
					.getDomainDescriptor().getAdminServerName());
			String localAddress = serverContext.getLocalAddress();
			
			if (serverContext.isIndependentMode()) {
				if (localAddress.equals(dASHostInfo.getHostname())) {
					File deploymentPlanInDAS = new File(domainContext.getDeploymentPlanDirPath() + File.separator +
							deploymentPlanName);

					if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
						logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, JeusEnvironment.getCurrentServerName());
					}

					if (deploymentPlanInDAS.exists()) {
						if (deploymentPlanInThisServer.exists() &&
								deploymentPlanInDAS.lastModified() == deploymentPlanInThisServer.lastModified()) {
							if (logger.isLoggable(JeusMessage_Deploy._203_LEVEL)) {
								logger.log(JeusMessage_Deploy._203_LEVEL, JeusMessage_Deploy._203, deploymentPlanName);
							}
						} else {
							try {
								if (logger.isLoggable(JeusMessage_Deploy._204_LEVEL)) {
									logger.log(JeusMessage_Deploy._204_LEVEL, JeusMessage_Deploy._204, deploymentPlanName);
								}
								FileUtils.copyWithLastModified(
										deploymentPlanInDAS, deploymentPlanInThisServer);
							} catch (IOException iOException) {
								// Same as the single-plan variant: a failed copy is tolerated
								// while a local copy exists; otherwise the name is added to the
								// failures.
								if (deploymentPlanInThisServer.exists()) {
									if (logger.isLoggable(JeusMessage_Deploy._205_LEVEL)) {
										logger.log(JeusMessage_Deploy._205_LEVEL, JeusMessage_Deploy._205, deploymentPlanName);
									}
								} else {
									if (logger.isLoggable(JeusMessage_Deploy._206_LEVEL)) {
										logger.log(JeusMessage_Deploy._206_LEVEL, JeusMessage_Deploy._206, deploymentPlanName);
									}
									deploymentPlanNameSetDownloadFailed.add(deploymentPlanName);
								}
							}
						}
					} else {
						if (deploymentPlanInThisServer.exists()) {
							if (logger.isLoggable(JeusMessage_Deploy._207_LEVEL)) {
								logger.log(JeusMessage_Deploy._207_LEVEL, JeusMessage_Deploy._207, deploymentPlanName);
							}
						} else {
							if (logger.isLoggable(JeusMessage_Deploy._208_LEVEL)) {
								logger.log(JeusMessage_Deploy._208_LEVEL, JeusMessage_Deploy._208, deploymentPlanName);
							}
							deploymentPlanNameSetDownloadFailed.add(deploymentPlanName);
						}
					}
				} else {
					// A different-host independent server keeps only what it already has; missing
					// plans are logged.
					if (deploymentPlanInThisServer.exists()) {
						if (logger.isLoggable(JeusMessage_Deploy._209_LEVEL)) {
							logger.log(JeusMessage_Deploy._209_LEVEL, JeusMessage_Deploy._209, deploymentPlanName);
						}
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._208_LEVEL)) {
							logger.log(JeusMessage_Deploy._208_LEVEL, JeusMessage_Deploy._208, deploymentPlanName);
						}
					}
				}
			} else {
				if (localAddress.equals(dASHostInfo.getHostname())) {
					File deploymentPlanInDAS = new File(domainContext.getDeploymentPlanDirPath() + File.separator +
							deploymentPlanName);
					if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
						logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, deploymentPlanName);
					}
					if (deploymentPlanInDAS.exists()) {
						if (deploymentPlanInThisServer.exists() &&
								deploymentPlanInDAS.lastModified() == deploymentPlanInThisServer.lastModified()) {
							if (logger.isLoggable(JeusMessage_Deploy._203_LEVEL)) {
								logger.log(JeusMessage_Deploy._203_LEVEL, JeusMessage_Deploy._203, deploymentPlanName);
							}
						} else {
							try {
								if (logger.isLoggable(JeusMessage_Deploy._204_LEVEL)) {
									logger.log(JeusMessage_Deploy._204_LEVEL, JeusMessage_Deploy._204, deploymentPlanName);
								}
								FileUtils.copyWithLastModified(
										deploymentPlanInDAS, deploymentPlanInThisServer);
							} catch (IOException iOException) {
								if (logger.isLoggable(JeusMessage_Deploy._216_LEVEL)) {
									logger.log(JeusMessage_Deploy._216_LEVEL, JeusMessage_Deploy._216, deploymentPlanName);
								}
								deploymentPlanNameSetDownloadFailed.add(deploymentPlanName);
							}
						}
					} else {
						if (logger.isLoggable(JeusMessage_Deploy._202_LEVEL)) {
							logger.log(JeusMessage_Deploy._202_LEVEL, JeusMessage_Deploy._202, deploymentPlanName);
						}
						deploymentPlanNameSetDownloadFailed.add(deploymentPlanName);
					}
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._217_LEVEL)) {
						logger.log(JeusMessage_Deploy._217_LEVEL, JeusMessage_Deploy._217, deploymentPlanName);
					}
					// Transfer errors are caught per plan, so one failed plan does not stop the
					// rest of the set.
					try {
						FileSynchronizer fileSynchronizer = FileSynchronizer
								.getInstance(dASHostInfo, SecurityCommonService.getCurrentSubject());
						fileSynchronizer.receiveFile("deploymentplan:/" + deploymentPlanName,
								deploymentPlanInThisServer.getAbsolutePath());
					} catch (Exception exception) {
						if (logger.isLoggable(JeusMessage_Deploy._218_LEVEL)) {
							logger.log(JeusMessage_Deploy._218_LEVEL, JeusMessage_Deploy._218, deploymentPlanName);
						}
						deploymentPlanNameSetDownloadFailed.add(deploymentPlanName);
					}
				}
			}
		}
		return deploymentPlanNameSetDownloadFailed;
	}

	/**
	 * Determine the application path, name and the options of deploy.properties for the specified application.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information of an application
	 * @param isRedeploy
	 *         whether the application is redeployed
	 * @return the given deployment information, updated
	 * @throws jeus.deploy.JeusDeploymentException if the specified application cannot be processed.
	 */
	@SuppressWarnings("deprecation")
	public ApplicationDeploymentDescription determineApplicationDeploymentDescription(
			ApplicationDeploymentDescription applicationDeploymentDescription, boolean isRedeploy)
			throws JeusDeploymentException {
		// Fills in the application path, name, class loading, keep-generated, fast-deploy,
		// auto-deploy interval, security domain and directory mode, changing the given object and
		// returning it.
		String applicationPath = applicationDeploymentDescription.getApplicationPath();

		if (applicationPath != null) {
			File application = new File(applicationPath);

			// A relative path is resolved against this server's deployed directory; for example
			// shop.ear becomes <deployed dir>/shop.ear, and the description is updated to the
			// absolute path.
			if (!application.isAbsolute()) {

				applicationPath = JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator + applicationPath;

				application = new File(applicationPath);
				applicationDeploymentDescription.setApplicationPath(applicationPath);
			}

			// This exception type makes distribute log a short message instead of a full stack
			// trace.
			if (application.exists() == false) {
				throw new RegisteredFileNotFoundException(ErrorMsgManager.getLocalizedString(
						JeusMessage_Deploy._175, new Object[]{applicationDeploymentDescription.getApplicationId(),
						applicationPath}));
			}

			AbstractArchive applicationArchive = null;
			String applicationNameDetermined = null;
			try {
				// open application archive
				try {
					// The archive stays open for name resolution and deploy.properties, and is
					// closed in the finally below.
					applicationArchive = ArchiveHelper.openArchive(applicationDeploymentDescription.getApplicationPath());
				} catch (IOException e) {
					throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._177,
							applicationDeploymentDescription.getApplicationPath()), e);
				}

				// Use the given application name if there is one.
				applicationNameDetermined = applicationDeploymentDescription.getApplicationName();
				// determine application name by module name
				if (applicationNameDetermined == null) {
					// An explicit name is kept; otherwise it is derived from the module by type,
					// and any other type leaves it null.
					try{
						if (applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.EAR)) {
							applicationNameDetermined = ModuleNameResolver.getModuleName(applicationArchive, ModuleType.EAR);
						} else if (applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.EJB)) {
							applicationNameDetermined = ModuleNameResolver.getModuleName(applicationArchive, ModuleType.EJB);
						} else if (applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.CAR)) {
							applicationNameDetermined = ModuleNameResolver.getModuleName(applicationArchive, ModuleType.CAR);
						} else if (applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.RAR)) {
							applicationNameDetermined = ModuleNameResolver.getModuleName(applicationArchive, ModuleType.RAR);
						} else if (applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.WAR)) {
							applicationNameDetermined = ModuleNameResolver.getModuleName(applicationArchive, ModuleType.WAR);
						}
					} catch(Throwable th){
						throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
								JeusMessage_Deploy._181), th);
					}
				}
				
				// On first deployment a name in use is replaced by the parent directory name, then
				// by "<application id>/<name>"; for example id shop2 with taken name shop gives
				// shop2/shop. A third collision fails. Each free candidate is reserved until
				// postDistribute.
				if (!isRedeploy && isAppNameAlreadyUsed(applicationNameDetermined)) {
					// determine application name by parent directory
					try{
						applicationNameDetermined = ModuleNameResolver.getModuleNameFromParentDirectory(applicationArchive);
					} catch (Throwable th){
						throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
								JeusMessage_Deploy._181), th);
					}

					// determine application name by path
					if(isAppNameAlreadyUsed(applicationNameDetermined)) {
						applicationNameDetermined = applicationDeploymentDescription.getApplicationId() + "/"
						+applicationNameDetermined;
						if (isAppNameAlreadyUsed(applicationNameDetermined)) {
							throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._52,
									applicationNameDetermined));
						}
					}
				}

				// The resolved name is written back before the properties are read, so later steps
				// and the deployer see it.
				applicationDeploymentDescription.setApplicationName(applicationNameDetermined);

				try {
					// read deploy.properties
					if (applicationArchive.contains(DeploymentAdministrator.DEPLOY_PROPERTIES_FILE_NAME)) {
						// Each option below is applied only when the description has not already
						// set it, so values given by the caller win over the archive's file.
						InputStream is = applicationArchive.getEntry(DEPLOY_PROPERTIES_FILE_NAME);
						Properties properties = new Properties();
						properties.load(is);

						// determine the option keep-generated
						String keepgen = properties.getProperty(KEEP_GENERATED);
						// Only the text true or false in any case is accepted; any other value
						// leaves the option unchanged.
						if (!applicationDeploymentDescription.isKeepGenerated()) {
							if (Boolean.TRUE.toString().equalsIgnoreCase(keepgen)
									|| Boolean.FALSE.toString().equalsIgnoreCase(keepgen)) {
								applicationDeploymentDescription.setKeepGenerated(Boolean.parseBoolean(keepgen));
							}
						}

						// determine the option classloading
						String classloading = properties.getProperty(CLASSLOADING);
						// Applies only when class loading was not set explicitly in the
						// description.
						if (!applicationDeploymentDescription.isSetClassLoading()) {
							if (ClassLoading.ISOLATED.toString().equalsIgnoreCase(classloading)
									|| ClassLoading.SHARED.toString().equalsIgnoreCase(classloading)) {
								// Only ISOLATED or SHARED in any case passes this check.
								applicationDeploymentDescription.setClassLoading(ClassLoading.valueOf(classloading.toUpperCase(java.util.Locale.ROOT)));
							}
						}

						// determine the option fast-deploy
						String fastDeploy = properties.getProperty(FAST_DEPLOY);
						// Same rule as keep-generated: only true or false in any case is applied.
						if (!applicationDeploymentDescription.isFastDeploy()) {
							if (Boolean.TRUE.toString().equalsIgnoreCase(fastDeploy)
									|| Boolean.FALSE.toString().equalsIgnoreCase(fastDeploy)) {
								applicationDeploymentDescription.setFastDeploy(Boolean.parseBoolean(fastDeploy));
							}
						}

						// determine the option auto redeploy interval
						String autoRedeployInterval = properties.getProperty(AUTO_REDEPLOY_INTERVAL);
						// A non-positive interval counts as unset; a non-numeric property value is
						// reported and ignored.
						if (applicationDeploymentDescription.getAutoRedeployInterval() <= 0
								&& autoRedeployInterval != null) {
							try {
								Long autoRedeployIntervalLongValue =
										Long.parseLong(autoRedeployInterval);
								applicationDeploymentDescription.setAutoRedeployInterval(
										autoRedeployIntervalLongValue);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						// The archive's security domain is used only when the description names
						// none.
						String securityDomain = properties.getProperty(SECURITY_DOMAIN);
						if (applicationDeploymentDescription.getSecurityDomainName() == null
								&& securityDomain != null) {
							applicationDeploymentDescription.setSecurityDomainName(securityDomain);
						}
					}
				} catch (IOException e) {
				}
			} finally {
				try {
					if (applicationArchive != null) {
						applicationArchive.close();
					}
				} catch (IOException ignored) {
				}
			}
			
			// Directory mode is derived from the final path, which
			// determineGracefulRedeploymentInformation uses to choose how to open the archive.
			File applicationFile = new File(applicationDeploymentDescription.getApplicationPath());
			if (applicationFile.isDirectory()) {
				applicationDeploymentDescription.setDirectoryMode(true);
			} else {
				applicationDeploymentDescription.setDirectoryMode(false);
			}
			
			// determine the option securityDomainName
			String securityDomainNameDetermined = applicationDeploymentDescription.getSecurityDomainName();
			// When security is installed and no domain was found, the default application domain
			// is used.
			if (securityDomainNameDetermined == null && SecurityInstaller.isSecurityInstalled()) {
				applicationDeploymentDescription.setSecurityDomainName(Domain.DEFAULT_APPLICATION_DOMAIN_NAME);
			}
			
		} else {
			// A description without an application path cannot be processed.
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._176,
					applicationDeploymentDescription.getApplicationId()));
		}

		return applicationDeploymentDescription;
	}
	
	/**
	 * Determine the graceful redeployment information of the application to be deployed.
	 * 
	 * @param deploymentDescription deployment information
	 * @return GracefulRedeploymentInformation telling whether the application supports graceful
	 * redeploy, with the application index and application packaged time.
	 */
	@SuppressWarnings("deprecation")
	private GracefulRedeploymentInformation determineGracefulRedeploymentInformation(ApplicationDeploymentDescription deploymentDescription) 
			throws JeusDeploymentException {
		// Opens the application as a directory or jar, following its directory mode, and reads the
		// manifest's Jeus-Use-Graceful-Redeploy attribute; without support, the index and packaged
		// time stay null.
		GracefulRedeploymentInformation redeployInfo = new GracefulRedeploymentInformation();
    	boolean isGracefulRedeployUsed = false;
    	
    	AbstractArchive abstractArchive = null;
		try {
			// Directory mode must already be set in the description, or an exploded application is
			// opened as a jar.
			if (deploymentDescription.isDirectoryMode()) {
				abstractArchive = FileArchiveFactory.openArchiveStatic(deploymentDescription.getApplicationPath());
			} else {
				abstractArchive = JarArchiveFactory.openArchiveStatic(deploymentDescription.getApplicationPath());
			}

			Manifest manifest = abstractArchive.getManifest();
			if (manifest != null) {
		        Attributes attribs = manifest.getMainAttributes();
		        // Boolean.parseBoolean enables graceful support only for true in any case; a
		        // missing attribute or other text means no support.
		        isGracefulRedeployUsed = Boolean.parseBoolean(attribs.getValue("Jeus-Use-Graceful-Redeploy"));
			}
		} catch (IOException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._51), e);
		} finally {
			try {
				if (abstractArchive != null) {
					abstractArchive.close();
				}
			} catch (IOException e) {}
		}
		
		String applicationIndex = null;
		String applicationTime = null;
		if (isGracefulRedeployUsed) {
			// The packaged time is the last modified time of the application, shifted for system applications.
			long fileLMT = new File(deploymentDescription.getApplicationPath()).lastModified();
			// The packaged time is the file's last-modified time in milliseconds; for system
			// applications a fixed offset is added.
			applicationTime = 
					Long.toString(
							(deploymentDescription.isSystemApp())? (fileLMT+716):fileLMT);
						
			Integer applicationIndexAsInteger;
			// The index follows the last one recorded for the application name, wrapping after 99.
			if (applicationNameToIndexMap.containsKey(deploymentDescription.getApplicationName())) {
				// Read here but not stored; updateApplicationNameToIndexMap records the new value
				// only after a successful distribution.
				applicationIndexAsInteger = applicationNameToIndexMap.get(
						deploymentDescription.getApplicationName());
				applicationIndexAsInteger++;
			} else {
				applicationIndexAsInteger = 1;
			}
			
			// Indexes run from 1 to 99; for example a last index of 7 gives "08", and 99 wraps to
			// "01".
			if (applicationIndexAsInteger > 99) {
				applicationIndexAsInteger = 1;
			}
			applicationIndex = String.format("%02d", applicationIndexAsInteger);
		}

		// All three values are set even when unsupported, leaving the index and time null in that
		// case.
		redeployInfo.setIsGracefulRedeploymentSupported(isGracefulRedeployUsed);
		redeployInfo.setApplicationIndex(applicationIndex);
		redeployInfo.setApplicationPackagedTime(applicationTime);
		return redeployInfo;
	}
	
	/**
	 * Prepare the distribution of an application:
	 * 1. Check that an application directory can be listed
	 * 2. Create a new deployer
	 * 3. Determine whether the deployer is able to use the deployed image
	 * 4. Extract the application image to the deployed directory
	 * 
	 * @param deploymentDescription new application deployment description
	 * @param redeployInformation is graceful redeploy supported.
	 * @return a new deployer which contains the application
	 * 
	 * @throws JeusDeploymentException exception occurred when a new deployer cannot be made.
	 */
	private AbstractDeployer prepareDistribution(ApplicationDeploymentDescription deploymentDescription, 
			GracefulRedeploymentInformation redeployInformation, boolean isBootTime, boolean isRedeploy) 
					throws JeusDeploymentException {
		// Builds the deployer and puts its image on disk; any failure undistributes whatever was
		// created and surfaces as a JeusDeploymentException.
		AbstractDeployer deployer = null;
		try {
			File applicationFile = new File(deploymentDescription.getApplicationPath());
			// A directory whose contents cannot be listed (listFiles returns null) is refused
			// before any deployer is made.
			if (applicationFile.isDirectory() && (applicationFile.listFiles() == null)) {
				if (logger.isLoggable(JeusMessage_Deploy._374_LEVEL)) {
					logger.log(JeusMessage_Deploy._374_LEVEL, JeusMessage_Deploy._374, applicationFile);
				}
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(
						JeusMessage_Deploy._374, applicationFile));
			}
	
			// make deployer by application type.
			deployer = makeDeployer(deploymentDescription, redeployInformation, isBootTime, isRedeploy);
			// Decides whether the existing deployed image can be reused; extractApplication then
			// skips extraction when it can.
			deployer.checkDeploymentImageResuable();
			extractApplication(deployer);
			return deployer;
		} catch (Throwable throwable) {
			// Undistributing a partly built deployer releases what it registered; errors from this
			// are ignored so the original cause is reported.
			if (deployer != null) {
				try {
					deployer.undistribute();
				} catch (Exception e) { }
			}

			if (throwable instanceof JeusDeploymentException) {
				throw (JeusDeploymentException) throwable;
			} else {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._27,
						deploymentDescription.getApplicationName()), throwable);
			}
		}
	}
	
	private AbstractDeployer makeDeployer(ApplicationDeploymentDescription deploymentDescription,
										  GracefulRedeploymentInformation redeployInformation, boolean isBootTime,
										  boolean isRedeploy)
			throws Exception {
		// Builds a deployer for the application's type: EAR through earDeployerFactory, EJB and
		// WAR through their factories, CAR and RAR by creating the MBean and deployer together.
		ObjectName j2eeServerName = j2EEServer.getObjectName();
		String applicationName = deploymentDescription.getApplicationName();
		String packagedTime = redeployInformation.getApplicationPackagedTime();
		AbstractDeployer deployer = null;
		if (deploymentDescription.getApplicationType().equals(JeusModuleType.EAR)) {
			try {

				deployer = earDeployerFactory
						.createDeployer(applicationName, packagedTime, j2eeServerName, null, isRedeploy);
				deployer.initialize(deploymentDescription, redeployInformation);
			} catch (InstanceAlreadyExistsException ex) {
				// Outside CTS mode an existing MBean for the name is a deployment error.
				if (!JeusProperties.CTS_ENABLED) {
					throw new JeusDeploymentException(JeusMessageBundles
							.getMessage(JeusMessage_JMX.JMX_40, deploymentDescription.getApplicationName()));
				}

				// Under CTS the exception message is parsed as the ObjectName of the existing
				// MBean; only one named lifecycle_ejb_vehicle is replaced.
				String message = ex.getMessage();
				ObjectName connectorObject = new ObjectName(message); // message contains a name of connector
				if (!connectorObject.getKeyProperty("name").equals("lifecycle_ejb_vehicle")) {
					throw new JeusDeploymentException(JeusMessageBundles
							.getMessage(JeusMessage_JMX.JMX_40, deploymentDescription.getApplicationName()));
				}

				// The existing MBean is undeployed through the MBean server before a fresh
				// application MBean is created under the same name.
				j2EEServer.getMbs().invoke(new ObjectName(message), "undeploy", null, null);

				// The MBean and the deployer point to each other before initialization.
				J2EEApplication mbean = (J2EEApplication) J2EEApplication.createMBean(applicationName,
						packagedTime, j2eeServerName);
				deployer = new EARDeployer(mbean);
				mbean.setDeployer(deployer);
				deployer.initialize(deploymentDescription, redeployInformation);
			}
		} else {
			if (deploymentDescription.getApplicationType().equals(JeusModuleType.EJB)) {
				// Each refusal (engine not used, already on, initialised on startup) is wrapped in
				// a deployment error naming the EJB engine.
				if (ejbModuleDeployerFactory == null) {
					try {
						Server server = Server.getInstance();
						if (!server.isUseEjbEngine()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._503, JeusEngineType.EJB));
						} else if (server.isEjbEngineOn()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._506, JeusEngineType.EJB));
						} else if (server.isEngineInitOnStartup()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._507, JeusEngineType.EJB));
						}
						server.createEngine(JeusEngineType.EJB).startEngine();
					} catch (Exception e) {
						throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._501,
								applicationName, JeusEngineType.EJB), e);
					}
				}
				// The factory field is read again after the engine start; if it is still null
				// here, this call fails.
				deployer = ejbModuleDeployerFactory
						.createDeployer(applicationName, packagedTime, j2eeServerName, null, isRedeploy);
			} else if (deploymentDescription.getApplicationType().equals(JeusModuleType.CAR)) {
				// Client modules and resource adapters need no engine, so their MBean is created
				// first and linked to the new deployer.
				AppClientModule mbean = AppClientModule.createMBean(applicationName, j2eeServerName);
				deployer = new AppClientModuleDeployer(mbean);
				mbean.setDeployer(deployer);
			} else if (deploymentDescription.getApplicationType().equals(JeusModuleType.RAR)) {
				ResourceAdapterModuleInternal mbean = (ResourceAdapterModuleInternal) ResourceAdapterModuleInternal
						.createMBean(applicationName, j2eeServerName);
				deployer = new ResourceAdapterModuleDeployer(mbean);
				mbean.setDeployer(deployer);
			} else if (deploymentDescription.getApplicationType().equals(JeusModuleType.WAR)) {
				// Same engine checks as for EJB, applied to the servlet engine.
				if (webModuleDeployerFactory == null) {
					try {
						Server server = Server.getInstance();
						if (!server.isUseWebEngine()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._503, JeusEngineType.SERVLET));
						} else if (server.isWebEngineOn()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._506, JeusEngineType.SERVLET));
						} else if (server.isEngineInitOnStartup()) {
							throw new JeusServerException(JeusMessageBundles.getMessage(
									JeusMessage_Deploy._507, JeusEngineType.SERVLET));
						}
						server.createEngine(JeusEngineType.SERVLET).startEngine();
					} catch (Exception e) {
						throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._501,
								applicationName, JeusEngineType.SERVLET), e);
					}
				}
				deployer = webModuleDeployerFactory
						.createDeployer(applicationName, packagedTime, j2eeServerName, null, isRedeploy);
			}

			// Only EJB, CAR, RAR and WAR types reach this point with a deployer.
			assert deployer != null;
			// The module URI is the application's file name, so a standalone module is described
			// as a single-module application.
			ModuleDeploymentDescription moduleDeploymentDescription = new ModuleDeploymentDescription();
			moduleDeploymentDescription
					.setModuleUri(FileUtils.getFileNameFromPath(deploymentDescription.getApplicationPath()));
			((ModuleDeployer) deployer)
					.initialize(deploymentDescription, moduleDeploymentDescription, redeployInformation);
		}
		// Set for every type, after initialization.
		deployer.setBootTime(isBootTime);
		return deployer;
	}

	/**
	 * Extracts an archived application into the deployment root unless the deployed image is reused.
	 *
	 * @param deployer
	 *         deployer of the application
	 */
	private void extractApplication(AbstractDeployer deployer) throws JeusDeploymentException {

		// Only archives are extracted; directory applications are used in place.
		ApplicationDeploymentDescription applicationDeploymentDescription = deployer
				.getApplicationDeploymentDescription();

		if (!applicationDeploymentDescription.isDirectoryMode()) {
			try {
				// A reusable deployed image is left as it is, so repeated deployments of an
				// unchanged archive skip extraction.
				if (!deployer.isUseDeployedImage()) {
					extractArchivedApp(applicationDeploymentDescription.getApplicationPath(),
							deployer.getDeploymentRootArchive().getArchiveUri());
				}
			} catch (IOException iOException) {
				// A failed extraction deletes the partly written deployment root before the error
				// is reported.
				if (deployer.getDeploymentRootArchive() != null) {
					deployer.getDeploymentRootArchive().delete();
				}

				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._114,
						applicationDeploymentDescription.getApplicationPath(),
						deployer.getDeploymentRootArchive().getArchiveUri()), iOException);
			}
		}
	}

	/**
	 * Extracts the archive at applicationAbsolutePath into deploymentRootPath, replacing any
	 * existing entry of that name; static so it can be used without the instance.
	 */
	public static void extractArchivedApp(String applicationAbsolutePath, String deploymentRootPath)
			throws IOException, JeusDeploymentException {
		InputJarArchive applicationArchive = null;

		// The root is split into parent and name; for example /x/deployed/app/root gives parent
		// /x/deployed/app and name root.
		String deploymentRootParentDirectory = FileUtils.getParentDirectory(deploymentRootPath);
		String deploymentRootName = FileUtils.getFileNameFromPath(deploymentRootPath);

		try {
			// The archive is cast to InputJarArchive, so a directory path fails the cast; a null
			// result is reported as a missing file.
			applicationArchive = (InputJarArchive) ArchiveHelper.openArchive(applicationAbsolutePath);
			if (applicationArchive == null) {
				throw new RegisteredFileNotFoundException(applicationAbsolutePath);
			}

			FileArchive parentDirectoryArchive = FileArchiveFactory.createArchiveStatic(deploymentRootParentDirectory);
			// Deleting the old root first keeps files from an earlier version from surviving the
			// new extraction.
			if (parentDirectoryArchive.contains(deploymentRootName)) {
				parentDirectoryArchive.deleteEntry(deploymentRootName);
			}
			applicationArchive.extractArchive(parentDirectoryArchive, deploymentRootName);
		} finally {
			try {
				if (applicationArchive != null) {
					applicationArchive.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Registers a deployer for an application id, creating its holder on first use.
	 */
	private void addDeployer(String applicationId, AbstractDeployer deployedObject) {
		DeployerListHolder deployerListHolder = deployersMap.get(applicationId);
		// With an existing holder, the deployer goes to index 0 so it becomes the newest version
		// and any earlier one moves to index 1.
		if (deployerListHolder != null) {
			deployerListHolder.lock.lock();
			try {
				deployerListHolder.deployerList.add(0, deployedObject);
			} finally {
				deployerListHolder.lock.unlock();
			}
		} else {
			deployerListHolder = new DeployerListHolder();
			// putIfAbsent settles a race with another thread creating a holder for the same id;
			// the loser adds to the holder that won.
			DeployerListHolder current = deployersMap.putIfAbsent(applicationId, deployerListHolder);
			if (current != null) {
				deployerListHolder = current;
			}

			deployerListHolder.lock.lock();
			try {
				deployerListHolder.deployerList.add(deployedObject);
			} finally {
				deployerListHolder.lock.unlock();
			}
		}
	}
	
	

	/**
	 * Stores the graceful index as a number, for example "08" as 8, so the next version of the
	 * same name gets 9; without graceful support nothing is stored.
	 */
	private void updateApplicationNameToIndexMap(
			GracefulRedeploymentInformation gracefulRedeploymentInformation,
			ApplicationDeploymentDescription deploymentDescription) {
		if (gracefulRedeploymentInformation != null &&
				gracefulRedeploymentInformation.isGracefulRedeploymentSupported() &&
				gracefulRedeploymentInformation.getApplicationIndex() != null) {
			applicationNameToIndexMap.put(deploymentDescription.getApplicationName(),
					Integer.parseInt(gracefulRedeploymentInformation.getApplicationIndex()));
		}
	}

	/**
	 * Returns the latest deployer or old one in case of redeployment,which is corresponding with the application id.
	 *
	 * @param deploymentDescription
	 *         deployment information
	 *
	 * @return deployer corresponding to the application id.
	 */
	public AbstractDeployer getDeployer(ApplicationDeploymentDescription deploymentDescription) {
		// Returns one deployer for the description's id: with the old-application flag index 1,
		// with the new-application flag index 0, both only when two versions exist; otherwise the
		// newest. For example, with [new, old] the old flag gives old.
		String applicationId = deploymentDescription.getApplicationId();

		if (applicationId == null) {
			return null;
		}

		DeployerListHolder deployerListHolder = deployersMap.get(applicationId);
		if (deployerListHolder == null) {
			return null;
		}
		deployerListHolder.lock.lock();
		try {
			if (deploymentDescription.isFindingOldApplication()) {
				if (deployerListHolder.deployerList.size() > 1) {
					return deployerListHolder.deployerList.get(1);
				}
			} else if (deploymentDescription.isFindingNewApplication()) {
				if (deployerListHolder.deployerList.size() > 1) {
					return deployerListHolder.deployerList.get(0);
				}
			} else {
				if (deployerListHolder.deployerList.isEmpty()) {
					return null;
				}
				return deployerListHolder.deployerList.get(0);
			}
			return null;
		} finally {
			deployerListHolder.lock.unlock();
		}
	}

	/**
	 * Returns the latest deployer or old one in case of redeployment,which is corresponding with the application id.
	 *
	 * @param applicationId
	 *         application id
	 * @return deployer corresponding to the application id.
	 */
	public AbstractDeployer getDeployer(String applicationId) {
		// A fresh description carries no finding flags, so this returns the newest deployer or
		// null.
		ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
		description.setApplicationId(applicationId);
		return getDeployer(description);
	}

	/**
	 * Returns true if the specified application can be deployed. Returns false if it cannot be deployed.
	 *
	 * @param applicationId
	 *         application id
	 * @return true if the specified application can be deployed, false if false.
	 */
	public boolean isDeployable(String applicationId) {
		// Deployable when nothing is registered or the newest deployer is INSTALLED, STOPPING or
		// UNDISTRIBUTING.
		ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
		description.setApplicationId(applicationId);
		AbstractDeployer deployer = getDeployer(description);
		if (deployer == null) {
			return true;
		} else {
			ApplicationState state = deployer.getState();
			switch (state) {
				case INSTALLED:
				case STOPPING:
				case UNDISTRIBUTING:
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Returns true if the specified application can be undeployed. Returns false if it cannot be undeployed.
	 *
	 * @param applicationId
	 *         application id
	 * @return true if the specified application can be undeployed, false if it cannot be undeployed.
	 */
	public boolean isUndeployable(String applicationId) {
		// Undeployable only while the newest deployer is DISTRIBUTING, DISTRIBUTED, STARTING or
		// RUNNING.
		ApplicationDeploymentDescription description = new ApplicationDeploymentDescription();
		description.setApplicationId(applicationId);
		AbstractDeployer deployer = getDeployer(description);
		if (deployer == null) {
			return false;
		} else {
			ApplicationState state = deployer.getState();
			switch (state) {
				case DISTRIBUTING:
				case DISTRIBUTED:
				case STARTING:
				case RUNNING:
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Return a list of clustered applications which have been deployed on this server.
	 *
	 * @return deployers of clustered applications
	 */
	public List<AbstractDeployer> getDeployedClusteredApplications() {
		// Checks only the newest deployer of each id, so an old version during graceful
		// redeployment is not listed.
		List<AbstractDeployer> clusteredApps = new ArrayList<AbstractDeployer>();

		for (DeployerListHolder deployerListHolder : deployersMap.values()) {
			deployerListHolder.lock.lock();
			try {
				if (!deployerListHolder.deployerList.isEmpty()) {
					AbstractDeployer deployer = deployerListHolder.deployerList.get(0);
					if (deployer.isClusteredApplication()) {
						clusteredApps.add(deployer);
					}
				}
			}
			finally {
				deployerListHolder.lock.unlock();
			}
		}

		return clusteredApps;
	}

	/**
	 * Returns true when the newest deployer of some id already uses the name, or when another
	 * distribution reserved it; a false result reserves the name until postDistribute.
	 */
	private boolean isAppNameAlreadyUsed(String appName) {
		// A check where the application name of this application exists.
		for (String id : deployersMap.keySet()) {
			// Each holder is checked under its own lock; a match leaves the lock through the
			// finally before returning true.
			DeployerListHolder deployerListHolder = deployersMap.get(id);

			deployerListHolder.lock.lock();
			try {
				if (deployerListHolder.deployerList.isEmpty())
					continue;

				AbstractDeployer deployer = deployerListHolder.deployerList.get(0);
				if (appName.equals(deployer.getApplicationName()) == false) {
					continue;
				}
			}
			finally {
				deployerListHolder.lock.unlock();
			}

			return true;
		}

		// putIfAbsent returns null only for the first caller, so two concurrent distributions
		// cannot both claim the same free name.
		return (appNameFenceMap.putIfAbsent(appName, dummy) != null);
	}

	/**
	 * Clears every reservation, including those of distributions still running in other threads.
	 */
	public void postDistribute() {
		appNameFenceMap.clear();
	}
	
	/**
	 * Returns the TargetModuleID of the deployed application, or null if the application is not deployed.
	 *
	 * @param applicationDeploymentDescription
	 *         deployment information
	 * @return TargetModuleID
	 */
	public TargetModuleID getTargetModuleID(ApplicationDeploymentDescription applicationDeploymentDescription) {
		// Uses the description's finding flags to pick which version's module id is returned.
		AbstractDeployer deployer = getDeployer(applicationDeploymentDescription);
		if (deployer != null) {
			return deployer.getTargetModuleID();
		}
		return null;
	}

	/**
	 * A null type lists the newest deployer of every application.
	 */
	public Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType) throws Exception {
		ArrayList<TargetModuleID> list = new ArrayList<TargetModuleID>();
		for (AbstractDeployer app : getSpecificTypeApplications(moduleType)) {
			list.add(app.getTargetModuleID());
		}

		return list;
	}

	/**
	 * Uses the same newest-deployer selection as getAvailableModules, keeping those not RUNNING.
	 */
	public Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType) throws Exception {
		ArrayList<TargetModuleID> list = new ArrayList<TargetModuleID>();
		for (AbstractDeployer app : getSpecificTypeApplications(moduleType)) {
			if (app.getState() != ApplicationState.RUNNING) {
				list.add(app.getTargetModuleID());
			}
		}

		return list;
	}

	/**
	 * Same selection, keeping only RUNNING deployers.
	 */
	public Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType) throws Exception {
		ArrayList<TargetModuleID> list = new ArrayList<TargetModuleID>();
		for (AbstractDeployer app : getSpecificTypeApplications(moduleType)) {
			if (app.getState() == ApplicationState.RUNNING) {
				list.add(app.getTargetModuleID());
			}
		}

		return list;
	}

	/**
	 * Only index 0 of each holder is considered; a null type matches every deployer.
	 */
	private List<AbstractDeployer> getSpecificTypeApplications(JeusModuleType type) {
		List<AbstractDeployer> deployers = new ArrayList<AbstractDeployer>();
		for (DeployerListHolder deployerListHolder : deployersMap.values()) {
			deployerListHolder.lock.lock();
			try {
				if (!deployerListHolder.deployerList.isEmpty()) {
					AbstractDeployer deployer = deployerListHolder.deployerList.get(0);
					if (type == null) {
						deployers.add(deployer);
					} else if (deployer.getModuleType().equals(type)) {
						deployers.add(deployer);
					}
				}
			}
			finally {
				deployerListHolder.lock.unlock();
			}
		}

		return deployers;
	}

	/**
	 * Builds a map from application id to deployers. The first filter set wins: id, then type,
	 * then state; a null description means no filter. System applications are left out.
	 */
	public Map<String, List<AbstractDeployer>> getAvailableDeployers(ApplicationDeploymentDescription description) {
		if (description == null) {
			description = new ApplicationDeploymentDescription();
		}

		String applicationIDToGet = description.getApplicationId();
		JeusModuleType applicationType = description.getApplicationType();
		ApplicationState applicationState = description.getApplicationState();

		// A new map is returned, so callers can keep it after the holders' locks are released.
		Map<String, List<AbstractDeployer>> deployersSnapshot = new HashMap<String, List<AbstractDeployer>>();
		for (DeployerListHolder deployerListHolder : deployersMap.values()) {
			deployerListHolder.lock.lock();
			try {
				if (!deployerListHolder.deployerList.isEmpty()) {
					for (AbstractDeployer deployer : deployerListHolder.deployerList) {
						// With an id, every version registered for it is included; otherwise only
						// the first matching deployer per id is kept, so with [new, old] only new
						// appears.
						if (applicationIDToGet != null) {
							if (applicationIDToGet.equals(deployer.getApplicationID())) {
								addDeployerOrNot(applicationIDToGet, deployer, deployersSnapshot);
							}
						} else if (applicationType != null) {
							if (applicationType.equals(deployer.getModuleType())) {
								addDeployerOrNot(applicationIDToGet, deployer, deployersSnapshot);
							}
						} else if (applicationState != null) {
							if (applicationState.equals(deployer.getState())) {
								addDeployerOrNot(applicationIDToGet, deployer, deployersSnapshot);
							}
						} else {
							addDeployerOrNot(applicationIDToGet, deployer, deployersSnapshot);
						}
					}
				}
			}
			finally {
				deployerListHolder.lock.unlock();
			}
		}
		return deployersSnapshot;
	}

	/**
	 * Adds the deployer under its id unless its application is a system application; without a
	 * target id, later deployers for an id already in the map are skipped.
	 */
	private void addDeployerOrNot(String targetApplicationID, AbstractDeployer deployer, Map<String, List<AbstractDeployer>> deployersSnapshot) {
		String applicationIDToAdd = deployer.getApplicationID();
		List<AbstractDeployer> deployers;
		ApplicationDeploymentDescription deploymentDescription;
		if (targetApplicationID != null) {
			if (targetApplicationID.equals(applicationIDToAdd)) {
				deployers = deployersSnapshot.get(applicationIDToAdd);
				if (deployers == null) {
					deployers = new ArrayList<AbstractDeployer>();
					deploymentDescription = deployer.getApplicationDeploymentDescription();
					// A system application's first deployer creates no entry, so the map never
					// holds an empty list for it.
					if (!deploymentDescription.isSystemApp()) {
						deployersSnapshot.put(applicationIDToAdd, deployers);
						deployers.add(deployer);
					}
				} else {
					deployers.add(deployer);
				}
			}
		} else {
			deployers = deployersSnapshot.get(applicationIDToAdd);
			if (deployers == null) {
				deployers = new ArrayList<AbstractDeployer>();
				deploymentDescription = deployer.getApplicationDeploymentDescription();
				if (!deploymentDescription.isSystemApp()) {
					deployersSnapshot.put(applicationIDToAdd, deployers);
					deployers.add(deployer);
				}
			}
		}
	}

	/**
	 * Only a RUNNING application is stopped; an unknown id raises a NullPointerException that is
	 * caught and logged like any other failure.
	 */
	public void suspendApplication(ApplicationDeploymentDescription deploymentDescription) {
		AbstractDeployer deployer = getDeployer(deploymentDescription.getApplicationId());
		try {
			if (deployer.getState() == ApplicationState.RUNNING) {
				deployer.stop();
			}
		} catch (Exception e) {
			logger.log(JeusMessage_Deploy._30_LEVEL, JeusMessage_Deploy._30,
					deploymentDescription.getApplicationId(), e);
		}
	}

	/**
	 * Shuts the newest deployer down and removes its whole holder; errors, including an unknown
	 * id, are logged instead of thrown.
	 */
	public void shutdownApplication(ApplicationDeploymentDescription deploymentDescription, long shutdownTimeout) {
		AbstractDeployer deployer = getDeployer(deploymentDescription.getApplicationId());
		try {
			if (deployer == null) {
				throw new ApplicationNotExistException();
			}
			// The timeout is narrowed to int; values above Integer.MAX_VALUE wrap.
			deployer.shutdown((int)shutdownTimeout);
			// The holder is dropped only after shutdown returns; on an exception it stays
			// registered.
			deployersMap.remove(deploymentDescription.getApplicationId());
		} catch (Exception e) {
			logger.log(JeusMessage_Deploy._30_LEVEL, JeusMessage_Deploy._30,
					deploymentDescription.getApplicationId(), e);
		}
	}
	
	/**
	 * Unlike shutdownApplication, the lookup uses the description's finding flags, and the
	 * deployer is stopped before shutdown.
	 */
	public void shutdownSystemApp(ApplicationDeploymentDescription deploymentDescription) {
		AbstractDeployer deployer = getDeployer(deploymentDescription);
		try {
			if (deployer == null) {
				throw new ApplicationNotExistException();
			}
			
			deployer.stop();
			deployer.shutdown();
			deployersMap.remove(deploymentDescription.getApplicationId());
		} catch (Exception e) {
			logger.log(JeusMessage_Deploy._30_LEVEL, JeusMessage_Deploy._30,
					deploymentDescription.getApplicationId(), e);
		}
	}
	
	/**
	 * Only EJB module deployers wait; other types, or no deployer, return at once.
	 */
	public void waitUntilEjbRequestDone(ApplicationDeploymentDescription deploymentDescription, long remainedTimeout) {
		AbstractDeployer deployer = getDeployer(deploymentDescription.getApplicationId());
		if(deployer instanceof EJBModuleDeployer) {
			EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) deployer;
			ejbModuleDeployer.waitUntilEjbRequestDone(remainedTimeout);
		}
	}

	/**
	 * Pairs a deployer list with the lock that guards every read and write of it.
	 */
	private class DeployerListHolder {
		/**
		 * A fair lock grants waiting threads the lock in arrival order.
		 */
		private final ReentrantLock lock = new ReentrantLock(true);

		/**
		 * For applications, index 0 is the newest version; library deployers are appended.
		 */
		private final List<AbstractDeployer> deployerList = new ArrayList<AbstractDeployer>();
	}

	/**
	 * Until this is called, EJB deployments try to start the EJB engine first.
	 */
	public void setEjbModuleDeployerFactory(DeployerFactory factory) {
		this.ejbModuleDeployerFactory = factory;
	}

	/**
	 * A failed engine start becomes an IllegalStateException; otherwise the field is returned as
	 * it is after the engine starts.
	 */
	public DeployerFactory getEjbModuleDeployerFactory() {
		if (ejbModuleDeployerFactory == null) {
			try {
				createAndStartEjbEngine();
			} catch (Exception e) {
				throw new IllegalStateException(
						ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._182, e));
			}
		}

		return ejbModuleDeployerFactory;
	}

	/**
	 * Until this is called, WAR deployments try to start the servlet engine first.
	 */
	public void setWebModuleDeployerFactory(DeployerFactory factory) {
		this.webModuleDeployerFactory = factory;
	}

	/**
	 * Same lazy engine start as the EJB getter, for the servlet engine.
	 */
	public DeployerFactory getWebModuleDeployerFactory() {
		if (webModuleDeployerFactory == null) {
			try {
				createAndStartWebEngine();
			} catch (Exception e) {
				throw new IllegalStateException(
						ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._182, e));
			}
		}

		return webModuleDeployerFactory;
	}

	/**
	 * Refuses when the server does not use the web engine, when it is already on, or when engines
	 * initialise at startup.
	 */
	private void createAndStartWebEngine() throws Exception {
		Server server = Server.getInstance();

		if (!server.isUseWebEngine()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Deploy._503,
					JeusEngineType.SERVLET));
		} else if (server.isWebEngineOn()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(
					JeusMessage_Deploy._506, JeusEngineType.SERVLET));
		} else if (server.isEngineInitOnStartup()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(
					JeusMessage_Deploy._507, JeusEngineType.SERVLET));
		}

		server.createEngine(JeusEngineType.SERVLET).startEngine();
	}

	/**
	 * Same checks as createAndStartWebEngine, for the EJB engine.
	 */
	private void createAndStartEjbEngine() throws Exception {
		Server server = Server.getInstance();

		if (!server.isUseEjbEngine()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Deploy._503,
					JeusEngineType.EJB));
		} else if (server.isEjbEngineOn()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(
					JeusMessage_Deploy._506, JeusEngineType.EJB));
		} else if (server.isEngineInitOnStartup()) {
			throw new JeusServerException(JeusMessageBundles.getMessage(
					JeusMessage_Deploy._507, JeusEngineType.EJB));
		}

		server.createEngine(JeusEngineType.EJB).startEngine();
	}

	/**
	 * Returns the first deployer of the library's version holder, or null when the id, version or
	 * deployer is missing.
	 */
	public LibraryDeployer getLibraryDeployer(String libraryId, String version) {
		if (libraryId == null) {
			return null;
		}

		CopyOnWriteHighestVersionObjectMap<DeployerListHolder> deployerListHolderMap
				= libraryDeployerMap.get(libraryId);
		if (deployerListHolderMap == null) {
			return null;
		}

		DeployerListHolder deployerListHolder;
		// A null version means the highest registered version.
		if (version == null) {
			deployerListHolder = deployerListHolderMap.getHighestVersionObject();
		} else {
			deployerListHolder = deployerListHolderMap.get(version);
		}

		if (deployerListHolder == null) {
			return null;
		}

		deployerListHolder.lock.lock();
		try {
			if (deployerListHolder.deployerList.isEmpty()) {
				return null;
			}

			return (LibraryDeployer) deployerListHolder.deployerList.get(0);
		} finally {
			deployerListHolder.lock.unlock();
		}
	}

	/**
	 * Like distribute, this entry point releases name reservations afterwards.
	 */
	public AbstractDeployer distributeLib(LibraryDeploymentDescription deploymentDescription) throws Exception {
		try {
			return distributeLib(deploymentDescription, false);
		} finally {
			postDistribute();
		}
	}

	/**
	 * Unlike an application, a library is started immediately after it is distributed and
	 * registered.
	 */
	public AbstractDeployer distributeLib(LibraryDeploymentDescription deploymentDescription,
			boolean isBootTime) throws Exception {
		
		LibraryDeploymentDescription descriptionDetermined = deploymentDescription;
		AbstractDeployer deployer = null;

		if (logger.isLoggable(JeusMessage_Deploy._698_LEVEL)) {
			logger.log(JeusMessage_Deploy._698_LEVEL, JeusMessage_Deploy._698,
					deploymentDescription.getLibraryId(), deploymentDescription.getVersion());
		}

		// If an library with same library id is being deployed now, throw Exception.
		if (distributeLibFenceMap.putIfAbsent(
				getUniqueLibraryId(descriptionDetermined.getLibraryId(), descriptionDetermined.getVersion()), dummy) != null) {
			// The fence key is libraryId#version, so two versions of one library can be
			// distributed at the same time.
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Deploy._699, deploymentDescription.getLibraryId()));
		}

		// determineLibraryDeploymentDescription updates and returns the same object without
		// changing its version, so the finally removes the same key that was taken.
		try {
			try {
				// If an library with the same library id already exists, then throw Exception.
				if (getLibraryDeployer(
						deploymentDescription.getLibraryId(),
						deploymentDescription.getVersion()) != null) {
					throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
							JeusMessage_Deploy._700, deploymentDescription.getLibraryId()));
				}

				// To not download the library file, this method must be invoked with isBootTime=true.
				if (!isBootTime) {
					// Sets the library path and fetches the library from the DAS when needed.
					downloadLibFile(deploymentDescription, false, true);
				}

				// Resolves a relative library path and checks that the library can be opened.
				descriptionDetermined = determineLibraryDeploymentDescription(deploymentDescription);
				deployer = makeLibraryDeployer(descriptionDetermined, isBootTime, false);

			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Deploy._701_LEVEL)) {
					logger.log(JeusMessage_Deploy._701_LEVEL, JeusMessage_Deploy._701,
							deploymentDescription.getLibraryId(), e);
				}
				throw e;
			}

			// Distribute the library and add the deployer.
			deployer.distribute();
			// Registration follows a successful distribute, so a failed distribute leaves nothing
			// in libraryDeployerMap.
			addLibraryDeployer(descriptionDetermined.getLibraryId(), 
					descriptionDetermined.getVersion(), deployer);

			if (logger.isLoggable(JeusMessage_Deploy._728_LEVEL)) {
				logger.log(JeusMessage_Deploy._728_LEVEL, JeusMessage_Deploy._728,
						deploymentDescription.getLibraryId(), deploymentDescription.getVersion());
			}

			// If start fails, the library stays distributed and registered.
			deployer.start();
			return deployer;
		} finally {
			// OK or Not, It must finished distributing
			distributeLibFenceMap.remove(
					getUniqueLibraryId(descriptionDetermined.getLibraryId(), descriptionDetermined.getVersion()));
		}
	}

	/**
	 * If TAR and DAS are in the same machine, the method does not perform file download, since two servers
	 * share the same file system. In other cases, downloading a library from DAS to TAR is performed.
	 *
	 * @param libraryDeploymentDescription
	 *         deployment information
	 * 
	 * @return true if modified file is downloaded successfully, otherwise false.
	 * @throws Exception occurred when the file is not downloaded
	 */
	public boolean downloadLibFile(LibraryDeploymentDescription libraryDeploymentDescription,
			boolean isBootTime, boolean needToDownload) throws Exception {
		// Sets the library path in the description to what this server must use, and returns
		// whether a library was received; independent mode returns true without downloading.
		String libraryId	= libraryDeploymentDescription.getLibraryId();
		DomainContext domainCtx	= JeusEnvironment.currentDomain();
		ServerContext serverCtx = JeusEnvironment.currentServerContext();

		String dasLibraryPath = libraryDeploymentDescription.getDasPath();
		File libraryDir = new File(dasLibraryPath);

		// Backslashes are normalised so the last path segment becomes the local directory name, as
		// in downloadAppFile.
		String libPath = dasLibraryPath.replace("\\", "/");
		int fileNameIdx = libPath.lastIndexOf("/");

		String libraryDirName;
		if (fileNameIdx > 0) {
			libraryDirName = libPath.substring(fileNameIdx + 1);
		} else {
			libraryDirName = libraryDir.getName();
		}

		// Only the last directory level is created, and the result is not checked.
		File downloadDir = new File(domainCtx.getDownloadedLibDirName());
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}

		// An independent server uses a shared or existing DAS path, then an earlier downloaded
		// copy; with neither, the call fails.
		if (serverCtx.isIndependentMode()) {
			if (libraryDeploymentDescription.isShared()) {
				libraryDeploymentDescription.setLibraryPath(dasLibraryPath);
			} else if (libraryDir.exists()) {
				if (logger.isLoggable(JeusMessage_Deploy._129_LEVEL)) {
					logger.log(JeusMessage_Deploy._129_LEVEL, JeusMessage_Deploy._129, JeusEnvironment.getCurrentServerName());
				}
				libraryDeploymentDescription.setLibraryPath(dasLibraryPath);
			} else {
				String downloadedPath = domainCtx.getDownloadedLibDirName() + File.separator +
						libraryId + File.separator + libraryDirName;

				File downloadedFile = new File(downloadedPath);

				if (downloadedFile.exists()) {
					if (logger.isLoggable(JeusMessage_Deploy._130_LEVEL)) {
						logger.log(JeusMessage_Deploy._130_LEVEL, JeusMessage_Deploy._130, libraryId);
					}
					libraryDeploymentDescription.setLibraryPath(downloadedPath);
				} else {
					throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
							JeusMessage_Deploy._702));
				}
			}
			return true;
		}

		// The admin server reads the library from its DAS path.
		if (serverCtx.isAdminServer()) {
			if (logger.isLoggable(JeusMessage_Deploy._132_LEVEL)) {
				logger.log(JeusMessage_Deploy._132_LEVEL, JeusMessage_Deploy._132, serverCtx.getServerName());
			}
			libraryDeploymentDescription.setLibraryPath(dasLibraryPath);
			return false;
		}

		// A shared library is read from the same path on every server.
		if (libraryDeploymentDescription.isShared()) {
			if (logger.isLoggable(JeusMessage_Deploy._703_LEVEL)) {
				logger.log(JeusMessage_Deploy._703_LEVEL, JeusMessage_Deploy._703);
			}
			libraryDeploymentDescription.setLibraryPath(dasLibraryPath);
			return false;
		}

		// Both hosts are resolved to InetAddress, so different names for one machine count as the
		// same host.
		JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
		String currentServerName = JeusEnvironment.getCurrentServerName();
		String dasName = configurationRoot.getDomainDescriptor().getAdminServerName();
		HostInfo dasHostInfo = serverCtx.getServerHostInfo(dasName);
		HostInfo localHostInfo = serverCtx.getLocalServerHostInfo();
		InetAddress dasAddress = NetworkConstants.getByName(dasHostInfo.getHostname());
		InetAddress localAddress = NetworkConstants.getByName(localHostInfo.getHostname());

		if (logger.isLoggable(JeusMessage_Deploy._508_LEVEL)) {
			logger.log(JeusMessage_Deploy._508_LEVEL, JeusMessage_Deploy._508,
					new Object[]{dasName, dasHostInfo, dasAddress, currentServerName, localHostInfo, localAddress});
		}

		// If the current server is in the same machine with DAS.
		if (localAddress.equals(dasAddress)) {
			if (logger.isLoggable(JeusMessage_Deploy._134_LEVEL)) {
				logger.log(JeusMessage_Deploy._134_LEVEL, JeusMessage_Deploy._134, dasName,
						dasHostInfo, currentServerName, localHostInfo);
			}

			// On the same machine the DAS path is used and nothing is transferred.
			libraryDeploymentDescription.setLibraryPath(dasLibraryPath);
			return false;
		}

		// Remote libraries are placed at <downloaded lib dir>/<library id>/<last path segment>.
		String destinationPath = domainCtx.getDownloadedLibDirName() + File.separator +
				libraryId + File.separator + libraryDirName;

		libraryDeploymentDescription.setLibraryPath(destinationPath);

		// The path is already set, so a caller passing false only learns where the library would
		// be.
		if (needToDownload == false) {
			return false;
		}

		// The boot-time flag is passed to the synchronizer along with the DAS host and current
		// subject.
		FileSynchronizer fileSynchronizer = FileSynchronizer
				.getInstance(dasHostInfo, SecurityCommonService.getCurrentSubject(),
						isBootTime);

		boolean result = fileSynchronizer.receiveLibrary(dasLibraryPath,
				destinationPath, libraryId, libraryDeploymentDescription.getVersion());
		return result;
	}

	/**
	 * Registers a library deployer under its id and version, creating the per-version map and
	 * holder on first use.
	 */
	private void addLibraryDeployer(String libraryId, String version, AbstractDeployer deployedObject) {
		CopyOnWriteHighestVersionObjectMap<DeployerListHolder> deployerListHolderMap
				= libraryDeployerMap.get(libraryId);
		// putIfAbsent settles a race between threads creating the map for the same library id.
		if (deployerListHolderMap == null) {
			deployerListHolderMap = new CopyOnWriteHighestVersionObjectMap<DeployerListHolder>();
			CopyOnWriteHighestVersionObjectMap<DeployerListHolder> current = libraryDeployerMap.putIfAbsent(libraryId, deployerListHolderMap);
			if (current != null) {
				deployerListHolderMap = current;
			}
		}

		// Library deployers are appended; getLibraryDeployer always returns index 0.
		DeployerListHolder deployerListHolder = deployerListHolderMap.get(version);

		if (deployerListHolder != null) {
			deployerListHolder.lock.lock();
			try {
				deployerListHolder.deployerList.add(deployedObject);
			} finally {
				deployerListHolder.lock.unlock();
			}
		} else {
			deployerListHolder = new DeployerListHolder();

			// A holder registered by another thread in the meantime is used instead of the new
			// one.
			DeployerListHolder currentHolder = deployerListHolderMap.putIfAbsent(version, deployerListHolder);
			if (currentHolder == null) {
				currentHolder = deployerListHolder;
			}

			currentHolder.lock.lock();
			try {
				currentHolder.deployerList.add(deployedObject);
			} finally {
				currentHolder.lock.unlock();
			}
		}
	}

	/**
	 * Determine the library path of the library to be deployed and check that it can be opened.
	 * 
	 * @param libraryDeploymentDescription deployment information
	 * @return the given deployment information, updated
	 */
	public LibraryDeploymentDescription determineLibraryDeploymentDescription(
			LibraryDeploymentDescription libraryDeploymentDescription) throws JeusDeploymentException {

		// Without a version, the last segment of the DAS path stands in for it; for example
		// /libs/log/2.0 gives 2.0. It is used only to build a relative path here.
		String libraryVersion = libraryDeploymentDescription.getVersion();
		if (libraryVersion == null) {
			// Backslashes are normalised before the last segment is taken.
			String dasLibraryPath = libraryDeploymentDescription.getDasPath();
			File libraryDir = new File(dasLibraryPath);

			String libPath = dasLibraryPath.replace("\\", "/");
			int fileNameIdx = libPath.lastIndexOf("/");

			if (fileNameIdx > 0) {
				libraryVersion = libPath.substring(fileNameIdx + 1);
			} else {
				libraryVersion = libraryDir.getName();
			}
		}

		String libraryPath = libraryDeploymentDescription.getLibraryPath();
		File libraryFile;

		if (libraryPath != null) {
			libraryFile = new File(libraryPath);
		} else {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Deploy._705, libraryDeploymentDescription.getLibraryId()));
		}

		// A relative library path is replaced by <downloaded lib dir>/<library id>/<version>.
		if (!libraryFile.isAbsolute()) {
			String libraryId = libraryDeploymentDescription.getLibraryId();

			libraryPath = JeusEnvironment.currentDomain().getDownloadedLibDirName() +
					File.separator + libraryId + File.separator + libraryVersion;

			libraryFile = new File(libraryPath);
			libraryDeploymentDescription.setLibraryPath(libraryPath);
		}

		if (libraryFile.exists() == false) {
			throw new RegisteredFileNotFoundException(ErrorMsgManager.getLocalizedString(
					JeusMessage_Deploy._704, new Object[]{libraryDeploymentDescription.getLibraryId(), libraryPath}));
		}

		// The archive is opened only to prove it can be read, then closed at once.
		AbstractArchive libraryArchive = null;
		try {
			// Read library archive.
			libraryArchive = ArchiveHelper.openArchive(libraryDeploymentDescription.getLibraryPath());
		} catch (IOException e) {
			throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._177,
					libraryDeploymentDescription.getLibraryPath()), e);
		} finally {
			try {
				if (libraryArchive != null) {
					libraryArchive.close();
				}
			} catch (IOException ignored) {
			}
		}

		return libraryDeploymentDescription;
	}

	/**
	 * Creates the library's MBean, links it with a new LibraryDeployer and initialises the
	 * deployer from the description.
	 */
	private AbstractDeployer makeLibraryDeployer(
			LibraryDeploymentDescription deploymentDescription, boolean isBootTime, boolean isRedeploy)
					throws Exception {
		ObjectName j2eeServerName = j2EEServer.getObjectName();
		String libraryId = deploymentDescription.getLibraryId();

		LibraryModule libraryModule
				= LibraryModule.createMBean(libraryId, deploymentDescription.getVersion(), j2eeServerName); 
		LibraryDeployer deployer = new LibraryDeployer(libraryModule);
		libraryModule.setDeployer(deployer);
		deployer.initialize(deploymentDescription);

		deployer.setBootTime(isBootTime);
		return deployer;
	}

	/**
	 * Forms the fence key; a null version appears as the text null, for example lib#null.
	 */
	private static String getUniqueLibraryId(String libraryId, String version) {
		return libraryId + "#" + version;
	}

	/**
	 * An undistribute failure is logged, not thrown; the deployer and the server's library entry
	 * are removed either way.
	 */
	public void undeployLibrary(LibraryDeploymentDescription libraryDeploymentDescription) throws Exception {
		String id = libraryDeploymentDescription.getLibraryId();
		String version = libraryDeploymentDescription.getVersion();

        // A null version selects the highest registered version.
        LibraryDeployer deployer = getLibraryDeployer(
                libraryDeploymentDescription.getLibraryId(),
                libraryDeploymentDescription.getVersion());

        if (deployer == null) {
			throw new NoSuchLibraryException(JeusMessageBundles.getMessage(
					JeusMessage_Deploy._722,
					libraryDeploymentDescription.getLibraryId(),
					libraryDeploymentDescription.getVersion()));
		}

		try {
			deployer.undistribute();
			if (logger.isLoggable(JeusMessage_Deploy._730_LEVEL)) {
				logger.log(JeusMessage_Deploy._730_LEVEL, JeusMessage_Deploy._730,
						id, version);
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Deploy._731_LEVEL)) {
				logger.log(JeusMessage_Deploy._731_LEVEL, JeusMessage_Deploy._730,
						id, version, e);
			}
		} finally {
			// removeLibraryDeployer writes a resolved version back into a description that had
			// none, so the server's removal just after sees the same version.
			removeLibraryDeployer(libraryDeploymentDescription, deployer);

			// Remove library description from the server's library table.
			Server server = Server.getInstance();
			server.removeLibrary(libraryDeploymentDescription);
		}
	}

	/**
	 * Removes the whole version entry of the library, and the library id when no version remains.
	 */
	private void removeLibraryDeployer(LibraryDeploymentDescription libraryDeploymentDescription,
			LibraryDeployer toBeRemoved) {

		if (toBeRemoved == null) {
			return;
		}

		CopyOnWriteHighestVersionObjectMap<DeployerListHolder> deployerListHolderMap
			= libraryDeployerMap.get(libraryDeploymentDescription.getLibraryId());

		// A missing version is resolved to the highest registered one and stored in the
		// description.
		if (libraryDeploymentDescription.getVersion() == null) {
			libraryDeploymentDescription.setVersion(deployerListHolderMap.getHighestVersion());
		}

		// Drops the holder for that version; the id entry goes too once no version is left.
		deployerListHolderMap.remove(libraryDeploymentDescription.getVersion());
		if (deployerListHolderMap.isEmpty()) {
			libraryDeployerMap.remove(libraryDeploymentDescription.getLibraryId());
		}
	}
}
