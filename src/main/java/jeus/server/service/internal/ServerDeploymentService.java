/*
 * Server-wide deployment service, kept as one eagerly built singleton, that checks a resource
 * permission and then hands application and library lifecycle steps to the shared
 * DeploymentAdministrator. Per-application distribute, start, stop and undeploy catch failures
 * into a ServerDeploymentResult instead of throwing, and deploy chains distribute then start and
 * rethrows the recorded exception. The Map-taking variants either loop over those single-item
 * methods on the calling thread or submit one ConcurrentDeployTask per entry to a lazily created
 * thread pool. The results come back in submission order. startService installs the Weld singleton
 * provider and stopService resets it.
 */
package jeus.server.service.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.cdi.weld.ACLSingletonProvider;
import jeus.deploy.ApplicationAlreadyExistsException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.LibraryAlreadyExistsException;
import jeus.deploy.ServerDeploymentResult;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.LibraryDeployer;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.DeployedLibraryInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.JMXManagerException;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerPermissions;
import jeus.server.Server;
import jeus.server.constant.ServerActions;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;

import org.jboss.weld.bootstrap.api.SingletonProvider;

public class ServerDeploymentService extends JEUSService
		implements ServerDeploymentServiceMBean, JeusLifeCycleService {

	/**
	 * Built at class load, so getInstance never returns null and createMBean registers this same
	 * object.
	 */
	private static final ServerDeploymentService instance = new ServerDeploymentService();

	/**
	 * Shared by every operation below; it holds the per-application and per-library deployers that
	 * the duplicate checks and state queries look up.
	 */
	private static final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();

	/**
	 * The permission fields stay null until makePermissions runs; the operations below pass one of
	 * them to checkPermissionWithRuntimeException before doing any work.
	 */
	private ResourcePermission appInfoPermission;

	private ResourcePermission deployPermission;

	private ResourcePermission undeployPermission;

	private ResourcePermission distributePermission;

	private ResourcePermission startAppPermission;

	private ResourcePermission stopAppPermission;

	private ResourcePermission redeployPermission;
	
	private ResourcePermission libInfoPermission;

	private ResourcePermission deployLibPermission;

	private ResourcePermission undeployLibPermission;

	private ResourcePermission distributeLibPermission;

	private ResourcePermission startLibPermission;

	private ResourcePermission stopLibPermission;

	private ResourcePermission redeployLibPermission;

	public static ServerDeploymentService getInstance() {
		return instance;
	}

	/**
	 * Delegates to the inherited five-argument overload on the singleton, registering under type
	 * "JeusService" with the parentKeyMap inherited from JEUSService.
	 */
	public void createMBean(String srvName, ObjectName parent)
			throws InstanceAlreadyExistsException, IOException {
		instance.createMBean(srvName, "JeusService", parent, parentKeyMap,
				"ServerDeploymentService");
	}

	@Override
	protected String initPermissionName() throws JMXManagerException {
		// Permission names are derived from the current server's name, so the checks below are
		// scoped to this server rather than to the domain.
		return JeusServerPermissions.getPermissionName(JeusEnvironment
				.currentServerContext().getServerName());
	}

	@Override
	protected void makePermissions() {
		// The superclass permissions are built first, and permissionName must already be set
		// because every server-scoped permission below is made from it.
		super.makePermissions();
		appInfoPermission = PermissionMaker.makeResourcePermission(
				permissionName, "application-info");
		deployPermission = PermissionMaker.makeResourcePermission(
				permissionName, "deploy-application");
		undeployPermission = PermissionMaker.makeResourcePermission(
				permissionName, "undeploy-application");
		distributePermission = PermissionMaker.makeResourcePermission(
				permissionName, "distribute-application");
		startAppPermission = PermissionMaker.makeResourcePermission(
				permissionName, "start-application");
		stopAppPermission = PermissionMaker.makeResourcePermission(
				permissionName, "stop-application");
		// Redeploy is scoped to the domain permission name rather than the server's, so granting
		// server-level rights alone does not allow it.
		redeployPermission = PermissionMaker.makeResourcePermission(JeusServerPermissions.getDomainPermissionName(),
				"redeploy-application");
		
		libInfoPermission = PermissionMaker.makeResourcePermission(
				permissionName, "library-info");
		deployLibPermission = PermissionMaker.makeResourcePermission(
				permissionName, "deploy-library");
		undeployLibPermission = PermissionMaker.makeResourcePermission(
				permissionName, "undeploy-library");
		// Library redeploy is also domain-scoped, matching the application redeploy permission.
		redeployLibPermission = PermissionMaker.makeResourcePermission(
				JeusServerPermissions.getDomainPermissionName(),
				"redeploy-library");
	}

	public String getJeusType() {
		return "ServerDeploymentService";
	}

	public void startService() throws JeusException {
		// Installs the ACL-based provider as Weld's global SingletonProvider; this must happen
		// before any CDI-enabled application is deployed, and stopService undoes it.
		SingletonProvider.initialize(new ACLSingletonProvider());
	}

	public void stopService() throws JeusException {
		SingletonProvider.reset();
	}

	public boolean isStartOnBoot() {
		return true;
	}

	/**
	 * Has no effect; isStartOnBoot always reports true.
	 */
	public void setStartOnBoot(boolean start) {

	}

	public String getServiceName() {
		return ServerDeploymentService.class.getName();
	}

	public void deploy(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		// deploy checks deployPermission, and distribute and start then check their own
		// permissions, so the caller needs all three.
		SecurityCommonService.checkPermissionWithRuntimeException(deployPermission);

		// Distribute runs first because start needs the deployer that distribute registers with
		// the administrator.
		ServerDeploymentResult deploymentResult = distribute(applicationDeploymentDescription);

		if (deploymentResult.isSuccessful()) {
			deploymentResult = start(applicationDeploymentDescription);

			if (deploymentResult.isSuccessful()) {
				applicationDeploymentDescription.setApplicationState(ApplicationState.RUNNING);
			} else {
				// A failed start leaves the application distributed, so its state is set to
				// DISTRIBUTED before the start exception is rethrown; a failed distribute throws
				// without touching the state.
				applicationDeploymentDescription.setApplicationState(ApplicationState.DISTRIBUTED);
				throw deploymentResult.getException();
			}
		} else {
			throw deploymentResult.getException();
		}
	}

	public ServerDeploymentResult distribute(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {

		// The permission check sits outside the try block, so a denied check propagates to the
		// caller instead of being recorded in the result.
		SecurityCommonService.checkPermissionWithRuntimeException(distributePermission);

		String applicationId = applicationDeploymentDescription
				.getApplicationId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		deploymentResult.setApplicationId(applicationId);

		try {
			// check if this application is already laying in the repository
			AbstractDeployer deployer = deploymentAdministrator
					.getDeployer(applicationDeploymentDescription);
			// An existing deployer for this description means the application is already known;
			// the duplicate error is caught below like any other failure and returned as an
			// unsuccessful result.
			if (deployer != null) {
				throw new ApplicationAlreadyExistsException(
						JeusMessageBundles.getMessage(
								JeusMessage_Deploy._97, applicationId,
								deployer.getState()));
			}

			deployer = deploymentAdministrator
					.distribute(applicationDeploymentDescription);

			deploymentResult.setSuccessful(true);
			deploymentResult.setApplicationId(applicationId);

			// Name, type and security domain are read from the deployer's own description rather
			// than the caller's, so values the deployer filled in during distribution are
			// reported.
			ApplicationDeploymentDescription resultDD = deployer
					.getApplicationDeploymentDescription();
			deploymentResult.setApplicationName(resultDD.getApplicationName());
			deploymentResult.setApplicationType(resultDD.getApplicationType());

			TargetModuleID targetModuleID = deployer.getTargetModuleID();
			deploymentResult.setTargetModuleID(targetModuleID);
			deploymentResult.setSecurityDomainName(resultDD
					.getSecurityDomainName());

			// The Server record is updated last, so only applications whose distribution fully
			// succeeded are added.
			Server server = Server.getInstance();
			server.addApplication(applicationDeploymentDescription);
		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public List<ServerDeploymentResult> distribute(
			Map<String, ApplicationDeploymentDescription> applicationDeploymentDescriptionMap,
			boolean concurrently) throws Exception {
		List<ServerDeploymentResult> deploymentResults = new ArrayList<ServerDeploymentResult>();

		// Runs sequentially only when both the flag and CONCURRENT_RUNTIME_DEPLOY are false, or
		// when the map has zero or one entry; for example, concurrently=false with the property
		// true and three entries still uses the pool.
		if ((!concurrently && !JeusAppProperties.CONCURRENT_RUNTIME_DEPLOY)
				|| applicationDeploymentDescriptionMap.size() <= 1) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				ApplicationDeploymentDescription deploymentDescription = entry
						.getValue();
				deploymentResults.add(distribute(deploymentDescription));
			}
		} else {
			// The pool is created on first use, because it is only needed on the concurrent path.
			initializeDedicatedPool();
			List<Future<ServerDeploymentResult>> futures = new ArrayList<Future<ServerDeploymentResult>>();
			Future<ServerDeploymentResult> future;
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				future = deployThreadPool
						.submit(new ConcurrentDeployTask(
								entry.getValue(),
								ServerActions.DEPLOY_ACTION_DISTRIBUTE,
								SecurityCommonService.getCurrentSubject()));
				futures.add(future);
			}

			// Futures are read in submission order, so results follow the map's iteration order;
			// get blocks per task and throws ExecutionException for anything a task lets escape.
			for (Future<ServerDeploymentResult> future1 : futures) {
				deploymentResults.add(future1.get());
			}
		}

		return deploymentResults;
	}

	public ServerDeploymentResult start(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(startAppPermission);

		String applicationId = applicationDeploymentDescription
				.getApplicationId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		deploymentResult.setApplicationId(applicationId);

		try {
			// The only-distribute flag is cleared on both the description and the Server record
			// before the running check, so it stays cleared even when that check fails.
			applicationDeploymentDescription.setOnlyDistribute(false);
			Server.getInstance().setOnlyDistributeApplication(
					applicationDeploymentDescription, false);

			// Starting needs a running server; when it is not running, the error message names the
			// server in brackets, appends the cluster type when the server is clustered, and
			// includes the current server state.
			if (!Server.getInstance().isRunning()) {
				String serverName = "["
						+ JeusEnvironment.getCurrentServerName() + "]";
				JEUSServerDescriptor serverDesc = JEUSConfigurationRoot
						.getInstance().getRuntimeServerDescriptor();
				if (serverDesc.isClustered()) {
					serverName += " in cluster["
							+ serverDesc.getClusterType().getName() + "]";
				}
				throw new JeusDeploymentException(
						JeusMessageBundles
								.getMessage(
										JeusMessage_Deploy._100,
										applicationId,
										serverName,
										Server.getInstance().getServerState()));
			}

			// This step is reached only after the flag update and the running check; any exception
			// from it is recorded in the result, not thrown.
			deploymentAdministrator.start(applicationDeploymentDescription);

			deploymentResult.setSuccessful(true);

		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public List<ServerDeploymentResult> start(Map<String, ApplicationDeploymentDescription> applicationDeploymentDescriptionMap,
			boolean concurrently) throws Exception {

		List<ServerDeploymentResult> deploymentResults = new ArrayList<ServerDeploymentResult>();

		// Uses the same sequential-or-pool rule as the distribute batch, submitting the START
		// action for each entry.
		if ((!concurrently && !JeusAppProperties.CONCURRENT_RUNTIME_DEPLOY)
				|| applicationDeploymentDescriptionMap.size() <= 1) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				ApplicationDeploymentDescription deploymentDescription = entry
						.getValue();
				deploymentResults.add(start(deploymentDescription));
			}
		} else {
			initializeDedicatedPool();
			List<Future<ServerDeploymentResult>> futures = new ArrayList<Future<ServerDeploymentResult>>();
			Future<ServerDeploymentResult> future;
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				future = deployThreadPool.submit(new ConcurrentDeployTask(
						entry.getValue(), ServerActions.DEPLOY_ACTION_START,
						SecurityCommonService.getCurrentSubject()));
				futures.add(future);
			}

			for (Future<ServerDeploymentResult> future1 : futures) {
				deploymentResults.add(future1.get());
			}
		}

		return deploymentResults;
	}

	public ServerDeploymentResult stop(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(stopAppPermission);

		String applicationId = applicationDeploymentDescription
				.getApplicationId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		deploymentResult.setApplicationId(applicationId);

		try {
			// Stopping marks the application as only-distributed on both the description and the
			// Server record before the administrator stops it, so it remains registered but not
			// running.
			applicationDeploymentDescription.setOnlyDistribute(true);
			Server.getInstance().setOnlyDistributeApplication(
					applicationDeploymentDescription, true);

			deploymentAdministrator.stop(applicationDeploymentDescription);

			deploymentResult.setSuccessful(true);

		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public List<ServerDeploymentResult> stop(
			Map<String, ApplicationDeploymentDescription> applicationDeploymentDescriptionMap,
			boolean concurrently) throws Exception {
		List<ServerDeploymentResult> deploymentResults = new ArrayList<ServerDeploymentResult>();

		// Uses the same sequential-or-pool rule as the other batches, submitting the STOP action
		// for each entry.
		if ((!concurrently && !JeusAppProperties.CONCURRENT_RUNTIME_DEPLOY)
				|| applicationDeploymentDescriptionMap.size() <= 1) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				ApplicationDeploymentDescription deploymentDescription = entry
						.getValue();
				deploymentResults.add(stop(deploymentDescription));
			}
		} else {
			initializeDedicatedPool();
			List<Future<ServerDeploymentResult>> futures = new ArrayList<Future<ServerDeploymentResult>>();
			Future<ServerDeploymentResult> future;
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				future = deployThreadPool.submit(new ConcurrentDeployTask(
						entry.getValue(), ServerActions.DEPLOY_ACTION_STOP,
						SecurityCommonService.getCurrentSubject()));
				futures.add(future);
			}

			for (Future<ServerDeploymentResult> future1 : futures) {
				deploymentResults.add(future1.get());
			}
		}

		return deploymentResults;
	}

	public ServerDeploymentResult undeploy(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(undeployPermission);

		String applicationId = applicationDeploymentDescription
				.getApplicationId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		deploymentResult.setApplicationId(applicationId);

		try {
			// The Server record is removed only if the administrator's undeploy returns normally;
			// if it throws, the application stays listed and the failure is recorded.
			deploymentAdministrator.undeploy(
					applicationDeploymentDescription, false);

			Server server = Server.getInstance();
			server.removeApplication(applicationDeploymentDescription);

			deploymentResult.setSuccessful(true);

		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public List<ServerDeploymentResult> undeploy(
			Map<String, ApplicationDeploymentDescription> applicationDeploymentDescriptionMap,
			boolean concurrently) throws Exception {
		List<ServerDeploymentResult> deploymentResults = new ArrayList<ServerDeploymentResult>();

		// Uses the same sequential-or-pool rule, submitting the UNDEPLOY action for each entry.
		if ((!concurrently && !JeusAppProperties.CONCURRENT_RUNTIME_DEPLOY)
				|| applicationDeploymentDescriptionMap.size() <= 1) {
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				ApplicationDeploymentDescription deploymentDescription = entry
						.getValue();
				deploymentResults.add(undeploy(deploymentDescription));
			}
		} else {
			initializeDedicatedPool();
			List<Future<ServerDeploymentResult>> futures = new ArrayList<Future<ServerDeploymentResult>>();
			Future<ServerDeploymentResult> future;
			for (Map.Entry<String, ApplicationDeploymentDescription> entry : applicationDeploymentDescriptionMap
					.entrySet()) {
				future = deployThreadPool.submit(new ConcurrentDeployTask(
						entry.getValue(),
						ServerActions.DEPLOY_ACTION_UNDEPLOY,
						SecurityCommonService.getCurrentSubject()));
				futures.add(future);
			}

			for (Future<ServerDeploymentResult> future1 : futures) {
				deploymentResults.add(future1.get());
			}
		}

		return deploymentResults;
	}

	public String redeploy(
			ApplicationDeploymentDescription applicationDeploymentDescription)
			throws Exception {
		// Unlike the single-item operations, redeploy does not wrap failures in a result: the
		// administrator's exceptions reach the caller and its returned string is passed back
		// unchanged.
		SecurityCommonService.checkPermissionWithRuntimeException(redeployPermission);

		return deploymentAdministrator.redeploy(applicationDeploymentDescription);
	}

	public Collection<DeployedApplicationInformation> getAllApplicationInformations() {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		// Passes a newly constructed, unfilled description as the filter for
		// getApplicationInformations.
		return getApplicationInformations(new ApplicationDeploymentDescription());
	}

	public Collection<DeployedApplicationInformation> getApplicationInformations(
			ApplicationDeploymentDescription description) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		Collection<DeployedApplicationInformation> applicationInformations = new ArrayList<DeployedApplicationInformation>();

		// Each map value lists the deployers grouped under one key; the first deployer supplies
		// the main information object.
		Map<String, List<AbstractDeployer>> availableDeployers = deploymentAdministrator
				.getAvailableDeployers(description);

		for (Map.Entry<String, List<AbstractDeployer>> entry : availableDeployers
				.entrySet()) {
			List<AbstractDeployer> deployers = entry.getValue();
			// get(0) assumes each deployer list is non-empty; an empty list would throw
			// IndexOutOfBoundsException.
			DeployedApplicationInformation deployedApplicationInformation = deployers
					.get(0).createDeployedApplicationInformation();

			if (deployers.size() > 1) {
				List<DeployedApplicationInformation> otherInfos = new ArrayList<DeployedApplicationInformation>();

				// The remaining deployers are added from the last index down to 1, so for a list
				// of d0, d1 and d2 the main entry comes from d0 and the others are ordered d2, d1.
				for (int i = deployers.size() - 1; i > 0; i--) {
					otherInfos.add(deployers.get(i)
							.createDeployedApplicationInformation());
				}

				deployedApplicationInformation
						.setOtherApplicationInformations(otherInfos);
			}

			applicationInformations.add(deployedApplicationInformation);
		}

		return applicationInformations;
	}

	public ApplicationState getApplicationState(String applicationId) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		AbstractDeployer deployer = deploymentAdministrator
				.getDeployer(applicationId);
		// Returns null rather than throwing when no deployer exists for the id, so callers must
		// handle a missing application.
		return deployer == null ? null : deployer.getState();
	}

	public TargetModuleID getTargetModuleID(ApplicationDeploymentDescription applicationDeploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

		return deploymentAdministrator.getTargetModuleID(applicationDeploymentDescription);
	}

	public Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        return deploymentAdministrator.getAvailableModules(moduleType);
    }

	public Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        return deploymentAdministrator.getNonRunningModules(moduleType);
    }

	public Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType) throws Exception {
		SecurityCommonService.checkPermissionWithRuntimeException(appInfoPermission);

        return deploymentAdministrator.getRunningModules(moduleType);
    }


	/**
	 * The pool is shared by all concurrent batch calls and, once created, is kept for the life of
	 * the class.
	 */
	private static ManagedThreadPool deployThreadPool;

	private void initializeDedicatedPool() {
		// The pool is built only on the first concurrent call and reused after that.
		if (deployThreadPool == null) {
			deployThreadPool = ManagedThreadPoolFactory
					.createManagedThreadPool("Application-MS");
		}
	}

	/**
	 * The inner class is non-static, so it calls the enclosing service's single-item methods,
	 * including their permission checks, on a pool thread.
	 */
	private class ConcurrentDeployTask implements Callable<ServerDeploymentResult> {
		private ApplicationDeploymentDescription deploymentDescription;

		private Subject subject;

		private String action;

		private ConcurrentDeployTask(
				ApplicationDeploymentDescription deploymentDescription,
				String action, Subject subject) {
			this.deploymentDescription = deploymentDescription;
			this.action = action;
			this.subject = subject;
		}

		public ServerDeploymentResult call() throws Exception {
			try {
				// The pool thread takes on the submitter's subject before running the action, so
				// the permission checks in the called method apply to that caller.
				SecurityCommonService.loginDefault(subject);

				if (action.equals(ServerActions.DEPLOY_ACTION_DISTRIBUTE)) {
					return distribute(this.deploymentDescription);
				} else if (action.equals(ServerActions.DEPLOY_ACTION_START)) {
					return start(this.deploymentDescription);
				} else if (action.equals(ServerActions.DEPLOY_ACTION_STOP)) {
					return stop(this.deploymentDescription);
				} else if (action.equals(ServerActions.DEPLOY_ACTION_UNDEPLOY)) {
					return undeploy(this.deploymentDescription);
				} else {
					// An unrecognised action is not caught by the handlers below, so it reaches
					// the batch caller as an ExecutionException from Future.get.
					throw new JeusDeploymentException("Unknown operation. "
							+ action);
				}
			} catch (SecurityException se) {
				// Security and service failures, such as a failed login, become an unsuccessful
				// result for this application id, so one failing entry does not abort the other
				// results in the batch.
				se.printStackTrace();
				ServerDeploymentResult serverDeploymentResult = new ServerDeploymentResult();
				serverDeploymentResult.setApplicationId(deploymentDescription
						.getApplicationId());
				serverDeploymentResult.setSuccessful(false);
				serverDeploymentResult.setException(se);

				return serverDeploymentResult;
			} catch (ServiceException e) {
				e.printStackTrace();
				ServerDeploymentResult serverDeploymentResult = new ServerDeploymentResult();
				serverDeploymentResult.setApplicationId(deploymentDescription
						.getApplicationId());
				serverDeploymentResult.setSuccessful(false);
				serverDeploymentResult.setException(e);

				return serverDeploymentResult;
			} finally {
				// The logout always runs so the pooled thread does not keep this subject when it
				// runs the next task.
				SecurityCommonService.logout();
			}
		}
	}
	
	public ServerDeploymentResult distributeLib(
			LibraryDeploymentDescription libraryDeploymentDescription)
			throws Exception {

		// Distributing a library is guarded by the deploy-library permission.
		SecurityCommonService.checkPermissionWithRuntimeException(deployLibPermission);

		String libraryId = libraryDeploymentDescription.getLibraryId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		// The library id is stored in the result's application-id slot, so callers read it back
		// through getApplicationId.
		deploymentResult.setApplicationId(libraryId);

		try {
			// A library counts as a duplicate only when both its id and version match an existing
			// deployer, so a new version of a known library is accepted.
			AbstractDeployer deployer = deploymentAdministrator
					.getLibraryDeployer(libraryId, libraryDeploymentDescription
							.getVersion());
			if (deployer != null) {
				throw new LibraryAlreadyExistsException(
						JeusMessageBundles.getMessage(JeusMessage_Deploy._697,
								libraryId, deployer.getState()));
			}

			deployer = deploymentAdministrator.distributeLib(libraryDeploymentDescription);

			deploymentResult.setSuccessful(true);
			deploymentResult.setApplicationName(deployer.getApplicationName());

			TargetModuleID targetModuleID = deployer.getTargetModuleID();
			deploymentResult.setTargetModuleID(targetModuleID);

			Server server = Server.getInstance();

			// As with applications, the Server record is updated only after the distribution
			// succeeds.
			server.addLibrary(libraryDeploymentDescription);
		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public ServerDeploymentResult undeployLib(
			LibraryDeploymentDescription libraryDeploymentDescription)
			throws Exception {

		SecurityCommonService.checkPermissionWithRuntimeException(undeployLibPermission);


		String libraryId = libraryDeploymentDescription.getLibraryId();

		ServerDeploymentResult deploymentResult = new ServerDeploymentResult();
		deploymentResult.setApplicationId(libraryId);

		try {
			// Failures from the administrator are recorded in the result rather than thrown; only
			// the permission check above can throw.
			deploymentAdministrator.undeployLibrary(libraryDeploymentDescription);

			deploymentResult.setSuccessful(true);

		} catch (Exception e) {
			deploymentResult.setSuccessful(false);
			deploymentResult.setException(e);
		}

		return deploymentResult;
	}

	public String redeployLib(
			LibraryDeploymentDescription libraryDeploymentDescription)
			throws Exception {
		// Returns a message from the deploy bundle without checking a permission or calling the
		// administrator.
		return JeusMessageBundles.getMessage(JeusMessage_Deploy._43);
	}

	public ApplicationState getLibraryState(String libraryId, String version) {
		SecurityCommonService.checkPermissionWithRuntimeException(libInfoPermission);

		// The lookup is by id and version together, and null is returned when no such library
		// deployer exists.
		LibraryDeployer deployer = deploymentAdministrator.getLibraryDeployer(libraryId, version);
		return deployer == null ? null : deployer.getState();
	}

	public DeployedLibraryInformation getLibraryInformation(LibraryDeploymentDescription libraryDeploymentDescription) {
		SecurityCommonService.checkPermissionWithRuntimeException(libInfoPermission);

		LibraryDeployer deployer = deploymentAdministrator.getLibraryDeployer(libraryDeploymentDescription.getLibraryId(),
				libraryDeploymentDescription.getVersion());
		// Returns null instead of an information object when no deployer matches the description's
		// id and version.
		return deployer == null ? null : deployer.createDeployedLibraryInformation();
	}
}
