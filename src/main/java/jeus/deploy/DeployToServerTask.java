/*
 * Runs one deployment action (distribute, start, stop, undistribute, undeploy, redeploy or listing
 * deployed applications) against a single target server, for one or many applications at once. It
 * writes each application's outcome into a result map keyed by application id, which callers read
 * once the latch is released. The run method logs in with the given subject, then looks up the
 * server deployment MBean if none is cached, then dispatches on the action string to one private
 * handler. Each of its three stages counts the latch down before run returns normally. Most
 * handlers send the whole descriptor map to the MBean in a single call, then match each returned
 * result back to its descriptor and result by application id. Start and stop failures judged
 * transient are retried for that one application on a background thread.
 */
package jeus.deploy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.enterprise.agent.RemoteMBeanServerConnectionInvocationHandler;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.admin.ManagedServerManager;
import jeus.server.constant.ServerActions;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * Deals with the actions for deployment, start, stop, and undeployment of an application.
 * The tasks that creates an instance of this class is only deals with an action.
 */
/*
 * this takes one action only.
 * 
 */
public class DeployToServerTask extends AbstractDeployToServerTask {
    /**
     * Compared with the ServerActions constants in run; a value that matches none of them makes
     * run do no work, though the latch is still counted down.
     */
    private final String action;

    /**
     * Both maps use application id as the key, and the handlers expect the ids the MBean returns
     * to be present in both. The single-application constructor fills these fresh maps; the bulk
     * constructor replaces them with the caller's own map objects.
     */
    private Map<String, ApplicationDeploymentDescription> deploymentDescriptorMap = new ConcurrentHashMap<String, ApplicationDeploymentDescription>();
    private Map<String, DeploymentResult> deploymentResultMap = new ConcurrentHashMap<String, DeploymentResult>();

    /**
     * Passed through to the MBean's bulk calls; it stays false for the single-application
     * constructor.
     */
    private boolean concurrently = false;

    /**
     * The answer of the get-application-list action, for the caller once the latch is released.
     */
    private Collection<DeployedApplicationInformation> applicationList;

    /**
     * The task name embeds server, action and application id. Descriptor and result are stored
     * under that id so the handlers can find the result again from the id the server reports back.
     */
    public DeployToServerTask(String targetServerName, String action, ApplicationDeploymentDescription deploymentDescriptor, Subject subject, CountDownLatch deploymentLatch,
            DeploymentResult deploymentResult) {
        super(targetServerName, ("DeployToServerTask[" + targetServerName + ", action=" + action + " " + deploymentDescriptor.getApplicationId() + "]"), subject, deploymentLatch);
        this.action = action;
        this.deploymentDescriptorMap.put(deploymentDescriptor.getApplicationId(), deploymentDescriptor);
        this.deploymentResultMap.put(deploymentDescriptor.getApplicationId(), deploymentResult);
    }

    /**
     * Keeps the caller's maps by reference, not as copies. Results written or replaced during run
     * are therefore visible to the caller through the same map objects.
     */
    public DeployToServerTask(String targetServerName, String action, Map<String, ApplicationDeploymentDescription> deploymentDescriptorMap, Subject subject, CountDownLatch deploymentLatch,
            Map<String, DeploymentResult> deploymentResultMap, boolean concurrently) {

        super(targetServerName, ("DeployToServerTask[" + targetServerName + ", action=" + action + " " + deploymentDescriptorMap.keySet() + "]"), subject, deploymentLatch);
        this.action = action;
        this.deploymentDescriptorMap = deploymentDescriptorMap;
        this.deploymentResultMap = deploymentResultMap;
        this.concurrently = concurrently;
    }

