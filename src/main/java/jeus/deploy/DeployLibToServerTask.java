/*
 * Runs one library distribute, undistribute or redeploy against one server and writes the outcome
 * into a DeploymentResult shared with other tasks. run first logs in as the requesting subject,
 * then resolves the deployment MBean if it is not yet set, then dispatches on the action. The
 * latch is counted down exactly once on every path through run, including both early returns. Only
 * login and MBean lookup failures call setSuccessful(false). Failures inside an action are stored
 * as a per-server message and exception. A runtime exception from distribute is rethrown after it
 * is recorded.
 */
package jeus.deploy;

import static jeus.util.message.JeusMessage_Deploy.*;

import java.util.concurrent.CountDownLatch;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.enterprise.agent.RemoteMBeanServerConnectionInvocationHandler;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.message.JeusMessageBundles;

public class DeployLibToServerTask extends AbstractDeployToServerTask {
	private final DeployLibAction action;
	private LibraryDeploymentDescription libraryDeploymentDescription;
	private DeploymentResult deploymentResult;

	public DeployLibToServerTask(String targetServerName, DeployLibAction action, LibraryDeploymentDescription libraryDeploymentDescription, Subject subject,
	                             CountDownLatch deploymentLatch, DeploymentResult deploymentResult) {
		// Task name embeds server, action and library id, e.g. "DeployLibToServerTask[s1,
		// action=DISTRIBUTE lib]".
		super(targetServerName, "DeployLibToServerTask[" + targetServerName + ", action=" + action + " " + libraryDeploymentDescription.getLibraryId() + "]", subject, deploymentLatch);
		this.action = action;
		this.libraryDeploymentDescription = libraryDeploymentDescription;
		this.deploymentResult = deploymentResult;
	}

