/*
 * Moves persistent EJB timers between cluster members as membership changes. When a member joins,
 * the server that currently runs a module hands that module's timers back to the module's primary
 * target (failback). When a member leaves or fails, the surviving servers pick a new runtime for
 * each module that the lost member was running. The chosen server then reloads that member's
 * timers from the timer database and schedules them locally (failover). Clustered EJB modules are
 * found through the deployment administrator, either inside an EAR or deployed on their own.
 */
package jeus.ejb.timer.cluster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.ejb.container.ContainerException;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.EJBTimerDatabaseManager;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.scf.SCFContext;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB4;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.server.JeusEnvironment;

public class ClusterWideTimerServiceListener implements MembershipListener {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer.service");

	/**
	 * Captured once at construction, so every later membership event uses the executor that was
	 * current when this listener was created.
	 */
	private EJBTimerExecutor timerExecutor;

	public ClusterWideTimerServiceListener() {
		timerExecutor = EJBTimerExecutor.currentTimerExecutor();
	}

	public void memberJoined(Join event) {
		String memberName = event.getConcerned().getName();

		if (logger.isLoggable(JeusMessage_EJB6._4102_LEVEL)) {
			logger.log(JeusMessage_EJB6._4102_LEVEL, JeusMessage_EJB6._4102, memberName);
		}
		List<AbstractDeployer> clusteredAppList = DeploymentAdministrator.getInstance().getDeployedClusteredApplications();
		for (AbstractDeployer clusteredApp : clusteredAppList) {
			if (clusteredApp instanceof EARDeployer) {
				EARDeployer earDeployer = (EARDeployer) clusteredApp;
				for (EJBModuleDeployer ejbModuleDeployer : earDeployer.getEJBModuleDeployers()) {
					doTimerFailback(memberName, ejbModuleDeployer);
				}
			} else if (clusteredApp instanceof EJBModuleDeployer) {
				EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) clusteredApp;
				doTimerFailback(memberName, ejbModuleDeployer);
			}
		}
	}

	/**
	 * Leaving and failing members take the same failover path; only the log message differs.
	 */
	public void memberLeft(Leave event) {
		String memberName = event.getConcerned().getName();

		if (logger.isLoggable(JeusMessage_EJB6._4103_LEVEL)) {
			logger.log(JeusMessage_EJB6._4103_LEVEL, JeusMessage_EJB6._4103, memberName);
		}

		checkApplicationsAndDoTimerFailover(memberName);
	}

	public void memberFailed(Fail event) {
		String memberName = event.getConcerned().getName();

		if (logger.isLoggable(JeusMessage_EJB6._4104_LEVEL)) {
			logger.log(JeusMessage_EJB6._4104_LEVEL, JeusMessage_EJB6._4104, memberName);
		}

		checkApplicationsAndDoTimerFailover(memberName);
	}

	/**
	 * Runs only on the server that currently runs the module, and only when another server that is
	 * the module's defined primary target joins. For example, with primary s1 and current runtime
	 * s2, s1 rejoining makes s2 reassign the module's timers to s1, while other servers do
	 * nothing.
	 */
	private void doTimerFailback(String joinedServer, EJBModuleDeployer ejbModuleDeployer) {
		String currentRuntime = ejbModuleDeployer.getCurrentTargetedRuntime();
		// Hand the timers back when the module's primary target rejoins while this server runs them
		if (!JeusEnvironment.getCurrentServerName().equals(joinedServer)
				&& ejbModuleDeployer.getModuleInfo().getDefinedPrimaryTarget().equals(joinedServer)
				&& JeusEnvironment.getCurrentServerName().equals(currentRuntime)) {
			// The executor's persistent timers are not grouped by module, so every timer is
			// visited and filtered by module id below.
			for (TimerImpl timerImpl : timerExecutor.getPersistentTimers()) {
				if (logger.isLoggable(JeusMessage_EJB4._3045_LEVEL)) {
					logger.log(JeusMessage_EJB4._3045_LEVEL, JeusMessage_EJB4._3045, ejbModuleDeployer.getUniqueModuleName(), joinedServer);
				}
				if (ejbModuleDeployer.getModuleInfo().getModuleId().equals(timerImpl.getModuleId())) {
					timerImpl.getTimerHandleImpl().setServerName(joinedServer);
					// The handle already names the joined server, and the attached failback
					// message carries it with an expiration time of 0.
					timerImpl.setFailbackMessage(new ClusterWideTimerMessage(timerImpl.getTimerHandleImpl(), 0));
					timerImpl.setTargetedRuntime(joinedServer);
				}
			}
		}
	}

	/**
	 * An EAR contributes each of its EJB modules, a standalone EJB module is handled directly, and
	 * other deployer types are ignored.
	 */
	private void checkApplicationsAndDoTimerFailover(String failedRuntime) {
		List<AbstractDeployer> clusteredAppList = DeploymentAdministrator.getInstance().getDeployedClusteredApplications();
		for (AbstractDeployer clusteredApp : clusteredAppList) {
			if (clusteredApp instanceof EARDeployer) {
				EARDeployer earDeployer = (EARDeployer) clusteredApp;
				for (EJBModuleDeployer ejbModuleDeployer : earDeployer.getEJBModuleDeployers()) {
					doTimerFailover(failedRuntime, ejbModuleDeployer);
				}
			} else if (clusteredApp instanceof EJBModuleDeployer) {
				EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) clusteredApp;
				doTimerFailover(failedRuntime, ejbModuleDeployer);
			}
		}
	}

	/**
	 * Acts only for modules whose current runtime is the lost member, and only on a clustered
	 * server. Targets are tried in list order, skipping the lost one, and the first live target
	 * becomes the current runtime. For example, with targets [s1, s2, s3], current runtime s1
	 * failing and s2 dead, s3 is chosen. Only s3 then loads s1's timers.
	 */
	private void doTimerFailover(String failedRuntime, EJBModuleDeployer ejbModuleDeployer) {
		String previousServerName = ejbModuleDeployer.getCurrentTargetedRuntime();
		assert (previousServerName != null);
		if (failedRuntime.equals(previousServerName)) {
			JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
			if (serverDes.isClustered()) {

				SCFContext context = JEUSGroupManagementService.getClusterSCFContext();
				String previousTargetServer = previousServerName;
				List<String> targetServerList = ejbModuleDeployer.getServerTargets();
				// The first live target other than the failed one takes over
				for (String targetServer : targetServerList) {
					if (targetServer.equals(previousTargetServer)) {
						continue;
					}

					if (context.isMemberAlive(targetServer)) {
						// Each server that handles the event records the new runtime in its own
						// deployer, but only the chosen server schedules the timers.
						ejbModuleDeployer.setCurrentTargetedRuntime(targetServer);
						if (targetServer.equals(JeusEnvironment.getCurrentServerName())) {
							if (logger.isLoggable(JeusMessage_EJB4._3018_LEVEL)) {
								logger.log(JeusMessage_EJB4._3018_LEVEL, JeusMessage_EJB4._3018, ejbModuleDeployer.getUniqueModuleName(), previousServerName);
							}
							scheduleFailedTimers(previousTargetServer, previousServerName, ejbModuleDeployer);
						}
						// Stops at the first live target, so at most one takeover happens per
						// module; if no target is alive, the current runtime stays the failed
						// server.
						break;
					}
				}
			}
		}
	}

	/**
	 * Works in two passes. The first rewrites each stored timer's server name to this server in
	 * one batch and collects its TimerInformation. The second, after the commit, creates and
	 * schedules a local timer instance for each collected handle. Both server arguments hold the
	 * failed server's name in the one call made here.
	 */
	private void scheduleFailedTimers(String previousTargetServer, String previousEngineContainerId,
			AbstractDeployer ejbModuleDeployer) {
		EJBTimerDatabaseManager timerDBManager = timerExecutor.getTimerDatabaseManager();

		List<TimerHandleImpl> timerHandleList = timerDBManager.getTimerHandleListByApplication(
				JeusEnvironment.currentDomain().getName(), previousTargetServer, previousEngineContainerId, ejbModuleDeployer.getApplicationName());

		// With nothing stored for the failed server, no batch update context is opened.
		if (timerHandleList == null || timerHandleList.isEmpty()) {
			return;
		}

		EJBTimerDatabaseManager.BatchUpdateContext updateContext = timerDBManager.getBatchUpdateContext();
		Map<TimerHandleImpl, TimerInformation> persistedTimerInfoList = new HashMap<TimerHandleImpl, TimerInformation>();
		BeanContainer beanContainer;
		for (TimerHandleImpl timerHandle : timerHandleList) {
			beanContainer = EJBEngine.getContainer(timerHandle.getModuleId(), timerHandle.getBeanName());
			// Timers for beans that have no container on this server are skipped, so their stored
			// rows are left unchanged.
			if (beanContainer == null) {
				continue;
			}
			timerHandle.setServerName(JeusEnvironment.getCurrentServerName());
			try {
				// If staging the update fails, timerHandle keeps the handle already renamed to
				// this server, and that timer is still marked and scheduled below.
				timerHandle = updateContext.updateTimerHandle(timerHandle);
			} catch (ContainerException e) {
				if (logger.isLoggable(JeusMessage_EJB4._3019_LEVEL)) {
					logger.log(JeusMessage_EJB4._3019_LEVEL, JeusMessage_EJB4._3019, timerHandle.getId(), e);
				}
			}
			timerHandle.setPersisted(true);
			timerHandle.setPersistent(true);
			TimerInformation timerInfo = beanContainer.getTimerInformationFrom(timerHandle);
			persistedTimerInfoList.put(timerHandle, timerInfo);
		}

		try {
			// A failed commit is only logged; the timers are still scheduled here even though the
			// stored rows may not have been updated.
			updateContext.commit();
		} catch (ContainerException e) {
			if (logger.isLoggable(JeusMessage_EJB4._3021_LEVEL)) {
				logger.log(JeusMessage_EJB4._3021_LEVEL, JeusMessage_EJB4._3021, e);
			}
		}

		TimerImpl timerImpl;
		// Scheduling follows HashMap iteration order, not the order the database returned.
		for (TimerHandleImpl timerHandle : persistedTimerInfoList.keySet()) {
			TimerInformation timerInfo = persistedTimerInfoList.get(timerHandle);
			// The container is looked up again, and timers whose container is gone by now are
			// skipped.
			beanContainer = EJBEngine.getContainer(timerHandle.getModuleId(), timerHandle.getBeanName());
			if (beanContainer == null) {
				continue;
			}
			try {
				timerImpl = timerExecutor.createTimerInstanceOnly(timerHandle, timerInfo, beanContainer);
			} catch (EJBException e) {
				// A timer whose instance cannot be created is skipped without logging.
				continue;
			}
			// Scheduled from the initial expiration time that the bean container derived from the
			// handle in the first pass.
			timerExecutor.scheduleTimerWorker(timerImpl, timerInfo.getInitialExpirationTime());
		}
	}

	public String toString() {
		return "ClusterWideTimerServiceListener";
	}
}
