/*
 * Retires an old EJB module as a pooled work item. run registers the module as retiring with the
 * default EJB engine, then blocks in waitForCompletion until the old deployer reports it can be
 * undeployed, the undeploy is cancelled, or the graceful timeout runs out. After that it undeploys
 * through DeploymentAdministrator under the stored subject, and finally unregisters the retiring
 * module. The old deployer gets a reference to this object so it can wake the waiter through
 * signalNoMoreAccess, and release cancels the wait the same way.
 */
package jeus.deploy.deployer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.ejb.EJBEngine;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.pool.Work;

public class EJBGracefulUndeployer implements GracefulUndeployer, Work {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

	private final Lock checkLock = new ReentrantLock();
	private final Condition noMoreAccessCondition = checkLock.newCondition();
	private final EJBModuleDeployer oldModuleDeployer;
	private final LeftTime gracefulTimeoutLeftTime;
	private Subject subject;
	
	/**
	 * Atomic because release may run on a different thread from run; the flag is read both in the
	 * wait loop and after it.
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	public EJBGracefulUndeployer(EJBModuleDeployer oldModuleDeployer, LeftTime gracefulTimeoutLeftTime, Subject subject) {
		ApplicationDeploymentDescription oldDeploymentDescription = oldModuleDeployer.getApplicationDeploymentDescription();
		// Keeps the deployer currently registered for the argument's deployment description, not
		// the argument itself; the cast throws ClassCastException if that deployer is not an
		// EJBModuleDeployer.
		this.oldModuleDeployer = (EJBModuleDeployer) DeploymentAdministrator.getInstance().getDeployer(oldDeploymentDescription);
		this.gracefulTimeoutLeftTime = gracefulTimeoutLeftTime;
		this.subject = subject;
	}

	@Override
	public void signalNoMoreAccess() {
		checkLock.lock();
		try {
			// The waiter checks its condition and calls await while holding checkLock, so this
			// signal cannot slip in between the check and the await.
			noMoreAccessCondition.signal();
		} finally {
			checkLock.unlock();
		}
	}

	@Override
	public void signalAllServerSideSessionsAreDestroyed() {
		// do nothing
	}

	public void waitForCompletion() {
		checkLock.lock();
		try {
			// Registers inside the lock, so a signal sent right away blocks until await releases
			// the lock.
			oldModuleDeployer.setGracefulUndeployerRef(this);

			// The conditions are rechecked after every wakeup, because a signal, a timeout, a
			// spurious wakeup or a swallowed interrupt all come back here.
			while (!cancelled.get() && !oldModuleDeployer.isOldUndeployable()) {
				// When no time is left, this returns without setting cancelled, so run goes on to
				// undeploy even though the module never reported itself undeployable.
				if (gracefulTimeoutLeftTime.leftTime() > 0) {
					gracefulTimeoutLeftTime.check();
					try {
						// Waits at most the remaining milliseconds; with 5000 ms left it wakes
						// within about 5 s even if no signal arrives.
						noMoreAccessCondition.await(gracefulTimeoutLeftTime.leftTime(), TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
					}
				} else
					return;
			}

		} finally {
			checkLock.unlock();
		}
	}

	@Override
	public void run() {
		if (logger.isLoggable(JeusMessage_EJB12._9601_LEVEL))
			logger.log(JeusMessage_EJB12._9601_LEVEL, JeusMessage_EJB12._9601, oldModuleDeployer.getApplicationID());

		// Marked as retiring before the wait; the finally block below removes it on every exit,
		// including the cancel return and exceptions.
		EJBEngine.getDefaultEngine().addRetiringModule(oldModuleDeployer.getModule());
		try {
			// wait until the old module can be undeployed or the timeout expires
			waitForCompletion();
			// check whether this undeployment is cancelled
			if (cancelled.get()) {
				if (logger.isLoggable(JeusMessage_EJB12._9604_LEVEL))
					logger.log(JeusMessage_EJB12._9604_LEVEL, JeusMessage_EJB12._9604, oldModuleDeployer.getApplicationID());
				return;
			}
			// do real ejb undeployment
			try {
				// The undeploy runs as the stored subject, and the logout in finally runs even if
				// the undeploy throws.
				SecurityCommonService.loginWithRuntimeException(subject);
				executeUndeployment();
			} finally {
				SecurityCommonService.logoutWithRuntimeException();
			}
			if (logger.isLoggable(JeusMessage_EJB12._9603_LEVEL))
				logger.log(JeusMessage_EJB12._9603_LEVEL, JeusMessage_EJB12._9603, oldModuleDeployer.getApplicationID());

		} finally {
			EJBEngine.getDefaultEngine().removeRetiringModule(oldModuleDeployer.getModule());
		}
	}

	private void executeUndeployment() {
		ApplicationDeploymentDescription deploymentDescription = oldModuleDeployer.getApplicationDeploymentDescription();
		try {
			// this deployment is oldDeploymentDescription for now
			deploymentDescription.setFindingOldApplication(true);
			deploymentDescription.setFindingNewApplication(false);
			// Any exception is logged and swallowed, so run still logs completion and removes the
			// retiring module.
			DeploymentAdministrator.getInstance().undeploy(deploymentDescription, true);
		} catch (Exception e) {
			// log and ignore this exception
			if (logger.isLoggable(JeusMessage_EJB12._9602_LEVEL))
				logger.log(JeusMessage_EJB12._9602_LEVEL, JeusMessage_EJB12._9602, oldModuleDeployer.getApplicationID(), e);
		}
	}

	@Override
	public String getName() {
		// For application ID app1 and index 2 this yields "GracefulUndeployer-app1#2".
		return "GracefulUndeployer-" + oldModuleDeployer.getApplicationID() + "#" + oldModuleDeployer.getApplicationIndex();
	}

	@Override
	public void release() {
		// The flag is set before signalling so the woken waiter sees it and exits. If release
		// comes before waitForCompletion starts, the loop never waits, and run logs the
		// cancellation and skips the undeploy.
		this.cancelled.set(true);
		signalNoMoreAccess();
		signalAllServerSideSessionsAreDestroyed();
	}
	
	@Override
	public AbstractDeployer getOldDeployer() {
		// This is the deployer looked up in the constructor.
		return this.oldModuleDeployer;
	}
}