    /**
     * Deals with the actions for deployment, start, stop, and undeployment of an application.
     * It counts down deploymentLatch after this method finishes the work.
     */
    @Override
    public void run() {
        // login.
        try {
            // Login happens before any MBean work. The retry threads in startApplication and
            // stopApplication repeat this login on their own threads.
            SecurityCommonService.loginDefault(subject);
        } catch (Throwable t) {
            // if login failed. set failed messages to deploymentResult.
            for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptorMap.entrySet()) {
                // New result objects replace whatever the caller had put in the map. Any data
                // already in the old entries is dropped, and every application is marked failed
                // with this server's login error text.
                DeploymentResult deploymentResult = new DeploymentResult();
                deploymentResult.setSuccessful(false);
                deploymentResult.setMessage("Login failed.");
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());

                deploymentResultMap.put(entry.getKey(), deploymentResult);
            }
            // Counted down here because this early return lies outside the try whose finally
            // counts down further below.
            deploymentLatch.countDown();
            return;
        }

        try {
            // The MBean is cached in the inherited field and is looked up only when it is still
            // null.
            if (serverDeploymentServiceMBean == null) {
                setServerDeploymentServiceMBean();
            }
            // if the setServerDeploymentServiceMBean failed,
            // then, set user-friendly message to deploymentResult and give up deployment.
        } catch (Throwable t) {
            t.printStackTrace();
            // Builds the same failed results as the login path before setTaskFailed runs. For
            // example, an application first gets the message "Login failed.", then setTaskFailed
            // finds that same object, replaces the message with the lookup text and adds the
            // exception.
            for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptorMap.entrySet()) {
                DeploymentResult deploymentResult = new DeploymentResult();
                deploymentResult.setSuccessful(false);
                deploymentResult.setMessage("Login failed.");
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());

                deploymentResultMap.put(entry.getKey(), deploymentResult);
            }

            // set this deployToServer task failed.
            setTaskFailed("Unable to get a ServerDeploymentServiceMBean.", t);
            // As with the login path, this return comes before the try whose finally would count
            // the latch down.
            deploymentLatch.countDown();
            return;
        }

        try {
            // Only one handler runs per task, chosen by comparing the action string with each
            // constant in turn.
            if (action.equals(ServerActions.DEPLOY_ACTION_DISTRIBUTE)) {
                distribute();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_START)) {
                startApplication();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_STOP)) {
                stopApplication();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_UNDISTRIBUTE)) {
                undistribute();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_UNDEPLOY)) {
                undeploy();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_REDEPLOY)) {
                // redeploy.
                redeploy();
            } else if (action.equals(ServerActions.DEPLOY_ACTION_GETAPPLIST)) {
                // get the deployed application information.
                applicationList = getApplicationList();
            }
        } catch (Throwable t) {
            // RuntimeExceptions propagate unchanged, but the finally still resets the retry mode
            // and counts the latch down before they leave run. Checked exceptions and errors are
            // written into every result instead.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                // a exception outside methods
                deploymentResult.setSuccessful(false);

                // Only results already in the map are updated here. The target message is
                // overwritten, but no exception is recorded, unlike in setTaskFailed.
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
            }
            return;
        } finally {
            // Runs on every path through this try, including rethrown RuntimeExceptions, so the
            // retry mode is set to true whatever the handler did.
            RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(true);
            deploymentLatch.countDown();
        }
    }

    /**
     * Walks the descriptor keys rather than the result keys. It reuses an existing result or
     * creates one, marks it failed, sets the message plus this server's message and exception,
     * then puts it back so that newly created results reach the caller's map.
     */
    private void setTaskFailed(String string, Throwable t) {
        for (Entry<String, ApplicationDeploymentDescription> entry : deploymentDescriptorMap.entrySet()) {
            DeploymentResult deploymentResult = deploymentResultMap.get(entry.getKey());

            if (deploymentResult == null) {
                deploymentResult = new DeploymentResult();
            }
            deploymentResult.setSuccessful(false);
            deploymentResult.setMessage(string);
            deploymentResult.setTargetMessage(targetServerName, t.getMessage());
            deploymentResult.setTargetException(targetServerName, t);

            // put new application deployment result
            deploymentResultMap.put(entry.getKey(), deploymentResult);
        }
    }

    /**
     * Deals with deployment of an application.
     */
    private void distribute() {
        // The level check avoids building log arguments (here the whole descriptor map) when the
        // level is disabled.
        if (logger.isLoggable(JeusMessage_Deploy._67_LEVEL)) {
            logger.log(JeusMessage_Deploy._67_LEVEL, JeusMessage_Deploy._67, deploymentDescriptorMap, targetServerName);
        }

        try {
            // A single remote call covers every application. The returned list is matched back to
            // descriptors and results by application id, so its order does not matter.
            List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.distribute(deploymentDescriptorMap, concurrently);

            for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
                String applicationId = serverDeploymentResult.getApplicationId();
                ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);

                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

                // On success the server-reported name, type and security domain are copied onto
                // the caller's descriptor object, and the target module id is appended to the
                // result. The successful flag is not touched on this path.
                if (serverDeploymentResult.isSuccessful()) {
                    deploymentDescriptor.setApplicationName(serverDeploymentResult.getApplicationName());
                    deploymentDescriptor.setApplicationType(serverDeploymentResult.getApplicationType());
                    deploymentDescriptor.setSecurityDomainName(serverDeploymentResult.getSecurityDomainName());
                    TargetModuleID targetModuleID = serverDeploymentResult.getTargetModuleID();

                    deploymentResult.addTargetModuleIDList(targetModuleID);
                } else {
                    Exception e = serverDeploymentResult.getException();
                    // For an application that already exists, the current state is fetched and
                    // reported as the target message. No exception is recorded, and the successful
                    // flag is left as it was.
                    if (e instanceof ApplicationAlreadyExistsException) {
                        ApplicationState state = this.serverDeploymentServiceMBean.getApplicationState(deploymentDescriptor.getApplicationId());
                        if (logger.isLoggable(JeusMessage_Deploy._69_LEVEL)) {
                            logger.log(JeusMessage_Deploy._69_LEVEL, JeusMessage_Deploy._69, deploymentDescriptor.getApplicationId(), state, targetServerName, e);
                        }
                        deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, state));
                    } else {
                        if (logger.isLoggable(JeusMessage_Deploy._70_LEVEL)) {
                            logger.log(JeusMessage_Deploy._70_LEVEL, JeusMessage_Deploy._70, deploymentDescriptor.getApplicationId(), targetServerName, e);
                        }
                        deploymentResult.setTargetException(targetServerName, e);
                        // Falls back to toString when the exception has no message, so the target
                        // message on this path is never null.
                        deploymentResult.setTargetMessage(targetServerName, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
            }

            if (logger.isLoggable(JeusMessage_Deploy._68_LEVEL)) {
                logger.log(JeusMessage_Deploy._68_LEVEL, JeusMessage_Deploy._68, deploymentDescriptorMap.keySet(), targetServerName);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL)) {
                logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, action, deploymentDescriptorMap.keySet(), targetServerName, t);
            }

            // A failure of the whole call is copied into every result in the map, not just the
            // ones the call covered.
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
                deploymentResult.setTargetException(targetServerName, t);
            }

            // RuntimeExceptions are rethrown to run, which rethrows them again. Checked throwables
            // end here, so run's own catch never sees them.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
        }
    }

    /**
     * Deals with start of an application.
     */
    private void startApplication() {
        if (logger.isLoggable(JeusMessage_Deploy._71_LEVEL)) {
            logger.log(JeusMessage_Deploy._71_LEVEL, JeusMessage_Deploy._71, deploymentDescriptorMap, targetServerName);
        }

        try {
            // Same bulk pattern as distribute. A successful start only logs, and its result is
            // left as the caller created it.
            List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.start(deploymentDescriptorMap, concurrently);

            for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
                String applicationId = serverDeploymentResult.getApplicationId(); 
                ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);

                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

                if (serverDeploymentResult.isSuccessful()) {
                    if (logger.isLoggable(JeusMessage_Deploy._72_LEVEL)) {
                        logger.log(JeusMessage_Deploy._72_LEVEL, JeusMessage_Deploy._72, applicationId, targetServerName);
                    }
                } else {
                    Exception e = serverDeploymentResult.getException();
                    // Besides deciding whether to retry, this call fills in and marks successful
                    // the result for every case it treats as final.
                    if (isRetryToStartException(e, applicationId, deploymentResult)) {
                        if (logger.isLoggable(JeusMessage_Deploy._73_LEVEL)) {
                            logger.log(JeusMessage_Deploy._73_LEVEL, JeusMessage_Deploy._73, applicationId, targetServerName, e);
                        }
                        // The first failure is recorded before the retry begins. The retry thread
                        // does not update this result when a later attempt succeeds, and the
                        // caller may read it as soon as the latch is released.
                        deploymentResult.setTargetMessage(targetServerName, e.getMessage());
                        deploymentResult.setTargetException(targetServerName, e);

                        // retry the start in the background, up to 10 times at 5 second intervals.
                        new Thread() {
                            // One thread per failing application. Because each loop pass sleeps
                            // before calling, the first retry comes 5 seconds after the failure,
                            // and ten attempts span at least 50 seconds.
                            @Override
                            public void run() {
                                try {
                                    // If login fails on this thread, the retry is abandoned
                                    // without any log entry or change to the result.
                                    SecurityCommonService.loginDefault(subject);
                                } catch (Throwable t) {
                                    return;
                                }
                                try {
                                    for (int i = 0; i < 10; i++) {
                                        try {
                                            Thread.sleep(5000L);
                                            // Retries with the single-descriptor start call rather
                                            // than the bulk one.
                                            serverDeploymentServiceMBean.start(deploymentDescriptor);

                                            if (logger.isLoggable(JeusMessage_Deploy._74_LEVEL)) {
                                                logger.log(JeusMessage_Deploy._74_LEVEL, JeusMessage_Deploy._74, applicationId, targetServerName);
                                            }
                                            // The inner catch swallows failures while updating the
                                            // domain-level state. Without it, such an exception
                                            // would fall into the retry catch below and start the
                                            // application again.
                                            try {
                                                // after a successful retry, record the running state.
                                                DeploymentInformation deploymentInformation = DomainApplicationManagementService.getInstance().getApplicationInfo(applicationId, false);
                                                deploymentInformation.getAppStateInServers().put(targetServerName, ApplicationState.RUNNING);
                                            } catch (Exception e) {
                                            }
                                            return;
                                        } catch (Exception e) {
                                            // A non-retryable error ends the retries.
                                            // isRetryToStartException may already have marked the
                                            // shared result successful by this point.
                                            if (!isRetryToStartException(e, applicationId, deploymentResult)) {
                                                return;
                                            }

                                            // i equals 9 on the tenth and last attempt; only then
                                            // is the final failure logged.
                                            if (i == 9) {
                                                if (logger.isLoggable(JeusMessage_Deploy._75_LEVEL)) {
                                                    logger.log(JeusMessage_Deploy._75_LEVEL, JeusMessage_Deploy._75, applicationId, targetServerName, e);
                                                }
                                                return;
                                            }
                                        }
                                    }
                                } finally {
                                    // Logs out on every exit after a successful login, including
                                    // the early returns inside the loop.
                                    SecurityCommonService.logoutWithRuntimeException();
                                }
                            }
                        }.start();
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL)) {
                logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, action, deploymentDescriptorMap.keySet(), targetServerName, t);
            }
            // Unlike distribute, this handler records a whole-call failure in every result and
            // does not rethrow, even for RuntimeExceptions.
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
                deploymentResult.setTargetException(targetServerName, t);
            }
        }
    }

    /**
     * Returns false, after marking the result successful with an explanatory message, for three
     * cases: already started, not deployed, and any other error while the target server is not
     * running. For example, a generic exception from a server that is still running returns true,
     * and the caller starts a retry thread.
     */
    private boolean isRetryToStartException(Throwable t, String applicationId, DeploymentResult deploymentResult) {
        if (t instanceof ApplicationAlreadyStartedException) {
            // Reports the application's current state as read from the server, which can differ
            // from the state the exception implies.
            ApplicationState state = this.serverDeploymentServiceMBean.getApplicationState(applicationId);
            if (logger.isLoggable(JeusMessage_Deploy._69_LEVEL)) {
                logger.log(JeusMessage_Deploy._69_LEVEL, JeusMessage_Deploy._69, applicationId, state, targetServerName);
            }
            deploymentResult.setSuccessful(true);
            deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, state));

            return false;
        } else if (t instanceof ApplicationNotExistException) {
            if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL)) {
                logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
            }
            deploymentResult.setSuccessful(true);
            deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._335, applicationId, targetServerName));

            return false;
        } else {
            // Server liveness is checked only for unrecognised errors, so a stopped or unreachable
            // server does not trigger futile retries.
            if (ManagedServerManager.isRunning(targetServerName) == false) {
                if (logger.isLoggable(JeusMessage_Deploy._100_LEVEL)) {
                    logger.log(JeusMessage_Deploy._100_LEVEL, JeusMessage_Deploy._100, applicationId, targetServerName, ManagedServerManager.getServerState(targetServerName));
                }
                // The server's state is read again when the message is built, so the logged state
                // and the reported state can differ.
                deploymentResult.setSuccessful(true);
                deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._100, applicationId, targetServerName,
                        ManagedServerManager.getServerState(targetServerName)));

                return false;
            }
        }

        return true;
    }

    /**
     * Deals with stop of an application.
     */
    private void stopApplication() {
        if (logger.isLoggable(JeusMessage_Deploy._76_LEVEL)) {
            logger.log(JeusMessage_Deploy._76_LEVEL, JeusMessage_Deploy._76, deploymentDescriptorMap, targetServerName);
        }

        try {
            // Same bulk pattern as startApplication, using the stop call and its own retry rule.
            List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.stop(deploymentDescriptorMap, concurrently);
            for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
                String applicationId = serverDeploymentResult.getApplicationId();
                ApplicationDeploymentDescription deploymentDescriptor = deploymentDescriptorMap.get(applicationId);

                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

                if (serverDeploymentResult.isSuccessful()) {
                    if (logger.isLoggable(JeusMessage_Deploy._77_LEVEL)) {
                        logger.log(JeusMessage_Deploy._77_LEVEL, JeusMessage_Deploy._77, deploymentDescriptor.getApplicationId(), targetServerName);
                    }
                } else {
                    Exception e = serverDeploymentResult.getException();
                    // Unlike the start rule, the stop rule never checks whether the target server
                    // is running, so any unrecognised error leads to a retry thread.
                    if (isRetryToStopException(e, applicationId, deploymentResult)) {
                        if (logger.isLoggable(JeusMessage_Deploy._80_LEVEL)) {
                            logger.log(JeusMessage_Deploy._80_LEVEL, JeusMessage_Deploy._80, applicationId, targetServerName, e);
                        }
                        deploymentResult.setTargetMessage(targetServerName, e.getMessage());
                        deploymentResult.setTargetException(targetServerName, e);

                        // retry the stop in the background, up to 10 times at 5 second intervals.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    SecurityCommonService.loginDefault(subject);
                                } catch (Throwable t) {
                                    return;
                                }
                                for (int i = 0; i < 10; i++) {
                                    try {
                                        Thread.sleep(5000L);
                                        serverDeploymentServiceMBean.stop(deploymentDescriptor);

                                        if (logger.isLoggable(JeusMessage_Deploy._81_LEVEL)) {
                                            logger.log(JeusMessage_Deploy._81_LEVEL, JeusMessage_Deploy._81, applicationId, targetServerName);
                                        }
                                        // After a successful stop retry, the domain-level state
                                        // for this server is set to DISTRIBUTED. The empty catch
                                        // keeps a failure here from causing another stop attempt.
                                        try {
                                            DeploymentInformation deploymentInformation = DomainApplicationManagementService.getInstance().getApplicationInfo(applicationId, false);
                                            deploymentInformation.getAppStateInServers().put(targetServerName, ApplicationState.DISTRIBUTED);
                                        } catch (Exception ex) {
                                        }
                                        return;
                                    } catch (Exception e) {
                                        // Mirrors the start retry: an error that is no longer
                                        // retryable ends the loop at once, and the tenth retryable
                                        // failure is logged before the loop ends.
                                        if (isRetryToStopException(e, applicationId, deploymentResult)) {
                                            if (i == 9) {
                                                if (logger.isLoggable(JeusMessage_Deploy._82_LEVEL)) {
                                                    logger.log(JeusMessage_Deploy._82_LEVEL, JeusMessage_Deploy._82, applicationId, targetServerName, e);
                                                }
                                                return;
                                            }
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }.start();
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL)) {
                logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, action, deploymentDescriptorMap.keySet(), targetServerName, t);
            }
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
                deploymentResult.setTargetException(targetServerName, t);
            }
        }
    }

    /**
     * Both recognised cases mark the result successful with a message and return false. Any other
     * error returns true.
     */
    private boolean isRetryToStopException(Throwable t, String applicationId, DeploymentResult deploymentResult) {
        if (t instanceof ApplicationAlreadyStoppedException) {
            // The state is read from the server before the result is marked successful and is
            // reported in both the message and the log.
            ApplicationState appState = this.serverDeploymentServiceMBean.getApplicationState(applicationId);

            deploymentResult.setSuccessful(true);
            deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._334, appState));
            if (logger.isLoggable(JeusMessage_Deploy._78_LEVEL)) {
                logger.log(JeusMessage_Deploy._78_LEVEL, JeusMessage_Deploy._78, applicationId, appState, targetServerName);
            }

            return false;
        } else if (t instanceof ApplicationNotExistException) {
            if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL)) {
                logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
            }
            deploymentResult.setSuccessful(true);
            deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._335, applicationId, targetServerName));

            return false;
        }

        return true;
    }

    /**
     * Deals with undistribute of an application.
     */
    private void undistribute() {
        if (logger.isLoggable(JeusMessage_Deploy._83_LEVEL)) {
            logger.log(JeusMessage_Deploy._83_LEVEL, JeusMessage_Deploy._83, deploymentDescriptorMap, targetServerName);
        }

        try {
            // Uses the same MBean bulk call as undeploy, with the whole descriptor map.
            List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.undeploy(deploymentDescriptorMap, concurrently);

            for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
                String applicationId = serverDeploymentResult.getApplicationId();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

                if (serverDeploymentResult.isSuccessful()) {
                    if (logger.isLoggable(JeusMessage_Deploy._84_LEVEL)) {
                        logger.log(JeusMessage_Deploy._84_LEVEL, JeusMessage_Deploy._84, applicationId, targetServerName);
                    }
                } else {
                    Exception e = serverDeploymentResult.getException();
                    // An application that does not exist only gets an informational message. The
                    // successful flag is left unchanged and no exception is recorded.
                    if (e instanceof ApplicationNotExistException) {
                        if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL)) {
                            logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
                        }
                        deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._336));
                    } else {
                        if (logger.isLoggable(JeusMessage_Deploy._85_LEVEL)) {
                            logger.log(JeusMessage_Deploy._85_LEVEL, JeusMessage_Deploy._85, applicationId, targetServerName, e);
                        }
                        // Unlike distribute, the raw message is stored as is and may be null.
                        deploymentResult.setTargetMessage(targetServerName, e.getMessage());
                        deploymentResult.setTargetException(targetServerName, e);
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL)) {
                logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, action, deploymentDescriptorMap.keySet(), targetServerName, t);
            }
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
                deploymentResult.setTargetException(targetServerName, t);
            }
        }
    }

    /**
     * Deals with undeployment of an application.
     */
    private void undeploy() {
        if (logger.isLoggable(JeusMessage_Deploy._86_LEVEL)) {
            logger.log(JeusMessage_Deploy._86_LEVEL, JeusMessage_Deploy._86, deploymentDescriptorMap, targetServerName);
        }

        try {

            // A successful undeploy only logs, and its result stays as the caller created it.
            List<ServerDeploymentResult> serverDeploymentResults = serverDeploymentServiceMBean.undeploy(deploymentDescriptorMap, concurrently);

            for (ServerDeploymentResult serverDeploymentResult : serverDeploymentResults) {
                String applicationId = serverDeploymentResult.getApplicationId();
                DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

                if (serverDeploymentResult.isSuccessful()) {
                    if (logger.isLoggable(JeusMessage_Deploy._87_LEVEL)) {
                        logger.log(JeusMessage_Deploy._87_LEVEL, JeusMessage_Deploy._87, applicationId, targetServerName);
                    }
                } else {
                    Exception e = serverDeploymentResult.getException();
                    // As in undistribute, a missing application produces only a message, not a
                    // failure.
                    if (e instanceof ApplicationNotExistException) {
                        if (logger.isLoggable(JeusMessage_Deploy._79_LEVEL)) {
                            logger.log(JeusMessage_Deploy._79_LEVEL, JeusMessage_Deploy._79, applicationId, targetServerName);
                        }
                        deploymentResult.setTargetMessage(targetServerName, JeusMessageBundles.getMessage(JeusMessage_Deploy._336));
                    } else {
                        if (logger.isLoggable(JeusMessage_Deploy._88_LEVEL)) {
                            logger.log(JeusMessage_Deploy._88_LEVEL, JeusMessage_Deploy._88, applicationId, targetServerName, e);
                        }
                        deploymentResult.setTargetMessage(targetServerName, e.getMessage());
                        deploymentResult.setTargetException(targetServerName, e);
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._231_LEVEL)) {
                logger.log(JeusMessage_Deploy._231_LEVEL, JeusMessage_Deploy._231, action, deploymentDescriptorMap.keySet(), targetServerName, t);
            }
            for (Entry<String, DeploymentResult> entry : deploymentResultMap.entrySet()) {
                DeploymentResult deploymentResult = entry.getValue();
                deploymentResult.setTargetMessage(targetServerName, t.getMessage());
                deploymentResult.setTargetException(targetServerName, t);
            }
        }
    }

    /**
     * Deals with a redeployment of a new version of an application.
     */
    private void redeploy() {
        ApplicationDeploymentDescription deploymentDescription = null;

        // only one deployment description is exists.
        for (ApplicationDeploymentDescription dd : deploymentDescriptorMap.values()) {
            deploymentDescription = dd;
        }
        String applicationId = deploymentDescription.getApplicationId();
        DeploymentResult deploymentResult = deploymentResultMap.get(applicationId);

        try {
            if (logger.isLoggable(JeusMessage_Deploy._89_LEVEL)) {
                logger.log(JeusMessage_Deploy._89_LEVEL, JeusMessage_Deploy._89, deploymentDescription.getApplicationId(), targetServerName);
            }
            // Redeploy is a single-descriptor call with no bulk form or retry. A failure records
            // the exception and message but leaves the successful flag unchanged.
            serverDeploymentServiceMBean.redeploy(deploymentDescription);

            if (logger.isLoggable(JeusMessage_Deploy._90_LEVEL)) {
                logger.log(JeusMessage_Deploy._90_LEVEL, JeusMessage_Deploy._90, deploymentDescription.getApplicationId(), targetServerName);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Deploy._91_LEVEL)) {
                logger.log(JeusMessage_Deploy._91_LEVEL, JeusMessage_Deploy._91, deploymentDescription.getApplicationId(), targetServerName, t);
            }
            deploymentResult.setTargetException(targetServerName, t);
            deploymentResult.setTargetMessage(targetServerName, t.getMessage());
        }
    }

    /**
     * The deployed application list fetched by the get-application-list action; null before it ran
     * or when it failed.
     */
    public Collection<DeployedApplicationInformation> getDeployedApplicationList() {
        // The field is not volatile. Callers see the value written by run because countDown
        // happens before the return from await on the same latch.
        return applicationList;
    }

    /**
     * Obtains the deployed application list.
     */
    private Collection<DeployedApplicationInformation> getApplicationList() {
        // Stays null when the descriptor map is empty.
        Collection<DeployedApplicationInformation> collection = null;

        // Makes one remote call per descriptor, but each assignment replaces the previous one, so
        // only the last descriptor's collection is returned.
        for (ApplicationDeploymentDescription deploymentDescription : deploymentDescriptorMap.values()) {
            collection = serverDeploymentServiceMBean.getApplicationInformations(deploymentDescription);
        }
        return collection;
    }
}