	@Override
	public void run() {
		// log in as the subject that requested the operation
		try {
			SecurityCommonService.loginDefault(subject);
		} catch (Throwable t) {
			t.printStackTrace();
			// The countdown and return must happen here because the finally block further down is
			// never reached on this path.
			deploymentResult.setSuccessful(false);
			deploymentResult.setMessage("Login failed.");
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			deploymentLatch.countDown();
			return;
		}

		try {
			// Lookup runs only when no MBean is held yet, so a task that already has one reuses
			// it.
			if (serverDeploymentServiceMBean == null) {
				setServerDeploymentServiceMBean();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			deploymentResult.setSuccessful(false);
			deploymentResult.setMessage("Unable to get a ServerDeploymentServiceMBean.");
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			// Unlike the login failure, this path also stores the throwable for the target.
			deploymentResult.setTargetException(targetServerName, t);
			deploymentLatch.countDown();
			return;
		}

		try {
			// No default case is needed because all three constants are covered.
			switch (action) {
				case DISTRIBUTE:
					distribute();
					break;
				case UNDISTRIBUTE:
					undistribute();
					break;
				case REDEPLOY:
					redeploy();
					break;
			}

		} catch (Throwable t) {
			if (t instanceof RuntimeException) {
				// The finally block still restores retry mode and counts down before the exception
				// propagates.
				throw (RuntimeException) t;
			}

			deploymentResult.setSuccessful(false);
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
		} finally {
			// Undoes the changeRetryMode(false) done at the end of the MBean lookup; the two early
			// returns never reach that call and skip this reset.
			RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(true);
			deploymentLatch.countDown();
		}
	}

	private void distribute() {
		// The level check avoids building log arguments when the message would be dropped.
		if (logger.isLoggable(_667_LEVEL)) {
			logger.log(_667_LEVEL, _667, libraryDeploymentDescription, targetServerName);
		}

		try {
			ServerDeploymentResult serverDeploymentResult = serverDeploymentServiceMBean.distributeLib(libraryDeploymentDescription);

			if (serverDeploymentResult.isSuccessful()) {
				TargetModuleID targetModuleID = serverDeploymentResult.getTargetModuleID();
				// Only successful distributions contribute a module id to the shared result.
				deploymentResult.addTargetModuleIDList(targetModuleID);

				if (logger.isLoggable(_668_LEVEL)) {
					logger.log(_668_LEVEL, _668, libraryDeploymentDescription.getLibraryId(), targetServerName);
				}

			} else {
				Exception e = serverDeploymentResult.getException();
				if (e instanceof LibraryAlreadyExistsException) {
					// An existing library is not treated as an error: its current state is fetched
					// and reported as a message, and no target exception is set.
					ApplicationState state = serverDeploymentServiceMBean.getLibraryState(libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());
					if (logger.isLoggable(_669_LEVEL)) {
						logger.log(_669_LEVEL, _669, libraryDeploymentDescription.getLibraryId(), state, targetServerName, e);
					}
					deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(_694, state));
				} else {
					if (logger.isLoggable(_670_LEVEL)) {
						logger.log(_670_LEVEL, _670, libraryDeploymentDescription.getLibraryId(), targetServerName, e);
					}
					deploymentResult.setTargetException(targetServerName, e);
					// Falls back to toString when the exception has no message, so the target
					// message is never null on this branch.
					deploymentResult.setTargetMessage(targetServerName, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}

		} catch (Throwable t) {
			if (logger.isLoggable(_693_LEVEL)) {
				logger.log(_693_LEVEL, _693, action, libraryDeploymentDescription.getLibraryId(), targetServerName, t);
			}
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			deploymentResult.setTargetException(targetServerName, t);

			// The failure is recorded before the rethrow, so run's rethrow still leaves the
			// details in the result.
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
		}
	}

	private void undistribute() {
		if (logger.isLoggable(_683_LEVEL)) {
			logger.log(_683_LEVEL, _683, libraryDeploymentDescription, targetServerName);
		}

		try {
			// Library removal uses undeployLib on the server's deployment service.
			ServerDeploymentResult serverDeploymentResult = serverDeploymentServiceMBean.undeployLib(libraryDeploymentDescription);

			if (serverDeploymentResult.isSuccessful()) {
				if (logger.isLoggable(_684_LEVEL)) {
					logger.log(_684_LEVEL, _684, libraryDeploymentDescription.getLibraryId(), targetServerName);
				}

			} else {
				Exception e = serverDeploymentResult.getException();
				// A library that is not present is reported with a message naming it, and no
				// exception is stored.
				if (e instanceof ApplicationNotExistException) {
					if (logger.isLoggable(_679_LEVEL)) {
						logger.log(_679_LEVEL, _679, libraryDeploymentDescription.getLibraryId(), targetServerName);
					}
					deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(_696, libraryDeploymentDescription.getLibraryId()));

				} else {
					if (logger.isLoggable(_685_LEVEL)) {
						logger.log(_685_LEVEL, _685, libraryDeploymentDescription.getLibraryId(), targetServerName, e);
					}
					deploymentResult.setTargetMessage(targetServerName, e.getMessage());
					deploymentResult.setTargetException(targetServerName, e);
				}
			}

		} catch (Throwable t) {
			if (logger.isLoggable(_693_LEVEL)) {
				logger.log(_693_LEVEL, _693, action, libraryDeploymentDescription.getLibraryId(), targetServerName, t);
			}
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
			deploymentResult.setTargetException(targetServerName, t);
		}
	}

	private void redeploy()  {

		try {
			if (logger.isLoggable(_689_LEVEL)) {
				logger.log(_689_LEVEL, _689, libraryDeploymentDescription.getLibraryId(), targetServerName);
			}

			// The return value is not inspected; success is judged only by the absence of an
			// exception.
			serverDeploymentServiceMBean.redeployLib(libraryDeploymentDescription);

			if (logger.isLoggable(_690_LEVEL)) {
				logger.log(_690_LEVEL, _690, libraryDeploymentDescription.getLibraryId(), targetServerName);
			}

		} catch (Throwable t) {
			if (logger.isLoggable(_691_LEVEL)) {
				logger.log(_691_LEVEL, _691, libraryDeploymentDescription.getLibraryId(), targetServerName, t);
			}
			deploymentResult.setTargetException(targetServerName, t);
			deploymentResult.setTargetMessage(targetServerName, t.getMessage());
		}
	}
}
