/*
 * Undeploys the previous version of a redeployed EAR once its modules can go or its graceful
 * timeout passes. Run as pool work, it registers with each old module, schedules a timer and
 * checks completion immediately. Later checks come from module signals or timer ticks. Several
 * flags shared between these threads gate the checks, and the compare-and-set in
 * doUndeployInternal makes the undeploy run at most once.
 */
package jeus.deploy.deployer;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.pool.Work;

class EARGracefulUndeployerForRedeployment implements GracefulUndeployer, Work {
    private final AtomicBoolean undeploying = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean timeout = new AtomicBoolean();

    private final LeftTime gracefulTimeoutLeftTime;
    private EARDeployer oldDeployer;
    private final int oldGracefulUndeploymentTimeout;

    private Subject subject;

    private TimerTask timerTask;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

    EARGracefulUndeployerForRedeployment(EARDeployer oldDeployer, int oldGracefulUndeploymentTimeout, Subject subject) {
        ApplicationDeploymentDescription oldDeploymentDescription = oldDeployer.getApplicationDeploymentDescription();
        // Uses the deployer the administrator currently holds for this description rather than the
        // object passed in.
        this.oldDeployer = (EARDeployer) DeploymentAdministrator.getInstance().getDeployer(oldDeploymentDescription);
        this.oldGracefulUndeploymentTimeout = oldGracefulUndeploymentTimeout;
        // Multiplied by 1000 before it is given to LeftTime; with a timeout of 0 no timer is
        // scheduled at all, so only module signals can finish the wait.
        this.gracefulTimeoutLeftTime = LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero(oldGracefulUndeploymentTimeout * 1000);
        this.subject = subject;
    }

    public String getName() {
        return "EARGracefulUndeployer-" + oldDeployer.getApplicationID() + "#" + oldDeployer.getApplicationIndex();
    }

    public void run() {
        if (logger.isLoggable(JeusMessage_Deploy._251_LEVEL)) {
            logger.log(JeusMessage_Deploy._251_LEVEL, JeusMessage_Deploy._251, oldDeployer.getApplicationID(), oldGracefulUndeploymentTimeout);
        }

        // starts to scan to fire undeploy on this application
        startCheckCompletion();
    }

    public void startCheckCompletion() {
        Collection<ModuleDeployer> moduleDeployers = oldDeployer.getModuleDeployers();
        for (ModuleDeployer moduleDeployer : moduleDeployers) {
            moduleDeployer.setGracefulUndeployerRef(this);
        }

        ScheduledExecutor timer = ScheduledExecutor.getInstance();
        timerTask = new TimerTask();
        // Schedules the timeout ticks only for a non-zero timeout; the immediate check below
        // catches modules that are already done.
        if (oldGracefulUndeploymentTimeout != 0) {
            timer.scheduleWithFixedDelay(timerTask, oldGracefulUndeploymentTimeout, oldGracefulUndeploymentTimeout);
        }

        checkCompletion(true);
    }

    private void checkCompletion(boolean runInMyThread) {
        // guard (not sync) for performance
        if (undeploying.get()) {
            return;
        }

        if (cancelled.get()) {
            return;
        }

        // check timeout
        // these can be checked at regular interval or event fired.
        if (timeout.get()) {
            timerTask.cancel();
            // Cancels further ticks first, so the timer stops firing once undeploy is chosen.
            doUndeploy(runInMyThread);
            return;
        }

        // watch if all module complete their undeployable job.
        Collection<ModuleDeployer> moduleDeployers = oldDeployer.getModuleDeployers();
        for (ModuleDeployer moduleDeployer : moduleDeployers) {
            // Uses isOldUndeployable, the old-version check, rather than the plain undeployable
            // state used for ordinary EAR undeploy.
            if (!moduleDeployer.isOldUndeployable()) {
                return;        // false from an object, we cannot do undeploy. wait more.
            }
        }

        timerTask.cancel();

        doUndeploy(runInMyThread);
    }

    private void doUndeploy(boolean runInMyThread) {
        // Module signals pass false so the undeploy moves to the deploy pool instead of blocking
        // the signalling thread; the start path and timer ticks run it in place.
        if (runInMyThread)
            doUndeployInternal();
        else {
            AbstractDeployer.deployPool.execute(new Runnable() {
                public void run() {
                    doUndeployInternal();
                }
            });
        }
    }

    private void doUndeployInternal() {
        // Timer ticks and module signals can race here; only the first caller flips the flag and
        // performs the undeploy, and later ones do nothing.
        if (undeploying.compareAndSet(false, true)) {
            try {
                // This thread may differ from the deploying thread, so log in with its subject
                // before calling the administrator.
                SecurityCommonService.loginWithRuntimeException(subject);

                ApplicationDeploymentDescription deploymentDescription = oldDeployer.getApplicationDeploymentDescription();

                // Flags the description so the administrator targets the old application instance,
                // not the newly deployed one.
                deploymentDescription.setFindingOldApplication(true);
                deploymentDescription.setFindingNewApplication(false);

                DeploymentAdministrator.getInstance().undeploy(deploymentDescription, true);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Deploy._252_LEVEL)) {
                    logger.log(JeusMessage_Deploy._252_LEVEL, JeusMessage_Deploy._252, e);
                }
            } finally {
                // Logout is in finally so a failed undeploy does not leave the subject logged in
                // on this thread.
                SecurityCommonService.logoutWithRuntimeException();
            }

            if (logger.isLoggable(JeusMessage_Deploy._253_LEVEL)) {
                logger.log(JeusMessage_Deploy._253_LEVEL, JeusMessage_Deploy._253, oldDeployer.getApplicationID());
            }
        }
    }

    public void signalNoMoreAccess() {
        if (logger.isLoggable(JeusMessage_Deploy._255_LEVEL)) {
            logger.log(JeusMessage_Deploy._255_LEVEL, JeusMessage_Deploy._255, oldDeployer.getApplicationID());
        }
        checkCompletion(false);
    }

    public void signalAllServerSideSessionsAreDestroyed() {
        if (logger.isLoggable(JeusMessage_Deploy._256_LEVEL)) {
            logger.log(JeusMessage_Deploy._256_LEVEL, JeusMessage_Deploy._256, oldDeployer.getApplicationID());
        }
        checkCompletion(false);
    }

    public void release() {
        // Set first so any later check returns at the cancel guard without undeploying; timerTask
        // is null if release comes before the check has started.
        cancelled.set(true);
        if (timerTask != null) {
            timerTask.cancel();
        }
        checkCompletion(false);
    }

    public AbstractDeployer getOldDeployer() {
        return oldDeployer;
    }

    private class TimerTask extends ScheduleTask {
        @Override
        public void run() {
            // Each tick checks the remaining time; once it reaches zero or less, the timeout is
            // flagged and completion runs on the timer's own thread.
            long reminingTime = gracefulTimeoutLeftTime.check();

            if (reminingTime <= 0) {
                timeout.set(true);
                checkCompletion(true);
            }
        }
    }
}
